/*
 * Lets the user join a Wi-Fi network either by scanning a QR code or by typing an SSID, password
 * and security mode, then polls until the outcome is judged. Both paths call
 * Wifi_admin.wifi_connect, show a progress dialog and start waitting_for_connect. Its background
 * thread sleeps, inspects ConnectivityManager and the local address, then posts one of four result
 * codes to the weakly referenced static_handler. The handler runs on the main thread and does one
 * of four things: open connect_succeed_info, poll again, send the user to system Wi-Fi settings,
 * or offer a static IP whose setup feeds back into the same poll. retry_counter, the SSID,
 * password and security strings and duplicate_configuration are shared by the click handlers, the
 * worker thread and the handler.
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
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Params.device_info;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

//This class is used to Connect AP with QR/USE TYPE

public class try_connect_to_root extends AppCompatActivity {

    //.... Button Initial
    private ImageButton m_btn_scan_QR_code;
    private ImageButton m_btn_type_ssid;
    private ImageButton m_btn_select_security_mode;
    private Button m_btn_connect;
    private Button m_btn_cancel;

    private EditText m_edit_ssid;
    private EditText m_edit_pw;
    /**
     * Holds the chosen security mode label; btn_launch_connect reads it back, and the literal
     * "Disable" is what lets the password be empty.
     */
    private TextView m_select_security_result;

    /**
     * Rebuilt for each scan result in onActivityResult; it supplies the SSID, password and
     * security mode parsed from the QR code.
     */
    private decoder m_decoder;
    //.... basic Declare
    NetworkInfo wifi_check;
    /**
     * Created in onCreate with this activity; every connect, profile lookup, Wi-Fi state check,
     * SSID read and static-IP setup here goes through it.
     */
    private Wifi_admin m_Wifi_admin;
    /**
     * Created when a connect attempt starts and reused by use_static_ip_to_connect if still set;
     * it is dismissed by the handler on a final outcome, by ask_for_static_ip and in onDestroy.
     */
    private custom_progress_dialog m_progress_dialog;
    /**
     * Set in init_view during onCreate, before any click can reach btn_launch_scan, and passed to
     * IntentIntegrator so the scan result returns to onActivityResult here.
     */
    private Activity scan_activity;
    /**
     * Static so the static getContext() can reach it; it refers to the instance that most recently
     * ran onCreate and is null before that.
     */
    private static Context m_page_context;

    //.... security pass ssid and password
    String str_ssid;
    String str_password;
    /**
     * Security mode passed to wifi_connect and forwarded to connect_succeed_info; typed attempts
     * copy the selected label, scanned ones take the decoder's value.
     */
    String str_encypt;
    /**
     * Counts failed polls within the current attempt. The worker thread increments it before
     * posting, so the handler sees the updated value. Both CONNECT_FAILED and GET_DHCP_FAILED use
     * it, and it is reset to 0 when the handler gives up or when ask_for_static_ip dismisses the
     * dialog.
     */
    private int retry_counter = 0;
    private String m_str_securtity_mode;

    /**
     * True when a saved profile for str_ssid existed before this attempt; if the poll finds no
     * connection, it turns the result into CONNECT_FAILED_SAME_CONFIGURATION instead of a plain
     * failure.
     */
    private boolean duplicate_configuration;

    //.... Message types sent to the handler
    private static final int CONNECT_FAILED = 1;
    private static final int CONNECT_SUCCESSED = 2;
    private static final int CONNECT_FAILED_SAME_CONFIGURATION = 3;
    private static final int GET_DHCP_FAILED = 4;

    //****************************************************************
    //.......Method of Handler
    public final static_handler m_handler = new static_handler(this);
    private ImageView m_icon_connect_maybe_fail_warning;

    /**
     * Holds the activity only weakly, so a pending message cannot keep a finished activity alive;
     * messages arriving after it is collected are dropped.
     */
    private static class static_handler extends Handler {
        private final WeakReference<try_connect_to_root> m_try_connect_to_root;
        public static_handler(try_connect_to_root activity) {
            m_try_connect_to_root = new WeakReference<try_connect_to_root>(activity);//prevent memory leaks
        }
        @Override
        public void handleMessage(Message msg) {
            final try_connect_to_root m_activity = m_try_connect_to_root.get();
            if (m_activity == null) return;
            switch (msg.what) {
                case CONNECT_SUCCESSED:
                    if(m_activity.m_progress_dialog!=null) m_activity.m_progress_dialog.dismiss();
                    Log.d("VigorAP","Type or Scan to connect AP: CONNECT_SUCCESSED");
                    Intent intent = new Intent();
                    intent.setClass(m_activity, connect_succeed_info.class);
                    // The three values come from the attempt that just succeeded, whether typed or
                    // scanned, so the next screen shows the same SSID, password and mode.
                    intent.putExtra("CONNECTED_WIFI_NAME", m_activity.str_ssid).putExtra("CONNECTED_WIFI_PASSWORD", m_activity.str_password).putExtra("CONNECTED_WIFI_ENCYPT", m_activity.str_encypt);
                    m_activity.startActivity(intent);
                    break;

                case CONNECT_FAILED: //check passsword or DHCP
                    // Because the increment happens before posting, failures 1 to 4 start another
                    // poll and the fifth ends the attempt: counter 4 retries, while counter 5
                    // dismisses the dialog, resets to 0 and shows the toast.
                    if(m_activity.retry_counter<5)
                    {
                        Log.d("VigorAP","Type to connect AP: CONNECT_FAILED Retry");
                        m_activity.waitting_for_connect();
                    }else{
                        if(m_activity.m_progress_dialog!=null) m_activity.m_progress_dialog.dismiss();
                        m_activity.retry_counter = 0;
                        Log.d("VigorAP","Type to connect AP: CONNECT_FAILED");
                        Toast.makeText(m_activity, m_activity.getResources().getString(R.string.toast_check_password_dhcp),Toast.LENGTH_LONG).show();
                    }

                    break;

                // Reached when no Wi-Fi link came up but a profile for the SSID already existed or
                // the SSID still matched; the counter is not advanced and no further poll starts,
                // so the user chooses what happens next.
                case CONNECT_FAILED_SAME_CONFIGURATION:
                    if(m_activity.m_progress_dialog!=null) m_activity.m_progress_dialog.dismiss();
                    Log.d("VigorAP","Type or Scan to connect AP: CONNECT_FAILED_SAME_CONFIGURATION");
                    // The SSID appears in double quotes between the two localized halves of the
                    // message.
                    String str_message_remind_to_delete_configuration = m_activity.getResources().getString(R.string.remind_user_delete_previous_config_A) + " " +"\""+ m_activity.str_ssid +"\" " + m_activity.getResources().getString(R.string.remind_user_delete_previous_config_B);
                    new AlertDialog.Builder(m_activity,R.style.alert_dialog)
                            .setTitle(R.string.remind_user_delete_previous_config_title).setMessage(str_message_remind_to_delete_configuration)
                            .setPositiveButton(R.string.btn_guide_to_config, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Opens the system Wi-Fi settings; its result comes back
                                    // through onActivityResult with request code 0.
                                    m_activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 0);
                                }})
                            .setNegativeButton(R.string.btn_try_again, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    /* User clicked Cancel */
                                }})
                            .show();
                    break;

                case GET_DHCP_FAILED:
                    // The counter is 1 after the first DHCP failure, which retries. At 2 the user
                    // is asked for a static IP, and ask_for_static_ip resets the counter to 0 when
                    // it dismisses the dialog. A higher value, possible when earlier
                    // CONNECT_FAILED polls already raised it, ends the attempt.
                    if(m_activity.retry_counter<2)
                    {
                        Log.d("VigorAP","Type to connect AP: GET DHCP FAILED Retry");
                        m_activity.waitting_for_connect();
                    }else if(m_activity.retry_counter==2) {
                        Toast.makeText(m_activity, m_activity.getResources().getString(R.string.toast_check_dhcp_server),Toast.LENGTH_LONG).show();
                        Log.d("VigorAP","Type to connect AP: assign ");
                        m_activity.ask_for_static_ip();
                    }else{
                        if(m_activity.m_progress_dialog!=null) m_activity.m_progress_dialog.dismiss();
                        m_activity.retry_counter = 0;
                        Log.d("VigorAP","Type to connect AP: CONNECT_FAILED");
                        Toast.makeText(m_activity, m_activity.getResources().getString(R.string.toast_check_dhcp_server),Toast.LENGTH_LONG).show();
                    }

                    break;
                // A poll whose sleep was interrupted posts a message with what still 0; it lands
                // here and is ignored, leaving the progress dialog shown.
                default:
                    break;
            }
        }
    }
    //.........OnCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_connect_to_root);

        Log.d("VigorAP","Type or Scan to connect AP: onCreate()");
        // Stored before anything calls getContext(), which the click listeners and the dialogs
        // built later depend on.
        m_page_context = try_connect_to_root.this;

        //.......Initial Setting
        init_view();

        //get buttons and set onclick-listener
        m_btn_scan_QR_code = (ImageButton) findViewById(R.id.btn_scan_QR_code);
        m_btn_type_ssid = (ImageButton) findViewById(R.id.btn_type_QR_code);
        m_edit_ssid = (EditText) findViewById(R.id.type_ssid);
        m_edit_pw = (EditText) findViewById(R.id.type_pw);

        m_btn_select_security_mode = (ImageButton) findViewById(R.id.select_security_mode);
        m_select_security_result = (TextView) findViewById(R.id.select_security_result);
        m_btn_connect = (Button) findViewById(R.id.btn_type_connect);
        m_btn_cancel = (Button) findViewById(R.id.btn_cancel_type_connect);
        m_icon_connect_maybe_fail_warning = (ImageView) findViewById(R.id.icon_connect_maybe_fail_warning);

        m_btn_scan_QR_code.setOnClickListener(btn_launch_scan);
        m_btn_type_ssid.setOnClickListener(btn_launch_type);
        m_btn_select_security_mode.setOnClickListener(btn_launch_show_security_mode);
        m_btn_cancel.setOnClickListener(btn_launch_cancel);
        m_btn_connect.setOnClickListener(btn_launch_connect);

        // Created last; the listeners attached above use it only once clicked, after onCreate has
        // returned.
        m_Wifi_admin = new Wifi_admin(this);

    }

    //.......Initial view
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","Type or Scan to connect AP: onStart()");

        // API levels above 23 get one icon set and older levels another; the choice is made again
        // on every onStart.
        if(Build.VERSION.SDK_INT > (23))
        {
            m_btn_scan_QR_code.setImageResource(R.drawable.ic_icon_scan);
            m_btn_type_ssid.setImageResource(R.drawable.ic_icon_type);
            m_icon_connect_maybe_fail_warning.setImageResource(R.drawable.ic_information);
        }else{
            m_btn_scan_QR_code.setImageResource(R.drawable.ic_icon_scan_2_png);
            m_btn_type_ssid.setImageResource(R.drawable.ic_icon_type_2_png);
            m_icon_connect_maybe_fail_warning.setImageResource(R.drawable.ic_information_2_png);
        }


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
        // Dismissing first keeps a dialog still showing from an in-flight attempt from outliving
        // the activity window.
        if(m_progress_dialog!=null) m_progress_dialog.dismiss();
        super.onDestroy();
    }


    /**
     *.......Initialization view
     */
    private void init_view(){
        scan_activity = try_connect_to_root.this;
    }

    //***********************************************************************************************
    /**
     *......... On Click Scan/Cancel/COnnect buttons
     */
    private View.OnClickListener btn_launch_scan = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Type or Scan to connect AP: btn_launch_scan()");
            IntentIntegrator m_integration = new IntentIntegrator(scan_activity);
            // A state of 0 from check_Wifi_state is treated as Wi-Fi off; the scanner starts only
            // otherwise, and its result returns to onActivityResult.
            if(m_Wifi_admin.check_Wifi_state()==0) Toast.makeText(try_connect_to_root.this, getContext().getResources().getString(R.string.toast_check_wifi_states_open), Toast.LENGTH_SHORT).show();
            else m_integration.initiateScan();//start QR scanning
        }
    };

    private View.OnClickListener btn_launch_type = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Uses the same Wi-Fi check as the scan button; typed input is collected on the
            // type_to_connect_ap screen rather than in the fields here.
            if(m_Wifi_admin.check_Wifi_state()==0) Toast.makeText(try_connect_to_root.this, getContext().getResources().getString(R.string.toast_check_wifi_states_open), Toast.LENGTH_SHORT).show();
            else{
                Intent intent = new Intent();
                intent.setClass(try_connect_to_root.this, type_to_connect_ap.class);
                startActivity(intent);
            }

        }
    };

    private View.OnClickListener btn_launch_show_security_mode = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Type or Scan to connect AP: btn_launch_show_search_list():");

            String security_type[] = getContext().getResources().getStringArray(R.array.type_security_mode_ary);

            // Non-router devices keep the default list. Routers get the router list, or the older
            // list when the model name contains either string.
            if(general_property.is_router){
                device_info m_device_info = (device_info) getApplicationContext();


                if(m_device_info.get_device_model().contains("Vigor2926") || m_device_info.get_device_model().contains("Vigor2862"))  security_type = getContext().getResources().getStringArray(R.array.type_security_mode_ary_older);
                else security_type = getContext().getResources().getStringArray(R.array.type_security_mode_ary_router);
            }

            // The listener needs a final copy because security_type may have been reassigned
            // above.
            final String security_type_just_for_listener[] = security_type;



            //Create a  AlertDialog and wait user select security mode
            AlertDialog.Builder select_security_builder = new AlertDialog.Builder(v.getContext(), R.style.for_builder_alert_color);
            select_security_builder.setTitle(getContext().getResources().getString(R.string.usage_choose_security_mode));
            select_security_builder.setItems(security_type_just_for_listener, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the chosen label is stored, in the TextView; btn_launch_connect reads
                    // it back as the security mode.
                    m_select_security_result.setText(security_type_just_for_listener[which]);
                }
            });
           select_security_builder.show();
        }
    };

    private View.OnClickListener btn_launch_cancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Returns to HomeConnect and finishes this activity so it does not stay on the back
            // stack.
            intent.setClass(try_connect_to_root.this, HomeConnect.class);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener btn_launch_connect = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            str_ssid = m_edit_ssid.getText().toString();
            str_password = m_edit_pw.getText().toString();
            m_str_securtity_mode = m_select_security_result.getText().toString();

            // Passes when the SSID is non-empty and either the mode is "Disable" or a password is
            // given. SSID "Lab" with mode "Disable" and no password proceeds; the same SSID with
            // any other mode and no password shows the enter-SSID-and-password toast.
            if(!(str_ssid==null || str_ssid.equals("")) && ((!(str_password==null || str_password.equals("")) && !m_str_securtity_mode.equals("Disable")) || m_str_securtity_mode.equals("Disable")))
            {
                str_encypt = m_str_securtity_mode;
                // A profile found before wifi_connect is an earlier one, so this marks the
                // attempt as a duplicate.
                duplicate_configuration = m_Wifi_admin.is_exsits(str_ssid)!=null;

                // A false return ends here with a toast; a true one is followed by polling,
                // because the link outcome is judged later by waitting_for_connect.
                boolean states = m_Wifi_admin.wifi_connect(str_ssid, str_password,str_encypt);

                if(states) {
                    //Show a progress dialog when start to connecting to Wi-Fi
                    m_progress_dialog = custom_progress_dialog.create_dialog(try_connect_to_root.this);
                    m_progress_dialog.set_message(getContext().getResources().getString(R.string.trying_to_connect));
                    m_progress_dialog.show();

                    waitting_for_connect();
                }
                else if(!states) Toast.makeText(try_connect_to_root.this.getApplicationContext(), getContext().getResources().getString(R.string.toast_connect_failed), Toast.LENGTH_SHORT).show();
            }else Toast.makeText(try_connect_to_root.this.getApplicationContext(), getContext().getResources().getString(R.string.toast_enter_ssid_and_password), Toast.LENGTH_SHORT).show();

        }
    };

    //***********************************************************************************************
    //.......On Activity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Log.d("VigorAP","Type or Scan to connect AP: onActivityResult()");
        // parseActivityResult yields null for results that did not come from the scanner, and a
        // resultCode of 0 (cancelled) is rejected too; both cases end in the cancel toast at the
        // bottom.
        IntentResult m_scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

        if (m_scanResult != null && resultCode!=0) {// handle scan result
            String qr_code_content = m_scanResult.getContents();
            String qr_code_format_name = m_scanResult.getFormatName();
            m_decoder = new decoder();
            // Only a return of 0 from decoder.encypt counts as a usable code; any other value
            // stops here with no message.
            if(m_decoder.encypt(qr_code_content,qr_code_format_name)==0)
            {


                //goto connect
                str_ssid = m_decoder.getQR_ssid();
                str_password = m_decoder.getQR_passward();
                str_encypt = m_decoder.getQR_encypt();
                // Shows the decoded SSID and password to the user before connecting.
                Toast.makeText(try_connect_to_root.this.getApplicationContext(), getContext().getResources().getString(R.string.label_network_name)+str_ssid+getContext().getResources().getString(R.string.common_password)+str_password, Toast.LENGTH_LONG).show();

                // The existing-profile check runs before wifi_connect here, as in the typed
                // path, and sets duplicate_configuration afresh for each attempt.
                duplicate_configuration = m_Wifi_admin.is_exsits(str_ssid)!=null;
                // On failure the toast shows m_Wifi_admin.get_ssid(), the SSID currently reported
                // by the Wi-Fi layer, not the scanned one.
                boolean states = m_Wifi_admin.wifi_connect(str_ssid, str_password,str_encypt);
                if(states)
                {
                    //Show a progress dialog when start to connecting to Wi-Fi
                    m_progress_dialog = custom_progress_dialog.create_dialog(try_connect_to_root.this);
                    m_progress_dialog.set_message(getContext().getResources().getString(R.string.dialog_message_connect_to_ap));
                    m_progress_dialog.show();

                    waitting_for_connect();
                }else if(!states) Toast.makeText(try_connect_to_root.this.getApplicationContext(),
                        getContext().getResources().getString(R.string.common_please_scan_again1)+m_Wifi_admin.get_ssid()+getContext().getResources().getString(R.string.common_please_scan_again2), Toast.LENGTH_SHORT).show();
            }
        }else Toast.makeText(try_connect_to_root.this.getApplicationContext(), getContext().getResources().getString(R.string.toast_QRcode_cancel), Toast.LENGTH_SHORT).show();
    }

    //**********************************************************************************************
    //*************GET DHCP IP********************************************
    public InetAddress getIpAddress() {
        // Returns the first non-loopback IPv4 address on an interface whose display name contains
        // wlan0, eth0 or ap0. Failing that, it returns the last such non-IPv4 address, and
        // otherwise null, including when enumeration throws.
        InetAddress inetAddress = null;
        try {
            // getNetworkInterfaces may return null, which the en != null test turns into an empty
            // loop.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress1 = enumIpAddr .nextElement();



                    if (!inetAddress1.isLoopbackAddress()) {
                        if(networkInterface.getDisplayName().contains("wlan0") || networkInterface.getDisplayName().contains("eth0") || networkInterface.getDisplayName().contains("ap0"))
                        {
                            String HostIp = inetAddress1.toString();
                            // InetAddress.toString() has the form host/address, so only the text
                            // after the last slash is kept, for the log.
                            HostIp = HostIp.substring(HostIp.lastIndexOf("/") + 1);
                            Log.d("VigorAP","Try or Scan to connect AP: getIpAddress() IP="+HostIp);
                            if (inetAddress1 instanceof Inet4Address) {
                                return inetAddress1;
                            }
                            // keep the last non-IPv4 address as a fallback
                            inetAddress = inetAddress1;

                        }
                    }
                }


            }
        } catch (SocketException ex) {
            Log.e("VigorAP", "Try or Scan to connect AP: getIpAddress()" + ex.toString());
        }
        return inetAddress;
    }

    //**********************************************************************************************
    //......Waitting the connect
    public void waitting_for_connect()
    {
        // Each call starts a new thread that makes one check and posts one message; further polls
        // happen only when the handler calls this method again.
        new Thread(new Runnable() {
            String what_ssid;
            @Override
            public void run()
            {
                Log.d("VigorAP","Try or Scan to connect AP: waiting_for_connect() Task Start");
                ConnectivityManager conMang = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean connected =false;
                Message msg = new Message();
                try {
                    // Fixed wait before network state is read; every poll, retries included, costs
                    // this delay.
                    Thread.sleep(5500);//wait for the 4way handshake and DHCP.
                    Log.d("VigorAP","Try to connect AP: waitting_for_connect() sleep 5.5 s");
                    // From API 21 the networks are inspected until a connected or connecting Wi-Fi
                    // one is found; until then a mobile network clears "connected".
                    if (Build.VERSION.SDK_INT >= 21) {
                        Network[] allNetworks = conMang.getAllNetworks();
                        // This starts as true so a non-empty list with no active network still
                        // counts as connected. what_ssid starts as "null" in that case, because
                        // the equals() calls below need it set.
                        what_ssid ="null";
                        connected = true;
                        for (int i = 0; i < allNetworks.length; i++) {
                            wifi_check = conMang.getNetworkInfo(allNetworks[i]);
                            // A connected mobile network sets connected to false and the scan
                            // continues. The first connected non-mobile network takes its SSID
                            // from m_Wifi_admin and stops the loop, so a mobile network listed
                            // after it cannot undo the result.
                            if(wifi_check.isConnectedOrConnecting())
                            {
                                connected = true;
                                if(wifi_check.getType()==ConnectivityManager.TYPE_MOBILE) {
                                    connected = false;
                                    what_ssid ="null";
                                }
                                else {
                                    what_ssid = m_Wifi_admin.get_ssid();
                                    break;
                                }
                            }
                        }
                        // An empty network list overrides the initial true and counts as not
                        // connected.
                        if (allNetworks.length == 0) {
                            what_ssid ="null";
                            connected = false;
                        }
                    }else {
                        // Below API 21, only the Wi-Fi network's info is requested.
                        wifi_check = conMang.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                        if(wifi_check.isConnectedOrConnecting())
                        {
                            connected = true;
                            what_ssid = m_Wifi_admin.get_ssid();
                        }
                        else
                        {
                            what_ssid ="null";
                            connected = false;
                        }
                    }
                    Log.d("VigorAP","Try to connect AP: what_ssid="+what_ssid+" str_ssid="+str_ssid);
                    if(connected == true)
                    {
                        String str_current_ip = "";
                        InetAddress my_ip = try_connect_to_root.this.getIpAddress();
                        // A missing address is replaced by the text wlan0, so the contains check
                        // below reads it as having no DHCP address.
                        if(my_ip!=null) str_current_ip = my_ip.toString();
                        else str_current_ip = "wlan0";
                        // get_ssid is compared with the typed or scanned SSID wrapped in double
                        // quotes: for str_ssid Lab, the match is the text Lab with surrounding
                        // quotes.
                        if(what_ssid.equals("\""+str_ssid+"\""))
                        {
                            if(str_current_ip.contains("wlan0") ) {
                                msg.what = GET_DHCP_FAILED;//4way handshake OK but get DHCP failed
                                retry_counter++;
                            }
                            else msg.what = CONNECT_SUCCESSED;//4way handshake OK and get DHCP OK
                        }else
                        {
                            msg.what = CONNECT_FAILED;//connected to other wifi
                            retry_counter++;
                        }
                    }else if(what_ssid.equals("\""+str_ssid+"\"") || duplicate_configuration) msg.what = CONNECT_FAILED_SAME_CONFIGURATION;//a previous configuration of this ssid exists
                    else
                    {
                        msg.what = CONNECT_FAILED;//not connected to wifi
                        retry_counter++;
                    }

                }catch (InterruptedException e) {
                    // On interruption msg.what stays 0, and the message is still sent below.
                    e.printStackTrace();
                }
                // One message per thread reaches the main-thread handler, which decides whether to
                // poll again.
                m_handler.sendMessage(msg);

            }
        }).start();
    }

    private void ask_for_static_ip()
    {
        // Looks up the saved profile for str_ssid before the dialog is built.
        m_Wifi_admin.is_exsits(str_ssid);

        final View custom_dialog = LayoutInflater.from(try_connect_to_root.this).inflate(R.layout.custom_static_ip_for_wifi,null);
        TextView m_static_ip =  (TextView)(custom_dialog.findViewById(R.id.default_ip));
        // The field is prefilled with a fixed address that the user can edit.
        m_static_ip.setText("192.168.1.100");
        // Dismissing the progress dialog here also resets retry_counter, so the poll after a
        // static IP is set counts from 0.
        if(m_progress_dialog!=null) {
            m_progress_dialog.dismiss();
            retry_counter = 0;
        }

        new AlertDialog.Builder(getContext(), R.style.alert_dialog_ap_connect)
            .setView(custom_dialog)
            .setPositiveButton(getContext().getResources().getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    TextView m_static_ip =  (TextView)(custom_dialog.findViewById(R.id.default_ip));
                    String this_ip = m_static_ip.getText().toString();
                    // An empty entry only shows a toast; the dialog closes without starting a new
                    // poll.
                    if(this_ip.equals("")) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_enter_password), Toast.LENGTH_LONG).show();
                    }else if(this_ip.contains("WPA") && this_ip.length()<8) Toast.makeText(getContext(), getContext().getResources().getString(R.string.toast_password_length), Toast.LENGTH_SHORT).show();
                    else{
                        // Only input that passes the checks above reaches the static-IP path.
                        use_static_ip_to_connect(m_static_ip.getText().toString());
                    }

                }})
            .setNegativeButton(getContext().getResources().getString(R.string.btn_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    /* User clicked Cancel */}})
            .show();
    }

    private void use_static_ip_to_connect(String str_static_ip)
    {
        m_Wifi_admin.is_exsits(str_ssid);
        // Applies the entered address with prefix length 24 and two fixed address arguments, and
        // the usual polling then resumes.
        m_Wifi_admin.setIpWithTfiStaticIp(false,str_static_ip,24,"8.8.8.8","192.168.1.2");

        // Reuses the dialog if it still exists, since it is only dismissed and never cleared, and
        // shows it again.
        if(m_progress_dialog==null) m_progress_dialog = custom_progress_dialog.create_dialog(try_connect_to_root.this);
        m_progress_dialog.set_message(getContext().getResources().getString(R.string.trying_to_connect));
        m_progress_dialog.show();

        // Restarts polling, so the handler's result codes again decide whether the static address
        // worked.
        waitting_for_connect();
    }

    //**********************************************************************************************

    private static Context getContext() {
        // Returns the static context set in onCreate; the listeners and dialogs use it to reach
        // resources.
        Log.d("VigorAP","Type or Scan to connect AP: getContext");
        return m_page_context;
    }
}
