/*
 * Lets the user pick an operation mode in the setup wizard and forwards that choice, along with
 * the connection details it was launched with, to the next wizard page. onCreate reads the
 * incoming extras, picks which list of modes the spinner offers from general_property flags, and
 * wires the two buttons. Each spinner selection sets both a mode string and a numeric code, and
 * updates the icon, the progress image and which explanation group is visible. The next button
 * uses the numeric code to choose the next page and repackages every extra; cancel returns to the
 * profile or connection page, depending on where the wizard began.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

public class wizard_set_opmode extends AppCompatActivity
{
    private Spinner m_wizard_select_opmode;
    private ImageView m_wizard_select_opmode_icon;

    private Button m_btn_next_page;
    private Button m_btn_cancel;

    private ImageView m_progress_bar;

    private TextInputLayout m_til_mesh_group_name;
    private EditText m_mesh_group_name;

    private LinearLayout m_normal_group;
    private LinearLayout m_range_group;
    private LinearLayout m_mesh_node_group;

    /**
     * Mode text sent as the OP_MODE extra. It is set only by the spinner listener, from one of the
     * common_* strings, so it stays unset until a recognised item is selected.
     */
    private String str_opmode_type;
    /**
     * Read from the group-name field on every next press, even when that field is hidden, so
     * non-root modes forward whatever text the field holds.
     */
    private String str_group_name;

    /**
     * Numeric mode chosen by the spinner: 1 access point, 2 mesh root, 3 mesh node, 4 range
     * extender. It decides the next page and is 0 before any recognised selection.
     */
    private int m_opmode_type;

    /**
     * Connection details received from the launching page and passed through unchanged to the next
     * page.
     */
    private String str_connected_Wifi_name;
    private String str_connected_Wifi_password;
    private String str_connected_Wifi_encypt;
    private Boolean bool_wizard_with_pw;

    /**
     * Records where the wizard started; it decides the cancel destination and is also forwarded.
     * id is -1 when the launching intent carries no _id extra.
     */
    private Boolean fromProfile;
    private int id;


    private View.OnClickListener btn_launch_cancel = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Wizard Set Operation mode:btn_launch_cancel()");

            //IF CANCEL BTN PRESSED, NO PERFORM ANY SETUP AND BACK TO PROFILE OR WIFI CONNECT
            Intent data = new Intent();
            if(fromProfile){
                data.setClass(wizard_set_opmode.this, HomeProfile.class);
            }else{
                data.setClass(wizard_set_opmode.this, HomeConnect.class);
            }
            // Finishing removes this page from the back stack, so pressing back on the destination
            // does not reopen the mode picker; the intent built above is still started afterwards.
            finish();
            startActivity(data);
        }
    };

    /**
     * Advances only once a mode has been chosen; the data collected here and everything received
     * in onCreate go to the next page as extras.
     */
    private View.OnClickListener btn_launch_next_to_page = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Wizard Set Operation mode:btn_launch_next_to_page()");

            // An empty mode string means nothing usable was selected, so a toast asks for a choice
            // and no page is started.
            if (str_opmode_type.equals("")) {
                Toast.makeText(wizard_set_opmode.this, getContext().getResources().getString(R.string.toast_select_operation_mode), Toast.LENGTH_SHORT).show();
            }
            else
            {
                str_group_name = m_mesh_group_name.getText().toString();

                Intent data = new Intent();
                // Mesh node (3) skips the Wi-Fi information page and goes straight to the final
                // check page. Access point (1), mesh root (2) and range extender (4) all go to
                // set_wifi_info first.
                switch (m_opmode_type)
                {
                    case 1:
                        data.setClass(wizard_set_opmode.this, set_wifi_info.class);
                        break;
                    case 2:
                        data.setClass(wizard_set_opmode.this, set_wifi_info.class);
                        break;
                    case 3:
                        data.setClass(wizard_set_opmode.this, check_setting_and_finish.class);
                        break;
                    case 4:
                        data.setClass(wizard_set_opmode.this, set_wifi_info.class);
                        break;
                    default:
                        break;
                }

                // The keys repeat those read in onCreate, so the Wi-Fi details and the profile
                // origin travel unchanged from page to page, alongside the new OP_MODE and
                // GROUP_NAME values.
                data.putExtra("OP_MODE",str_opmode_type)
                        .putExtra("GROUP_NAME",str_group_name)
                        .putExtra("CONNECTED_WIFI_NAME",str_connected_Wifi_name)
                        .putExtra("CONNECTED_WIFI_PASSWORD",str_connected_Wifi_password)
                        .putExtra("CONNECTED_WIFI_ENCYPT",str_connected_Wifi_encypt)
                        .putExtra("WIZARD_WITH_PW",bool_wizard_with_pw)
                        .putExtra("fromProfile",fromProfile)
                        .putExtra("_id",id);


                // This page is not finished here, so pressing back on the next page returns to the
                // mode picker.
                startActivity(data);
            }
        }
    };

    /**
     * Holds the most recently created instance of this page for the static getContext, which the
     * listeners use to look up strings. It is set at the start of onCreate, before any listener
     * can run.
     */
    private static Context m_page_context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_set_opmode);

        Log.d("VigorAP", "Wizard Set Operation mode:onCreate()");

        m_page_context = this;

        // Missing extras give null strings and false flags.
        Intent intent = getIntent();
        str_connected_Wifi_name = intent.getStringExtra("CONNECTED_WIFI_NAME");
        str_connected_Wifi_password = intent.getStringExtra("CONNECTED_WIFI_PASSWORD");
        str_connected_Wifi_encypt = intent.getStringExtra("CONNECTED_WIFI_ENCYPT");
        bool_wizard_with_pw = intent.getBooleanExtra("WIZARD_WITH_PW", false);

        fromProfile = intent.getBooleanExtra("fromProfile", false);
        id = intent.getIntExtra("_id",-1);

        m_wizard_select_opmode      = (Spinner)findViewById(R.id.wizard_select_opmode);
        m_wizard_select_opmode_icon = (ImageView)findViewById(R.id.wizard_select_opmode_icon);
        m_btn_next_page             = (Button)findViewById(R.id.btn_next_page);
        m_btn_cancel                = (Button)findViewById(R.id.btn_cancel);
        m_progress_bar              = (ImageView)findViewById(R.id.wizard_setup_progressbar);

        m_til_mesh_group_name       = (TextInputLayout)findViewById(R.id.til_mesh_group_name);
        m_mesh_group_name           = (EditText)findViewById(R.id.mesh_group_name);

        m_normal_group              = (LinearLayout)findViewById(R.id.normal_group);
        m_range_group               = (LinearLayout)findViewById(R.id.range_extender_group);
        m_mesh_node_group           = (LinearLayout)findViewById(R.id.mesh_node_group);



        m_btn_next_page.setOnClickListener(btn_launch_next_to_page);
        m_btn_cancel.setOnClickListener(btn_launch_cancel);


        // The device kind decides which modes are offered. is_router limits the list to the
        // root-only array, is_no_root_ap uses the array without root, and otherwise the full list
        // is shown. is_router is tested first, so it wins if both flags are set.
        final ArrayAdapter<CharSequence> spinner_adapter;
        if( general_property.is_router ) {
            spinner_adapter = ArrayAdapter.createFromResource(this, R.array.operation_mode_only_root, R.layout.style_spinner_element);
        }else{
            if( general_property.is_no_root_ap ){
                spinner_adapter = ArrayAdapter.createFromResource(this, R.array.operation_mode_no_root, R.layout.style_spinner_element);
            }else {
                spinner_adapter = ArrayAdapter.createFromResource(this, R.array.operation_mode, R.layout.style_spinner_element);
            }
        }
        m_wizard_select_opmode.setAdapter(spinner_adapter);
        m_wizard_select_opmode.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Items are matched by their display text against string resources, so
                        // each entry in the chosen array must equal one of these four strings
                        // exactly. An item that matches none leaves the previous mode, icon and
                        // visibility unchanged.
                        if (spinner_adapter.getItem(position).equals(getContext().getResources().getString(R.string.operation_mesh_root))) {
                            // Above API 23 the plain drawables are used, and on API 23 and lower
                            // the _png variants; the same split repeats for every icon and
                            // progress image below.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_mesh_root_mode);
                            } else {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_mesh_root_mode_png);
                            }
                            str_opmode_type = getResources().getString(R.string.common_mesh_root);
                            m_opmode_type = 2;
                            // Only mesh root asks for a group name. The other modes hide the field
                            // with INVISIBLE, which still keeps its space in the layout.
                            m_til_mesh_group_name.setVisibility(View.VISIBLE);

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_1);
                            } else {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_1_png);
                            }

                            // Exactly one of the three explanation groups is visible per mode: the
                            // normal group for mesh root and access point, the node group for mesh
                            // node, and the range group for range extender.
                            m_normal_group.setVisibility(View.VISIBLE);
                            m_range_group.setVisibility(View.INVISIBLE);
                            m_mesh_node_group.setVisibility(View.INVISIBLE);
                        } else if (spinner_adapter.getItem(position).equals(getContext().getResources().getString(R.string.operation_mesh_node))) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_mesh_node_mode);
                            } else {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_mesh_node_mode_png);
                            }
                            str_opmode_type = getResources().getString(R.string.common_mesh_node);
                            m_til_mesh_group_name.setVisibility(View.INVISIBLE);
                            m_opmode_type = 3;

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_1);
                            } else {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress2_1_png);
                            }
                            m_normal_group.setVisibility(View.INVISIBLE);
                            m_range_group.setVisibility(View.INVISIBLE);
                            m_mesh_node_group.setVisibility(View.VISIBLE);
                        } else if (spinner_adapter.getItem(position).equals(getContext().getResources().getString(R.string.operation_ap))) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_ap_mode);
                            } else {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_ap_mode_png);
                            }
                            str_opmode_type = getResources().getString(R.string.common_pure_ap);
                            m_til_mesh_group_name.setVisibility(View.INVISIBLE);
                            m_opmode_type = 1;

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_1);
                            } else {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress4_1_png);
                            }
                            m_normal_group.setVisibility(View.VISIBLE);
                            m_range_group.setVisibility(View.INVISIBLE);
                            m_mesh_node_group.setVisibility(View.INVISIBLE);
                        } else if (spinner_adapter.getItem(position).equals(getContext().getResources().getString(R.string.operation_range_extender))) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_range_extender_mode);
                            } else {
                                m_wizard_select_opmode_icon.setImageResource(R.drawable.ic_altabex_range_extender_mode_png);
                            }
                            str_opmode_type = getResources().getString(R.string.common_range_extender);
                            m_til_mesh_group_name.setVisibility(View.INVISIBLE);
                            m_opmode_type = 4;

                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_1);
                            } else {
                                m_progress_bar.setImageResource(R.drawable.ic_altabex_progress5_1_png);
                            }
                            m_normal_group.setVisibility(View.INVISIBLE);
                            m_range_group.setVisibility(View.VISIBLE);
                            m_mesh_node_group.setVisibility(View.INVISIBLE);
                        }
                    }

                    // Nothing is cleared when the selection is lost, so the last chosen mode stays
                    // in effect.
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

    }

    /**
     * The lifecycle callbacks only log or call the superclass; no state is saved or restored
     * across them.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("VigorAP", "Wizard Set Operation mode:onStart()");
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
        Log.d("VigorAP", "Wizard Set Operation mode:onStop()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "Wizard Set Operation mode:onDestroy()");
    }

    //Page context
    private static Context getContext()
    {
        // Returns the static page reference set in onCreate and logs each call; it is null until
        // the first onCreate has run.
        Log.d("VigorAP", "Wizard Set Operation mode: getContext");
        return m_page_context;
    }
}
