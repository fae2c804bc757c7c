/*
 * Binds group items to rows that show the name and client count. Tapping a row opens
 * ClientGroupDetail with the group's extras. A long press offers Modify, which does the same, or
 * Delete, which starts a device request and drops the row right away. Binding and counting always
 * read selectedGroupList, which the name filter swaps out, while groupList stays the unfiltered
 * source. Deleting also rewrites MainClient's group-count label, so MainClient must have a live
 * instance.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class ClientGroupListAdapter extends RecyclerView.Adapter<ClientGroupListAdapter.ViewHolder> implements Filterable {

    private final ArrayList<GroupListItem> groupList;
    private ArrayList<GroupListItem> selectedGroupList;
    private GroupFilter groupFilter;

    public ClientGroupListAdapter(ArrayList<GroupListItem> groupList){
        this.groupList = groupList;
        // Both fields refer to the same list until a non-empty filter runs. Until then, removeAt
        // also removes the item from groupList.
        this.selectedGroupList = this.groupList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        View groupView = inflater.inflate(R.layout.client_group_item, parent, false);

        return new ViewHolder(groupView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Reads the filtered view, so position counts within the filtered rows, not the full list.
        final GroupListItem groupListItem = selectedGroupList.get(position);

        String nString = "Clients" + " : " + groupListItem.getClientNum();

        holder.groupName.setText(groupListItem.getName());
        holder.groupClientNum.setText(nString);

        // These extra keys must match the ones ClientGroupDetail reads in onCreate.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ClientGroupDetail.class);
                intent.putExtra("groupName", groupListItem.getName());
                intent.putExtra("stations", groupListItem.getStations());
                intent.putExtra("stationNum", groupListItem.getClientNum());
                intent.putExtra("groupIndex", groupListItem.getIndex());
                view.getContext().startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(groupListItem.getName());
                // which follows the order of the items in R.array.schedule_action. Only 0 and 1
                // are handled, and any other index does nothing.
                builder.setItems(R.array.schedule_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case 0 : // Modify
                                Intent intent = new Intent(v.getContext(), ClientGroupDetail.class);
                                intent.putExtra("groupName", groupListItem.getName());
                                intent.putExtra("stations", groupListItem.getStations());
                                intent.putExtra("stationNum", groupListItem.getClientNum());
                                intent.putExtra("groupIndex", groupListItem.getIndex());
                                v.getContext().startActivity(intent);
                                break;
                            case 1 : // Delete
                                // The group is named through a shared static field set just before
                                // the request. saveDeleteGroup takes no index of its own.
                                general_property.del_group_index = groupListItem.getIndex();
                                saveDeleteGroup();
                                // The row is removed locally at once, without waiting for the
                                // device's reply. position is the value captured when this row was
                                // last bound.
                                removeAt(position);
                                // The label shows the count after removal, so 3 rows become "2".
                                MainClient.get_instance().getmGroupNum().setText(String.valueOf(getItemCount()));
                                break;
                        }
                    }
                });
                builder.show();
                // Returning true consumes the long press so the click listener does not fire.
                return true;
            }
        });

    }

    private void saveDeleteGroup(){
        // The application object supplies the protocol, URL, MAC and credentials that the Client
        // connects with.
        device_info g_device_info = (device_info) MainClient.get_instance().getApplicationContext();
        Queue<FSMStates> fsm = new LinkedList<>();

        // The queue runs in insertion order: first send DeleteDevGroup, then finish with the
        // SaveComplete UI action.
        fsm.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.DeleteDevGroup, null));
        fsm.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));

        // The progress dialog is created and shown on MainClient before the client starts.
        MainClient.get_instance().setDialog(custom_progress_dialog.create_dialog(MainClient.get_instance()));
        MainClient.get_instance().getDialog().set_message(MainClient.get_instance().getResources().getString(R.string.dialog_message_apply_setting));
        MainClient.get_instance().getDialog().show();

        Client myClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), fsm, true, MainClient.get_instance()),
                g_device_info.get_tr069_protocol(), g_device_info.get_tr069_url(), g_device_info.get_device_mac(), g_device_info.get_device_account(), g_device_info.get_device_pwd());
        myClient.start();
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than throwing if no list is set.
        return (selectedGroupList != null ?selectedGroupList.size() : 0);
    }

    @Override
    public Filter getFilter() {
        // Built lazily and reused, so every getFilter call returns the same instance.
        if(groupFilter == null){
            groupFilter = new GroupFilter();
        }
        return groupFilter;
    }

    public void removeAt(int position) {
        selectedGroupList.remove(position);
        notifyItemRemoved(position);
        // Rebinds the rows after the removed one so that their listeners capture the shifted
        // positions. For example, deleting row 1 of 4 makes the old row 2 rebind as position 1.
        notifyItemRangeChanged(position, selectedGroupList.size());
    }

    class GroupFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            Log.d("VigorAP", "ClientGroupListAdapter: GroupFilter performFiltering()");
            ArrayList<GroupListItem> filteredList = new ArrayList<>();
            FilterResults filterResults = new FilterResults();
            // An empty query hands back groupList itself rather than a copy, so after this the two
            // fields share one list again.
            if(charSequence.toString().isEmpty()){
                filteredList = groupList;
            }else{
                for(GroupListItem groupListItem : groupList){
                    // Case-insensitive substring match on the name, so "kid" matches "Kids Room".
                    if(groupListItem.getName().toLowerCase().contains(String.valueOf(charSequence).toLowerCase())){
                        filteredList.add(groupListItem);
                    }
                }
            }
            filterResults.values = filteredList;
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            Log.d("VigorAP", "ClientGroupListAdapter: GroupFilter publishResults()");
            // The whole visible list is replaced, so notifyDataSetChanged rebinds every row.
            selectedGroupList = (ArrayList<GroupListItem>) filterResults.values;
            notifyDataSetChanged();
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView groupName;
        public TextView groupClientNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            groupName = (TextView)itemView.findViewById(R.id.client_group_name);
            groupClientNum = (TextView)itemView.findViewById(R.id.client_group_station_num);
        }
    }
}
