/*
 * One step of the setup wizard. Next opens choice_list_apply_mesh_nodes, and Cancel opens
 * MainDashboard. The back key also opens MainDashboard but, unlike the buttons, finishes this
 * screen as well. The wizard icon is set in onStart rather than onCreate, so it is applied again
 * every time the screen becomes visible.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class wizard_next_step_to_search extends AppCompatActivity {
    private ImageView m_wizard_setup_icon;
    private Button m_btn_next_page, m_btn_cancel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard_next_step_to_search);

        m_wizard_setup_icon = (ImageView) findViewById(R.id.wizard_setup_icon);


        m_btn_next_page = (Button) findViewById(R.id.btn_next_page);
        m_btn_cancel = (Button) findViewById(R.id.btn_cancel);

        m_btn_next_page.setOnClickListener(launch_search);
        m_btn_cancel.setOnClickListener(launch_main_info);

    }
    @Override
    protected void onStart() {
        super.onStart();

        // Above API 23 the vector magnifier is used; older versions load the PNG variant.
        if (Build.VERSION.SDK_INT > 23) {
            m_wizard_setup_icon.setImageResource(R.drawable.ic_altabex_magnifier);
        } else {
            m_wizard_setup_icon.setImageResource(R.drawable.ic_altabex_magnifier_png);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * This screen is not finished here, so pressing back on the node choice list returns to this
     * step.
     */
    private View.OnClickListener launch_search = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();

            intent.setClass(wizard_next_step_to_search.this, choice_list_apply_mesh_nodes.class);
            startActivity(intent);
        }
    };
    /**
     * The Cancel button leaves this activity in the stack under MainDashboard, while the back key
     * finishes it.
     */
    private View.OnClickListener launch_main_info = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(wizard_next_step_to_search.this, MainDashboard.class);
            startActivity(intent);
        }
    };
    public boolean onKeyDown(int KeyCode,KeyEvent keyEvent){

        if (KeyCode == KeyEvent.KEYCODE_BACK) {
            // Back always leads to MainDashboard instead of the previous screen, whatever opened
            // this wizard step.
            Intent intent = new Intent();

            intent.setClass(wizard_next_step_to_search.this, MainDashboard.class);
            startActivity(intent);
            // After finish(), the key still goes to the default handler, whose back handling
            // targets this same, already finishing activity.
            finish();
        }
        return super.onKeyDown(KeyCode, keyEvent);

    }
}
