/*
 * Screen that, based on the device's operation mode, shows a setup menu with three image buttons,
 * each opening its own setup activity. onCreate looks up the views and attaches the click
 * listeners, which are field initializers and so already exist. Each onStart then sets the icons
 * for the running API level and picks the page title and usage texts from the shared
 * general_property.operation_mode. Apart from logging, the later lifecycle methods only call
 * through to the superclass.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class main_show_setup extends AppCompatActivity
{
    // Page manager
    private TextView m_page_title;

    /**
     * Both usage texts are rewritten on every onStart: cleared for the AP, Range Extender and Mesh
     * Node modes, filled for Mesh Root modes, and left as the layout sets them for any other mode.
     */
    private TextView m_usage_text_a;
    private TextView m_usage_text_b;
    private ImageView m_img_title_icon;
    private ImageButton m_btn_wlan_setup;
    private ImageButton m_btn_tro69_setup;
    private ImageButton m_btn_management_setup;

    /**
     * Each of the three listeners builds an explicit Intent with no extras and starts the matching
     * setup activity on top of this one; this screen is not finished, so Back returns here.
     */
    private View.OnClickListener btn_launch_wlan_setup = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Main show search mesh nodes:btn_launch_wlan_setup()");
            Intent mIntent = new Intent();
            mIntent.setClass(main_show_setup.this, main_setup_wlan_setup.class);
            startActivity(mIntent);
        }
    };

    private View.OnClickListener btn_launch_management_setup = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Main show search mesh nodes:btn_launch_management_setup()");
            Intent mIntent = new Intent();
            mIntent.setClass(main_show_setup.this, main_setup_management_setup.class);
            startActivity(mIntent);
        }
    };

    private View.OnClickListener btn_launch_tr069setup = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Log.d("VigorAP", "Main show search mesh nodes:btn_launch_tr069setup()");
            Intent mIntent = new Intent();
            mIntent.setClass(main_show_setup.this, main_setup_tr069_setup.class);
            startActivity(mIntent);
        }
    };

    /**
     * The view fields are only valid after this runs; onStart reads them, so the Android order
     * onCreate then onStart must hold.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_show_setup);

        Log.d("VigorAP", "Main show search mesh nodes:onCreate()");

        /** Find the view id when the activity started. */
        m_page_title = findViewById(R.id.title_device_setup);
        m_img_title_icon = findViewById(R.id.img_device_setup);
        m_btn_tro69_setup = findViewById(R.id.btn_open_TR069_setup);
        m_btn_management_setup = findViewById(R.id.btn_open_management_setup);
        m_btn_wlan_setup = findViewById(R.id.btn_open_WLAN_setup);
        m_usage_text_a = findViewById(R.id.title_device_setup_usage);
        m_usage_text_b = findViewById(R.id.title_device_setup_usage2);
        m_btn_wlan_setup.setOnClickListener(btn_launch_wlan_setup);
        m_btn_management_setup.setOnClickListener(btn_launch_management_setup);
        m_btn_tro69_setup.setOnClickListener(btn_launch_tr069setup);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        Log.d("VigorAP", "Main show search mesh nodes:onStart()");

        // The SDK check is repeated on every onStart, so the icons are set each time the screen
        // becomes visible. API levels above 23 (24 and up) get the plain drawables, and 23 or
        // below get the _png variants.
        if(android.os.Build.VERSION.SDK_INT>23)
        {
            m_img_title_icon.setImageResource(R.drawable.ic_altabex_setup_device_square);
            m_btn_tro69_setup.setImageResource(R.drawable.ic_altabex_tr069);
            m_btn_management_setup.setImageResource(R.drawable.ic_altabex_manage);
            m_btn_wlan_setup.setImageResource(R.drawable.ic_altabex_wlan);
        }
        else
        {
            m_img_title_icon.setImageResource(R.drawable.ic_altabex_setup_device_png);
            m_btn_tro69_setup.setImageResource(R.drawable.ic_altabex_tr069_png);
            m_btn_management_setup.setImageResource(R.drawable.ic_altabex_manage_png);
            m_btn_wlan_setup.setImageResource(R.drawable.ic_altabex_wlan_png);
        }

        // The first three modes must match exactly, with matching case, while the Mesh Root branch
        // only needs the substring. For example, "Mesh Root (Primary)" takes the second branch,
        // but "AP Mode" matches neither and leaves the title and texts unchanged.
        if(general_property.operation_mode.equals("AP")
                || general_property.operation_mode.equals("Range Extender")
                || general_property.operation_mode.equals("Mesh Node"))
        {
            m_page_title.setText(R.string.title_device_setup);
            m_usage_text_a.setText("");
            m_usage_text_b.setText("");
        } else  if(general_property.operation_mode.contains("Mesh Root")) {
            m_page_title.setText(R.string.title_configure_mesh_group);
            m_usage_text_a.setText(R.string.title_device_setup_usage);
            m_usage_text_b.setText(R.string.title_device_setup_usage2);
        }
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
        Log.d("VigorAP", "Main show search mesh nodes:onStop()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "Main show search mesh nodes:onDestroy()");
    }
}
