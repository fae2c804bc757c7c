/*
 * Classifies CWMP (TR-069) RPC element names and appends TR-069 parameter paths to request lists.
 * getMethodType looks a name up in a static table that init fills before the first lookup. The put
 * helpers build SSID and AP discovery parameter names for a given instance id.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import com.Altabex.altabex.vigormesh.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TR069Utilities {

    /**
     * Keys are the exact prefixed element names, so "cwmp:Inform" matches and "Inform" does not.
     */
    private static Map<String, RPC_Method> method_table;
    /**
     * Set by init; getMethodType checks it so the table exists before any lookup.
     */
    private static boolean init_down = false;

    public enum RPC_Method {
        RebootResponse, DownloadResponse, TransferComplete, UploadResponse, Inform, Fault, GetParamsResponse ,SetParamsResponse, Undefined
    }
    
    /**
     * Each call builds a new table from scratch.
     */
    public static void init() {
    	method_table = new HashMap<String, RPC_Method>();
    	method_table.put("cwmp:Inform", RPC_Method.Inform);
    	method_table.put("cwmp:GetParameterValuesResponse", RPC_Method.GetParamsResponse);
    	method_table.put("cwmp:SetParameterValuesResponse", RPC_Method.SetParamsResponse);
    	method_table.put("cwmp:UploadResponse", RPC_Method.UploadResponse);
    	method_table.put("cwmp:TransferComplete", RPC_Method.TransferComplete);
    	method_table.put("cwmp:DownloadResponse", RPC_Method.DownloadResponse);
    	method_table.put("cwmp:RebootResponse", RPC_Method.RebootResponse);
    	method_table.put("soap:Fault", RPC_Method.Fault);
    	init_down = true;
    }

    /**
     * Any name not in the table gives Undefined, e.g. "soap:Fault" gives Fault and "cwmp:Reboot"
     * gives Undefined.
     */
    public static RPC_Method getMethodType(String rpc) {
    	if (!init_down)
    		init();
    	
    	if (method_table.containsKey(rpc))
    		return method_table.get(rpc);
    	
        return RPC_Method.Undefined;
    }
    
    /**
     * Appends the Enable, ESSID and Security Mode paths for SSID instance id under
     * Constants.wireless_24G_preifx. For example, id "2" adds "<prefix>.General.SSID.2.Enable"
     * first. When single_ssid is true the list is unchanged.
     */
    public static void putWlan24GSsidRequestParameter(String id, ArrayList<String> param, boolean single_ssid) {
    	if (!single_ssid) {
    		param.add(Constants.wireless_24G_preifx+".General.SSID."+id+".Enable");
    		param.add(Constants.wireless_24G_preifx+".General.SSID."+id+".ESSID");
    		param.add(Constants.wireless_24G_preifx+".Security."+id+".Mode");
    	}
    }

    /**
     * Adds the same three paths under Constants.wireless_5G_preifx.
     */
    public static void putWlan5GSsidRequestParameter(String id, ArrayList<String> param, boolean single_ssid) {
    	if (!single_ssid) {
    		param.add(Constants.wireless_5G_preifx+".General.SSID."+id+".Enable");
    		param.add(Constants.wireless_5G_preifx+".General.SSID."+id+".ESSID");
    		param.add(Constants.wireless_5G_preifx+".Security."+id+".Mode");
    	}
    }
	/**
	 * Adds the same three paths under the fixed X_00507F_WirelessLAN_5G_2_AP object.
	 */
	public static void putWlan5G2SsidRequestParameter(String id, ArrayList<String> param, boolean single_ssid) {
		if (!single_ssid) {
			param.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP"+".General.SSID."+id+".Enable");
			param.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP"+".General.SSID."+id+".ESSID");
			param.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP"+".Security."+id+".Mode");
		}
	}
    /**
     * Adds the single APDiscoveryList.<id>.All path; the next two methods do the same for the 5G
     * and 5G_2 objects.
     */
    public static void putAPDiscover24GRequestParameter(String id, ArrayList<String> param) {
		param.add("InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryList."+id+".All");
    }

    public static void putAPDiscover5GRequestParameter(String id, ArrayList<String> param) {
    	param.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryList."+id+".All");
    }
	public static void putAPDiscover5G2RequestParameter(String id, ArrayList<String> param) {
		param.add("InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryList."+id+".All");
	}
}
