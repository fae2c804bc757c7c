/*
 * A stand-in for the mesh access point, for tests and runs. It is not the device's software: it
 * plays the AP's side of what the app's code does, and nothing more.
 *
 *  - UDP discovery: answers "DISCOVER APP" (to port 4944, broadcast or unicast) with its REGISTER
 *    line, sent to the sender's address at port 4944. It receives on sockets bound to its own
 *    address, to 255.255.255.255 and to its interface's subnet broadcast (SO_REUSEADDR), never on
 *    the wildcard address, so its unicast REGISTER reaches the app's wildcard socket on the same
 *    host and not itself. The reply goes out about 1 s after the first request of a burst,
 *    because the app opens its listening socket only after it has sent its requests.
 *  - TLS on port 9069: Digest challenge, RFC 2617 check (MD5, qop=auth) of user "admin" and the
 *    password in InternetGatewayDevice.X_00507F_System.AdminmodePassword.Password, then the
 *    device's side of the CWMP session on the same socket (see CwmpSession).
 *  - HTTP on port 80: 200 for any GET, which the app takes as "online".
 *  - Reboot (RPC, after a firmware upgrade, after a configuration restore): connections are
 *    refused for REBOOT_PAUSE_MS, and the uptime starts again.
 *
 * TLS certificate: stubs/ap/ap-keystore.p12 (self-signed, the app trusts any certificate), made with
 *   keytool -genkeypair -alias ap -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=mesh-ap-standin" \
 *     -storetype PKCS12 -keystore stubs/ap/ap-keystore.p12 -storepass standin -keypass standin
 *
 * Command line (runs until killed):
 *   java -cp <classes> standin.ap.AccessPoint --address 10.77.0.2 [--tls-port 9069] [--http-port 80]
 *       [--udp-port 4944] [--password admin] [--keystore stubs/ap/ap-keystore.p12]
 */
package standin.ap;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AccessPoint {

    public static final int TLS_PORT = 9069, HTTP_PORT = 80, UDP_PORT = 4944;
    public static final String ADMIN_USER = "admin";
    static final String REALM = "mesh-ap";
    static final long REBOOT_PAUSE_MS = 1500;

    private final String address;
    private final int tlsPortWanted, httpPortWanted, udpPort, responseTimeoutMillis;
    private final Path keystore;
    final DeviceTree tree;

    private volatile boolean running, silent;
    private volatile long pausedUntil;
    private InetAddress own;
    private ServerSocket tlsServer, httpServer;
    private DatagramSocket unicast;
    private ScheduledExecutorService timer;
    private final Set<Closeable> sockets = ConcurrentHashMap.newKeySet();
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
    private final Set<InetAddress> pendingReplies = ConcurrentHashMap.newKeySet();
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    /** A stand-in on the given address with the default ports and password "admin". */
    public AccessPoint(String address) {
        this(builder().address(address));
    }

    private AccessPoint(Builder b) {
        address = b.address;
        tlsPortWanted = b.tlsPort;
        httpPortWanted = b.httpPort;
        udpPort = b.udpPort;
        responseTimeoutMillis = b.responseTimeoutMillis;
        keystore = b.keystore;
        tree = new DeviceTree(b.adminPassword);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private String address = "127.0.0.1", adminPassword = "admin";
        private int tlsPort = TLS_PORT, httpPort = HTTP_PORT, udpPort = UDP_PORT, responseTimeoutMillis = 2000;
        private Path keystore = Paths.get("stubs", "ap", "ap-keystore.p12");

        public Builder address(String a) { address = a; return this; }
        public Builder tlsPort(int p) { tlsPort = p; return this; }
        public Builder httpPort(int p) { httpPort = p; return this; }
        public Builder udpPort(int p) { udpPort = p; return this; }
        public Builder adminPassword(String p) { adminPassword = p; return this; }
        public Builder keystore(Path p) { keystore = p; return this; }
        /** How long the AP waits for the app's answer to a POST before it closes the session (2000). */
        public Builder responseTimeoutMillis(int ms) { responseTimeoutMillis = ms; return this; }
        public AccessPoint build() { return new AccessPoint(this); }
    }

    // ---- life cycle ----

    public synchronized void start() throws IOException {
        if (running) return;
        running = true;
        try {
            own = InetAddress.getByName(address);
            if (own.isAnyLocalAddress()) throw new IOException("the AP needs its own address, not " + address);
            timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "ap-timer"));

            tlsServer = tlsContext().getServerSocketFactory().createServerSocket();
            tlsServer.setReuseAddress(true);
            tlsServer.bind(new InetSocketAddress(own, tlsPortWanted));
            sockets.add(tlsServer);
            daemon(this::acceptTls, "ap-tls").start();

            httpServer = new ServerSocket();
            httpServer.setReuseAddress(true);
            httpServer.bind(new InetSocketAddress(own, httpPortWanted));
            sockets.add(httpServer);
            daemon(this::acceptHttp, "ap-http").start();

            unicast = udpListener(new InetSocketAddress(own, udpPort));
            udpListener(new InetSocketAddress(InetAddress.getByName("255.255.255.255"), udpPort));
            // Never the wildcard address: that socket would take the REGISTER meant for the app.
            InetAddress subnet = subnetBroadcast(own);
            if (subnet != null && !subnet.isAnyLocalAddress() && !subnet.getHostAddress().equals("255.255.255.255"))
                udpListener(new InetSocketAddress(subnet, udpPort));
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    /** Closes every socket, so that another instance can start on the same ports at once. */
    public synchronized void stop() {
        running = false;
        for (Closeable c : sockets) close(c);
        for (Socket s : connections) close(s);
        sockets.clear();
        connections.clear();
        if (timer != null) timer.shutdownNow();
    }

    // ---- what tests use ----

    /** A leaf of the parameter tree, or null if the tree has no such leaf. */
    public String get(String name) {
        return tree.get(name);
    }

    /** Sets a leaf the way SetParameterValues does (same behaviours; counts follow). */
    public void set(String name, String value) {
        tree.set(name, value);
    }

    /** Removes every leaf whose name starts with the prefix (counts follow). */
    public void remove(String prefix) {
        tree.remove(prefix);
    }

    /** While silent, the AP keeps its TCP connections open but sends nothing on them. */
    public void setSilent(boolean s) {
        silent = s;
    }

    public boolean isSilent() {
        return silent;
    }

    public int tlsPort() {
        return tlsServer.getLocalPort();
    }

    public int httpPort() {
        return httpServer.getLocalPort();
    }

    // ---- used by CwmpSession ----

    int responseTimeoutMillis() {
        return responseTimeoutMillis;
    }

    String address() {
        return address;
    }

    String newNonce() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        if (nonces.size() > 64) nonces.clear();
        nonces.add(sb.toString());
        return sb.toString();
    }

    boolean knownNonce(String nonce) {
        return nonce != null && nonces.contains(nonce);
    }

    /**
     * After delayMillis the AP reboots: it refuses connections for REBOOT_PAUSE_MS and comes back
     * with FWUpgrade set to fwStatus and, if newVersion is not null, that SoftwareVersion.
     */
    void reboot(long delayMillis, String fwStatus, String newVersion) {
        if (!running) return;
        try {
            timer.schedule(() -> {
                long back = System.currentTimeMillis() + REBOOT_PAUSE_MS;
                pausedUntil = back;
                for (Socket s : connections) close(s);
                tree.set(DeviceTree.FWUPGRADE, fwStatus);
                if (newVersion != null) tree.set(DeviceTree.VERSION, newVersion);
                tree.rebooted(back);
            }, delayMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // stopped meanwhile
        }
    }

    private boolean paused() {
        return System.currentTimeMillis() < pausedUntil;
    }

    // ---- TLS (connection request and CWMP session) ----

    private SSLContext tlsContext() throws IOException {
        try (InputStream in = Files.exists(keystore) ? Files.newInputStream(keystore)
                : AccessPoint.class.getResourceAsStream("/ap-keystore.p12")) {
            if (in == null) throw new IOException("keystore not found: " + keystore.toAbsolutePath());
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, "standin".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load keystore " + keystore, e);
        }
    }

    private void acceptTls() {
        while (running) {
            Socket s;
            try {
                s = tlsServer.accept();
            } catch (IOException e) {
                if (!running) return;
                continue;
            }
            if (paused()) {
                close(s);
                continue;
            }
            connections.add(s);
            daemon(() -> {
                try {
                    new CwmpSession(this, s).run();
                } finally {
                    connections.remove(s);
                    close(s);
                }
            }, "ap-session").start();
        }
    }

    // ---- HTTP on port 80 ----

    private void acceptHttp() {
        while (running) {
            Socket s;
            try {
                s = httpServer.accept();
            } catch (IOException e) {
                if (!running) return;
                continue;
            }
            if (paused()) {
                close(s);
                continue;
            }
            connections.add(s);
            daemon(() -> {
                try {
                    s.setSoTimeout(2000);
                    BufferedReader r = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line;
                    while ((line = r.readLine()) != null && !line.isEmpty()) {
                        // the request and its headers are not needed
                    }
                    byte[] body = ("<html><body>" + tree.get(DeviceTree.MODEL) + "</body></html>").getBytes(StandardCharsets.UTF_8);
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nContent-Length: " + body.length
                            + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                    out.flush();
                } catch (IOException e) {
                    // the client went away
                } finally {
                    connections.remove(s);
                    close(s);
                }
            }, "ap-http-conn").start();
        }
    }

    // ---- UDP discovery ----

    private DatagramSocket udpListener(InetSocketAddress at) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.setBroadcast(true);
        s.bind(at);
        sockets.add(s);
        daemon(() -> {
            byte[] buf = new byte[512];
            while (running) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (IOException e) {
                    if (s.isClosed()) return;
                    continue;
                }
                String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.US_ASCII).trim();
                if (text.equals("DISCOVER APP")) onDiscover(p.getAddress());
            }
        }, "ap-udp").start();
        return s;
    }

    private void onDiscover(InetAddress from) {
        if (!running || paused() || from.equals(own) || !pendingReplies.add(from)) return;
        timer.schedule(() -> {
            pendingReplies.remove(from);
            if (paused()) return;
            String mac = tree.get(DeviceTree.MAC).replace(":", "").replace("-", "").toUpperCase();
            String model = tree.get(DeviceTree.MODEL).replace('_', '-');
            // REGISTER <Model>_<MAC> <f2> <f3> <httpPort> <httpsPort> <f6> <mode>; the app reads
            // neither f2, f3 nor f6.
            byte[] msg = ("REGISTER " + model + "_" + mac + " 0 0 " + httpServer.getLocalPort() + " 443 0 "
                    + modeCode(tree.get(DeviceTree.OPMODE))).getBytes(StandardCharsets.US_ASCII);
            try {
                unicast.send(new DatagramPacket(msg, msg.length, from, udpPort));
            } catch (IOException e) {
                // the app is not listening (any more)
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    /** First characters of REGISTER's mode field: 0x AP, 1x range extender, 20 mesh root, 21 mesh node. */
    private static String modeCode(String opmode) {
        if ("Mesh_Root".equals(opmode)) return "20";
        if ("Mesh_Node".equals(opmode)) return "21";
        if ("Range_Extender".equals(opmode)) return "10";
        return "00";
    }

    private static InetAddress subnetBroadcast(InetAddress a) throws IOException {
        NetworkInterface nif = NetworkInterface.getByInetAddress(a);
        if (nif == null) return null;
        for (InterfaceAddress ia : nif.getInterfaceAddresses())
            if (ia.getAddress().equals(a)) return ia.getBroadcast();
        return null;
    }

    // ---- helpers ----

    private void close(Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    public static void main(String[] args) throws Exception {
        Builder b = builder();
        for (int i = 0; i + 1 < args.length; i += 2) {
            String v = args[i + 1];
            switch (args[i]) {
                case "--address": b.address(v); break;
                case "--tls-port": b.tlsPort(Integer.parseInt(v)); break;
                case "--http-port": b.httpPort(Integer.parseInt(v)); break;
                case "--udp-port": b.udpPort(Integer.parseInt(v)); break;
                case "--password": b.adminPassword(v); break;
                case "--keystore": b.keystore(Paths.get(v)); break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        AccessPoint ap = b.build();
        ap.start();
        System.out.println("AP stand-in on " + ap.address + ": TLS " + ap.tlsPort() + ", HTTP " + ap.httpPort() + ", UDP " + ap.udpPort);
        Thread.currentThread().join();
    }
}
