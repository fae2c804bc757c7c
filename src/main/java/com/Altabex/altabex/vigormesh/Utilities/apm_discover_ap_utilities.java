/*
 * Runs device discovery over UDP as a bindable Android service: a search sends the 12-byte text
 * "DISCOVER APP" from a socket bound to local port 4940 to three broadcast addresses, then listens
 * on brocast_port for replies whose first word is "REGISTER". handle_new_packet turns each reply
 * into a general_property.ap_info, and the receive loop posts it as a Message to static_handler,
 * which passes it to the add_ap of the screen that matches msg.what. Every search method runs its
 * send and receive phases on a new thread and shares the fields brocast_socket,
 * brocast_socket_reciver and close_receiver_socket with the other search methods. A search keeps
 * listening until close_rece_socket or onUnbind closes the receiver, or, for
 * search_device_by_brocast, until the searching screen's execute_discover_thread flag turns false.
 * Clients reach the search methods by binding and calling local_binder.get_service.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.Altabex.altabex.vigormesh.HomeProfile;
import com.Altabex.altabex.vigormesh.HomeSearch;
import com.Altabex.altabex.vigormesh.Login_page;
import com.Altabex.altabex.vigormesh.connect_succeed_info;
import com.Altabex.altabex.vigormesh.general_property;
import com.Altabex.altabex.vigormesh.main_setup_group;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.List;

/**
 * The background service of the APM using UDP
 * It searches the devices by the use of sending UDP packet(DISCOVER APP .....)
 * Receive packets which also UDP type(REGISTER ....)
*/
public class apm_discover_ap_utilities extends Service {
    /**
     * Returns the same binder to every client, so each one gets this service instance and calls
     * the search methods on it directly, in the same process.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return this.m_local_bind;
    }

    /**
     * Binder for in-process use only: it carries no transaction code and just hands back the
     * enclosing service.
     */
    public class local_binder extends Binder {
        public apm_discover_ap_utilities get_service() {
            return apm_discover_ap_utilities.this;
        }
    }

    /**
     * Sender socket. Each search method creates a new one here, sends its three discovery packets
     * through it and then closes it.
     */
    private DatagramSocket brocast_socket = null;
    /**
     * The receiver currently listening on brocast_port. Closing it from another thread, as
     * close_rece_socket and onUnbind do, makes a blocked receive() throw, which is how a listening
     * loop is woken to stop.
     */
    private DatagramSocket brocast_socket_reciver = null;
    /**
     * First broadcast target. It is read from a system property and falls back to the limited
     * broadcast address when the property is unset.
     */
    public String brocast_ip    = System.getProperty("vigormesh.discovery_broadcast", "255.255.255.255");
    /**
     * Third, fixed broadcast target, sent to after the address of the device's own subnet; it is
     * also overridable by a system property.
     */
    public String brocast_subnet_ip = System.getProperty("vigormesh.discovery_subnet_broadcast", "192.168.1.255");
    /**
     * Destination port of the discovery packets and also the port every receiver binds, so replies
     * are expected on the same port number the requests go to.
     */
    public int brocast_port = 4944;
    /**
     * Static reference to the thread started by search_device_by_brocast or
     * home_profile_search_device_by_broadcast, whichever ran last; the search_ap_by_brocast
     * overloads keep their threads only in a local variable.
     */
    public static Thread search_device_thread;
    /**
     * The Handler is built during field initialisation, so it uses the Looper of the thread that
     * constructs the service, and the add_ap calls in handleMessage run on that thread rather than
     * on the search threads.
     */
    public static_handler m_ap_discover_handler = new static_handler(this);
    /**
     * Stop request for the receive loops. close_rece_socket sets it to true and each receive phase
     * resets it to false when it starts; loops read it only between receives, never while blocked
     * in one.
     */
    private boolean close_receiver_socket = false;
    private local_binder m_local_bind = new local_binder();
    @Override
    public void onCreate() {
        // The service is being created

        super.onCreate();
    }

    /**
     * Closing the receiver here ends a blocked receive when the last client unbinds; the
     * search_ap_by_brocast and home-profile loops then exit through their isClosed checks.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()

        if (brocast_socket_reciver != null)
            if (!brocast_socket_reciver.isClosed())
                brocast_socket_reciver.close();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The service is no longer used and is being destroyed

        super.onDestroy();
    }

    /**
     * No extra start handling: the service is meant to be used through binding, and the superclass
     * supplies the return value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The service is starting, due to a call to startService()

        return super.onStartCommand(intent, flags, startId);
    }
    // broadcasting the msg in subnet to search the devices and receive if they respond the msg with UDP
    public void search_ap_by_brocast(final boolean is_login_page, Context context){
        Log.d("VigorAP","Apm discovery: search_ap_by_brocast()");
        // The socket work runs on its own thread because Android forbids network I/O on the main
        // thread. The thread first sends the probes, then listens; a failure in sending is logged
        // and does not stop the listening phase.
        final Thread new_thread  = new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress LBR;
                try {
                    // Passing null creates an unbound socket, so that address reuse can be
                    // switched on before bind, which is the only time that setting takes effect.
                    brocast_socket = new DatagramSocket(null);
                    brocast_socket.setReuseAddress(true);
                    brocast_socket.setBroadcast(true);
                    // The sender always uses local port 4940; the reuse option set above lets a
                    // later search bind the same port again.
                    brocast_socket.bind(new InetSocketAddress(4940));
                    LBR = InetAddress.getByName(brocast_ip);
                    // The length 12 is the byte count of "DISCOVER APP": 8 letters, 1 space and 3
                    // letters, so the whole text is sent with no terminator.
                    DatagramPacket packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, LBR, brocast_port);
                    brocast_socket.send(packet);
                    Log.d("VigorAP","Apm discovery: massage sent succeed");

                    // self subnet
                    String str_IP;
                    // getIpAddress picks an address on a wlan0, eth0 or ap0 interface, and
                    // get_subnet_broadcast_ip turns it into that interface's broadcast address. If
                    // either step gives null or throws, the exception lands in the catches below,
                    // and the remaining sends and the close are skipped.
                    InetAddress iAddr = get_subnet_broadcast_ip(getIpAddress());
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, iAddr, brocast_port);
                    brocast_socket.send(packet);

                    // fixed default subnet
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, InetAddress.getByName(brocast_subnet_ip), brocast_port);
                    brocast_socket.send(packet);

                    str_IP= iAddr.toString();
                    Log.d("VigorAP","Apm discovery: broadcast_socket str_IP:" + str_IP.substring(str_IP.lastIndexOf("/")+1));

                    brocast_socket.close();
                    Log.d("VigorAP","Apm discovery: broadcast_socket closed");
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                }
                // Declared outside the try so that the finally block can close the socket
                // whichever way the loop ends.
                DatagramSocket receiver = null;
                try{
                    Log.d("VigorAP","Apm discovery: Receiver");
                    // Cleared first so that a stop request aimed at an earlier search does not end
                    // this new one at once.
                    close_receiver_socket = false;
                    receiver = new DatagramSocket(null);
                    // Closing the previous receiver makes an older loop's blocked receive fail;
                    // that loop then exits through its isClosed check, and the field now points to
                    // this receiver, which is the one close_rece_socket will stop.
                    if (brocast_socket_reciver != null)
                        brocast_socket_reciver.close();
                    brocast_socket_reciver = receiver;
                    receiver.setReuseAddress(true);
                    receiver.setBroadcast(true);
                    receiver.bind(new InetSocketAddress(brocast_port));
                    // The loop ends on the stop flag, on a receive failure after the socket was
                    // closed, or on any exception escaping the body, which the outer catches log.
                    while(true) {
                        if (close_receiver_socket) {
                            Log.d("VigorAP","Apm discovery: close_receiver_socket=true");
                            break;
                        }
                        // A new 300-byte buffer for each datagram; receive cuts a longer datagram
                        // to 300 bytes.
                        byte[] message = new byte[300];
                        Log.d("VigorAP","Apm discovery: Receiver Server Start");
                        DatagramPacket p = new DatagramPacket(message, message.length);
                        try {
                            receiver.receive(p);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure while the socket is still open does not stop the loop. The
                            // packet then holds the zero-filled buffer, which fails the REGISTER
                            // test below, and the loop waits again.
                            if (receiver.isClosed())
                                break;
                        }
                        Log.d("VigorAP","Apm discovery: Message received");
                        System.out.println("Server: Message received: \u2018" + new String(p.getData()) + "\u2019\n");
                        System.out.println("Server: IP" + p.getAddress() + "\u2019\n");
                        // This string covers the whole buffer, including the trailing zero bytes,
                        // which is acceptable only because just the first space-separated word is
                        // compared here; handle_new_packet decodes with the real length.
                        String test = new String(p.getData());
                        String[] s = test.split(" ");
                        System.out.println("Server: content: " + s[0] + "\u2019\n");
                        // The first word must be exactly "REGISTER". "REGISTER M_00AA ..."
                        // matches, but a bare "REGISTER" does not, because the zero bytes after it
                        // stay in the same word.
                        if(s[0].equals("REGISTER")) {

                            general_property.ap_info temp_ap = handle_new_packet(p);
                            // A null result means the reply was too short or had a bad port, so it
                            // is dropped without notifying any screen.
                            if (temp_ap == null)
                                continue;
                            Message msg = new Message();
                            msg.obj = temp_ap;
                            // The code decides the receiving screen in static_handler: 1 goes to
                            // Login_page.add_ap and 2 goes to connect_succeed_info.add_ap.
                            if (is_login_page)
                                msg.what = 1; // Search connect to AP.
                            else
                                msg.what = 2; // Search find AP list
                            // The ap_info object is handed across threads inside the Message, and
                            // the search thread does not touch it again.
                            m_ap_discover_handler.sendMessage(msg);
                        }
                    }
                    // Closes after the flag breaks the loop; the finally block closes again, and a
                    // second close on a DatagramSocket has no effect.
                    receiver.close();
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                }  catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                } finally {
                    if (receiver != null)
                        receiver.close();
                }
            }
        });
        new_thread.start();
    }
    // broadcasting the msg in subnet to search the devices and receive if they respond the msg with UDP
    public void search_ap_by_brocast(final boolean is_login_page){
        // Same send-then-listen sequence as the overload that takes a Context, except that it
        // receives into a 100-byte buffer and does not log the subnet broadcast address.
        Log.d("VigorAP","Apm discovery: search_ap_by_brocast()");
        final Thread new_thread  = new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress LBR;
                try {
                    brocast_socket = new DatagramSocket(null);
                    brocast_socket.setReuseAddress(true);
                    brocast_socket.setBroadcast(true);
                    // Binds the same fixed sender port 4940 as the other search methods, relying
                    // on address reuse.
                    brocast_socket.bind(new InetSocketAddress(4940));
                    LBR = InetAddress.getByName(brocast_ip);
                    DatagramPacket packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, LBR, brocast_port);
                    brocast_socket.send(packet);
                    Log.d("VigorAP","Apm discovery: massage sent succeed");

                    // self subnet
                    InetAddress iAddr = get_subnet_broadcast_ip(getIpAddress());
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, iAddr, brocast_port);
                    brocast_socket.send(packet);

                    // fixed default subnet
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, InetAddress.getByName(brocast_subnet_ip), brocast_port);
                    brocast_socket.send(packet);

                    brocast_socket.close();
                    Log.d("VigorAP","Apm discovery: broadcast_socket closed");
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                }
                DatagramSocket receiver = null;
                try{
                    Log.d("VigorAP","Apm discovery: Receiver");
                    close_receiver_socket = false;
                    receiver = new DatagramSocket(null);
                    // As in the other overload, replacing the shared receiver first closes the old
                    // one, so only one loop of this kind keeps listening.
                    if (brocast_socket_reciver != null)
                        brocast_socket_reciver.close();
                    brocast_socket_reciver = receiver;
                    receiver.setReuseAddress(true);
                    receiver.setBroadcast(true);
                    receiver.bind(new InetSocketAddress(brocast_port));
                    while(true) {
                        if (close_receiver_socket) {
                            Log.d("VigorAP","Apm discovery: close_receiver_socket=true");
                            break;
                        }
                        // Replies longer than 100 bytes are cut to 100, which can drop the later
                        // fields that handle_new_packet reads.
                        byte[] message = new byte[100];
                        Log.d("VigorAP","Apm discovery: Receiver Server Start");
                        DatagramPacket p = new DatagramPacket(message, message.length);
                        try {
                            receiver.receive(p);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The loop ends only when the failure came from a closed socket; other
                            // failures fall through to the REGISTER check with an empty buffer.
                            if (receiver.isClosed())
                                break;
                        }
                        Log.d("VigorAP","Apm discovery: Message received");
                        System.out.println("Server: Message received: \u2018" + new String(p.getData()) + "\u2019\n");
                        System.out.println("Server: IP" + p.getAddress() + "\u2019\n");
                        String test = new String(p.getData());
                        String[] s = test.split(" ");
                        System.out.println("Server: content: " + s[0] + "\u2019\n");
                        if(s[0].equals("REGISTER")) {

                            general_property.ap_info temp_ap = handle_new_packet(p);
                            if (temp_ap == null)
                                continue;
                            Message msg = new Message();
                            msg.obj = temp_ap;
                            // 1 sends the device to the login screen's list and 2 to
                            // connect_succeed_info's list.
                            if (is_login_page)
                                msg.what = 1; // Search connect to AP.
                            else
                                msg.what = 2; // Search find AP list
                            m_ap_discover_handler.sendMessage(msg);
                        }
                    }
                    receiver.close();
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                }  catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                } finally {
                    if (receiver != null)
                        receiver.close();
                }
            }
        });
        new_thread.start();
    }
    // parse a REGISTER packet into an ap_info
    public general_property.ap_info handle_new_packet(DatagramPacket packet){
        // Expected reply layout is space-separated words: word 0 "REGISTER", word 1 "model_mac",
        // word 4 the HTTP port, word 5 the HTTPS port and word 7 a type code. For example, words
        // [REGISTER, M_00AA, a, b, 8080, 8443, c, 21] give model "M", mac "00AA", ports 8080 and
        // 8443, and type "Mesh Node" unless the model is a router.
        Log.d("VigorAP","Apm discovery: handle_new_packet()");
        String httpPort,httpsPort,IP,longitude,type="UNKnown",tr069_url;
        int vpnPort;
        // Decoding with the packet's offset and length leaves out the unused zero bytes of the
        // receive buffer, so the last word stays clean.
        String test = new String(packet.getData(), packet.getOffset(), packet.getLength());
        String[] temp = test.split(" ");
        if(temp.length < 2)
            return null;
        // Only the first two parts of the word are used: "A_B_C" gives model "A" and mac "B", and
        // a word with no underscore rejects the whole packet.
        String[] temp2 = temp[1].split("_");
        if(temp2.length < 2)
            return null;
        // Only the first two characters of word 7 count. With fewer than 8 words, or a
        // one-character word, the code becomes "unknown"; its first letter 'u' matches no case
        // below, so type stays "UNKnown".
        if(temp.length >= 8 && temp[7].length() >= 2)
            longitude = temp[7].substring(0,2);
        else
            longitude = "unknown";

        // Missing port words fall back to 80 for HTTP and 443 for HTTPS.
        if(temp.length >= 5)
            httpPort = temp[4];
        else
            httpPort = "80";

        if(temp.length >= 6)
            httpsPort = temp[5];
        else
            httpsPort = "443";

        // The first digit picks the class: "0x" gives AP and "1x" gives Range Extender. For "2x",
        // "20" gives Mesh Root, "21" or "22" gives Mesh Node, and any other value such as "23"
        // keeps "UNKnown".
        if(longitude.substring(0,1).equals("0"))
            type="AP";
        else if(longitude.substring(0,1).equals("1"))
            type="Range Extender";
        else if(longitude.substring(0,1).equals("2")){
            if(longitude.equals("20"))
                type="Mesh Root";
            else if(longitude.equals("21") || longitude.equals("22"))
                type="Mesh Node";
        }

        // For a router model, the vpnPort passed to ap_info is the HTTPS port, and the type worked
        // out above is replaced with an empty string.
        if(general_property.judge_is_router(temp2[0])){
            tr069_url = "/cwm/CRN.html";
            try {
                // A non-numeric HTTPS word, whether received or defaulted, rejects the packet; for
                // example "84a3" gives null and nothing is posted.
                vpnPort = Integer.parseInt(httpsPort);
            } catch (NumberFormatException e) {
                Log.e("VigorAP", "Apm discovery: handle_new_packet() invalid port " + e.toString());
                return null;
            }
            type="";
        }
        else{
            // For any model that is not a router, the vpnPort passed to ap_info is fixed at 9069,
            // and the HTTPS word is not parsed, so a bad value there is passed on as text.
            tr069_url = "/cwm/VigorApp.html";
            vpnPort = 9069;
        }
        // A packet's source address carries no host name, so toString starts with "/", which the
        // substring(1) below removes.
        IP = packet.getAddress().toString();

        System.out.println("handle_new_packet: "+ type+" Model:"+temp2[0]+" Mac:"+temp2[1]+" IP:"+IP+" httpsPort:"+httpsPort+" Tr069_URL:"+tr069_url+"\n");
        // The last argument is "0" when the model contains "AP", "1" when it contains "Vigor", and
        // otherwise "2". "AP" is tested first, so an AP whose model also contains "Vigor" gives "0".
        general_property.ap_info ap_mesh_info = new general_property.ap_info(temp2[0] ,IP.substring(1), temp2[1], vpnPort,type,httpPort,httpsPort,tr069_url,temp2[0].contains("AP")?"0":(temp2[0].contains("Vigor")?"1":"2"));
        return ap_mesh_info;
    }
    // to get the ip address of device in sub net
    public InetAddress getIpAddress() {
        // Scans every interface and keeps the last matching address, so a later match, possibly an
        // IPv6 one, replaces an earlier one. It returns null when nothing matches or when listing
        // the interfaces fails.
        InetAddress iAddr = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Matching uses "contains" on the display name, so a name such as "swlan0"
                    // also qualifies, while loopback addresses are always skipped.
                    if (!inetAddress.isLoopbackAddress()&&(intf.getDisplayName().contains("wlan0") || intf.getDisplayName().contains("eth0")|| intf.getDisplayName().contains("ap0"))) {
                        String ip = inetAddress.toString();
                        Log.d("VigorAP","Apm discovery: getIpAddress() IP="+ip.substring(ip.lastIndexOf("/")+1));
                        iAddr = inetAddress;
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("VigorAP", "Apm discovery: getIpAddress()" + ex.toString());

        }
        return iAddr;
    }
    // get the broadcast ip on sub net
    public InetAddress get_subnet_broadcast_ip(InetAddress Addr)
    {
        // Finds the interface that owns Addr and returns the broadcast address of its last
        // InterfaceAddress. IPv6 entries have no broadcast address, so a trailing IPv6 entry makes
        // the result null.
        InetAddress iAddr = null;
        NetworkInterface temp;
        try {
            // A null Addr, or an address owned by no interface, leads to an exception other than
            // SocketException, which is not caught here and passes to the caller's general catch.
            temp = NetworkInterface.getByInetAddress(Addr);

                List<InterfaceAddress> addrs =temp.getInterfaceAddresses();
                for (InterfaceAddress addr : addrs) {
                    // Each pass overwrites the previous value, so only the last entry of the list
                    // decides the result.
                    iAddr = addr.getBroadcast();
                }
                Log.d("VigorAP","Apm discovery: getIpAddress() iAddr="+iAddr);
                return iAddr;
        }
        catch (SocketException e) {
            e.printStackTrace();
            Log.d("VigorAP","Apm discovery: getIpAddress() error="+e.getMessage());
        }
        return null;
    }
    // broadcast discovery and forward responses to HomeSearch or main_setup_group
    public void search_device_by_brocast(){
        // Same three probes as the other searches. The listening loop is tied to the searching
        // screen's flag, and each REGISTER reply is posted with code 7 when the search came from
        // main_setup_group and code 5 otherwise.
        Log.d("VigorAP","Apm discovery: search_device_by_brocast()");
        search_device_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress LBR;
                try {
                    brocast_socket = new DatagramSocket(null);
                    brocast_socket.setReuseAddress(true);
                    brocast_socket.setBroadcast(true);
                    brocast_socket.bind(new InetSocketAddress(4940));
                    LBR = InetAddress.getByName(brocast_ip);
                    DatagramPacket packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, LBR, brocast_port);
                    brocast_socket.send(packet);

                    // self subnet
                    InetAddress iAddr = get_subnet_broadcast_ip(getIpAddress());
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, iAddr, brocast_port);
                    brocast_socket.send(packet);

                    // fixed default subnet
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, InetAddress.getByName(brocast_subnet_ip), brocast_port);
                    brocast_socket.send(packet);

                    brocast_socket.close();
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                }
                try{
                    close_receiver_socket = false;
                    // A fresh socket is assigned straight to the shared field and bound to
                    // brocast_port; address reuse lets this bind succeed while another socket
                    // holds the port.
                    brocast_socket_reciver = new DatagramSocket(null);
                    brocast_socket_reciver.setReuseAddress(true);
                    brocast_socket_reciver.setBroadcast(true);
                    brocast_socket_reciver.bind(new InetSocketAddress(brocast_port));
                    // This receive loop runs only while the flag of the screen that searches
                    // (main_setup_group's or HomeSearch's execute_discover_thread) is true. That
                    // value is checked before each wait, not during one.
                    while(general_property.getFromMainSetupGroup ? main_setup_group.execute_discover_thread : HomeSearch.execute_discover_thread) {
                        // A closed socket sends the loop straight back to the screen-flag check
                        // without receiving, so the thread ends only once that flag turns false.
                        if (brocast_socket_reciver.isClosed())
                            continue;
                        // This loop closes the socket itself when the stop flag is found, because
                        // the closing code elsewhere is not reached on this path.
                        if (close_receiver_socket) {
                            brocast_socket_reciver.close();
                            break;
                        }
                        byte[] message = new byte[100];
                        DatagramPacket p = new DatagramPacket(message, message.length);
                        try {
                            // A failed receive is only logged; the zero-filled buffer then fails
                            // the REGISTER check, and the next pass re-checks the flags.
                            brocast_socket_reciver.receive(p);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        String test = new String(p.getData());
                        String[] s = test.split(" ");
                        if(s[0].equals("REGISTER")) {

                            general_property.ap_info temp_ap = handle_new_packet(p);
                            if (temp_ap == null)
                                continue;
                            Message msg = new Message();
                            msg.obj = temp_ap;
                            // Code 7 adds the device to both main_setup_group and HomeProfile, and
                            // code 5 adds it only to HomeSearch.
                            if (general_property.getFromMainSetupGroup)
                                msg.what = 7;
                            else
                                msg.what = 5; // Search find AP auto AP assign
                            m_ap_discover_handler.sendMessage(msg);
                        }
                    }
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                }  catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                }
            }
        });
        search_device_thread.start();
    }
    // dispatches discovered devices to the page that started the search
    private static class static_handler extends Handler {
        /**
         * The handler keeps only a weak reference so that queued messages do not keep the service
         * alive; once the service has been collected, incoming messages are ignored.
         */
        private final WeakReference<apm_discover_ap_utilities> m_service;
        public static_handler(apm_discover_ap_utilities context){
            m_service = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            apm_discover_ap_utilities service = m_service.get();
            if (service == null)
                return;
            // Each code selects one target screen. Every code except 4 carries a
            // general_property.ap_info in obj; 4 carries a String, which is passed to pop_IP_out.
            // Any other code is ignored.
            switch (msg.what){
                case 1:
                    Login_page.add_ap((general_property.ap_info)msg.obj);
                    break;
                case 2:
                    connect_succeed_info.add_ap((general_property.ap_info)msg.obj);
                    break;
                case 4:
                    connect_succeed_info.pop_IP_out((String)msg.obj);
                    break;
                case 5:
                    HomeSearch.add_ap((general_property.ap_info)msg.obj);
                    break;
                case 6:
                    // HomeProfile is reached through its get_instance accessor, unlike the other
                    // targets, which are called through static add_ap methods.
                    HomeProfile.get_instance().add_ap((general_property.ap_info)msg.obj);
                    break;
                case 7:
                    main_setup_group.add_ap((general_property.ap_info)msg.obj);
                    HomeProfile.get_instance().add_ap((general_property.ap_info)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
//finding online device in HomeProfile
    public void home_profile_search_device_by_broadcast(){
        // Same three probes, then listening with no screen flag: the loop runs until the socket is
        // closed or the stop flag is set, and each parsed reply is posted with code 6 for
        // HomeProfile.
        Log.d("VigorAP","Apm discovery: home_profile_search_device_by_broadcast()");
        search_device_thread = new Thread(new Runnable() {
            @Override
            public void run() {
                InetAddress LBR;
                try {
                    brocast_socket = new DatagramSocket(null);
                    brocast_socket.setReuseAddress(true);
                    brocast_socket.setBroadcast(true);
                    brocast_socket.bind(new InetSocketAddress(4940));
                    LBR = InetAddress.getByName(brocast_ip);
                    DatagramPacket packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, LBR, brocast_port);
                    brocast_socket.send(packet);

                    // self subnet
                    InetAddress iAddr = get_subnet_broadcast_ip(getIpAddress());
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, iAddr, brocast_port);
                    brocast_socket.send(packet);

                    // fixed default subnet
                    packet = new DatagramPacket("DISCOVER APP".getBytes(), 12, InetAddress.getByName(brocast_subnet_ip), brocast_port);
                    brocast_socket.send(packet);

                    brocast_socket.close();
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                } catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Sender = " + e.toString());
                }
                try{
                    close_receiver_socket = false;
                    // As in search_device_by_brocast, the new receiver is written straight into
                    // the shared field, so close_rece_socket and onUnbind act on this one from now
                    // on.
                    brocast_socket_reciver = new DatagramSocket(null);
                    brocast_socket_reciver.setReuseAddress(true);
                    brocast_socket_reciver.setBroadcast(true);
                    brocast_socket_reciver.bind(new InetSocketAddress(brocast_port));
                    while(true) {
                        // a closed socket can no longer receive, so stop the loop
                        if (brocast_socket_reciver.isClosed())
                            break;
                        // The flag path closes the socket itself before leaving, so the receiver
                        // does not stay bound after a stop request.
                        if (close_receiver_socket) {
                            brocast_socket_reciver.close();
                            break;
                        }
                        byte[] message = new byte[100];
                        DatagramPacket p = new DatagramPacket(message, message.length);
                        try {
                            brocast_socket_reciver.receive(p);
                        } catch (IOException e) {
                            // When the failure was caused by close_rece_socket or onUnbind, the
                            // isClosed check on the next pass ends the loop; otherwise the empty
                            // packet is simply skipped.
                            e.printStackTrace();
                        }
                        String test = new String(p.getData());
                        String[] s = test.split(" ");
                        if(s[0].equals("REGISTER")) {

                            general_property.ap_info temp_ap = handle_new_packet(p);
                            if (temp_ap == null)
                                continue;
                            Message msg = new Message();
                            msg.obj = temp_ap;
                            msg.what = 6; // Search find All remote client AP
                            m_ap_discover_handler.sendMessage(msg);
                        }
                    }
                }
                catch (SocketException e) {
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                }  catch (Exception e) { //General Exception
                    e.printStackTrace();
                    Log.e("VigorAP", "Apm discovery:Error by Receiver = " + e.toString());
                }
            }
        });
        search_device_thread.start();
    }

    /**
     * Setting the flag alone would not wake a loop blocked in receive, so the receiver is also
     * closed; this ends the receive loops of the search_ap_by_brocast overloads and of
     * home_profile_search_device_by_broadcast, while search_device_by_brocast's loop ends only
     * once its screen flag turns false.
     */
    public void close_rece_socket(){
        Log.d("VigorAP","Apm discovery: close_rece_socket()");
        close_receiver_socket = true;
        if(brocast_socket_reciver != null) {
            if (!brocast_socket_reciver.isClosed()){
                brocast_socket_reciver.close();
                Log.d("VigorAP","Apm discovery: close_rece_socket():close");
            }
            // disconnect is called even on an already closed socket, where it has no effect; the
            // socket was never connected, so it changes nothing here.
            brocast_socket_reciver.disconnect();
            Log.d("VigorAP","Apm discovery: disconnect()");
        }
    }
}
