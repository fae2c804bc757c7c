/*
 * Shows a list of stations as rows with an editable name, a MAC label and a check box, and writes
 * each edit straight back into the StationListItem objects of the list given to the constructor.
 * onCreateViewHolder inflates an empty row. onBindViewHolder fills the row from the item at that
 * position and attaches listeners tied to that item. getItemCount reads the size of the same list,
 * so the caller can read the edited names and flags from it afterwards.
 */
package com.Altabex.altabex.vigormesh;

import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ClientStationSetupListAdapter extends RecyclerView.Adapter<ClientStationSetupListAdapter.ViewHolder> {

    /**
     * Holds the very list the caller passed, not a copy, so edits made through the rows change the
     * caller's items.
     */
    private final ArrayList<StationListItem> stationList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextInputEditText stationName;
        public TextView stationMac;
        public CheckBox myStation;
        // Watcher bound to the current item, removed again when the holder is recycled
        TextWatcher nameWatcher;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            stationName = itemView.findViewById(R.id.client_setup_edit_name);
            stationMac = itemView.findViewById(R.id.client_station_setup_mac);
            myStation = itemView.findViewById(R.id.client_station_setup_check);
        }
    }

    public ClientStationSetupListAdapter(ArrayList<StationListItem> stationList) {
        this.stationList = stationList;
    }

    @NonNull
    @Override
    public ClientStationSetupListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.client_setup_station_item, viewGroup, false);
        ClientStationSetupListAdapter.ViewHolder holder = new ClientStationSetupListAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        final StationListItem stationListItem = stationList.get(i);
        // Old listeners are detached before the new values are set. Otherwise setText and
        // setChecked for this item would fire the watcher and check listener still tied to the
        // item this holder showed before, and overwrite that item's name and flag.
        if (viewHolder.nameWatcher != null) {
            viewHolder.stationName.removeTextChangedListener(viewHolder.nameWatcher);
        }
        viewHolder.myStation.setOnCheckedChangeListener(null);
        viewHolder.stationName.setText(stationListItem.getName());
        viewHolder.stationMac.setText(stationListItem.getMac());
        viewHolder.myStation.setChecked(stationListItem.isMyStation());

        // A new watcher is made on each bind so it captures this position's item; it is kept in
        // the holder so the next bind can remove it.
        viewHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke rewrites the item's name with the field's full current text, so
                // the item always matches what is on screen.
                stationListItem.setName(viewHolder.stationName.getText().toString());
            }
        };
        viewHolder.stationName.addTextChangedListener(viewHolder.nameWatcher);

        viewHolder.myStation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                stationListItem.setMyStation(isChecked);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap anywhere on the row flips the flag. setChecked then fires the check
                // listener above, which stores the same value again, so the item and the box stay
                // in step.
                if (stationListItem.isMyStation()) {
                    stationListItem.setMyStation(false);
                    viewHolder.myStation.setChecked(false);
                } else {
                    stationListItem.setMyStation(true);
                    viewHolder.myStation.setChecked(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stationList.size();
    }
}
