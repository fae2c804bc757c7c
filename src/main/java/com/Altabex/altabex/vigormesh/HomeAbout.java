/*
 * Shows the About tab of the home screens: a bottom navigation bar to switch tabs, a version
 * label, and three rows that open the licence screen or a web page in whatever app handles
 * ACTION_VIEW. Switching tabs finishes this activity and starts the chosen one, so the tabs
 * replace each other instead of stacking. The back key is taken over: one press shows a toast, and
 * a second press soon after starts welcome_page with a request to close the app.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class HomeAbout extends AppCompatActivity {
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press always
     * shows the toast, because the current time is far more than 2000 ms past 0.
     */
    private long exitTime = 0;

    private TextView mVersion;
    private ConstraintLayout mLicense;
    private ConstraintLayout mGuide;
    private ConstraintLayout mFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_about);

        mVersion = findViewById(R.id.home_about_version_value);
        mLicense = findViewById(R.id.home_about_license);
        mGuide = findViewById(R.id.home_about_guide);
        mFeedback = findViewById(R.id.home_about_feedback);

        BottomNavigationView bottomNavigationView = findViewById(R.id.home_bottom_nav);
        // The About tab is marked as selected before the listener is attached, so this call does
        // not run the switch below.
        bottomNavigationView.setSelectedItemId(R.id.about);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.connect:
                        // finish() runs before startActivity so this tab leaves the back stack;
                        // back from the new tab does not return here.
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeConnect.class));
                        overridePendingTransition(0, 0);//Disable Activity Switching Animation
                        return true;
                    case R.id.about:
                        // Already on this tab: the selection is consumed and nothing happens.
                        return true;
                    case R.id.support:
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeSupport.class));
                        overridePendingTransition(0, 0);//Disable Activity Switching Animation
                        return true;
                    case R.id.profile:
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeProfile.class));
                        overridePendingTransition(0, 0);//Disable Activity Switching Animation
                        return true;
                    case R.id.search:
                        finish();
                        startActivity(new Intent(getApplicationContext(), HomeSearch.class));
                        overridePendingTransition(0, 0);//Disable Activity Switching Animation
                        return true;
                }
                // Returning false for an unknown item leaves the bar's selection unchanged.
                return false;
            }
        });
        mVersion.setText("1.2.0");
        mLicense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), show_about_app_licence.class));
            }
        });
        mGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the guide page in a browser or other ACTION_VIEW handler; this activity
                // stays underneath and is shown again on return.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/support/knowledge-base/5683")));
            }
        });
        mFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/support/contact/")));
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d("VigorAP", "HomeAbout: onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A second back press within 2 seconds closes the app
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(this, R.string.toast_leave_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(getApplicationContext(), welcome_page.class);
                // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing welcome_page
                // so it comes to the front, and the CloseApp extra is passed for it to act on.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CloseApp", true);
                startActivity(intent);
            }
            // Returning true consumes the back key in both branches, so the default finish never
            // runs here; all other keys go to the superclass.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
