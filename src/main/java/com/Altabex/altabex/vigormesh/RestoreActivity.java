/*
 * Lists the configuration backups stored for the current device and lets the user delete one or
 * send one back to the device. putConfigList fills a SwipeListView through ConfigListAdapter,
 * whose row buttons reach the running activity through getInstance, set selectedFile and open a
 * confirmation dialog. A confirmed restore starts a Client on a two-step state queue.
 * UpdateUIMessage objects posted through send_update_UI_message reach UpdateUIHandler, which shows
 * toasts, closes the shared loading dialog, rebuilds the list or opens HomeProfile. Timeouts call
 * retry, which replays lastRequest until failCount reaches its limit.
 */
package com.Altabex.altabex.vigormesh;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.ConfigItem;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;
import com.Altabex.altabex.vigormesh.SwipeListView.BaseSwipeListViewListener;
import com.Altabex.altabex.vigormesh.SwipeListView.SwipeListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Callable;

public class RestoreActivity extends AppCompatActivity {


    /**
     * Set to the running activity in onCreate, so the static getInstance lookups made by the
     * adapter and swipe callbacks reach the activity whose list is on screen.
     */
    private static RestoreActivity this_instance;
    private ConfigListAdapter adapter;
    public SwipeListView swipeListView;
    /**
     * Progress dialog shared by onCreate, restoreDevice and the handler; it stays null until one
     * of them shows it, so each dismissal in this class checks for null first.
     */
    private ProgressDialog loading;
    /**
     * Re-runs the current restore as a retry; only restoreDevice(false) assigns it, so it is null
     * until the first restore is started here.
     */
    private Callable<Void> lastRequest;
    /**
     * Index into the list from DataManager.getConfigFiles; the two prompt methods set it and the
     * confirm actions read it later.
     */
    private int selectedFile;

    public void send_update_UI_message(UpdateUIMessage result) {


        // Wrapping the result in a Message makes handleMessage run it on the Handler's thread, so
        // results reported from worker threads touch views only there.
        Message msg = new Message();
        msg.obj = result;

        this.UpdateUIHandler.sendMessage(msg);
    }
    /**
     * Timeouts counted by retry since restoreDevice(false) last reset it to zero.
     */
    private int failCount = 0;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the activity, and every case below may update views.
     */
    private final Handler UpdateUIHandler = new Handler() {


        public void handleMessage(Message message) {

            UpdateUIMessage msg = (UpdateUIMessage) message.obj;
            switch (msg.getActionToDo()) {
                case Retry:
                    try {
                        // When no restore has been started here lastRequest is null, so this call
                        // throws and the catch below shows a toast and ends the activity.
                        lastRequest.call();
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(RestoreActivity.this,"Device no response",Toast.LENGTH_SHORT).show();
                        dismissProgressBar();
                        finish();
                    }
                    break;

                case RetryFail:
                    Log.d("VigorAP","MainDashboard: Retry Socket Timeout");
                    // The final timeout only closes the dialog; the list and the activity stay as
                    // they are.
                    if (loading != null) {
                        loading.dismiss();
                    }
                    break;

                case DeviceNoResponse:
                    Toast.makeText(RestoreActivity.this,"Device no response",Toast.LENGTH_SHORT).show();
                    dismissProgressBar();
                    break;
                case BackupComplete:
                    // A successful backup rebuilds the list so the new file appears; a failure
                    // leaves the list untouched.
                    if(msg.isSuccessful()){
                        Toast.makeText(RestoreActivity.this, "Backup Succeeded", Toast.LENGTH_LONG).show();
                        putConfigList();
                    }else{
                        Toast.makeText(RestoreActivity.this,"Backup failed!",Toast.LENGTH_LONG).show();
                    }
                    dismissProgressBar();
                    break;

                case AuthenticationComplete:
                    // Only a failed login is handled: the dialog closes and HomeProfile opens;
                    // success needs nothing here.
                    if(!msg.isSuccessful()){
                        Log.d("VigorAP","Main show device list: Authentication Failed");
                        Toast.makeText(RestoreActivity.this,getResources().getString(R.string.toast_authentication_failed),Toast.LENGTH_LONG).show();
                        if(loading!=null)
                            loading.dismiss();
                        Intent intent = new Intent();
                        intent.setClass(RestoreActivity.this,HomeProfile.class);
                        startActivity(intent);

                    }
                    break;
                case RestoreComplete:
                    if(msg.isSuccessful()){
                        // An OK-only dialog, so its button opens HomeProfile for the re-login the
                        // message asks for.
                        getAlertDialogOnlyOK("Restoring", "Please re-login after 1 min.", new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                Intent intent = new Intent(getApplicationContext(), HomeProfile.class);
                                startActivity(intent);
                                return null;
                            }
                        }).show();
                    }else{
                        Toast.makeText(RestoreActivity.this,"Restore failed!",Toast.LENGTH_LONG).show();
                    }
                    dismissProgressBar();
                    break;
                case DismissProgressbar:
                    // Shows whatever text the sender put in the message, then closes the dialog
                    // and rebuilds the list from storage.
                    Toast.makeText(RestoreActivity.this, msg.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgressBar();
                    putConfigList();
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();

        // Records this screen on every return to the foreground, not only in onCreate.
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.RestoreActivity);
    }


    /**
     * Returns the current instance of RestoreActivity
     * @return RestoreActivity current instance
     */
    public static RestoreActivity getInstance() {
        // Returns the instance stored by onCreate; only when none is stored yet does it construct
        // one with new, which has not gone through onCreate.
        if (this_instance == null) {
            this_instance = new RestoreActivity();
        }
        return this_instance;
    }

    public void putConfigList() {

        // The application object doubles as the device_info holder, and its MAC selects whose
        // backups are listed.
        device_info dev = (device_info) getApplicationContext();
        ArrayList<String> config_file_list = DataManager.getConfigFiles(dev.get_device_mac(), this);

        LinearLayout emptyHint = (LinearLayout) findViewById(R.id.EmptyHint);
        // The empty hint is visible only when no backup is stored for this MAC.
        if(config_file_list.size()==0){
            emptyHint.setVisibility(View.VISIBLE);
        }else{
            emptyHint.setVisibility(View.GONE);
        }

        List<ConfigItem> rowItems = new ArrayList<>();
        for (int i = 0; i < config_file_list.size(); i++) {
            String file_name = config_file_list.get(i);
            // A row shows the stored name after its first 13 characters: a 25-character name shows
            // its last 12. A name shorter than 13 characters makes substring throw
            // StringIndexOutOfBoundsException.
            String date = file_name.substring(13);
            ConfigItem item = new ConfigItem(date, R.drawable.config_icon);
            rowItems.add(item);
        }

        // A new adapter is built on each call, so row positions match the list just read, which is
        // what selectedFile later indexes.
        adapter = new ConfigListAdapter(this, rowItems);

        SwipeListView list = (SwipeListView) findViewById(R.id.configList);
        list.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ApplicationStateManager.setState(ApplicationStateManager.AppStates.RestoreActivity);
        // Stored before any view work so callbacks that use getInstance find this activity.
        this_instance = this;

        setContentView(R.layout.activity_back_up_and_restore);

        swipeListView = (SwipeListView)this.findViewById(R.id.configList);

        // Only the back-view click acts; the other callbacks log or do nothing.
        swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            @Override
            public void onOpened(int position, boolean toRight) {
            }

            @Override
            public void onClosed(int position, boolean fromRight) {
            }

            @Override
            public void onListChanged() {
                Log.d("VigorAP", String.format("swipe - onListChanged"));
            }

            @Override
            public void onMove(int position, float x) {
            }

            @Override
            public void onStartOpen(int position, int action, boolean right) {
                Log.d("VigorAP", String.format("swipe - onStartOpen %d - action %d", position, action));
            }

            @Override
            public void onStartClose(int position, boolean right) {
                Log.d("VigorAP", String.format("swipe - onStartClose %d", position));
            }

            @Override
            public void onClickFrontView(int position) {
                Log.d("VigorAP", String.format("swipe - onClickFrontView %d", position));
            }

            @Override
            public void onClickBackView(int position) {
                Log.d("swipe", String.format("onClickBackView %d", position));
                System.out.println("Delete pressed");
                // Goes through getInstance, which reaches this same activity once onCreate has
                // stored it.
                RestoreActivity.getInstance().promptRemoveDialog(position);
            }

            @Override
            public void onDismiss(int[] reverseSortedPositions) {

                for (int position : reverseSortedPositions) {

                }
                adapter.notifyDataSetChanged();
            }
        });


        /**
         * Keep the loading dialog so it can be dismissed when a retry fails.
         */
        if(Constants.ConnectionLock.availablePermits()==0){
            // The dialog is shown only when ConnectionLock has no free permit.
            loading = ProgressDialog.show(this, "", "Loading...", true);
        }

        putConfigList();

    }


    /**
     * Stores the position first because getSelectedFileName, used for the title here and again by
     * restoreDevice, reads selectedFile. OK starts a first restore attempt; Cancel leaves
     * selectedFile set and does nothing else.
     */
    public void promptBackupDialog(final int i){
        selectedFile = i;

        getAlertDialog(getSelectedFileName(), "" +
                "Device will be REBOOT after restoration.\nDo you want to restore device to backup configuration?", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                restoreDevice(false);
                return null;
            }
        }).show();

    }

    /**
     * Reads the file list again and indexes it with selectedFile, so it names the tapped row only
     * while storage holds the same files in the same order as when putConfigList last ran. An
     * index past the end throws IndexOutOfBoundsException.
     */
    private String getSelectedFileName(){

        device_info dev = (device_info) getApplicationContext();
        ArrayList<String> config_file_list = DataManager.getConfigFiles(dev.get_device_mac(), this);
        String file_name = config_file_list.get(selectedFile);
        System.out.println("Selected file:" + file_name);
        String date = file_name.substring(13);
        System.out.println("Represented name:" + date);
        return date;
    }

    /**
     * Reads the list once so the DataManager record and the app-private file deleted by deleteFile
     * come from the same entry, then rebuilds the list, which shifts every later position down by
     * one.
     */
    private void removeSelectedFile(){
        device_info dev = (device_info) getApplicationContext();
        ArrayList<String> config_file_list = DataManager.getConfigFiles(dev.get_device_mac(), this);
        DataManager.removeConfigFileFromDB(dev.get_device_mac(), config_file_list.get(selectedFile), this);
        deleteFile(config_file_list.get(selectedFile));
        putConfigList();
    }

    /**
     * Same pattern as promptBackupDialog: the position is saved first so removeSelectedFile knows
     * which entry to delete on OK.
     */
    public void promptRemoveDialog(final int position){

        selectedFile = position;

        getAlertDialog("Do you want to delete this backup config?", "" +
                "", new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                removeSelectedFile();
                return null;
            }
        }).show();

    }

    /**
     * @param title title
     * @param prompt message
     * @param func called when OK is pressed
     * @return AlertDialog
     */
    private AlertDialog getAlertDialog(String title, String prompt, final Callable<Void> func) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        if (prompt.length() > 0) {
            builder1.setMessage(prompt);
        }
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            func.call();
                        } catch (Exception e) {
                        }
                    }
                });
        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        return builder1.create();
    }


    /**
     * Same as getAlertDialog without a Cancel button, for results the user can only acknowledge.
     */
    private AlertDialog getAlertDialogOnlyOK(String title, String prompt, final Callable<Void> func) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setTitle(title);
        if (prompt.length() > 0) {
            builder1.setMessage(prompt);
        }
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            func.call();
                        } catch (Exception e) {
                        }
                    }
                });

        return builder1.create();
    }

    //long click to delete file
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // Item id 0 is the single Remove entry added in onCreateContextMenu; confirming deletes
        // the entry at the current selectedFile. The superclass result is returned in every case.
        if (item.getItemId() == 0) {

            getAlertDialog("Are you sure?", "", new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    removeSelectedFile();
                    return null;
                }
            }).show();
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Group, item id and order are all zero; onContextItemSelected matches on item id 0.
        menu.add(0, 0, 0, "Remove");
    }


    /**
     * Builds a fresh two-step queue on each call: send SetConfigFile naming the backup, then
     * finish with the RestoreComplete action that UpdateUIHandler handles. A first attempt also
     * sets lastRequest, resets failCount and shows the dialog; a retry skips that, so the first
     * attempt's dialog stays up.
     */
    public void restoreDevice(boolean isRetry){

        device_info dev = (device_info) getApplicationContext();

        Queue<FSMStates> set_flow = new LinkedList<>();

        // The request names the backup as the device MAC, an underscore and the suffix shown in
        // the list.
        String file_name = dev.get_device_mac() + "_" + getSelectedFileName();

        set_flow.add(new FSMStates(Constants.Actions.SendMessage, Constants.RequestMessages.SetConfigFile, null, file_name));

        set_flow.add(new FSMStates(Constants.Actions.Done, null, Constants.UpdateUIAction.RestoreComplete, "Transfering data..."));

        Client client;

        client = new Client(true,
                new Request(DataManager.getCurrentSelectedCPEIndex(),
                        set_flow,
                        true,
                        this),
                dev.get_tr069_protocol(),
                dev.get_tr069_url(),
                dev.get_device_mac(),
                dev.get_device_account(),
                dev.get_device_pwd(),
                true
        );

        client.start();


        if(!isRetry){
            lastRequest = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    restoreDevice(true);
                    return null;
                }
            };
            failCount = 0;
            loading = ProgressDialog.show(this, "", "Restoring...", true);
        }

        // Runs on every attempt, so each retry passes the same dialog to EventDispatcher again.
        EventDispatcher.setLoadingTimer(loading);
    }





    /**
     * Called on a socket timeout: the first two times since the last restore it repeats the
     * request, after that it gives up.
     */
    public void retry() {
        // failCount is compared before the increment: 0 and 1 give Retry, 2 and above give
        // RetryFail, and it keeps counting until restoreDevice(false) resets it.
        send_update_UI_message(new UpdateUIMessage(failCount++ < 2 ? Constants.UpdateUIAction.Retry : Constants.UpdateUIAction.RetryFail, false));
    }

    public void dismissProgressBar() {
        // The null check covers screens where no dialog was ever shown.
        if (loading != null) {
            loading.dismiss();
        }
    }


    /**
     * Returns the current instance of RestoreActivity
     *
     * @return RestoreActivity current instance
     */
    public static RestoreActivity get_instance() {
        // Same behaviour as getInstance under a second name.
        if (this_instance == null) {
            this_instance = new RestoreActivity();
        }
        return this_instance;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    /**
     * Adapter over ConfigItem rows whose positions match the file list read by putConfigList; each
     * row's buttons call back into RestoreActivity with that position.
     */
    public static class ConfigListAdapter extends BaseAdapter {

        private Context context;
        private List<ConfigItem> data;
        LayoutInflater inflater = null;

        public ConfigListAdapter(Context context, List<ConfigItem> data) {
            super();
            this.context = context;
            this.data = data;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public ConfigItem getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids move when a row above is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup group) {
            ViewHolder holder;
            ConfigItem item = getItem(position);

            // New rows are inflated, their views cached in a ViewHolder tag and the touch listener
            // set once; recycled rows reuse the tag and keep that listener.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.config_row, group, false);
                holder = new ViewHolder();
                holder.ivImage = (ImageView) convertView.findViewById(R.id.ItemImage);
                holder.tvTitle = (TextView) convertView.findViewById(R.id.ItemName);
                holder.delete = (Button) convertView.findViewById(R.id.DeleteItemBtn);
                holder.swipe = (Button) convertView.findViewById(R.id.SwipeButton);


                final RelativeLayout window = (RelativeLayout) convertView.findViewById(R.id.front);
                window.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        int action = event.getAction();
                        switch (action) {
                            case MotionEvent.ACTION_DOWN:
                                // With the front view at x 0 the touch returns early and leaves
                                // the background; otherwise it is reset to white. Every path
                                // returns false, so the event is not consumed and the swipe list
                                // still handles it.
                                if (view.getX() == 0) return false; else view.setBackgroundResource(R.color.white);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                break;
                            case MotionEvent.ACTION_UP:
                                view.setBackgroundResource(R.color.white);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                            case MotionEvent.ACTION_HOVER_EXIT:
                                view.setBackgroundResource(R.color.white);
                                break;

                        }
                        return false;
                    }
                });

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ((SwipeListView)group).recycle(convertView, position);
            // Image and title are bound on every call because a recycled row still holds the
            // previous item's values; the cast above requires this adapter to sit in a
            // SwipeListView.
            holder.ivImage.setImageDrawable(holder.ivImage.getResources().getDrawable(item.getIcon()));
            holder.tvTitle.setText(item.getName());
            // Listeners are replaced on each bind so they capture the current position, not the
            // one the row was created for. The swipe button opens the restore prompt.
            holder.swipe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getInstance().promptBackupDialog(position);
                }
            });
            // Every branch ends at false, so the touch is not consumed and the click listener
            // above still fires.
            holder.swipe.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            break;

                    }
                    return false;
                }
            });
            // The delete button opens the same removal prompt as the swipe list's back-view click.
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("Delete pressed");
                    getInstance().promptRemoveDialog(position);
                }
            });
            return convertView;
        }

        /**
         * Row views cached in the row's tag so recycled rows skip findViewById.
         */
        static class ViewHolder {
            ImageView ivImage;
            TextView tvTitle;
            Button delete;
            Button swipe;
        }
    }

}
