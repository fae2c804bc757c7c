/*
 * Shows discovered devices in a RecyclerView, where each row is one string with its fields split
 * by parentheses, and acts on a tap. Binding splits the row and fills in model, IP and mode.
 * Seven-field rows also write the shown list's size into a HomeSearch counter and pick a profile
 * icon. A tap either hands a three-field row back through data_transfer_interface or opens
 * ProfileSetup with the row's fields as extras. Three filters, each built on first use, narrow the
 * shown list, copy_discovered_list, by searching the full list, discovered_list, and then refresh
 * the view.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.HomeSearch;
import com.Altabex.altabex.vigormesh.ProfileSetup;
import com.Altabex.altabex.vigormesh.R;
import com.Altabex.altabex.vigormesh.general_property;
import com.Altabex.altabex.vigormesh.main_setup_group;

import java.util.ArrayList;
import java.util.List;

/**
 * Filterable asks only for getFilter; getSecondFilter and getThirdFilter add two more filters that
 * callers reach directly on this type.
 */
public class adapter_discover_ap_list extends RecyclerView.Adapter<adapter_discover_ap_list.ViewHolder> implements Filterable {

    private discover_ap_filter ap_filter;
    private discover_router_filter router_filter;
    private discover_switch_filter switch_filter;

    private LayoutInflater inflater;
    private Context m_discover_ap_list_context;
    /**
     * The full list as given; every filter searches this one.
     */
    private List<String> discovered_list;
    /**
     * The list the adapter shows, counts and reads on a tap. It starts as a copy of
     * discovered_list, so filtering it leaves the caller's list alone until an empty query assigns
     * discovered_list itself.
     */
    private List<String> copy_discovered_list;
    /**
     * Receives the whole row string when a three-field row is tapped.
     */
    private data_transfer_interface dtInterface;

    public adapter_discover_ap_list(Context context, List<String> list, data_transfer_interface passValue){
        m_discover_ap_list_context = context;
        dtInterface = passValue;
        this.discovered_list = list;
        this.copy_discovered_list = new ArrayList<String>(discovered_list);
        inflater = LayoutInflater.from(context);
    }

    public class ViewHolder  extends RecyclerView.ViewHolder{
        private TextView m_discovered_ap_ip;
        private TextView m_discovered_ap_model;
        private TextView m_discovered_ap_OPmode;
        private ImageView m_search_device_image_view;


        private ViewHolder(View itemView){
            super(itemView);
            m_discovered_ap_ip = (TextView) itemView.findViewById(R.id.search_device_ip);
            m_discovered_ap_model = (TextView) itemView.findViewById(R.id.search_device_model_name);
            m_discovered_ap_OPmode = (TextView) itemView.findViewById(R.id.search_device_op_mode);
            m_search_device_image_view = (ImageView) itemView.findViewById(R.id.search_device_image_view);

        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View discover_ap_list_item= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.search_device_item, viewGroup, false);
        return new ViewHolder(discover_ap_list_item);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
         /* Device fields are separated by parentheses. */
         final String[] ap_info = copy_discovered_list.get(position).split("\\(|\\)");
         // This is the size of the shown list, so after filtering the counter reports the filtered
         // count, not the full one.
         String total_num = String.valueOf(copy_discovered_list.size());

         // Login_page's rows have three fields, "Model(IP) mode"; other rows have seven.
         if(ap_info.length == 3) {
             viewHolder.m_discovered_ap_model.setText(ap_info[0]);
             viewHolder.m_discovered_ap_ip.setText(ap_info[1]);
             // trim drops the space that comes before the mode in the three-field form.
             viewHolder.m_discovered_ap_OPmode.setText(ap_info[2].trim());
         }
         if(ap_info.length == 7) {
             viewHolder.m_discovered_ap_ip.setText(ap_info[1]);
             viewHolder.m_discovered_ap_model.setText(ap_info[0]);

             // The device's kind (field 3: "1" router, "0" AP) decides which home-screen counter
             // shows the total; anything else counts as a switch.
             if(ap_info[3].equals("1")){
                 // Skipped when the list is shown from the setup-group flow; only the home search
                 // screen's counters are written.
                 if(!general_property.getFromMainSetupGroup) {
                     HomeSearch.m_home_search_router_counting.setText(total_num);
                 }
             }
             else if(ap_info[3].equals("0")){
                 if(!general_property.getFromMainSetupGroup) {
                     HomeSearch.m_home_search_ap_counting.setText(total_num);
                 }
             }
             else{
                 if(!general_property.getFromMainSetupGroup){
                     HomeSearch.m_home_search_switch_counting.setText(total_num);
                 }
             }

             // Kind "2" gets a blank mode; it is also the kind that a tap refuses below.
             viewHolder.m_discovered_ap_OPmode.setText(ap_info[3].equals("2")?"":ap_info[2]);

             // Field 5 equal to "1" picks the included-profile icon; any other value picks the
             // add-profile icon.
             if (ap_info[5].equals("1")) {
                 viewHolder.m_search_device_image_view.setImageResource(R.drawable.ic_include_profile);
             } else {
                 viewHolder.m_search_device_image_view.setImageResource(R.drawable.ic_add_profile);
             }
         }

         // Keeps this holder out of RecyclerView's reuse pool, so it is not handed to another
         // position together with its listener and icon.
         viewHolder.setIsRecyclable(false);

         // The listener uses ap_info from bind time to decide the row's form. It reads the row
         // string again at click time by adapter position, which follows any later filtering.
         viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 // NO_POSITION means the holder is not tied to an adapter row at the moment, for
                 // example during a data change, so the tap is ignored.
                 if (viewHolder.getAdapterPosition() == RecyclerView.NO_POSITION)
                     return;

                 // A three-field row is Login_page's choice of AP, handed back to it.
                 if (ap_info.length == 3) {
                     dtInterface.setValues(copy_discovered_list.get(viewHolder.getAdapterPosition()));
                     return;
                 }

                 // A new profile may be opened only while fewer than 10 exist; at 10 or more a
                 // profile-limit toast shows instead.
                 if (general_property.profile_num < 10) {

                     // Pass the selected item to the next page
                     String target_data = copy_discovered_list.get(viewHolder.getAdapterPosition());

                     // The seven fields of a discovered-device row; index 6 is the HTTPS port.
                     String[] selected_item = target_data.split("\\(|\\)");
                     String selected_model_name = selected_item[0];
                     String selected_ap_ip = selected_item[1];
                     String selected_op_mode = selected_item[2];
                     String select_is_router = selected_item[3];
                     String select_mac = selected_item[4];
                     // Field 5 is not passed on; it is used only to pick the icon during binding.
                     String selected_https_port = selected_item[6];

                     // Kind "2", the case counted as a switch, cannot start profile setup and gets
                     // a toast instead.
                     if (!select_is_router.equals("2")) {

                         // Both branches put the same six extras. They differ only in which
                         // context builds the Intent; the activity is started from the adapter's
                         // own context either way.
                         if (general_property.getFromMainSetupGroup) {
                             Intent senddata_intent = new Intent(main_setup_group.getContext(), ProfileSetup.class);
                             senddata_intent.putExtra("discover_device_adapter_selected_model_name", selected_model_name);
                             senddata_intent.putExtra("discover_device_adapter_selected_ap_ip", selected_ap_ip);
                             senddata_intent.putExtra("discover_device_adapter_selected_op_mode", selected_op_mode);
                             senddata_intent.putExtra("discover_device_adapter_is_router", select_is_router);
                             senddata_intent.putExtra("discover_device_adapter_selected_mac", select_mac);
                             senddata_intent.putExtra("discover_device_adapter_https_port", selected_https_port);
                             m_discover_ap_list_context.startActivity(senddata_intent);
                         } else {
                             Intent senddata_intent = new Intent(HomeSearch.getContext(), ProfileSetup.class);
                             senddata_intent.putExtra("discover_device_adapter_selected_model_name", selected_model_name);
                             senddata_intent.putExtra("discover_device_adapter_selected_ap_ip", selected_ap_ip);
                             senddata_intent.putExtra("discover_device_adapter_selected_op_mode", selected_op_mode);
                             senddata_intent.putExtra("discover_device_adapter_is_router", select_is_router);
                             senddata_intent.putExtra("discover_device_adapter_selected_mac", select_mac);
                             senddata_intent.putExtra("discover_device_adapter_https_port", selected_https_port);

                             m_discover_ap_list_context.startActivity(senddata_intent);

                         }
                     } else {
                         Toast.makeText(m_discover_ap_list_context, "Not Support.Cannot add Network for switch.", Toast.LENGTH_SHORT).show();
                     }
                 } else {
                     Toast.makeText(m_discover_ap_list_context, R.string.profile_limit, Toast.LENGTH_SHORT).show();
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
     * below do the same for their own filters.
     */
    public Filter getFilter(){
        Log.d("VigorAP","adapter_discover_ap_list: getFilter()");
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
                    String[] device_model_name =  ap.split("\\(|\\)");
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
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The view is replaced here, on the UI thread, from the filtered results.
            copy_discovered_list = (List<String>) results.values;
            notifyDataSetChanged();
        }
    }

    class discover_router_filter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String charString = constraint.toString();
            if(charString.isEmpty()){
                // An empty query makes the shown list discovered_list itself.
                copy_discovered_list = discovered_list;
            }else{
                List<String> filter_result_list = new ArrayList<>();
                for(String ap : discovered_list){
                    String[] device_model_name =  ap.split("\\(");
                    if(device_model_name[0].toLowerCase().contains(charString.toLowerCase())){
                        filter_result_list.add(ap);
                    }
                    copy_discovered_list = filter_result_list;
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = copy_discovered_list;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    }

    /**
     * Same matching as the router filter, on the model text before the first "("; it is a separate
     * instance returned by getThirdFilter.
     */
    class discover_switch_filter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String charString = constraint.toString();
            if(charString.isEmpty()){
                copy_discovered_list = discovered_list;
            }else{
                List<String> filter_result_list = new ArrayList<>();
                for(String ap : discovered_list){
                    String[] device_model_name =  ap.split("\\(");
                    if(device_model_name[0].toLowerCase().contains(charString.toLowerCase())){
                        filter_result_list.add(ap);
                    }
                    copy_discovered_list = filter_result_list;
                }
            }
            FilterResults filterResults = new FilterResults();
            filterResults.values = copy_discovered_list;
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            notifyDataSetChanged();
        }
    }

}
