/*
 * Collects an admin account password and its confirmation as one screen of a multi-step flow,
 * carrying forward the Wi-Fi, guest, group and flow values it received by intent. onCreate reads
 * the extras, binds views and attaches listeners, and onStart uses OP_MODE to choose the progress
 * image and which of three layout groups is visible. Two text watchers give live feedback:
 * password strength on the first field and match status on the confirmation field. Next checks
 * both fields again and, on a match, starts either the range extender step or
 * check_setting_and_finish with every received extra plus ACCOUNT_PW. Cancel finishes this screen
 * and returns to a home screen chosen by fromProfile.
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

public class set_account_info extends AppCompatActivity {
    private TextView m_password;
    private TextView m_password_check;
    private Button m_btn_next_page;
    private Button m_btn_cancel;
    private ImageView m_progress_bar;

    /**
     * These values are read once in onCreate and forwarded unchanged on Next; the mode also drives
     * onStart and the choice of Next target.
     */
    private String str_Wifi_name;
    private String str_Wifi_password;
    /**
     * Refreshed from the text fields on each Next press; the watchers read the views directly
     * instead of these fields.
     */
    private String str_account_password;
    private String str_account_password_check;
    private String str_operation_mode;
    private Boolean bool_wizard_with_pw;
    /**
     * Decides where Cancel goes, and is forwarded on Next.
     */
    private Boolean fromProfile;
    /**
     * Forwarded on Next; it is -1 when the launching intent has no "_id" extra.
     */
    private int id;

    /**
     * Stays null unless the intent carries the guest extras, and is forwarded as-is even when
     * null.
     */
    private String str_guest_Wifi_name = null;
    private String str_guest_Wifi_password = null;
    private String str_group_name;

    private ImageView m_wizard_icon;

    private TextInputLayout m_password_checklayout;
    private TextInputLayout m_password_layout;
    private LinearLayout m_normal_group;
    private LinearLayout m_range_group;
    private LinearLayout m_mesh_node_group;

    /**
     * Static, so it holds whichever instance of this activity ran onCreate most recently; every
     * resource lookup in this class goes through it via getContext.
     */
    private static Context m_page_context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_account_info);

        Log.d("VigorAP", "Wizard Account Info:onCreate()");

        // Must be set before onStart and the listeners call getContext, or the string lookups
        // would dereference null.
        m_page_context = this;
        // Get the Wifi name, password and operation mode from previous activity
        Intent this_intent = getIntent();
        str_Wifi_name = this_intent.getStringExtra("WIFI_NAME");
        str_Wifi_password = this_intent.getStringExtra("WIFI_PW");
        // OP_MODE must be present, because onStart calls equals on it and a null mode would throw
        // NullPointerException.
        str_operation_mode = this_intent.getStringExtra("OP_MODE");

        str_guest_Wifi_name = this_intent.getStringExtra("GUEST_WIFI_NAME");
        str_guest_Wifi_password = this_intent.getStringExtra("GUEST_WIFI_PW");

        str_group_name = this_intent.getStringExtra("GROUP_NAME");
        // Missing extras fall back to false, false and -1; set_guest_wifi's Next sends none of
        // these three, so that path always lands on the defaults.
        bool_wizard_with_pw = this_intent.getBooleanExtra("WIZARD_WITH_PW",false);
        fromProfile = this_intent.getBooleanExtra("fromProfile",false);
        id = this_intent.getIntExtra("_id",-1);

        // Define the resource
        m_password = (TextView) findViewById(R.id.account_pw);
        m_password_check = (TextView) findViewById(R.id.account_pw_check);
        m_btn_next_page = (Button) findViewById(R.id.btn_next_page);
        m_btn_cancel = (Button) findViewById(R.id.btn_cancel_account_info);
        m_password_checklayout = (TextInputLayout)findViewById(R.id.til_account_pw_check);
        m_password_layout = (TextInputLayout)findViewById(R.id.til_account_pw);
        m_progress_bar = (ImageView)findViewById(R.id.wizard_setup_progressbar);
        m_wizard_icon = (ImageView)findViewById(R.id.wizard_setup_icon);
        m_normal_group = (LinearLayout)findViewById(R.id.normal_group);
        m_range_group = (LinearLayout)findViewById(R.id.range_extender_group);
        m_mesh_node_group = (LinearLayout)findViewById(R.id.mesh_node_group);

        // bond click event
        m_btn_cancel.setOnClickListener(btn_launch_cancel_set_account_info);
        m_btn_next_page.setOnClickListener(btn_launch_next_to_account_setting);
        // Editing only the main password field reruns the strength check but not the match check,
        // so a mismatch message stays until the confirmation field changes or Next is pressed.
        m_password_check.addTextChangedListener(password_cofirm);
        m_password.addTextChangedListener(password_judger);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Modes are compared with resource strings; a mode matching none of the four leaves the
        // progress image and group visibility as the layout defines them. Root and AP modes get
        // identical settings.
        if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_root)))
        {
            // API levels above 23 get the plain drawable and earlier levels the _png variant; the
            // same rule is used for every image in this method.
            if (Build.VERSION.SDK_INT > 23){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_3);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_3_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_node)))
        {
            if (Build.VERSION.SDK_INT > 23){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2);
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
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_3);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_3_png);
            }
            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_range_extender)))
        {
            if (Build.VERSION.SDK_INT > 23){
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_3);
            } else {
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_3_png);
            }
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.VISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }


        // The lock icon is set the same way whatever the mode.
        if (Build.VERSION.SDK_INT > 23){
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_lock);
        } else {
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_lock_2_png);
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
     * Validates in two stages, empty fields first and then the match, and only a match leaves this
     * screen.
     */
    private LinearLayout.OnClickListener btn_launch_next_to_account_setting = new LinearLayout.OnClickListener(){

        @Override
        public void onClick(View v){
            str_account_password = m_password.getText().toString();
            str_account_password_check = m_password_check.getText().toString();

            // Check if the password and password check had been filled in or not
            if( str_account_password == null || str_account_password.equals("") ||
                    str_account_password_check == null || str_account_password_check.equals("") )
            {
                Toast toast = Toast.makeText(getApplicationContext(),  set_account_info.getContext().getResources().getString(R.string.toast_please_admin_password_gill_in), Toast.LENGTH_SHORT);
                toast.show();
            }
            else
            {
                // Besides returning 1 for a match and 2 for a mismatch, confirm_password sets or
                // clears the error on the confirmation layout.
                int confirm_result = confirm_password(str_account_password,str_account_password_check);
                if( confirm_result == 1 )
                {
                    Intent switch_next_page = new Intent();

                    // Only range extender mode gets the extra range extender step; every other
                    // mode goes straight to check_setting_and_finish.
                    if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_range_extender)))
                        switch_next_page.setClass(set_account_info.this, wizard_set_range_extender.class);
                    else
                        switch_next_page.setClass(set_account_info.this, check_setting_and_finish.class);

                    // Pass the Wifi name and password to the next activity
                    switch_next_page.putExtra("WIFI_NAME", str_Wifi_name)
                            .putExtra("WIFI_PW", str_Wifi_password)
                            .putExtra("OP_MODE", str_operation_mode)
                            .putExtra("ACCOUNT_PW", str_account_password)
                            .putExtra("GUEST_WIFI_NAME",str_guest_Wifi_name)
                            .putExtra("GUEST_WIFI_PW",str_guest_Wifi_password)
                            .putExtra("GROUP_NAME",str_group_name)
                            .putExtra("WIZARD_WITH_PW",bool_wizard_with_pw)
                            .putExtra("fromProfile",fromProfile)
                            .putExtra("_id",id);

                    startActivity(switch_next_page);
                }
                else
                {
                    // A mismatch keeps the user here, with a toast on top of the field error
                    // already set by confirm_password.
                    if( confirm_result == 2 )
                    {
                        Toast toast = Toast.makeText(getApplicationContext(),  getContext().getResources().getString(R.string.toast_please_admin_password_consist) , Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }

            }
        }
    };

    /**
     * Goes to HomeProfile when fromProfile is true and to HomeConnect otherwise.
     */
    private LinearLayout.OnClickListener btn_launch_cancel_set_account_info = new LinearLayout.OnClickListener(){

        @Override
        public void onClick(View v){
            Intent addgroup = new Intent();
            if (fromProfile){
                addgroup.setClass(set_account_info.this, HomeProfile.class);
            }
            else {
                addgroup.setClass(set_account_info.this, HomeConnect.class);
            }
            // Calling finish first removes this screen from the back stack; the launch still
            // proceeds because finish only takes effect after this handler returns.
            finish();
            startActivity(addgroup);

        }
    };

    /**
     * Logs on each call and returns the shared static instance.
     */
    public static Context getContext()
    {
        Log.d("VigorAP", "Wizard Account Info: getContext");
        return m_page_context;
    }

    // Detect the confirm password
    private TextWatcher password_cofirm = new TextWatcher()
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
            String password_check = m_password_check.getText().toString();
            confirm_password(password,password_check);
        }


    };

    /**
     * Exact, case-sensitive comparison: "abc" against "abC" returns 2 and shows the mismatch
     * error; "abc" against "abc" returns 1 and clears it. Only the confirmation layout is touched.
     */
    private int confirm_password(String password , String repeat_password )
    {
        if( password.equals(repeat_password) == false  )
        {
            m_password_checklayout.setError(getContext().getResources().getString(R.string.error_password_inconsistent));
            return 2;
        }
        else
        {
            m_password_checklayout.setError("");
            return 1;
        }
    }

    // Detect the password strength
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
     * Maps the code from judge_password_strength to a message on the main password layout.
     * Strength 1, 2 and 3 each set their own message, and any value other than 0–3 clears it.
     */
    private boolean check_password(String password)
    {
        judge_password_strength judger = new judge_password_strength();
        // Judge the password strength
        int strength=judger.judge_password(password);
        // Error prompt
        switch (strength){
            // Strength 0 changes nothing, so a message from an earlier edit stays; for example, a
            // 1 followed by a 0 keeps the strength-1 message.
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
        // Always true whatever the strength, so nothing in this class blocks on strength; only the
        // match check gates Next.
        return true;
    }

}
