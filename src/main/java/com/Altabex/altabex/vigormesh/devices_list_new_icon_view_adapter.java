/*
 * Shows mesh devices as cards in a RecyclerView and lets the user delete a node from the mesh. The
 * caller supplies a list of devices_list_icon_view_element records, and onBindViewHolder maps each
 * one onto a card: name, client count, MAC, web-status badge, model icon and a signal dot. Tapping
 * a card opens an action dialog whose rows are drawn by ProfileActionAdapter. Choosing the first
 * action and confirming stores the node's MAC in general_property.del_mesh_node_mac, then
 * SetDeleteNode queues a two-step state sequence and starts a Client to send it.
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
import android.util.TypedValue;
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
 * The adapter keeps a reference to the list passed in, so item positions and getItemCount follow
 * whatever the caller later does to that list.
 */
public class devices_list_new_icon_view_adapter extends RecyclerView.Adapter<devices_list_new_icon_view_adapter.ViewHolder>  {
    private final LayoutInflater inflater;
    private ArrayList<devices_list_icon_view_element> m_list_data;
    ViewHolder holder;
    View view;

    /**
     * The context passed to the constructor serves two purposes: it supplies string resources
     * during binding, and SetDeleteNode takes its application context to read the connection
     * settings.
     */
    private Context m_device_list_icon_view_context;

    public devices_list_new_icon_view_adapter(Context context, ArrayList<devices_list_icon_view_element> m_list_data) {
        m_device_list_icon_view_context = context;
        inflater = LayoutInflater.from(context);
        this.m_list_data = m_list_data;
    }

    /**
     * Holds the values for one device card. device_name may be empty or the literal "NULL", in
     * which case the card shows model_name. device_quality is a raw signal value that
     * set_signal_quality_dot_image negates before checking its thresholds.
     */
    static class devices_list_icon_view_element {
        public String device_name;
        public String raw_data;
        public String mac;
        public String model_name;
        public String device_ip;
        public boolean isEthernet;
        public int device_quality;
        public String clients_num;
        public String web_status;

    }
    /**
     * Holds the views of one card, looked up once by id so that binding needs no further searches.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout m_devices_list_item_relative_layout;
        public TextView m_devices_list_item_device_name;
        public ImageView m_devices_list_item_signal_icon;
        public ImageView m_devices_list_item_ap_icon;
        public TextView m_devices_list_item_device_mac;
        public TextView m_devices_list_item_device_clients_number;
        public ImageView m_devices_list_item_ap_web_status;

        public ViewHolder(View itemView) {
            super(itemView);
            m_devices_list_item_relative_layout = (RelativeLayout) itemView.findViewById(R.id.devices_list_icon_view_all_group);
            m_devices_list_item_device_name = (TextView) itemView.findViewById(R.id.devices_list_icon_view_ap_text);
            m_devices_list_item_signal_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_ap_signal);
            m_devices_list_item_ap_icon = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_ap_icon);
            m_devices_list_item_device_mac = (TextView) itemView.findViewById(R.id.devices_list_icon_view_ap_mac);
            m_devices_list_item_device_clients_number = (TextView) itemView.findViewById(R.id.devices_list_icon_view_ap_clients_number);
            m_devices_list_item_ap_web_status = (ImageView) itemView.findViewById(R.id.devices_list_icon_view_ap_web_status);
            // This listener is only a placeholder, because onBindViewHolder installs a new click
            // listener on the same layout every time the holder is bound.
            m_devices_list_item_relative_layout.setOnClickListener(click_group);
        }

        private View.OnClickListener click_group = new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }

        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The attachToRoot argument is false because RecyclerView adds the row to the parent
        // itself. Attaching it here as well would make the view have two parents.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_icon_view_subelement, parent, false);
        ViewHolder vh = new ViewHolder(v);

        vh.m_devices_list_item_relative_layout = (RelativeLayout) v.findViewById(R.id.devices_list_icon_view_all_group);
        vh.m_devices_list_item_device_name = (TextView) v.findViewById(R.id.devices_list_icon_view_ap_text);
        vh.m_devices_list_item_signal_icon = (ImageView) v.findViewById(R.id.devices_list_icon_view_ap_signal);
        vh.m_devices_list_item_ap_icon = (ImageView) v.findViewById(R.id.devices_list_icon_view_ap_icon);
        vh.m_devices_list_item_device_mac = (TextView) v.findViewById(R.id.devices_list_icon_view_ap_mac);
        vh.m_devices_list_item_device_clients_number = (TextView) v.findViewById(R.id.devices_list_icon_view_ap_clients_number);
        vh.m_devices_list_item_ap_web_status = (ImageView) v.findViewById(R.id.devices_list_icon_view_ap_web_status);

        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The device_name check below calls equals on the field, so device_name must not be null.
        // Either "NULL" or an empty string makes the card fall back to model_name.
        final devices_list_icon_view_element deices_list_item = m_list_data.get(position);
        if (deices_list_item.device_name.equals("NULL") || deices_list_item.device_name.isEmpty())
            holder.m_devices_list_item_device_name.setText(deices_list_item.model_name);
        else
            holder.m_devices_list_item_device_name.setText(deices_list_item.device_name);

        // Builds the label as the localised clients title, a colon, then clients_num as given. For
        // example, a clients_num of "3" is shown after "<title>:".
        holder.m_devices_list_item_device_clients_number.setText(m_device_list_icon_view_context.getResources().getString(R.string.label_clients_list_title) + ":" + deices_list_item.clients_num);
        holder.m_devices_list_item_device_mac.setText(deices_list_item.mac);
        // The MAC text shrinks to 10sp only when the list holds three or more devices. With one or
        // two devices the text keeps the size set in the layout.
        if (m_list_data.size() > 2)
            holder.m_devices_list_item_device_mac.setTextSize(TypedValue.COMPLEX_UNIT_SP ,10);


        // The "Online(sync ready)" test must come before the plain "Online" test, because that
        // string also contains "Online" and would otherwise get the linkup badge. Any other
        // status, including an empty one, hides the badge but keeps its space, since the view is
        // INVISIBLE rather than GONE.
        if (deices_list_item.web_status.contains("Online(sync ready)"))
        {
            holder.m_devices_list_item_ap_web_status.setVisibility(View.VISIBLE);
            holder.m_devices_list_item_ap_web_status.setImageResource(R.drawable.web_ready);
        }
        else if (deices_list_item.web_status.contains("Online"))
        {
            holder.m_devices_list_item_ap_web_status.setVisibility(View.VISIBLE);
            holder.m_devices_list_item_ap_web_status.setImageResource(R.drawable.web_linkup);
        }
        else
        {
            holder.m_devices_list_item_ap_web_status.setVisibility(View.INVISIBLE);
        }

        // Above API 23 a router gets the PNG router drawable, otherwise the other router drawable.
        // Access points get the same 902 or 901 PNG on every API level.
        if (android.os.Build.VERSION.SDK_INT > 23)
        {
            if (general_property.judge_is_router(deices_list_item.model_name))
            {
                holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_router_png);
            }
            else
            {
                // The comparison is written as "902".equals(...), so a null from
                // judge_ap_imageName does not throw. Any value other than "902", null included,
                // selects the 901 image.
                if("902".equals(general_property.judge_ap_imageName(deices_list_item.model_name))){
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                }
                else{
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
                }
            }
        }
        else
        {
            if (general_property.judge_is_router(deices_list_item.model_name))
            {
                holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_router);
            }
            else
            {

                if("902".equals(general_property.judge_ap_imageName(deices_list_item.model_name))){
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                }
                else{
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
                }
            }
        }



        set_signal_quality_dot_image(holder.m_devices_list_item_signal_icon, deices_list_item.device_quality);
        // Marking the holder non-recyclable means RecyclerView will not reuse this card for
        // another position. Each card therefore keeps the listener and text size set for its own
        // device.
        holder.setIsRecyclable(false);

        // The listener captures deices_list_item, so the dialog and the delete action always refer
        // to the device bound at this position.
        holder.m_devices_list_item_relative_layout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(final View clicked) {
                        // The dialog rows come from the devices_action string array. The which
                        // index handled below is a position in that array.
                        final ArrayList<String> action_list = new ArrayList<>(Arrays.asList(clicked.getResources().getStringArray(R.array.devices_action)));
                        final ProfileActionAdapter profile_action_adapter = new ProfileActionAdapter(action_list ,clicked.getContext());
                        final AlertDialog.Builder builder = new AlertDialog.Builder(clicked.getContext(), R.style.profile_action);
                        builder.setAdapter(profile_action_adapter, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("VigorAP", "onClick dialog item which = " + which);
                                Intent intent_to_details_info = new Intent();
                                // Only the first action is acted on. Any other index leaves the
                                // dialog with no effect beyond the log line, and the intent
                                // created above is not used on any path.
                                if (which == 0) {
                                    // Ask for confirmation before removing the node from the mesh
                                    AlertDialog.Builder builder = new AlertDialog.Builder(clicked.getContext());
                                    builder.setTitle("Delete Node");

                                    builder.setMessage("Administration password and common wireless settings on the mesh node will be reset. Do you want to delete the mesh node?");
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("VigorAP", "Device MAC = " + deices_list_item.mac);
                                            // SetDeleteNode takes no argument, so the MAC of the
                                            // node to delete is passed only through this static
                                            // field. It has to be assigned before the request is
                                            // started.
                                            general_property.del_mesh_node_mac = deices_list_item.mac;
                                            SetDeleteNode();
                                        }
                                    });
                                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                                    builder.show();
                                }

                            }
                        });
                        builder.setTitle(deices_list_item.device_name);
                        AlertDialog dialog = builder.create();
                        dialog.show();
                        // The layout is set after show(), once the dialog window exists. The width
                        // is 500 pixels, and -2 is WRAP_CONTENT for the height.
                        dialog.getWindow().setLayout(500, -2);
                    }
                }
        );
    }


    @Override
    public int getItemCount() {
        return m_list_data.size();
    }

    /**
     * Builds and starts the delete-node request. The application context must be a device_info
     * instance, or the cast throws ClassCastException.
     */
    private void SetDeleteNode() {
        device_info shared_preferences_dev_info = (device_info)m_device_list_icon_view_context.getApplicationContext();
        // The queue is ordered: first send the SetDeleteMeshNode message, then a Done step that
        // carries CompleteDeleteNode as its UI action. Swapping the two would reach Done before
        // anything is sent.
        Queue<FSMStates> IQFsm = new LinkedList<>();
        IQFsm.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetDeleteMeshNode, null));

        IQFsm.add(new FSMStates(Constants.Actions.Done, null
                , Constants.UpdateUIAction.CompleteDeleteNode));

        // The request targets the CPE currently selected in DataManager, not a value taken from
        // the tapped card.
        Request request = new Request(DataManager.getCurrentSelectedCPEIndex(),
                IQFsm, true, m_device_list_icon_view_context);

        // The Client is given the protocol, URL, MAC, account and password stored in device_info,
        // so those settings must already be set before the user confirms a delete.
        Client SetDeleteNodeClient = new Client( true, request, shared_preferences_dev_info.get_tr069_protocol(), shared_preferences_dev_info.get_tr069_url(), shared_preferences_dev_info.get_device_mac(), shared_preferences_dev_info.get_device_account(), shared_preferences_dev_info.get_device_pwd());
        SetDeleteNodeClient.start();
    }

    /**
     * Supplies the rows of the action dialog from a list of label strings. Each row's position
     * doubles as its id.
     */
    public class ProfileActionAdapter extends BaseAdapter {
        Context context;
        LayoutInflater inflater;
        ArrayList<String> actions;

        public ProfileActionAdapter(ArrayList<String> actions ,Context context) {
            this.actions = actions;
            this.context = context;
            inflater = LayoutInflater.from(context);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is never reused. That costs
            // little because the action list is short.
            final View row = inflater.inflate(R.layout.dialog_profile_action_item, parent, false);
            final TextView action_text = (TextView) row.findViewById(R.id.dialog_profile_action_text);
            final ImageView action_img = (ImageView) row.findViewById(R.id.dialog_profile_action_img);
            action_text.setText(actions.get(position));
            // Colour and icon depend on the exact label text. "Edit" is green, "Delete" uses the
            // theme colour, and any other label gets the wizard icon in white. A translated label
            // would therefore fall through to the white style.
            if (actions.get(position).equals("Edit")) {
                action_img.setImageResource(R.drawable.ic_profile_action_edit);
                action_img.setColorFilter(ContextCompat.getColor(context, R.color.green_word_color));
                action_text.setTextColor(ContextCompat.getColor(context, R.color.green_word_color));
            } else if (actions.get(position).equals("Delete")) {
                action_img.setImageResource(R.drawable.ic_profile_action_delete);
                action_img.setColorFilter(ContextCompat.getColor(context, R.color.default_theme));
                action_text.setTextColor(ContextCompat.getColor(context, R.color.default_theme));
            } else {
                action_img.setImageResource(R.drawable.ic_profile_action_wizard);
                action_img.setColorFilter(ContextCompat.getColor(context, R.color.white_word_color));
                action_text.setTextColor(ContextCompat.getColor(context, R.color.white_word_color));
            }
            return row;
        }
    }

    /**
     * Maps a raw signal value to one of five dot drawables. The value is negated first, so
     * positive raw numbers become the negative levels the thresholds expect.
     */
    public static void  set_signal_quality_dot_image(final ImageView quality_dot_image, int quality_raw_data)
    {
        // The raw quality is negated to compare against signal strength thresholds
        int quality_data = quality_raw_data * (-1);
        // A raw value of 0 means no reading, and it shows the offline dot no matter what the
        // thresholds would say.
        if (quality_data == 0)
        {
            if (android.os.Build.VERSION.SDK_INT > 23)
            {
                quality_dot_image.setImageResource(R.drawable.style_offline_round);
            }
            else
            {
                quality_dot_image.setImageResource(R.drawable.style_offline_round);
            }
        }
        else
        {
            // After negation the bands are checked from weakest to strongest. At -85 or lower the
            // dot is gray, from -84 to -78 it is fair, from -77 to -61 it is good, and above -61
            // it is excellent. For example, a raw 70 becomes -70 and lands in the good band.
            if (quality_data <= -85)
            {
                if (android.os.Build.VERSION.SDK_INT > 23)
                {
                    quality_dot_image.setImageResource(R.drawable.style_gray_round);
                }
                else
                {
                    quality_dot_image.setImageResource(R.drawable.style_gray_round);
                }
            }
            else if (quality_data <= -78 && quality_data > -85)
            {
                if (android.os.Build.VERSION.SDK_INT > 23)
                {
                    quality_dot_image.setImageResource(R.drawable.style_fair_round);
                }
                else
                {
                    quality_dot_image.setImageResource(R.drawable.style_fair_round);
                }
            }
            else if (quality_data <= -61 && quality_data > -78)
            {
                if (android.os.Build.VERSION.SDK_INT > 23)
                {
                    quality_dot_image.setImageResource(R.drawable.style_good_round);
                }
                else
                {
                    quality_dot_image.setImageResource(R.drawable.style_good_round);
                }
            }
            else if (quality_data <= -50 && quality_data > -61)
            {
                if (android.os.Build.VERSION.SDK_INT > 23)
                {
                    quality_dot_image.setImageResource(R.drawable.style_excellent_round);
                }
                else
                {
                    quality_dot_image.setImageResource(R.drawable.style_excellent_round);
                }
            }
            else if (quality_data > -50)
            {
                if (android.os.Build.VERSION.SDK_INT > 23)
                {
                    quality_dot_image.setImageResource(R.drawable.style_excellent_round);
                }
                else
                {
                    quality_dot_image.setImageResource(R.drawable.style_excellent_round);
                }
            }
        }
    }
}
