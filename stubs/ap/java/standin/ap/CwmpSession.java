package standin.ap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One TLS connection to the stand-in AP: the connection request (Digest challenge or check), then
 * the device's side of the CWMP session, where the AP is the HTTP client and the app the server.
 * The XML sent follows what the app's parser needs: soap:Body, the cwmp:RPC element as its first
 * child, cwmp:ID in soap:Header, no whitespace inside ParameterValueStruct.
 */
final class CwmpSession {

    private static final String ENVELOPE = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:soapenc=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
            + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\">";
    private static final int FILE_TIMEOUT_MS = 20000;

    private final AccessPoint ap;
    private final Socket socket;
    private InputStream in;
    private OutputStream out;
    private Runnable afterSession;

    CwmpSession(AccessPoint ap, Socket socket) {
        this.ap = ap;
        this.socket = socket;
    }

    /** An HTTP message as read from the app. */
    private static final class Message {
        String method, uri;
        int status;
        final Map<String, String> headers = new HashMap<>();
        byte[] body = new byte[0];
    }

    void run() {
        try {
            socket.setSoTimeout(30000);
            in = new BufferedInputStream(socket.getInputStream());
            out = new BufferedOutputStream(socket.getOutputStream());
            Message request = read();
            if (request == null || !"GET".equals(request.method)) return;
            String authorization = request.headers.get("authorization");
            if (authorization == null || !authorized(authorization, request.method)) {
                send(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"" + AccessPoint.REALM + "\", nonce=\""
                        + ap.newNonce() + "\", qop=\"auth\", algorithm=MD5\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            send("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            // The app reads the 200 through one buffer and the session through another; bytes
            // sent together with the 200 could be lost.
            Thread.sleep(300);
            session();
        } catch (Exception e) {
            // connection closed, timed out, not understood, or the AP stopped
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
            if (afterSession != null) afterSession.run();
        }
    }

    // ---- connection request ----

    private boolean authorized(String header, String method) {
        if (!header.startsWith("Digest ")) return false;
        Map<String, String> p = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
        while (m.find()) p.put(m.group(1).toLowerCase(), m.group(2) != null ? m.group(2) : m.group(3));
        String user = p.get("username"), nonce = p.get("nonce");
        if (!AccessPoint.ADMIN_USER.equals(user) || !AccessPoint.REALM.equals(p.get("realm")) || !ap.knownNonce(nonce)
                || !"auth".equals(p.get("qop")) || p.get("uri") == null || p.get("response") == null) return false;
        if (p.get("algorithm") != null && !p.get("algorithm").equalsIgnoreCase("MD5")) return false;
        String password = ap.get(DeviceTree.PASSWORD);
        String ha1 = md5(user + ":" + AccessPoint.REALM + ":" + (password == null ? "" : password));
        String ha2 = md5(method + ":" + p.get("uri"));
        return md5(ha1 + ":" + nonce + ":" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2).equalsIgnoreCase(p.get("response"));
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- CWMP session ----

    private void session() throws IOException {
        String model = ap.get(DeviceTree.MODEL);
        String inform = "<cwmp:Inform><DeviceId><Manufacturer>stand-in</Manufacturer><OUI>00507F</OUI><ProductClass>" + xml(model)
                + "</ProductClass><SerialNumber>" + xml(ap.get(DeviceTree.SERIAL)) + "</SerialNumber></DeviceId>"
                + "<Event soapenc:arrayType=\"cwmp:EventStruct[1]\"><EventStruct><EventCode>6 CONNECTION REQUEST</EventCode>"
                + "<CommandKey></CommandKey></EventStruct></Event><MaxEnvelopes>1</MaxEnvelopes><CurrentTime>" + Instant.now()
                + "</CurrentTime><RetryCount>0</RetryCount>" + parameterList(ap.tree.getParameterValues(List.of(DeviceTree.MODEL,
                DeviceTree.VERSION, DeviceTree.MAC))) + "</cwmp:Inform>";
        Message reply = post(envelope(Integer.toString(new Random().nextInt(100000)), inform));
        if (reply == null || reply.status != 200) return;
        reply = post(null);
        while (reply != null && reply.status == 200 && reply.body.length > 0) {
            Document doc = parse(reply.body);
            Element rpc = doc == null ? null : firstElement(doc.getDocumentElement(), "Body");
            rpc = rpc == null ? null : firstElement(rpc, null);
            String id = doc == null ? "" : text(doc.getDocumentElement(), "ID");
            String name = rpc == null ? "" : local(rpc.getNodeName());
            String answer;
            switch (name) {
                case "GetParameterValues": {
                    List<String> names = new ArrayList<>();
                    NodeList strings = rpc.getElementsByTagName("string");
                    for (int i = 0; i < strings.getLength(); i++) names.add(strings.item(i).getTextContent().trim());
                    answer = "<cwmp:GetParameterValuesResponse>" + parameterList(ap.tree.getParameterValues(names))
                            + "</cwmp:GetParameterValuesResponse>";
                    break;
                }
                case "SetParameterValues": {
                    List<String[]> pairs = new ArrayList<>();
                    NodeList structs = rpc.getElementsByTagName("ParameterValueStruct");
                    for (int i = 0; i < structs.getLength(); i++) {
                        Element s = (Element) structs.item(i);
                        pairs.add(new String[]{text(s, "Name").trim(), text(s, "Value")});
                    }
                    ap.tree.setParameterValues(pairs);
                    answer = "<cwmp:SetParameterValuesResponse><Status>0</Status></cwmp:SetParameterValuesResponse>";
                    break;
                }
                case "Reboot":
                    afterSession = () -> ap.reboot(0, "none", null);
                    answer = "<cwmp:RebootResponse></cwmp:RebootResponse>";
                    break;
                case "Download":
                    answer = download(text(rpc, "FileType"), path(text(rpc, "URL")));
                    break;
                case "Upload": {
                    String start = Instant.now().toString();
                    byte[] file = ap.tree.serialize().getBytes(StandardCharsets.UTF_8);
                    // The app stores the file and sends no reply to the PUT.
                    send(concat(("PUT " + path(text(rpc, "URL")) + " HTTP/1.1\r\nHost: " + ap.address() + "\r\nContent-Type: text/plain\r\n"
                            + "Content-Length: " + file.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1), file));
                    answer = "<cwmp:UploadResponse><Status>0</Status><StartTime>" + start + "</StartTime><CompleteTime>"
                            + Instant.now() + "</CompleteTime></cwmp:UploadResponse>";
                    break;
                }
                default:
                    answer = fault(9000, "Method not supported");
            }
            reply = post(envelope(id, answer));
        }
        // 204 (the app closes), no answer in time, or something this AP does not understand.
    }

    /** Firmware: GET the image, report "upgrading", reboot into "done". Configuration: GET it, apply it, reboot. */
    private String download(String fileType, String path) throws IOException {
        String start = Instant.now().toString();
        send(("GET " + path + " HTTP/1.1\r\nHost: " + ap.address() + "\r\nContent-Length: 0\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
        Message file = read(FILE_TIMEOUT_MS);
        boolean ok = file != null && file.status == 200 && file.body.length > 0;
        if (ok && fileType.startsWith("1")) {
            ap.set(DeviceTree.FWUPGRADE, "upgrading");
            Matcher v = Pattern.compile("v(\\d+(?:\\.\\d+)+)").matcher(path.substring(path.lastIndexOf('/') + 1));
            String version = v.find() ? v.group(1) : null;
            afterSession = () -> ap.reboot(2000, "done", version);
        } else if (ok) {
            ok = ap.tree.restore(new String(file.body, StandardCharsets.UTF_8));
            if (ok) afterSession = () -> ap.reboot(0, "none", null);
        }
        if (!ok) return fault(9010, "Download failure");
        return "<cwmp:DownloadResponse><Status>0</Status><StartTime>" + start + "</StartTime><CompleteTime>" + Instant.now()
                + "</CompleteTime></cwmp:DownloadResponse>";
    }

    /** POSTs the envelope (null: an empty POST) and reads the app's answer; null if none came in time. */
    private Message post(String envelope) throws IOException {
        byte[] body = envelope == null ? new byte[0] : envelope.getBytes(StandardCharsets.UTF_8);
        send(concat(("POST / HTTP/1.1\r\nHost: " + ap.address() + "\r\n" + (body.length > 0 ? "Content-Type: text/xml; charset=utf-8\r\n" : "")
                + "Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1), body));
        return read(ap.responseTimeoutMillis());
    }

    private static String envelope(String id, String rpc) {
        return ENVELOPE + "<soap:Header><cwmp:ID soap:mustUnderstand=\"1\">" + xml(id) + "</cwmp:ID></soap:Header><soap:Body>"
                + rpc + "</soap:Body></soap:Envelope>";
    }

    private static String parameterList(List<String[]> pairs) {
        StringBuilder sb = new StringBuilder("<ParameterList soapenc:arrayType=\"cwmp:ParameterValueStruct[" + pairs.size() + "]\">");
        for (String[] p : pairs)
            sb.append("<ParameterValueStruct><Name>").append(xml(p[0])).append("</Name><Value xsi:type=\"xsd:string\">")
                    .append(xml(p[1])).append("</Value></ParameterValueStruct>");
        return sb.append("</ParameterList>").toString();
    }

    private static String fault(int code, String text) {
        return "<soap:Fault><faultcode>Client</faultcode><faultstring>CWMP fault</faultstring><detail><cwmp:Fault><FaultCode>"
                + code + "</FaultCode><FaultString>" + text + "</FaultString></cwmp:Fault></detail></soap:Fault>";
    }

    // ---- XML ----

    private static Document parse(byte[] body) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
        } catch (Exception e) {
            return null;
        }
    }

    /** The first child element (with that local name, if not null). */
    private static Element firstElement(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && (localName == null || local(n.getNodeName()).equals(localName))) return (Element) n;
        return null;
    }

    /** Text of the first element below parent with that local name ("" if none). */
    private static String text(Element parent, String localName) {
        NodeList all = parent.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++)
            if (local(all.item(i).getNodeName()).equals(localName)) return all.item(i).getTextContent();
        return "";
    }

    private static String local(String qname) {
        return qname.substring(qname.indexOf(':') + 1);
    }

    private static String xml(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String path(String url) {
        String p = url.trim().replaceFirst("^[A-Za-z]+://[^/]*", "");
        return p.isEmpty() ? "/" : p;
    }

    // ---- HTTP on the socket ----

    private void send(byte[] bytes) throws IOException {
        if (ap.isSilent()) {
            // Keep the connection, send nothing, until the app (or stop()) closes it.
            socket.setSoTimeout(0);
            while (in.read() >= 0) {
                // discard
            }
            throw new IOException("silent");
        }
        out.write(bytes);
        out.flush();
    }

    private Message read(int timeoutMillis) throws IOException {
        socket.setSoTimeout(timeoutMillis);
        try {
            return read();
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    /** Start line and headers (CRLF), then Content-Length bytes of body; null at end of stream. */
    private Message read() throws IOException {
        String start = line();
        while (start != null && start.isEmpty()) start = line();
        if (start == null) return null;
        Message m = new Message();
        String[] parts = start.split(" ");
        if (parts[0].startsWith("HTTP/")) m.status = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        else {
            m.method = parts[0];
            m.uri = parts.length > 1 ? parts[1] : "";
        }
        String h;
        while ((h = line()) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) m.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
        }
        int length = Integer.parseInt(m.headers.getOrDefault("content-length", "0"));
        m.body = in.readNBytes(length);
        if (m.body.length < length) throw new IOException("short body");
        return m;
    }

    private String line() throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') b.write(c);
        if (c < 0 && b.size() == 0) return null;
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
