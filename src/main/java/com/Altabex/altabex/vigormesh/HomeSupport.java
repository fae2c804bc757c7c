/*
 * Shows a list of supported device models with their firmware versions, plus a bottom navigation
 * bar for switching between the home screens. onCreate pairs each name in
 * general_property.supportModelList with the entry at the same position in supportVersionList,
 * wraps each pair in a SupportDevice, and gives the list to SupportListAdapter, which fills one
 * row per entry. Choosing another tab finishes this activity before opening the chosen screen with
 * no transition animation. Two Back presses within two seconds open welcome_page with a CloseApp
 * extra.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class HomeSupport extends AppCompatActivity {

    private ArrayList<SupportDevice> mSupportList = new ArrayList<>();
    private SupportListAdapter mSupportListAdapter;
    RecyclerView mSupportListView;
    TextView mModelTitle;
    TextView mVersionTitle;

    private long exitTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_support);

        mSupportListView = (RecyclerView) findViewById(R.id.home_support_list);
        mModelTitle = (TextView) findViewById(R.id.home_support_list_model);
        mVersionTitle = (TextView) findViewById(R.id.home_support_list_fw_version);

        TextViewCompat.setAutoSizeTextTypeWithDefaults(mVersionTitle, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        mVersionTitle.setTextSize(mVersionTitle.getTextSize());

        BottomNavigationView BottomNav = (BottomNavigationView) findViewById(R.id.home_bottom_nav);
        // The selection is set before the listener is attached, so marking the Support tab here
        // does not run the navigation code.
        BottomNav.setSelectedItemId(R.id.support);
        BottomNav.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        // Each other tab finishes this screen first, so tab switching replaces it
                        // instead of stacking it; overridePendingTransition(0, 0) turns off the
                        // switch animation.
                        switch (item.getItemId()) {
                            case R.id.search:
                                HomeSupport.this.finish();
                                startActivity(new Intent(getApplicationContext(), HomeSearch.class    ));
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.connect:
                                HomeSupport.this.finish();
                                startActivity(new Intent(getApplicationContext(), HomeConnect.class));
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.profile:
                                HomeSupport.this.finish();
                                startActivity(new Intent(getApplicationContext(), HomeProfile.class));
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.about:
                                HomeSupport.this.finish();
                                startActivity(new Intent(getApplicationContext(), HomeAbout.class));
                                overridePendingTransition(0, 0);
                                return true;
                            case R.id.support:
                                return true;
                        }
                        // Unknown item ids return false, so the bar does not show them as
                        // selected.
                        return false;
                    }
                });

        // supportVersionList needs at least as many entries as supportModelList, or get() throws.
        // A repeated model name reuses the version at its first position: with models [A, B, A]
        // and versions [1, 2, 3], both A rows show 1, because indexOf returns 0.
        for (String model : general_property.supportModelList) {
            SupportDevice device = new SupportDevice(model);
            device.setFwVersion(general_property.supportVersionList.get(general_property.supportModelList.indexOf(model)));
            mSupportList.add(device);
        }
        mSupportListAdapter = new SupportListAdapter(mSupportList);
        mSupportListView.setLayoutManager(new LinearLayoutManager(this));
        mSupportListView.setAdapter(mSupportListAdapter);


    }

    /**
     * One row's data: a model name given at construction and a firmware version set afterwards.
     */
    private class SupportDevice {
        private String modelName;
        private String fwVersion;
        SupportDevice(String model) {
            modelName = model;
        }
        public void setModelName(String model) { modelName = model; }
        public void setFwVersion(String version) { fwVersion = version; }
        public String getFwVersion() { return fwVersion; }
        public String getModelName() {
            return modelName;
        }
    }

    /**
     * Keeps the list it is given rather than a copy, so the rows always reflect mSupportList.
     */
    private class SupportListAdapter extends RecyclerView.Adapter<SupportListAdapter.ViewHolder> {
        private final List<SupportDevice> SupportList;

        public SupportListAdapter(ArrayList<SupportDevice> supportList) { SupportList = supportList; }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.support_list_item, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(final @NonNull ViewHolder holder, int position) {
            SupportDevice si = SupportList.get(position);
            holder.modelName.setText(si.getModelName());
            holder.fwVersion.setText(si.getFwVersion());

        }

        @Override
        public int getItemCount() { return SupportList.size(); }

        /**
         * Looks up the two text views once per inflated row, so binding only sets text.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView modelName;
            TextView fwVersion;
            public ViewHolder(@NonNull View view) {
                super(view);
                modelName = (TextView) view.findViewById(R.id.support_list_item_model);
                fwVersion = (TextView) view.findViewById(R.id.support_list_item_fwVersion);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        Log.d("VigorAP", "HomeSearch: onKeyDown()");
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if((System.currentTimeMillis()-exitTime) > 2000) {//如果两次按键时间间隔大于2秒，则不退出
                Toast.makeText(this, R.string.toast_leave_app, Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();//更新exitTime
            } else {
                Intent intent = new Intent(getApplicationContext(), welcome_page.class);
                // With CLEAR_TOP, if welcome_page is already in the task, the activities above it
                // are removed.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("CloseApp", true);
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
