/*
 * Shows the app licence text: onCreate inflates the layout and looks up its views, and each
 * onStart reloads the licence from a bundled asset into the text view and installs the custom
 * toolbar as the action bar. The asset is read again on every start, so changing the file changes
 * what the page shows.
 */
package com.Altabex.altabex.vigormesh;

import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

public class show_about_app_licence extends AppCompatActivity
{
    private TextView m_licence_content;
    private DrawerLayout m_drawer_layout;
    private NavigationView m_navigation_view;
    private Toolbar m_custom_tool_bar;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_about_app_licence);
        m_licence_content = (TextView) findViewById(R.id.app_licence_context);
        m_drawer_layout = (DrawerLayout) findViewById(R.id.drawerLayout);
        m_navigation_view = (NavigationView) findViewById(R.id.navigation_view);
        m_custom_tool_bar = (Toolbar) findViewById(R.id.my_custom_tool_bar);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("VigorAP", "Main show app license:onStart()");

        read_assets_txt();
        set_drawer_and_toolbar();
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
        Log.d("VigorAP", "Main show app license:onStop()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "Main show app license:onDestroy()");
    }

    /**
     * Only writes a log line and is not called from this class.
     */
    private void read_license_file()
    {
        Log.d("VigorAP", "Main show app license:read_license_file()");
    }
    /**
     * Reads the whole asset into a buffer sized by available(), then decodes it with the platform
     * default charset. If opening or reading throws IOException, the flag stays false and the text
     * view keeps its existing content.
     */
    private void read_assets_txt()
    {
        String license_text = "";
        boolean read_assets_successfully = false;
        try
        {
            InputStream is = getAssets().open("AltaBex_LICENSE_VigorAP.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            license_text = new String(buffer);
            read_assets_successfully = true;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

        if(read_assets_successfully)
        {
            m_licence_content.setText(license_text);
        }
    }

    /**
     * Sets the toolbar title and its white text color before setSupportActionBar, so the action
     * bar shows them.
     */
    private void set_drawer_and_toolbar()
    {
        Log.d("VigorAP", "Main Info: On Start Finish");

        m_custom_tool_bar.setTitle(R.string.page_title_dashboard);
        m_custom_tool_bar.setTitleTextColor(getResources().getColor(R.color.white_word_color));
        setSupportActionBar(m_custom_tool_bar);
    }
}
