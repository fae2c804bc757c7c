/*
 * A stand-in for the firmware server (https://firmware.example), for tests and runs. It is not the
 * vendor's server: it plays what main_setup_fw_upgrade asks of it, and nothing more.
 *
 *  - GET /<Model>/Firmware/latest.txt: the newest version, as plain text (for every model).
 *  - GET /<Model>/Firmware/v<ver>/<Model>_v<ver>[_STD|_en|_STD_en].zip, for the newest version:
 *    a zip made here with java.util.zip, holding one image "<Model without spaces>_v<ver>.all".
 *  - Anything else: 404.
 *
 * HTTPS on 10.77.0.4:443 (stubs/web/hosts names it firmware.example), certificate
 * stubs/web/web-keystore.p12 (PKCS12, password "standin", SAN firmware.example), which the test
 * JVM trusts through stubs/web/web-truststore.p12.
 *
 * Command line (runs until killed):
 *   java -cp <classes> standin.web.FirmwareServer [--address 10.77.0.4] [--port 443] [--latest 1.4.5]
 *       [--keystore stubs/web/web-keystore.p12]
 */
package standin.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class FirmwareServer {

    public static final String ADDRESS = "10.77.0.4";
    public static final int PORT = 443;

    private static final Pattern LATEST = Pattern.compile("/([^/]+)/Firmware/latest\\.txt");
    private static final Pattern IMAGE = Pattern.compile("/([^/]+)/Firmware/v([^/]+)/\\1_v\\2(_STD|_en|_STD_en)?\\.zip");

    private final String address;
    private final int port;
    private final Path keystore;
    private final String latest;
    private HttpsServer server;

    /** The server on 10.77.0.4:443 offering version 1.4.5. */
    public FirmwareServer() {
        this(ADDRESS, PORT, "1.4.5", Paths.get("stubs", "web", "web-keystore.p12"));
    }

    public FirmwareServer(String address, int port, String latest, Path keystore) {
        this.address = address;
        this.port = port;
        this.latest = latest;
        this.keystore = keystore;
    }

    public synchronized void start() throws Exception {
        if (server != null) return;
        HttpsServer s = HttpsServer.create(new InetSocketAddress(address, port), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(SpeedTestServer.tls(keystore)));
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "firmware-server");
            t.setDaemon(true);
            return t;
        }));
        s.createContext("/", this::handle);
        s.start();
        server = s;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Matcher m;
            if (!"GET".equals(exchange.getRequestMethod())) {
                reply(exchange, 405, "text/plain", new byte[0]);
            } else if (LATEST.matcher(path).matches()) {
                reply(exchange, 200, "text/plain", (latest + "\n").getBytes(StandardCharsets.US_ASCII));
            } else if ((m = IMAGE.matcher(path)).matches() && m.group(2).equals(latest)) {
                reply(exchange, 200, "application/zip", zip(m.group(1), latest));
            } else {
                reply(exchange, 404, "text/plain", new byte[0]);
            }
        }
    }

    /** A zip with the image of that model and version: a header line, then 64 KiB of pattern. */
    private static byte[] zip(String model, String version) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(model.replace(" ", "") + "_v" + version + ".all"));
            zip.write(("firmware image " + model + " " + version + "\n").getBytes(StandardCharsets.US_ASCII));
            byte[] block = new byte[65536];
            for (int i = 0; i < block.length; i++) block[i] = (byte) (i * 31 + 7);
            zip.write(block);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws Exception {
        String address = ADDRESS, latest = "1.4.5";
        int port = PORT;
        Path keystore = Paths.get("stubs", "web", "web-keystore.p12");
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--address": address = v; break;
                case "--port": port = Integer.parseInt(v); break;
                case "--latest": latest = v; break;
                case "--keystore": keystore = Paths.get(v); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        new FirmwareServer(address, port, latest, keystore).start();
        System.out.println("Firmware server stand-in on https://" + address + ":" + port + ", latest " + latest);
        Thread.currentThread().join();
    }
}
