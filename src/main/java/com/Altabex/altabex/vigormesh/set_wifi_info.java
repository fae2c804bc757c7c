/*
 * Runs a setup wizard page that collects the mesh Wi-Fi SSID and password, plus an optional guest
 * SSID and password, and passes them with the incoming wizard state to set_account_info. onCreate
 * reads that state from the Intent, prefills the fields from the connected network and attaches
 * the listeners. onStart picks the progress image and visible group for the operation mode and
 * lays out the guest rows. Each password edit runs check_password or check_guest_password to show
 * a strength message. The Next button runs check_info, which reuses those checks to choose between
 * starting the next page and showing a toast.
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

public class set_wifi_info extends AppCompatActivity
{
    private Button m_btn_next_page;
    private Button m_btn_cancel;
    private EditText m_ssid;
    private EditText m_password;
    private EditText m_guest_ssid;
    private EditText m_guest_password;
    private TextInputLayout m_password_layout;
    private TextInputLayout m_til_guest_ssid;
    private TextInputLayout m_til_guest_password;
    private FrameLayout m_til_mesh_password_row;
    private FrameLayout m_til_guest_password_row;
    private RelativeLayout m_btn_group;
    private LinearLayout m_normal_group;
    private LinearLayout m_range_group;
    private LinearLayout m_mesh_node_group;
    private ImageView m_progress_bar;
    private ImageView m_wizard_icon;
    private String str_Wifi_name;
    private String str_Wifi_password;
    private String str_guest_Wifi_name;
    private String str_guest_Wifi_password;
    private String str_connected_Wifi_name;
    private String str_connected_Wifi_password;
    private String str_connected_Wifi_encypt;
    private Boolean bool_wizard_with_pw;
    private Boolean fromProfile;
    private String str_operation_mode;
    private String str_group_name;
    /**
     * Holds -1 when the incoming Intent has no "_id" extra, and is passed on unchanged.
     */
    private int id;
    /**
     * Static so that getContext can return it without an instance; onCreate sets it to the most
     * recently created page, and it stays null until then.
     */
    private static Context m_page_context;
    private Switch m_wizard_setup_guest_wifi_enable;
    boolean m_enable_guest_wifi_is_checked = false;
    /**
     * Shows or hides the guest SSID and password rows as the switch changes, and re-anchors the
     * button group so it sits under the last visible row.
     */
    private CompoundButton.OnCheckedChangeListener guest_wifi_status_change = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            Log.d("VigorAP", "Wizard WiFi Info:guest_wifi_status_change()");
            if(m_wizard_setup_guest_wifi_enable.isChecked())
            {
                m_til_guest_password_row.setVisibility(View.VISIBLE);
                m_til_guest_ssid.setVisibility(View.VISIBLE);
                m_til_guest_password.setVisibility(View.VISIBLE);
                // addRule with BELOW replaces any earlier BELOW anchor rather than adding a second
                // one, so toggling moves the buttons back and forth; setLayoutParams applies the
                // changed rule.
                RelativeLayout.LayoutParams layout  = (RelativeLayout.LayoutParams)m_btn_group.getLayoutParams();
                layout.addRule(RelativeLayout.BELOW, R.id.til_guest_password_row);
                m_btn_group.setLayoutParams(layout);
            }
            else
            {
                m_til_guest_password_row.setVisibility(View.GONE);
                m_til_guest_ssid.setVisibility(View.GONE);
                m_til_guest_password.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layout  = (RelativeLayout.LayoutParams)m_btn_group.getLayoutParams();
                layout.addRule(RelativeLayout.BELOW, R.id.wizard_setup_guest_wifi_enable_layout);
                m_btn_group.setLayoutParams(layout);
            }
        }
    };

    private View.OnClickListener btn_launch_next_to_account_setting = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Wizard WiFi Info:btn_launch_next_to_account_setting()");
            // Reads the fields from the EditTexts on each click, so check_info validates exactly
            // what is on screen at that moment.
            str_Wifi_name = m_ssid.getText().toString();
            str_Wifi_password = m_password.getText().toString();
            str_guest_Wifi_name = m_guest_ssid.getText().toString();
            str_guest_Wifi_password = m_guest_password.getText().toString();
            Intent intent = new Intent();

            // check_info returns 1 to proceed, or 2 to 5 for the first rule that fails; each
            // failure shows its own toast and keeps this page open.
            int status = check_info();
            switch(status)
            {
                case 1:
                    // Forwards the operation mode, group name, wizard flag, profile flag and id
                    // received in onCreate, so later pages keep the same wizard state.
                    intent.setClass(set_wifi_info.this, set_account_info.class);
                    intent
                            .putExtra("WIFI_NAME", str_Wifi_name)
                            .putExtra("WIFI_PW", str_Wifi_password)
                            .putExtra("OP_MODE", str_operation_mode)
                            .putExtra("GROUP_NAME", str_group_name)
                            .putExtra("WIZARD_WITH_PW", bool_wizard_with_pw)
                            .putExtra("fromProfile", fromProfile)
                            .putExtra("_id", id);
                    // Guest name and password are attached only while the guest switch is on.
                    if(m_wizard_setup_guest_wifi_enable.isChecked())
                    {
                        intent.putExtra("GUEST_WIFI_NAME", str_guest_Wifi_name);
                        intent.putExtra("GUEST_WIFI_PW", str_guest_Wifi_password);
                    }
                    startActivity(intent);
                    break;
                case 2:
                    Toast.makeText(getApplicationContext(), getContext().getResources().getString(R.string.toast_please_enter_ssid_and_password), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(getApplicationContext(), getContext().getResources().getString(R.string.toast_please_enter_password_length_8), Toast.LENGTH_LONG).show();
                    break;
                case 4:
                    Toast.makeText(getApplicationContext(), getContext().getResources().getString(R.string.toast_please_enter_guest_ssid_and_password), Toast.LENGTH_LONG).show();
                    break;
                case 5:
                    Toast.makeText(getApplicationContext(), getContext().getResources().getString(R.string.toast_please_enter_guest_password_length_8), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;

            }
        }
    };

    private View.OnClickListener btn_launch_cancel_set_Wifi = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Wizard WiFi Info:btn_launch_cancel_set_Wifi()");
            // fromProfile, read from the Intent in onCreate, chooses where cancelling returns:
            // HomeProfile if set, otherwise HomeConnect.
            Intent intent = new Intent();
            if(fromProfile)
                intent.setClass(set_wifi_info.this, HomeProfile.class);
            else
                intent.setClass(set_wifi_info.this, HomeConnect.class);
            // Finishing this page before starting the target removes it from the back stack, so
            // Back from the home page does not return to the wizard.
            finish();
            startActivity(intent);
        }
    };

    /**
     * Rechecks the mesh password after every edit so the strength message under the field stays
     * current; the returned length result is ignored here.
     */
    private TextWatcher password_judger = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            String tmp_str = m_password.getText().toString();
            check_password(tmp_str);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    /**
     * Does the same for the guest password, writing its message to the guest layout.
     */
    private TextWatcher guest_password_judger = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            String tmp_str = m_guest_password.getText().toString();
            check_guest_password(tmp_str);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi_info);
        Log.d("VigorAP", "Wizard WiFi Info:onCreate()");

        // Set before anything else, because the checks and onStart fetch strings through
        // getContext.
        m_page_context = this;

        Intent intent = getIntent();
        str_operation_mode = intent.getStringExtra("OP_MODE");
        str_group_name = intent.getStringExtra("GROUP_NAME");
        str_connected_Wifi_name = intent.getStringExtra("CONNECTED_WIFI_NAME");
        str_connected_Wifi_password = intent.getStringExtra("CONNECTED_WIFI_PASSWORD");
        str_connected_Wifi_encypt = intent.getStringExtra("CONNECTED_WIFI_ENCYPT");
        // Both flags default to false when the extras are missing.
        bool_wizard_with_pw = intent.getBooleanExtra("WIZARD_WITH_PW", false);
        fromProfile = intent.getBooleanExtra("fromProfile", false);
        id = intent.getIntExtra("_id", -1);
        m_ssid = (EditText)findViewById(R.id.mesh_ssid);
        m_password = (EditText)findViewById(R.id.mesh_password);
        m_btn_next_page = (Button)findViewById(R.id.btn_next_page);
        m_btn_cancel = (Button)findViewById(R.id.btn_cancel_set_Wifi);
        m_password_layout = (TextInputLayout)findViewById(R.id.til_mesh_password);
        m_progress_bar = (ImageView)findViewById(R.id.wizard_setup_progressbar);
        m_wizard_icon = (ImageView)findViewById(R.id.wizard_setup_icon);
        m_normal_group = (LinearLayout)findViewById(R.id.normal_group);
        m_range_group = (LinearLayout)findViewById(R.id.range_extender_group);
        m_mesh_node_group = (LinearLayout)findViewById(R.id.mesh_node_group);
        m_btn_group = (RelativeLayout)findViewById(R.id.btn_group);
        m_wizard_setup_guest_wifi_enable = findViewById(R.id.wizard_setup_guest_wifi_enable);
        m_til_guest_ssid = findViewById(R.id.til_guest_ssid);
        m_guest_ssid = findViewById(R.id.guest_ssid);
        m_til_guest_password = findViewById(R.id.til_guest_password);
        m_guest_password = findViewById(R.id.guest_password);
        m_til_mesh_password_row = findViewById(R.id.til_mesh_password_row);
        m_til_guest_password_row = findViewById(R.id.til_guest_password_row);

        // Prefills the SSID with the connected network's name, unless that name is null or empty.
        if(str_connected_Wifi_name != null && !str_connected_Wifi_name.equals(""))
            m_ssid.setText(str_connected_Wifi_name);
        // Prefills the password only for an encrypted network: an encryption string containing
        // "disable" or "nopass" leaves the field empty.
        if(str_connected_Wifi_encypt != null && !str_connected_Wifi_encypt.contains("disable") && !str_connected_Wifi_encypt.contains("nopass"))
        {
            if (str_connected_Wifi_password != null && !str_connected_Wifi_password.equals(""))
                m_password.setText(str_connected_Wifi_password);
        }
        // The watcher is attached after the prefill, so a prefilled password shows no strength
        // message until the user edits it.
        m_password.addTextChangedListener(password_judger);

        m_btn_next_page.setOnClickListener(btn_launch_next_to_account_setting);
        m_btn_cancel.setOnClickListener(btn_launch_cancel_set_Wifi);

        m_wizard_setup_guest_wifi_enable.setOnCheckedChangeListener(guest_wifi_status_change);
        m_guest_password.addTextChangedListener(guest_password_judger);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Compares the mode from the Intent against four mode strings. Mesh root and AP get the
        // same progress image and the normal group, mesh node gets the mesh node group, and range
        // extender gets the range group. If no mode matches, the images and groups keep their
        // layout defaults.
        if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_root)))
        {
            // Devices above API level 23 get one drawable and older ones get its _png variant; the
            // same split is used for each image below.
            if(android.os.Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2_png);

            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_mesh_node)))
        {
            if(android.os.Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_2_png);

            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.VISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_ap)))
        {
            if(android.os.Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_2_png);

            m_normal_group.setVisibility(View.VISIBLE);
            m_range_group.setVisibility(View.INVISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }
        else if(str_operation_mode.equals(getContext().getResources().getString(R.string.operation_range_extender)))
        {
            if(android.os.Build.VERSION.SDK_INT > 23)
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_2);
            else
                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_2_png);
            m_normal_group.setVisibility(View.INVISIBLE);
            m_range_group.setVisibility(View.VISIBLE);
            m_mesh_node_group.setVisibility(View.INVISIBLE);
        }

        if(android.os.Build.VERSION.SDK_INT > 23)
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_network);
        else
            m_wizard_icon.setImageResource(R.drawable.ic_altabex_network_2_png);

        // Applies the same row visibility and button anchoring as guest_wifi_status_change for the
        // switch's current state, so the layout matches the switch each time the page starts.
        if(m_wizard_setup_guest_wifi_enable.isChecked())
        {
            m_til_guest_password_row.setVisibility(View.VISIBLE);
            m_til_guest_ssid.setVisibility(View.VISIBLE);
            m_til_guest_password.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layout  = (RelativeLayout.LayoutParams)m_btn_group.getLayoutParams();
            layout.addRule(RelativeLayout.BELOW, R.id.til_guest_password_row);
            m_btn_group.setLayoutParams(layout);
        }
        else
        {
            m_til_guest_password_row.setVisibility(View.GONE);
            m_til_guest_ssid.setVisibility(View.GONE);
            m_til_guest_password.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layout  = (RelativeLayout.LayoutParams)m_btn_group.getLayoutParams();
            layout.addRule(RelativeLayout.BELOW, R.id.wizard_setup_guest_wifi_enable_layout);
            m_btn_group.setLayoutParams(layout);
        }

        Log.d("VigorAP", "Wizard WiFi Info:onStart() Finish");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Log.d("VigorAP", "Wizard WiFi Info:onStop()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "Wizard WiFi Info:onDestroy()");
    }

    /**
     * Returns the page most recently created, not necessarily the caller; this file uses it for
     * every resource string lookup.
     */
    public static Context getContext()
    {
        Log.d("VigorAP", "Wizard WiFi Info: getContext");
        return m_page_context;
    }

    /**
     * Checks run in order and the first failure wins. An empty or null SSID or password gives 2. A
     * password under 8 characters gives 3. When the guest switch is on, an empty guest field gives
     * 4 and a short guest password gives 5. Otherwise it returns 1. For example, SSID "home" with
     * password "abc1234" returns 3. The strength calls also refresh the error text under the
     * fields.
     */
    private int check_info()
    {
        if(str_Wifi_name == null || str_Wifi_name.equals("") || str_Wifi_password == null || str_Wifi_password.equals(""))
            return 2;
        else if(!check_password(str_Wifi_password))
            return 3;
        else
        {
            if(m_wizard_setup_guest_wifi_enable.isChecked())
            {
                if(str_guest_Wifi_name == null || str_guest_Wifi_name.equals("") || str_guest_Wifi_password == null || str_guest_Wifi_password.equals(""))
                    return 4;
                else if(!check_guest_password(str_guest_Wifi_password))
                    return 5;
            }

            return 1;
        }
    }

    /**
     * Asks judge_password_strength for a level and shows the matching message under the mesh
     * password: levels 1, 2 and 3 pick one of three strings, 0 leaves the current error as it is,
     * and any other value sets an empty error. The return value depends only on length, so
     * "abcdefgh" (8 characters) passes and "abc1234" (7) fails, whatever the level.
     */
    private boolean check_password(String pw)
    {
        judge_password_strength m_judger = new judge_password_strength();
        int strength_level = m_judger.judge_password(pw);
        switch(strength_level)
        {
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
                break;
        }
        if(pw.length() < 8)
            return false;
        else
            return true;
    }

    /**
     * Same level-to-message mapping and 8-character length rule as check_password, but the message
     * goes to the guest password layout.
     */
    private boolean check_guest_password(String pw)
    {
        judge_password_strength m_judger = new judge_password_strength();
        int strength_level = m_judger.judge_password(pw);
        switch(strength_level)
        {
            case 0:
                break;
            case 1:
                m_til_guest_password.setError(getContext().getResources().getString(R.string.error_password_unsafe));
                break;
            case 2:
                m_til_guest_password.setError(getContext().getResources().getString(R.string.error_password_safe));
                break;
            case 3:
                m_til_guest_password.setError(getContext().getResources().getString(R.string.error_password_good));
                break;
            default:
                m_til_guest_password.setError("");
                break;
        }
        if(pw.length() < 8)
            return false;
        else
            return true;
    }
}
