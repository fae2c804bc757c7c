/*
 * Turns a list of Wi-Fi scan entries into RecyclerView rows, each showing an entry's SSID, BSSID,
 * signal value, channel and a short authentication label. The list passed to the constructor is
 * stored by reference and is the state shared by getItemCount, onBindViewHolder and the click
 * handler, so the caller and this adapter see the same entry objects and the same is_checked
 * flags. onCreateViewHolder inflates one row per holder, onBindViewHolder fills it by position,
 * and two private helpers turn the raw frequency and capability string into display text.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class search_ap_by_phone_adapter extends RecyclerView.Adapter<search_ap_by_phone_adapter.ViewHolder>{
    private  Context m_ap_searched_element_context;
    /**
     * Entries are read by adapter position, so this list's order is the row order and its size is
     * the item count.
     */
    private  ArrayList<ap_search_item> m_ap_searched_list;
    private  final LayoutInflater inflater;
    private boolean  is_checked;
    private ArrayList<ap_search_item> m_ap_node_checked;


    //Constructor
    public search_ap_by_phone_adapter(Context tar,ArrayList<ap_search_item> set) {
        this.m_ap_searched_element_context = tar;
        this.inflater = LayoutInflater.from(this.m_ap_searched_element_context);
        this.m_ap_searched_list=set;
    }
    /**
     * One scan entry in the form the adapter needs; the fields are public and mutable, and
     * is_checked is the only one this adapter changes.
     */
    public static class ap_search_item{
        public String ssid;
        public String bssid;
        public String capabilities;
        public int frequency;
        public int rssi;
        public boolean is_checked;

        public ap_search_item(boolean is_search_item_checked, String search_item_ssid, String search_item_bssid,
                              int search_item_rssi, int search_item_frequency, String search_item_capabilities){
            this.is_checked=is_search_item_checked;
            this.ssid=search_item_ssid;
            this.bssid=search_item_bssid;
            this.rssi=search_item_rssi;
            this.frequency=search_item_frequency;
            this.capabilities=search_item_capabilities;

        }
    }

    /**
     * An inner, non-static class, so its click handler can reach the adapter's entry list
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public RelativeLayout m_ap_search_item_authentication_group;
        public TextView m_ap_search_item_ssid,m_ap_search_item_bssid,m_ap_search_item_rssi,m_ap_search_item_frequency,m_ap_search_item_capabilities;
        /**
         * Copied from the entry's is_checked during binding; nothing in this class reads it back.
         */
        public boolean m_ap_search_item_is_checked;
        public ViewHolder(View itemView) {
            //called for every view
            //initialize item view elements

            super(itemView);
            m_ap_search_item_authentication_group=(RelativeLayout) itemView.findViewById(R.id.ap_search_group);
            m_ap_search_item_ssid=(TextView) itemView.findViewById(R.id.ap_search_ap_ssid);
            m_ap_search_item_bssid=(TextView) itemView.findViewById(R.id.ap_search_ap_bssid);
            m_ap_search_item_rssi=(TextView) itemView.findViewById(R.id.ap_search_ap_rssi);
            m_ap_search_item_frequency=(TextView) itemView.findViewById(R.id.ap_search_ap_channel);
            m_ap_search_item_capabilities=(TextView) itemView.findViewById(R.id.ap_dsearch_ap_capabilities);

            // Only taps on the row's group layout reach onClick, with the holder itself as the
            // listener.
            m_ap_search_item_authentication_group.setOnClickListener(this);


        }
        //Uncheck every item, then mark the clicked one as checked
        @Override
        public void onClick(View view){

            // getAdapterPosition() can return NO_POSITION (-1) while an update is pending; such
            // taps are ignored.
            int layout_position=getAdapterPosition();
            if (layout_position == RecyclerView.NO_POSITION)
                return;
            // Clearing every flag first means at most one entry is checked once the click is
            // handled.
            for(int i=0;i<m_ap_searched_list.size();i++){
                if(m_ap_searched_list.get(i).is_checked){
                    m_ap_searched_list.get(i).is_checked=false;
                }
            }



            // The loop above has just cleared every flag, so this test is always false here and
            // the clicked entry always ends up checked; e.g. tapping row 2 while row 0 was checked
            // leaves only row 2 checked. Only the list entries change; no rebind is requested.
            if(m_ap_searched_list.get(layout_position).is_checked) {
                m_ap_searched_list.get(layout_position).is_checked = false;
            }else{
                m_ap_searched_list.get(layout_position).is_checked = true;
            }


        }
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //inflate the layout style_search_ap_by_phone.xml into the view holders
        //set element which be create by the layout into corresponding  m_ap_searched_element define.
        //this method is invoked by the layout manager.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.style_search_ap_by_phone,parent,false);
        ViewHolder ap_search_item_holder=new ViewHolder(view);

        // These lookups use the same ids as the ViewHolder constructor, so the fields end up
        // holding the same views it already found.
        ap_search_item_holder.m_ap_search_item_authentication_group=(RelativeLayout) view.findViewById(R.id.ap_search_group);
        ap_search_item_holder.m_ap_search_item_ssid=(TextView) view.findViewById(R.id.ap_search_ap_ssid);
        ap_search_item_holder.m_ap_search_item_bssid=(TextView) view.findViewById(R.id.ap_search_ap_bssid);
        ap_search_item_holder.m_ap_search_item_rssi=(TextView) view.findViewById(R.id.ap_search_ap_rssi);
        ap_search_item_holder.m_ap_search_item_frequency=(TextView) view.findViewById(R.id.ap_search_ap_channel);
        ap_search_item_holder.m_ap_search_item_capabilities=(TextView) view.findViewById(R.id.ap_dsearch_ap_capabilities);
        return ap_search_item_holder;
    }
    /**
     * The position comes from the range getItemCount reports, which is the size of the same list
     * read here.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        //get data from the items' current position
        //bind the data to the view holders

        ap_search_item item=m_ap_searched_list.get(position);
        holder.m_ap_search_item_ssid.setText(item.ssid);
        holder.m_ap_search_item_bssid.setText(item.bssid);
        // The stored signal value is shown unchanged with a "%" suffix; no conversion happens
        // here.
        holder.m_ap_search_item_rssi.setText((item.rssi) +"%");
        // frequency_to_channel returns null for a frequency outside its table, and string
        // concatenation then shows the label followed by " null".
        holder.m_ap_search_item_frequency.setText(
                m_ap_searched_element_context.getResources().getString(R.string.label_wlan_channels)
                +" "+frequency_to_channel(item.frequency)
        );
        holder.m_ap_search_item_capabilities.setText(
                handle_capability(item.capabilities)
        );

        if (item.is_checked){
            holder.m_ap_search_item_is_checked=true;
        }else{
            holder.m_ap_search_item_is_checked=false;
        }

        // A holder marked not recyclable is not reused for another position, so it keeps the views
        // and values it was bound with.
        holder.setIsRecyclable(false);

    }
    @Override
    public int getItemCount() {

        //return the number of elements
        return m_ap_searched_list.size();

    }

    /**
     * Reduces a raw capability string to one label by substring tests; a null argument throws
     * NullPointerException at the first contains call.
     */
    private String handle_capability(String capability_be_catch){

        String authentication_type_string = "";
        // WPA2 is tested before WPA because any string containing "WPA2" also contains "WPA"; e.g.
        // "[WPA2-PSK-CCMP][ESS]" gives "WPA2/PSK", while "[WPA-EAP-TKIP]" skips this branch and
        // gives "WPA".
        if(capability_be_catch.contains("WPA2")){
            if((capability_be_catch.contains("PSK"))){
                authentication_type_string = "WPA2/PSK";
            }else{
                authentication_type_string = "WPA2";
            }
        }else if(capability_be_catch.contains("WPA")){
            if((capability_be_catch.contains("PSK"))){
                authentication_type_string = "WPA/PSK";
            }else{
                authentication_type_string = "WPA";
            }
        }else if(capability_be_catch.contains("WEP")){
            authentication_type_string = "WEP";
        }else{
            // Any string with none of the three markers, including an empty one, is labelled
            // "Disable".
            authentication_type_string = "Disable";
        }

        return authentication_type_string;
    }
    /**
     * Only an exact frequency match yields a channel; e.g. 2437 gives "6" and 5745 gives "149",
     * while a value between listed entries, such as 2438, matches no case.
     */
    private String frequency_to_channel(int frequency){
        // Starts as null so that a frequency with no matching case leaves it unchanged.
        String return_value=null;
        switch (frequency){
            case 2412:
                return_value="1";
                break;
            case 2417:
                return_value="2";
                break;
            case 2422:
                return_value="3";
                break;
            case 2427:
                return_value="4";
                break;
            case 2432:
                return_value="5";
                break;
            case 2437:
                return_value="6";
                break;
            case 2442:
                return_value="7";
                break;
            case 2447:
                return_value="8";
                break;
            case 2452:
                return_value="9";
                break;
            case 2457:
                return_value="10";
                break;
            case 2462:
                return_value="11";
                break;
            case 2467:
                return_value="12";
                break;
            case 2472:
                return_value="13";
                break;
            case 2484:
                return_value="14";
                break;
            case 5180:
                return_value="36";
                break;
            case 5170:
                return_value="34";
                break;
            case 5190:
                return_value="38";
                break;
            case 5200:
                return_value="40";
                break;
            case 5210:
                return_value="42";
                break;
            case 5220:
                return_value="44";
                break;
            case 5230:
                return_value="46";
                break;
            case 5240:
                return_value="48";
                break;
            case 5260:
                return_value="52";
                break;
            case 5280:
                return_value="56";
                break;
            case 5300:
                return_value="60";
                break;
            case 5320:
                return_value="64";
                break;
            case 5500:
                return_value="100";
                break;
            case 5520:
                return_value="104";
                break;
            case 5540:
                return_value="108";
                break;
            case 5560:
                return_value="112";
                break;
            case 5580:
                return_value="116";
                break;
            case 5600:
                return_value="120";
                break;
            case 5620:
                return_value="124";
                break;
            case 5640:
                return_value="128";
                break;
            case 5660:
                return_value="132";
                break;
            case 5680:
                return_value="136";
                break;
            case 5700:
                return_value="140";
                break;
            case 5745:
                return_value="149";
                break;
            case 5765:
                return_value="153";
                break;
            case 5785:
                return_value="157";
                break;
            case 5805:
                return_value="161";
                break;
            case 5825:
                return_value="165";
                break;
        }
        // Null here means no case matched; every matched case returns a non-empty digit string.
        return return_value;
    }

}
