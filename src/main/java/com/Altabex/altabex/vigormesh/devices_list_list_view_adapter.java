/*
 * Shows the mesh device list in a RecyclerView, turning each devices_list_list_view_element into
 * one row. A row's indent, icon, texts, signal image and web status badge all come from that
 * element's fields. Rows at level 2 or deeper open an action dialog whose entries are drawn by the
 * inner ProfileActionAdapter. Picking the first entry and confirming stores the node's MAC in
 * general_property.del_mesh_node_mac and calls SetDeleteNode. SetDeleteNode queues a send-message
 * state followed by a done state, then starts a Client built from the connection settings held by
 * the device_info application object.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Rows map one-to-one onto m_list_data entries by position. getItemCount and onBindViewHolder both
 * read that list directly, so it must be non-null, and any change to it needs the usual notify
 * call before the list redraws.
 */
public class devices_list_list_view_adapter extends RecyclerView.Adapter<devices_list_list_view_adapter.ViewHolder> {
    /**
     * Backing list handed in by the constructor; it is assigned by reference, so the caller and
     * the adapter share the same entries.
     */
    private ArrayList<devices_list_list_view_element> m_list_data = null;
    private final LayoutInflater inflater;
    /**
     * Context used for resources, colours and the disconnect-name checks, and cast to its
     * application object by SetDeleteNode.
     */
    private Context m_device_list_list_view_context = null;
    View view;
    ViewHolder holder;

    /**
     * Holds references to the row's child views so onBindViewHolder can fill them without
     * searching the layout on every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout m_device_list_list_view_all_group;
        public RelativeLayout m_device_list_list_view_basic_info_group;
        public ImageView m_device_list_list_view_basic_icon;
        public RelativeLayout m_device_list_list_view_basic_info_text_group;
        public TextView m_device_list_list_view_basic_name;
        public TextView m_device_list_list_view_basic_model;
        public TextView m_device_list_list_view_basic_mac;
        public TextView m_device_list_list_view_basic_clients;
        public TextView m_device_list_list_view_basic_clients_num;
        public TextView m_device_list_list_view_rssi;
        public TextView m_device_list_list_view_basic_uplink_mac;
        public RelativeLayout m_device_list_list_view_more_icon_group;
        public ImageView m_device_list_list_view_basic_web_status;
        public ImageView m_devices_list_list_view_ap_signal;
        /*
         * Click on the whole item group does nothing
         * */
        private View.OnClickListener click_deivce_list_group = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };

        /**
         * Looks up every child by id in the inflated row. findViewById returns null for a missing
         * id, and the setOnClickListener call below would then throw, so the row layout must
         * contain device_list_list_view_all_group.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            /*
             * Whole item group, used for click event
             * */
            m_device_list_list_view_all_group = (RelativeLayout)
                    itemView.findViewById(R.id.device_list_list_view_all_group);

            m_device_list_list_view_basic_info_group = (RelativeLayout)
                    itemView.findViewById(R.id.device_list_list_view_basic_info_group);

            m_device_list_list_view_basic_icon = (ImageView)
                    itemView.findViewById(R.id.device_list_list_view_basic_icon);

            m_device_list_list_view_basic_info_text_group = (RelativeLayout)
                    itemView.findViewById(R.id.device_list_list_view_basic_info_text_group);
            m_device_list_list_view_basic_name = (TextView)
                    itemView.findViewById(R.id.device_list_list_view_basic_name);
            m_device_list_list_view_basic_model = (TextView)
                    itemView.findViewById(R.id.device_list_list_view_basic_model);
            m_device_list_list_view_basic_mac = (TextView)
                    itemView.findViewById(R.id.device_list_list_view_basic_mac);
            m_device_list_list_view_basic_clients = (TextView)
                    itemView.findViewById(R.id.device_list_list_view_basic_total_clients);
            m_device_list_list_view_basic_clients_num = (TextView)
                    itemView.findViewById(R.id.device_list_list_view_basic_total_clients_num);

            m_device_list_list_view_rssi = (TextView)
                    itemView.findViewById(R.id.device_list_list_view_rssi);
            m_devices_list_list_view_ap_signal = (ImageView)
                    itemView.findViewById(R.id.devices_list_list_view_ap_signal);


            m_device_list_list_view_basic_uplink_mac = (TextView)
                    itemView.findViewById(R.id.device_list_list_view_basic_uplink_mac);

            m_device_list_list_view_basic_web_status = (ImageView)
                    itemView.findViewById(R.id.device_list_list_view_basic_web_status);

            m_device_list_list_view_more_icon_group = (RelativeLayout)
                    itemView.findViewById(R.id.device_list_list_view_more_icon_group);


            // The whole-row listener does nothing. Taps that open the action dialog are handled on
            // the basic info group instead, which onBindViewHolder wires only for rows at level 2
            // or deeper.
            m_device_list_list_view_all_group.setOnClickListener(click_deivce_list_group);

        }
    }

    /**
     * Keeps the given list by reference and derives the inflater from the same context that later
     * supplies strings, colours and the application object.
     */
    public devices_list_list_view_adapter(Context context_, ArrayList<devices_list_list_view_element> strings_) {
        m_device_list_list_view_context = context_;
        this.inflater = LayoutInflater.from(m_device_list_list_view_context);
        m_list_data = strings_;
    }

    /**
     * Feeds the action dialog with one row per string, picking the icon and colour from the label
     * text.
     */
    public class ProfileActionAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> actions;
        LayoutInflater inflater;

        public ProfileActionAdapter(ArrayList<String> actions, Context context) {
            super();
            this.actions = actions;
            this.context = context;
            inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int position) {
            return actions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are simply positions, so an id matches the same action only while the list
            // order is unchanged.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call. attachToRoot is false because the dialog's list
            // attaches the returned view itself.
            View base = inflater.inflate(R.layout.dialog_profile_action_item, parent, false);
            TextView tv = (TextView) base.findViewById(R.id.dialog_profile_action_text);
            ImageView img = (ImageView) base.findViewById(R.id.dialog_profile_action_img);
            tv.setText(actions.get(position));
            // Labels are matched exactly and case-sensitively. Edit gets the green edit icon,
            // Delete gets the theme-coloured delete icon, and any other label gets the white
            // wizard icon.
            if (actions.get(position).equals("Edit")) {
                img.setImageResource(R.drawable.ic_profile_action_edit);
                img.setColorFilter(ContextCompat.getColor(context, R.color.green_word_color));
                tv.setTextColor(ContextCompat.getColor(context, R.color.green_word_color));
            } else if (actions.get(position).equals("Delete")) {
                img.setImageResource(R.drawable.ic_profile_action_delete);
                img.setColorFilter(ContextCompat.getColor(context, R.color.default_theme));
                tv.setTextColor(ContextCompat.getColor(context, R.color.default_theme));
            } else {
                img.setImageResource(R.drawable.ic_profile_action_wizard);
                img.setColorFilter(ContextCompat.getColor(context, R.color.white_word_color));
                tv.setTextColor(ContextCompat.getColor(context, R.color.white_word_color));
            }

            return base;
        }
    }

    ;

    @Override
    public devices_list_list_view_adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself; inflating
        // through the parent's context carries that parent's theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_device_list_list_view_sub_element, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);

        /*
         * Whole item group, used for click event
         * */
        viewHolder.m_device_list_list_view_all_group = (RelativeLayout)
                view.findViewById(R.id.device_list_list_view_all_group);

        viewHolder.m_device_list_list_view_basic_info_group = (RelativeLayout)
                view.findViewById(R.id.device_list_list_view_basic_info_group);

        viewHolder.m_device_list_list_view_basic_icon = (ImageView)
                view.findViewById(R.id.device_list_list_view_basic_icon);

        viewHolder.m_device_list_list_view_basic_info_text_group = (RelativeLayout)
                view.findViewById(R.id.device_list_list_view_basic_info_text_group);
        viewHolder.m_device_list_list_view_basic_name = (TextView)
                view.findViewById(R.id.device_list_list_view_basic_name);
        viewHolder.m_device_list_list_view_basic_model = (TextView)
                view.findViewById(R.id.device_list_list_view_basic_model);
        viewHolder.m_device_list_list_view_basic_mac = (TextView)
                view.findViewById(R.id.device_list_list_view_basic_mac);
        viewHolder.m_device_list_list_view_basic_clients = (TextView)
                view.findViewById(R.id.device_list_list_view_basic_total_clients);
        viewHolder.m_device_list_list_view_basic_clients_num = (TextView)
                view.findViewById(R.id.device_list_list_view_basic_total_clients_num);

        viewHolder.m_device_list_list_view_rssi = (TextView)
                view.findViewById(R.id.device_list_list_view_rssi);
        viewHolder.m_devices_list_list_view_ap_signal = (ImageView)
                view.findViewById(R.id.devices_list_list_view_ap_signal);

        viewHolder.m_device_list_list_view_basic_uplink_mac = (TextView)
                view.findViewById(R.id.device_list_list_view_basic_uplink_mac);

        viewHolder.m_device_list_list_view_basic_web_status = (ImageView)
                view.findViewById(R.id.device_list_list_view_basic_web_status);
        viewHolder.m_device_list_list_view_more_icon_group = (RelativeLayout)
                view.findViewById(R.id.device_list_list_view_more_icon_group);

        return viewHolder;
    }

    /**
     * Fills one row from the element at position. Every visual choice below depends only on that
     * element's fields and on strings and colours from the adapter context.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // bind item data to ui display
        final devices_list_list_view_element devices_list_list_view_item = m_list_data.get(position);

        /*
         * Reset item background
         * */
        holder.m_device_list_list_view_all_group.setBackgroundResource(R.drawable.style_element_item_relative_layout);

        /*
         * retangular margin process
         * */
        set_level_margin(holder.m_device_list_list_view_basic_info_group,
                devices_list_list_view_item.devices_list_item_level);

        /*
         * icon image process, which need depend Android API
         * */
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Router models use ic_altabex_router_png above API M and ic_altabex_router on M and
            // below. AP models get the 902 or 901 png in both branches, depending on what
            // judge_ap_imageName returns for the model string.
            if(general_property.judge_is_router(devices_list_list_view_item.devices_list_list_view_device_model)) {
                holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_router_png);
            }else{
                if( general_property.judge_ap_imageName(
                        devices_list_list_view_item.devices_list_list_view_device_model) == "902")
                {
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                }else {
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
                }
            }
        } else {
            if(general_property.judge_is_router(devices_list_list_view_item.devices_list_list_view_device_model)) {
                holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_router);
            }else{
                if( general_property.judge_ap_imageName(
                        devices_list_list_view_item.devices_list_list_view_device_model) == "902")
                {
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                }else {
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
                }
            }
        }

        holder.m_device_list_list_view_basic_name.setText(
                devices_list_list_view_item.devices_list_list_view_device_name);
        holder.m_device_list_list_view_basic_model.setText(
                devices_list_list_view_item.devices_list_list_view_device_model);
        holder.m_device_list_list_view_basic_mac.setText(devices_list_list_view_item.devices_list_list_view_device_mac);
        // The clients label is the localized title followed by " :". The count is shown exactly as
        // stored in the element, with no number formatting.
        holder.m_device_list_list_view_basic_clients.setText(
                m_device_list_list_view_context.getResources().
                        getString(R.string.label_clients_list_title) + " :");
        holder.m_device_list_list_view_basic_clients_num.setText(
                devices_list_list_view_item.devices_list_list_view_device_clienats_num);
        // A row whose name equals the common_disconnect string is painted dark red. No branch sets
        // the colour back, and setIsRecyclable(false) below keeps this holder from being reused
        // for another position.
        if(m_device_list_list_view_context.getString(R.string.common_disconnect).equals(
                devices_list_list_view_item.devices_list_list_view_device_name)){
            holder.m_device_list_list_view_basic_name.setTextColor(
                    ContextCompat.getColor(m_device_list_list_view_context,
                            R.color.dark_red_word_color));
        }
        // The quality label is fixed text. The actual level is drawn as an image by
        // general_property.set_signal_quality_dot_image from devices_list_item_quality.
        holder.m_device_list_list_view_rssi.setText(R.string.connected_info_quality);
        general_property.set_signal_quality_dot_image(
                holder.m_devices_list_list_view_ap_signal,
                devices_list_list_view_item.devices_list_item_quality);
        // The literal string NULL, not a Java null, marks a node with no uplink and clears the
        // text; the field itself must be non-null or equals throws. With an uplink, hop 0 shows
        // the device_list_status_device_eth string, and any other hop shows Up: followed by the
        // uplink MAC.
        if(devices_list_list_view_item.devices_list_list_view_device_uplink_mac.equals("NULL")==false){
            if(devices_list_list_view_item.devices_list_item_hop == 0){
                holder.m_device_list_list_view_basic_uplink_mac.setText(
                        m_device_list_list_view_context.getResources().
                                getString(R.string.device_list_status_device_eth));
            }else {
                holder.m_device_list_list_view_basic_uplink_mac.setText(
                        "Up: " +
                                devices_list_list_view_item.devices_list_list_view_device_uplink_mac);
            }
        }else{
            holder.m_device_list_list_view_basic_uplink_mac.setText("");
        }

        /*
        * show web status
        */
        if(devices_list_list_view_item.devices_list_item_level >= 2 &&
                devices_list_list_view_item.devices_list_item_quality != 0) {
            // The badge appears only at level 2 or deeper with non-zero quality, and then the
            // status must be non-null. Online(sync ready) is tested first because it also contains
            // Online; swapping the tests would give sync-ready nodes the linkup image. Any other
            // case uses INVISIBLE, so the badge keeps its layout space.
            if (devices_list_list_view_item.devices_list_list_view_device_web_status.contains("Online(sync ready)")) {
                holder.m_device_list_list_view_basic_web_status.setVisibility(View.VISIBLE);
                holder.m_device_list_list_view_basic_web_status.setImageResource(R.drawable.web_ready);
            } else if (devices_list_list_view_item.devices_list_list_view_device_web_status.contains("Online")) {
                holder.m_device_list_list_view_basic_web_status.setVisibility(View.VISIBLE);
                holder.m_device_list_list_view_basic_web_status.setImageResource(R.drawable.web_linkup);
            } else {
                holder.m_device_list_list_view_basic_web_status.setVisibility(View.INVISIBLE);
            }
        }else{
            holder.m_device_list_list_view_basic_web_status.setVisibility(View.INVISIBLE);
        }

        // Stops RecyclerView from handing this holder to another position, so the colours and
        // listeners set during this bind stay with this row.
        holder.setIsRecyclable(false);

        /*
         * Action dialog only for items with level >= 2
         * */
        if((devices_list_list_view_item.devices_list_item_level >= 2)){
            // Only rows at level 2 or deeper get the action dialog; level 1 rows get no listener
            // on the info group. The element is captured as final, so a click reads the values
            // bound here.
            holder.m_device_list_list_view_basic_info_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    Log.d ("VigorAP", "onClick item level = " + devices_list_list_view_item.devices_list_item_level );
                    // Dialog entries come from the devices_action string array, in resource order.
                    // The index reported by the dialog is the position in this list.
                    ArrayList<String> list = new ArrayList<String>(Arrays.asList(v.getResources().getStringArray(R.array.devices_action)));
                    ProfileActionAdapter adapter = new ProfileActionAdapter(list, v.getContext());

                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.profile_action);

                    //Set up adapter to listview
                    builder.setAdapter(adapter,
                            new DialogInterface.OnClickListener() {
                                // Only which == 0 does anything, so the delete action must stay
                                // first in devices_action. Choosing any other entry only closes
                                // the dialog.
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.d ("VigorAP", "onClick dialog item which = " + which );
                                    Intent i = new Intent();
                                    /*
                                     * first action asks to delete the mesh node
                                     * */
                                    if(which == 0){
                                        // The confirmation is a second dialog built on the row
                                        // view's context, with fixed English title, message and
                                        // buttons.
                                        AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext() );
                                        builder.setTitle("Delete Node");
                                        builder.setMessage("Administration password and common wireless settings on the mesh node will be reset. Do you want to delete the mesh node?");
                                        builder.setPositiveButton("Yes",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        Log.d ("VigorAP", "Device MAC = " + devices_list_list_view_item.devices_list_list_view_device_mac );
                                                        // The node's MAC goes into the shared
                                                        // general_property field before SetDeleteNode runs;
                                                        // SetDeleteNode takes no argument, so nothing here
                                                        // passes the MAC to it directly.
                                                        general_property.del_mesh_node_mac =
                                                                devices_list_list_view_item.devices_list_list_view_device_mac;
                                                        SetDeleteNode();
                                                    }

                                                });
                                        builder.setNegativeButton("No",
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                        //Button Cancel

                                                    }

                                                });
                                        builder.show();
                                    }
                                }
                            });

                    // The title is the device name, except when the name equals the
                    // common_disconnect string; the model is shown in that case.
                    if(!m_device_list_list_view_context.getString(R.string.common_disconnect).equals(
                            devices_list_list_view_item.devices_list_list_view_device_name)) {
                        builder.setTitle(devices_list_list_view_item.devices_list_list_view_device_name);
                    }else{
                        builder.setTitle(devices_list_list_view_item.devices_list_list_view_device_model);
                    }
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    // The width is a fixed 500 pixels, not scaled by density, and the height wraps
                    // the list.
                    dialog.getWindow().setLayout(500, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        }



    }

    @Override
    public int getItemCount() {
        // Returns the size of the shared list, so the row count follows any change the caller
        // makes to it.
        return m_list_data.size();
    }

    /**
     * Plain per-row record filled by whoever builds the list. Its level drives the indent, the
     * badge visibility and whether a row gets the action dialog.
     */
    static class devices_list_list_view_element {
        public String devices_list_list_view_item_group_title;
        /**
         * Levels 1 to 4 select their own indent dimension; any other value falls back to the level
         * 1 indent.
         */
        public int devices_list_item_level;
        /**
         * Hop 0 shows the device_list_status_device_eth string in place of the uplink MAC.
         */
        public int devices_list_item_hop;
        public int devices_list_item_type;
        /**
         * Passed to set_signal_quality_dot_image; a value of 0 also hides the web status badge.
         */
        public int devices_list_item_quality;
        public String devices_list_list_view_device_name;
        public String devices_list_list_view_device_model;
        public String devices_list_list_view_device_mac;
        /**
         * Shown as given, next to the clients label.
         */
        public String devices_list_list_view_device_clienats_num;
        /**
         * The string NULL means no uplink; the field must never be a Java null.
         */
        public String devices_list_list_view_device_uplink_mac;
        /**
         * Matched by substring, first against Online(sync ready) and then against Online.
         */
        public String devices_list_list_view_device_web_status;
    }

    /*
     * Init retangular margin level for device list list view
     * */
    public void set_level_margin(RelativeLayout rl, int level){
        // Only the left margin changes. Level 3, for example, takes
        // device_list_list_view_level_3_margin in pixels while the top, right and bottom margins
        // keep their current values. The cast requires the group's parent to be a RelativeLayout,
        // and setLayoutParams makes the change take effect.
        ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) rl.getLayoutParams() ;
        layoutParams.setMargins((level == 1) ? m_device_list_list_view_context.getResources().
                        getDimensionPixelSize(R.dimen.device_list_list_view_level_1_margin) :
                        ((level == 2) ? m_device_list_list_view_context.getResources().
                                getDimensionPixelSize(R.dimen.device_list_list_view_level_2_margin) :
                                ((level == 3) ? m_device_list_list_view_context.getResources().
                                        getDimensionPixelSize(R.dimen.device_list_list_view_level_3_margin) :
                                        ((level == 4) ? m_device_list_list_view_context.getResources().
                                                getDimensionPixelSize(R.dimen.device_list_list_view_level_4_margin) :
                                                m_device_list_list_view_context.getResources().
                                                        getDimensionPixelSize(R.dimen.device_list_list_view_level_1_margin)
                                        )
                                )
                        ),
                layoutParams.topMargin,
                layoutParams.rightMargin,
                layoutParams.bottomMargin);
        rl.setLayoutParams(layoutParams);
    }

    /*
     * Init wifi quality image from the negated rssi value
     * <= -73, poor
     * -72 ~ -66, good
     * > -66, excellent
     * */
    public void set_quality_level_image(ImageView img, int rssi_){
        // The sign is flipped before the thresholds are checked. An input of 70 becomes -70 and
        // gets the good image, while an input of -70 becomes 70 and gets the excellent image.
        // Every value above -66 gives the excellent image, and each band uses the png drawable on
        // API M and below.
        int rssi = -1*rssi_;

        if(rssi<=(-73)){
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_poor);
            }else {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_poor_png);
            }
        }else if(rssi<=(-66) && rssi>(-73)){

            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_good);
            }else {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_good_png);
            }
        }else if(rssi<=(-50) && rssi>(-66)){
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent);
            }else {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent_png);
            }
        }else if(rssi>=(-50)){
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent);
            }else {
                img.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent_png);
            }
        }

    }

    private void SetDeleteNode() {
        // The application object must be a device_info. It supplies the protocol, URL, MAC,
        // account and password for the connection.
        device_info state = ((device_info) m_device_list_list_view_context.getApplicationContext());

        // States run in queue order: the SetDeleteMeshNode request is sent first, then Done is
        // reached, which carries the CompleteDeleteNode UI update.
        Queue<FSMStates> actions = new LinkedList<>();
        actions.add(new FSMStates((Constants.Actions.SendMessage), (Constants.RequestMessages.SetDeleteMeshNode), null));
        actions.add(new FSMStates((Constants.Actions.Done), null, (Constants.UpdateUIAction.CompleteDeleteNode)));
        // The request targets the CPE currently selected in DataManager and is started straight
        // away from the confirmation button's click handler.
        new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), actions, true, m_device_list_list_view_context), state.get_tr069_protocol(), state.get_tr069_url(), state.get_device_mac(), state.get_device_account(), state.get_device_pwd()).start();
    }
}
