package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * Shown when a request finds Wi-Fi unavailable: says so, goes back to the screen that opened it,
 * or opens the system's Wi-Fi settings. It sends no request.
 */
public class NetworkErrorHint extends AppCompatActivity {

    private Button m_btn_back;
    private Button m_btn_wifi_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_error_hint);

        Log.d("VigorAP", "NetworkErrorHint: onCreate()");

        m_btn_back = (Button) findViewById(R.id.network_error_hint_back);
        m_btn_wifi_settings = (Button) findViewById(R.id.network_error_hint_wifi_settings);

        m_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to whichever screen opened this one.
                finish();
            }
        });

        m_btn_wifi_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays open underneath, so coming back from settings lands here.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }
}
