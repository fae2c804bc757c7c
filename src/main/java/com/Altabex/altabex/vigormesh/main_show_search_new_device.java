/*
 * Runs a screen that asks the currently selected device to search for nearby mesh nodes, follows
 * that search until it ends, and then lists the nodes found so the user can pick some and move on.
 * Each network step builds a two-entry FSMStates queue (send one request, then report one
 * UpdateUIAction) and hands it to a new Client thread. Replies come back through
 * send_update_UI_message or retry into update_UI_handler on the main thread. The order is
 * send_search_request, then SaveComplete, then the polling worker, then a static_handler code,
 * then get_search_list, then PostData, then set_mesh_search_list. Three phase flags mark the
 * running step, and every button is refused while any of them is true.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Altabex.altabex.vigormesh.Client.Client;
import com.Altabex.altabex.vigormesh.Constants.Actions;
import com.Altabex.altabex.vigormesh.Constants.RequestMessages;
import com.Altabex.altabex.vigormesh.Constants.UpdateUIAction;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Params.Request;
import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;
import com.Altabex.altabex.vigormesh.Params.device_info;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;

/**
 * The activity itself. The three phase flags, num_perce and the retry counters are shared between
 * its listeners, its two handlers and the background polling thread.
 */
public class main_show_search_new_device  extends AppCompatActivity {

    /**
     * Holds the instance last recorded by onCreate or onStart. get_instance returns it.
     */
    private static main_show_search_new_device this_instance;
    /**
     * Set in onCreate and returned by getContext. The listeners and set_mesh_search_list read
     * string and color resources through it.
     */
    private static Context m_page_context;
    /**
     * Declared static so it keeps the activity only through a weak reference. It receives the
     * numeric codes posted by the polling thread: 1 for failure, 2 for success, 3 for rejection
     * and 4 for a percentage refresh.
     */
    private static class static_handler extends Handler
    {
        private final WeakReference<main_show_search_new_device> m_activity;
        public static_handler(main_show_search_new_device activity){
            m_activity =new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity may already have been collected. In that case the message is dropped
            // without touching any view.
            main_show_search_new_device activity=m_activity.get();

            if(activity==null)
                return;
            switch (msg.what)
            {
                // The polling flag is cleared and the list flag is set in the same step, so one
                // phase flag stays true and the buttons stay blocked until the list arrives.
                // Passing false gives the list fetch a fresh retry count.
                case 2: // search succeeded
                    Log.d("VigorAP","Main show search mesh nodes:SEARCH_SUCCEED");
                    activity.is_ask_search_status=false;

                    activity.is_get_search_list=true;
                    activity.get_search_list(false);
                    break;
                // Puts the bar back to 0 and shows a warning in the status text. With the polling
                // flag cleared, no phase flag is left set, so the buttons work again.
                case 3: // search rejected by the AP
                    Log.d("VigorAP","Main show search mesh nodes:SEARCH_REJECT");
                    activity.m_searcing_progressbar.setProgress(0);
                    activity.m_progress_usage.setText(activity.getResources().getString(R.string.search_search_request_reject));
                    activity.m_progress_usage.setTextColor(activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(activity,activity.getResources().getString(R.string.toast_search_mesh_node_reject_by_ap),
                            Toast.LENGTH_LONG).show();
                    activity.is_ask_search_status=false;
                    break;
                // Same reset as a rejection, with a failure message and a shorter toast. The user
                // can start a new search afterwards.
                case 1: // search failed
                    Log.d("VigorAP","Main show search mesh nodes:SEARCH_FAIL");
                    activity.m_searcing_progressbar.setProgress(0);
                    activity.m_progress_usage.setText(activity.getResources().getString(R.string.search_search_fail));
                    activity.m_progress_usage.setTextColor(activity.getResources().getColorStateList(R.color.progress_bar_waring));
                    Toast.makeText(activity,activity.getResources().getString(R.string.toast_search_mesh_node_failed),
                            Toast.LENGTH_SHORT).show();
                    activity.is_ask_search_status=false;
                    break;
                // Only copies num_perce into the text view. The polling thread sets the bar itself
                // before posting this code.
                case 4: // refresh the percentage text
                    Log.d("VigorAP","Main show search mesh nodes:UPDATE_UI");
                    activity.m_searchng_percentage.setText(Integer.toString(activity.num_perce));
                    break;
            }
        }
    }
    /**
     * Created during field initialisation with this activity, so each instance has its own
     * handler. The polling worker posts every status code here.
     */
    public final static_handler m_wds_connect_status_handler =new static_handler(this);

    private Button btn_next_page;
    private Button btn_search_mesh_node;
    private Button btn_cancel;

    private ProgressBar m_searcing_progressbar;
    private RecyclerView mesh_node_list;
    private TextView m_progress_usage;
    private TextView m_searchng_percentage;
    private TextView m_choice_title;
    private RelativeLayout progress_bar_group;
    /**
     * Progress percentage shared by the main thread and the worker. It is 1 after a search tap,
     * climbs to at most 90 while polling, is 80 when the list is requested, runs from 85 to 95
     * while entries are parsed, and ends at 100.
     */
    private int num_perce=0;
    private mesh_nodes_list_adapter    adapter_item;
    /**
     * Rebuilt on each parse in set_mesh_search_list and handed to the adapter. The adapter's
     * get_chose_item later fills checked_mesh_list with the rows the user ticked.
     */
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> search_list;
    private ArrayList<mesh_nodes_list_adapter.ap_list_item> checked_mesh_list;
    /**
     * Phase flags in order: the start request is in flight, the status is being polled, the search
     * list is being fetched. The failure branches below test them in this order and clear only the
     * first one that is set.
     */
    private boolean is_sending_peroid=false;
    private boolean is_ask_search_status=false;
    private boolean is_get_search_list=false;
    /**
     * Built when the activity object is constructed, so its messages run on the main thread, where
     * views may be touched. Both senders in this class put an UpdateUIMessage in msg.obj, and the
     * cast relies on that.
     */
    private final Handler update_UI_handler=new Handler()
    {
        public void handleMessage(Message msg)
        {
            UpdateUIMessage updateUI=(UpdateUIMessage)msg.obj;
            switch (updateUI.getActionToDo())
            {
                // PostData is the final state queued by get_search_list, so by now the list
                // parameter has been stored in DataManager.
                case PostData:
                    set_mesh_search_list();
                    break;
                // SaveComplete is the final state queued by send_search_request. On success the
                // polling flag is set before the worker starts, so no button tap can slip in
                // between the two phases.
                case SaveComplete:
                    is_sending_peroid=false;
                    if(updateUI.isSuccessful())
                    {
                        Log.d("VigorAP","Main show search mesh nodes:Start Search");
                        Toast.makeText(main_show_search_new_device.this,
                                main_show_search_new_device.this.getResources().getString(R.string.toast_search_mesh_node_start),
                                Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_sending!=null)
                            m_progress_dialog_sending.dismiss();

                        is_ask_search_status=true;
                        ask_search_status_task_thread();
                    }
                    else {
                        Log.d("VigorAP","Main show search mesh nodes:Search Failed");
                        Toast.makeText(main_show_search_new_device.this,
                                main_show_search_new_device.this.getResources().getString(R.string.toast_search_mesh_node_start_failed),
                                Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_sending!=null)
                            m_progress_dialog_sending.dismiss();


                    }
                    break;
                // Closes the dialog and ends the sending or list phase. The polling phase is not
                // touched here; it ends when the worker posts its status code to static_handler.
                case  WiFiISNotAvailable:
                    Log.d("VigorAP","Main show search mesh nodes:WiFi is not available");
                    Toast.makeText(main_show_search_new_device.this,
                            getResources().getString(R.string.toast_wifi_not_available),
                            Toast.LENGTH_LONG).show();
                    if(m_progress_dialog_sending!=null)
                        m_progress_dialog_sending.dismiss();
                    if(is_sending_peroid)
                        is_sending_peroid=false;
                    else if(is_ask_search_status)
                    {}
                    else if(is_get_search_list)
                        is_get_search_list=false;
                    break;

                // Queued by request_search_list_status. The worker reads the status straight from
                // DataManager, so nothing needs to happen on the main thread.
                case  SendRequestDone:

                    break;
                // Posted by retry() during its first three calls. The stored Callable for the
                // active phase reissues that phase's request, and each call raises fail_count.
                // While polling, nothing is resent because the worker keeps querying on its own.
                case Retry:
                    try{
                        if(is_sending_peroid)
                        {
                            retry_sending_request.call();

                        }
                        else if(is_ask_search_status)
                        {}
                        else if(is_get_search_list)
                        {
                            get_add_list_result.call();

                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d("VigorAP","Main show search mesh nodes:Retry");
                        Toast.makeText(main_show_search_new_device.this,
                                main_show_search_new_device.this.getResources().getString(R.string.toast_socket_timeout),
                                Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_sending!=null)
                            m_progress_dialog_sending.dismiss();
                    }
                    break;
                // Posted by retry() once lose_socket_count has passed 2, that is from the fourth
                // call on. It ends the sending or list phase and puts a timeout warning in the
                // status text.
                case RetryFail:
                    Log.d("VigorAP","Main show search mesh nodes:RetryFail Socket Timeout");
                    Toast.makeText(main_show_search_new_device.this,
                            main_show_search_new_device.this.getResources().getString(R.string.toast_socket_timeout),
                            Toast.LENGTH_SHORT).show();

                    if(m_progress_dialog_sending!=null)
                        m_progress_dialog_sending.dismiss();
                    if(is_sending_peroid)
                    {
                        is_sending_peroid=false;

                        m_progress_usage.setText(main_show_search_new_device.this.getResources().getString(R.string.apply_socket_timeout));
                        m_progress_usage.setTextColor(
                                main_show_search_new_device.this.getResources().getColor(R.color.progress_bar_waring));
                    }
                    else if(is_ask_search_status)
                    {}
                    else if(is_get_search_list)
                    {
                        is_get_search_list=false;

                        m_progress_usage.setText(main_show_search_new_device.this.getResources().getString(R.string.apply_socket_timeout));
                        m_progress_usage.setTextColor(
                                main_show_search_new_device.this.getResources().getColor(R.color.progress_bar_waring));
                    }
                    break;

                // Retries while fail_count is below 3, and each Callable call raises fail_count.
                // Starting from 0, no-responses at counts 0, 1 and 2 each trigger a resend. The
                // fourth one, at count 3, ends the phase with a warning.
                case DeviceNoResponse:
                    try{
                        if(fail_count<3)
                        {
                            Log.d("VigorAP","Main show search mesh nodes:DeviceNoResponse Retry");
                            if(is_sending_peroid)
                            {
                                retry_sending_request.call();

                            }
                            else if(is_ask_search_status)
                            {}
                            else if(is_get_search_list)
                            {
                                get_add_list_result.call();

                            }
                        }
                        else
                        {
                            Log.d("VigorAP","Main show search mesh nodes:fail_count>3 Device no response");
                            Toast.makeText(main_show_search_new_device.this,
                                    main_show_search_new_device.this.getResources().getString(R.string.toast_device_no_response),
                                    Toast.LENGTH_SHORT).show();

                            if(m_progress_dialog_sending!=null)
                                m_progress_dialog_sending.dismiss();
                            if(is_sending_peroid)
                            {
                                is_sending_peroid=false;

                                m_progress_usage.setText(main_show_search_new_device.this.getResources().getString(R.string.apply_device_no_response));
                                m_progress_usage.setTextColor(
                                        main_show_search_new_device.this.getResources().getColor(R.color.progress_bar_waring));

                            }
                            else if(is_ask_search_status)
                            {}
                            else if(is_get_search_list)
                            {
                                is_get_search_list=false;

                                m_progress_usage.setText(main_show_search_new_device.this.getResources().getString(R.string.apply_device_no_response));
                                m_progress_usage.setTextColor(
                                        main_show_search_new_device.this.getResources().getColor(R.color.progress_bar_waring));
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        Log.d("VigorAP","Main show search mesh nodes:Exception Device no response");
                        Toast.makeText(main_show_search_new_device.this,
                                main_show_search_new_device.this.getResources().getString(R.string.toast_device_no_response),
                                Toast.LENGTH_SHORT).show();
                        if(m_progress_dialog_sending!=null)
                            m_progress_dialog_sending.dismiss();
                    }
                    break;

                // On a failed login the dialog is closed and the login page is opened. A
                // successful authentication needs no action here.
                case AuthenticationComplete:

                    if(!updateUI.isSuccessful())
                    {
                        Log.d("VigorAP","Main show search mesh nodes:Authentication Failed");
                        Toast.makeText(main_show_search_new_device.this,
                                main_show_search_new_device.this.getResources().getString(R.string.toast_authentication_failed),
                                Toast.LENGTH_LONG).show();
                        if(m_progress_dialog_sending!=null)
                            m_progress_dialog_sending.dismiss();

                        Intent intent=new Intent();
                        intent.setClass(main_show_search_new_device.this,Login_page.class);
                        main_show_search_new_device.this.startActivity(intent);

                    }
                    break;
            }

        }
    };



    int i;
    /**
     * Created only by a first, non-retry send_search_request. Retries reuse it, and every send
     * also hands it to EventDispatcher.setLoadingTimer.
     */
    private custom_progress_dialog  m_progress_dialog_sending;
    /**
     * Rebuilt on every fresh send. Each call raises fail_count and resends with is_retry true, so
     * retries keep the running count instead of resetting it.
     */
    private  Callable<Void>   retry_sending_request;
    /**
     * The list-fetch counterpart of retry_sending_request, rebuilt by each fresh get_search_list
     * call.
     */
    private Callable<Void>   get_add_list_result;
    /**
     * Shared by both Callables and reset to 0 by each fresh send or list request. The
     * DeviceNoResponse branch compares it against 3.
     */
    private int fail_count=0;
    /**
     * Only ever increased, in retry(). Within one activity instance it therefore decides when
     * Retry turns into RetryFail.
     */
    private int lose_socket_count=0;
    /**
     * Kept as a field so that, after the polling loop, a value above total_time shows the loop ran
     * all the way out without a break.
     */
    private int ask_counter=0;
    /**
     * Number of one-second polling steps. With 40, status queries inside the loop start from step
     * 20 and happen at steps 24, 30 and 36.
     */
    private int total_time=40;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_show_search_new_device);
        m_page_context=this;
        Log.d("VigorAP","Main show search mesh nodes:onCreate()");


        btn_next_page=(Button)findViewById(R.id.btn_next_page);
        btn_search_mesh_node=(Button)findViewById(R.id.fab_add_check_mesh_members);
        btn_cancel=(Button)findViewById(R.id.btn_cancel);
        this.progress_bar_group=(RelativeLayout) findViewById(R.id.progressbar_group);
        this. mesh_node_list=(RecyclerView)findViewById(R.id.list_view_mesh_node_list);
        this. m_searcing_progressbar=(ProgressBar)findViewById(R.id.searcing_progressbar);
        this. m_progress_usage=(TextView) findViewById(R.id.progressbar_usage);
        this.m_choice_title=(TextView) findViewById(R.id.choice_title);
        this.m_searchng_percentage=(TextView)findViewById(R.id.progressbar_percentage_number);

        btn_next_page.setOnClickListener(launch_next_page);
        btn_search_mesh_node.setOnClickListener(launch_search_mesh_nodes);
        btn_cancel.setOnClickListener(launch_cancel);

        mesh_node_list.setVisibility(View.INVISIBLE);
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_show_search_new_device);
        this_instance=this;

        is_sending_peroid=true;
        send_search_request(false);
    }
    @Override
    protected void onStart() {
        super.onStart();
        Log.d("VigorAP","Main show search mesh nodes:onStart()");
        ApplicationStateManager.setState(ApplicationStateManager.AppStates.main_show_search_new_device);
        this_instance=this;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void  onPause()
    {
        super.onPause();
    }
    @Override
    protected void onStop() {
        super.onStop();
        Log.d("VigorAP","Main show search mesh nodes:onStop()");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("VigorAP","Main show search mesh nodes:onDestroy()");

    }
    /**
     * Returns the context recorded by onCreate. The listeners use it to load strings and colors.
     */
    public static Context getContext(){
        Log.d("VigorAP","Main show search mesh nodes: getContext");
        return m_page_context;
    }
    /**
     * Reads the SearchList parameter that get_search_list fetched, fills one list row per entry
     * and switches the screen from the progress view to the list. For example, "2;A,5;B,7" gives a
     * count of 2 and the entries "A,5" and "B,7".
     */
    private void set_mesh_search_list()
    {
        Log.d("VigorAP","Main show search mesh nodes:set_mesh_search_list()");

        String parameter_name="InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchList";
        String result=DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                parameter_name);
        Log.d("VigorAP","Main show search mesh nodes: set_mesh_group_list() result="+result);
        String[] group=null;
        String[] node_item=null;
        int group_count=0;
        // format: "<count>;<mac>,<id>,...;..."
        if(!result.equals(""))
        {
            group=result.split(";");
            try {
                // A non-numeric head gives a count of 0. An empty result skips the split entirely
                // and also leaves the count at 0, so no rows are built in either case.
                group_count=Integer.parseInt(group[0]);
            }catch (NumberFormatException e)
            {
                group_count=0;
                Log.d("VigorAP","Main show search mesh nodes: set_mesh_search_list() group[0] is not int");
            }
        }
        // Parsing starts at 85% and adds one point per node, capped at 95. With 3 nodes the bar
        // reads 86, 87 and 88. With 15 nodes it reaches 95 on the tenth entry and stays there,
        // then jumps to 100 at the end.
        this.num_perce=85;
        this.m_searcing_progressbar.setProgress(this.num_perce);
        this.m_searchng_percentage.setText(Integer.toString(this.num_perce));
        search_list=new ArrayList<mesh_nodes_list_adapter.ap_list_item>();
        mesh_node_list.setLayoutManager(new LinearLayoutManager(this));
        // The loop trusts the count in group[0] rather than the number of split pieces. The index
        // starts at 1 because group[0] holds that count.
        for(int i=1;i<=group_count;i++)
        {
            if(this.num_perce>=95)
            {
                this.num_perce=95;
            }
            else
                this.num_perce++;
            this.m_searcing_progressbar.setProgress(this.num_perce);
            this.m_searchng_percentage.setText(Integer.toString(this.num_perce));

            // The first comma field of the entry becomes the second constructor argument. The
            // second field becomes the third argument, and, through
            // general_property.convet_id2string, the first and fourth as well. The last argument
            // starts every row unchecked.
            node_item=group[i].split(",");
            mesh_nodes_list_adapter.ap_list_item   node=
                    new  mesh_nodes_list_adapter.ap_list_item(
                            general_property.convet_id2string(node_item[1]),
                            node_item[0],
                            node_item[1],
                            general_property.convet_id2string(node_item[1]),
                            false
                    );
            search_list.add(node);
        }
        adapter_item=new mesh_nodes_list_adapter(this,search_list);
        mesh_node_list.setAdapter(adapter_item);
        this.num_perce=100;
        this.m_searcing_progressbar.setProgress(this.num_perce);
        this.m_searchng_percentage.setText(Integer.toString(this.num_perce));
        // With no nodes, the progress area stays visible and shows a warning. Otherwise the bar
        // and its group are hidden and the list is shown.
        if(group_count==0) {
            this.m_progress_usage.setText(getContext().getResources().getString(R.string.apply_no_node));
            this.m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.progress_bar_waring));
        }
        else {
            this.m_searcing_progressbar.setVisibility(View.INVISIBLE);
            this.progress_bar_group.setVisibility(View.INVISIBLE);
            mesh_node_list.setVisibility(View.VISIBLE);
        }
        this.m_choice_title.setText(getContext().getResources().getString(R.string.warning_choose_mesh_nodes_to_add));
        // Clearing the list flag ends the last phase, so the buttons work again.
        this.is_get_search_list=false;

    }
    /**
     * Leaves for main_info only when no phase flag is set. Otherwise a toast asks the user to
     * wait.
     */
    private View.OnClickListener launch_cancel=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Main show search mesh nodes:launch_cancel()");
            if(is_sending_peroid||is_ask_search_status||is_get_search_list)
                Toast.makeText(main_show_search_new_device.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            else {
                Intent intent = new Intent();
                intent.setClass(main_show_search_new_device.this, main_info.class);
                startActivity(intent);
            }

        }
    };
    /**
     * Starts a new search round. The bar is reset only if it stands at 100, then moved up by one,
     * and the text shows 1. The sending flag is set before send_search_request(false), which opens
     * a new dialog and resets the retry count.
     */
    private View.OnClickListener launch_search_mesh_nodes=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Main show search mesh nodes:launch_search_mesh_nodes()");
            if(is_sending_peroid||is_ask_search_status||is_get_search_list)
                Toast.makeText(main_show_search_new_device.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();
            else {
                m_searcing_progressbar.setVisibility(View.VISIBLE);
                if (m_searcing_progressbar.getProgress() == 100)
                    m_searcing_progressbar.setProgress(0);

                m_searcing_progressbar.incrementProgressBy(1);
                num_perce = 0;
                num_perce++;
                m_searchng_percentage.setText(Integer.toString(num_perce));
                m_progress_usage.setText(getContext().getResources().getString(R.string.search_searching_node2));
                m_progress_usage.setTextColor(getContext().getResources().getColor(R.color.default_word_color));
                progress_bar_group.setVisibility(View.VISIBLE);
                mesh_node_list.setVisibility(View.INVISIBLE);
                m_choice_title.setText(getContext().getResources().getString(R.string.search_searching_node1));
                is_sending_peroid = true;
                send_search_request(false);
            }

        }
    };
    /**
     * Opens the next screen with the selection, refused while any phase flag is set. An empty
     * selection asks for confirmation first, more than 8 selected rows must be chosen again, and 1
     * to 8 rows go straight through. Without an adapter, the same confirmation as for an empty
     * selection is shown.
     */
    private View.OnClickListener launch_next_page=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VigorAP","Main show search mesh nodes:launch_next_page()");

            if(is_sending_peroid||is_ask_search_status||is_get_search_list)
                Toast.makeText(main_show_search_new_device.this, getContext().getResources().getString(R.string.toast_search_mesh_node_start_waiting), Toast.LENGTH_SHORT).show();

            else {
                String message;
                if (adapter_item != null) {

                    checked_mesh_list = adapter_item.get_chose_item();
                    if (checked_mesh_list.size() == 0) {
                        message = getContext().getResources().getString(R.string.warning_did_not_select_node);
                        new AlertDialog.Builder(main_show_search_new_device.this, R.style.alert_dialog)
                                .setTitle(getContext().getResources().getString(R.string.warning_title))
                                .setMessage(message)
                                .setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        Intent intent = new Intent();
                                        intent.setClass(main_show_search_new_device.this, show_search_mesh_node_resut_by_main_search.class);
                                        intent.putExtra("MESH_NODES_LIST", checked_mesh_list);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                    }
                                }).show();

                    } else if (checked_mesh_list.size() > 8) {

                        message = getContext().getResources().getString(R.string.warning_choose_more_than_8_nodes);

                        new AlertDialog.Builder(main_show_search_new_device.this, R.style.alert_dialog)
                                .setTitle(getContext().getResources().getString(R.string.warning_title))
                                .setMessage(message)
                                .setPositiveButton(R.string.btn_select_again, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .show();
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(main_show_search_new_device.this, show_search_mesh_node_resut_by_main_search.class);
                        intent.putExtra("MESH_NODES_LIST", checked_mesh_list);
                        startActivity(intent);
                    }
                } else {
                    message = getContext().getResources().getString(R.string.warning_did_not_select_node);
                    new AlertDialog.Builder(main_show_search_new_device.this, R.style.alert_dialog)
                            .setTitle(getContext().getResources().getString(R.string.warning_title))
                            .setMessage(message)
                            .setPositiveButton(R.string.btn_next, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent();
                                    intent.setClass(main_show_search_new_device.this, show_search_mesh_node_resut_by_main_search.class);
                                    intent.putExtra("MESH_NODES_LIST", checked_mesh_list);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .show();
                }
            }
        }
    };

    /**
     * Queues a GetSearchList send followed by a Done step that reports PostData, then starts the
     * client and shows 80%. A fresh call (is_retry false) resets fail_count and builds the
     * Callable that later calls this method again with true.
     */
    private void get_search_list(final boolean is_retry)
    {

        Log.d("VigorAP","Main show search mesh nodes:get_search_list()");
        device_info application_info= (device_info)getApplicationContext();
        Queue<FSMStates> fsm_message=new LinkedList<FSMStates>();
        //////////////////////////////////////////////1. ask for the search list
        Actions actionToDo= Actions.SendMessage;
        RequestMessages messageToSend= RequestMessages.GetSearchList;
        UpdateUIAction nextState=null;
        fsm_message.add(new FSMStates(actionToDo,messageToSend,nextState));
        //////////////////////////////////////////////// 2. send done
        actionToDo=Actions.Done;
        messageToSend=null;
        nextState= UpdateUIAction.PostData;
        fsm_message.add(new FSMStates(actionToDo,messageToSend,nextState));
        //////////////////////////////////////////////// 3. start the client
        Client clinet=new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),
                fsm_message,true,this),
                application_info.get_tr069_protocol(),
                application_info.get_tr069_url(),
                application_info.get_device_mac(),
                application_info.get_device_account(),
                application_info.get_device_pwd());

        clinet.start();
        num_perce=80;
        this.m_searcing_progressbar.setProgress(num_perce);
        this.m_searchng_percentage.setText(Integer.toString(num_perce));
        if(!is_retry) {
            fail_count=0;
            this.get_add_list_result = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    get_search_list(true);
                    return null;
                }
            };
        }
    }


    /**
     * Queues a GetSearchStatus send followed by SendRequestDone, then starts the client. It
     * returns true as soon as the thread has started, without waiting for the reply.
     */
    private boolean request_search_list_status() {

        Log.d("VigorAP","Main show search mesh nodes:request_search_list_status()");
        boolean result=false;
        device_info application_info= (device_info)getApplicationContext();
        Queue<FSMStates> fsm_message=new LinkedList<FSMStates>();
        //////////////////////////////////////////////1. ask for the search status
        Actions actionToDo= Actions.SendMessage;
        RequestMessages messageToSend= RequestMessages.GetSearchStatus;
        UpdateUIAction nextState=null;
        fsm_message.add(new FSMStates(actionToDo,messageToSend,nextState));
        //////////////////////////////////////////////// 2. send done
        actionToDo=Actions.Done;
        messageToSend=null;
        nextState= UpdateUIAction.SendRequestDone;
        fsm_message.add(new FSMStates(actionToDo,messageToSend,nextState));
        //////////////////////////////////////////////// 3. start the client
        Client clinet=new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),
                fsm_message,true,this),
                application_info.get_tr069_protocol(),
                application_info.get_tr069_url(),
                application_info.get_device_mac(),
                application_info.get_device_account(),
                application_info.get_device_pwd());

        clinet.start();

        result=true;
        return result;
    }

    /**
     * Polls the search status on a background thread for up to total_time seconds, moves the bar
     * along, and finally posts code 2, 3 or 1 to static_handler. A status query is sent once
     * before the loop, and its stored result is read right after.
     */
    private void ask_search_status_task_thread() {
        Thread task_thread=new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("VigorAP","Main show search mesh nodes:ask_search_status_task_thread() task start");
                ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                String result;
                request_search_list_status();

                result =DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                        "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");

                Message m2 = null;
                try {

                    // poll once a second; from half of total_time on, ask the device every 6 seconds
                    for(ask_counter=1;ask_counter<=total_time;ask_counter++) {


                        Thread.sleep(1000);

                            // Percentage is the step count over total_time. For example, step 18
                            // of 40 gives 45. Step 36 gives 90, and from then on the value is held
                            // at 90.
                            if(num_perce>=90)
                                num_perce=90;
                            else
                                num_perce =(int)((float)ask_counter/(float)total_time*100);

                        Log.d("VigorAP","num_perce="+num_perce);
                        m_searcing_progressbar.setProgress(num_perce);
                        Message update_UI=new Message();
                        update_UI.what=4;
                        m_wds_connect_status_handler.sendMessage(update_UI);
                        // From half of total_time on, the status is queried every sixth step. A
                        // result of "ok", "reject" or "fail" ends the loop early, while any other
                        // value keeps it polling.
                        if((ask_counter >=total_time/2) && ask_counter%6==0) {
                             request_search_list_status();
                             result =DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                                        "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");
                            Log.d("VigorAP","result flag:"+result);
                                if(result.equals("ok"))
                                {
                                    Log.d("VigorAP","result: ok");
                                    break;
                                }
                                else if(ask_counter >=total_time/2)
                                {
                                    if(result.equals("reject"))
                                    {
                                        Log.d("VigorAP","ask_counter >= (total_time/2) && result.equals(\"reject\")");
                                        break;
                                    }
                                    else if(result.equals("fail"))
                                    {
                                        Log.d("VigorAP","ask_counter >= (total_time/2) && result.equals(\"fail\")");
                                        break;
                                    }
                                }
                        }
                    }
                    // When the loop ran out without a final status, the reply of the last query
                    // is read here.
                    if(ask_counter>total_time)
                        result =DataManager.getStringParameter(DataManager.getCurrentSelectedCPEIndex(),
                                "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");

                    Log.d("VigorAP","num_perce="+num_perce);
                    m_searcing_progressbar.setProgress(num_perce);
                    Message update_UI=new Message();
                    update_UI.what=4;
                    m_wds_connect_status_handler.sendMessage(update_UI);


                    // Maps the final status to a static_handler code: "ok" gives 2, "reject" gives
                    // 3, and any other text, including an unfinished search, gives 1.
                    m2 = new Message();
                    if (result.equals("ok")) {
                        Log.d("VigorAP","result: ok");
                        m2.what = 2;
                    }
                    else if (result.equals("reject")) {
                        Log.d("VigorAP","result: reject");
                        m2.what = 3;
                    }
                    else {
                        Log.d("VigorAP","result: failed");
                        m2.what = 1;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                m_wds_connect_status_handler.sendMessage(m2);
            }
        });
        task_thread.start();
    }


    /**
     * Builds the parameter list for starting a search: a single pair that sets the StartSearch
     * path to "1".
     */
    public ArrayList<Pair<String,String>> get_set_start_search_by_main() {

        Log.d("VigorAP","Main show search mesh nodes:get_set_start_search_by_main()");
        ArrayList<Pair<String,String>> result;
        result=new ArrayList<Pair<String,String>>();

        result.add(new Pair<String, String>
                ("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StartSearch","1"));

        return result;
    }

    /**
     * Queues a StartMeshNodeSearchByMain send followed by a Done step that reports SaveComplete,
     * then starts the client. Only a fresh call shows the loading dialog, resets fail_count and
     * builds the retry Callable. The loading timer is given the dialog on every call, retries
     * included.
     */
    private void send_search_request(final boolean is_retry) {

        device_info application_info= (device_info)getApplicationContext();
        Queue<FSMStates> fsm_message=new LinkedList<FSMStates>();
        //////////////////////////////////////////////1. ask the main node to start searching
        Actions actionToDo= Actions.SendMessage;
        RequestMessages messageToSend= RequestMessages.StartMeshNodeSearchByMain;
        UpdateUIAction nextState=null;
        fsm_message.add(new FSMStates(actionToDo,messageToSend,nextState));
        //////////////////////////////////////////////// 2. send done
        actionToDo=Actions.Done;
        messageToSend=null;
        nextState= UpdateUIAction.SaveComplete;
        fsm_message.add(new FSMStates(actionToDo,messageToSend,nextState));
        //////////////////////////////////////////////// 3. start the client
        Client clinet=new Client(true,new Request(DataManager.getCurrentSelectedCPEIndex(),
                fsm_message,true,this),
                application_info.get_tr069_protocol(),
                application_info.get_tr069_url(),
                application_info.get_device_mac(),
                application_info.get_device_account(),
                application_info.get_device_pwd());

        clinet.start();
        if(!is_retry)
        {
            m_progress_dialog_sending=custom_progress_dialog.create_dialog(this);
            m_progress_dialog_sending.set_message(getContext()
                    .getResources().getString(R.string.dialog_message_apply_loading));
            m_progress_dialog_sending.show();

            fail_count=0;
            this.retry_sending_request=new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    fail_count++;
                    send_search_request(true);
                    return null;
                }
            };




        }
        EventDispatcher.setLoadingTimer(m_progress_dialog_sending);

    }

    /**
     * Posts Retry for the first three calls, while the count is 0, 1 or 2, and RetryFail from the
     * fourth call on. The counter is raised after the message is queued, and the handler does the
     * UI work on the main thread.
     */
    public  void   retry()
    {
        Log.d("VigorAP","Main show search mesh nodes:retry()");
        Message msg=new Message();

        if(lose_socket_count<=2)
            msg.obj=new UpdateUIMessage(UpdateUIAction.Retry,false);
        else
            msg.obj=new UpdateUIMessage(UpdateUIAction.RetryFail,false);

        update_UI_handler.sendMessage(msg);
        lose_socket_count++;
    }
    /**
     * Lets any thread deliver an UpdateUIMessage. It is forwarded to the main-thread handler,
     * which dispatches on its action.
     */
    public void send_update_UI_message(UpdateUIMessage obj)
    {
        Message msg=new Message();
        msg.obj=obj;
        update_UI_handler.sendMessage(msg);
    }


    /**
     * Returns the instance recorded by onCreate or onStart. If none has been recorded, it stores
     * and returns a newly constructed object that has not gone through onCreate.
     */
    public static main_show_search_new_device get_instance()
    {
        if(this_instance==null)
            this_instance=new main_show_search_new_device();
        return this_instance;
    }
}
