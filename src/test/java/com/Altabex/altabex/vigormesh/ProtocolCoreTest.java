/*
 * Tests the protocol core from two sides. Some tests feed it data directly: a byte stream holding
 * two HTTP messages, a SOAP body with indented tags, and encrypted shared preferences. Others run
 * a whole Client session for a real screen, either against a local TLS server that only records
 * the Digest answer or against an access point started per test. Session tests pass a queue of
 * FSMStates, which are send steps ending in a Done step, and wait for the toast or cached value
 * that marks the session's end. tearDown waits for the connection lock to be released, so a
 * session still finishing cannot block the next test.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Soap.SoapMessage;
import com.Altabex.altabex.vigormesh.Utilities.HttpUtilities;
import com.Altabex.altabex.vigormesh.Utilities.Security_Shared_Preference;
import com.Altabex.altabex.vigormesh.Utilities.TR069Utilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import standin.ap.AccessPoint;

import static com.Altabex.altabex.vigormesh.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The protocol and data core (HttpUtilities and HttpPacket, the Digest answer, the stored
 * password, DataManager's cache) and the AP session as Client and Session run it for a screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolCoreTest {
    /**
     * Prefix of the AP's station table; entries are numbered from 1 and hold fields such as
     * Hostname and MACAddress.
     */
    private static final String STATIONS = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.";
    private static final String ROOT_AP = "InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP";
    /**
     * Set only by tests that start an access point, so tearDown stops it only when it is non-null.
     */
    private AccessPoint ap;

    @Before
    public void setUp() {
        setWifiConnected(true);
        // This static flag is set before every test so each one starts from the same value,
        // whatever a previous test left.
        general_property.is_router = false;
    }

    @After
    public void tearDown() {
        if (ap != null) {
            stopAccessPoint(ap);
        }
        // Every test ends only once the lock's single permit is free again, so the next test's
        // Client can take it straight away.
        waitUntil("the connection lock to be free", () -> Constants.ConnectionLock.availablePermits() == 1);
    }

    @Test
    public void httpMessagesAreReadIntoPacketsOneAfterAnother() throws Exception {
        String body = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\">"
                + "<soap:Header><cwmp:ID soap:mustUnderstand=\"1\">42</cwmp:ID></soap:Header><soap:Body><cwmp:GetParameterValuesResponse>"
                + "<ParameterList><ParameterValueStruct><Name>InternetGatewayDevice.DeviceInfo.ModelName</Name><Value>VigorAP1000C</Value>"
                + "</ParameterValueStruct></ParameterList></cwmp:GetParameterValuesResponse></soap:Body></soap:Envelope>";
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // Two messages back to back: a 401 challenge with an empty body, then a POST whose
        // Content-Length is the body's UTF-8 byte count, not its character count.
        InputStream in = new ByteArrayInputStream(("HTTP/1.1 401 Unauthorized\r\n"
                + "WWW-Authenticate: Digest realm=\"mesh-ap\", nonce=\"0a1b\", qop=\"auth\"\r\nContent-Length: 0\r\n\r\n"
                + "POST /acs HTTP/1.1\r\nHost: 10.77.0.2\r\nContent-Length: " + bytes.length + "\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));

        // getMessage reads exactly one message and leaves the stream at the start of the next one,
        // which is what lets the second call find the POST.
        HttpPacket challenge = HttpUtilities.getMessage(in, false);
        assertEquals(401, challenge.getStatus());
        assertNull(challenge.getHttpType());
        // The header is looked up by its lower-case name although it arrives as WWW-Authenticate.
        assertEquals("Digest realm=\"mesh-ap\", nonce=\"0a1b\", qop=\"auth\"", challenge.getHeader("www-authenticate"));
        assertTrue(challenge.isEmpty());

        HttpPacket post = HttpUtilities.getMessage(in, false);
        assertEquals(Constants.HttpMethod.POST, post.getHttpType());
        assertEquals("/acs", post.getURI());
        // The raw message is the body alone, without the request line or headers.
        assertArrayEquals(bytes, post.getRawMessage());
        SoapMessage soap = post.getSoapMessage();
        assertEquals(TR069Utilities.RPC_Method.GetParamsResponse, soap.getType());
        assertEquals("42", soap.getMessageID());
        assertEquals("VigorAP1000C", soap.getParameterStructs().get(0).second);

        // At the end of the stream getMessage still returns a packet, but one with no HTTP type
        // rather than null.
        assertNull("the stream has ended", HttpUtilities.getMessage(in, false).getHttpType());
    }

    @Test
    public void clientAnswersTheDigestChallengeAsRfc2617Says() throws Exception {
        // The server is bound to AP_ADDRESS on a free port, so the URL below points the Client at
        // it rather than at a real AP.
        SSLServerSocket server = tlsServer();
        String url = "https://" + AP_ADDRESS + ":" + server.getLocalPort() + "/cwm/VigorApp.html";
        String nonce = "dcd98b7102dd2f0e8b11d0f600bfb0c093", opaque = "5ccc069c403ebaf9f0171e9517f40e41";
        // The server runs on the common pool and takes two connections: the first gets a Digest
        // challenge, the second's Authorization header is captured and refused with a plain 401 so
        // the login ends in failure.
        CompletableFuture<String> authorization = CompletableFuture.supplyAsync(() -> {
            try (SSLServerSocket s = server) {
                try (Socket first = s.accept()) {
                    readHeaders(first);
                    reply(first, "HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"testrealm@host.com\", nonce=\""
                            + nonce + "\", qop=\"auth\", opaque=\"" + opaque + "\", algorithm=MD5\r\nContent-Length: 0\r\n\r\n");
                }
                try (Socket second = s.accept()) {
                    String header = readHeaders(second).get("authorization");
                    reply(second, "HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n");
                    return header;
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        MainSetup screen = Robolectric.buildActivity(MainSetup.class).setup().get();

        // The Client is given the full HTTPS URL, the MAC, and a user and password; the Digest
        // fields are then checked against these.
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(),
                states(Constants.RequestMessages.GetDeviceInfo, Constants.UpdateUIAction.VerificationSuccess), true, screen),
                "https", url, "00507F0A0B0C", "Mufasa", "Circle Of Life").start();

        String failed = screen.getString(R.string.toast_authentication_failed);
        // The failure toast shows the Client has finished with both connections, so the captured
        // header is already complete.
        waitUntil("the refused login", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        String header = authorization.get(10, TimeUnit.SECONDS);
        assertTrue(header, header.startsWith("Digest "));
        Map<String, String> p = new HashMap<>();
        // Drops the 7-character "Digest " prefix, then reads each key as either a quoted value
        // (group 2) or a bare value up to a comma or space (group 3).
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(header.substring(7));
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        assertEquals("Mufasa", p.get("username"));
        assertEquals("testrealm@host.com", p.get("realm"));
        assertEquals(nonce, p.get("nonce"));
        // The uri field must be the whole URL the Client was given, not only its path.
        assertEquals(url, p.get("uri"));
        assertEquals("auth", p.get("qop"));
        // Eight hex digits counting uses of the nonce; 00000001 is its first use.
        assertEquals("00000001", p.get("nc"));
        assertEquals(opaque, p.get("opaque"));
        assertNotNull(p.get("cnonce"));
        // HA1 = MD5(user:realm:password) and HA2 = MD5(GET:uri), both as 32 lower-case hex digits;
        // the response must be MD5(HA1:nonce:nc:cnonce:qop:HA2), using the cnonce the Client
        // chose.
        String ha1 = md5("Mufasa:testrealm@host.com:Circle Of Life");
        String ha2 = md5("GET:" + url);
        assertEquals(md5(ha1 + ":" + nonce + ":00000001:" + p.get("cnonce") + ":auth:" + ha2), p.get("response"));
    }

    @Test
    public void loginPasswordIsStoredEncryptedAndReadBack() {
        // The preferences file name must match the one the app reads, spelled as it stands.
        SharedPreferences prefs = context().getSharedPreferences("loacl_database", Context.MODE_PRIVATE);
        new Security_Shared_Preference(prefs).save_String_value("my_password", "Adm1n-Pass!");

        assertNotEquals("Adm1n-Pass!", prefs.getString("my_password", ""));
        // Each read uses a new instance, so the value must come from what was written to the
        // preferences.
        assertEquals("Adm1n-Pass!", new Security_Shared_Preference(prefs).get_String_value("my_password"));

        // A plain value is written straight into the same key; commit makes the write synchronous
        // before the read below.
        prefs.edit().putString("my_password", "Adm1n-Pass!").commit();
        assertEquals("a value that is not its ciphertext reads as none", "",
                new Security_Shared_Preference(prefs).get_String_value("my_password"));
    }

    @Test
    public void loginWithTheRightPasswordStoresEveryValueBelowARequestedPartialPath() throws Exception {
        ap = startAccessPoint("admin");
        // The nanoTime suffix makes the hostname unique, so a match in the cache can only come
        // from this session's read.
        ap.set(STATIONS + "2.Hostname", "Tablet-" + System.nanoTime());
        MainSetup screen = Robolectric.buildActivity(MainSetup.class).setup().get();

        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfStation, null));
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDetailOfStation, null));
        // The Done step's text becomes a toast, which is how the test knows the session ended.
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.DismissProgressbar, "Stations read"));
        login(screen, "admin", states);

        waitUntil("the session's end", () -> "Stations read".equals(ShadowToast.getTextOfLatestToast()));
        int cpe = DataManager.getCurrentSelectedCPEIndex();
        // Checks all ten fields of both stations, so the values under each numbered entry must all
        // be cached, not only the ones named in the request.
        for (int s = 1; s <= 2; s++) {
            for (String f : new String[]{"MACAddress", "SSID", "RSSI", "Hostname", "Vendor", "TxRate", "RxRate", "TxBytes", "RxBytes", "AssocTime"}) {
                assertEquals(ap.get(STATIONS + s + "." + f), DataManager.getStringParameter(cpe, STATIONS + s + "." + f));
            }
        }
    }

    @Test
    public void loginWithAWrongPasswordIsRefusedAndFetchesNothing() throws Exception {
        // The AP expects a password other than the "admin" that login sends, so the Digest answer
        // must fail.
        ap = startAccessPoint("Other-Pass1");
        String marker = "Laptop-" + System.nanoTime();
        ap.set(STATIONS + "1.Hostname", marker);
        MainSetup screen = Robolectric.buildActivity(MainSetup.class).setup().get();

        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetNumberOfStation, null));
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetDetailOfStation, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.DismissProgressbar, "Stations read"));
        login(screen, "admin", states);

        String failed = screen.getString(R.string.toast_authentication_failed);
        waitUntil("the refused login", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen sends the user to HomeProfile.
        assertEquals(HomeProfile.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The unique marker must not reach the cache, which shows the refused session stored
        // nothing from the AP.
        assertNotEquals(marker, DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), STATIONS + "1.Hostname"));
    }

    @Test
    public void setParameterValuesChangeTheApTreeAndAGetInTheSameSessionReadsThemBack() throws Exception {
        ap = startAccessPoint("admin");
        MainDashboard dashboard = openDashboard("admin");
        // Picks the opposite of the AP's current value so the change is visible whichever value
        // the AP started with.
        String wanted = "1".equals(ap.get(ROOT_AP)) ? "0" : "1";
        ((Switch) dashboard.findViewById(R.id.main_dashboard_enable_rootap_switch)).setChecked(wanted.equals("1"));

        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetRootAPEnable, null));
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.GetGroupAPEnable, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        // The set and the read-back run in one session; the read of GetGroupAPEnable is what
        // brings the new value into the cache.
        login(dashboard, "admin", states);

        int cpe = DataManager.getCurrentSelectedCPEIndex();
        // Waits on the cache, since the session ends on a different thread and no toast is queued.
        waitUntil("the value read back", () -> wanted.equals(DataManager.getStringParameter(cpe, ROOT_AP)));
        assertEquals(wanted, ap.get(ROOT_AP));
    }

    @Test
    public void parameterValuesAreReadWhateverTheIndentationBetweenTheirTags() {
        // Newlines and spaces sit between every pair of tags; the parser must still give the Name
        // and Value text of the first struct.
        SoapMessage soap = new SoapMessage("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n"
                + "  <soap:Body>\n    <cwmp:GetParameterValuesResponse xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\">\n"
                + "      <ParameterList>\n        <ParameterValueStruct>\n"
                + "          <Name>" + ROOT_AP + "</Name>\n          <Value>1</Value>\n"
                + "        </ParameterValueStruct>\n      </ParameterList>\n"
                + "    </cwmp:GetParameterValuesResponse>\n  </soap:Body>\n</soap:Envelope>");

        assertEquals(ROOT_AP, soap.getParameterStructs().get(0).first);
        assertEquals("1", soap.getParameterStructs().get(0).second);
    }

    /** Starts a Client for the screen as the screens do, with the device stored as a profile tap stores it. */
    private static void login(Context screen, String password, Queue<FSMStates> states) {
        // The device fields are set on the application context before the Client is built, because
        // the protocol and URL passed to it are read back from those same fields.
        device_info dvi = (device_info) context();
        dvi.set_device_ip(AP_ADDRESS);
        dvi.set_device_port(AccessPoint.TLS_PORT);
        dvi.set_device_tr069_suffix_url("/cwm/VigorApp.html");
        dvi.set_device_account("admin");
        dvi.set_device_pwd(password);
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, screen), dvi.get_tr069_protocol(),
                dvi.get_tr069_url(), dvi.get_device_mac(), dvi.get_device_account(), dvi.get_device_pwd()).start();
    }

    /**
     * Builds the shortest session: one send step, then Done with the given UI action and no toast
     * text.
     */
    private static Queue<FSMStates> states(Constants.RequestMessages request, Constants.UpdateUIAction done) {
        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, request, null));
        states.add(new FSMStates(Constants.Actions.Done, null, done));
        return states;
    }

    /**
     * Loads a PKCS12 key from a path relative to the working directory; no trust managers are set
     * because only the server side presents a certificate.
     */
    private static SSLServerSocket tlsServer() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "ap", "ap-keystore.p12"))) {
            keys.load(in, "standin".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "standin".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port; the backlog of 2 matches the two connections the Digest test
        // expects.
        SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0, 2, InetAddress.getByName(AP_ADDRESS));
        // accept fails after 30 seconds instead of blocking forever if the Client never connects.
        server.setSoTimeout(30000);
        return server;
    }

    /** The request's header lines up to the blank line, by lower-case name. */
    private static Map<String, String> readHeaders(Socket s) throws Exception {
        // Reads one byte at a time and stops at the first blank line, so nothing after the headers
        // is consumed.
        InputStream in = s.getInputStream();
        Map<String, String> headers = new HashMap<>();
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                // trim removes the trailing carriage return of CRLF lines as well as surrounding
                // spaces.
                String l = line.toString().trim();
                if (l.isEmpty()) {
                    break;
                }
                // Lines with no colon, or with one at position 0, are skipped; a repeated name
                // keeps its last value.
                int colon = l.indexOf(':');
                if (colon > 0) {
                    headers.put(l.substring(0, colon).trim().toLowerCase(), l.substring(colon + 1).trim());
                }
                line.setLength(0);
            } else {
                line.append((char) c);
            }
        }
        return headers;
    }

    private static void reply(Socket s, String response) throws Exception {
        OutputStream out = s.getOutputStream();
        // ISO-8859-1 maps each character to a single byte, so the text goes out exactly as
        // written.
        out.write(response.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Returns the MD5 digest as lower-case hex, two digits per byte, 32 characters in all.
     */
    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
