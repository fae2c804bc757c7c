/*
 * Connects the phone to an access point from credentials the user types or, below Android Q, from
 * a scanned QR code. Both entry points fill str_ssid, str_password and str_encypt, record whether
 * a configuration for that SSID already exists, call Wifi_admin.wifi_connect, show a progress
 * dialog and then call waitting_for_connect. That method checks the network state on a background
 * thread after a fixed delay and posts a status code to m_handler. The handler runs on the
 * activity's thread and either opens the success page, retries, offers a static IP or points the
 * user at the system Wi-Fi settings. retry_counter and duplicate_configuration are shared between
 * the checker thread and the handler and carry state from one check to the next.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HomeConnect extends AppCompatActivity {
    /**
     * Created while the activity is constructed, so the implicit no-argument Handler constructor
     * binds it to the constructing thread's looper, the main thread for an activity; it holds the
     * activity only weakly.
     */
    public final static_handler m_handler = new static_handler(HomeConnect.this);
    private ImageView m_btn_scan_QR_code;
    /**
     * Set to this by init_view(); btn_launch_scan hands it to IntentIntegrator, so init_view must
     * run before any scan click.
     */
    private Activity scan_activity;
    private EditText m_edit_ssid;
    private EditText m_edit_pw;
    private ImageButton m_btn_select_security_mode;
    private TextView m_select_security_result;
    private Button m_btn_connect;
    private Wifi_admin m_Wifi_admin;
    private custom_progress_dialog m_progress_dialog;
    private decoder m_decoder;
    /**
     * Counts failed checks (codes 1 and 4) across consecutive waitting_for_connect runs; the
     * handler compares it with its retry limits, and only its give-up paths and ask_for_static_ip
     * reset it to zero.
     */
    private int retry_counter=0;
    /**
     * Read by the checker thread: when no Wi-Fi network is connected, a true value turns a plain
     * failure into code 3.
     */
    private boolean duplicate_configuration;
    /**
     * Static and overwritten by every onCreate; getContext() returns it for resource lookups and
     * dialog builders throughout the class.
     */
    private static Context m_page_context;
    /**
     * Credentials of the current attempt; the handler forwards them as extras to the success page,
     * and the checker compares the connected SSID against str_ssid.
     */
    String str_ssid, str_password, str_encypt;
    private String m_str_securtity_mode;

    private ConstraintLayout m_q_below_layout,m_q_above_layout;
    private ImageView m_wifi_setting;
    /**
     * Time of the last back press that showed the leave toast; starting at 0 makes the first press
     * always show it.
     */
    private long exitTime=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_connect);
        Log.d("VigorAP", "Type or Scan to connect AP: onCreate()");
        m_page_context = this; //For getContext
        init_view();

        m_btn_scan_QR_code=findViewById(R.id.scan_qr_img);

        m_edit_ssid = findViewById(R.id.type_ssid);
        m_edit_pw = findViewById(R.id.type_pw);
        m_btn_select_security_mode = findViewById(R.id.select_security_mode);
        m_select_security_result=findViewById(R.id.select_security_result);
        m_btn_connect = findViewById(R.id.btn_type_connect);

        m_q_below_layout=findViewById(R.id.connect_q_below);
        m_q_above_layout=findViewById(R.id.connect_q_above);
        m_wifi_setting=findViewById(R.id.connect_q_warning_img);

        //Launch Camera to get QR Code
        m_btn_scan_QR_code.setOnClickListener(btn_launch_scan);
        m_btn_select_security_mode.setOnClickListener(btn_launch_show_security_mode);
        m_btn_connect.setOnClickListener(btn_launch_connect);
        m_wifi_setting.setOnClickListener(btn_launch_setting);
        m_Wifi_admin = new Wifi_admin(HomeConnect.this);
        // Only one of the two layouts is shown, chosen by SDK level; onActivityResult likewise
        // processes scan results only below Q.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            m_q_below_layout.setVisibility(View.GONE);
            m_q_above_layout.setVisibility(View.VISIBLE);
        } else {
            m_q_below_layout.setVisibility(View.VISIBLE);
            m_q_above_layout.setVisibility(View.GONE);
        }

        BottomNavigationView navBar = findViewById(R.id.home_bottom_nav);
        // Selected before the listener is attached, so marking this tab does not trigger a
        // navigation.
        navBar.setSelectedItemId(R.id.connect);
        navBar.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.search:
                                // Each other tab finishes this activity and starts its target with
                                // no transition animation, so tabs replace each other rather than
                                // stacking up.
                                finish();
                                startActivity(new Intent(getApplicationContext(), HomeSearch.class));//切换Activity
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.connect:
                                //Already on this page
                                return true;
                            case R.id.support:
                                finish();
                                startActivity(new Intent(getApplicationContext(), HomeSupport.class));//切换Activity
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.about:
                                finish();
                                startActivity(new Intent(getApplicationContext(), HomeAbout.class));//切换Activity
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.profile:
                                finish();
                                startActivity(new Intent(getApplicationContext(), HomeProfile.class));//切换Activity
                                overridePendingTransition(0, 0);
                                return true;
                        }
                        return false;
                    }
                });
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","Type or Scan to connect AP: onStart()");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP","Type or Scan to connect AP: onStop()");
    }

    @Override
    protected void onDestroy() {
        Log.d("VigorAP","Type or Scan to connect AP: onDestroy()");
        // Dismissed here so the dialog window is not left attached to a destroyed activity.
        if(this.m_progress_dialog != null)
        {
            this.m_progress_dialog.dismiss();
        }
        super.onDestroy();
    }

    private View.OnClickListener btn_launch_show_security_mode = new View.OnClickListener() {
        public void onClick(View view) {
            Log.d("VigorAP","Type or Scan to connect AP: btn_launch_show_search_list():");
            // The chosen label is written into m_select_security_result, and btn_launch_connect
            // later reads that text back, so the label itself, e.g. "Disable", is what reaches
            // wifi_connect as the encryption string.
            final CharSequence[] security_type = HomeConnect.getContext().getResources().getStringArray(R.array.type_security_mode_ary);
            AlertDialog.Builder builder =new AlertDialog.Builder(view.getContext(),R.style.for_builder_alert_color);
            builder.setTitle(HomeConnect.getContext().getResources().getString(R.string.usage_choose_security_mode));
            builder.setItems(security_type, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    m_select_security_result.setText(security_type[item]);
                }
            });
            builder.show();
        }
    };
    private View.OnClickListener btn_launch_connect = new View.OnClickListener() {
        public void onClick(View view) {
            str_ssid=m_edit_ssid.getText().toString();
            str_password=m_edit_pw.getText().toString();
            m_str_securtity_mode=m_select_security_result.getText().toString();

            // && binds tighter than ||, so input is rejected when the SSID is empty, or when the
            // password is empty and the mode text is anything but "Disable". Example: SSID "AP",
            // an empty password and mode "Disable" passes; the same input with any other mode
            // shows the toast.
            if(str_ssid == null || str_ssid.equals("") || //Check at least str_ssid and str_password have value
                    ( (str_password == null || str_password.equals("")) && //If Password is null and security mode field is not "Disable" then show Reminder.
                            !m_str_securtity_mode.equals("Disable") ) && !m_str_securtity_mode.equals("Disable")){    //If Password is null and security mode field is "Disable" then go Connect function.
                    Toast.makeText(getApplicationContext(), HomeConnect.getContext().getResources().getString(R.string.toast_enter_ssid_and_password), Toast.LENGTH_SHORT).show();
                    return;
            }else{
                str_encypt=m_str_securtity_mode;
            }

            // is_exsits() is checked before wifi_connect(), so only an earlier configuration sets
            // duplicate_configuration; each attempt sets it afresh.
            duplicate_configuration = m_Wifi_admin.is_exsits(str_ssid)!=null;
            // A false return shows the failure toast and starts no checker thread.
            boolean wifi_connect_ret =m_Wifi_admin.wifi_connect(str_ssid, str_password, str_encypt);

            if(wifi_connect_ret){
                //connect process
                m_progress_dialog = custom_progress_dialog.create_dialog(HomeConnect.this);
                m_progress_dialog.set_message(HomeConnect.getContext().getResources().getString(R.string.trying_to_connect));
                m_progress_dialog.show();
                waitting_for_connect();
            }else{
                if(wifi_connect_ret==false)//enableNetwork fail
                {
                    Toast.makeText(getApplicationContext(), HomeConnect.getContext().getResources().getString(R.string.toast_connect_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    private View.OnClickListener btn_launch_scan = new View.OnClickListener() {
        public void onClick(View view) {
            Log.d("VigorAP","Type or Scan to connect AP: btn_launch_scan()");

            IntentIntegrator integrator = new IntentIntegrator(scan_activity);
            // A return of 0 from check_Wifi_state() blocks the scan with a toast asking to turn
            // Wi-Fi on; otherwise the scanner starts and its result arrives in onActivityResult.
            if(m_Wifi_admin.check_Wifi_state() == 0 ) {
                Toast.makeText(HomeConnect.this, HomeConnect.getContext().getResources().getString(R.string.toast_check_wifi_states_open), Toast.LENGTH_SHORT).show();
            }else {
                integrator.initiateScan();
            }
        }
    };
    private View.OnClickListener btn_launch_setting = new View.OnClickListener() {
        public void onClick(View view) {
            // Opens the Wi-Fi settings panel, an Android Q action, with request code 1;
            // onActivityResult takes no action on Q and above, so nothing follows its return.
            Intent intent = new Intent(Settings.Panel.ACTION_WIFI);
            startActivityForResult(intent,1);
        }
    };

    /**
     * Below Q, handles the scanner's return: decodes the content, then follows the same connect
     * sequence as the typed path.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("VigorAP","Type or Scan to connect AP: onActivityResult()");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        } else {
            IntentResult result = IntentIntegrator.parseActivityResult(
                    requestCode, resultCode, data);
            // parseActivityResult returns null for request codes other than the scanner's, and
            // resultCode 0 is RESULT_CANCELED; both cases fall to the cancel toast.
            if (result != null && resultCode != 0) {
                String contents = result.getContents();
                String decode_format = result.getFormatName();

                m_decoder = new decoder();

                // Only a return of 0 continues; any other value ends here without a message.
                int decode_ret = m_decoder.encypt(contents, decode_format);//decode process
                if (decode_ret == 0) {
                    this.str_ssid = m_decoder.getQR_ssid();
                    this.str_password = m_decoder.getQR_passward();
                    this.str_encypt = m_decoder.getQR_encypt();

                    // Shows the decoded SSID and password to the user before connecting.
                    Toast.makeText(getApplicationContext(), (HomeConnect.getContext().getResources().getString(R.string.label_network_name) + this.str_ssid + HomeConnect.getContext().getResources().getString(R.string.common_password) + this.str_password), Toast.LENGTH_LONG).show();

                    // On this path too, the duplicate check runs before wifi_connect().
                    duplicate_configuration = m_Wifi_admin.is_exsits(this.str_ssid)!=null;

                    // Same sequence as the typed path with a different progress message; on
                    // failure the toast names the SSID that get_ssid() reports.
                    boolean wifi_connect_ret = m_Wifi_admin.wifi_connect(this.str_ssid, this.str_password, this.str_encypt);
                    if (wifi_connect_ret) {
                        //connect process
                        m_progress_dialog = custom_progress_dialog.create_dialog(HomeConnect.this);
                        m_progress_dialog.set_message(HomeConnect.getContext().getResources().getString(R.string.dialog_message_connect_to_ap));
                        m_progress_dialog.show();
                        waitting_for_connect();
                    } else {
                        if (wifi_connect_ret == false)//enableNetwork fail
                            Toast.makeText(getApplicationContext(), HomeConnect.getContext().getResources().getString(R.string.common_please_scan_again1) + m_Wifi_admin.get_ssid() + HomeConnect.getContext().getResources().getString(R.string.common_please_scan_again2), Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(getApplicationContext(), HomeConnect.getContext().getResources().getString(R.string.toast_QRcode_cancel), Toast.LENGTH_SHORT).show();
            }
        }
    }

    //Network Detect
    NetworkInfo wifi_check;
    //Get IP Address
    public InetAddress getIpAddress() {
        try  {
            InetAddress ret_inetaddress = null;
            // The null check guards getNetworkInterfaces(), which returns null when no interfaces
            // are found.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Only non-loopback addresses on interfaces whose display name contains wlan0,
                    // eth0 or ap0 count.
                    if (!inetAddress.isLoopbackAddress()&&(intf.getDisplayName().contains("wlan0")||intf.getDisplayName().contains("eth0")||intf.getDisplayName().contains("ap0"))) {
                        String temp_str = inetAddress.toString();
                        // InetAddress.toString() has the form host/address, so the text after the
                        // last slash is the bare address for the log.
                        int position = temp_str.lastIndexOf("/");
                        Log.d("VigorAP", "Try or Scan to connect AP: getIpAddress() IP="+temp_str.substring(position+1));
                        // The first IPv4 match returns at once; other matches overwrite
                        // ret_inetaddress, so without any IPv4 the last match seen is returned, or
                        // null if none matched.
                        if (inetAddress instanceof Inet4Address) { // prefer IPv4
                            return inetAddress; //ipv4
                        }
                        ret_inetaddress = inetAddress;       //ipv6?
                    }
                }
            }
            return ret_inetaddress;
        } catch (SocketException ex) {
            Log.e("VigorAP", "Try or Scan to connect AP: getIpAddress()" + ex.toString());
        }
        return null;
    }
    /**
     * Starts a new background thread on every call. It sleeps 5.5 s, inspects all networks and
     * posts one status code to m_handler: 2 when connected to str_ssid with an address, 4 when
     * connected to it without one, 3 when no Wi-Fi is up and the SSID was configured before, 1
     * otherwise. Codes 1 and 4 increment retry_counter before posting.
     */
    public void waitting_for_connect() {
        //connect process
        new Thread(new Runnable(){
            @Override
            public void run() {
                Log.d("VigorAP","Try or Scan to connect AP: waiting_for_connect() Task Start");
                // network_exist starts true, so if networks exist but none is connected or
                // connecting, the Wi-Fi branch runs with what_ssid null and yields code 1.
                String what_ssid=null, m_str_ip_address = null;
                boolean network_exist=true;

                ConnectivityManager m_connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // msg.what stays 0 if the sleep is interrupted; the handler has no case for 0, so
                // that run ends without any change.
                Message msg=new Message();

                try {
                    // Fixed delay that gives the system time to join before the state is read;
                    // each retry waits again, so five failed checks take about 27.5 s.
                    Thread.sleep(5500);
                    Log.d("VigorAP","Try to connect AP: waitting_for_connect() sleep 5.5 s");
                    Network[] networks = m_connectivityManager.getAllNetworks();
                    // A connected or connecting Wi-Fi network decides the result and ends the scan.
                    // Other connected networks overwrite the result until then.
                    for (int i = 0; i < networks.length; i++) {
                        wifi_check = m_connectivityManager.getNetworkInfo(networks[i]);
                        if (wifi_check != null && wifi_check.isConnectedOrConnecting()) {
                            if (wifi_check.getType() == ConnectivityManager.TYPE_MOBILE) {//mobile data.
                                network_exist = false;
                                what_ssid = "null";
                            }
                            else {
                                network_exist = true;
                                what_ssid = m_Wifi_admin.get_ssid();
                                break;
                            }
                        }
                    }

                    // With no networks at all, the result is forced to no Wi-Fi regardless of the
                    // loop.
                    if(networks.length==0) {//Disconnect now.
                        what_ssid = "null";
                        network_exist = false;
                    }

                    Log.d("VigorAP","Try to connect AP: what_ssid="+what_ssid+" str_ssid="+str_ssid);
                    //get IP ADDRESS.
                    if(network_exist)//If the network is WIFI.
                    {
                        InetAddress m_inetaddress = getIpAddress();//Get current ip.

                        if(m_inetaddress!=null)
                            m_str_ip_address=m_inetaddress.toString();
                        else{//May be the network is not WIFI.
                            m_str_ip_address="wlan0";
                        }

                        // get_ssid() is compared with the typed SSID wrapped in double quotes,
                        // e.g. str_ssid MyAP matches only when get_ssid() returns MyAP with the
                        // quotes included.
                        if(what_ssid!= null && what_ssid.equals("\""+str_ssid+"\"")) {
                            if (m_str_ip_address.contains("wlan0")) {
                                msg.what= 4;//Get DHCP failed, no IP address.
                                retry_counter++;
                            }
                            else
                            {
                                msg.what= 2;//Connected
                            }
                        }else{
                            msg.what= 1;//Connect failed
                            retry_counter++;
                        }
                    }else{//Not connect to WIFI
                        // Example: if only mobile data is connected and a configuration for the
                        // SSID existed before the attempt, the result is code 3; without that
                        // earlier configuration it is code 1 and a retry.
                        if(what_ssid.equals("\""+str_ssid+"\"")||duplicate_configuration){
                            msg.what = 3;//The configuration may exist in system, and AP may be not found.
                        }else{
                            msg.what= 1;//Connect failed
                            retry_counter++;
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Posted whatever the outcome; the handler runs on the activity's thread, so all
                // UI work for the result happens there and not on this thread.
                m_handler.sendMessage(msg);
            }
        }).start();
    }
    /**
     * Reached from code 4 when retry_counter is exactly 2. It closes the progress dialog, resets
     * the counter and asks whether to connect with a static address.
     */
    private void ask_for_static_ip()
    {
        m_Wifi_admin.is_exsits(str_ssid);

        LayoutInflater factory = LayoutInflater.from(HomeConnect.this);
        final View custom_dialog = factory.inflate(R.layout.custom_static_ip_for_wifi, null);

        // Prefilled into the dialog's default_ip view, and the Yes button reads back that same
        // view.
        String str_default_ip="192.168.1.100";
        TextView m_text=custom_dialog.findViewById(R.id.default_ip);
        m_text.setText(str_default_ip);

        if(m_progress_dialog!=null){
            m_progress_dialog.dismiss();
            // Reset only when a progress dialog exists; use_static_ip_to_connect reuses that
            // dismissed dialog rather than creating a new one.
            retry_counter=0;
        }

        AlertDialog.Builder builder =new AlertDialog.Builder(HomeConnect.getContext(),R.style.alert_dialog_ap_connect);
        builder.setView(custom_dialog)
                .setPositiveButton( HomeConnect.getContext().getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextView m_text=custom_dialog.findViewById(R.id.default_ip);
                        String str_pw = m_text.getText().toString();
                        // Empty text is rejected with a toast, and the button click still closes
                        // the dialog without connecting; text containing WPA and shorter than 8
                        // characters is rejected the same way.
                        if(str_pw.equals(""))
                        {
                            Toast.makeText(HomeConnect.getContext(), HomeConnect.getContext().getResources().getString(R.string.toast_enter_password), Toast.LENGTH_LONG).show();
                            return;
                        }else if(str_pw.contains("WPA") && str_pw.length() < 8){
                            Toast.makeText(HomeConnect.getContext(), HomeConnect.getContext().getResources().getString(R.string.toast_password_length), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // This already calls waitting_for_connect(), which starts the checker thread.
                        use_static_ip_to_connect(m_text.getText().toString());
                    }
                })
                .setNegativeButton( HomeConnect.getContext().getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    /**
     * Applies str_ip through Wifi_admin.setIpWithTfiStaticIp with fixed remaining arguments, then
     * shows the progress dialog and starts a fresh check. retry_counter was reset in
     * ask_for_static_ip, so the handler's limits count again from zero.
     */
    private void use_static_ip_to_connect(String str_ip){
        m_Wifi_admin.is_exsits(str_ssid);

        m_Wifi_admin.setIpWithTfiStaticIp(false,str_ip,24,"8.8.8.8","192.168.1.2");
        if(m_progress_dialog==null){
            m_progress_dialog = custom_progress_dialog.create_dialog(HomeConnect.this);
        }
        m_progress_dialog.set_message(HomeConnect.getContext().getResources().getString(R.string.trying_to_connect));
        m_progress_dialog.show();
        waitting_for_connect();
    }
    /**
     * Static, so it keeps no implicit reference to the activity; the WeakReference is its only
     * link, and messages are dropped once the activity is gone.
     */
    private static class static_handler extends Handler {
        private final WeakReference<HomeConnect> m_HomeConnect;
        public static_handler(HomeConnect homeConnect) {
            this.m_HomeConnect = new WeakReference<HomeConnect>(homeConnect);
        }
        @Override
        public void handleMessage(Message msg) {
            final HomeConnect connect_activity = m_HomeConnect.get();
            if (connect_activity == null)
            {
                return;
            }

            switch(msg.what){
                // Opens connect_succeed_info with the attempt's SSID, password and encryption;
                // this activity stays open and retry_counter is left unchanged.
                case 2://Connected
                {
                    if(connect_activity.m_progress_dialog!=null)connect_activity.m_progress_dialog.dismiss();

                    Log.d("VigorAP","Type or Scan to connect AP: CONNECT_SUCCESSED");
                    Intent go_to_connect_succeed_activity= new Intent();
                    go_to_connect_succeed_activity.setClass(connect_activity,connect_succeed_info.class);
                    go_to_connect_succeed_activity.putExtra("CONNECTED_WIFI_NAME",connect_activity.str_ssid).
                            putExtra("CONNECTED_WIFI_PASSWORD",connect_activity.str_password).
                            putExtra("CONNECTED_WIFI_ENCYPT",connect_activity.str_encypt);
                    connect_activity.startActivity(go_to_connect_succeed_activity);
                }
                break;
                case 1://Connect failed
                {
                    // The checker has already incremented retry_counter, so failures 1 to 4 retry
                    // and the fifth gives up: at 5 the test fails, the dialog closes, the counter
                    // returns to 0 and the password/DHCP toast appears.
                    if(connect_activity.retry_counter<=4)
                    {
                        Log.d("VigorAP","Type to connect AP: CONNECT_FAILED Retry");
                        connect_activity.waitting_for_connect();
                        break;
                    }

                    if(connect_activity.m_progress_dialog!=null)connect_activity.m_progress_dialog.dismiss();
                    connect_activity.retry_counter=0;
                    Log.d("VigorAP","Type to connect AP: CONNECT_FAILED");
                    Toast.makeText(connect_activity, connect_activity.getResources().getString(R.string.toast_check_password_dhcp), Toast.LENGTH_LONG).show();
                }
                break;
                case 4://Get DHCP failed
                {
                    // Shares retry_counter with code 1: at 1 it checks again, at exactly 2 it
                    // offers a static IP, and above 2 it gives up. Example: a plain failure
                    // (counter 1) followed by a DHCP failure (counter 2) goes straight to the
                    // static IP dialog.
                    if(connect_activity.retry_counter<2)
                    {
                        Log.d("VigorAP","Type to connect AP: GET DHCP FAILED Retry");
                        connect_activity.waitting_for_connect();
                    }
                    else if(connect_activity.retry_counter==2)
                    {
                        Toast.makeText(connect_activity, connect_activity.getResources().getString(R.string.toast_check_dhcp_server), Toast.LENGTH_LONG).show();
                        Log.d("VigorAP","Type to connect AP: assign ");
                        connect_activity.ask_for_static_ip();
                    }else{
                        if(connect_activity.m_progress_dialog!=null)connect_activity.m_progress_dialog.dismiss();
                        connect_activity.retry_counter=0;
                        Log.d("VigorAP","Type to connect AP: CONNECT_FAILED");
                        Toast.makeText(connect_activity, connect_activity.getResources().getString(R.string.toast_check_dhcp_server), Toast.LENGTH_LONG).show();
                    }
                }
                break;
                case 3://Same configuration already exists
                {
                    if(connect_activity.m_progress_dialog!=null)connect_activity.m_progress_dialog.dismiss();

                    Log.d("VigorAP","Type or Scan to connect AP: CONNECT_FAILED_SAME_CONFIGURATION");
                    // Skips the dialog when the activity is finishing, since a dialog cannot be
                    // shown on a window that is going away.
                    if (connect_activity.isFinishing()) break;
                    String str_info=connect_activity.getResources().getString(R.string.remind_user_delete_previous_config_A)
                            + " \"" + connect_activity.str_ssid+"\" " +
                            connect_activity.getResources().getString(R.string.remind_user_delete_previous_config_B);
                    new AlertDialog.Builder(connect_activity,R.style.alert_dialog)
                            .setTitle(R.string.remind_user_delete_previous_config_title)
                            .setMessage(str_info)
                            .setPositiveButton(R.string.btn_guide_to_config, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens the full Wi-Fi settings so the user can remove the
                                    // earlier configuration for this SSID before trying again.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                                    connect_activity.startActivityForResult(intent ,0);
                                }
                            })
                            .setNegativeButton(R.string.btn_try_again, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    return;
                                }
                            })
                            .show();
                }
                break;
            }
        }
    };

    /**
     * Returns the instance stored by the latest onCreate and logs each call.
     */
    private static Context getContext() {
        Log.d("VigorAP","Type or Scan to connect AP: getContext");
        return m_page_context;
    }
    private void init_view() {
        scan_activity=this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        Log.d("VigorAP","Home Page: onKeyDown()");
        // Two back presses within 2000 ms leave the app. The first press shows a toast and records
        // the time; the second opens welcome_page with CLEAR_TOP and CloseApp set to true.
        // Example: presses at 10000 and 11500 ms are 1500 ms apart, so the second one exits.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if((System.currentTimeMillis()-exitTime) > 2000){
                Toast.makeText(this, R.string.toast_leave_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            }
            else {
                Intent intent = new Intent(getApplicationContext(), welcome_page.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CloseApp",true);
                startActivity(intent);
            }
            // The back key is always consumed here; any other key goes to the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
