/*
 * Collects a guest Wi-Fi name and password as one screen of a multi-step flow, then passes them to
 * set_account_info along with the main Wi-Fi, mode and group values it received. onCreate reads
 * the extras and binds views, and onStart sets the progress image and visible layout group from
 * OP_MODE. A text watcher shows a strength message as the password is typed. Next requires both
 * fields to be filled and the password to be at least 8 characters long, and Cancel opens
 * set_wifi_info.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class set_guest_wifi extends AppCompatActivity {
    private TextView m_ssid;
    private TextView m_password;

    private Button m_btn_next_page;
    private Button m_btn_cancel;
    private ImageView m_progress_bar;

    /**
     * Received in onCreate and forwarded unchanged on Next.
     */
    private String str_Wifi_name;
    private String str_Wifi_password;
    /**
     * Filled from the text fields only when Next is pressed.
     */
    private String str_guest_Wifi_name;
    private String str_guest_Wifi_password;
    private String str_operation_mode;
    private String str_group_name;


    private ImageView m_wizard_icon;
    private TextInputLayout m_password_layout;

    private LinearLayout m_normal_group;
    private LinearLayout m_range_group;
    private LinearLayout m_mesh_node_group;

    /**
     * Static, so getContext returns whichever instance last ran onCreate; all resource strings
     * here are looked up through it.
     */
    private static Context m_page_context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_guest_wifi);
        Log.d("VigorAP", "Wizard Guest WiFi Info:onCreate()");

        // Must be assigned before onStart, because onStart's string lookups go through getContext.
        m_page_context = this;
        // Get the Wifi name, password and operation mode from previous activity
        Intent this_intent = getIntent();
        str_Wifi_name = this_intent.getStringExtra("WIFI_NAME");
        str_Wifi_password = this_intent.getStringExtra("WIFI_PW");
        // OP_MODE must be present, because onStart calls equals on it and a null mode would throw
        // NullPointerException.
        str_operation_mode = this_intent.getStringExtra("OP_MODE");

        str_group_name = this_intent.getStringExtra("GROUP_NAME");

        // Define the resource
        m_btn_next_page = (Button) findViewById(R.id.btn_next_page);
        m_btn_cancel = (Button) findViewById(R.id.btn_cancel_set_Wifi);

        m_ssid = (TextView) findViewById(R.id.mesh_ssid);
        m_password = (TextView) findViewById(R.id.mesh_password);
        m_progress_bar = (ImageView)findViewById(R.id.wizard_setup_progressbar);
        m_wizard_icon = (ImageView)findViewById(R.id.wizard_setup_icon);
        m_password_layout = (TextInputLayout)findViewById(R.id.til_mesh_password);


        m_normal_group = (LinearLayout)findViewById(R.id.normal_group);
        m_range_group = (LinearLayout)findViewById(R.id.range_extender_group);
        m_mesh_node_group = (LinearLayout)findViewById(R.id.mesh_node_group);

        // Define the click event for widget actuator
        m_btn_next_page.setOnClickListener(btn_launch_next_to_account_setting);
        m_btn_cancel.setOnClickListener(btn_launch_cancel_set_Wifi);

        // Only the password field is watched; the name field is checked only when Next is pressed.
        m_password.addTextChangedListener(password_judger);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A mode matching none of the four resource strings leaves the layout's own progress image
        // and group visibility. Root and AP modes get identical settings.
        if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_root)))
        {
            // Both API branches use the same _png drawable here; only the network icon below
            // differs by API level.
            if (Build.VERSION.SDK_INT > 23){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_node)))
        {
            if (Build.VERSION.SDK_INT > 23){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);
            }
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.VISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_ap)))
        {
            if (Build.VERSION.SDK_INT > 23){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_range_extender)))
        {
            if (Build.VERSION.SDK_INT > 23){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_2_png);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_2_png);
            }
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.VISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }

        // API levels above 23 get the plain network icon and earlier levels the _png variant,
        // whatever the mode.
        if (Build.VERSION.SDK_INT > 23){
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_network);
        } else {
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_network_2_png);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Checks the fields in order: both must be non-empty, then check_password must accept the
     * length.
     */
    private LinearLayout.OnClickListener btn_launch_next_to_account_setting = new LinearLayout.OnClickListener(){

        @Override
        public void onClick(View v){
            // Read the Wifi SSID and password key
            str_guest_Wifi_name = m_ssid.getText().toString();
            str_guest_Wifi_password = m_password.getText().toString();

            // Check if the SSID and passwords had been filled in or not
            if( str_guest_Wifi_name == null || str_guest_Wifi_name.equals("") ||
                    str_guest_Wifi_password == null || str_guest_Wifi_password.equals("") )
            {
                Toast toast = Toast.makeText(getApplicationContext(),  getContext().getResources().getString(R.string.toast_had_enter_ssid_and_password) , Toast.LENGTH_SHORT);
                toast.show();
            }
            else
            {
                // Passing depends on length alone: "abc12345" (8 characters) goes on even if its
                // strength message is the lowest, while "abc1234" (7 characters) shows the
                // 8-character toast.
                if(check_password(str_guest_Wifi_password)==true) {
                    // Switch to next page
                    Intent switch_next_page = new Intent();
                    switch_next_page.setClass(set_guest_wifi.this, set_account_info.class);
                    // Pass the Wifi name and password to the next activity
                    switch_next_page.putExtra("WIFI_NAME", str_Wifi_name)
                            .putExtra("WIFI_PW", str_Wifi_password)
                            .putExtra("OP_MODE", str_operation_mode)
                            .putExtra("GUEST_WIFI_NAME", str_guest_Wifi_name)
                            .putExtra("GUEST_WIFI_PW", str_guest_Wifi_password)
                            .putExtra("GROUP_NAME", str_group_name);
                    startActivity(switch_next_page);
                }
                else {
                    Toast toast = Toast.makeText(getApplicationContext(),  getContext().getResources().getString(R.string.toast_input_at_least_8_character_password) , Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    };

    /**
     * Opens set_wifi_info with no extras and without finishing, so this screen stays on the back
     * stack behind it.
     */
    private LinearLayout.OnClickListener btn_launch_cancel_set_Wifi = new LinearLayout.OnClickListener(){
        @Override
        public void onClick(View v){
            Intent addgroup = new Intent();
            addgroup.setClass(set_guest_wifi.this, set_wifi_info.class);
            startActivity(addgroup);
        }
    };

    /**
     * Logs each call and returns the shared static instance.
     */
    public static Context getContext()
    {
        Log.d("VigorAP", "Wizard Guest WiFi Info: getContext");
        return m_page_context;
    }


    // Detect the password
    private TextWatcher password_judger = new TextWatcher()
    {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String password = m_password.getText().toString();
            check_password(password);
        }


    };


    /**
     * Sets a message on the password layout from the strength code and then decides the result by
     * length, so the message and the return value are independent.
     */
    private boolean check_password(String password)
    {
        judge_password_strength judger = new judge_password_strength();
        // Judge the password strength
        int strength=judger.judge_password(password);
        // Error prompt
        switch (strength){
            // Strength 0 leaves any earlier message in place; strength 1, 2 and 3 each set their
            // own message, and any other value clears it.
            case 0:
                break;
            case 1:
                m_password_layout.setError(getContext().getResources().getString(R.string.error_password_unsafe));
                break;
            case 2:
                m_password_layout.setError(getContext().getResources().getString(R.string.error_password_safe));
                break;
            case 3:
                m_password_layout.setError(getContext().getResources().getString(R.string.error_password_good));
                break;
            default:
                m_password_layout.setError("");
        }
        // Counts UTF-16 chars, so 8 characters or more return true; the Next handler relies on
        // this value.
        if(password.length() >= 8) return true;
        else return false;
    }

}
