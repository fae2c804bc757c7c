/*
 * Shows a single client group: its name, how many stations it holds, whether a schedule profile
 * points at it, and a list of its stations. The group arrives as intent extras, and the station
 * details are looked up in the selected device's object-batch parameters through DataManager.
 * Editing opens ClientGroupSetup with request code 1, and onActivityResult rebuilds the list and
 * labels from the values it returns. The schedule row opens ClientPauseSchedule for the same
 * groupIndex.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Manager.DataManager;

import java.util.ArrayList;

public class ClientGroupDetail extends AppCompatActivity {

    private TextView mEditGroup;
    private TextView mGroupName;
    private TextView mStationNum;
    private TextView mScheduleStatus;

    private ConstraintLayout mScheduleLayout;

    private RecyclerView mStationList;
    private ArrayList<StationListItem> mMyStations;
    private String groupName;
    /**
     * Station identifiers joined by ':'. setDevGroupList splits on that character to know which
     * batch entries to show.
     */
    private String stations;
    private int stationNum;
    /**
     * Compared with the last field of each schedule profile in checkSchedule and passed on to the
     * edit and schedule screens.
     */
    private int groupIndex;

    /**
     * Request code 1 here must match the check in onActivityResult, or the edited values are never
     * applied.
     */
    View.OnClickListener editGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent editIntent = new Intent(ClientGroupDetail.this, ClientGroupSetup.class);
            editIntent.putExtra("groupName", groupName);
            editIntent.putExtra("stations", stations);
            editIntent.putExtra("groupIndex", groupIndex);
            startActivityForResult(editIntent, 1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_group_detail);

        mEditGroup = (TextView)findViewById(R.id.client_group_detail_edit);
        mGroupName = (TextView)findViewById(R.id.client_group_detail_group_name);
        mStationNum = (TextView)findViewById(R.id.client_group_detail_station_num);
        mScheduleStatus = (TextView)findViewById(R.id.client_group_detail_schedule_status);

        mScheduleLayout = (ConstraintLayout)findViewById(R.id.client_group_detail_schedule_layout);

        mStationList = (RecyclerView)findViewById(R.id.client_group_detail_station_list);

        Intent previous = getIntent();
        groupName = previous.getStringExtra("groupName");
        stations = previous.getStringExtra("stations");
        // A missing extra gives 0, which the branch below renders as "0 Client". Only counts above
        // 1 get the plural.
        stationNum = previous.getIntExtra("stationNum", 0);
        groupIndex = previous.getIntExtra("groupIndex", 0);
        String nString;

        if(stationNum > 1)
            nString = stationNum + " Clients";
        else
            nString = stationNum + " Client";

        // Must run before the adapter is set below, because it is what fills mMyStations. A
        // missing "stations" extra leaves the string null, and split then throws.
        setDevGroupList(stations);

        mEditGroup.setOnClickListener(editGroupClickListener);
        mGroupName.setText(groupName);
        mStationNum.setText(nString);
        if(checkSchedule()){
            mScheduleStatus.setVisibility(View.VISIBLE);
        }else{
            mScheduleStatus.setVisibility(View.GONE);
        }
        mScheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ClientGroupDetail.this, ClientPauseSchedule.class);
                intent.putExtra("groupIndex", groupIndex);
                startActivity(intent);
            }
        });

        mStationList.setLayoutManager(new LinearLayoutManager(this));
        mStationList.setAdapter(new ClientGroupSetupListAdapter(mMyStations));
        mStationList.setNestedScrollingEnabled(false);
    }

    private void setDevGroupList(String stations){
        Log.d("VigorAP", "ClientGroupDetail(): setDevGroupList()");
        // A fresh list on each call, so a rebuild after editing replaces the stations instead of
        // adding to them.
        mMyStations = new ArrayList<>();
        ArrayList<String> obList = new ArrayList<>();
        String [] staArray = stations.split(":");
        // Each batch is read as a separate parameter. A count of 0 skips the loop and leaves the
        // station list empty.
        int nEntries = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatchNumberOfEntries");

        for(int i=0; i<nEntries; i++){
            // The first batch has its first '1' replaced by ';' and later batches drop their first
            // character. Either way, each entry is expected to start with ';', which the lookup
            // below relies on.
            if(i == 0) {
                obList.add((DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                        "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch." + (i + 1) + ".List").replaceFirst("1", ";")));
            }else{
                obList.add((DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                        "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch." + (i + 1) + ".List").substring(1)));
            }

            // Every station is checked against every batch, so a station found in two batches is
            // added twice.
            for(String sta : staArray){
                if(obList.get(i).contains(";" + sta + ",")){
                    // The +1 skips the leading ';'. For example, with ";AA,x,y;BB,p,q" and sta
                    // "AA", sIdx is 1 and eIdx is 7, which gives "AA,x,y".
                    int sIdx = obList.get(i).indexOf(";" + sta + ",") + 1;
                    int eIdx = obList.get(i).indexOf(";", sIdx);
                    String staInfo;

                    // The last entry in a batch has no trailing ';', so the text runs to the end
                    // of the string.
                    if(eIdx == -1)
                        staInfo = obList.get(i).substring(sIdx);
                    else
                        staInfo = obList.get(i).substring(sIdx, eIdx);

                    String sAttribute [] = staInfo.split(",");

                    // The fields are passed in reverse order, 2, 1, 0. An entry with fewer than
                    // three comma-separated fields throws ArrayIndexOutOfBoundsException.
                    StationListItem station = new StationListItem(sAttribute[2], sAttribute[1], sAttribute[0], true, false);
                    mMyStations.add(station);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == 1){
            // On RESULT_OK, data is read without a null check.
            if(resultCode == RESULT_OK) {
                stations = data.getStringExtra("stations");
                groupName = data.getStringExtra("groupName");
                setDevGroupList(stations);
                String nString;
                // The count comes from the rebuilt list, not from the original stationNum extra,
                // so it follows the edit.
                if(mMyStations.size() > 1)
                    nString = mMyStations.size() + " Clients";
                else
                    nString = mMyStations.size() + " Client";
                mGroupName.setText(groupName);
                mStationNum.setText(nString);
                mStationList.setAdapter(new ClientGroupSetupListAdapter(mMyStations));
            }
        }
    }

    private boolean checkSchedule(){
        // Profiles are numbered from 1 through schedule_num inclusive.
        for (int i=1; i<= general_property.schedule_num; i++){
            String[] profileData = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                    "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile." + i + ".All").split(";");
            // The last ';' field of a profile is read as a group index. A field that is not a
            // number throws NumberFormatException. The first match returns true.
            if(Integer.parseInt(profileData[profileData.length - 1]) == groupIndex)
                return true;
        }
        return false;
    }
}
