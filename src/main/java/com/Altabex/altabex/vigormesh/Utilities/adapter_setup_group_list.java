/*
 * Lists a setup group's devices in a RecyclerView, where each row is a comma-separated string.
 * Depending on the status passed in, a tap opens the firmware upgrade page or offers to reboot the
 * device. Binding shows the first three fields. A tap parses the whole row into static fields,
 * takes credentials from the row or from the app's device_info, and builds the Intent or the
 * reboot request from those statics. The reboot dialog reads them when OK is pressed. Three
 * filters, each built on first use, narrow the shown list by searching the full list and swap the
 * result in on publish.
 */
package com.Altabex.altabex.vigormesh.Utilities;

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

import com.Altabex.altabex.vigormesh.ApplicationStateManager;
import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Constants;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.HttpPacket;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.R;
import com.Altabex.altabex.vigormesh.main_setup_fw_upgrade;
import com.Altabex.altabex.vigormesh.main_setup_group;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class adapter_setup_group_list extends RecyclerView.Adapter<adapter_setup_group_list.ViewHolder> implements Filterable {
    /**
     * Shared by every instance. Each tap overwrites them, and the reboot dialog's OK handler reads
     * them when pressed, so it acts on the most recently tapped row.
     */
    private static String selected_device_name = "";
    private static String selected_model_name = "";
    private static String selected_op_mode = "";
    private static String selected_ap_ip = "";
    private static String selected_mac = "";
    private static String selected_https_port = "";
    private static String selected_is_router = "0";
    /**
     * Defaults until the first tap; every tap replaces both, either from the row or from
     * device_info.
     */
    private static String selected_username = "admin";
    private static String selected_password = "admin";
    /**
     * Reset to "N/A" on each tap and replaced only when the row has an eighth field.
     */
    private static String selected_sw_ver = "N/A";

    private discover_ap_filter ap_filter;
    private discover_router_filter router_filter;
    private discover_switch_filter switch_filter;
    private LayoutInflater inflater;
    private Context m_discover_ap_list_context;
    private List<String> discovered_list;
    /**
     * The list that is shown, counted and read on a tap; filters replace it, while discovered_list
     * stays the source they search.
     */
    private List<String> copy_discovered_list;
    private data_transfer_interface dtInterface;

    /**
     * 0 makes a tap open the firmware upgrade page and 1 makes it offer a reboot; any other value
     * only parses the row into the statics.
     */
    private int status;

    private static adapter_setup_group_list this_instance;

    public adapter_setup_group_list(Context context, List<String> list, int st, data_transfer_interface passValue){
        m_discover_ap_list_context = context;
        dtInterface = passValue;
        this.discovered_list = list;
        this.status = st;
        this.copy_discovered_list = new ArrayList<String>(discovered_list);
        inflater = LayoutInflater.from(context);
        // Creating the adapter also records the app state as main_setup_group.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_setup_group);
    }

    public class ViewHolder  extends RecyclerView.ViewHolder{
        private TextView m_setup_group_device_name;
        private TextView m_setup_group_device_model;
        private TextView m_setup_group_device_ip;
        private TextView m_setup_group_connect_status_view;

        private ViewHolder(View itemView){
            super(itemView);
            m_setup_group_device_name = (TextView) itemView.findViewById(R.id.setup_group_device_name);
            m_setup_group_device_model = (TextView) itemView.findViewById(R.id.setup_group_device_model);
            m_setup_group_device_ip = (TextView) itemView.findViewById(R.id.setup_group_device_ip);
            m_setup_group_connect_status_view = (TextView)itemView.findViewById(R.id.setup_group_connect_status_view);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View discover_ap_list_item= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.setup_group_device_item, viewGroup, false);
        return new ViewHolder(discover_ap_list_item);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        /* Only show Name, Model and IP. */
        final String[] ap_info = copy_discovered_list.get(position).split(",");
        // Rows with fewer than five fields leave the texts as inflated, though they still get a
        // click listener.
        if (ap_info.length >= 5) {
            viewHolder.m_setup_group_device_name.setText(ap_info[0]);
            viewHolder.m_setup_group_device_model.setText(ap_info[1]);
            viewHolder.m_setup_group_device_ip.setText(ap_info[2]);
        }

        // Keeps this holder out of RecyclerView's reuse pool, so it is not handed to another
        // position with its listener.
        viewHolder.setIsRecyclable(false);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            /* Launches the upgrade page or asks to reboot the device. */
            @Override
            public void onClick(final View view) {
                // The position is read at click time so it follows any filter applied after
                // binding; a tap while it is unknown is ignored.
                if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                String target_data = copy_discovered_list.get(viewHolder.getAdapterPosition());
                final String[] selected_item = target_data.split(",");
                // A tap needs at least seven fields: indexes 0 to 6 are read unconditionally, so a
                // shorter row throws here.
                selected_device_name = selected_item[0];
                selected_model_name = selected_item[1];
                selected_ap_ip = selected_item[2];
                selected_op_mode = selected_item[3];
                selected_mac = selected_item[4];
                selected_https_port = selected_item[5];
                selected_is_router = selected_item[6];
                selected_sw_ver = "N/A";
                // With eight or more fields, index 7 is the software version. An eight-field row
                // therefore gets its version from the row but its credentials from device_info
                // below.
                if (selected_item.length >= 8) {
                    selected_sw_ver = selected_item[7];
                }
                /* Username and password of the device. */
                if (selected_item.length >= 10) {
                    selected_username = selected_item[8];
                    selected_password = selected_item[9];
                } else {
                    // Fewer than ten fields: the credentials come from the application object,
                    // cast to device_info.
                    device_info dvi = (device_info) main_setup_group.get_instance().getApplicationContext();
                    /* Default username, password. */
                    selected_username = dvi.get_device_account();
                    selected_password = dvi.get_device_pwd();

                    // If either stored value is empty, both fall back to "admin", so a half-set
                    // pair is not sent.
                    if (selected_username.isEmpty() || selected_password.isEmpty()) {
                        selected_username = "admin";
                        selected_password = "admin";
                    }
                }

                if (status == 0) {
                    /* Upgrade FW. */
                    Intent senddata_intent = new Intent(view.getContext(), main_setup_fw_upgrade.class);
                    senddata_intent.putExtra("fromLocalDevice", 0);
                    senddata_intent.putExtra("selected_device_name", selected_device_name);
                    senddata_intent.putExtra("selected_model_name", selected_model_name);
                    senddata_intent.putExtra("selected_ap_ip", selected_ap_ip);
                    senddata_intent.putExtra("selected_op_mode", selected_op_mode);
                    senddata_intent.putExtra("selected_mac", selected_mac);
                    senddata_intent.putExtra("selected_https_port", selected_https_port);
                    senddata_intent.putExtra("selected_is_router", selected_is_router);
                    senddata_intent.putExtra("selected_sw_ver", selected_sw_ver);
                    senddata_intent.putExtra("selected_username", selected_username);
                    senddata_intent.putExtra("selected_password", selected_password);
                    view.getContext().startActivity(senddata_intent);

                } else if (status == 1) {
                    // The reboot is sent only on OK; Cancel just closes the dialog.
                    AlertDialog.Builder alert = new AlertDialog.Builder(view.getContext());
                    alert.setTitle("REBOOT");
                    alert.setMessage("Do you want to reboot your device?");
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                            device_info dvi = (device_info) main_setup_group.get_instance().getApplicationContext();
                            String selected_url = "";
                            if (selected_op_mode.contains("AP") || selected_is_router.equals("0")) {
                                selected_url = "https://" + selected_ap_ip + ":" + selected_https_port + "/cwm/VigorApp.html";
                            } else {
                                selected_url = "https://" + selected_ap_ip + ":" + selected_https_port + "/cwm/CRN.html";
                            }

                            // Two steps in queue order: send the SetReboot message, then a Done
                            // step that carries the SaveComplete UI action.
                            Queue<FSMStates> states = new LinkedList<>();
                            states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetReboot, null));
                            states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
                            // The static caller_dvi is set before the client is built and started.
                            HttpPacket.caller_dvi = dvi;
                            // The request is tagged with the CPE index that DataManager holds as
                            // current, not with one taken from the tapped row.
                            int CPEIndex = DataManager.getCurrentSelectedCPEIndex();
                            Client c = new Client(true, new Request(CPEIndex, states, true, main_setup_group.get_instance()), "https", selected_url, selected_mac, selected_username, selected_password);
                            c.start();
                        }
                    });
                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.

                        }
                    });
                    alert.show();
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return copy_discovered_list.size();
    }


    /**
     * Built on the first call and cached, so every call returns the same Filter; the two methods
     * below do the same.
     */
    public Filter getFilter(){
        Log.d("VigorAP","adapter_setup_group_list: getFilter()");
        if(ap_filter == null) {
            ap_filter = new discover_ap_filter();
        }
        return ap_filter;
    }

    public Filter getSecondFilter(){
        if(router_filter == null) {
            router_filter = new discover_router_filter();
        }
        return router_filter;
    }

    public Filter getThirdFilter(){
        if(switch_filter == null) {
            switch_filter = new discover_switch_filter();
        }
        return switch_filter;
    }

    class discover_ap_filter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on Filter's worker thread. A null constraint throws at toString, so the filter
            // is cleared with an empty string.
            String charString = constraint.toString();
            // This starting value is returned only for a non-empty query when discovered_list is
            // empty, because the loop replaces it on the first row.
            List<String> filtered_list = copy_discovered_list;
            if(charString.isEmpty()){
                // An empty query shows discovered_list itself, not a copy.
                filtered_list = discovered_list;
            }else{
                List<String> filter_result_list = new ArrayList<>();
                for(String ap : discovered_list){
                    String[] device_model_name =  ap.split(",");
                    // Case-insensitive substring match on field 0 or field 1; for example, the
                    // query "kit" keeps "Kitchen,Model,..." through its name. A row with no comma
                    // throws here unless field 0 already matched.
                    if(device_model_name[0].toLowerCase().contains(charString.toLowerCase()) || device_model_name[1].toLowerCase().contains(charString.toLowerCase())){
                        filter_result_list.add(ap);
                    }
                    filtered_list = filter_result_list;

                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered_list;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The shown list is swapped in just before the refresh, so
            // getItemCount and binding read the new list.
            copy_discovered_list = (List<String>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Matches on field 0 only, ignoring case; the switch filter below uses the same logic.
     */
    class discover_router_filter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String charString = constraint.toString();
            // As in the first filter, this value survives only for a non-empty query over an empty
            // discovered_list.
            List<String> filtered_list = copy_discovered_list;
            if(charString.isEmpty()){
                filtered_list = discovered_list;
            }else{
                List<String> filter_result_list = new ArrayList<>();
                for(String ap : discovered_list){
                    String[] device_model_name =  ap.split(",");
                    if(device_model_name[0].toLowerCase().contains(charString.toLowerCase())){
                        filter_result_list.add(ap);
                    }
                    filtered_list = filter_result_list;
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered_list;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            copy_discovered_list = (List<String>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Same field-0 matching as the router filter; it is a separate instance returned by
     * getThirdFilter.
     */
    class discover_switch_filter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String charString = constraint.toString();
            List<String> filtered_list = copy_discovered_list;
            if(charString.isEmpty()){
                filtered_list = discovered_list;
            }else{
                List<String> filter_result_list = new ArrayList<>();
                for(String ap : discovered_list){
                    String[] device_model_name =  ap.split(",");
                    if(device_model_name[0].toLowerCase().contains(charString.toLowerCase())){
                        filter_result_list.add(ap);
                    }
                    filtered_list = filter_result_list;
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = filtered_list;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            copy_discovered_list = (List<String>) results.values;
            notifyDataSetChanged();
        }
    }

}
