/*
 * Shows access point nodes of a device group as RecyclerView rows and turns a tap on a row into an
 * auth-edit or delete request for that node. onBindViewHolder fills each row from a
 * devices_list_icon_view_element: it picks the label text, decodes the numeric web status into two
 * status icons and picks the device icon and a signal-quality dot. A tap calls the Callback to
 * stop the host's timer and opens an action dialog built on ProfileActionAdapter. Confirming
 * either action puts the input into static fields of general_property, then starts a Client that
 * runs a two-step FSMStates queue. Cancel and No paths call the Callback again to restart the
 * timer.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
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
 * Row count and contents come straight from m_list_data, and each tap is tied to the position
 * captured when that row was bound.
 */
public class devices_list_group_icon_view_adapter extends RecyclerView.Adapter<devices_list_group_icon_view_adapter.ViewHolder> {

    /**
     * Context used to resolve the clients label string while binding rows.
     */
    private Context m_device_list_icon_view_context;
    private final LayoutInflater inflater;
    private ArrayList<devices_list_icon_view_element> m_list_data;

    /**
     * Host hooks that pause and resume its timer while the node dialogs are open; they must be set
     * before any row is tapped, because SetStopTimerCallback calls through this field without a
     * null check.
     */
    private Callback mCallback;

    View view;
    ViewHolder holder;

    /**
     * Data for one node row, filled by the caller. Binding reads the name, model, quality, MAC,
     * client count and web status, so device_name, model_name and web_status must be non-null when
     * a row is bound.
     */
    static class devices_list_icon_view_element{
        public String device_name;
        public String model_name;
        /**
         * Signal value passed to set_signal_quality_dot_image; 0 means offline there, and other
         * values are negated and mapped onto colour bands.
         */
        public int device_quality;
        public String device_ip;
        public String mac;
        public String clients_num;
        /**
         * Decimal integer text: bit value 1 picks the ready or offline icon and bit value 2 shows
         * the unauthenticated icon, as decoded in onBindViewHolder.
         */
        public String web_status;
        public boolean isEthernet;
        public String raw_data;
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show up only after
     * the caller notifies the adapter.
     */
    public devices_list_group_icon_view_adapter(Context context ,
                                                ArrayList<devices_list_icon_view_element> list,
                                                devices_list_group_icon_view_adapter.Callback callback) {
        m_device_list_icon_view_context = context;
        inflater = LayoutInflater.from(context);
        m_list_data = list;
        mCallback = callback;
    }

    /**
     * Implemented by the host screen; stop is sent when a row is tapped, and start is sent when a
     * dialog is dismissed without confirming.
     */
    public interface Callback {
        void onStopTimerCallback();
        void onStartTimerCallback();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }


    /**
     * Inflates one row with attachToRoot false, because RecyclerView attaches the view itself; the
     * ViewHolder constructor already resolves the same child views and wires a placeholder click
     * listener.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_ap_icon_view_subelement, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.m_devices_list_item_relative_layout = (RelativeLayout)view.findViewById(R.id.devices_list_icon_view_all_group);
        holder.m_devices_list_item_device_name = (TextView)view.findViewById(R.id.devices_list_icon_view_ap_text);
        holder.m_devices_list_item_signal_icon = (ImageView)view.findViewById(R.id.devices_list_icon_view_ap_signal);
        holder.m_devices_list_item_ap_icon = (ImageView)view.findViewById(R.id.devices_list_icon_view_ap_icon);
        holder.m_devices_list_item_device_mac = (TextView)view.findViewById(R.id.devices_list_icon_view_ap_mac);
        holder.m_devices_list_item_device_clients_number = (TextView)view.findViewById(R.id.devices_list_icon_view_ap_clients_number);
        holder.m_devices_list_item_ap_web_status = (ImageView)view.findViewById(R.id.devices_list_icon_view_ap_web_status);
        holder.m_devices_list_item_ap_unauth_status = (ImageView)view.findViewById(R.id.devices_list_icon_view_ap_unauth_status);

        return holder;
    }

    /**
     * Fills one row and replaces its click listener with one that captures this position and this
     * list item for the action dialogs.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final devices_list_icon_view_element deices_list_item = m_list_data.get(position);
        // A device_name of literal "NULL" or an empty string falls back to the model name; a null
        // device_name would throw here.
        if(deices_list_item.device_name.equals("NULL") || deices_list_item.device_name.isEmpty())
            holder.m_devices_list_item_device_name.setText(deices_list_item.model_name);
        else
            holder.m_devices_list_item_device_name.setText(deices_list_item.device_name);

        // Shows the localized clients label, a colon and the raw clients_num text, for example
        // "Clients:3".
        holder.m_devices_list_item_device_clients_number.setText(m_device_list_icon_view_context.getResources().getString(R.string.label_clients_list_title) + ":"+deices_list_item.clients_num);
        holder.m_devices_list_item_device_mac.setText(deices_list_item.mac);

        // With three or more nodes the MAC text shrinks to 10sp so it fits the narrower cells; no
        // branch sets it back for shorter lists.
        if (m_list_data.size() > 2) {
            holder.m_devices_list_item_device_mac.setTextSize(TypedValue.COMPLEX_UNIT_SP,10);
        }

        // parseInt throws NumberFormatException if web_status is not decimal integer text.
        int web_status = Integer.parseInt(deices_list_item.web_status);
        // Low bit of the status: 5 % 2 = 1 shows web_ready and 4 % 2 = 0 shows web_offline; a
        // negative odd value such as -1 gives -1 and hides the icon.
        int status_flag = web_status % 2;
        if (status_flag == 1) {
            holder.m_devices_list_item_ap_web_status.setVisibility(View.VISIBLE);
            holder.m_devices_list_item_ap_web_status.setImageResource(R.drawable.web_ready);
        } else if (status_flag == 0) {
            holder.m_devices_list_item_ap_web_status.setVisibility(View.VISIBLE);
            holder.m_devices_list_item_ap_web_status.setImageResource(R.drawable.web_offline);
        } else
            holder.m_devices_list_item_ap_web_status.setVisibility(View.INVISIBLE);

        // Within 0..15 these are exactly the values with the 2 bit set; for example 6 = 4 + 2
        // shows the unauth icon and, being even, also web_offline, while 5 = 4 + 1 hides it.
        if (web_status == 2 || web_status == 3 || web_status == 6 || web_status == 7 || web_status == 10 || web_status == 11 || web_status == 14 || web_status == 15) {
            holder.m_devices_list_item_ap_unauth_status.setVisibility(View.VISIBLE);
            holder.m_devices_list_item_ap_unauth_status.setImageResource(R.drawable.web_unauth);
        } else
            holder.m_devices_list_item_ap_unauth_status.setVisibility(View.INVISIBLE);

        // Only the router icon differs by API level: above Marshmallow it uses the png drawable,
        // otherwise ic_altabex_router. Both branches choose the AP icons the same way.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (general_property.judge_is_router(deices_list_item.model_name)) {
                holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_router_png);
            } else {
                if (general_property.judge_ap_imageName(deices_list_item.model_name) == "902")
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                else
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
            }
        } else {
            if (general_property.judge_is_router(deices_list_item.model_name)) {
                holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_router);
            } else {
                if (general_property.judge_ap_imageName(deices_list_item.model_name) == "902")
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                else
                    holder.m_devices_list_item_ap_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
            }
        }

        // Colours the dot from device_quality; see set_signal_quality_dot_image for the bands.
        set_signal_quality_dot_image(holder.m_devices_list_item_signal_icon, deices_list_item.device_quality);

        // Keeps this holder out of RecyclerView's reuse pool, so a row's views are not handed to
        // another position while its listener still holds the old position and item.
        holder.setIsRecyclable(false);
        // Replaces the placeholder listener set in the ViewHolder constructor with the action menu
        // for this node.
        holder.m_devices_list_item_relative_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                 Log.d("VigorAP", "onClick device position = " + position);
                // Pauses the host timer before any dialog opens; each dismissal path below that
                // does not confirm an action restarts it.
                SetStopTimerCallback();
                // Action labels come from the group_ap_action resource array; their order fixes
                // which item index the switch below handles.
                final ArrayList<String> array = new ArrayList<String>(Arrays.asList(v.getResources().getStringArray(R.array.group_ap_action)));
                ProfileActionAdapter profile_action    = new ProfileActionAdapter(array, v.getContext());
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.profile_action);
                builder.setAdapter(profile_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        Log.d("VigorAP", "onClick dialog item which = " + item);
                        final AlertDialog.Builder builder_auth;
                        final View view;
                        new Intent();

                        // Picking an entry dismisses the menu dialog without cancelling it, so the
                        // menu's onCancel does not fire and the follow-up dialog restarts the
                        // timer instead. An index other than 0 or 1 opens nothing further and does
                        // not restart the timer.
                        switch (item) {
                            case 0:   // Edit Node
                                // Inflates the credential form with a null parent, because the
                                // AlertDialog supplies the container through setView.
                                view = devices_list_group_icon_view_adapter.this.inflater.inflate(R.layout.dialog_edit_auth, null);
                                final EditText username_text = (EditText) view.findViewById(R.id.edAccount);
                                final EditText password_text = (EditText) view.findViewById(R.id.edPassword);
                                builder_auth = new AlertDialog.Builder(v.getContext());
                                builder_auth.setTitle("").setView(view);
                                builder_auth.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("VigorAP", "onClick btOK item, position=" + position);
                                        Log.d("VigorAP", "username=" + username_text.getText().toString());
                                        // Passes the node's list position and the typed
                                        // credentials through static fields of general_property,
                                        // then starts the auth request. This path does not call
                                        // SetStartTimerCallback.
                                        general_property.auth_group_ap_node_index = position;
                                        general_property.auth_group_ap_node_username = username_text.getText().toString();
                                        general_property.auth_group_ap_node_password = password_text.getText().toString();
                                        SetAuthNode();
                                    }
                                });

                                builder_auth.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("VigorAP", "onClick btCancel item");
                                        // Cancel and a back-press cancel both restart the host
                                        // timer, so closing the form without confirming leaves the
                                        // timer running again.
                                        SetStartTimerCallback();
                                    }
                                });
                                builder_auth.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Log.d("VigorAP", "builder_auth onCancel()");
                                        SetStartTimerCallback();
                                    }
                                });
                                builder_auth.show();
                                break;
                            case 1:   // Delete Node
                                final AlertDialog.Builder builder_delete_node = new AlertDialog.Builder(v.getContext());
                                builder_delete_node.setTitle("Delete Node");
                                builder_delete_node.setMessage("Administration password and common wireless settings on the VigorAPs node will be reset. Do you want to delete the VigorAPs node?");
                                builder_delete_node.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Log.d("VigorAP", "Delete Device MAC = " + deices_list_item.mac);
                                        // Identifies the node to delete by its MAC, not by its
                                        // position, before starting the delete request.
                                        general_property.delete_group_ap_node_mac = deices_list_item.mac;
                                        SetDeleteNode();
                                    }

                                });
                                builder_delete_node.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        SetStartTimerCallback();
                                    }
                                });
                                // Back-press or an outside tap on the confirmation dialog restarts
                                // the timer the same way as No.
                                builder_delete_node.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        Log.d("VigorAP", "builder onCancel()");
                                        SetStartTimerCallback();
                                    }
                                });
                                builder_delete_node.show();
                                break;
                            default:
                                break;
                        }
                    }
                });
                builder.setTitle(deices_list_item.device_name);
                // The dialog is created first so the cancel listener can be attached to the
                // instance; a back-press on the action menu itself restarts the timer.
                final AlertDialog dialog = builder.create();
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d("VigorAP", "Dialog onCancel()");
                        SetStartTimerCallback();
                    }
                });
                dialog.show();
                // Runs after show() so the window layout set here takes effect; the width is 500
                // pixels, not dp, and the height wraps the action rows.
                dialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT); //set width
            }
        });
    }

    /**
     * Read from the shared list each time, so it tracks the caller's changes once the adapter is
     * notified.
     */
    @Override
    public int getItemCount() {
        return m_list_data.size();
    }

    /**
     * Holds the child views of one node row, looked up once when the row is created.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout m_devices_list_item_relative_layout;
        public TextView m_devices_list_item_device_name;
        public ImageView m_devices_list_item_signal_icon;
        public ImageView m_devices_list_item_ap_icon;
        public TextView m_devices_list_item_device_mac;
        public TextView m_devices_list_item_device_clients_number;
        public ImageView m_devices_list_item_ap_web_status;
        public ImageView m_devices_list_item_ap_unauth_status;
        /**
         * No-op listener; onBindViewHolder replaces it with the real action handler.
         */
        private View.OnClickListener click_group = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        /**
         * Resolves every child view by id from the inflated row; each id must exist in the row
         * layout or the matching field stays null and binding throws.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            m_devices_list_item_relative_layout = (RelativeLayout)itemView.findViewById(R.id.devices_list_icon_view_all_group);
            m_devices_list_item_device_name = (TextView)itemView.findViewById(R.id.devices_list_icon_view_ap_text);
            m_devices_list_item_signal_icon = (ImageView)itemView.findViewById(R.id.devices_list_icon_view_ap_signal);
            m_devices_list_item_ap_icon = (ImageView)itemView.findViewById(R.id.devices_list_icon_view_ap_icon);
            m_devices_list_item_device_mac = (TextView)itemView.findViewById(R.id.devices_list_icon_view_ap_mac);
            m_devices_list_item_device_clients_number = (TextView)itemView.findViewById(R.id.devices_list_icon_view_ap_clients_number);
            m_devices_list_item_ap_web_status = (ImageView)itemView.findViewById(R.id.devices_list_icon_view_ap_web_status);
            m_devices_list_item_ap_unauth_status = (ImageView)itemView.findViewById(R.id.devices_list_icon_view_ap_unauth_status);

            // Gives the row a click listener before the first bind; bind then swaps in the
            // per-position handler.
            m_devices_list_item_relative_layout.setOnClickListener(click_group);
        }
    }

    /**
     * Builds and starts a delete-node request for the currently selected CPE, using the MAC that
     * the Yes handler stored in general_property beforehand.
     */
    private void SetDeleteNode () {
        // The application context must be a device_info, otherwise this cast throws; it supplies
        // the TR-069 protocol, URL, device MAC and account credentials.
        device_info application_info = (device_info) MainDeviceGroupAPs.get_instance().getApplicationContext();
        // The queue is first-in first-out: the SendMessage step runs before the Done step that
        // posts CompleteDeleteNode to the UI.
        Queue<FSMStates> queue = new LinkedList<>();
        queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetGroupAPDeleteNode, null));
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.CompleteDeleteNode));

        // The Request targets the CPE index that DataManager currently reports and reports back to
        // the MainDeviceGroupAPs instance; start() is called on the new Client right away.
        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), queue, true, MainDeviceGroupAPs.get_instance()),
                application_info.get_tr069_protocol(), application_info.get_tr069_url(), application_info.get_device_mac(),
                application_info.get_device_account(), application_info.get_device_pwd()).start();
    }

    /**
     * Same flow as SetDeleteNode, but it sends SetGroupAPAuthNode and ends with CompleteAuthNode,
     * using the node index and credentials the OK handler stored in general_property.
     */
    private void SetAuthNode () {
        device_info application_info = (device_info) MainDeviceGroupAPs.get_instance().getApplicationContext();
        Queue<FSMStates> queue = new LinkedList<>();
        queue.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetGroupAPAuthNode, null));
        queue.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.CompleteAuthNode));

        new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(), queue, true, MainDeviceGroupAPs.get_instance()),
                application_info.get_tr069_protocol(), application_info.get_tr069_url(), application_info.get_device_mac(),
                application_info.get_device_account(), application_info.get_device_pwd()).start();
    }

    /**
     * Throws if no Callback was passed to the constructor or set with setCallback.
     */
    private void SetStopTimerCallback () {
        mCallback.onStopTimerCallback();
    }

    /**
     * Called from every Cancel, No and dialog-cancel path so the host timer resumes.
     */
    private void SetStartTimerCallback () {
        mCallback.onStartTimerCallback();
    }

    /**
     * Negates quality and then maps it onto bands; every nonzero int falls into exactly one band.
     * For example, 90 becomes -90 (gray), 80 becomes -80 (fair), 70 becomes -70 (good), 55 and 40
     * become -55 and -40 (excellent), and 0 becomes offline. A negative input such as -60 becomes
     * 60 and counts as excellent.
     */
    public static void set_signal_quality_dot_image(ImageView image, int quality) {
        // Turns a positive magnitude into the negative form that the band limits are written in,
        // so 0 stays 0.
        int neeedQuality = quality * -1;
        if (neeedQuality == 0) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                image.setImageResource(R.drawable.style_offline_round);
            else
                image.setImageResource(R.drawable.style_offline_round);
        } else if (neeedQuality <= -85) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                image.setImageResource(R.drawable.style_gray_round);
            else
                image.setImageResource(R.drawable.style_gray_round);
        } else if (neeedQuality <= -78 && neeedQuality > -85) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                image.setImageResource(R.drawable.style_fair_round);
            else
                image.setImageResource(R.drawable.style_fair_round);
        } else if (neeedQuality <= -61 && neeedQuality > -78) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                image.setImageResource(R.drawable.style_good_round);
            else
                image.setImageResource(R.drawable.style_good_round);
        } else if (neeedQuality <= -50 && neeedQuality > -61) {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                image.setImageResource(R.drawable.style_excellent_round);
            else
                image.setImageResource(R.drawable.style_excellent_round);
        } else if (neeedQuality > -50) {
            // Everything above -50 after negation, including any negative input, shares the
            // excellent drawable with the -60 to -51 band. Both API branches in each band set the
            // same drawable.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                image.setImageResource(R.drawable.style_excellent_round);
            else
                image.setImageResource(R.drawable.style_excellent_round);
        }
    }

    /**
     * Supplies the rows of the action menu, giving each label its own icon and colour.
     */
    public class ProfileActionAdapter extends BaseAdapter {

        Context context;
        ArrayList<String> actions;
        LayoutInflater inflater;

        public ProfileActionAdapter(ArrayList<String> actions, Context context){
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
            // Inflates a fresh row on every call and does not reuse convertView, so each row's
            // icon and colours are set from scratch.
            convertView = inflater.inflate(R.layout.dialog_profile_action_item, parent, false);
            TextView tvAction = (TextView) convertView.findViewById(R.id.dialog_profile_action_text);
            ImageView ivIcon = (ImageView) convertView.findViewById(R.id.dialog_profile_action_img);
            tvAction.setText(actions.get(position));
            // Styling matches the literal English labels: "Edit Auth" is green with the edit icon,
            // "Delete" uses the theme colour with the delete icon, and any other text, including a
            // translated label, gets the white wizard style.
            if(actions.get(position).equals("Edit Auth")){
                ivIcon.setImageResource(R.drawable.ic_profile_action_edit);
                ivIcon.setColorFilter(ContextCompat.getColor(context,R.color.green_word_color));
                tvAction.setTextColor(ContextCompat.getColor(context,R.color.green_word_color));
            }
            else if(actions.get(position).equals("Delete")) {
                ivIcon.setImageResource(R.drawable.ic_profile_action_delete);
                ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.default_theme));
                tvAction.setTextColor(ContextCompat.getColor(context, R.color.default_theme));
            }else
            {
                ivIcon.setImageResource(R.drawable.ic_profile_action_wizard);
                ivIcon.setColorFilter(ContextCompat.getColor(context, R.color.white_word_color));
                tvAction.setTextColor(ContextCompat.getColor(context, R.color.white_word_color));
            }

            return convertView;
        }
    }

}
