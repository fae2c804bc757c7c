/*
 * Shows pause schedule items as rows of name, weekdays and time range, and handles row actions. A
 * tap, or the first long-press menu choice, opens ClientScheduleSetup with the item's fields as
 * extras; the second choice deletes. A delete shifts the cached profile records down one slot in
 * DataManager, writes a fixed record into the last slot, starts a Client request that sends
 * DeleteSchedule, decrements the shared schedule count and removes the row. Results go to
 * ClientPauseSchedule through its static instance, where the stored retry callback can resend the
 * same delete.
 */
package com.Altabex.altabex.vigormesh;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

public class ClientPauseScheduleListAdapter extends RecyclerView.Adapter<ClientPauseScheduleListAdapter.ViewHolder>{

    /**
     * The activity's own list object, so removeAt changes what the activity holds too.
     */
    private final ArrayList<PauseScheduleItem> pauseScheduleItems;


    public ClientPauseScheduleListAdapter(ArrayList<PauseScheduleItem> pauseScheduleItems) {
        this.pauseScheduleItems = pauseScheduleItems;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.client_pause_sechedule_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final PauseScheduleItem pauseScheduleItem = pauseScheduleItems.get(position);
        String weekDay = "";
        boolean[] weekDayCase = new boolean[7];
        weekDayCase[0] = pauseScheduleItem.isSun();
        weekDayCase[1] = pauseScheduleItem.isMon();
        weekDayCase[2] = pauseScheduleItem.isTue();
        weekDayCase[3] = pauseScheduleItem.isWed();
        weekDayCase[4] = pauseScheduleItem.isThur();
        weekDayCase[5] = pauseScheduleItem.isFri();
        weekDayCase[6] = pauseScheduleItem.isSat();
        if(weekDayCase[0]) {
            weekDay += "Sun. ";
        }
        if(weekDayCase[1]) {
            weekDay += "Mon. ";
        }
        if(weekDayCase[2]) {
            weekDay += "Tue. ";
        }
        if(weekDayCase[3]) {
            weekDay += "Wed. ";
        }
        if(weekDayCase[4]) {
            weekDay += "Thur. ";
        }
        if(weekDayCase[5]) {
            weekDay += "Fri. ";
        }
        if(weekDayCase[6]) {
            weekDay += "Sat.";
        }
        // weekDay is reassigned above, so this final copy is what the anonymous listeners may
        // capture.
        final String finalWeekDay = weekDay;
        String time = pauseScheduleItem.getStartTime() + " ~ " + pauseScheduleItem.getEndTime();
        holder.scheduleName.setText(pauseScheduleItem.getName());
        holder.scheduleWeekday.setText(weekDay);
        holder.scheduleTime.setText(time);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ClientScheduleSetup.class);
                intent.putExtra("scheduleIndex", pauseScheduleItem.getScheduleIndex());
                intent.putExtra("groupIndex", pauseScheduleItem.getGroupIndex());
                intent.putExtra("name", pauseScheduleItem.getName());
                // Passes the display label built above, not the raw digit field from the record.
                intent.putExtra("weekDay", finalWeekDay);
                intent.putExtra("startTime", pauseScheduleItem.getStartTime());
                intent.putExtra("endTime", pauseScheduleItem.getEndTime());
                v.getContext().startActivity(intent);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setTitle(pauseScheduleItem.getName());
                builder.setItems(R.array.schedule_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 0 edits, like a plain tap; 1 deletes; other indexes do nothing.
                        switch (which) {
                            case 0:
                                Intent intent = new Intent(v.getContext(), ClientScheduleSetup.class);
                                intent.putExtra("scheduleIndex", pauseScheduleItem.getScheduleIndex());
                                intent.putExtra("groupIndex", pauseScheduleItem.getGroupIndex());
                                intent.putExtra("name", pauseScheduleItem.getName());
                                intent.putExtra("weekDay", finalWeekDay);
                                intent.putExtra("startTime", pauseScheduleItem.getStartTime());
                                intent.putExtra("endTime", pauseScheduleItem.getEndTime());
                                v.getContext().startActivity(intent);
                                break;
                            case 1:
                                String deselect_for_AP1060s = "0;2000;1;1;0;0;0;0;2;0;0;1;0,1,0,0,0,0,0,0,0;0,1,0,0,0,0,0,0,0;0,1,0,0,0;0;0;0;";
                                String deselect_for_all_other_APs = "0;2000;1;1;0;0;0;0;2;0;0;1;0,1,0,0,0;0,1,0,0,0;0,1,0,0,0;0;0;0;";
                                // Two fixed records; the one chosen by the router name is written
                                // into the last slot after the shift.
                                String deselect_profile_part = deselect_for_all_other_APs;
                                // Stored before the request is built because
                                // get_set_delete_schedule_struct reads it.
                                general_property.del_schedule_index = pauseScheduleItem.getScheduleIndex();
                                String temp = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), "InternetGatewayDevice.X_00507F_System.Management.RouterName");
                                // Moves each later record down one slot. Example: schedule_num 4,
                                // delete 2: slot 2 takes 3, slot 3 takes 4, slot 4 gets the fixed
                                // record and the count becomes 3. Deleting the last slot skips the
                                // loop.
                                for(int i = general_property.del_schedule_index; i < general_property.schedule_num; i++) {
                                    String root_part = "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile.";
                                    String leaf_part = root_part + (i + 1) + ".All";
                                    String schedule_info = DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(), leaf_part);
                                    leaf_part = root_part + i + ".All";
                                    DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(), leaf_part, schedule_info);
                                }
                                String root_part = "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile.";
                                String leaf_part = root_part + general_property.schedule_num + ".All";
                                // A router name containing this substring selects the other fixed
                                // record.
                                if(temp.contains("AP1060"))
                                    deselect_profile_part = deselect_for_AP1060s;
                                DataManager.storeParameter(DataManager.getCurrentSelectedCPEIndex(), leaf_part, deselect_profile_part);

                                // The request is started while schedule_num still holds the old
                                // count; it is decremented only afterwards.
                                saveDeleteSchedule(false);
                                general_property.schedule_num--;
                                // position is the value bound for this row; removeAt's range
                                // notify rebinds later rows so their captured positions move down.
                                int deletePosition = position;
                                removeAt(deletePosition);
                                break;
                            default:
                        }
                    }
                });
                builder.show();
                // Returns true, so the long press is reported as consumed.
                return true;
            }
        });
    }

    /**
     * Runs two steps: send DeleteSchedule, then finish with SaveComplete, which is reported to the
     * activity's handler. On the first call (isRetry false) it resets the activity's fail_count and
     * sets its retry_request, which resends this delete for Retry and DeviceNoResponse.
     */
    private void saveDeleteSchedule(boolean isRetry){
        final ClientPauseSchedule screen = ClientPauseSchedule.get_instance();
        // The application context must be a device_info, or this cast throws.
        device_info mDevice = (device_info) screen.getApplicationContext();
        Queue<FSMStates> states = new LinkedList<>();
        states.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.DeleteSchedule, null));
        states.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.SaveComplete));
        // The screen is passed so the request's results reach its update handler.
        Request request = new Request(DataManager.getCurrentSelectedCPEIndex(), states, true, screen);
        Client client = new Client(true, request, mDevice.get_tr069_protocol(), mDevice.get_tr069_url(), mDevice.get_device_mac(), mDevice.get_device_account(), mDevice.get_device_pwd());
        client.start();

        // Only the first call sets the callback, so resends keep the same callable and fail_count
        // keeps counting across them.
        if(!isRetry){
            screen.fail_count = 0;
            screen.retry_request = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Raised before resending, so DeviceNoResponse sees 1, 2 and 3 after
                    // successive resends.
                    screen.fail_count++;
                    saveDeleteSchedule(true);
                    return null;
                }
            };
        }
    }

    @Override
    public int getItemCount() {
        return pauseScheduleItems.size();
    }

    /**
     * Holds the three text views, looked up once per inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        TextView scheduleName;
        TextView scheduleWeekday;
        TextView scheduleTime;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            scheduleName = (TextView) itemView.findViewById(R.id.client_schedule_name);
            scheduleWeekday = (TextView) itemView.findViewById(R.id.client_schedule_weekday);
            scheduleTime = (TextView) itemView.findViewById(R.id.client_schedule_time);

        }
    }

    /**
     * Removes the item from the shared list, animates its removal, then rebinds rows from that
     * position on so their click handlers capture the new positions; e.g. removing 1 of 4 leaves 3
     * items and rebinds from 1.
     */
    public void removeAt(int position) {
        pauseScheduleItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, pauseScheduleItems.size());
    }
}
