/*
 * Wraps Android's WifiManager to scan, report details of the current connection, join networks and
 * switch the current network between DHCP and a static IP. The constructor takes one snapshot of
 * the connection info and the saved networks. start_scan refreshes the scan list and the
 * saved-network list, but m_Wifi_info is never refreshed, so the BSSID, frequency and RSSI readers
 * report the connection as it was at construction, while get_ssid and get_domain_IP_addr query it
 * fresh. wifi_connect builds or updates a configuration through create_Wifi_info, finds a saved
 * one through is_exsits, and enables it with retries. Static IP setup uses reflection on hidden
 * WifiConfiguration members: field-level helpers below SDK 21 and StaticIpConfiguration methods
 * from 21 on.
 */
package com.Altabex.altabex.vigormesh;

import android.content.Context;
import android.net.LinkAddress;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class Wifi_admin {

	private WifiManager m_Wifi_manager;
	/**
	 * Set only in the constructor, so every reader of this field sees the connection as it was
	 * when this object was built.
	 */
	private WifiInfo m_Wifi_info;
	private List<ScanResult> m_Wifi_list;
	/**
	 * Saved networks read by is_exsits and create_Wifi_info; filled in the constructor, refreshed
	 * only by start_scan, and may be null.
	 */
	private List<WifiConfiguration> m_Wifi_configuration;

	public Wifi_admin(Context context) {

		m_Wifi_manager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		m_Wifi_info = m_Wifi_manager.getConnectionInfo();
		m_Wifi_configuration = m_Wifi_manager.getConfiguredNetworks();
	}

	/**
	 * Switches Wi-Fi on if it is off, then requests a scan; startScan is asynchronous, so
	 * getScanResults can return results from an earlier scan.
	 */
	private void start_scan() {
		if (!m_Wifi_manager.isWifiEnabled()) {
			m_Wifi_manager.setWifiEnabled(true);
		}
		m_Wifi_manager.startScan();
		m_Wifi_list = m_Wifi_manager.getScanResults();
		update_Wifi_configuration();
	}

	int get_Wifi_frequency() {
		// The test is strict, so API 21 itself and lower all yield 0.
		if (android.os.Build.VERSION.SDK_INT > 21) {
			return m_Wifi_info.getFrequency();
		} else {
			return 0;
		}
	}

	List<ScanResult> get_Wifi_list() {
		start_scan();
		return m_Wifi_list;
	}

	/**
	 * Collapses the platform states to 1 for enabled or enabling and 0 for everything else,
	 * including unknown.
	 */
	int check_Wifi_state() {
		int m_state = 0;
		switch (m_Wifi_manager.getWifiState()) {
		case WifiManager.WIFI_STATE_DISABLED:
			m_state = 0;
			break;
		case WifiManager.WIFI_STATE_DISABLING:
			m_state = 0;
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			m_state = 1;
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			m_state = 1;
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			m_state = 0;
			break;
		default:
			m_state = 0;
		}

		return m_state;
	}

	/**
	 * Turns the colon-separated BSSID into 12 lowercase hex digits with no separators, e.g.
	 * "00:1D:aa:0b:c3:4f" becomes "001daa0bc34f"; returns the text "NULL" when there is no
	 * connection info or no BSSID.
	 */
	String get_hex_BSSID() {
		Log.d("VigorAP", "WiFi Admin: get_hex_BSSID()");

		String BSSID;
		if (m_Wifi_info == null) {
			BSSID = "NULL";
		} else {
			BSSID = m_Wifi_info.getBSSID();
		}
		String hex_BSSID = "NULL";
		String str_bssid;
		if (BSSID != null) {
			if (BSSID.equals("NULL")) {

			} else {
				str_bssid = BSSID;
				Log.d("WiFi Admin", "str_bssid" + str_bssid);
				String[] bssid_array = str_bssid.split(":");
				hex_BSSID = "";
				for (int i = 0; i < bssid_array.length; i++) {
					// A segment that is not valid hex throws NumberFormatException out of this
					// method.
					int hex_data = Integer.parseInt(bssid_array[i], 16);
					// toHexString drops leading zeros, so a byte such as 0x0b comes back as "b"
					// and is padded to "0b" to keep two digits per byte.
					if (Integer.toHexString(hex_data).length() == 1)
						hex_BSSID = hex_BSSID + "0"
								+ Integer.toHexString(hex_data);
					else
						hex_BSSID = hex_BSSID
								+ Integer.toHexString(hex_data);

				}
			}
		}

		return hex_BSSID;
	}

	/**
	 * Same conversion as get_hex_BSSID, except that the last byte is masked before it is
	 * formatted.
	 */
	String get_ap920_hex_BSSID() {
		Log.d("VigorAP", "WiFi Admin: get_hex_BSSID()");

		String BSSID;
		if (m_Wifi_info == null) {
			BSSID = "NULL";
		} else {
			BSSID = m_Wifi_info.getBSSID();
		}
		String hex_BSSID = "NULL";
		String str_bssid;
		if (BSSID != null) {
			if (BSSID.equals("NULL")) {

			} else {
				str_bssid = BSSID;
				Log.d("WiFi Admin", "str_bssid" + str_bssid);
				String[] bssid_array = str_bssid.split(":");
				hex_BSSID = "";
				for (int i = 0; i < bssid_array.length; i++) {
					int hex_data = Integer.parseInt(bssid_array[i], 16);

					// clear the lowest bit of the last byte
					if (i == bssid_array.length - 1) {
						// For example, a last byte 0x4f becomes 0x4e, so "...c3:4f" yields
						// "...c34e"; an even last byte is unchanged.
						hex_data = hex_data & 0xFE;
					}

					if (Integer.toHexString(hex_data).length() == 1)
						hex_BSSID = hex_BSSID + "0"
								+ Integer.toHexString(hex_data);
					else
						hex_BSSID = hex_BSSID
								+ Integer.toHexString(hex_data);
				}
			}
		}

		return hex_BSSID;
	}

	String get_ap1000_hex_BSSID() {
		Log.d("VigorAP", "WiFi Admin: get_hex_BSSID()");

		String BSSID;
		if (m_Wifi_info == null) {
			BSSID = "NULL";
		} else {
			BSSID = m_Wifi_info.getBSSID();
		}
		String hex_BSSID = "NULL";
		String str_bssid;
		if (BSSID != null) {
			if (BSSID.equals("NULL")) {

			} else {
				str_bssid = BSSID;
				Log.d("WiFi Admin", "str_bssid" + str_bssid);
				String[] bssid_array = str_bssid.split(":");
				hex_BSSID = "";
				for (int i = 0; i < bssid_array.length; i++) {
					int hex_data = Integer.parseInt(bssid_array[i], 16);

					// clear the two lowest bits of the last byte
					if (i == bssid_array.length - 1) {
						// For example, a last byte 0x4f becomes 0x4c, so "...c3:4f" yields
						// "...c34c"; a byte whose two low bits are already zero is unchanged.
						hex_data = hex_data & 0xFC;
					}

					if (Integer.toHexString(hex_data).length() == 1)
						hex_BSSID = hex_BSSID + "0"
								+ Integer.toHexString(hex_data);
					else
						hex_BSSID = hex_BSSID
								+ Integer.toHexString(hex_data);
				}
			}
		}

		return hex_BSSID;
	}

	String get_domain_IP_addr() {
		Log.d("VigorAP", "WiFi Admin: get_domain_IP_addr()");

		WifiInfo wifiinfo = m_Wifi_manager.getConnectionInfo();
		String ipaddress = Formatter.formatIpAddress(wifiinfo.getIpAddress());
		String[] ip_array = ipaddress.split("\\.");
		String first_domain_ip = ip_array[0] + "." + ip_array[1] + "."
				+ ip_array[2] + ".";

		return first_domain_ip;
	}

	String get_ssid() {
		Log.d("VigorAP", "WiFi Admin: get_ssid()");

		WifiInfo wifiinfo = m_Wifi_manager.getConnectionInfo();

		// Android returns a UTF-8 SSID wrapped in double quotes, which is why wifi_connect
		// compares against the quoted form.
		return wifiinfo.getSSID();
	}

	int get_Rssi_level() {
		Log.d("VigorAP", "WiFi Admin: get_Rssi_level()");
		// With 100 levels the result lies in 0 to 99.
		int full_level = 100;
		int rssi = m_Wifi_info.getRssi();

		if (m_Wifi_info != null) {
			int level = my_calculate_signal_level(rssi, full_level);
			return level;
		} else {
			return 0;
		}
	}

	/**
	 * Maps RSSI linearly over -150 to -20 dBm onto numLevels buckets. For rssi -65 and 100 levels:
	 * step = 130 / 99 ≈ 1.313, percent = 85 / 1.313 ≈ 64.7, floored to 64. Values at or below -150
	 * give 0 and values at or above -20 give numLevels - 1.
	 */
	private int my_calculate_signal_level(int rssi, int numLevels) {
		double rssi_percent;
		double rssi_step;
		double rssi_max = -20.0;
		double rssi_min = -150.0;
		double rssi_interval = rssi_max - rssi_min;

		if (rssi <= rssi_min) {
			return 0;
		} else if (rssi >= rssi_max) {
			return numLevels - 1;
		} else {
			rssi_step = rssi_interval / (numLevels - 1);
			rssi_percent = (rssi - rssi_min) / rssi_step;
			return (int) Math.floor(rssi_percent);
		}
	}

	boolean wifi_connect(String ssid, String password, String security) {
		Log.d("VigorAP", "WiFi Admin: wifi_connect()");

		boolean wifi_enable = false;
		int i = 0;
		WifiInfo wifiinfo = m_Wifi_manager.getConnectionInfo();

		// create_Wifi_info runs first and can already rewrite and save an existing network with
		// the same SSID.
		WifiConfiguration tempconfiguration = create_Wifi_info(ssid, password,
				security);
		WifiConfiguration tempconfig = is_exsits(ssid);
		// Disconnects, and disables the current network if it is the target, before enabling the
		// target so that the association is made again.
		m_Wifi_manager.disconnect();

		if (wifiinfo.getSSID().equals("\"" + ssid + "\"")) {
			m_Wifi_manager.disableNetwork(wifiinfo.getNetworkId());
		}

		int i_test;
		if (tempconfig == null) {
			// A new network is added only when no saved one matches; otherwise the saved networkId
			// is reused.
			i_test = m_Wifi_manager.addNetwork(tempconfiguration);
		} else {
			i_test = tempconfig.networkId;
		}

		// enableNetwork with disableOthers set is tried at most four times (i goes 1 to 4),
		// stopping at the first success; the last result is returned.
		do {
			wifi_enable = m_Wifi_manager.enableNetwork(i_test, true);
			i++;
		} while ((!wifi_enable) && (i <= 3));

		// reconnect is requested whether or not enabling succeeded.
		m_Wifi_manager.reconnect();

		return wifi_enable;
	}

	/**
	 * Returns the first saved configuration whose quoted SSID matches, or null if the cached list
	 * is null or has no match; it searches the cached list and does not query the system.
	 */
	WifiConfiguration is_exsits(String SSID) {
		Log.d("VigorAP", "WiFi Admin: is_exsits()");

		if (m_Wifi_configuration != null)
		for (WifiConfiguration existingconfig : m_Wifi_configuration) {
			if (existingconfig.SSID != null) {
				if (existingconfig.SSID.equals("\"" + SSID + "\"")) {
					return existingconfig;
				}

			}
		}
		return null;
	}

	private void update_Wifi_configuration()
	{
		m_Wifi_configuration = m_Wifi_manager.getConfiguredNetworks();
	}

	/**
	 * Returns false when a matching saved network was removed, and true when none matches or
	 * removeNetwork fails.
	 */
	public boolean guide_setting_to_remove(String ssid) {
		WifiConfiguration temp = is_exsits(ssid);
		if (temp != null) {
			return !m_Wifi_manager.removeNetwork(temp.networkId);
		} else
			return true;
	}

	/**
	 * Walks every interface, skips loopback addresses, and for interfaces whose display name
	 * contains wlan0, eth0 or ap0 returns the first IPv4 address found. If those interfaces have
	 * only non-IPv4 addresses, the last one seen is returned; null if there are none or listing
	 * throws SocketException.
	 */
	public InetAddress get_IPv4_address() {
		Log.d("VigorAP", "WiFi Admin:: get_IPv4_address()");
		InetAddress inetAddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress candidate = enumIpAddr.nextElement();
					if (candidate.isLoopbackAddress()) {
						continue;
					} else if (intf.getDisplayName().contains("wlan0")
							|| intf.getDisplayName().contains("eth0")
							|| intf.getDisplayName().contains("ap0")) {
						inetAddress = candidate;
						String temp = inetAddress.toString();
						// InetAddress.toString gives "host/address", so only the part after the
						// slash is logged.
						if (-1 != temp.lastIndexOf("/"))
							temp = temp.substring(temp.lastIndexOf("/") + 1);
						Log.d("VigorAP", "WiFi Admin:: get_IPv4_address() IP="
								+ temp);
						if (inetAddress instanceof Inet4Address) {
							return inetAddress;
						}

					}
				}// end of for
			}// end of for
		} catch (SocketException ex) {
			Log.e("VigorAP",
					"WiFi Admin: getIpAddress()" + ex.toString());
		}
		return inetAddress;
	}// end of get_IPv4_address()

	/**
	 * Chooses the security setup by testing Type in order: no password, WEP, WPA, then exactly
	 * "unknow"; a Type containing both WEP and WPA takes the WEP branch, and any other Type leaves
	 * only the SSID set. The SSID, WEP key and pre-shared key are wrapped in double quotes, as
	 * WifiConfiguration expects for text values.
	 */
	WifiConfiguration create_Wifi_info(String SSID, String Password, String Type) {
		Log.d("VigorAP", "WiFi Admin: create_Wifi_info()");

		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		config.SSID = "\"" + SSID + "\"";

		if (Type.equals("nopass") || Type.contains("nopass") || Type.contains("No password")||Type.equals("Disable")) {
			config.hiddenSSID = true;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			config.allowedAuthAlgorithms.clear();
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

		}

		else if (Type.equals("WEP") || Type.contains("WEP")) {
			config.hiddenSSID = true;
			config.wepKeys[0] = "\"" + Password + "\"";
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.wepTxKeyIndex = 0;
		}

		else if (Type.equals("WPA") || Type.contains("WPA")) {
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			config.status = WifiConfiguration.Status.ENABLED;
		}

		else if (Type.equals("unknow")) {
			config.preSharedKey = "\"" + Password + "\"";
			config.hiddenSSID = true;
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.status = WifiConfiguration.Status.ENABLED;
		}

		// When a saved network has the same SSID, the new config takes its networkId and is pushed
		// with updateNetwork and saveConfiguration right away, so this method changes stored
		// settings as well as returning the config.
		if (m_Wifi_configuration != null)
		for (WifiConfiguration existingconfig : m_Wifi_configuration) {
			if (existingconfig.SSID != null) {
				if (existingconfig.SSID.equals("\"" + SSID + "\"")) {
					config.networkId = existingconfig.networkId;
					if (!Type.equals("nopass") && !Type.contains("nopass") && !Type.contains("No password")&&!Type.equals("Disable")) {
						if (config.preSharedKey != null && !config.preSharedKey.equals("\"" + Password + "\"")) {
							existingconfig.preSharedKey = config.preSharedKey;
						}
					}

					m_Wifi_manager.updateNetwork(config);
					m_Wifi_manager.saveConfiguration();
					break;
				}

			}
		}

		return config;

	}// end of create_Wifi_info()

	/**
	 * From Lollipop on, ipAssignment lives on the IpConfiguration object returned by
	 * getIpConfiguration, not on WifiConfiguration itself. assign must name a constant of that
	 * enum, such as "STATIC" or "DHCP", or Enum.valueOf throws IllegalArgumentException.
	 */
	void setIpAssignment(String assign, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException, InvocationTargetException, NoSuchMethodException {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Method method = wifiConf.getClass().getMethod("getIpConfiguration");
			Object ipConf = method.invoke(wifiConf);
			setEnumField(ipConf, assign, "ipAssignment");
		} else
			setEnumField(wifiConf, assign, "ipAssignment");
	}

	/**
	 * getField finds only public fields, inherited ones included; the value string is turned into
	 * a constant of the field's own enum type.
	 */
	static void setEnumField(Object obj, String value, String name) throws SecurityException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field f = obj.getClass().getField(name);
		f.set(obj, Enum.valueOf((Class<Enum>) f.getType(), value));
	}

	/**
	 * getDeclaredField sees only fields declared on the exact runtime class, not its superclasses;
	 * setAccessible allows reading private ones.
	 */
	static Object getDeclaredField(Object obj, String name) throws SecurityException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field f = obj.getClass().getDeclaredField(name);
		f.setAccessible(true);
		Object out = f.get(obj);
		return out;
	}

	/**
	 * Replaces the contents of the linkProperties address list with one LinkAddress of addr and
	 * prefixLength. The list is changed in place, so nothing needs setting back; without a
	 * linkProperties object the method does nothing.
	 */
	void setIpAddress(InetAddress addr, int prefixLength, WifiConfiguration wifiConf)
			throws SecurityException, IllegalArgumentException, NoSuchFieldException,
			IllegalAccessException, NoSuchMethodException, ClassNotFoundException,
			InstantiationException, InvocationTargetException {
		Object linkProperties = getField(wifiConf, "linkProperties");
		if (linkProperties == null)
			return;
		Class laClass = Class.forName("android.net.LinkAddress");
		Constructor laConstructor = laClass.getConstructor(new Class[] { InetAddress.class,
				int.class });
		Object linkAddress = laConstructor.newInstance(addr, prefixLength);

		ArrayList mLinkAddresses = (ArrayList) getDeclaredField(linkProperties, "mLinkAddresses");
		mLinkAddresses.clear();
		mLinkAddresses.add(linkAddress);
	}

	/**
	 * Like setIpAddress, but replaces the route list with a single RouteInfo built from the
	 * gateway.
	 */
	void setGateway(InetAddress gateway, WifiConfiguration wifiConf) throws SecurityException,
			IllegalArgumentException, NoSuchFieldException, IllegalAccessException,
			ClassNotFoundException, NoSuchMethodException, InstantiationException,
			InvocationTargetException {
		Object linkProperties = getField(wifiConf, "linkProperties");
		if (linkProperties == null)
			return;
		Class routeInfoClass = Class.forName("android.net.RouteInfo");
		Constructor routeInfoConstructor = routeInfoClass
				.getConstructor(new Class[] { InetAddress.class });
		Object routeInfo = routeInfoConstructor.newInstance(gateway);

		ArrayList mRoutes = (ArrayList) getDeclaredField(linkProperties, "mRoutes");
		mRoutes.clear();
		mRoutes.add(routeInfo);
	}

	/**
	 * Replaces the DNS list in place with the single given server; without a linkProperties object
	 * nothing happens.
	 */
	void setDNS(InetAddress dns, WifiConfiguration wifiConf) throws SecurityException,
			IllegalArgumentException, NoSuchFieldException, IllegalAccessException {
		Object linkProperties = getField(wifiConf, "linkProperties");
		if (linkProperties == null)
			return;

		ArrayList<InetAddress> mDnses = (ArrayList<InetAddress>) getDeclaredField(linkProperties,
				"mDnses");
		mDnses.clear();
		mDnses.add(dns);
	}

	/**
	 * Reads a public field, inherited ones included, without changing access.
	 */
	public static Object getField(Object obj, String name) throws SecurityException,
			NoSuchFieldException, IllegalArgumentException, IllegalAccessException {
		Field f = obj.getClass().getField(name);
		Object out = f.get(obj);
		return out;
	}

	/**
	 * Only stages the change; save_wifi_config must follow for it to be saved.
	 */
	void update_wifi_config(WifiConfiguration conf) {
		m_Wifi_manager.updateNetwork(conf);
	}
	void save_wifi_config(){
		m_Wifi_manager.saveConfiguration();
	}
	/**
	 * Works only when Wi-Fi is on and the current networkId is found among the saved networks;
	 * otherwise it returns false.
	 */
	public boolean setIpWithTfiStaticIp(boolean isDhcp, String serverAddress, int prefixLength,
                                        String dns1, String gateway){

		WifiManager mWifiManager = this.m_Wifi_manager;
		if (!mWifiManager.isWifiEnabled()) {
			return false;
		}
		boolean result = false;
		WifiInfo curWifiInfo = mWifiManager.getConnectionInfo();
		WifiConfiguration wifiConfig = null;

		List<WifiConfiguration> items = mWifiManager.getConfiguredNetworks();
		if (items != null) {
			for (WifiConfiguration item: items) {
				if (item.networkId == curWifiInfo.getNetworkId()) {
					wifiConfig = item;
					break;
				}
			}//for (WifiConfiguration item: items) {
		}//if (items != null) {

		if (wifiConfig == null) {
			return false;
		}

		// Below SDK 21 this branch always applies a static IP through the linkProperties fields,
		// whatever isDhcp says.
		if(android.os.Build.VERSION.SDK_INT < 21) {
			try {
				boolean method1;
				method1 = false;
				setIpAssignment("STATIC", wifiConfig); //"DHCP" or "STATIC"
				setIpAddress(InetAddress.getByName(serverAddress), prefixLength, wifiConfig);
				setGateway(InetAddress.getByName(gateway), wifiConfig);
				setDNS(InetAddress.getByName(dns1), wifiConfig);
				int netId = mWifiManager.updateNetwork(wifiConfig);
				method1 = netId != -1;
				if (method1) {
					mWifiManager.disconnect();
					mWifiManager.saveConfiguration();
					mWifiManager.enableNetwork(wifiConfig.networkId, true);
					mWifiManager.reconnect();
				}
				// Reached whenever no exception is thrown, so true is returned whether or not
				// updateNetwork accepted the change; any exception leads to false.
				Log.d("VigorAP", "Static IP setup succeed");
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.d("VigorAP", "Static IP setup failed");
			return false;
		}else {


			try {

				// The IpAssignment enum's runtime class is used both to find the setIpAssignment
				// method signature and to build the DHCP or STATIC constant.
				Object ipAssignment = wifiConfig.getClass().getMethod("getIpAssignment").invoke(wifiConfig);
				Object linkProperties = wifiConfig.getClass().getMethod("getStaticIpConfiguration").invoke(wifiConfig);
				Log.e("wifiConfig.getClass()", wifiConfig.getClass()+"");

				if (isDhcp) {
					//set ip assignment to dhcp
					wifiConfig.getClass().getMethod("setIpAssignment", new Class[]{ipAssignment.getClass()}).invoke(wifiConfig, Enum.valueOf((Class<Enum>) ipAssignment.getClass(), "DHCP"));
					//remove all static ip configuration  and is supposed to use dhcp
					if(linkProperties!=null)
					{
						// Clearing the StaticIpConfiguration removes any address, gateway and DNS
						// left over from an earlier static setup.
						linkProperties.getClass().getMethod("clear").invoke(linkProperties);
						Log.d("VigorAP", "DHCP staticConf!=null");
					}
					else
					{

						Log.e("VigorAP", "DHCP staticConf==null");
					}

				} else {

					wifiConfig.getClass().getMethod("setIpAssignment", new Class[]{ipAssignment.getClass()}).invoke(wifiConfig, Enum.valueOf((Class<Enum>) ipAssignment.getClass(), "STATIC"));
					if (linkProperties == null) {
						Log.d("VigorAP", "Static IP staticConf==null");

						Class<?> clsStaticConfiguration = Class.forName("android.net.StaticIpConfiguration");
						// With no static configuration present, a fresh StaticIpConfiguration is
						// made with its no-argument constructor.
						linkProperties = clsStaticConfiguration.newInstance();

						if(linkProperties==null)
							Log.d("VigorAP", "Static IP staticConf Still null");

					}else{
						Log.d("VigorAP", "Static IP staticConf != null");
					}

					Class<?> clsLinkAddress = LinkAddress.class;
					final Constructor<?> constructor = clsLinkAddress.getConstructor(InetAddress.class, int.class);
					Object linkAddress = constructor.newInstance(InetAddress.getByName(serverAddress), prefixLength);

					// Sets the public ipAddress and gateway fields, then replaces the dnsServers
					// list contents with dns1 alone.
					linkProperties.getClass().getField("ipAddress").set(linkProperties, linkAddress);
					linkProperties.getClass().getField("gateway").set(linkProperties, InetAddress.getByName(gateway));
					List<InetAddress> dnsList = (List<InetAddress>)linkProperties.getClass().getField("dnsServers").get(linkProperties);
					dnsList.clear();
					dnsList.add(InetAddress.getByName(dns1));
					// Attaching the object is needed because a newly created configuration is not
					// yet referenced by wifiConfig.
					wifiConfig.getClass().getMethod("setStaticIpConfiguration", linkProperties.getClass()).invoke(wifiConfig, linkProperties);


				}


				// updateNetwork returns -1 on failure; saving happens only after a successful
				// update, and reassociation only after a successful save.
				boolean res1 = mWifiManager.updateNetwork(wifiConfig) != -1;
				Log.d("VigorAP", "Static IP:result:"+res1);

				if(res1) {
					 res1 = mWifiManager.saveConfiguration();
				}
				Log.d("VigorAP", "Static IP:Save it");

				if(res1) {
					 mWifiManager.reassociate();
				}
				Log.d("VigorAP", "Static IP:reconnect with the new static IP");

				// add the configuration again and re-enable it
				int netId1 = mWifiManager.addNetwork(wifiConfig);
				// The configuration is added again, disabled, then enabled with disableOthers set;
				// the result of that enableNetwork is the only value this branch returns, and it
				// stays false if any step throws.
				mWifiManager.disableNetwork(netId1);
				result = mWifiManager.enableNetwork(netId1, true);
				Log.d("VigorAP", "Static IP:resultl"+res1);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}//else
	}//setIpWithTfiStaticIp

}
