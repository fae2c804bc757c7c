/*
 * Fills a RecyclerView with rows for mesh access points from a list of
 * devices_list_list_view_element records. Each row is indented by its level and shows an icon,
 * name, model, MAC, client count, signal dots, uplink text and web/auth status icons. Rows at
 * level 2 or deeper respond to taps: a tap pauses the owner's refresh timer through Callback, then
 * opens an action dialog whose entries edit the node's credentials or delete the node. A confirmed
 * action writes its inputs into static general_property fields and starts a Client carrying a
 * two-step FSMStates queue for MainDeviceGroupAPs. Cancelling a dialog restarts the timer instead.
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
 * The adapter keeps the caller's list object itself, so items the caller adds or changes appear
 * after the next notify and rebind; getItemCount reads the size on every call.
 */
public class devices_group_ap_list_view_adapter extends RecyclerView.Adapter<devices_group_ap_list_view_adapter.ViewHolder> {

    /**
     * Used for strings, colors and dimensions while binding, and for the margin lookups in
     * set_level_margin.
     */
    private Context m_device_list_list_view_context;
    /**
     * Built from the constructor context and used only for the Edit Auth dialog body; rows
     * themselves are inflated from the parent's context in onCreateViewHolder.
     */
    private final LayoutInflater inflater;
    private ArrayList<devices_list_list_view_element> m_list_data;
    View view;
    ViewHolder holder;
    /**
     * Receives timer stop and start requests; it must be non-null before any level 2 or deeper row
     * is tapped, because SetStopTimerCallback and SetStartTimerCallback call it directly.
     */
    private devices_group_ap_list_view_adapter.Callback mCallback;

    /**
     * Stores context, list and listener as given; no copy of the list is made here, and a null
     * list would fail on the first getItemCount.
     */
    public devices_group_ap_list_view_adapter(Context context, ArrayList<devices_list_list_view_element> arrayList, devices_group_ap_list_view_adapter.Callback listener) {
        m_device_list_list_view_context = context;
        inflater = LayoutInflater.from(context);
        m_list_data = arrayList;
        mCallback = listener;
    }
    /**
     * Replaces the constructor's listener; taps handled after this call reach the new one.
     */
    public void setCallback(Callback listener) {
        mCallback = listener;
    }

    /**
     * Called only when RecyclerView needs a new holder; the data is filled in later by
     * onBindViewHolder.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the XML layout params be applied.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.style_device_group_ap_list_view_sub_element,parent,false);
        ViewHolder holder = new ViewHolder(view);
        // These assignments use the same IDs the ViewHolder constructor already looked up, so the
        // fields end up pointing at the same views.
        holder.m_device_list_list_view_all_group = (RelativeLayout)view.findViewById(R.id.device_list_list_view_all_group);
        holder.m_device_list_list_view_basic_info_group = (RelativeLayout)view.findViewById(R.id.device_list_list_view_basic_info_group);
        holder.m_device_list_list_view_basic_icon = (ImageView)view.findViewById(R.id.device_list_list_view_basic_icon);
        holder.m_device_list_list_view_basic_info_text_group = (RelativeLayout)view.findViewById(R.id.device_list_list_view_basic_info_text_group);
        holder.m_device_list_list_view_basic_name = (TextView)view.findViewById(R.id.device_list_list_view_basic_name);
        holder.m_device_list_list_view_basic_model = (TextView)view.findViewById(R.id.device_list_list_view_basic_model);
        holder.m_device_list_list_view_basic_mac = (TextView)view.findViewById(R.id.device_list_list_view_basic_mac);
        holder.m_device_list_list_view_basic_clients = (TextView)view.findViewById(R.id.device_list_list_view_basic_total_clients);
        holder.m_device_list_list_view_basic_clients_num = (TextView)view.findViewById(R.id.device_list_list_view_basic_total_clients_num);
        holder.m_device_list_list_view_rssi = (TextView)view.findViewById(R.id.device_list_list_view_rssi);
        holder.m_devices_list_list_view_ap_signal = (ImageView)view.findViewById(R.id.devices_list_list_view_ap_signal);
        holder.m_device_list_list_view_basic_uplink_mac = (TextView)view.findViewById(R.id.device_list_list_view_basic_uplink_mac);
        holder.m_device_list_list_view_basic_web_status = (ImageView)view.findViewById(R.id.device_list_list_view_basic_web_status);
        holder.m_device_list_list_view_basic_unauth_status = (ImageView)view.findViewById(R.id.device_list_list_view_basic_unauth_status);
        holder.m_device_list_list_view_more_icon_group = (RelativeLayout)view.findViewById(R.id.device_list_list_view_more_icon_group);

        return holder;
    }

    /**
     * The suppressed lint check is about reading the position parameter inside listeners; here the
     * Edit Auth OK handler reads position when the user confirms, not at bind time.
     */
    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final devices_list_list_view_element devices_list_list_view_item = m_list_data.get(position);

        // The background is reset on every bind, so each row starts from the same drawable.
        holder.m_device_list_list_view_all_group.setBackgroundResource(R.drawable.style_element_item_relative_layout);

        //按当前级别修改左边距
        set_level_margin(holder.m_device_list_list_view_basic_info_group,devices_list_list_view_item.devices_list_item_level);

        //Icon
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            // Above API level 23 (M) a router gets the _png router drawable, and on older versions
            // it gets the plain router drawable. AP icons are the same in both branches: the 902
            // picture when judge_ap_imageName yields "902", else the 901 picture.
            if(general_property.judge_is_router(devices_list_list_view_item.devices_list_list_view_device_model)){
                holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_router_png);
            }else{
                if(general_property.judge_ap_imageName(devices_list_list_view_item.devices_list_list_view_device_model) == "902"){
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                }else{
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
                }
            }
        } else {
            if(general_property.judge_is_router(devices_list_list_view_item.devices_list_list_view_device_model)){
                holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_router);
            }else{
                if(general_property.judge_ap_imageName(devices_list_list_view_item.devices_list_list_view_device_model) == "902"){
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_902_png);
                }else{
                    holder.m_device_list_list_view_basic_icon.setImageResource(R.drawable.ic_altabex_ap_901_png);
                }
            }
        }
        //Name
        holder.m_device_list_list_view_basic_name.setText(devices_list_list_view_item.devices_list_list_view_device_name);
        //model
        holder.m_device_list_list_view_basic_model.setText(devices_list_list_view_item.devices_list_list_view_device_model);
        //mac
        holder.m_device_list_list_view_basic_mac.setText(devices_list_list_view_item.devices_list_list_view_device_mac);
        //Clients List
        holder.m_device_list_list_view_basic_clients.setText(m_device_list_list_view_context.getResources().getString(R.string.label_clients_list_title) + " :");
        //Clients Num
        holder.m_device_list_list_view_basic_clients_num.setText(devices_list_list_view_item.devices_list_list_view_device_clienats_num);
        //断线的设备名称显示为红色
        if(m_device_list_list_view_context.getString(R.string.common_disconnect).equals(devices_list_list_view_item.devices_list_list_view_device_name)){
            // The name turns red only when it equals the disconnect label, and nothing here sets
            // the color back; holders are not shared between items because recycling is turned off
            // further down.
            holder.m_device_list_list_view_basic_name.setTextColor(ContextCompat.getColor(m_device_list_list_view_context, R.color.dark_red_word_color));
        }
        //Signal Quality
        //获取Quality level 数值，根据数值拉取不同的图片即可
        holder.m_device_list_list_view_rssi.setText(R.string.connected_info_quality);

        // The raw quality integer is handed to general_property, which chooses the dot image. A
        // quality of 0 also hides the web and auth icons below.
        general_property.set_signal_quality_dot_image(holder.m_devices_list_list_view_ap_signal,devices_list_list_view_item.devices_list_item_quality);

        //Uplink Btn/Uplink MAC
        if(!devices_list_list_view_item.devices_list_list_view_device_uplink_mac.equals("NULL")){
            // The literal string "NULL" means no uplink and blanks the label. Hop 0 shows the
            // wired-port string. Any other hop shows, for example, "Up: 00:11:22:33:44:55". The
            // uplink MAC must not be null, because equals is called on it.
            if(devices_list_list_view_item.devices_list_item_hop == 0){
                holder.m_device_list_list_view_basic_uplink_mac.setText(m_device_list_list_view_context.getResources().getString(R.string.device_list_status_device_eth));
            }else{
                holder.m_device_list_list_view_basic_uplink_mac.setText("Up: "+devices_list_list_view_item.devices_list_list_view_device_uplink_mac);
            }
        }else{
            holder.m_device_list_list_view_basic_uplink_mac.setText("");
        }

        //Web Status
        if(devices_list_list_view_item.devices_list_item_level >= 2 &&
                devices_list_list_view_item.devices_list_item_quality != 0
        ){
            // Reached only for level 2 or deeper with nonzero quality. The web status string must
            // hold a decimal integer, since Integer.parseInt throws NumberFormatException
            // otherwise.
            int web_status = Integer.parseInt(devices_list_list_view_item.devices_list_list_view_device_web_status);
            // The lowest bit picks the web icon: 5 % 2 == 1 shows web_ready and 4 % 2 == 0 shows
            // web_offline. A negative odd value such as -3 gives -3 % 2 == -1 in Java and falls to
            // the invisible branch.
            if(web_status % 2 == 1){
                //web ready
                holder.m_device_list_list_view_basic_web_status.setVisibility(View.VISIBLE);
                holder.m_device_list_list_view_basic_web_status.setImageResource(R.drawable.web_ready);
            }else if(web_status % 2 == 0){
                //web offline
                holder.m_device_list_list_view_basic_web_status.setVisibility(View.VISIBLE);
                holder.m_device_list_list_view_basic_web_status.setImageResource(R.drawable.web_offline);
            }else{
                //fail
                holder.m_device_list_list_view_basic_web_status.setVisibility(View.INVISIBLE);
            }

            //Auth status
            if(web_status == 2 || web_status == 3 ||
                    web_status == 6 ||  web_status == 7 ||
                    web_status == 10 ||  web_status == 11 ||
                    web_status == 14 ||  web_status == 15 ){
                //auth fail
                holder.m_device_list_list_view_basic_unauth_status.setVisibility(View.VISIBLE);
                // The listed values are exactly those from 0 to 15 that have the bit worth 2 set.
                // For 6 (binary 0110) the unauth icon shows; for 5 (0101) it stays hidden. No
                // value above 15 is listed, so any such value hides it.
                holder.m_device_list_list_view_basic_unauth_status.setImageResource(R.drawable.web_unauth);
            }else{
                //auth pass
                holder.m_device_list_list_view_basic_unauth_status.setVisibility(View.INVISIBLE);
            }
        }else{
            // Rows at level 1 or below, or with quality 0, hide both status icons whatever the web
            // status string holds, and that string is never parsed for them.
            holder.m_device_list_list_view_basic_web_status.setVisibility(View.INVISIBLE);
            holder.m_device_list_list_view_basic_unauth_status.setVisibility(View.INVISIBLE);
        }

        // A non-recyclable holder is dropped when it leaves the screen instead of being handed to
        // another position. So the red name color and the click listener, neither of which is
        // cleared on bind, never reach a different device's row.
        holder.setIsRecyclable(false);

        // Only rows at level 2 or deeper get a listener on the info group, so tapping a level 1
        // row opens no dialog.
        if(devices_list_list_view_item.devices_list_item_level >= 2){
            holder.m_device_list_list_view_basic_info_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The timer is paused before any dialog opens. Each cancel, negative-button
                    // and back-press path below calls SetStartTimerCallback to resume it; the OK
                    // and Yes paths do not call it here.
                    Log.d("VigorAP", "onClick item level = " + devices_list_list_view_item.devices_list_item_level);
                    //停止刷新的timer
                    SetStopTimerCallback();
                    //打开更改/删除节点的dialog
                    ArrayList<String> listOptions = new ArrayList<String>(Arrays.asList(v.getResources().getStringArray(R.array.group_ap_action)));
                    // The options come from the group_ap_action array in array order. The handler
                    // below acts on the index, so entry 0 must be the edit action and entry 1 the
                    // delete action, while ProfileActionAdapter styles entries by their exact
                    // text.
                    devices_group_ap_list_view_adapter.ProfileActionAdapter listAdapterSingleProfile = new devices_group_ap_list_view_adapter.ProfileActionAdapter(listOptions, v.getContext());

                    //action Dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext(), R.style.profile_action);
                    // which is the tapped index into listOptions. A list dialog built with
                    // setAdapter dismisses itself on a tap rather than cancelling, so its onCancel
                    // does not run and the follow-up dialog decides when the timer resumes.
                    builder.setAdapter(listAdapterSingleProfile, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface speaker, final int which) {
                            // The 'which' argument contains the index position of the selected item
                            Log.d("VigorAP", "onClick dialog item which = " + which);
                            Intent intent = new Intent();
                            switch (which) {
                                // Edit Auth opens a second dialog with account and password
                                // fields. Its body is inflated with a null parent because the
                                // dialog supplies the container only when it is shown.
                                case 0://Edit Auth
                                    View view_auth = inflater.inflate(R.layout.dialog_edit_auth, null);
                                    final EditText username_text = (EditText) view_auth.findViewById(R.id.edAccount);
                                    final EditText password_text = (EditText) view_auth.findViewById(R.id.edPassword);

                                    AlertDialog.Builder builder_auth = new AlertDialog.Builder(v.getContext());
                                    builder_auth.setTitle("Edit Auth")
                                            .setView(view_auth);
                                    // OK stores the inputs and starts the auth request. Empty
                                    // fields give empty strings, and nothing here checks them.
                                    builder_auth.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            // position is the adapter position at bind time, so
                                            // with the root at row 0, tapping row 3 gives node
                                            // index 2.
                                            Log.d("VigorAP", "onClick btOK item, position=" + position);
                                            Log.d("VigorAP", "username=" + username_text.getText().toString());
                                            // These static fields are how the username, password
                                            // and node index reach the request. They must be set
                                            // before SetAuthNode() starts the client. Row 0 is the
                                            // root AP, so the node index is one less than the row.
                                            general_property.auth_group_ap_node_index = position - 1;
                                            general_property.auth_group_ap_node_username = username_text.getText().toString();
                                            general_property.auth_group_ap_node_password = password_text.getText().toString();
                                            SetAuthNode();
                                        }
                                    });
                                    // The negative button and cancelling (back press or tapping
                                    // outside) are separate events in AlertDialog, so both need a
                                    // listener for the timer to resume either way.
                                    builder_auth.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.d("VigorAP", "onClick btCancel item");
                                            //重启刷新的timer
                                            SetStartTimerCallback();
                                        }
                                    });
                                    builder_auth.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            Log.d("VigorAP", "builder_auth onCancel()");
                                            //重启刷新的timer
                                            SetStartTimerCallback();
                                        }
                                    });
                                    builder_auth.show();
                                    break;
                                // Delete asks for confirmation first. Yes hands this row's MAC to
                                // general_property and starts the delete request.
                                case 1://Delete
                                    AlertDialog.Builder builder_delete = new AlertDialog.Builder(v.getContext());
                                    builder_delete.setTitle("Delete Node")
                                            .setMessage("Administration password and common wireless settings on the VigorAPs node will be reset. Do you want to delete the VigorAPs node?");
                                    builder_delete.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, int which) {
                                            Log.d("VigorAP", "Delete Device MAC = " + devices_list_list_view_item.devices_list_list_view_device_mac);
                                            // Set before SetDeleteNode runs, so the MAC is in
                                            // place by the time the request is started.
                                            general_property.delete_group_ap_node_mac = devices_list_list_view_item.devices_list_list_view_device_mac;
                                            SetDeleteNode();
                                        }
                                    });
                                    // No resumes the timer. Back press or an outside tap goes
                                    // through the cancel listener set just after.
                                    builder_delete.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            //重启刷新的timer
                                            SetStartTimerCallback();
                                        }
                                    });
                                    builder_delete.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialogInterface) {
                                            Log.d("VigorAP", "builder onCancel()");
                                            //重启刷新的timer
                                            SetStartTimerCallback();
                                        }
                                    });
                                    builder_delete.show();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });

                    // The title falls back to the model when the name equals the disconnect label,
                    // the same check that turns the name red during binding.
                    if (!m_device_list_list_view_context.getString(R.string.common_disconnect).equals(devices_list_list_view_item.devices_list_list_view_device_name))
                        builder.setTitle(devices_list_list_view_item.devices_list_list_view_device_name);
                    else
                        builder.setTitle(devices_list_list_view_item.devices_list_list_view_device_model);

                    // The builder's create() is used instead of show() so this instance can get
                    // its own cancel listener and, once shown, a fixed width.
                    final AlertDialog action_dialog = builder.create();
                    action_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            Log.d("VigorAP", "Dialog onCancel()");
                            //重新启动刷新的timer
                            SetStartTimerCallback();
                        }
                    });
                    // Cancelling the action dialog itself resumes the timer. Picking an item
                    // dismisses it without running this listener.
                    action_dialog.show();
                    // The width is set after show() because a dialog window's size is applied when
                    // it is shown and earlier values can be replaced. The 500 is in pixels, so the
                    // physical width varies with screen density.
                    action_dialog.getWindow().setLayout(500, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            });
        }
    }

    /**
     * Returns the current size of the shared list, so the caller must notify the adapter after
     * changing it.
     */
    @Override
    public int getItemCount() {
        return m_list_data.size();
    }

    /**
     * Looks up every row view once in its constructor and attaches an empty click listener to the
     * outer group. The public fields are read directly by onBindViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        //主体
        public RelativeLayout m_device_list_list_view_all_group;
        //基础信息
        public RelativeLayout m_device_list_list_view_basic_info_group;
        //图片
        public ImageView m_device_list_list_view_basic_icon;
        //文字的集合
        public RelativeLayout m_device_list_list_view_basic_info_text_group;
        //姓名
        public TextView m_device_list_list_view_basic_name;
        //Model
        public TextView m_device_list_list_view_basic_model;
        //MAC
        public TextView m_device_list_list_view_basic_mac;
        //Total Clients
        public TextView m_device_list_list_view_basic_clients;
        //Total Clients num
        public TextView m_device_list_list_view_basic_clients_num;
        //Signal Strength
        public TextView m_device_list_list_view_rssi;
        //AP Signal
        public ImageView m_devices_list_list_view_ap_signal;
        //Uplink Btn/Uplink MAC   例：0 表示网口链接
        public TextView m_device_list_list_view_basic_uplink_mac;
        //Web Status
        public ImageView m_device_list_list_view_basic_web_status;
        //Auth Status
        public ImageView m_device_list_list_view_basic_unauth_status;
        //more
        public RelativeLayout m_device_list_list_view_more_icon_group;

        /**
         * Runs before onCreateViewHolder's own assignments, so it must not depend on any bound
         * data; only view lookups happen here.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            //主体
            m_device_list_list_view_all_group = (RelativeLayout) itemView.findViewById(R.id.device_list_list_view_all_group);
            //基础信息
            m_device_list_list_view_basic_info_group = (RelativeLayout) itemView.findViewById(R.id.device_list_list_view_basic_info_group);
            //图片
            m_device_list_list_view_basic_icon = (ImageView) itemView.findViewById(R.id.device_list_list_view_basic_icon);
            //文字的集合
            m_device_list_list_view_basic_info_text_group = (RelativeLayout) itemView.findViewById(R.id.device_list_list_view_basic_info_text_group);
            //姓名
            m_device_list_list_view_basic_name = (TextView) itemView.findViewById(R.id.device_list_list_view_basic_name);
            //Model
            m_device_list_list_view_basic_model = (TextView) itemView.findViewById(R.id.device_list_list_view_basic_model);
            //MAC
            m_device_list_list_view_basic_mac = (TextView) itemView.findViewById(R.id.device_list_list_view_basic_mac);
            //Total Clients
            m_device_list_list_view_basic_clients = (TextView) itemView.findViewById(R.id.device_list_list_view_basic_total_clients);
            //Total Clients num
            m_device_list_list_view_basic_clients_num = (TextView) itemView.findViewById(R.id.device_list_list_view_basic_total_clients_num);
            //Signal Strength
            m_device_list_list_view_rssi = (TextView) itemView.findViewById(R.id.device_list_list_view_rssi);
            //AP Signal
            m_devices_list_list_view_ap_signal = (ImageView) itemView.findViewById(R.id.devices_list_list_view_ap_signal);
            //Uplink Btn/Uplink MAC   例：0 表示网口链接
            m_device_list_list_view_basic_uplink_mac = (TextView) itemView.findViewById(R.id.device_list_list_view_basic_uplink_mac);
            //Web Status
            m_device_list_list_view_basic_web_status = (ImageView) itemView.findViewById(R.id.device_list_list_view_basic_web_status);
            //Auth Status
            m_device_list_list_view_basic_unauth_status = (ImageView) itemView.findViewById(R.id.device_list_list_view_basic_unauth_status);
            //more
            m_device_list_list_view_more_icon_group = (RelativeLayout) itemView.findViewById(R.id.device_list_list_view_more_icon_group);

            //添加点击事件
            m_device_list_list_view_all_group.setOnClickListener(click_deivce_list_group);
        }

        //点击
        private View.OnClickListener click_deivce_list_group = new View.OnClickListener() {
            // This handler is empty, so tapping the outer row area does nothing. The action dialog
            // opens only through the info group listener set in onBindViewHolder.
            @Override
            public void onClick(View view) {
            }
        };
    }


    /**
     * Reads connection settings from the application object and starts a Client with two queued
     * states: send SetGroupAPDeleteNode, then Done with the CompleteDeleteNode UI action for
     * MainDeviceGroupAPs. The node's MAC is not passed here; it reaches the request through
     * general_property.delete_group_ap_node_mac.
     */
    private void SetDeleteNode() {
        // The cast fails with ClassCastException unless the application class is device_info, and
        // MainDeviceGroupAPs.get_instance() must not return null.
        device_info m_info = (device_info) MainDeviceGroupAPs.get_instance().getApplicationContext();

        // A LinkedList used as a Queue yields states in the order added, so the send step comes
        // out before the Done step.
        Queue<FSMStates> mMessageList = new LinkedList<>();
        mMessageList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetGroupAPDeleteNode, null));
        mMessageList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.CompleteDeleteNode));

        // The first Request argument is the index DataManager reports as currently selected. The
        // protocol, URL, MAC, account and password all come from device_info.
        Client mClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), mMessageList, true, MainDeviceGroupAPs.get_instance()),
                m_info.get_tr069_protocol(), m_info.get_tr069_url(), m_info.get_device_mac(), m_info.get_device_account(),
                m_info.get_device_pwd());
        mClient.start();    //啟動/執行 連續請求執行緒
    }

    /**
     * Same flow as SetDeleteNode, but with the SetGroupAPAuthNode request and the CompleteAuthNode
     * action. The node index, username and password come from the general_property fields set by
     * the Edit Auth OK handler.
     */
    private void SetAuthNode(){
        device_info m_info = (device_info)MainDeviceGroupAPs.get_instance().getApplicationContext();

        Queue<FSMStates> mMessageList = new LinkedList<>();
        // The send step must stay ahead of Done in the queue, as in SetDeleteNode.
        mMessageList.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetGroupAPAuthNode, null));
        mMessageList.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.CompleteAuthNode));

        Client mClient = new Client(true, new Request(DataManager.getCurrentSelectedCPEIndex(), mMessageList, true, MainDeviceGroupAPs.get_instance()),
                m_info.get_tr069_protocol(), m_info.get_tr069_url(), m_info.get_device_mac(), m_info.get_device_account(),
                m_info.get_device_pwd());
        mClient.start();    //啟動/執行 連續請求執行緒
    }

    //停止刷新的Timer
    private void SetStopTimerCallback(){
        // Called once per row tap, before any dialog is built.
        mCallback.onStopTimerCallback();
    }

    //重新启动刷新的Timer
    private void SetStartTimerCallback(){
        // Called from every cancel and negative path of the three dialogs, so one tap can resume
        // the timer only through the path the user takes.
        mCallback.onStartTimerCallback();
    }


    /**
     * Lets the screen that owns the list pause its periodic refresh while a dialog is open and
     * resume it afterwards. A tap calls onStopTimerCallback once, and each cancel or negative
     * choice calls onStartTimerCallback.
     */
    public interface Callback {
        /**
         * Interface definition for the refresh timer
         */
        void onStopTimerCallback();

        void onStartTimerCallback();
    }

    /*********************************************************************************/
    static class devices_list_list_view_element {
        //group title
        public String devices_list_list_view_item_group_title;


        /**
         * A plain record with public mutable fields. Binding reads name, model, MAC, uplink MAC
         * and client count as they are; the uplink MAC must be non-null, and the web status is
         * parsed only for level 2 or deeper rows with nonzero quality.
         */
        public String devices_list_list_view_device_name;
        public String devices_list_list_view_device_mac;
        public String devices_list_list_view_device_model;
        public String devices_list_list_view_device_uplink_mac;
        /**
         * Passed straight to setText, so whatever formatting it carries is shown unchanged.
         */
        public String devices_list_list_view_device_clienats_num;
        //ap等级
        public int devices_list_item_level;
        //ap类型
        public int devices_list_item_type;
        //Signal Quality
        public int devices_list_item_quality;
        //跳数
        public int devices_list_item_hop;

        //设备Web状态
        public String devices_list_list_view_device_web_status;
    }

    /**
     * Supplies the rows of the action dialog's list. getView inflates a fresh row on every call
     * and ignores the view passed in.
     */
    public class ProfileActionAdapter extends BaseAdapter {
        Context context;
        ArrayList<String> actions;
        LayoutInflater inflater;

        /**
         * The context is used for the inflater and for resolving the three text and icon colors.
         */
        public ProfileActionAdapter(ArrayList<String> mdata, Context applicationContext) {
            this.actions = mdata;
            this.context = applicationContext;
            this.inflater = (LayoutInflater.from(context));
        }

        @Override
        public int getCount() {
            return actions.size();
        }

        @Override
        public Object getItem(int i) {
            return actions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is simply the position, which is also what the dialog handler receives as
            // which.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflated against viewGroup without attaching, so the list view adds it and the item
            // layout's params apply.
            View item_view = inflater.inflate(R.layout.dialog_profile_action_item, viewGroup, false);
            TextView tv = (TextView) item_view.findViewById(R.id.dialog_profile_action_text);
            ImageView img = (ImageView) item_view.findViewById(R.id.dialog_profile_action_img);
            tv.setText(actions.get(position));
            // Matching is on the exact English labels "Edit Auth" and "Delete"; any other text,
            // including a translated label, gets the wizard icon in white.
            if (actions.get(position).equals("Edit Auth")) {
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
            return item_view;
        }
    }

    /**************************************************************************************************/
    public void set_level_margin(RelativeLayout relativeLayout,int level){
        // The cast requires the info group's parent to be a RelativeLayout, since a view's
        // LayoutParams type comes from its parent; otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams)relativeLayout.getLayoutParams();
        int new_left_margin;
        // Levels 2, 3 and 4 each have their own dimension; level 1 and any other value, such as 0
        // or 7, get the level 1 margin.
        switch (level) {
            case 2:
                new_left_margin = m_device_list_list_view_context.getResources().getDimensionPixelSize(R.dimen.device_list_list_view_level_2_margin);
                break;
            case 3:
                new_left_margin = m_device_list_list_view_context.getResources().getDimensionPixelSize(R.dimen.device_list_list_view_level_3_margin);
                break;
            case 4:
                new_left_margin = m_device_list_list_view_context.getResources().getDimensionPixelSize(R.dimen.device_list_list_view_level_4_margin);
                break;
            case 1:
            default:
                //其他级别按第1级处理
                new_left_margin = m_device_list_list_view_context.getResources().getDimensionPixelSize(R.dimen.device_list_list_view_level_1_margin);
                break;
        }
        // Only the left margin changes; top, right and bottom are copied from the current params.
        relativeParams.setMargins(new_left_margin, relativeParams.topMargin,
                relativeParams.rightMargin, relativeParams.bottomMargin);
        // Setting the params again makes the view request a new layout, which changing the params
        // object alone would not do.
        relativeLayout.setLayoutParams(relativeParams);
    }

    /**
     * Negates the value, then maps the result to one of three signal images, with the two highest
     * bands sharing the excellent image. For example, 70 becomes -70, which is above -73 and at
     * most -66, so it shows good. 80 becomes -80 and shows poor. 30 becomes -30 and shows
     * excellent. -5 becomes 5 and also shows excellent.
     */
    public void set_quality_level_image(ImageView imageView,int quality_value){
        int quality = quality_value;
        quality = quality * (-1);
        // After negation, -73 and below is poor, -72 to -66 is good, and -65 to -50 is excellent.
        // The third branch catches -50 before the fourth does, and anything above -50 is excellent
        // too.
        if(quality <= -73 ){
            // Above API level 23 the drawables without the _png suffix are used, and older
            // versions use the _png ones, the same split as the row icon.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_poor);
            } else {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_poor_png);
            }
        }else if((quality <= -66) && (quality > -73)){
            // Good band: strictly above -73 and at most -66.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_good);
            } else {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_good_png);
            }
        }else if((quality <= -50) && (quality > -66)){
            // Excellent band from -65 to -50 inclusive. The following branch covers values above
            // -50 with the same images.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent);
            } else {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent_png);
            }
        }else if((quality >= -50)){
            // Catches every remaining value, since all values at or below -50 were handled above,
            // so every input sets some image.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent);
            } else {
                imageView.setImageResource(R.drawable.ic_altabex_wifi_signal_excellent_png);
            }
        }
    }
}
