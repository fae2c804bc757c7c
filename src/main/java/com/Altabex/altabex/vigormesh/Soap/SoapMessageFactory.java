/*
 * Builds the SOAP messages the app sends during a TR-069 (CWMP) session with a router or access
 * point. BuildRequest maps each FSM state's message to one builder, and each builder returns a
 * ready SoapMessage for that step. Read steps gather InternetGatewayDevice parameter paths and end
 * in BuildGetParameterRequest. Write steps take name/value pairs from the singleton of the screen
 * that prepared them and end in buildSetParameterRequest, which also records the pairs through
 * DataManager. Many read builders size their lists from counts that DataManager holds from earlier
 * replies, so a count query must be answered before the list query that depends on it.
 */
package com.Altabex.altabex.vigormesh.Soap;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.Altabex.altabex.vigormesh.Client.Session;
import com.Altabex.altabex.vigormesh.ClientGroupSetup;
import com.Altabex.altabex.vigormesh.ClientPauseSchedule;
import com.Altabex.altabex.vigormesh.ClientScheduleSetup;
import com.Altabex.altabex.vigormesh.ClientStationDetail;
import com.Altabex.altabex.vigormesh.ClientStationSetup;
import com.Altabex.altabex.vigormesh.Constants;
import com.Altabex.altabex.vigormesh.MainClient;
import com.Altabex.altabex.vigormesh.MainDashboard;
import com.Altabex.altabex.vigormesh.MainDeviceGroupAPs;
import com.Altabex.altabex.vigormesh.MainDevices;
import com.Altabex.altabex.vigormesh.Manager.DataManager;
import com.Altabex.altabex.vigormesh.Params.FSMStates;
import com.Altabex.altabex.vigormesh.Utilities.TR069Utilities;
import com.Altabex.altabex.vigormesh.check_setting_and_finish;
import com.Altabex.altabex.vigormesh.choice_list_apply_group_ap_nodes;
import com.Altabex.altabex.vigormesh.choice_list_apply_mesh_nodes;
import com.Altabex.altabex.vigormesh.general_property;
import com.Altabex.altabex.vigormesh.main_ap_discover;
import com.Altabex.altabex.vigormesh.main_range_entender_set;
import com.Altabex.altabex.vigormesh.main_setup_block_list_setup;
import com.Altabex.altabex.vigormesh.main_setup_management_setup;
import com.Altabex.altabex.vigormesh.main_setup_tr069_setup;
import com.Altabex.altabex.vigormesh.main_setup_wlan_network_detail_setup;
import com.Altabex.altabex.vigormesh.main_setup_wlan_setup;
import com.Altabex.altabex.vigormesh.main_show_devices_list;
import com.Altabex.altabex.vigormesh.main_show_search_new_device;
import com.Altabex.altabex.vigormesh.show_chose_group_ap_nodes;
import com.Altabex.altabex.vigormesh.show_chose_mesh_nodes;
import com.Altabex.altabex.vigormesh.show_search_mesh_node_resut_by_main_search;
import com.Altabex.altabex.vigormesh.wizard_set_range_extender;

import java.util.ArrayList;

/**
 * Has no fields and only static methods, so every difference between two calls comes from the
 * arguments, the DataManager cache and the general_property globals (is_router, has_5G_2, the
 * batch indexes and the group AP WLAN array).
 */
public class SoapMessageFactory {
    /**
     * Answers a device's Inform with an InformResponse that carries the same CWMP ID, so the
     * device can match the reply to its own message.
     */
    public static SoapMessage buildInformResponse(SoapMessage request)
    {
        SoapMessage informResponse = new SoapMessage();
        // The ID is read as the text of the request's cwmp:ID tag and trimmed, so spaces or line
        // breaks around the tag's text do not end up in the response.
        informResponse.BuildInformResponse(request.textOfTag("cwmp:ID").trim());
        return informResponse;

    }

    /**
     * Entry point for the session state machine: it picks a builder from the state's message.
     * cwmpId is passed through to every builder; indexCPE is used only to read cached counts for
     * the chosen device, and session supplies the caller context and the log target for set
     * requests.
     */
    public static SoapMessage BuildRequest(Session session, FSMStates state,
                                           String cwmpId, int indexCPE)
    {
        // Each case returns directly, so there is no fall-through between states; a message with
        // no case reaches the default branch.
        switch (state.getMessage())
        {
            case GetDeviceInfo:
                return BuildGetDeviceInfoRequest(cwmpId);
            case GetConfigFile:
                // The config upload and download cases and the firmware case pass
                // general_property.is_router on, so the SoapMessage builder receives the device
                // kind along with the CWMP ID.
                return BuildGetConfigRequest(cwmpId,general_property.is_router);
            case SetConfigFile:
                // For the two download cases, state.getAdditionalArgument() is the file location
                // handed to SoapMessage, and the session's caller context goes with it.
                return BuildSetConfigRequest(cwmpId,state.getAdditionalArgument(),session.getCallerContext(),general_property.is_router);
            case SetUpgradeFWFile:
                return BuildSetUpgradeFWRequest(cwmpId,state.getAdditionalArgument(),session.getCallerContext(),general_property.is_router);
            case GetDeviceModel:
                return BuildGetDeviceSeriesRequest(cwmpId);
            case GetAdminPassword:
                return BuildGetAdminPasswordRequest(cwmpId);
            case GetOPModeOfWlan:
                return BuildWlanOPModeRequest(cwmpId);
            case Get24GNumOfEntries:
                return BuildWlan24GNumberOfEntriesRequest(cwmpId);
            case GetWlanTXBytes:
                return BuildWlanTxBytesRequest(cwmpId);
            case GetWlanRXBytes:
                return BuildWlanRxBytesRequest(cwmpId);
            case GetMeshTXBytes:
                return BuildMeshTxBytesRequest(cwmpId);
            case GetMeshRXBytes:
                return BuildMeshRxBytesRequest(cwmpId);
            case GetWlanSSIDInfo:
                // The SSID count comes from the value DataManager cached for the path that
                // Get24GNumOfEntries asks for, so that state must have been answered first; the
                // same count drives both the first and the second pass.
                int ssidNumFirst = DataManager.getIntegerParameter(indexCPE,Constants.wireless_24G_preifx+".General.SSIDNumberOfEntries");
                return BuildGetWlan24gSSIDInfoRequest(cwmpId,ssidNumFirst,true);
            case GetWlanSSIDInfoSecond:
                int ssidNumSecond = DataManager.getIntegerParameter(indexCPE,Constants.wireless_24G_preifx+".General.SSIDNumberOfEntries");
                // The second pass sends isFirst=false, so the band-wide fields added only in the
                // first pass are not requested again, and TR069Utilities receives false for each
                // SSID.
                return BuildGetWlan24gSSIDInfoRequest(cwmpId,ssidNumSecond,false);
            case Get5GNumOfEntries:
                return BuildWlan5GNumberOfEntriesRequest(cwmpId);
            case GetWlan5GTXBytes:
                return BuildWlan5GTxBytesRequest(cwmpId);
            case GetWlan5GRXBytes:
                return BuildWlan5GRxBytesRequest(cwmpId);
            case GetMesh5GTXBytes:
                return BuildMesh5GTxBytesRequest(cwmpId);
            case GetMesh5GRXBytes:
                return BuildMesh5GRxBytesRequest(cwmpId);
            case GetWlanSecureMode:
                return BuildWlanSecureModeRequest(cwmpId);
            case GetWlan5GSSIDInfo:
                // Same two-pass scheme as 2.4G, with the count cached from the Get5GNumOfEntries
                // reply under the 5G prefix.
                int ssidNum = DataManager.getIntegerParameter(indexCPE,Constants.wireless_5G_preifx+".General.SSIDNumberOfEntries");
                return BuildGetWlan5gSSIDInfoRequest(cwmpId,ssidNum,true);
            case GetWlan5GSSIDInfoSecond:
                int ssidNumSec = DataManager.getIntegerParameter(indexCPE,Constants.wireless_5G_preifx+".General.SSIDNumberOfEntries");
                return BuildGetWlan5gSSIDInfoRequest(cwmpId,ssidNumSec,false);
            case Get5G2NumOfEntries:
                return BuildWlan5G2NumberOfEntriesRequest(cwmpId);
            case GetWlan5G2TXBytes:
                return BuildWlan5G2TxBytesRequest(cwmpId);
            case GetWlan5G2RXBytes:
                return BuildWlan5G2RxBytesRequest(cwmpId);
            case GetMesh5G2TXBytes:
                return BuildMesh5G2TxBytesRequest(cwmpId);
            case GetMesh5G2RXBytes:
                return BuildMesh5G2RxBytesRequest(cwmpId);
            case GetWlan5G2SSIDInfo:
                // The 5G_2 count is read from a literal path, the same one
                // BuildWlan5G2NumberOfEntriesRequest asks for.
                int ssidNum5G2 = DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSIDNumberOfEntries");
                return BuildGetWlan5G2SSIDInfoRequest(cwmpId,ssidNum5G2,true);
            case GetWlan5G2SSIDInfoSecond:
                int ssidNum5G2Sec = DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSIDNumberOfEntries");
                return BuildGetWlan5G2SSIDInfoRequest(cwmpId,ssidNum5G2Sec,false);
            case GetNumberOfStation:
                // The station count and detail states come in pairs: the count request only asks
                // for the number, and the detail builder later reads that number back from
                // DataManager for the currently selected device rather than from indexCPE.
                return BuildGetNumberOfStationRequest(indexCPE,cwmpId);
            case GetDetailOfStation:
                return BuildGetDetailOfStationRequest(session,cwmpId);
            case GetNumber5GOfStation:
                return BuildGetNumber5GOfStationRequest(indexCPE,cwmpId);
            case GetDetail5GOfStation:
                return BuildGetDetail5GOfStationRequest(session,cwmpId);
            case GetNumber5G2OfStation:
                return BuildGetNumber5G2OfStationRequest(indexCPE,cwmpId);
            case GetDetail5G2OfStation:
                return BuildGetDetail5G2OfStationRequest(session,cwmpId);
            case GetNumberOfMeshListEntry:
                return BuildGetNumberOfMeshListEntryRequest(indexCPE,cwmpId);
            case GetNewNumberOfMeshListEntry:
                return BuildGetNewNumberOfMeshListEntryRequest(indexCPE,cwmpId);
            case GetDetailMeshOfStation:
                return BuildGetDetailMeshOfStationRequest(session,cwmpId);
            case GetNewDetailMeshOfStation:
                return BuildGetNewDetailMeshOfStationRequest(session,cwmpId);
            case GetNewDetailMeshOfStationIsExist:
                return BuildGetNewDetailMeshOfStationIsExistRequest(session,cwmpId);
            case GetFwUpgradeStatus:
                return BuildGetFwUpgradeStatus(session,cwmpId);
            case GetSearchStatus:
                return BuildGetSearchStatus(session,cwmpId);
            case GetSearchList:
                return BuildGetSearchList(session,cwmpId);
            case GetChannelListNO5G2:
                return BuildGetChannelList(session,cwmpId);
            case GetChannelListALL:
                return BuildGetChannelListALL(session,cwmpId);
            case GetAddStatus:
                return BuildGetAddStatus(session,cwmpId);
            case GetGroupStatus:
                return BuildGetGroupStatus(session,cwmpId);
            case GetGroupName:
                return BuildGetGroupName(session,cwmpId);
            case GetGroupAPEnable:
                return BuildGetGroupAPEnable(session,cwmpId);
            case GetGroupAPSearchNodeNumber:
                return BuildGetGroupAPSearchNodeNumber(session,cwmpId);
            case GetGroupAPSearchNodeList:
                // Both counts come from the reply to GetGroupAPSearchNodeNumber; they are passed
                // as list count then status count, matching the received and total parameters of
                // BuildGetGroupAPSearchNodeList.
                return BuildGetGroupAPSearchNodeList(session,cwmpId,
                        DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeListNumberOfEntries"),
                        DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries"));
            case GetGroupAPNodeNumber:
                return BuildGetGroupAPNodeNumber(session,cwmpId);
            case GetGroupAPNodeList:
                // Here the status count is passed first and the list count second;
                // BuildGetGroupAPNodeList uses total for NodeList and received for NodeStatus, so
                // each loop still runs over its own count.
                return BuildGetGroupAPNodeList(session,cwmpId,
                        DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries"),
                        DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeListNumberOfEntries"));
            case GetGroupAPNodeWlan:
                // The per-node WLAN counts come from
                // general_property.group_ap_nodes_num_of_wlan_array, read by node position, while
                // the node count comes from the cached NodeStatusNumberOfEntries.
                return BuildGetGroupAPNodeWlan(session,cwmpId,DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries"),
                        general_property.group_ap_nodes_num_of_wlan_array);
            case SetGroupAPResetSearchList:
                return buildSetGroupAPResetSearchList(cwmpId,session);
            case SetGroupAPDiscover:
                return buildSetGroupAPDiscover(cwmpId,session);
            case SetGroupAPAddNodes:
                return buildSetGroupAPAddNodes(cwmpId,session);
            case SetGroupAPResetGroupAP:
                return buildSetGroupAPResetGroupAP(cwmpId,session);
            case SetGroupAPDeleteNode:
                return buildSetGroupAPDeleteNode(cwmpId,session);
            case SetGroupAPAuthNode:
                return buildSetGroupAPAuthNode(cwmpId,session);
            case GetMeshGroupWebStatus:
                // Unlike the other list requests, the number of groups here is the fixed
                // Constants.MESH_NODE_NUM, not a count fetched from the device.
                return BuildGetMeshGroupWebStatus(session,cwmpId,Constants.MESH_NODE_NUM);
            case GetAPDiscover24GNumOfEntry:
                return BuildGetAPDiscover24GNumOfEntry(cwmpId);
            case GetAPDiscover24GInfo:
                // Each discovery info state reads the matching APDiscoveryListNumberOfEntries
                // value cached from its NumOfEntry state and passes it to the info builder.
                int num24GToSearch=DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryListNumberOfEntries");
                return BuildGetAPDiscover24GInfo(cwmpId,num24GToSearch);
            case GetAPDiscover5GNumOfEntry:
                return BuildGetAPDiscover5GNumOfEntry(cwmpId);
            case GetAPDiscover5GInfo:
                int num5GToSearch=DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryListNumberOfEntries");
                return BuildGetAPDiscover5GInfo(cwmpId,num5GToSearch);
            case GetAPDiscover5G2NumOfEntry:
                return BuildGetAPDiscover5G2NumOfEntry(cwmpId);
            case GetAPDiscover5G2Info:
                int num5G2ToSearch=DataManager.getIntegerParameter(indexCPE,"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryListNumberOfEntries");
                return BuildGetAPDiscover5G2Info(cwmpId,num5G2ToSearch);
            case GetMainDevice:
                return BuildGetMainDevice(cwmpId);
            case GetAPDeviceInfo:
                return BuildGetAPDeviceInfo(cwmpId);
            case SetDeviceInfo:
                return buildSetDeviceInfo(cwmpId,session);
            case SetNewOperationMode:
                return buildSetNewOperationMode(cwmpId,session);
            case SetWlanSSIDInfo:
                // The wizard writes SSID settings in up to three steps; the first step passes
                // isFirst=true and the later two pass false to their screen getters.
                return buildSetWlanSSIDInfo(cwmpId,true,session);
            case SetWlanSSIDInfoSecond:
                return buildSetWlanSSIDInfoSecond(cwmpId,false,session);
            case SetWlanSSIDInfoThird:
                return buildSetWlanSSIDInfoThird(cwmpId,false,session);
            case SetWlan24GSSIDInfoDetail:
                // The 2.4G, 5G and 5G2 detail states all end in the same getter of
                // main_setup_wlan_network_detail_setup; only the isFirst flag differs, so the
                // screen's current state decides which band's pairs are produced.
                return buildSetWlan24GSSIDInfoDetail(cwmpId,true,session);
            case SetWlan24GSSIDInfoDetailSecond:
                return buildSetWlan24GSSIDInfoDetail(cwmpId,false,session);
            case SetWlan5GSSIDInfoDetail:
                return buildSetWlan5GSSIDInfoDetail(cwmpId,true,session);
            case SetWlan5GSSIDInfoDetailSecond:
                return buildSetWlan5GSSIDInfoDetail(cwmpId,false,session);
            case SetWlan5G2SSIDInfoDetail:
                return buildSetWlan5G2SSIDInfoDetail(cwmpId,true,session);
            case SetWlan5G2SSIDInfoDetailSecond:
                return buildSetWlan5G2SSIDInfoDetail(cwmpId,false,session);
            case SetAdminPassword:
                return buildSetAdminPassword(cwmpId,session);
            case SetAdminPasswordByManagement:
                return buildSetAdminPasswordByManagement(cwmpId,session);
            case SetTR069InfoDetail:
                return buildSetTR069InfoDetail(cwmpId,session);
            case SetWlanInfoDetail:
                return buildSetWlanInfoDetail(cwmpId,session);
            case SetAddMeshListByWizard:
                return buildSetAddMeshListByWizard(cwmpId,session);
            case SetDeleteMeshNode:
                return buildSetDeleteMeshNode(cwmpId,session);
            case SetResetMeshGroup:
                return buildSetResetMeshGroup(cwmpId,session);
            case SetAddMeshListByWizardByMain:
                return buildSetAddMeshListByWizardByMain(cwmpId,session);
            case StartMeshNodeSearchByMain:
                return buildStartMeshNodeSearchByMain(cwmpId,session);
            case StartMeshNodeSearchByWizard:
                return buildStartMeshNodeSearchByWizard(cwmpId,session);
            case Start24GAPDiscover:
                return buildStart24GAPDiscover(cwmpId,session);
            case Start5GAPDiscover:
                return buildStart5GAPDiscover(cwmpId,session);
            case Start5G2APDiscover:
                return buildStart5G2APDiscover(cwmpId,session);
            case Start24GAPDiscoverByMain:
                return buildStart24GAPDiscoverByMain(cwmpId,session);
            case Start5GAPDiscoverByMain:
                return buildStart5GAPDiscoverByMain(cwmpId,session);
            case Start5G2APDiscoverByMain:
                return buildStart5G2APDiscoverByMain(cwmpId,session);
            case SetMeshGroupNameByWizard:
                return buildSetMeshGroupNameByWizard(cwmpId,session);
            case SetMeshGroupSyncConfigByWizard:
                return buildSetMeshGroupSyncConfigByWizard(cwmpId,session);
            case SetRangeExtenderUplinkByMain:
                return buildSetRangeExtenderUplinkByMain(cwmpId,session);
            case SetRouterTR069ACTbyWizard:
                return SetRouterTR069ACTbyWizard(cwmpId,session);
            case SetRouterTR069ACTbyMain:
                return SetRouterTR069ACTbyMain(cwmpId,session);
            case GetTR069Detail:
                return BuildGetTR069DetailRequest(cwmpId);
            case GetDashboardInfo:
                return BuildGetDashboardInfoRequest(cwmpId);
            case GetDashboardInfoPeriodic:
                return BuildGetDashboardInfoRequestPeriodic(cwmpId);
            case GetWlan24GChannelInfo:
                return BuildGetWlan24gChannelInfo(cwmpId);
            case GetWlan5GChannelInfo:
                return BuildGetWlan5gChannelInfo(cwmpId);
            case GetWlan5G2ChannelInfo:
                return BuildGetWlan5g2ChannelInfo(cwmpId);
            case GetPortStatus:
                return BuildGetPortStatus(cwmpId);
            case GetWlan24GTxRxRate:
                return BuildGetWlan24gTxRxRate(cwmpId);
            case GetWlan5GTxRxRate:
                return BuildGetWlan5gTxRxRate(cwmpId);
            case GetWlan5G2TxRxRate:
                return BuildGetWlan5g2TxRxRate(cwmpId);
            case GetDevObjBatchNum:
                return BuildGetDevObjBatchNum(cwmpId);
            case GetDevObj:
                return BuildGetDevObj(cwmpId);
            case SetDevObj:
                return buildSetClientDeviceObject(cwmpId,session);
            case GetDevGroup:
                return BuildGetDevGroup(cwmpId);
            case SetDevGroup:
                return buildSetClientDeviceGroup(cwmpId,session);
            case DeleteDevGroup:
                return buildDeleteDeviceGroup(cwmpId,session);
            case GetScheduleNum:
                return BuildGetScheduleNum(cwmpId);
            case GetSchedule:
                return BuildGetSchedule(cwmpId);
            case SetSchedule:
                return buildSetSchedule(cwmpId,session);
            case DeleteSchedule:
                return buildDeleteSchedule(cwmpId,session);
            case SetMeshEnable:
                return buildSetMeshEnable(cwmpId,session);
            case SetRootAPEnable:
                return buildRootAPEnable(cwmpId,session);
            case GetBlockListEntries:
                return BuildGetBlockListEntries(cwmpId);
            case Get24GBlockList:
                return BuildGet24gBlockList(cwmpId);
            case Get5GBlockList:
                return BuildGet5gBlockList(cwmpId);
            case Get5G2BlockList:
                return BuildGet5g2BlockList(cwmpId);
            case Set24GBlockList:
                return buildSet24GBlockList(cwmpId,session);
            case Set5GBlockList:
                return buildSet5GBlockList(cwmpId,session);
            case Set5G2BlockList:
                return buildSet5G2BlockList(cwmpId,session);
            case Set24GUnblockList:
                return buildSet24GUnblockList(cwmpId,session);
            case Set5GUnblockList:
                return buildSet5GUnblockList(cwmpId,session);
            case Set5G2UnblockList:
                return buildSet5G2UnblockList(cwmpId,session);
            case GetWirelessInfo:
                return BuildGetWirelessInfo(cwmpId);
            case SetReboot:
                return BuildSetRebootRequest(cwmpId);
            // A message with no case leads to a null return, so the caller has to handle a null
            // SoapMessage.
            default:
                break;
        }

        return null;
    }


    /**
     * Asks for uptime and firmware version; for a router MeshEnable is added first, so a router
     * request has three names and an access point request two.
     */
    private static SoapMessage BuildGetDeviceInfoRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshEnable");
        }
        paraList.add("InternetGatewayDevice.DeviceInfo.UpTime");
        paraList.add("InternetGatewayDevice.DeviceInfo.SoftwareVersion");
        // Only the number of names is logged, not the names themselves.
        Log.d("soap","8="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Wraps SoapMessage's firmware download builder; the URL, context and device kind are passed
     * through unchanged.
     */
    public static SoapMessage BuildSetUpgradeFWRequest(String cwmpId,String urlOfFWFile,Context context,Boolean isRouter)
    {
        SoapMessage setReq = new SoapMessage();
        setReq.BuildDownloadUpgradeFWFileRequest(cwmpId,urlOfFWFile,context,isRouter);
        return setReq;
    }

    /**
     * Wraps SoapMessage's configuration download builder with the same argument pattern as the
     * firmware request.
     */
    public static SoapMessage BuildSetConfigRequest(String cwmpId,String urlOfConfigFile,Context context,Boolean isRouter)
    {
        SoapMessage setReq = new SoapMessage();
        setReq.BuildDownloadConfigFileRequest(cwmpId,urlOfConfigFile,context,isRouter);
        return setReq;
    }

    /**
     * Wraps SoapMessage's configuration upload builder; unlike the download requests it needs no
     * URL or context.
     */
    public static SoapMessage BuildGetConfigRequest(String cwmpId,Boolean isRouter)
    {
        SoapMessage getReq = new SoapMessage();
        getReq.BuildUploadConfigFileRequest(cwmpId,isRouter);
        return getReq;
    }


    /**
     * Single-name query for the model name, logged as the list's string form.
     */
    private static SoapMessage BuildGetDeviceSeriesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add("InternetGatewayDevice.DeviceInfo.ModelName");

        Log.d("soap","device model="+paraList.toString());
        return BuildGetParameterRequest(cwmpId,paraList);
    }


    /**
     * Single-name query for the admin-mode password value.
     */
    private static SoapMessage BuildGetAdminPasswordRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_System.AdminmodePassword.Password");

        Log.d("soap","get admin password="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Builds the 2.4G SSID query: TR069Utilities adds the names for each SSID instance, and the
     * first pass also asks for the band's enable, mode and channel fields.
     */
    public static SoapMessage BuildGetWlan24gSSIDInfoRequest(String cwmpId,int num,boolean isFirst)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        // Instance numbers are 1-based: with num=2 the loop passes "1" and "2" to TR069Utilities;
        // with num=0 no SSID names are added and, in the second pass, the request falls back to
        // the router name.
        for(int i=0;i<num;i++)
        {
            TR069Utilities.putWlan24GSsidRequestParameter(String.valueOf(i+1),paraList,isFirst);
        }
        // The band-wide fields are appended after all SSID names, so they come last in the
        // request.
        if(isFirst)
        {
            paraList.add(Constants.wireless_24G_preifx+".General.EnableWLAN");
            paraList.add(Constants.wireless_24G_preifx+".General.Mode");
            paraList.add(Constants.wireless_24G_preifx+".General.Channel");
        }
        Log.d("soap","wlan 24G info="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Builds the 5G SSID query in the same way as 2.4G; the first pass adds enable, mode, channel,
     * WPS enable and the advanced-setting country code.
     */
    public static SoapMessage BuildGetWlan5gSSIDInfoRequest(String cwmpId,int num,boolean isFirst)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=0;i<num;i++)
        {
            TR069Utilities.putWlan5GSsidRequestParameter(String.valueOf(i+1),paraList,isFirst);
        }
        if(isFirst)
        {
            paraList.add(Constants.wireless_5G_preifx+".General.EnableWLAN");
            paraList.add(Constants.wireless_5G_preifx+".General.Mode");
            paraList.add(Constants.wireless_5G_preifx+".General.Channel");
            paraList.add(Constants.wireless_5G_preifx+".WPS.WPSEnable");
            paraList.add(Constants.wireless_5G_preifx+ Constants.wireless_advance_setting+".CountryCode");
            // Only an access point (is_router false) is also asked for its 5G channel list; a
            // router request stops at the country code.
            if(!general_property.is_router)
            {
                paraList.add(Constants.wireless_5G_preifx+ Constants.wireless_advance_setting+".ChannelList");
            }

        }
        Log.d("soap","wlan 5g="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Builds the 5G_2 SSID query; the first pass asks for the same fields as 5G, and the channel
     * list is always included since there is no router branch here.
     */
    public static SoapMessage BuildGetWlan5G2SSIDInfoRequest(String cwmpId,int num,boolean isFirst)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=0;i<num;i++)
        {
            TR069Utilities.putWlan5G2SsidRequestParameter(String.valueOf(i+1),paraList,isFirst);
        }
        if(isFirst)
        {
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.EnableWLAN");
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.Mode");
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.Channel");
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.WPS.WPSEnable");
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.AdvancedSetting.CountryCode");
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.AdvancedSetting.ChannelList");
        }
        Log.d("soap","wlan 5g 2 ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Picks the station count path by device kind: a router is asked under
     * WirelessLAN.StationList, an access point under WirelessLAN_AP; cpeIndex does not take part.
     */
    public static SoapMessage BuildGetNumberOfStationRequest(int cpeIndex,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");
        }
        Log.d("soap","Num of station="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Reads the cached station count for the selected device from the same router or access point
     * path that BuildGetNumberOfStationRequest asked for, then asks for the station list only when
     * that count is non-zero.
     */
    public static SoapMessage BuildGetDetailOfStationRequest(Session session,String cwmpId)
    {
        int total = 0;
        if(general_property.is_router)
        {
            total = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex()
                    ,"InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries");
        }else{
            total = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex()
                    ,"InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries");
        }

        // start and end are read from the batch globals but play no part in the names of this
        // request.
        int start = general_property.Batch_Start_Index;
        int end = general_property.Batch_End_Index;
        ArrayList<String> paraList = new ArrayList<String>();
        // With a count of zero the list stays empty, so BuildGetParameterRequest replaces it with
        // the router name and the device is not asked for a station list.
        if(total!=0)
        {
            // A name ending in a dot names a whole object, so the reply covers every parameter
            // under StationList in one round trip instead of one name per station.
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.");
        }
        Log.d("soap","Detail of station="+paraList.size());

        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * 5G counterpart of the station count query, with router and access point paths chosen by
     * is_router.
     */
    public static SoapMessage BuildGetNumber5GOfStationRequest(int cpeIndex,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationNumberOfEntries");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");
        }

        Log.d("soap","Num of 5g station="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * 5G counterpart of the station detail query: it reads the cached 5G count and asks for the
     * 5G_AP StationList object only when that count is non-zero.
     */
    public static SoapMessage BuildGetDetail5GOfStationRequest(Session session,String cwmpId)
    {
        int total = 0;
        if(general_property.is_router)
        {
            total = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex()
                    ,"InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationNumberOfEntries");
        }else{
            total = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex()
                    ,"InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries");
        }



        ArrayList<String> paraList = new ArrayList<String>();
        int start = general_property.Batch_Start_Index;
        int end = general_property.Batch_End_Index;
        if(total!=0)
        {
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationList.");
        }

        // The batch start and end are written to the log together with the count; they do not
        // change the request.
        Log.d("soap","Detail of 5g station="+paraList.size()+"total:"+total+"Start:"+start+"End:"+end);
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * The 5G_2 station count has a single path with no router branch.
     */
    public static SoapMessage BuildGetNumber5G2OfStationRequest(int cpeIndex,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");
        Log.d("soap","Num of 5g 2 station="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Reads the cached 5G_2 station count and asks for the whole 5G_2 StationList object when it
     * is non-zero, otherwise falls back to the router name.
     */
    public static SoapMessage BuildGetDetail5G2OfStationRequest(Session session,String cwmpId)
    {
        int total = 0;

        total = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex()
                    ,"InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries");
        ArrayList<String> paraList = new ArrayList<String>();
        int start = general_property.Batch_Start_Index;
        int end = general_property.Batch_End_Index;
        if(total!=0)
        {
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.");
        }

        Log.d("soap","Detail of 5g 2 station="+paraList.size()+"total:"+total+"Start:"+start+"End:"+end);
        return BuildGetParameterRequest(cwmpId,paraList);
    }


    /**
     * Asks how many mesh stations the device lists under MeshNetwork.StationList.
     */
    public static SoapMessage BuildGetNumberOfMeshListEntryRequest(int cpeIndex,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListNumberOfEntries");
        Log.d("soap","StationListNumberOfEntries="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for the StationListDetail count, which is a separate table from StationList.
     */
    public static SoapMessage BuildGetNewNumberOfMeshListEntryRequest(int cpeIndex,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetailNumberOfEntries");
        Log.d("soap","StationListNumberOfEntriesNew="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Fetches one mesh station per request: the instance number is
     * general_property.Batch_Start_Index, so the caller must set it before each call; with start=3
     * the name is MeshNetwork.StationList.3.all.
     */
    public static SoapMessage BuildGetDetailMeshOfStationRequest(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        int start = general_property.Batch_Start_Index;
        int end = general_property.Batch_End_Index;
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList."+String.valueOf(start)+".all");
        Log.d("soap","Detail all mesh station="+paraList.size()+"index:"+start);
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Same per-instance scheme on the StationListDetail table, but the name ends in a dot so the
     * whole instance object is requested, for example StationListDetail.3. for start=3.
     */
    public static SoapMessage BuildGetNewDetailMeshOfStationRequest(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        int start = general_property.Batch_Start_Index;
        int end = general_property.Batch_End_Index;
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+String.valueOf(start)+".");
        Log.d("soap","New Detail all mesh station="+paraList.size()+"index:"+start);
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Always asks for the MAC address of instance 1 only, whatever the batch indexes hold, so the
     * reply shows whether the detail table has a first entry.
     */
    public static SoapMessage BuildGetNewDetailMeshOfStationIsExistRequest(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        int start = general_property.Batch_Start_Index;
        int end = general_property.Batch_End_Index;
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail."+"1"+".MACAddress");
        Log.d("soap","New Detail Mesh Of Station Is Exist="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Single-name status queries follow: firmware upgrade status, then mesh search status and
     * search list.
     */
    public static SoapMessage BuildGetFwUpgradeStatus(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.FWUpgrade");
        Log.d("soap","FWUpgradeStatus="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    public static SoapMessage BuildGetSearchStatus(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus");
        Log.d("soap","SearchStatus="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    public static SoapMessage BuildGetSearchList(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchList");
        Log.d("soap","SearchStatus="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for the 2.4G and 5G available channel lists, for use when there is no second 5G radio.
     */
    public static SoapMessage BuildGetChannelList(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.General.AvailableChannels");
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.General.AvailableChannels");
        Log.d("soap","BuildGetChannelList="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Same as BuildGetChannelList plus the 5G_2 list, giving three names.
     */
    public static SoapMessage BuildGetChannelListALL(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.General.AvailableChannels");
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.General.AvailableChannels");
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.AvailableChannels");
        Log.d("soap","BuildGetChannelList="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Mesh add status, group status and group name are each a single-name query under MeshNetwork.
     */
    public static SoapMessage BuildGetAddStatus(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddStatus");
        Log.d("soap","BuildGetAddStatus="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    public static SoapMessage BuildGetGroupStatus(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus");
        Log.d("soap","BuildGetGroupStatus="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    public static SoapMessage BuildGetGroupName(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName");
        Log.d("soap","BuildGetGroupName="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks whether the central AP management root role is enabled.
     */
    public static SoapMessage BuildGetGroupAPEnable(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP");
        Log.d("soap","BuildGetGroupAPEnable="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for both group AP counts in one request; their cached values size the later NodeList
     * and NodeStatus requests.
     */
    public static SoapMessage BuildGetGroupAPSearchNodeNumber(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeListNumberOfEntries");
        paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries");
        Log.d("soap","BuildGetGroupAPSearchNodeNumber="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for every NodeList entry and then every NodeStatus entry: with received=3 and total=2
     * the request has 3 NodeList names followed by 2 NodeStatus names, 5 in all; with both zero it
     * falls back to the router name.
     */
    public static SoapMessage BuildGetGroupAPSearchNodeList(Session session,String cwmpId,int received,int total)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=1;i<=received;i++) //List
        {
            paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeList."+i+".Node");
        }
        for(int i=1;i<=total;i++) //Status
        {
            paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".Node");
        }
        Log.d("soap","BuildGetGroupAPSearchNodeList="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for the same two counts as BuildGetGroupAPSearchNodeNumber, with the status count
     * listed first.
     */
    public static SoapMessage BuildGetGroupAPNodeNumber(Session session,String cwmpId)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries");
        paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeListNumberOfEntries");
        Log.d("soap","BuildGetGroupAPNodeNumber="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Lists NodeList entries up to total, then two names per NodeStatus entry up to received: with
     * total=3 and received=2 that is 3 + 2×2 = 7 names; the WLANNumberOfEntries values size the
     * later per-node WLAN request.
     */
    public static SoapMessage BuildGetGroupAPNodeList(Session session,String cwmpId,int received,int total)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=1;i<=total;i++) //List
        {
            paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeList."+i+".Node");
        }
        for(int i=1;i<=received;i++) //Status
        {
            paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".Node");
            paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".WLANNumberOfEntries");
        }
        Log.d("soap","BuildGetGroupAPNodeList="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * For each node i from 1 to num, asks for Status and SSID of each of its WLANs, whose count is
     * list.get(i-1): with num=2 and list=[1,2] the request has 2 + 4 = 6 names.
     */
    public static SoapMessage BuildGetGroupAPNodeWlan(Session session,String cwmpId,int num,ArrayList<Integer> list)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=1;i<=num;i++) //Status
        {
            // An empty list skips every node, so the request falls back to the router name; a
            // non-empty list needs at least num entries, since node i reads position i-1.
            if(list.size()>0)
            {
                int wlan = list.get(i-1);
                // A node with a WLAN count of zero or less adds no names.
                if(wlan>0)
                {
                    for(int j=1;j<=wlan;j++)
                    {
                        String staus = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".WLAN."+j+".Status";
                        paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".WLAN."+j+".Status");
                        paraList.add("InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus."+i+".WLAN."+j+".SSID");
                     }
                }
            }
        }
        Log.d("soap","BuildGetGroupAPNodeWlan="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * The group AP write steps below take their pairs from a screen singleton; the pairs must be
     * prepared on that screen before the state runs, since this class only wraps them.
     */
    public static SoapMessage buildSetGroupAPResetSearchList(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                choice_list_apply_group_ap_nodes.get_instance().set_group_ap_reset_search_list_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetGroupAPDiscover(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                choice_list_apply_group_ap_nodes.get_instance().set_group_ap_discover_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetGroupAPAddNodes(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                show_chose_group_ap_nodes.get_instance().set_group_ap_add_nodes_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * Reset, delete and authorize all come from MainDeviceGroupAPs, each through its own getter.
     */
    public static SoapMessage buildSetGroupAPResetGroupAP(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                MainDeviceGroupAPs.get_instance().set_group_ap_reset_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetGroupAPDeleteNode(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                MainDeviceGroupAPs.get_instance().set_group_ap_delete_node_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetGroupAPAuthNode(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                MainDeviceGroupAPs.get_instance().set_group_ap_auth_node_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * Asks for WebStatus of groups 1 to total; total is 0 or less gives an empty list and so the
     * router name fallback.
     */
    private static SoapMessage BuildGetMeshGroupWebStatus(Session session, String cwmpId,int total)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=1;i<=total;i++)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupList.Group."+i+".WebStatus");
        }
        Log.d("soap","WebStatus ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    // An empty request falls back to asking for the router name.
    public static SoapMessage BuildGetParameterRequest(String cwmpId,ArrayList<String> parameterNames)
    {
        SoapMessage inform = new SoapMessage();
        // The fallback name is added to the caller's own list, so a list the caller keeps will
        // hold it after the call.
        if(parameterNames.size()<=0)
        {
            parameterNames.add("InternetGatewayDevice.X_00507F_System.Management.RouterName");
        }
        // SoapMessage turns the names into the actual GetParameterValues body tagged with cwmpId.
        inform.BuildGetParameterRequest(cwmpId,parameterNames);
        return inform;
    }

    /**
     * Asks for the whole operation-mode object (no trailing field) together with the first LAN
     * Ethernet interface's MAC address.
     */
    public static SoapMessage BuildWlanOPModeRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Operation_Mode_AP");
        paraList.add("InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress");
        Log.d("soap","WlanOPModeRequest="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Single-name query for the 2.4G access point secure mode.
     */
    public static SoapMessage BuildWlanSecureModeRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.SecureMode");
        Log.d("soap","BuildWlanSecureModeRequest="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for the 2.4G SSID count, which GetWlanSSIDInfo and its second pass read back from
     * DataManager.
     */
    public static SoapMessage BuildWlan24GNumberOfEntriesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add(Constants.wireless_24G_preifx+".General.SSIDNumberOfEntries");
        Log.d("soap"," 2.4G number of entry="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }


    /**
     * The 2.4G traffic counters live in different trees by device kind: WirelessTraffic.Traffic24G
     * on a router, Status.Wireless on an access point.
     */
    public static SoapMessage BuildWlanTxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic24G.TotalSendByte");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless.TXBytes");
        }
        Log.d("soap"," 2.4G of TXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    public static SoapMessage BuildWlanRxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic24G.TotalReceiveByte");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless.RXBytes");
        }
        Log.d("soap"," 2.4G of RXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * 5G counters follow the same split as 2.4G, using Traffic5G on a router and
     * Status.Wireless_5G on an access point.
     */
    public static SoapMessage BuildWlan5GTxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic5G.TotalSendByte");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXBytes");
        }
        Log.d("soap"," 5G of TXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    public static SoapMessage BuildWlan5GRxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic5G.TotalReceiveByte");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXBytes");
        }

        Log.d("soap"," 5G of RXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * The 5G_2 counters have no router branch and always use Status.Wireless_5G_2.
     */
    public static SoapMessage BuildWlan5G2TxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXBytes");
        Log.d("soap","5G2 of TXBytes=="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    public static SoapMessage BuildWlan5G2RxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXBytes");
        Log.d("soap","5G2 of RXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Mesh traffic totals are one name per band and direction under MeshNetwork, with no router or
     * access point split.
     */
    public static SoapMessage BuildMeshTxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total24GTxBytes");
        Log.d("soap","Mesh 2.4G of TXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    public static SoapMessage BuildMeshRxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total24GRxBytes");
        Log.d("soap","Mesh 2.4G of RXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    public static SoapMessage BuildMesh5GTxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5GTxBytes");
        Log.d("soap","Mesh 5G of TXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    public static SoapMessage BuildMesh5GRxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5GRxBytes");
        Log.d("soap","Mesh 5G of RXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    public static SoapMessage BuildMesh5G2TxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5G2TxBytes");
        Log.d("soap","Mesh 5G2 of TXBytes=="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    public static SoapMessage BuildMesh5G2RxBytesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5G2RxBytes");
        Log.d("soap","Mesh 5G2 of RXBytes="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for the 5G SSID count read back by the GetWlan5GSSIDInfo states.
     */
    public static SoapMessage BuildWlan5GNumberOfEntriesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add(Constants.wireless_5G_preifx+".General.SSIDNumberOfEntries");
        Log.d("soap","5G ssid num="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for the 5G_2 SSID count at the literal path read back by the GetWlan5G2SSIDInfo states.
     */
    public static SoapMessage BuildWlan5G2NumberOfEntriesRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSIDNumberOfEntries");
        Log.d("soap","5G 2 ssid num="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * The argument named cpeIndex is passed straight on as the CWMP ID; BuildRequest supplies
     * cwmpId here.
     */
    public static SoapMessage BuildGetAPDiscover24GNumOfEntry(String cpeIndex)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryListNumberOfEntries");
        Log.d("soap","APDiscover24GNumOfEntry="+paraList.size());
        return BuildGetParameterRequest(cpeIndex,paraList);
    }

    /**
     * Asks for the whole 2.4G APDiscoveryList object by its trailing-dot name, so every discovered
     * entry comes back in one reply.
     */
    public static SoapMessage BuildGetAPDiscover24GInfo(String cpeIndex,int num)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryList.");
        Log.d("soap","BuildGetAPDiscover24GInfo="+paraList.size());
        return BuildGetParameterRequest(cpeIndex,paraList);
    }

    public static SoapMessage BuildGetAPDiscover5GNumOfEntry(String cpeIndex)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryListNumberOfEntries");
        Log.d("soap","APDiscover5GNumOfEntry="+paraList.size());
        return BuildGetParameterRequest(cpeIndex,paraList);
    }

    /**
     * 5G counterpart of the discovery list query, again one object name for the full list.
     */
    public static SoapMessage BuildGetAPDiscover5GInfo(String cpeIndex,int num)
    {

        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryList.");

        Log.d("soap","BuildGetAPDiscover5GInfo="+paraList.size());
        return BuildGetParameterRequest(cpeIndex,paraList);
    }

    public static SoapMessage BuildGetAPDiscover5G2NumOfEntry(String cpeIndex)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryListNumberOfEntries");
        Log.d("soap","APDiscover5G_2NumOfEntry="+paraList.size());
        return BuildGetParameterRequest(cpeIndex,paraList);
    }
    /**
     * 5G_2 counterpart of the discovery list query.
     */
    public static SoapMessage BuildGetAPDiscover5G2Info(String cpeIndex,int num)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryList.");
        Log.d("soap","BuildGetAPDiscover5G_2Info="+paraList.size());
        return BuildGetParameterRequest(cpeIndex,paraList);
    }

    /**
     * Default form of the set builder: it always records the pairs in the session's set log.
     */
    public  static  SoapMessage buildSetParameterRequest(String cwmpId, ArrayList<Pair<String, String>> parameterTuples,Session session)
    {
        return buildSetParameterRequest(cwmpId,parameterTuples,session,true);
    }
    /**
     * Builds the SetParameterValues message from the pairs first and only then, when isAdd is
     * true, passes the same list and session to DataManager.addSetParamLog.
     */
    public  static  SoapMessage buildSetParameterRequest(String cwmpId, ArrayList<Pair<String, String>> parameterTuples,Session session,boolean isAdd)
    {
        SoapMessage setRequest = new SoapMessage();
        setRequest.BuildSetParameterRequest(cwmpId,parameterTuples);
        if(isAdd)
        {
            DataManager.addSetParamLog(parameterTuples,session);
        }
        return setRequest;
    }

    /**
     * Single-name query for the router name, the same name used as the empty-list fallback.
     */
    private static SoapMessage BuildGetMainDevice(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.X_00507F_System.Management.RouterName");
        Log.d("soap","BuildGetMainDevice="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for model name, LAN interface enable, DHCP server enable, build date and management
     * server URL in one request.
     */
    private static SoapMessage BuildGetAPDeviceInfo(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        paraList.add("InternetGatewayDevice.DeviceInfo.ModelName");
        paraList.add("InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.Enable");
        paraList.add("InternetGatewayDevice.LANDevice.1.LANHostConfigManagement.DHCPServerEnable");
        paraList.add("InternetGatewayDevice.DeviceInfo.BuildDateTime");
        paraList.add("InternetGatewayDevice.ManagementServer.URL");
        Log.d("soap","BuildGetAPDeviceInfo="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * The wizard's finish screen supplies the operation mode pairs.
     */
    public static SoapMessage buildSetNewOperationMode(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_new_opmode_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * The three wizard SSID steps each call a different getter of check_setting_and_finish and
     * pass isFirst through to it.
     */
    public static SoapMessage buildSetWlanSSIDInfo(String cwmpId,boolean isFirst, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_Wlan_parameter_structs(isFirst);
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetWlanSSIDInfoSecond(String cwmpId,boolean isFirst, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_Wlan_second_parameter_structs(isFirst);
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetWlanSSIDInfoThird(String cwmpId,boolean isFirst, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_Wlan_third_parameter_structs(isFirst);
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * All three band detail builders call the same getter of main_setup_wlan_network_detail_setup,
     * so the band depends on that screen's state, not on the builder chosen.
     */
    public static SoapMessage buildSetWlan24GSSIDInfoDetail(String cwmpId,boolean isFirst, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_wlan_network_detail_setup.get_instance().get_set_Wlan_parameter_structs(isFirst);
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetWlan5GSSIDInfoDetail(String cwmpId, boolean isFirst,Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_wlan_network_detail_setup.get_instance().get_set_Wlan_parameter_structs(isFirst);
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetWlan5G2SSIDInfoDetail(String cwmpId, boolean isFirst,Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_wlan_network_detail_setup.get_instance().get_set_Wlan_parameter_structs(isFirst);
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * The wizard and the management screen each supply their own admin password pairs.
     */
    public static SoapMessage buildSetAdminPassword(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_admin_password_structs();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetAdminPasswordByManagement(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_management_setup.get_instance().get_set_admin_password_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * TR-069 settings and wireless settings are each taken from their setup screen singleton.
     */
    public static SoapMessage buildSetTR069InfoDetail(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_tr069_setup.get_instance().get_set_tr069_info_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetWlanInfoDetail(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_wlan_setup.get_instance().get_set_wlan_info_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * Mesh nodes chosen in the wizard are added with pairs from show_chose_mesh_nodes.
     */
    public static SoapMessage buildSetAddMeshListByWizard(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                show_chose_mesh_nodes.get_instance().get_set_add_list_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetDeleteMeshNode(String cwmpId, Session session)
    {
        // The source of the delete pairs depends on which screen started the session: a
        // main_show_devices_list caller context uses that screen's singleton, any other caller
        // uses MainDevices.
        ArrayList<Pair<String, String>> structs = session.getCallerContext() instanceof main_show_devices_list
                ? main_show_devices_list.get_instance().set_delete_mesh_node_struct()
                : MainDevices.get_instance().set_delete_mesh_node_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * Resetting the mesh group always uses MainDevices.
     */
    public static SoapMessage buildSetResetMeshGroup(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                MainDevices.get_instance().set_reset_mesh_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * Adding nodes found by a main-screen search uses the search result screen's pairs.
     */
    public static SoapMessage buildSetAddMeshListByWizardByMain(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                show_search_mesh_node_resut_by_main_search.get_instance().get_set_add_list_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildStartMeshNodeSearchByMain(String cwmpId, Session session)
    {

        ArrayList<Pair<String, String>> structs =
                new ArrayList<>();
        Log.d("soap","StartMeshNodeSearchByMain="+structs.size());
        // The pairs sent come from main_show_search_new_device; the local list is only used for
        // the log line.
        return buildSetParameterRequest(cwmpId, main_show_search_new_device.get_instance().get_set_start_search_by_main(), session);
    }
    public static SoapMessage buildStartMeshNodeSearchByWizard(String cwmpId, Session session)
    {

        ArrayList<Pair<String, String>> structs =
                new ArrayList<>();
        Log.d("soap","buildStartMeshNodeSearchByWizard="+structs.size());
        // The wizard search takes its pairs from choice_list_apply_mesh_nodes.
        return buildSetParameterRequest(cwmpId, choice_list_apply_mesh_nodes.get_instance().get_set_start_search_by_wizard(), session);
    }
    /**
     * The three wizard discovery builders share one getter of wizard_set_range_extender, so the
     * band is decided by that screen's state.
     */
    public static SoapMessage buildStart24GAPDiscover(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                wizard_set_range_extender.get_instance().get_set_ap_discover();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildStart5GAPDiscover(String cwmpId, Session session)
    {
        Log.d("soap","Start 5g ap discover");
        ArrayList<Pair<String, String>> structs =
                wizard_set_range_extender.get_instance().get_set_ap_discover();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildStart5G2APDiscover(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                wizard_set_range_extender.get_instance().get_set_ap_discover();
        return buildSetParameterRequest(cwmpId, structs, session);
    }



    /**
     * The three main-screen discovery builders share one getter of main_ap_discover in the same
     * way.
     */
    public static SoapMessage buildStart24GAPDiscoverByMain(String cwmpId, Session session)
    {
        Log.d("soap","Start 2.4G ap discover");
        ArrayList<Pair<String, String>> structs =
                main_ap_discover.get_instance().get_set_ap_discover();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildStart5GAPDiscoverByMain(String cwmpId, Session session)
    {
        Log.d("soap","Start 5G ap discover ByMain");
        ArrayList<Pair<String, String>> structs =
                main_ap_discover.get_instance().get_set_ap_discover();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildStart5G2APDiscoverByMain(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_ap_discover.get_instance().get_set_ap_discover();
        return buildSetParameterRequest(cwmpId, structs, session);
    }

    /**
     * Mesh enable and root AP enable both come from the dashboard singleton.
     */
    public static SoapMessage buildSetMeshEnable(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                MainDashboard.get_instance().get_set_mesh_enable();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildRootAPEnable(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                MainDashboard.get_instance().get_set_rootap_enable();
        return buildSetParameterRequest(cwmpId, structs, session);
    }

    /**
     * The wizard's finish screen supplies the mesh group name and the sync configuration pairs.
     */
    public static SoapMessage buildSetMeshGroupNameByWizard(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_mesh_group_name_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }

    public static SoapMessage buildSetMeshGroupSyncConfigByWizard(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_mesh_group_sync_configuration();
        return buildSetParameterRequest(cwmpId, structs, session);
    }

    /**
     * The range extender uplink pairs come from main_range_entender_set.
     */
    public static SoapMessage buildSetRangeExtenderUplinkByMain(String cwmpId, Session session)
    {
        Log.d("VigorAP","show mesh nodes in wizard:buildSetRangeExtenderUplinkByMain");
        ArrayList<Pair<String, String>> structs =
                main_range_entender_set.get_instance().get_set_range_extender_uplink_configuration();
        return buildSetParameterRequest(cwmpId, structs, session);
    }

    public static SoapMessage buildSetDeviceInfo(String cwmpId, Session session)
    {
        return null;
    }

    /**
     * Client device object, group, delete group, schedule and delete schedule pairs each come from
     * their client screen singleton.
     */
    public static SoapMessage buildSetClientDeviceObject(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                ClientStationSetup.get_instance().get_set_dev_obj_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetClientDeviceGroup(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                ClientGroupSetup.get_instance().get_set_dev_group_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildDeleteDeviceGroup(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                MainClient.get_instance().get_set_delete_dev_group_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSetSchedule(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                ClientScheduleSetup.get_instance().get_set_schedule_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildDeleteSchedule(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                ClientPauseSchedule.get_instance().get_set_delete_schedule_struct();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * Block list pairs for all three bands come from ClientStationDetail, one getter per band.
     */
    public static SoapMessage buildSet24GBlockList(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                ClientStationDetail.get_instance().get_set_24g_block_list();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSet5GBlockList(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                ClientStationDetail.get_instance().get_set_5g_block_list();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSet5G2BlockList(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                ClientStationDetail.get_instance().get_set_5g2_block_list();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    /**
     * Unblock pairs for all three bands come from main_setup_block_list_setup.
     */
    public static SoapMessage buildSet24GUnblockList(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_block_list_setup.get_instance().get_set_24g_unblock_list();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSet5GUnblockList(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_block_list_setup.get_instance().get_set_5g_unblock_list();
        return buildSetParameterRequest(cwmpId, structs, session);
    }
    public static SoapMessage buildSet5G2UnblockList(String cwmpId, Session session)
    {
        ArrayList<Pair<String, String>> structs =
                main_setup_block_list_setup.get_instance().get_set_5g2_unblock_list();
        return buildSetParameterRequest(cwmpId, structs, session);
    }


    /**
     * The wizard supplies its TR-069 activation pairs from check_setting_and_finish.
     */
    public static SoapMessage SetRouterTR069ACTbyWizard(String cwmpId, Session session)
    {
        Log.d("VigorAP","Wizard:SetRouterTR069ACTbyWizard");
        ArrayList<Pair<String, String>> structs =
                check_setting_and_finish.get_instance().get_set_tr069_act_configuration();
        return buildSetParameterRequest(cwmpId, structs, session);
    }

    /**
     * The main-screen variant takes its activation pairs from
     * main_setup_wlan_network_detail_setup.
     */
    public static SoapMessage SetRouterTR069ACTbyMain(String cwmpId, Session session)
    {
        Log.d("VigorAP","Wizard:SetRouterTR069ACTbyMain");
        ArrayList<Pair<String, String>> structs =
                main_setup_wlan_network_detail_setup.get_instance().get_set_tr069_act_configuration();
        return buildSetParameterRequest(cwmpId, structs, session);
    }


    /**
     * Asks for the TR-069 settings: the enable flag sits under ManagementServer on a router and
     * under the system TR069Setting tree on an access point, followed by five ManagementServer
     * fields, six names in all.
     */
    public static SoapMessage BuildGetTR069DetailRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.ManagementServer.CPEEnable");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_System.TR069Setting.CPEEnable");
        }

        paraList.add("InternetGatewayDevice.ManagementServer.URL");
        paraList.add("InternetGatewayDevice.ManagementServer.Username");
        paraList.add("InternetGatewayDevice.ManagementServer.Password");
        paraList.add("InternetGatewayDevice.ManagementServer.ConnectionRequestUsername");
        paraList.add("InternetGatewayDevice.ManagementServer.ConnectionRequestPassword");


        Log.d("soap"," Tr069 detail info="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for the dashboard's static info; the first name is MeshEnable on a router and
     * PortStatusNumberOfEntries on an access point, whose cached value later sizes
     * BuildGetPortStatus.
     */
    private static SoapMessage BuildGetDashboardInfoRequest(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshEnable");
        }else{
            paraList.add("InternetGatewayDevice.X_00507F_Status.PortStatusNumberOfEntries");
        }

        paraList.add("InternetGatewayDevice.X_00507F_System.Management.RouterName");
        paraList.add("InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress");
        paraList.add("InternetGatewayDevice.DeviceInfo.SoftwareVersion");
        Log.d("soap","serial number & fw version ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for the values the dashboard refreshes: uptime, CPU and memory usage, then the wired
     * client count on a router or the LAN gateway state and IP on an access point.
     */
    private static SoapMessage BuildGetDashboardInfoRequestPeriodic(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();


        paraList.add("InternetGatewayDevice.DeviceInfo.UpTime");
        paraList.add("InternetGatewayDevice.X_00507F_Status.CPUUsage");
        paraList.add("InternetGatewayDevice.X_00507F_Status.MemoryUsage");
        if(general_property.is_router)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.MonitoringDevicesStatistics.ClientWired.ClientNumberOfEntries");
        }else{

            paraList.add("InternetGatewayDevice.X_00507F_LAN.LANGatewayOnline");
            paraList.add("InternetGatewayDevice.X_00507F_LAN.LANGatewayIP");
        }

        Log.d("soap","serial number & fw version periodic ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Channel number and load per band, one builder per band prefix.
     */
    private static SoapMessage BuildGetWlan24gChannelInfo(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add(Constants.wireless_24G_preifx+".General.ChannelNum");
        paraList.add(Constants.wireless_24G_preifx+".General.ChannelLoad");
        Log.d("soap","24gChannelInfo ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    private static SoapMessage BuildGetWlan5gChannelInfo(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add(Constants.wireless_5G_preifx+".General.ChannelNum");
        paraList.add(Constants.wireless_5G_preifx+".General.ChannelLoad");
        Log.d("soap","5gChannelInfo ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    private static SoapMessage BuildGetWlan5g2ChannelInfo(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add(Constants.wireless_5G2_preifx+".General.ChannelNum");
        paraList.add(Constants.wireless_5G2_preifx+".General.ChannelLoad");
        Log.d("soap","5g2ChannelInfo ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for speed and interface of each port, two names per port: with a cached count of 4 the
     * request has 8 names; with no ports it falls back to the router name.
     */
    private static SoapMessage BuildGetPortStatus(String cwmpId)
    {
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Status.PortStatusNumberOfEntries");
        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=1;i<=num;i++)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Status.PortStatus."+i+".Speed");
            paraList.add("InternetGatewayDevice.X_00507F_Status.PortStatus."+i+".Interface");
        }
        Log.d("soap","portStatus ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * TX and RX rate queries per band use the Status.Wireless trees.
     */
    private static SoapMessage BuildGetWlan24gTxRxRate(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless.TXRate");
        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless.RXRate");
        Log.d("soap","24gTxRxRate ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    private static SoapMessage BuildGetWlan5gTxRxRate(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXRate");
        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXRate");
        Log.d("soap","5gTxRxRate ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    private static SoapMessage BuildGetWlan5g2TxRxRate(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXRate");
        paraList.add("InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXRate");
        Log.d("soap","5g2TxRxRate ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for the device object batch count that BuildGetDevObj reads back.
     */
    private static SoapMessage BuildGetDevObjBatchNum(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add("InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatchNumberOfEntries");
        Log.d("soap","DevObjBatchNum ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for the List field of each batch from 1 to the cached count: a count of 3 gives 3
     * names.
     */
    private static SoapMessage BuildGetDevObj(String cwmpId)
    {
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatchNumberOfEntries");
        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=1;i<=num;i++)
        {
            paraList.add("InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch."+i+".List");
        }
        Log.d("soap","DevObj ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * The device groups come back as one ...GroupListALL value.
     */
    private static SoapMessage BuildGetDevGroup(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add("InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupListALL");
        Log.d("soap","DevGroup ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for the schedule profile count that BuildGetSchedule reads back.
     */
    private static SoapMessage BuildGetScheduleNum(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add("InternetGatewayDevice.X_00507F_Applications.Schedule.ProfileNumberOfEntries");
        Log.d("soap","ScheduleNum ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Asks for the All field of each profile from 1 to the cached count.
     */
    private static SoapMessage BuildGetSchedule(String cwmpId)
    {
        int num = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                "InternetGatewayDevice.X_00507F_Applications.Schedule.ProfileNumberOfEntries");
        ArrayList<String> paraList = new ArrayList<String>();
        for(int i=1;i<=num;i++)
        {
            paraList.add("InternetGatewayDevice.X_00507F_Applications.Schedule.Profile."+i+".All");
        }
        Log.d("soap","Schedule ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }


    /**
     * Asks for the access control entry count of each band; the 5G_2 count is added only when
     * general_property.has_5G_2 is set, giving two or three names.
     */
    private static SoapMessage BuildGetBlockListEntries(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add(Constants.wireless_24G_preifx+".AccessControlNumberOfEntries");

        paraList.add(Constants.wireless_5G_preifx+".AccessControlNumberOfEntries");

        if(general_property.has_5G_2)
        {
            paraList.add(Constants.wireless_5G2_preifx+".AccessControlNumberOfEntries");
        }


        Log.d("soap","24g ACL ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    /**
     * Each block list builder asks for the whole AccessControl object of its band by its
     * trailing-dot name.
     */
    private static SoapMessage BuildGet24gBlockList(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add(Constants.wireless_24G_preifx+".AccessControl.");


        Log.d("soap","24g ACL ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    private static SoapMessage BuildGet5gBlockList(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add(Constants.wireless_5G_preifx+".AccessControl.");


        Log.d("soap","5g ACL ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }
    private static SoapMessage BuildGet5g2BlockList(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();

        paraList.add(Constants.wireless_5G2_preifx+".AccessControl.");


        Log.d("soap","5g2 ACL ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Asks for each band's enable flag and the Enable and ESSID of each SSID, using counts cached
     * for the selected device: on a router with 2 2.4G and 1 5G SSIDs that is 1+4+1+2 = 8 names.
     */
    private static SoapMessage BuildGetWirelessInfo(String cwmpId)
    {
        ArrayList<String> paraList = new ArrayList<String>();
        // A router is queried under the WirelessLAN trees; an access point uses the prefix
        // constants, which also cover the optional 5G_2 band.
        if(general_property.is_router)
        {
            int num24G = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                    "InternetGatewayDevice.X_00507F_WirelessLAN.General.SSIDNumberOfEntries");
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.EnableWLAN");
            for(int i=0;i<num24G;i++)
            {
                paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID."+(i+1)+".Enable");
                paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN.General.SSID."+(i+1)+".ESSID");
            }
            int num5G = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                    "InternetGatewayDevice.X_00507F_WirelessLAN_5G.General.SSIDNumberOfEntries");
            paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G.General.EnableWLAN");
            for(int j=0;j<num5G;j++)
            {
                paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G.General.SSID."+(j+1)+".Enable");
                paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G.General.SSID."+(j+1)+".ESSID");
            }
        }else {
            int num24G = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                    Constants.wireless_24G_preifx+".General.SSIDNumberOfEntries");
            paraList.add(Constants.wireless_24G_preifx+".General.EnableWLAN");
            for(int i=0;i<num24G;i++)
            {
                paraList.add(Constants.wireless_24G_preifx+".General.SSID."+(i+1)+".Enable");
                paraList.add(Constants.wireless_24G_preifx+".General.SSID."+(i+1)+".ESSID");
            }
            int num5G = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                    Constants.wireless_5G_preifx+".General.SSIDNumberOfEntries");
            paraList.add(Constants.wireless_5G_preifx+".General.EnableWLAN");
            for(int j=0;j<num5G;j++)
            {
                paraList.add(Constants.wireless_5G_preifx+".General.SSID."+(j+1)+".Enable");
                paraList.add(Constants.wireless_5G_preifx+".General.SSID."+(j+1)+".ESSID");
            }
            // The 5G_2 part is added only when general_property.has_5G_2 is set, using the cached
            // 5G_2 SSID count.
            if(general_property.has_5G_2)
            {
                int num5G2 = DataManager.getIntegerParameter(DataManager.getCurrentSelectedCPEIndex(),
                        Constants.wireless_5G2_preifx+".General.SSIDNumberOfEntries");
                paraList.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.EnableWLAN");
                for(int j=0;j<num5G2;j++)
                {
                    paraList.add(Constants.wireless_5G2_preifx+".General.SSID."+(j+1)+".Enable");
                    paraList.add(Constants.wireless_5G2_preifx+".General.SSID."+(j+1)+".ESSID");
                }
            }
        }

        Log.d("soap","Wireless Info Num ="+paraList.size());
        return BuildGetParameterRequest(cwmpId,paraList);
    }

    /**
     * Builds a reboot request through SoapMessage; unlike set requests, nothing is written to the
     * DataManager set log.
     */
    private static SoapMessage BuildSetRebootRequest(String cwmpId)
    {
        SoapMessage informResponse = new SoapMessage();
        informResponse.BuildRebootRequest(cwmpId);
        Log.d("soap","reboot..");
        return informResponse;

    }


}
