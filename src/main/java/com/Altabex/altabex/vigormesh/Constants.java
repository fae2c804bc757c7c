/*
 * Holds the shared constants for managing a gateway through TR-069: full parameter paths under the
 * InternetGatewayDevice root, plus dotted prefixes and suffixes that are joined with an entry
 * index to address one item of a device-side list. Paths for the three radio bands (2.4G, 5G,
 * 5G_2) repeat the same shape, so most groups come in threes. Nested enums name the HTTP methods,
 * request kinds, follow-up actions, notification levels and UI update events that requests and
 * results are labelled with. A few public static fields are mutable and shared process-wide: a
 * mesh node count, a processing flag, a one-permit semaphore and four band prefixes that
 * band-relative paths are built from.
 */
package com.Altabex.altabex.vigormesh;

import java.util.concurrent.Semaphore;

/**
 * Every member is static. Final fields set from string or int literals, or from other such
 * constants, are compile-time constants, so Java copies their values into each class that uses
 * them; changing one means recompiling those classes. DEFAULT_IP and the non-final fields are
 * instead read at run time.
 */
public class Constants {

    /**
     * Non-final and starts at 0. Any class may overwrite it, and the value then stays for the life
     * of the process because nothing here resets it.
     */
    public static int MESH_NODE_NUM = 0;

    /**
     * A compile-time int constant, so its value is copied into every class that reads it.
     */
    public static final int APP_HTTP_PORT = 9069;

    // HTTP Relative
    public static final String PROTOCOL_HTTP = "http";
    /**
     * Lowercase scheme names, as they appear at the start of a URL.
     */
    public static final String PROTOCOL_HTTPS = "https";
    public static final String CMD_KEY_REBOOT = "CmdReboot";
    public static final String CMD_KEY_UPLOAD = "ConfigUpload";
    public static final String CMD_KEY_DOWNLOAD = "ConfigDownload";
    /**
     * The leading numbers are part of the TR-069 FileType strings, and the numbering differs
     * between Download and Upload. That is why the same vendor configuration file is "3 ..." when
     * sent to the device but "1 ..." when fetched from it.
     */
    public static final String DOWNLOAD_UPGRADE_FW_FILE = "1 Firmware Upgrade Image";
    public static final String UPLOAD_CONFIG_FILE = "1 Vendor Configuration File";
    public static final String DOWNLOAD_CONFIG_FILE = "3 Vendor Configuration File";

    //Device Info
    public static final String DEVICE_SERIES = "InternetGatewayDevice.DeviceInfo.ModelName";
    /**
     * Paths under DeviceInfo are standard TR-069 objects, while those with the X_00507F_ segment
     * are vendor extension objects, since TR-069 marks extensions with an X_ prefix.
     */
    public static final String DEVICE_UP_TIME = "InternetGatewayDevice.DeviceInfo.UpTime";
    public static final String DEVICE_NAME = "InternetGatewayDevice.X_00507F_System.Management.RouterName";
    public static final String DEVICE_OP_MODE = "InternetGatewayDevice.X_00507F_Operation_Mode_AP";
    public static final String DEVICE_SKIP_WIZARD = "InternetGatewayDevice.X_00507F_System.Management.SkipQuickStartWizard";
    /**
     * Fixed to instance 1 of both LANDevice and LANEthernetInterfaceConfig, so only the first LAN
     * interface's MAC address is read through this path.
     */
    public static final String DEVICE_MAC = "InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress";
    public static final String DEVICE_FIRMWARE_VERSION = "InternetGatewayDevice.DeviceInfo.SoftwareVersion";
    public static final String CPUUsage = "InternetGatewayDevice.X_00507F_Status.CPUUsage";
    public static final String MemoryUsage = "InternetGatewayDevice.X_00507F_Status.MemoryUsage";
    public static final String SerialNumber = "InternetGatewayDevice.DeviceInfo.SerialNumber";

    // Mesh relative

    public static final String DeleteMeshNode = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshDeleteNodes";
    /**
     * Full paths under MeshNetwork, used as they stand with no index or suffix added.
     */
    public static final String MyNode = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MyNode";
    public static final String AddList = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddList";
    public static final String AddStatus = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.AddStatus";

    public static final String MeshGroupName = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshGroupName";
    public static final String ResetMeshGroup = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.ResetGroup";
    public static final String GroupStatus = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupStatus";
    public static final String StartMeshNodeSearch = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StartSearch";
    /**
     * Each count pairs with the list prefix of the same family: this one with StationListPrefix,
     * the Detail count on the next line with StationListPrefixNew. Using one family's count to
     * index the other family's list reads the wrong range of entries.
     */
    public static final String StationListNumberOfEntries = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListNumberOfEntries"; //get number of mesh list
    public static final String StationListNumberOfEntriesNew = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetailNumberOfEntries"; //get number of mesh list
    /**
     * Ends in a dot so an entry index follows directly, e.g. StationListPrefixNew + "2" gives
     * "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail.2".
     */
    public static final String StationListPrefix = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationList.";//get mesh list and node operate(auth) for each node
    public static final String StationListPrefixNew = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.StationListDetail.";//get mesh list and node operate(auth) for each node
    /**
     * Spelled with a lowercase "all", unlike the ".All" suffixes further down. Parameter names are
     * matched as exact strings, so the case must stay as written.
     */
    public static final String StationListAll = ".all";
    /**
     * Mesh traffic counters, one RX/TX pair per band. The 2.4G pair carries "24G" in the path,
     * while the 5G and 5G_2 pairs carry "5G" and "5G2".
     */
    public static final String MeshWirelessRXBytes = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total24GRxBytes";
    public static final String MeshWirelessTXBytes = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total24GTxBytes";
    public static final String MeshWireless5GRXBytes = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5GRxBytes";
    public static final String MeshWireless5GTXBytes = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5GTxBytes";
    public static final String MeshWireless5G2RXBytes = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5G2RxBytes";
    public static final String MeshWireless5G2TXBytes = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.Total5G2TxBytes";
    /**
     * ScheduleNum gives the profile count. SchedulePrefix + index + ScheduleDelete, e.g.
     * "...Schedule.Profile.2.Delete", addresses one profile.
     */
    public static final String ScheduleNum = "InternetGatewayDevice.X_00507F_Applications.Schedule.ProfileNumberOfEntries";
    public static final String SchedulePrefix = "InternetGatewayDevice.X_00507F_Applications.Schedule.Profile.";

    /**
     * Both start with a dot so they can follow the index directly, with no separator added by the
     * caller.
     */
    public static final String ScheduleDelete = ".Delete";
    public static final String ScheduleAll = ".All";

    public static final String SyncConfig = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SyncConfig";
    public static final String SearchStatus = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchStatus";
    public static final String SearchList = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.SearchList";
    public static final String RouterMeshOpmode = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshOpmode";
    public static final String RouterMeshEnable = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshEnable";
    public static final String RouterMeshAPPTR069ACTCHECK = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.MeshAPPTR069ACTCHECK";
    /**
     * Router-side client counts: wired clients and the station counts of the 2.4G and 5G WLAN
     * objects.
     */
    public static final String RouterWiredClientNumber = "InternetGatewayDevice.X_00507F_Status.MonitoringDevicesStatistics.ClientWired.ClientNumberOfEntries";
    public static final String RouterWLANStationNumberOfEntries = "InternetGatewayDevice.X_00507F_WirelessLAN.StationList.StationNumberOfEntries";
    public static final String RouterWLAN5GStationNumberOfEntries = "InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationNumberOfEntries";
    public static final String RouterWirelessTXBytes = "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic24G.TotalSendByte";
    public static final String RouterWirelessRXBytes = "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic24G.TotalReceiveByte";
    public static final String RouterWireless5GTXBytes = "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic5G.TotalSendByte";
    public static final String RouterWireless5GRXBytes = "InternetGatewayDevice.X_00507F_Status.WirelessTraffic.Traffic5G.TotalReceiveByte";
    /**
     * Per-band Status objects (Wireless, Wireless_5G, Wireless_5G_2). Each has the same four
     * leaves, TXRate, RXRate, TXBytes and RXBytes, listed here from 5G_2 down to 2.4G.
     */
    public static final String Wireless5G2TXRate = "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXRate";
    public static final String Wireless5G2RXRate = "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXRate";
    public static final String Wireless5G2TXBytes = "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.TXBytes";
    public static final String Wireless5G2RXBytes = "InternetGatewayDevice.X_00507F_Status.Wireless_5G_2.RXBytes";
    public static final String Wireless5GTXRate = "InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXRate";
    public static final String Wireless5GRXRate = "InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXRate";
    public static final String Wireless5GTXBytes = "InternetGatewayDevice.X_00507F_Status.Wireless_5G.TXBytes";
    public static final String Wireless5GRXBytes = "InternetGatewayDevice.X_00507F_Status.Wireless_5G.RXBytes";
    public static final String WirelessTXRate = "InternetGatewayDevice.X_00507F_Status.Wireless.TXRate";
    public static final String WirelessRXRate = "InternetGatewayDevice.X_00507F_Status.Wireless.RXRate";
    public static final String WirelessTXBytes = "InternetGatewayDevice.X_00507F_Status.Wireless.TXBytes";
    public static final String WirelessRXBytes = "InternetGatewayDevice.X_00507F_Status.Wireless.RXBytes";
    /**
     * Full paths for the whole device object list, the whole group list and the group factory
     * default.
     */
    public static final String DevObjListAll = "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectListALL";
    public static final String DevObjGroupListAll = "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupListALL";
    public static final String DevObjGroupDefault = "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectGroupFactoryDefault";

    /**
     * DevObjBatchPrefix + index + DevObjBatchList gives e.g.
     * "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch.1.List". DevObjBatchNum is
     * the matching entry count.
     */
    public static final String DevObjBatchNum = "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatchNumberOfEntries";
    public static final String DevObjBatchPrefix = "InternetGatewayDevice.X_00507F_ObjectsSetting.DeviceObjectBatch.";
    public static final String DevObjBatchList = ".List";

    /**
     * This counts NodeStatus entries, so it pairs with GroupAPNodeStatus. GroupAPNodeList on the
     * next line is the NodeList object, whose count is GroupAPSearchNodeNumber.
     */
    public static final String GroupAPNodeNumber = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatusNumberOfEntries";
    public static final String GroupAPNodeList = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeList.";
    public static final String FWUpgradeStatus = "InternetGatewayDevice.X_00507F_Status.FWUpgrade";

    /**
     * A DNS-SD service type in the form _service._proto.domain. The trailing dot makes the name
     * fully qualified.
     */
    public static final String MDNS_APP_SERVICE = "_app._tcp.local.";
    public static final String LANGatewayIP = "InternetGatewayDevice.X_00507F_LAN.LANGatewayIP";
    public static final String LANGatewayOnline = "InternetGatewayDevice.X_00507F_LAN.LANGatewayOnline";

    /**
     * MeshGroupWebStatus + index + MeshNodeWebStatus gives e.g.
     * "...MeshNetwork.GroupList.Group.1.WebStatus".
     */
    public static final String MeshGroupWebStatus = "InternetGatewayDevice.X_00507F_Status.MeshNetwork.GroupList.Group.";

    public static final String MeshNodeWebStatus = ".WebStatus";
    public static final String BuildDateTime = "InternetGatewayDevice.DeviceInfo.BuildDateTime";

    /**
     * PortStatusPrefix + index + PortInterface or PortSpeed, e.g. "...PortStatus.3.Speed".
     * PortNumber is the matching entry count.
     */
    public static final String PortStatusPrefix = "InternetGatewayDevice.X_00507F_Status.PortStatus.";
    public static final String PortNumber = "InternetGatewayDevice.X_00507F_Status.PortStatusNumberOfEntries";
    public static final String PortInterface = ".Interface";
    public static final String PortSpeed = ".Speed";

    //wireless device info
    public static final String APDiscover24GNumOfEntry = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryListNumberOfEntries";
    /**
     * Each band has a count path and a list prefix. A list prefix + index + a suffix below gives
     * e.g. "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryList.1.SSID".
     */
    public static final String APDiscover24GListPrefix = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.APDiscoveryList.";
    public static final String APDiscover5GNumOfEntry = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryListNumberOfEntries";
    public static final String APDiscover5GListPrefix = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.APDiscoveryList.";
    public static final String APDiscover5G2NumOfEntry = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryListNumberOfEntries";
    public static final String APDiscover5G2ListPrefix = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.APDiscoveryList.";
    /**
     * Full scan-trigger paths, one per band, living in the same APDiscovery object as that band's
     * count and list.
     */
    public static final String Start24GAPDiscover = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.APDiscovery.Scan";
    public static final String Start5GAPDiscover = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.APDiscovery.Scan";
    public static final String Start5G2APDiscover = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.APDiscovery.Scan";
    /**
     * Suffixes shared by all three bands' discovery lists. Each begins with a dot, so it goes
     * right after the entry index.
     */
    public static final String APDiscoverSSID = ".SSID";
    public static final String APDiscoverMode = ".Mode";
    public static final String APDiscoverAuth = ".Auth";
    public static final String APDiscoverEncryp = ".Encryp";
    public static final String APDiscoverChannel = ".Channel";
    public static final String APDiscoverChWidth = ".ChWidth";
    public static final String APDiscoverBSSID = ".BSSID";
    public static final String APDiscoverRSSI = ".RSSI";
    public static final String APDiscoverAllData = ".All";

    /**
     * Range extender uplink paths, one per band, each under that band's _AP object.
     */
    public static final String APRangeExtender24GUpLink = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.RangeExtender.SetUplink";
    public static final String APRangeExtender5GUpLink = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.RangeExtender.SetUplink";
    public static final String APRangeExtender5G2UpLink = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.RangeExtender.SetUplink";

    //group AP Data
    public static final String GroupRootAPEnable = "InternetGatewayDevice.X_00507F_Central_AP_Management.EnableRootAP";
    /**
     * The NodeList count, which pairs with the GroupAPNodeList prefix.
     */
    public static final String GroupAPSearchNodeNumber = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeListNumberOfEntries";
    public static final String GroupAPDiscover = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.DiscoverNode";
    public static final String GroupAPResetSearchNodeList = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.ClearUngroupNodes";
    public static final String GroupAPAddNodes = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.GroupNodes";
    public static final String GroupAPResetGroupAP = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.UngroupAllNodes";
    public static final String GroupAPDeleteNodes = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.UngroupNodes";
    /**
     * Suffixes for Central AP Management entries. GroupAPWLAN has dots at both ends because it
     * sits between two indexes, e.g. GroupAPNodeStatus + "1" + GroupAPWLAN + "2" + GroupAPWLANSSID
     * gives "...RootAP.NodeStatus.1.WLAN.2.SSID".
     */
    public static final String GroupAPNode = ".Node";
    public static final String GroupAPNodeStatus = "InternetGatewayDevice.X_00507F_Central_AP_Management.RootAP.NodeStatus.";
    public static final String GroupAPUsername = ".Username";
    public static final String GroupAPPassword = ".Password";
    public static final String GroupAPWLANNumber = ".WLANNumberOfEntries";
    public static final String GroupAPWLAN = ".WLAN.";
    public static final String GroupAPWLANSSID = ".SSID";
    public static final String GroupAPWLANStatus = ".Status";

    /**
     * A different path from TR069_CPE_ENABLE further down (ManagementServer versus the vendor
     * TR069Setting object), so the two are not interchangeable.
     */
    public static final String Router_TR069_CPE_ENABLE = "InternetGatewayDevice.ManagementServer.CPEEnable";

    /**
     * WLAN_STATION_PREFIX + index + a suffix gives e.g.
     * "...WirelessLAN_AP.StationList.1.MACAddress". WLAN_STATION_NUMBER_OF_ENTRIES is the matching
     * entry count.
     */
    public static final String WLAN_STATION_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.";
    public static final String WLAN_STATION_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationListNumberOfEntries";
    /**
     * These station suffixes carry no band, so they serve the 2.4G prefix above and the 5G and
     * 5G_2 station prefixes below alike, e.g. "...WirelessLAN_5G_AP.StationList.3.RSSI".
     */
    public static final String WLAN_STATION_MAC = ".MACAddress";
    public static final String WLAN_STATION_SSID = ".SSID";
    public static final String WLAN_STATION_RXRATE = ".RxRate";
    public static final String WLAN_STATION_TXRATE = ".TxRate";
    public static final String WLAN_STATION_RXBYTES = ".RxBytes";
    public static final String WLAN_STATION_TXBYTES = ".TxBytes";
    public static final String WLAN_STATION_VISIT = ".AssocTime";
    public static final String WLAN_STATION_VENDOR = ".Vendor";
    public static final String WLAN_STATION_LINKSPEED = ".LinkSpeed";
    public static final String WLAN_STATION_Hostname = ".Hostname";
    public static final String WLAN_STATION_STATUS = ".Status";

    public static final String WLAN_STATION_RRSI = ".RSSI";
    /**
     * A full path, kept apart from the suffixes, even though it sits under the same StationList
     * object.
     */
    public static final String WLAN_STATION_SCAN = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.StationList.StationScan";

    public static final String WLAN_5G_STATION_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationList.";
    public static final String WLAN_5G_STATION_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.StationListNumberOfEntries";
    /**
     * Unlike the 5G prefix and count above, this path sits under X_00507F_WirelessLAN_5G rather
     * than X_00507F_WirelessLAN_5G_AP.
     */
    public static final String WLAN_5G_STATION_SCAN = "InternetGatewayDevice.X_00507F_WirelessLAN_5G.StationList.StationScan";

    public static final String WLAN_5G_2_STATION_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.";
    public static final String WLAN_5G_2_STATION_NUMBER_OF_ENTRIES = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationListNumberOfEntries";
    public static final String WLAN_5G_2_STATION_SCAN = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.StationList.StationScan";


    /**
     * Band-relative suffixes that need a band prefix in front, e.g. wireless_24G_preifx +
     * WLAN_SSID_PREFIX + "1" + WLAN_SSID_SSID gives
     * "InternetGatewayDevice.X_00507F_WirelessLAN_AP.General.SSID.1.ESSID".
     */
    public static final String WLAN_SSID_PREFIX = ".General.SSID.";
    public static final String WLAN_SSID_NUMBER_OF_ENTRIES = ".General.SSIDNumberOfEntries";
    public static final String WLAN_SSID_ENABLED = ".Enable";
    public static final String WLAN_SSID_SSID = ".ESSID";
    public static final String WLAN_SSID_ISOLATE = ".IsolateMember";

    //security
    public static final String WLAN_SECURITY_PREFIX = ".Security.";
    /**
     * WLAN_SECURITY_PREFIX ends with a dot, so a further path segment has to come between it and
     * one of these leaf suffixes.
     */
    public static final String WLAN_SECURITY_MODE = ".Mode";
    public static final String WLAN_SECURITY_WPA_ENCODE = ".WPAEncMode";
    public static final String WLAN_SECURITY_WEP_ENCODE = ".WEPEncMode";
    public static final String WLAN_SECURITY_WPAPSK = ".WPAPSK";
    public static final String WLAN_SECURITY_WEP_KEY = ".WEPKey";

    //access control
    public static final String WLAN_ACCESS_CONTROL_PREFIX = ".AccessControl.";
    /**
     * Only MAC_BATCH and MAC_FILTER end with a dot and take an index. Their counts are
     * MAC_BATCH_ENTRIES and MAC_FILTER_ENTRIES; the rest are leaves.
     */
    public static final String WLAN_ACCESS_CONTROL_POLICY = ".Policy";
    public static final String WLAN_ACCESS_CONTROL_MAC = ".MACAddress";
    public static final String WLAN_ACCESS_CONTROL_MAC_ALL = ".MACAddressFilterAll";
    public static final String WLAN_ACCESS_CONTROL_MAC_BATCH = ".MACAddressBatch.";
    public static final String WLAN_ACCESS_CONTROL_MAC_BATCH_ENTRIES = ".MACAddressBatchNumberOfEntries";
    public static final String WLAN_ACCESS_CONTROL_MAC_FILTER = ".MACAddressFilter.";
    public static final String WLAN_ACCESS_CONTROL_MAC_CLEAN_ALL = ".MACAddressFilterCleanAll";
    public static final String WLAN_ACCESS_CONTROL_ENTRIES = ".AccessControlNumberOfEntries";
    public static final String WLAN_ACCESS_CONTROL_MAC_FILTER_ENTRIES = ".MACAddressFilterNumberOfEntries";

    //status
    public static final String WLAN_CHANNEL_LOAD = ".General.ChannelLoad";
    /**
     * Band-relative status suffixes that go after a band prefix.
     */
    public static final String WLAN_CHANNEL_NUMBER = ".General.ChannelNum";

    /**
     * WLAN_ENABLE, WLAN_MODE_PARAMETER_NAME and WLAN_FREQ_DOMAIN are band-relative.
     * WLAN_CHANNEL_LIST is a full path fixed to the 2.4G AP object and takes no prefix.
     */
    public static final String WLAN_ENABLE = ".General.EnableWLAN";
    public static final String WLAN_MODE_PARAMETER_NAME = ".General.Mode";
    public static final String WLAN_FREQ_DOMAIN = ".General.FrequencyDomain";
    public static final String WLAN_CHANNEL_LIST = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.General.AvailableChannels";

    public static final String WLAN_5G_2_CHANNEL_LIST = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.AvailableChannels";


    /**
     * WLAN_CHANNEL_PARAMETER_NAME is a suffix, but WLAN_WPS_ENABLE is a full 2.4G path. The two
     * must be combined differently.
     */
    public static final String WLAN_CHANNEL_PARAMETER_NAME = ".General.Channel";
    public static final String WLAN_WPS_ENABLE = "InternetGatewayDevice.X_00507F_WirelessLAN_AP.WPS.WPSEnable";

    /**
     * The 5G suffixes below hold the same strings as their 2.4G counterparts, so the band is set
     * only by the prefix. WLAN_5G_WPS_ENABLE is a suffix, unlike the full-path WPS constants for
     * 2.4G and 5G_2.
     */
    public static final String WLAN_5G_CHANNEL_LIST = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP.General.AvailableChannels";
    public static final String WLAN_5G_ENABLE = ".General.EnableWLAN";
    public static final String WLAN_5G_WPS_ENABLE = ".WPS.WPSEnable";
    public static final String WLAN_5G_MODE_PARAMETER_NAME = ".General.Mode";
    public static final String WLAN_5G_CHANNEL_PARAMETER_NAME = ".General.Channel";

    /**
     * ".AdvSetting" and ".AdvancedSetting" are different strings. The AP form matches the full
     * 5G_2 paths below, e.g. AP_WLAN_5G_PREFIX + AP_WLAN_ADV_PREFIX +
     * WLAN_5G_CHANNEL_LIST_PARAMETER_NAME gives
     * "...WirelessLAN_5G_AP.AdvancedSetting.ChannelList".
     */
    public static final String ROUTER_WLAN_ADV_PREFIX = ".AdvSetting";
    public static final String WLAN_5G_CHANNEL_LIST_PARAMETER_NAME = ".ChannelList";
    public static final String WLAN_5G_COUNTRY_CODE_PARAMETER_NAME = ".CountryCode";

    /**
     * The 5G_2 versions are full paths, so they are used as they stand and must not get a band
     * prefix.
     */
    public static final String WLAN_5G_2_CHANNEL_LIST_PARAMETER_NAME = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.AdvancedSetting.ChannelList";
    public static final String WLAN_5G_2_COUNTRY_CODE_PARAMETER_NAME = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.AdvancedSetting.CountryCode";

    public static final String ROUTER_WLAN_5G2_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2";
    public static final String WLAN_5G_2_WPS_ENABLE = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.WPS.WPSEnable";

    public static final String WLAN_5G_2_ENABLE = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.EnableWLAN";
    public static final String WLAN_5G_2_MODE_PARAMETER_NAME = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.Mode";
    public static final String WLAN_5G_2_CHANNEL_PARAMETER_NAME = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.Channel";

    /**
     * Router prefixes lack the _AP ending that the AP prefixes below carry, so a suffix joined to
     * one names a different object than the same suffix joined to the other.
     */
    public static final String ROUTER_WLAN_24G_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN";
    public static final String ROUTER_WLAN_5G_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_5G";

    public static final String AP_WLAN_24G_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_AP";
    public static final String AP_WLAN_5G_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_AP";
    public static final String AP_WLAN_5G2_PREFIX = "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP";
    public static final String AP_WLAN_ADV_PREFIX = ".AdvancedSetting";

    /**
     * Built from AP_WLAN_5G2_PREFIX, so these are full 5G_2 paths, e.g. WLAN_5G_2_SSID_PREFIX +
     * "1" + WLAN_SSID_SSID gives
     * "InternetGatewayDevice.X_00507F_WirelessLAN_5G_2_AP.General.SSID.1.ESSID". Because the
     * prefix is itself a constant, they stay compile-time constants.
     */
    public static final String WLAN_5G_2_SSID_PREFIX = AP_WLAN_5G2_PREFIX + ".General.SSID.";
    public static final String WLAN_5G_2_SSID_NUMBER_OF_ENTRIES = AP_WLAN_5G2_PREFIX + ".General.SSIDNumberOfEntries";
    public static final String WLAN_5G_2_SECURITY_PREFIX = AP_WLAN_5G2_PREFIX + ".Security.";

    /**
     * Unlike the 5G_2 versions above, these 5G forms are relative and need a band prefix in front.
     */
    public static final String WLAN_5G_SSID_PREFIX = ".General.SSID.";
    public static final String WLAN_5G_SECURITY_PREFIX = ".Security.";
    public static final String WLAN_5G_SSID_NUMBER_OF_ENTRIES = ".General.SSIDNumberOfEntries";

    public static final String WLAN_SECURE_MODE = ".SecureMode";

    /**
     * The ManagementServer paths are standard TR-069 objects. CPEEnable here is the vendor
     * TR069Setting one.
     */
    public static final String TR069_CPE_ENABLE = "InternetGatewayDevice.X_00507F_System.TR069Setting.CPEEnable";
    public static final String TR069_ACS_USERNAME = "InternetGatewayDevice.ManagementServer.Username";
    public static final String TR069_ACS_PASSWORD = "InternetGatewayDevice.ManagementServer.Password";
    public static final String TR069_CPE_USERNAME = "InternetGatewayDevice.ManagementServer.ConnectionRequestUsername";
    public static final String TR069_CPE_PASSWORD = "InternetGatewayDevice.ManagementServer.ConnectionRequestPassword";
    public static final String TR069_ACS_URL = "InternetGatewayDevice.ManagementServer.URL";
    /**
     * A plain mutable flag shared by every class in the process. This class only gives it its
     * starting value of false.
     */
    public static boolean ProcessingLock = false;

    public static final String SYS_ADMIN_PASSWORD = "InternetGatewayDevice.X_00507F_System.AdminmodePassword.Password";

    // system management
    public static final String SYS_ALLOW_FTP = "InternetGatewayDevice.X_00507F_System.Management.FTPServer";
    /**
     * Leaf paths for the management services. The port paths sit one level deeper, under
     * ManagementPort.
     */
    public static final String SYS_ALLOW_HTTP = "InternetGatewayDevice.X_00507F_System.Management.HTTPServer";
    public static final String SYS_ALLOW_HTTPS = "InternetGatewayDevice.X_00507F_System.Management.HTTPSServer";
    public static final String SYS_ALLOW_INTERNET_ACCESS = "InternetGatewayDevice.X_00507F_System.Management.AllowManagementfromInternet";
    public static final String SYS_ALLOW_SSH = "InternetGatewayDevice.X_00507F_System.Management.SSHServer";
    public static final String SYS_ALLOW_TELNET = "InternetGatewayDevice.X_00507F_System.Management.TelnetServer";
    public static final String SYS_DISABLE_PING = "InternetGatewayDevice.X_00507F_System.Management.DisablePINGfromInternet";
    public static final String SYS_FTP_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.FTPPort";
    public static final String SYS_HTTPS_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPSPort";
    public static final String SYS_HTTP_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.HTTPPort";
    public static final String SYS_SSH_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.SSHPort";
    public static final String SYS_TELNET_PORT = "InternetGatewayDevice.X_00507F_System.Management.ManagementPort.TelnetPort";

    /**
     * Time settings. Only NTPServer1 is addressed here, so other NTP server slots are not
     * reachable through these constants.
     */
    public static final String SYS_TIME_ZONE = "InternetGatewayDevice.Time.LocalTimeZoneName";
    public static final String SYS_TIME_ENABLE_DAYLIGHT = "InternetGatewayDevice.Time.DaylightSavingsUsed";
    public static final String SYS_TIME_SERVER = "InternetGatewayDevice.Time.NTPServer1";

    /**
     * A fixed default (system property vigormesh.default_ip overrides it), not read from the device.
     */
    public static final String DEFAULT_IP = System.getProperty("vigormesh.default_ip", "192.168.1.2");
    /**
     * Both paths are fixed to instance 1 of their LAN objects.
     */
    public static final String DHCPServer = "InternetGatewayDevice.LANDevice.1.LANHostConfigManagement.DHCPServerEnable";
    public static final String DHCPClient = "InternetGatewayDevice.LANDevice.1.LANEthernetInterfaceConfig.1.Enable";


    /**
     * Request methods as enum constants. If any code stores ordinal() or name(), reordering or
     * renaming these constants shifts those stored values.
     */
    public enum HttpMethod {
        GET,
        PUT,
        POST
    }

    /**
     * Five outcomes that a request step can be tagged with.
     */
    public enum Actions {
        SendMessage,
        NoRequest,
        MonitorDone,
        Done,
        DoneWithoutCloseSession
    }

    /**
     * Four severity levels for notifications.
     */
    public enum NotificationType {
        Info,
        Failed,
        Success,
        Warning
    }

    /**
     * Request kinds, grouped mostly as Get/Set/Start. Many come as 2.4G, 5G and 5G2 triples, and
     * some have Second, Third or ByMain/ByWizard variants that are separate constants. Inserting
     * one in the middle changes the ordinal of every later constant.
     */
    public enum RequestMessages {
        GetDeviceInfo,
        GetConfigFile,
        SetConfigFile,
        SetUpgradeFWFile,
        GetDeviceModel,
        GetOPModeOfWlan,
        Get24GNumOfEntries,
        GetWlanSSIDInfo,
        GetWlanSSIDInfoSecond,
        GetWlanTXBytes,
        GetWlanRXBytes,
        GetMeshTXBytes,
        GetMeshRXBytes,
        Get5GNumOfEntries,
        GetWlan5GSSIDInfo,
        GetWlan5GSSIDInfoSecond,
        GetWlan5GTXBytes,
        GetWlan5GRXBytes,
        GetMesh5GTXBytes,
        GetMesh5GRXBytes,
        Get5G2NumOfEntries,
        GetWlan5G2SSIDInfo,
        GetWlan5G2SSIDInfoSecond,
        GetWlan5G2TXBytes,
        GetWlan5G2RXBytes,
        GetMesh5G2TXBytes,
        GetMesh5G2RXBytes,
        GetWlanSecureMode,
        GetAdminPassword,
        GetAddStatus,
        GetGroupStatus,
        GetGroupName,
        GetGroupAPEnable,
        GetGroupAPSearchNodeNumber,
        GetGroupAPSearchNodeList,
        GetGroupAPNodeNumber,
        GetGroupAPNodeList,
        GetGroupAPNodeWlan,
        SetGroupAPResetSearchList,
        SetGroupAPDiscover,
        SetGroupAPAddNodes,
        SetGroupAPResetGroupAP,
        SetGroupAPDeleteNode,
        SetGroupAPAuthNode,
        GetMeshGroupWebStatus,
        GetNumberOfStation,
        GetDetailOfStation,
        GetNumber5GOfStation,
        GetDetail5GOfStation,
        GetNumber5G2OfStation,
        GetDetail5G2OfStation,
        GetNumberOfMeshListEntry,
        GetNewNumberOfMeshListEntry,
        GetDetailMeshOfStation,
        GetNewDetailMeshOfStation,
        GetNewDetailMeshOfStationIsExist,
        GetFwUpgradeStatus,
        GetSearchStatus,
        GetSearchList,
        GetChannelListNO5G2,
        GetChannelListALL,
        GetAPDiscover24GNumOfEntry,
        GetAPDiscover24GInfo,
        GetAPDiscover5GNumOfEntry,
        GetAPDiscover5GInfo,
        GetAPDiscover5G2NumOfEntry,
        GetAPDiscover5G2Info,
        GetMainDevice,
        GetAPDeviceInfo,
        SetDeviceInfo,
        SetNewOperationMode,
        SetWlanSSIDInfo,
        SetWlanSSIDInfoSecond,
        SetWlanSSIDInfoThird,
        SetWlan24GSSIDInfoDetail,
        SetWlan24GSSIDInfoDetailSecond,
        SetWlan5GSSIDInfoDetail,
        SetWlan5GSSIDInfoDetailSecond,
        SetWlan5G2SSIDInfoDetail,
        SetWlan5G2SSIDInfoDetailSecond,
        SetAdminPassword,
        SetAdminPasswordByManagement,
        SetTR069InfoDetail,
        SetWlanInfoDetail,
        StartMeshNodeSearchByMain,
        StartMeshNodeSearchByWizard,
        Start24GAPDiscover,
        Start5GAPDiscover,
        Start5G2APDiscover,
        Start24GAPDiscoverByMain,
        Start5GAPDiscoverByMain,
        Start5G2APDiscoverByMain,
        SetAddMeshListByWizard,
        SetDeleteMeshNode,
        SetResetMeshGroup,
        SetAddMeshListByWizardByMain,
        SetMeshGroupNameByWizard,
        SetMeshGroupSyncConfigByWizard,
        SetRangeExtenderUplinkByMain,
        SetRouterTR069ACTbyWizard,
        SetRouterTR069ACTbyMain,
        GetTR069Detail,
        GetDashboardInfo,
        GetDashboardInfoPeriodic,
        GetWlan24GChannelInfo,
        GetWlan5GChannelInfo,
        GetWlan5G2ChannelInfo,
        GetPortStatus,
        GetWlan24GTxRxRate,
        GetWlan5GTxRxRate,
        GetWlan5G2TxRxRate,
        GetDevObjBatchNum,
        GetDevObj,
        SetDevObj,
        GetDevGroup,
        SetDevGroup,
        DeleteDevGroup,
        GetScheduleNum,
        GetSchedule,
        SetSchedule,
        DeleteSchedule,
        SetMeshEnable,
        SetRootAPEnable,
        GetBlockListEntries,
        Get24GBlockList,
        Get5GBlockList,
        Get5G2BlockList,
        Set24GBlockList,
        Set5GBlockList,
        Set5G2BlockList,
        Set24GUnblockList,
        Set5GUnblockList,
        Set5G2UnblockList,
        GetWirelessInfo,
        SetReboot
    }

    /**
     * UI update events. The constants are in alphabetical order, so a new one inserted in that
     * order shifts the ordinals of those after it.
     */
    public enum UpdateUIAction {
        AuthenticationComplete,
        BackupComplete,
        RestoreComplete,
        UpgradeFWComplete,
        GetUpgradeFWStatus,
        BatchGetData,
        BatchGetMeshData,
        BatchSetData,
        BatchSetDataSecond,
        CompleteDeleteNode,
        CompleteAuthNode,
        CompleteResetMesh,
        DeviceNoResponse,
        DismissProgressbar,
        GetDashboardData,
        GetDashboardDataPeriodic,
        GetGroupRootAPEnable,
        GetGroupAPSearchNodeNumber,
        GetGroupAPNodeNumber,
        GetGroupAPNodeList,
        CompleteGroupAPResetSearchList,
        CompleteGroupAPDiscover,
        CompleteGroupAPAddNodes,
        CompleteResetGroupAP,
        None,
        PostData,
        RefreshComplete,
        Retry,
        RetryFail,
        SaveComplete,
        SendRequestDone,
        StartTime,
        StatusOnline,
        ToastMessage,
        UpdateNotiCounter,
        VerificationSuccess,
        VerifyResults,
        WiFiISNotAvailable
    }

    // Database entities
    public static final String DATABASE_NAME = "ACSData.db";
    /**
     * A plain int paired with DATABASE_NAME, followed by the table name strings.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DB_NOTIFICATION_TABLE = "Notification";
    public static final String DB_PARAM_DETAIL_LOG = "ParamDetailLog";
    public static final String DB_CONFIG_FILE_TABLE = "CPEConfigFile";
    public static final String DB_SET_PARAM_LOG = "SetParamLog";
    public static final String DB_CPE_LIST_TABLE = "CPEList";
    public static final String DB_IP_TABLE = "CPEIPTable";

    /**
     * The first segment of every full path in this class.
     */
    public static final String PARAMETER_TREE_ROOT = "InternetGatewayDevice";

    /**
     * A single permit, so while one caller holds it, every other acquire() blocks until release().
     * Permits are not tied to a thread, and each release() without a matching acquire() adds a
     * permit, letting two callers in at once.
     */
    public static Semaphore ConnectionLock = new Semaphore(1);


    /**
     * Non-final and set at class load to the AP prefixes and the AP advanced-setting segment. Any
     * code may point them at another prefix, such as the ROUTER_ ones, and paths built after that
     * follow the new value.
     */
    public static String wireless_24G_preifx = AP_WLAN_24G_PREFIX;
    public static String wireless_5G2_preifx = AP_WLAN_5G2_PREFIX;
    public static String wireless_5G_preifx = AP_WLAN_5G_PREFIX;
    public static String wireless_advance_setting = AP_WLAN_ADV_PREFIX;

}
