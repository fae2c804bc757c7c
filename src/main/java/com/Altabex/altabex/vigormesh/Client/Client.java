/*
 * Logs in to a device over plain HTTP or TLS using HTTP digest authentication on its own thread,
 * then passes the open connection to a Session. run checks Wi-Fi, takes Constants.ConnectionLock
 * and sends an unauthenticated GET to read the challenge. It then closes that socket and repeats
 * the GET on a new socket with an Authorization header built by DigestScheme. Each failure path
 * releases the lock and clears Constants.ProcessingLock here. After a 200 reply both stay held,
 * and the Session, which gets the socket, Request and streams, releases them. Results reach the UI
 * through EventDispatcher.sendUpdateUIMessage.
 */
package com.Altabex.altabex.vigormesh.Client;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.util.Log;

import com.Altabex.altabex.vigormesh.ApplicationStateManager;
import com.Altabex.altabex.vigormesh.Constants;
import com.Altabex.altabex.vigormesh.Digest.DigestScheme;
import com.Altabex.altabex.vigormesh.EventDispatcher;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.CPE;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.Utilities.HttpUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.Header;
import org.apache.http.auth.AUTH;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;

public class Client extends Thread {

    /**
     * Timeouts in milliseconds: timer01 bounds the TCP connect of the authenticated plain HTTP
     * request, timer02 is the read timeout set on the socket for both requests, and sslTimer
     * bounds the TCP connect inside getSSLSocket. The first plain HTTP connect uses a fixed 11000
     * instead.
     */
    private int timer01 = 21000, timer02 = 21000, sslTimer = 20000;
    private Context callerContext;
    /**
     * url supplies the host, port and path of both requests; mac is replaced by the selected CPE's
     * MAC in the constructors and is passed to DigestScheme.authenticate and to the Session.
     */
    private String url, mac, username, password, protocol;
    /**
     * fromMain decides only whether a general failure during the authenticated request reports
     * DeviceNoResponse; try_hash_pw is passed to HttpUtilities.getMessage for both replies.
     */
    private boolean fromMain, try_hash_pw;
    private Request request;
    private device_info caller_dvi;
    /**
     * Reassigned for each of the two requests, so the catch blocks close whichever connection was
     * opened last.
     */
    Socket socket;


    /**
     * Returns true when any network of Wi-Fi type is CONNECTED or CONNECTING. From Lollipop on it
     * walks every network ConnectivityManager lists, skipping those without NetworkInfo. A match
     * sets the flag and nothing clears it again inside the loop, so one Wi-Fi network is enough
     * even if others are down. Older releases ask for the Wi-Fi NetworkInfo directly.
     */
    private boolean is_connect_network(Context activityContext) {

        boolean wifi_is_available = false;
        ConnectivityManager cm = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Network[] network = cm.getAllNetworks();

            for (int i = 0; i < network.length; i++) {

                NetworkInfo info = cm.getNetworkInfo(network[i]);
                if (info != null) {
                    NetworkInfo.State mNetworkState = info.getState();
                    if ((mNetworkState == NetworkInfo.State.CONNECTED ||
                            mNetworkState == NetworkInfo.State.CONNECTING) &&
                            info.getType() == ConnectivityManager.TYPE_WIFI) {
                        wifi_is_available = true;
                    }
                }
            }
            if (network.length == 0) {
                wifi_is_available = false;
            }
        } else {

            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = wifi.getState();

            if ((wifiState == NetworkInfo.State.CONNECTED) || (wifiState == NetworkInfo.State.CONNECTING)) {
                wifi_is_available = true;
            }
        }

        return wifi_is_available;
    }

    /**
     * Requires a non-null Request, since the caller Context is taken from it. When DataManager
     * reports a selected CPE, its MAC replaces the mac argument. try_hash_pw is left false here.
     */
    public Client(boolean fromMain, Request r, String protocol, String url, String mac, String username, String password) {
        this.fromMain = fromMain;
        this.protocol = protocol;
        this.url = url;
        this.mac = mac;
        this.username = username;
        this.password = password;
        this.request = r;
        this.callerContext = r.getCallerContext();

        CPE cur = DataManager.getCurrentSelectedCPE(this.callerContext);
        if (cur != null)
            this.mac = cur.getMAC();
        if (mac == "") this.mac = "00-00-00-00-00-00";
        this.try_hash_pw = false;
    }

    /**
     * Same setup as the constructor above, except that try_hash_pw comes from the caller instead
     * of defaulting to false.
     */
    public Client(boolean fromMain, Request r, String protocol, String url, String mac, String username, String password, boolean try_hash_pw) {
        this.fromMain = fromMain;
        this.protocol = protocol;
        this.url = url;
        this.mac = mac;
        this.username = username;
        this.password = password;
        this.request = r;
        this.callerContext = r.getCallerContext();

        CPE cur = DataManager.getCurrentSelectedCPE(this.callerContext);
        if (cur != null)
            this.mac = cur.getMAC();
        if (mac == "") this.mac = "00-00-00-00-00-00";
        this.try_hash_pw = try_hash_pw;
    }

    /**
     * Opens a TLS socket to the given host; any server certificate is accepted.
     *
     * @param serverName
     * @param port
     * @return
     * @throws Exception
     */
    public SSLSocket getSSLSocket(String serverName, int port) throws Exception {

        try {

            final X509TrustManager tm = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }
            };

            // The plain socket is connected first so that sslTimer bounds the TCP connect, then
            // TLS is layered over it with createSocket. With autoClose false, closing the
            // SSLSocket does not close that underlying socket. The TLS handshake itself happens on
            // the first read or write.
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{tm}, new java.security.SecureRandom());
            SSLSocketFactory factory = sslContext.getSocketFactory();

            Socket socket = new Socket();
            SocketAddress endpoint = new InetSocketAddress(serverName, port);
            socket.connect(endpoint, sslTimer);
            SSLSocket sslsock = (SSLSocket) factory.createSocket(socket, serverName, port, false);

            return sslsock;
        } catch (Exception ex) {
            Log.d("Client run", "(Connection Failed) url=" + url);
            Log.d("VigorAP", "(Connection Failed) url=" + url);
            throw (ex);
        }
    }

    /**
     * Picks the Context from ApplicationStateManager when it has one, else the caller's, for the
     * Wi-Fi check. Without Wi-Fi only WiFiISNotAvailable is posted and the lock is never taken, so
     * nothing needs releasing.
     */
    public void run() {

        Context currentContext = ApplicationStateManager.getCurrentContext();
        if (!is_connect_network(currentContext != null ? currentContext : callerContext)) {
            EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.WiFiISNotAvailable, false), true);
        } else {

            HttpPacket reply, reply2;
            BufferedInputStream input;
            BufferedOutputStream output;
            UsernamePasswordCredentials credentials;
            URL url;
            HttpGet HGet;

            // First request: fetch the digest challenge
            try {
                // Taken before any socket work; from here on every path must either release it or
                // hand it to Session.
                Constants.ConnectionLock.acquire();

                credentials = new UsernamePasswordCredentials(this.username, this.password);

                url = new URL(this.url);
                HGet = new HttpGet(this.url);

                Log.d("VigorAP", "Client run url=" + this.url);
                // Plain HTTP ignores the URL's port and connects to Constants.APP_HTTP_PORT with
                // an 11000 ms limit; TLS first resolves the host to an IP literal and uses the
                // URL's own port.
                if ("http".equals(protocol)) {
                    Log.d("VigorAP", "run Non-SSL socket");
                    socket = new Socket();
                    SocketAddress endpoint = new InetSocketAddress(url.getHost(), Constants.APP_HTTP_PORT);
                    socket.connect(endpoint, 11000);

                } else {
                    Log.d("VigorAP", "Run SSL socket");
                    InetAddress address = java.net.InetAddress.getByName(url.getHost());
                    String address_str = address.getHostAddress();
                    socket = this.getSSLSocket(address_str, url.getPort());
                }
                socket.setSoTimeout(timer02);

                output = new BufferedOutputStream(socket.getOutputStream());
                // The request is written by hand as HTTP/1.1. The Host header always appends
                // url.getPort(), which is -1 when the URL names no port, and the empty line ends
                // the headers.
                output.write(("GET " + url.getPath() + " HTTP/1.1\r\n" +
                        "Host:" + url.getHost() + ":" + url.getPort() + "\r\n" +
                        "Connection: Keep-Alive\r\n" +
                        "User-Agent: VigorApp\r\n" +
                        "\r\n").getBytes());
                output.flush();

                input = new BufferedInputStream(socket.getInputStream());
                // This unauthenticated reply is expected to carry the www-authenticate challenge;
                // the socket is closed right after, so the authenticated request below runs on a
                // fresh connection.
                reply = HttpUtilities.getMessage(input, try_hash_pw);

                if (socket != null) {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Constants.ProcessingLock = false;
                Constants.ConnectionLock.release();

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
                EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false), true);
                return;
            }

            // Second request: answer the challenge and hand the connection to a session
            try {
                // The challenge value is wrapped as a WWW-Authenticate header for DigestScheme;
                // authenticate then derives the Authorization value from the credentials, the GET
                // request and mac.
                BasicHeader authH = new BasicHeader(AUTH.WWW_AUTH, reply.getHeader("www-authenticate"));
                DigestScheme authScheme = new DigestScheme();

                authScheme.processChallenge(authH);
                Header authHeader = authScheme.authenticate(credentials, HGet, null, mac);

                Log.d("VigorAP", "Client Auth");
                if ("http".equals(protocol)) {
                    Log.d("VigorAP", "Client Auth Non-SSL socket");
                    socket = new Socket();
                    SocketAddress endpoint = new InetSocketAddress(url.getHost(), Constants.APP_HTTP_PORT);
                    // Here the connect limit is timer01, 21000 ms, where the first request used
                    // 11000 ms.
                    socket.connect(endpoint, timer01);

                } else {
                    Log.d("VigorAP", "Client Auth SSL socket");
                    InetAddress address = java.net.InetAddress.getByName(url.getHost());
                    String address_str = address.getHostAddress();
                    socket = this.getSSLSocket(address_str, url.getPort());
                }

                socket.setSoTimeout(timer02);
                input = new BufferedInputStream(socket.getInputStream());
                output = new BufferedOutputStream(socket.getOutputStream());
                output.write(("GET " + url.getPath() + " HTTP/1.1\r\n" +
                        "Host:" + url.getHost() + ":" + url.getPort() + "\r\n" +
                        "Connection: Keep-Alive\r\n" +
                        "User-Agent: VigorApp\r\n" +
                        "Authorization: " + authHeader.getValue() + "\r\n" +
                        "\r\n").getBytes());
                output.flush();

                reply2 = HttpUtilities.getMessage(input, try_hash_pw);

                // Any status other than 200, such as a 401 for a wrong password, counts as a
                // failed login: the socket is closed, AuthenticationComplete false is posted and
                // the locks are released.
                if (reply2.getStatus() != 200) {
                    if (socket != null) {
                        socket.close();
                    }
                    Log.d("VigorAP", "sendUpdateUIMessage !200");

                    EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.AuthenticationComplete, false), true);
                    Constants.ProcessingLock = false;
                    Constants.ConnectionLock.release();
                } else {
                    // On 200 the locks stay held. The Session takes the socket and the Request's
                    // queued states and releases the locks when it closes, so this thread ends
                    // with the connection still open.
                    EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.AuthenticationComplete, true), true);

                    Session newSession = new Session(socket, request, input, output, callerContext, mac);
                    newSession.start();
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Constants.ProcessingLock = false;
                Constants.ConnectionLock.release();
                EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.AuthenticationComplete, false, "Authentication failed"), true);
            } catch (Exception e) {
                Constants.ProcessingLock = false;
                Constants.ConnectionLock.release();

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }

                if (fromMain) {
                    EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false), true);
                }
                System.out.println("Device no Response");
                e.printStackTrace();
            }

        }

    }

}
