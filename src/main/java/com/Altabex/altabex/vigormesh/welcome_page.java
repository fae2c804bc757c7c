/*
 * Splash screen that shows the app icon and opens HomeProfile after 1500 ms. It also acts as an
 * exit point: when started with the boolean extra "CloseApp" set to true, it finishes and ends the
 * process before anything else runs.
 */
package com.Altabex.altabex.vigormesh;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

public class welcome_page extends Activity {
    private TextView m_welcome_mes, m_app_version, m_app_copyright, m_app_name;
    private ImageView m_pre_loign_icon, m_pre_log_icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("VigorAP","Welcome Page:open APP");
        setContentView(R.layout.activity_welcome_page);


        if (getIntent().getExtras() != null) {
            // Other screens can end the whole app by starting this activity with CloseApp=true.
            if (getIntent().getExtras().getBoolean("CloseApp", false)== true){
                finish();
                System.exit(0);
            }
        }
        m_pre_loign_icon = (ImageView) findViewById(R.id.pre_loign_icon);

        // Above API 23 the vector drawable is used; older versions get the PNG variant.
        if (Build.VERSION.SDK_INT > 23) {
            m_pre_loign_icon.setImageResource(R.drawable.ic_mash_new_lading_icon);
        } else {
            m_pre_loign_icon.setImageResource(R.drawable.ic_mash_icon_welcome_png);
        }

        Log.d("VigorAP","Welcome Page:Create Finish");

        // A Handler created here posts to the main thread. The splash is not finished when
        // HomeProfile starts, so it stays in the back stack.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                startActivity(new Intent().setClass(welcome_page.this,HomeProfile.class));

            }
        }, 1500);

    }
}
