/*
 * Shows a static "about" page from its layout and logs its start, stop and destroy events; it has
 * no state or user logic.
 */
package com.Altabex.altabex.vigormesh;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

public class show_about_app_about_altabex extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_about_app_about_altabex);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        Log.d("VigorAP", "Main show app about altabex:onStart()");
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
        Log.d("VigorAP", "Main show app about altabex:onStop()");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        Log.d("VigorAP", "Main show app about altabex:onDestroy()");
    }
}
