/*
 * Shows the service policy page from its layout, with no other behavior.
 */
package com.Altabex.altabex.vigormesh;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class show_about_app_service_policy extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_about_app_service_policy);
    }
}
