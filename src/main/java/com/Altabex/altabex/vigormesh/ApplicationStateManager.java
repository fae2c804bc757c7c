/*
 * Keeps one process-wide record of which screen is current and turns that record into the live
 * activity for it. Whatever last called setState decides which activity getCurrentContext returns.
 * Each case asks that activity class for its own stored instance through get_instance. The state
 * is a plain static field, so every caller in the process reads and writes the same value.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

public class ApplicationStateManager {
    /**
     * Starts at HomeProfile, so a getCurrentContext call made before any setState resolves to
     * HomeProfile.get_instance().
     */
    private static AppStates current_state = AppStates.HomeProfile;

    /**
     * Each constant except main_show_setup has a matching case in getCurrentContext. A constant
     * added here without a new case there makes getCurrentContext return null whenever that state
     * is current.
     */
    public enum AppStates{
        HomeProfile, Login_page, MainDevice, MainDashboard, MainClient, MainDevices, MainDeviceGroupAPs,
        MainSetup, RestoreActivity, main_info, main_show_setup, check_setting_and_finish,
        main_setup_wlan_setup, main_setup_wlan_network_detail_setup, main_setup_management_setup, main_setup_block_list_setup, main_setup_tr069_setup, main_setup_group, main_setup_fw_upgrade,
        main_clients_list, main_show_search_new_device,
        choice_list_apply_mesh_nodes, choice_list_apply_group_ap_nodes, show_chose_mesh_nodes, show_chose_group_ap_nodes, show_search_mesh_node_resut_by_main_search, main_show_devices_list,
        wizard_set_range_extender, wizard_range_extender_set, main_ap_discover, main_range_entender_set,
        ClientStationSetup, ClientGroupSetup, ClientPauseSchedule, ClientScheduleSetup, ClientStationDetail,
    }

    /**
     * Overwrites the previous state with no check, so the most recent call wins, even if it
     * repeats the same value.
     */
    public static void setState(AppStates state){
        current_state = state;
    }

    public static AppStates getCurrentState(){
        return current_state;
    }

    /**
     * Returns the single stored instance of the activity named by the current state. Returns null
     * when the state has no case below, as main_show_setup has none, or when that activity's
     * get_instance gives null. Callers must check for null.
     */
    public static Context getCurrentContext(){
        // Typed as AppCompatActivity so each get_instance result can be assigned without a cast.
        // It is handed back as a plain Context.
        AppCompatActivity context = null;

        // The state is read once, so a setState made during the lookup does not change which case
        // runs. There is no default branch, so an unmatched state leaves context at its initial
        // null.
        switch ( getCurrentState() ){
            case HomeProfile:
                context = HomeProfile.get_instance();
                break;
            case MainDashboard:
                context = MainDashboard.get_instance();
                break;
            case MainDevice:
                context = MainDevice.get_instance();
                break;
            case MainClient:
                context = MainClient.get_instance();
                break;
            case MainDevices:
                context = MainDevices.get_instance();
                break;
            case MainDeviceGroupAPs:
                context = MainDeviceGroupAPs.get_instance();
                break;
            case MainSetup:
                context = MainSetup.get_instance();
                break;
            case RestoreActivity:
                context = RestoreActivity.get_instance();
                break;
            case Login_page:
                context = Login_page.get_instance();
                break;
            case main_info:
                context = main_info.get_instance();
                break;
            case check_setting_and_finish:
                context = check_setting_and_finish.get_instance();
                break;
            case main_setup_wlan_setup:
                context = main_setup_wlan_setup.get_instance();
                break;
            case main_setup_wlan_network_detail_setup:
                context = main_setup_wlan_network_detail_setup.get_instance();
                break;
            case main_setup_management_setup:
                context = main_setup_management_setup.get_instance();
                break;
            case main_setup_tr069_setup:
                context = main_setup_tr069_setup.get_instance();
                break;
            case main_setup_group:
                context = main_setup_group.get_instance();
                break;
            case main_setup_fw_upgrade:
                context = main_setup_fw_upgrade.get_instance();
                break;
            case main_setup_block_list_setup:
                context = main_setup_block_list_setup.get_instance();
                break;
            case main_clients_list:
                context = main_clients_list.get_instance();
                break;
            case choice_list_apply_mesh_nodes:
                context = choice_list_apply_mesh_nodes.get_instance();
                break;
            case show_chose_mesh_nodes:
                context = show_chose_mesh_nodes.get_instance();
                break;
            case choice_list_apply_group_ap_nodes:
                context = choice_list_apply_group_ap_nodes.get_instance();
                break;
            case show_chose_group_ap_nodes:
                context = show_chose_group_ap_nodes.get_instance();
                break;
            case show_search_mesh_node_resut_by_main_search:
                context = show_search_mesh_node_resut_by_main_search.get_instance();
                break;
            case main_show_search_new_device:
                context = main_show_search_new_device.get_instance();
                break;
            case main_show_devices_list:
                context = main_show_devices_list.get_instance();
                break;
            case wizard_set_range_extender:
                context = wizard_set_range_extender.get_instance();
                break;
            case wizard_range_extender_set:
                context = wizard_range_extender_set.get_instance();
                break;
            case main_ap_discover:
                context = main_ap_discover.get_instance();
                break;
            case main_range_entender_set:
                context = main_range_entender_set.get_instance();
                break;
            case ClientStationSetup:
                context = ClientStationSetup.get_instance();
                break;
            case ClientGroupSetup:
                context = ClientGroupSetup.get_instance();
                break;
            case ClientPauseSchedule:
                context = ClientPauseSchedule.get_instance();
                break;
            case ClientScheduleSetup:
                context = ClientScheduleSetup.get_instance();
                break;
            case ClientStationDetail:
                context = ClientStationDetail.get_instance();
                break;
        }

        return context;
    }
}
