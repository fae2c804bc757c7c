/*
 * Routes UI updates and timeout events from background work to whichever screen
 * ApplicationStateManager reports as current, calling that screen's singleton instance. A single
 * static Handler and Runnable pair acts as a watchdog: setLoadingTimer arms it, stopTimer cancels
 * it, and when it fires, SocketTimeout either sends a DeviceNoResponse message or calls the
 * screen's retry(). Callers arm the timer before a request and cancel it when the reply arrives,
 * directly or through sendUpdateUIMessage with the flag set. A reply that comes after the delay is
 * still delivered, but by then the timeout has already run.
 */
package com.Altabex.altabex.vigormesh;

import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

import com.Altabex.altabex.vigormesh.Params.UpdateUIMessage;

public class EventDispatcher {
    /**
     * Both fields are shared by every setLoadingTimer overload, so only the most recently armed
     * timer can be cancelled. Both are null until the first setLoadingTimer call.
     */
    static private Handler ListeningTimer;
    static private Runnable Timer;

    /**
     * When timeoutIfNotCancel is true, the pending watchdog is cancelled before delivery; with
     * false, the timer keeps running and may still fire. The target is read from the current state
     * at call time, so a message sent after the user moved to another screen goes to that new
     * screen.
     */
    public static void sendUpdateUIMessage(UpdateUIMessage msg, boolean timeoutIfNotCancel) {

        if (timeoutIfNotCancel) {
            stopTimer();
        }
        // There is no default branch, so for a state not listed here the message is dropped
        // without a log line.
        switch (ApplicationStateManager.getCurrentState()) {
            case HomeProfile:
                HomeProfile.get_instance().send_update_UI_message(msg);
                break;
            case MainDevice:
                MainDevice.get_instance().send_update_UI_message(msg);
                break;
            case MainDashboard:
                MainDashboard.get_instance().send_update_UI_message(msg);
                break;
            case MainClient:
                MainClient.get_instance().send_update_UI_message(msg);
                break;
            case MainDevices:
                MainDevices.get_instance().send_update_UI_message(msg);
                break;
            case MainDeviceGroupAPs:
                MainDeviceGroupAPs.get_instance().send_update_UI_message(msg);
                break;
            case MainSetup:
                MainSetup.get_instance().send_update_UI_message(msg);
                break;
            case RestoreActivity:
                RestoreActivity.get_instance().send_update_UI_message(msg);
                break;
            case Login_page:
                Login_page.get_instance().send_update_UI_message(msg);
                break;
            case main_info:
                main_info.get_instance().send_update_UI_message(msg);
                break;
            // main_show_setup receives nothing.
            case main_show_setup:

                break;
            case main_setup_wlan_setup:
                main_setup_wlan_setup.get_instance().send_update_UI_message(msg);
                break;
            case main_setup_wlan_network_detail_setup:
                main_setup_wlan_network_detail_setup.get_instance().send_update_UI_message(msg);
                break;
            case main_setup_management_setup:
                main_setup_management_setup.get_instance().send_update_UI_message(msg);
                break;
            case main_setup_tr069_setup:
                main_setup_tr069_setup.get_instance().send_update_UI_message(msg);
                break;
            case main_setup_group:
                main_setup_group.get_instance().send_update_UI_message(msg);
                break;
            case main_setup_fw_upgrade:
                main_setup_fw_upgrade.get_instance().send_update_UI_message(msg);
                break;
            case main_setup_block_list_setup:
                main_setup_block_list_setup.get_instance().send_update_UI_message(msg);
                break;
            case main_clients_list:
                main_clients_list.get_instance().send_update_UI_message(msg);
                break;
            case choice_list_apply_mesh_nodes:
                choice_list_apply_mesh_nodes.get_instance().send_update_UI_message(msg);
                break;
            case show_chose_mesh_nodes:
                show_chose_mesh_nodes.get_instance().send_update_UI_message(msg);
                break;
            case choice_list_apply_group_ap_nodes:
                choice_list_apply_group_ap_nodes.get_instance().send_update_UI_message(msg);
                break;
            case show_chose_group_ap_nodes:
                show_chose_group_ap_nodes.get_instance().send_update_UI_message(msg);
                break;
            case main_show_search_new_device:
                main_show_search_new_device.get_instance().send_update_UI_message(msg);
                break;
            case show_search_mesh_node_resut_by_main_search:
                show_search_mesh_node_resut_by_main_search.get_instance().send_update_UI_message(msg);
                break;
            case main_show_devices_list:
                main_show_devices_list.get_instance().send_update_UI_message(msg);
                break;
            case wizard_set_range_extender:
                wizard_set_range_extender.get_instance().send_update_UI_message(msg);
                break;
            case wizard_range_extender_set:
                wizard_range_extender_set.get_instance().send_update_UI_message(msg);
                break;
            case check_setting_and_finish:
                check_setting_and_finish.get_instance().send_update_UI_message(msg);
                break;
            case main_ap_discover:
                main_ap_discover.get_instance().send_update_UI_message(msg);
                break;
            case main_range_entender_set:
                main_range_entender_set.get_instance().send_update_UI_message(msg);
                break;
            case ClientStationSetup:
                ClientStationSetup.get_instance().send_update_UI_message(msg);
                break;
            case ClientGroupSetup:
                ClientGroupSetup.get_instance().send_update_UI_message(msg);
                break;
            case ClientPauseSchedule:
                ClientPauseSchedule.get_instance().send_update_UI_message(msg);
                break;
            case ClientScheduleSetup:
                ClientScheduleSetup.get_instance().send_update_UI_message(msg);
                break;
            case ClientStationDetail:
                ClientStationDetail.get_instance().send_update_UI_message(msg);
                break;
        }
    }

    public static void checkStatus(int newStatus) {

    }

    /**
     * Cancels any pending timer first, so a direct call does not leave a second timeout queued
     * behind it.
     */
    public static void SocketTimeout() {
        stopTimer();
        System.out.println("time out event dispatched to " + ApplicationStateManager.getCurrentState().ordinal());
        Log.d("VigorAP", "Event Dispatcher: SocketTimeout()：" + ApplicationStateManager.getCurrentState());
        try {
            // HomeProfile, MainDevice, MainSetup and Login_page get a DeviceNoResponse message
            // after a null check. Each other listed screen is asked to retry() with no check; if
            // its instance is null, the NullPointerException is caught below, printed and
            // swallowed. RestoreActivity is reached through getInstance() rather than
            // get_instance().
            switch (ApplicationStateManager.getCurrentState()) {
                case HomeProfile:
                    if (HomeProfile.get_instance() != null) {
                        HomeProfile.get_instance().send_update_UI_message(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false, "Device no response"));
                    }
                    break;
                case MainDevice:
                    if (MainDevice.get_instance() != null) {
                        MainDevice.get_instance().send_update_UI_message(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false, "Device no response"));
                    }
                    break;
                case MainDashboard:
                    MainDashboard.get_instance().retry();
                    break;
                case MainClient:
                    MainClient.get_instance().retry();
                    break;
                case MainDevices:
                    MainDevices.get_instance().retry();
                    break;
                case MainDeviceGroupAPs:
                    MainDeviceGroupAPs.get_instance().retry();
                    break;
                case MainSetup:
                    if (MainSetup.get_instance() != null) {
                        MainSetup.get_instance().send_update_UI_message(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false, "Device no response"));
                    }
                    break;
                case RestoreActivity:
                    RestoreActivity.getInstance().retry();
                    break;
                case Login_page:
                    if (Login_page.get_instance() != null) {
                        Login_page.get_instance().send_update_UI_message(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false, "Device no response"));
                    }
                    break;
                case main_info:
                    main_info.get_instance().retry();
                    break;
                case main_show_setup:

                    break;
                case main_setup_wlan_setup:
                    main_setup_wlan_setup.get_instance().retry();
                    break;
                case main_setup_wlan_network_detail_setup:
                    main_setup_wlan_network_detail_setup.get_instance().retry();
                    break;
                case main_setup_management_setup:
                    main_setup_management_setup.get_instance().retry();
                    break;
                case main_setup_tr069_setup:
                    main_setup_tr069_setup.get_instance().retry();
                    break;
                case main_setup_group:
                    main_setup_group.get_instance().retry();
                    break;
                case main_setup_fw_upgrade:
                    main_setup_fw_upgrade.get_instance().retry();
                    break;
                case main_setup_block_list_setup:
                    main_setup_block_list_setup.get_instance().retry();
                    break;
                case main_clients_list:
                    main_clients_list.get_instance().retry();
                    break;
                case choice_list_apply_mesh_nodes:
                    choice_list_apply_mesh_nodes.get_instance().retry();
                    break;
                case show_chose_mesh_nodes:
                    show_chose_mesh_nodes.get_instance().retry();
                    break;
                case choice_list_apply_group_ap_nodes:
                    choice_list_apply_group_ap_nodes.get_instance().retry();
                    break;
                case show_chose_group_ap_nodes:
                    show_chose_group_ap_nodes.get_instance().retry();
                    break;
                case main_show_search_new_device:
                    main_show_search_new_device.get_instance().retry();
                    break;
                case show_search_mesh_node_resut_by_main_search:
                    show_search_mesh_node_resut_by_main_search.get_instance().retry();
                    break;
                case main_show_devices_list:
                    main_show_devices_list.get_instance().retry();
                    break;
                case wizard_set_range_extender:
                    wizard_set_range_extender.get_instance().retry();
                    break;
                case wizard_range_extender_set:
                    wizard_range_extender_set.get_instance().retry();
                    break;
                case check_setting_and_finish:
                    check_setting_and_finish.get_instance().retry();
                    break;
                case main_ap_discover:
                    main_ap_discover.get_instance().retry();
                    break;
                case main_range_entender_set:
                    main_range_entender_set.get_instance().retry();
                    break;
                case ClientStationSetup:
                    ClientStationSetup.get_instance().retry();
                    break;
                case ClientGroupSetup:
                    ClientGroupSetup.get_instance().retry();
                    break;
                case ClientPauseSchedule:
                    ClientPauseSchedule.get_instance().retry();
                    break;
                case ClientScheduleSetup:
                    ClientScheduleSetup.get_instance().retry();
                    break;
                case ClientStationDetail:
                    ClientStationDetail.get_instance().retry();
                    break;
                // A state with no branch is only logged, and nothing on screen reacts.
                default:
                    Log.d("VigorAP", "Event Dispatcher: SocketTimeout() 4 = " + ApplicationStateManager.getCurrentState());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("VigorAP", "Event Dispatcher: SocketTimeout() 5 = " + ApplicationStateManager.getCurrentState());

    }

    public static void pushNotification(Constants.NotificationType type, String title, String body) {

    }

    /**
     * Before the first setLoadingTimer call, ListeningTimer is null. The resulting
     * NullPointerException is caught and ignored, so calling stopTimer with nothing armed has no
     * effect.
     */
    public static void stopTimer() {
        try {
            ListeningTimer.removeCallbacks(Timer);
        } catch (Exception e) {

        }
    }

    /**
     * Each call cancels the timer still posted and replaces the handler and runnable; when the
     * timer fires, the screen in front gets SocketTimeout.
     */
    public static void setLoadingTimer(ProgressDialog progress) {
        stopTimer();
        Timer = new Runnable() {
            @Override
            public void run() {
                SocketTimeout();
            }
        };

        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the main thread; SocketTimeout later runs on that same thread.
        ListeningTimer = new Handler();
        // Fires once, 20000 ms after arming, unless stopTimer or another setLoadingTimer call runs
        // first.
        ListeningTimer.postDelayed(Timer, 20000L);
    }

    public static void setLoadingTimer(custom_progress_dialog progress) {
        stopTimer();
        Timer = new Runnable() {
            @Override
            public void run() {
                SocketTimeout();
            }
        };

        ListeningTimer = new Handler();
        // The custom_progress_dialog overload waits 8000 ms, shorter than the 20000 ms of the
        // ProgressDialog overload.
        ListeningTimer.postDelayed(Timer, 8000L);
    }

    public static void setLoadingTimer(custom_progress_dialog progress, int wait_plus_milliseconds) {
        stopTimer();
        Timer = new Runnable() {
            @Override
            public void run() {
                SocketTimeout();
            }
        };

        ListeningTimer = new Handler();
        // The given number is the whole delay, not added to a base: 15000 fires SocketTimeout 15
        // seconds after the call.
        ListeningTimer.postDelayed(Timer, wait_plus_milliseconds);
    }
}
