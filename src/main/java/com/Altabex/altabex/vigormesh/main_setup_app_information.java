/*
 * Fills in the installed version name once in onCreate and wires three buttons. Each button only
 * starts its own information page on top of this one, so going back returns here.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * About page of the main_info flow: shows the app's version and opens the licence, about and
 * service policy pages. It sends no request.
 */
public class main_setup_app_information extends AppCompatActivity {

    /**
     * Looked up once in onCreate and kept for the activity's lifetime.
     */
    private TextView m_app_version;
    private Button m_btn_licence;
    private Button m_btn_about;
    private Button m_btn_service_policy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_setup_app_information);

        Log.d("VigorAP", "Main app information: onCreate()");

        m_app_version = (TextView) findViewById(R.id.app_information_version_value);
        m_btn_licence = (Button) findViewById(R.id.app_information_licence);
        m_btn_about = (Button) findViewById(R.id.app_information_about);
        m_btn_service_policy = (Button) findViewById(R.id.app_information_service_policy);

        // Read once at creation. The text shows an empty string when the version cannot be found.
        m_app_version.setText(get_app_version());

        // Each button opens a separate page; this screen stays underneath it.
        m_btn_licence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(main_setup_app_information.this, show_about_app_licence.class));
            }
        });

        m_btn_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(main_setup_app_information.this, show_about_app_about_altabex.class));
            }
        });

        m_btn_service_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(main_setup_app_information.this, show_about_app_service_policy.class));
            }
        });
    }

    /**
     * The versionName of this package; empty if the package manager does not know it.
     */
    private String get_app_version() {
        try {
            // With flags 0, getPackageInfo returns only the basic package record, which already
            // includes versionName.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // This screen's own package name is looked up, so this branch only guards the checked
            // exception and returns an empty text.
            Log.d("VigorAP", "Main app information: version not found");
            return "";
        }
    }
}
