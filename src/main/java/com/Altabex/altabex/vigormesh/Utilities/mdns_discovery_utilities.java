/*
 * Runs a time-limited mDNS browse for "_app._tcp.local." services on the Wi-Fi network as an
 * Android background task. doInBackground calls mdns_discovery_start, which takes a multicast lock
 * and creates a JmDNS instance bound to the Wi-Fi address. It then polls until its time budget
 * runs out, the task's device record reports an IP, or startup failed, and finally calls
 * mdns_discovery_stop to tear both down. While running, the listener logs service events and
 * decodes each resolved service's address, port and TXT entries into a fresh device record.
 * finalize repeats the teardown if the object is collected while it still holds these resources.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.Altabex.altabex.vigormesh.Params.device_info;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Locale;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class mdns_discovery_utilities extends AsyncTask<String, Integer, Void> {
    //將資訊保存到設備參數
    device_info dvi = new device_info();
    /**
     * Static, so the flag is shared by every instance; the poll loop stops as soon as it is false.
     */
    private static boolean jmdns_running;
    private Activity act_context;
    private JmDNS jmdns = null;
    private mdns_listener listener = new mdns_listener();
    /**
     * Held from a successful start until stop or finalize; Android needs it for Wi-Fi to deliver
     * the multicast packets mDNS depends on.
     */
    private WifiManager.MulticastLock lock;

    public mdns_discovery_utilities(Activity activity, boolean is_new_device) {
        this.act_context = activity;
        this.dvi.set_new_device(is_new_device);
    }

    /**
     * Static nested, so it cannot reach the outer dvi; its callbacks run on JmDNS threads, not the
     * task thread.
     */
    private static class mdns_listener implements ServiceListener {

        @Override
        public void serviceAdded(ServiceEvent serviceEvent) {
            Log.d("mDNS", "Service added: " + serviceEvent.getInfo());
        }

        @Override
        public void serviceRemoved(ServiceEvent serviceEvent) {
            Log.d("mDNS", "Service removed: " + serviceEvent.getInfo());
        }

        @Override
        public void serviceResolved(ServiceEvent serviceEvent) {
            Log.d("mDNS", "Service resolved: " + serviceEvent.getInfo());
            device_info tmp_dvi = new device_info();
            String new_device_name = serviceEvent.getName();
            ServiceInfo serviceInfo = serviceEvent.getInfo();
            if (serviceInfo != null) {
                // Information from mDNS
                String IPV4 = "";
                int port = 0;
                String name = new_device_name;
                String type = "";
                byte[] data_from_service;
                //replace the / sign to empty
                if (serviceInfo.getInet4Addresses().length>0) {
                    IPV4 = serviceInfo.getInet4Addresses()[0].toString().substring(1);
                    port = serviceInfo.getPort();
                    data_from_service = serviceInfo.getTextBytes();
                    // Services without an IPv4 address or with an empty name are ignored.
                    if (!IPV4.isEmpty() && !name.isEmpty()) {
                        if (data_from_service.length > 0) {
                            // TXT record: each entry is a length byte followed by "key=value"
                            int cursor = 0;
                            while (cursor < data_from_service.length) {
                                // Masking with 0xFF reads the length byte as 0..255 instead of a
                                // negative Java byte.
                                int entry_len = data_from_service[cursor] & 0xFF;
                                // Stops parsing when the declared entry would run past the end of
                                // the array.
                                if (entry_len > data_from_service.length - cursor - 1)
                                    break;
                                // The cursor now sits on the entry's last byte; e.g. bytes
                                // {5,'m','a','c','=','x'} give entry_len 5 and cursor 5, the text
                                // is taken from index 1 for 5 bytes as "mac=x", and cursor++ then
                                // moves to index 6, the next length byte.
                                cursor = cursor + entry_len;

                                String str_data = new String(data_from_service, cursor - entry_len + 1, entry_len);
                                // Only the first two parts are used, so a value containing another
                                // '=' keeps just the text before it.
                                String[] transdata = str_data.split("=");

                                // Entries with no '=' are skipped; this includes zero-length ones,
                                // which split into one empty part.
                                if (transdata.length < 2) {
                                    cursor++;
                                    continue;
                                }
                                if (transdata[0].equals("mac"))
                                    tmp_dvi.set_device_mac(transdata[1]);
                                else if (transdata[0].equals("type")) {
                                    type = transdata[1];
                                    tmp_dvi.set_device_device_operation_mode(type);
                                }
                                cursor++;
                            }
                        }
                        // For a record not flagged as new, a service whose TXT type is mesh_node
                        // gets no address or port.
                        if (tmp_dvi.is_new_device())
                        {
                            tmp_dvi.set_device_ip(IPV4);
                            tmp_dvi.set_device_port(port);
                        }
                        else
                        {
                            if(type.equals("mesh_node"))
                            {
                            }
                            else
                            {
                                tmp_dvi.set_device_ip(IPV4);
                                tmp_dvi.set_device_port(port);
                            }
                        }
                    }
                }
            }
        }
    }

    private InetAddress get_local_ip(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wm != null) {
            WifiInfo info = wm.getConnectionInfo();
            int ip = info.getIpAddress();
            String ip_format = String.format(Locale.ENGLISH, "%d.%d.%d.%d",
                    (ip & 0xff),
                    (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff),
                    (ip >> 24 & 0xff));
            try {
                return InetAddress.getByName(ip_format);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        if (jmdns != null) {
            try {
                jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            jmdns = null;
        }
        if (lock != null) lock.release();
        super.finalize();
    }

    public void mdns_discovery_start() {
        Log.d("mDNS", "start");
        // A second start while an instance exists does nothing.
        if (jmdns == null) {
            WifiManager wm = (WifiManager) act_context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                lock = wm.createMulticastLock(getClass().getSimpleName());
                // Not reference-counted, so the single release in stop or finalize undoes the
                // acquire however many times it was taken.
                lock.setReferenceCounted(false);
                try {
                    InetAddress ia = get_local_ip(act_context);
                    String device_name = ia.getHostName();
                    lock.acquire();
                    jmdns = JmDNS.create(ia, device_name);
                    jmdns.addServiceListener("_app._tcp.local.", listener);
                    // Set only after the listener is registered; either exception path leaves it
                    // false, so the poll loop exits after its first wait.
                    jmdns_running = true;
                } catch (UnknownHostException uh) {
                    jmdns_running = false;
                    Log.d("mDNS", uh.getMessage());
                } catch (IOException io) {
                    jmdns_running = false;
                    Log.d("mDNS", io.getMessage());
                }
            }
        }
    }

    public void mdns_discovery_stop() {
        Log.d("mDNS", "stop");
        // When called from doInBackground, this interrupts the task's own thread and marks it
        // cancelled, so onCancelled follows rather than onPostExecute.
        cancel(true);
        if (jmdns != null) {
            jmdns.removeServiceListener("_app._tcp.local.", listener);
            try {
                jmdns.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Clearing the references lets a later start rebuild them and keeps a repeated stop
            // from closing or releasing twice.
            jmdns = null;
        }
        if (lock != null) {
            lock.release();
            lock = null;
        }
    }

    @Override
    protected Void doInBackground(String... scan_times) {
        int int_scan_times = 0;
        try {
            // A missing or non-numeric argument leaves 0, so the loop is skipped and discovery
            // starts and stops at once.
            int_scan_times = Integer.parseInt(scan_times[0]);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("mDNS", "parse scan time fail");
        }
        Log.d("mDNS","scan_time:" + int_scan_times);
        int scan_times_seconds = 0;
        // Reset before start so a stale true from another instance cannot keep this loop alive
        // after a failed start.
        jmdns_running = false;
        mdns_discovery_start();
        while (scan_times_seconds < int_scan_times) {
            try {
                // Each of the n passes sleeps 1000 / n ms, so the whole scan lasts about one
                // second; e.g. n = 4 gives four 250 ms waits. Above 1000, integer division makes
                // each wait 0 ms.
                Thread.sleep(1000 / int_scan_times);
                Log.d("mDNS", "dvi.get_device_ip():" + this.dvi.get_device_ip().toString());

                if (!this.dvi.get_device_ip().equals(""))
                    break;
                if (!jmdns_running)
                    break;
            } catch (InterruptedException e) {
                // An interrupt, such as cancel(true) from a stop called elsewhere, ends the loop,
                // and stop still runs afterwards.
                Log.d("mDNS", "receive interrupt (maybe an early stop)");
                e.printStackTrace();
                break;
            }
            scan_times_seconds++;
        }
        mdns_discovery_stop();
        return null;
    }
}
