package com.Altabex.altabex.vigormesh;

import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the phone's Wi-Fi scan results in a list. A fresh scan runs on create and again on each
 * press of the reload button.
 */
public class search_for_pure_ap_re extends AppCompatActivity {

    //define it's member here
    private Wifi_admin m_Wifi_admin;//create it's WiFi admin, used for find out avaliable SSID AP .
    private Button m_main_search_button;//launch search SSID
    private RecyclerView m_main_search_list_contents;//show  avaiable SSID
    private List<ScanResult> scan_result;//receive result from admin
    private ArrayList<search_ap_by_phone_adapter.ap_search_item> scan_result_list;//intermediary, set members here and pass adapter



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_for_pure_ap_re);
        Log.d("VigorAP","Search AP by phone:onCreate()");
        m_main_search_list_contents=(RecyclerView) findViewById(R.id.main_search_list_contents);
        m_main_search_button=(Button) findViewById(R.id.btn_reload);//get object from activity_search_for_pure_ap_re.xml, for this .java
        m_main_search_button.setOnClickListener(launch_search_again);//listener, on click action
        m_Wifi_admin=new Wifi_admin(this);//create admin for admin activity
        scan_result=m_Wifi_admin.get_Wifi_list();//storage get result
        // The list stays hidden until set_scan_result_list() attaches an adapter and makes it
        // visible again.
        m_main_search_list_contents.setVisibility(View.INVISIBLE);
        set_scan_result_list();//set member here, and pass it to adapter
    }
    @Override
    protected void onStart(){
        super.onStart();
        Log.d("VigorAP","Search AP by phone:onStart()");
    }
    @Override
    protected void onResume(){
        super.onResume();
    }
    @Override
    protected void onPause(){
        super.onPause();
    }
    @Override
    protected void onStop(){
        super.onStop();
        Log.d("VigorAP","Search AP by phone:onStop()");
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.d("VigorAP","Search AP by phone:onDestroy()");
    }

    //listener event define here
    private View.OnClickListener launch_search_again=new View.OnClickListener(){
        @Override
        public void onClick(View v){
            Log.d("VigorAP","Search AP by phone:launch_search_again()");
            // Replaces the previous results entirely, and every checked flag is reset by the
            // rebuild that follows.
            scan_result=m_Wifi_admin.get_Wifi_list();
            set_scan_result_list();//set member here, and pass it to adapter
        }
    };



    //Private add-on method here

    private void    set_scan_result_list(){
        Log.d("VigorAP","Search AP by phone:set_scan_result_list()");
        // A new list and a new adapter are created on each call, so the selection made under the
        // old adapter is lost. A null scan_result throws NullPointerException.
        scan_result_list=new ArrayList<>();
        for (int i=0;i<scan_result.size();i++){
            search_ap_by_phone_adapter.ap_search_item tmp=new search_ap_by_phone_adapter.ap_search_item(
                    false,
                    scan_result.get(i).SSID,
                    scan_result.get(i).BSSID,
                    scan_result.get(i).level,
                    scan_result.get(i).frequency,
                    scan_result.get(i).capabilities
                    );
            scan_result_list.add(tmp);
        }

        m_main_search_list_contents.setLayoutManager(new LinearLayoutManager(this));
        m_main_search_list_contents.setAdapter(new search_ap_by_phone_adapter(this,scan_result_list));
        m_main_search_list_contents.setVisibility(View.VISIBLE);
    }

}
