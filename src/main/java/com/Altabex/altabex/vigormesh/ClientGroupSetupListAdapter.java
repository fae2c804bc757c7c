package com.Altabex.altabex.vigormesh;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a client group's stations: name and MAC, with a check box (shown when the item's
 * showCheckBox is set) that marks the station as a group member. The list is the caller's, so the
 * caller reads the choices from its own items.
 */
public class ClientGroupSetupListAdapter extends RecyclerView.Adapter<ClientGroupSetupListAdapter.ViewHolder> {

    /**
     * The caller's own list is kept, so checking a box changes the items ClientGroupSetup reads on
     * Save.
     */
    private final ArrayList<StationListItem> stationList;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView stationName;
        public TextView stationMac;
        public CheckBox groupMember;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            stationName = itemView.findViewById(R.id.client_group_setup_item_name);
            stationMac = itemView.findViewById(R.id.client_group_setup_item_mac);
            groupMember = itemView.findViewById(R.id.client_group_setup_item_check);
        }
    }

    public ClientGroupSetupListAdapter(ArrayList<StationListItem> stationList) {
        this.stationList = stationList;
    }

    @NonNull
    @Override
    public ClientGroupSetupListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.client_group_setup_item, viewGroup, false);
        return new ClientGroupSetupListAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, int i) {
        final StationListItem stationListItem = stationList.get(i);

        // Detach the old listener before setChecked so a recycled holder does not write into the
        // item it showed before.
        viewHolder.groupMember.setOnCheckedChangeListener(null);
        viewHolder.stationName.setText(stationListItem.getName());
        viewHolder.stationMac.setText(stationListItem.getMac());
        viewHolder.groupMember.setChecked(stationListItem.isGroupMember());

        // The listener is attached only for visible boxes, so hidden ones never write into their
        // item.
        if (stationListItem.isShowCheckBox()) {
            viewHolder.groupMember.setVisibility(View.VISIBLE);
            viewHolder.groupMember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    stationListItem.setGroupMember(isChecked);
                }
            });
            // A tap anywhere on the row toggles the check box, which updates the item.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This toggles from the item's state, and setChecked fires the listener above,
                    // so the item changes in one place.
                    viewHolder.groupMember.setChecked(!stationListItem.isGroupMember());
                }
            });
        } else {
            // Clearing the click listener matters because a recycled row may have been checkable
            // before.
            viewHolder.groupMember.setVisibility(View.GONE);
            viewHolder.itemView.setOnClickListener(null);
            viewHolder.itemView.setClickable(false);
        }
    }

    @Override
    public int getItemCount() {
        return stationList.size();
    }
}
