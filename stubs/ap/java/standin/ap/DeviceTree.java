package standin.ap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The stand-in AP's parameter tree (leaf name to value) and the device behaviours behind
 * SetParameterValues. Every count (...NumberOfEntries) and every value derived from a list is
 * recomputed from the tree after each change, so what is read back is what the tree holds.
 */
final class DeviceTree {

    static final String IGD = "InternetGatewayDevice.";
    static final String X = IGD + "X_00507F_";
    static final String MESH = X + "Status.MeshNetwork.";
    static final String ROOTAP = X + "Central_AP_Management.RootAP.";
    static final String SCHEDULE = X + "Applications.Schedule.";
    static final String OBJECTS = X + "ObjectsSetting.";
    static final String[] BANDS = {X + "WirelessLAN_AP.", X + "WirelessLAN_5G_AP.", X + "WirelessLAN_5G_2_AP."};
    static final String MODEL = IGD + "DeviceInfo.ModelName";
    static final String MAC = IGD + "LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress";
    static final String PASSWORD = X + "System.AdminmodePassword.Password";
    static final String OPMODE = X + "Operation_Mode_AP";
    static final String UPTIME = IGD + "DeviceInfo.UpTime";
    static final String VERSION = IGD + "DeviceInfo.SoftwareVersion";
    static final String SERIAL = IGD + "DeviceInfo.SerialNumber";
    static final String FWUPGRADE = X + "Status.FWUpgrade";
    /** An unused schedule slot, as the app writes and recognises it. */
    static final String FREE_SCHEDULE = "0;2000;1;1;0;0;0;0;2;0;0;1;0,1,0,0,0;0,1,0,0,0;0,1,0,0,0;0;0;0;";

    private final TreeMap<String, String> values = new TreeMap<>(DeviceTree::compareNames);
    /** Mesh nodes in radio range that are not in the group: mac, model id, name. */
    private final List<String[]> nearbyNodes = new ArrayList<>();
    /** Stand-alone APs that central AP management can find: name, ip, mac, model. */
    private final List<String[]> nearbyAps = new ArrayList<>();
    /** Per band, the networks an APDiscovery scan finds (SSID;BSSID;RSSI;Channel;Encryption;Authentication). */
    private final List<List<String>> neighbours = new ArrayList<>();
    private long bootMillis = System.currentTimeMillis();

    DeviceTree(String adminPassword) {
        defaults();
        values.put(PASSWORD, adminPassword);
        refresh();
    }

    // ---- access ----

    synchronized String get(String name) {
        if (name.equals(UPTIME)) tick();
        return values.get(name);
    }

    synchronized void set(String name, String value) {
        apply(name, value);
        refresh();
    }

    synchronized void remove(String prefix) {
        removePrefix(prefix);
        refresh();
    }

    /** Every requested leaf in order; a name ending in "." gives every leaf below it; unknown leaves give "". */
    synchronized List<String[]> getParameterValues(List<String> names) {
        tick();
        List<String[]> out = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith(".")) {
                for (Map.Entry<String, String> e : values.entrySet())
                    if (e.getKey().startsWith(name)) out.add(new String[]{e.getKey(), e.getValue()});
            } else {
                out.add(new String[]{name, values.getOrDefault(name, "")});
            }
        }
        return out;
    }

    synchronized void setParameterValues(List<String[]> pairs) {
        for (String[] p : pairs) apply(p[0], p[1]);
        refresh();
    }

    /** Called when the device comes back from a reboot. */
    synchronized void rebooted(long bootTime) {
        bootMillis = bootTime;
        refresh();
    }

    private void tick() {
        values.put(UPTIME, Long.toString(Math.max(0, (System.currentTimeMillis() - bootMillis) / 1000)));
        refresh();
    }

    // ---- configuration file (backup and restore) ----

    /**
     * One leaf per line, sorted; each line is "<length of the name part shared with the previous
     * line> <rest of the name>=<value>", with backslash, CR and LF escaped in values.
     */
    synchronized String serialize() {
        StringBuilder sb = new StringBuilder("# mesh AP stand-in configuration\n");
        String previous = "";
        for (Map.Entry<String, String> e : values.entrySet()) {
            String name = e.getKey();
            int shared = 0;
            while (shared < name.length() && shared < previous.length() && name.charAt(shared) == previous.charAt(shared)) shared++;
            sb.append(shared).append(' ').append(name.substring(shared)).append('=')
                    .append(e.getValue().replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")).append('\n');
            previous = name;
        }
        return sb.toString();
    }

    /** Replaces the tree by a file that serialize() wrote; returns false (and changes nothing) if it holds no leaf. */
    synchronized boolean restore(String text) {
        TreeMap<String, String> loaded = new TreeMap<>(DeviceTree::compareNames);
        String previous = "";
        for (String line : text.split("\n")) {
            int space = line.indexOf(' '), eq = line.indexOf('=');
            if (line.startsWith("#") || space < 1 || eq < space) continue;
            try {
                String name = previous.substring(0, Integer.parseInt(line.substring(0, space))) + line.substring(space + 1, eq);
                loaded.put(name, unescape(line.substring(eq + 1)));
                previous = name;
            } catch (RuntimeException e) {
                return false;
            }
        }
        if (!loaded.containsKey(MODEL)) return false;
        values.clear();
        values.putAll(loaded);
        refresh();
        return true;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ---- behaviours ----

    private void apply(String name, String value) {
        if (name.startsWith(SCHEDULE + "Profile.") && name.endsWith(".Delete")) {
            if (value.equals("1")) removeIndexed(SCHEDULE + "Profile.", indexAfter(name, SCHEDULE + "Profile."));
            return;
        }
        values.put(name, value);
        if (name.equals(MESH + "StartSearch") && value.equals("1")) {
            writeSearchList();
            values.put(MESH + "SearchStatus", "ok");
        } else if (name.equals(MESH + "AddList")) {
            addMeshNodes(value);
        } else if (name.equals(MESH + "MeshDeleteNodes")) {
            removeMeshNode(value.substring(value.indexOf(',') + 1).trim());
        } else if (name.equals(MESH + "ResetGroup") && value.equals("1")) {
            List<String[]> group = groupRecords();
            for (int i = group.size() - 1; i >= 1; i--) removeMeshNode(group.get(i)[3]);
        } else if (name.equals(ROOTAP + "DiscoverNode") && value.equals("1")) {
            removePrefix(ROOTAP + "NodeList.");
            for (String[] ap : nearbyAps) values.put(ROOTAP + "NodeList." + (count(ROOTAP + "NodeList.") + 1) + ".Node", String.join(",", ap));
        } else if (name.equals(ROOTAP + "ClearUngroupNodes") && value.equals("1")) {
            Set<String> grouped = groupedApMacs();
            for (int i = count(ROOTAP + "NodeList."); i >= 1; i--)
                if (!grouped.contains(field(values.get(ROOTAP + "NodeList." + i + ".Node"), 2))) removeIndexed(ROOTAP + "NodeList.", i);
        } else if (name.equals(ROOTAP + "GroupNodes")) {
            for (String mac : value.split(",")) groupAp(mac.trim());
        } else if (name.equals(ROOTAP + "UngroupNodes")) {
            for (String mac : value.split(",")) ungroupAp(mac.trim());
        } else if (name.equals(ROOTAP + "UngroupAllNodes") && value.equals("1")) {
            removePrefix(ROOTAP + "NodeStatus.");
        } else if (name.startsWith(ROOTAP + "NodeStatus.") && (name.endsWith(".Username") || name.endsWith(".Password"))) {
            String node = name.substring(0, name.lastIndexOf('.')) + ".Node";
            String[] f = values.getOrDefault(node, "").split(",", -1);
            if (f.length >= 7) {
                f[name.endsWith(".Username") ? 5 : 6] = value;
                values.put(node, String.join(",", f));
            }
        } else if (name.endsWith(".APDiscovery.Scan") && value.equals("1")) {
            for (int b = 0; b < BANDS.length; b++) {
                if (!name.equals(BANDS[b] + "APDiscovery.Scan")) continue;
                removePrefix(BANDS[b] + "APDiscovery.APDiscoveryList.");
                for (int i = 0; i < neighbours.get(b).size(); i++)
                    values.put(BANDS[b] + "APDiscovery.APDiscoveryList." + (i + 1) + ".All", neighbours.get(b).get(i));
            }
        } else if (name.endsWith(".MACAddressFilterAll")) {
            setFilter(name.substring(0, name.length() - "MACAddressFilterAll".length()), value);
        } else if (name.endsWith(".MACAddressFilterCleanAll") && value.equals("1")) {
            removePrefix(name.substring(0, name.length() - "MACAddressFilterCleanAll".length()) + "MACAddressFilter.");
        } else if (name.equals(OBJECTS + "DeviceObjectListALL")) {
            // Batch 1 is "1" glued to its first entry and replaces the list; batch N>1 starts "N;".
            int semi = value.indexOf(';');
            int batch = semi > 0 && value.substring(0, semi).matches("\\d+") ? Integer.parseInt(value.substring(0, semi)) : 1;
            if (batch < 2) {
                removePrefix(OBJECTS + "DeviceObjectBatch.");
                batch = 1;
            }
            for (int i = count(OBJECTS + "DeviceObjectBatch."); i > batch; i--) removeIndexed(OBJECTS + "DeviceObjectBatch.", i);
            values.put(OBJECTS + "DeviceObjectBatch." + batch + ".List", value);
        } else if (name.equals(OBJECTS + "DeviceObjectGroupFactoryDefault") && value.equals("1")) {
            values.put(OBJECTS + "DeviceObjectGroupListALL", "");
        }
    }

    /** "<batch><mac>;<mac>..." or "<batch>;<mac>;..." (batch from 1, 64 MACs each; no number means 1). */
    private void setFilter(String acl, String value) {
        String[] parts = value.split(";");
        int batch = 1;
        List<String> macs = new ArrayList<>();
        for (int k = 0; k < parts.length; k++) {
            String p = parts[k].trim();
            if (k == 0 && p.matches("\\d+")) {
                batch = Integer.parseInt(p);
                continue;
            }
            if (k == 0 && p.length() > 17 && p.substring(0, p.length() - 17).matches("\\d+")) {
                batch = Integer.parseInt(p.substring(0, p.length() - 17));
                p = p.substring(p.length() - 17);
            }
            if (!p.isEmpty()) macs.add(p);
        }
        List<String> list = new ArrayList<>(filterMacs(acl));
        List<String> result = new ArrayList<>(list.subList(0, Math.min(list.size(), Math.max(0, batch - 1) * 64)));
        result.addAll(macs);
        removePrefix(acl + "MACAddressFilter.");
        for (int j = 0; j < result.size(); j++) values.put(acl + "MACAddressFilter." + (j + 1) + ".MACAddress", result.get(j));
    }

    private List<String> filterMacs(String acl) {
        List<String> out = new ArrayList<>();
        for (int j = 1; j <= count(acl + "MACAddressFilter."); j++)
            out.add(values.getOrDefault(acl + "MACAddressFilter." + j + ".MACAddress", ""));
        return out;
    }

    private List<String[]> groupRecords() {
        List<String[]> out = new ArrayList<>();
        String[] parts = values.getOrDefault(MESH + "GroupStatus", "").split(";");
        for (int i = 1; i < parts.length; i++)
            if (!parts[i].isEmpty()) out.add(parts[i].split(",", -1));
        return out;
    }

    private void writeGroup(List<String[]> records) {
        StringBuilder sb = new StringBuilder(Integer.toString(records.size()));
        for (String[] r : records) sb.append(';').append(String.join(",", r));
        values.put(MESH + "GroupStatus", sb.toString());
    }

    /** The nearby nodes that are not in the group, as "N;mac,model_id,name;...". */
    private void writeSearchList() {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (String[] node : nearbyNodes) {
            sb.append(';').append(String.join(",", node));
            n++;
        }
        values.put(MESH + "SearchList", n + sb.toString());
    }

    /** AddList "N;mac,model_id,name;...": the listed nearby nodes join the group under the root; a node out of range is rejected. */
    private void addMeshNodes(String list) {
        List<String[]> group = groupRecords();
        String[] parts = list.split(";");
        boolean rejected = false;
        for (int i = 1; i < parts.length; i++) {
            String[] f = parts[i].split(",", -1);
            if (f.length < 2) continue;
            boolean known = false;
            for (String[] r : group) known |= r.length > 3 && r[3].equals(f[0]);
            if (known) continue;
            String name = null;
            for (Iterator<String[]> it = nearbyNodes.iterator(); it.hasNext(); ) {
                String[] node = it.next();
                if (node[0].equals(f[0])) {
                    name = node[2];
                    it.remove();
                }
            }
            if (name == null) {
                rejected = true;
                continue;
            }
            group.add(new String[]{"1", f[1], name, f[0], "0", "0", "Online", "1", group.isEmpty() ? "NULL" : group.get(0)[3],
                    "5G", values.getOrDefault(BANDS[1] + "General.ChannelNum", "36"), "55", "0", "NULL"});
        }
        writeGroup(group);
        values.put(MESH + "AddStatus", rejected ? "reject" : "ok");
        writeSearchList();
    }

    /** The node leaves the group (never the root, the first record) and is again a nearby node. */
    private void removeMeshNode(String mac) {
        List<String[]> group = groupRecords();
        for (int i = group.size() - 1; i >= 1; i--) {
            String[] r = group.get(i);
            if (r.length > 3 && r[3].equalsIgnoreCase(mac)) {
                group.remove(i);
                nearbyNodes.add(new String[]{r[3], r[1], r[2]});
                for (int k = count(MESH + "StationListDetail."); k >= 1; k--)
                    if (r[3].equals(values.get(MESH + "StationListDetail." + k + ".NodeMAC"))) removeIndexed(MESH + "StationListDetail.", k);
            }
        }
        writeGroup(group);
    }

    private Set<String> groupedApMacs() {
        Set<String> out = new LinkedHashSet<>();
        for (int i = 1; i <= count(ROOTAP + "NodeStatus."); i++) out.add(field(values.get(ROOTAP + "NodeStatus." + i + ".Node"), 2));
        return out;
    }

    private void groupAp(String mac) {
        if (mac.isEmpty() || groupedApMacs().contains(mac)) return;
        for (String[] ap : nearbyAps) {
            if (!ap[2].equals(mac)) continue;
            String p = ROOTAP + "NodeStatus." + (count(ROOTAP + "NodeStatus.") + 1) + ".";
            values.put(p + "Node", ap[0] + "," + ap[1] + "," + ap[2] + "," + ap[3] + ",1.4.0,admin,admin,1");
            values.put(p + "Username", "admin");
            values.put(p + "Password", "admin");
            values.put(p + "WLAN.1.SSID", ap[0] + "-24G");
            values.put(p + "WLAN.1.Status", "1," + ap[0] + "-24G,2.4G,WPA2/PSK,0,Up");
            values.put(p + "WLAN.2.SSID", ap[0] + "-5G");
            values.put(p + "WLAN.2.Status", "2," + ap[0] + "-5G,5G,WPA2/PSK,0,Up");
        }
    }

    private void ungroupAp(String mac) {
        for (int i = count(ROOTAP + "NodeStatus."); i >= 1; i--)
            if (!mac.isEmpty() && field(values.get(ROOTAP + "NodeStatus." + i + ".Node"), 2).equals(mac)) removeIndexed(ROOTAP + "NodeStatus.", i);
    }

    // ---- derived values ----

    private void refresh() {
        for (String b : BANDS) {
            values.put(b + "StationListNumberOfEntries", Integer.toString(count(b + "StationList.")));
            values.put(b + "General.SSIDNumberOfEntries", Integer.toString(count(b + "General.SSID.")));
            int acls = count(b + "AccessControl.");
            values.put(b + "AccessControlNumberOfEntries", Integer.toString(acls));
            for (int i = 1; i <= acls; i++) {
                String acl = b + "AccessControl." + i + ".";
                List<String> macs = filterMacs(acl);
                removePrefix(acl + "MACAddressBatch.");
                for (int k = 0; k * 64 < macs.size(); k++) {
                    String list = String.join(";", macs.subList(k * 64, Math.min(macs.size(), k * 64 + 64)));
                    values.put(acl + "MACAddressBatch." + (k + 1) + ".MACAddress", k == 0 ? "1" + list : (k + 1) + ";" + list);
                }
                values.put(acl + "MACAddressFilterNumberOfEntries", Integer.toString(macs.size()));
                values.put(acl + "MACAddressBatchNumberOfEntries", Integer.toString(count(acl + "MACAddressBatch.")));
            }
            values.put(b + "APDiscovery.APDiscoveryListNumberOfEntries", Integer.toString(count(b + "APDiscovery.APDiscoveryList.")));
        }
        values.put(X + "Status.PortStatusNumberOfEntries", Integer.toString(count(X + "Status.PortStatus.")));

        // A free slot always follows the last schedule profile in use.
        int profiles = count(SCHEDULE + "Profile.");
        if (profiles == 0 || !FREE_SCHEDULE.equals(values.get(SCHEDULE + "Profile." + profiles + ".All")))
            values.put(SCHEDULE + "Profile." + (profiles + 1) + ".All", FREE_SCHEDULE);
        values.put(SCHEDULE + "ProfileNumberOfEntries", Integer.toString(count(SCHEDULE + "Profile.")));

        if (count(OBJECTS + "DeviceObjectBatch.") == 0) values.put(OBJECTS + "DeviceObjectBatch.1.List", "1");
        values.put(OBJECTS + "DeviceObjectBatchNumberOfEntries", Integer.toString(count(OBJECTS + "DeviceObjectBatch.")));

        values.put(ROOTAP + "NodeListNumberOfEntries", Integer.toString(count(ROOTAP + "NodeList.")));
        int nodes = count(ROOTAP + "NodeStatus.");
        values.put(ROOTAP + "NodeStatusNumberOfEntries", Integer.toString(nodes));
        for (int i = 1; i <= nodes; i++)
            values.put(ROOTAP + "NodeStatus." + i + ".WLANNumberOfEntries", Integer.toString(count(ROOTAP + "NodeStatus." + i + ".WLAN.")));

        // Mesh stations: StationListDetail is the list; StationList.1.all packs it as
        // "nodeMac,nodeClients,mac,host,vendor,ssid,rssi,txrate,rxrate,channel;...".
        int stations = count(MESH + "StationListDetail.");
        List<String[]> group = groupRecords();
        StringBuilder all = new StringBuilder();
        for (int k = 1; k <= stations; k++) {
            String d = MESH + "StationListDetail." + k + ".";
            String node = values.getOrDefault(d + "NodeMAC", "");
            if (all.length() > 0) all.append(';');
            all.append(node).append(',').append(clientsOf(node, stations));
            for (String f : new String[]{"MACAddress", "Hostname", "Vendor", "SSID", "RSSI", "TxRate", "RxRate"})
                all.append(',').append(values.getOrDefault(d + f, ""));
            all.append(',').append(channelOf(values.getOrDefault(d + "SSID", "")));
        }
        removePrefix(MESH + "StationList.");
        if (stations > 0) values.put(MESH + "StationList.1.all", all.toString());
        values.put(MESH + "StationListNumberOfEntries", Integer.toString(count(MESH + "StationList.")));
        values.put(MESH + "StationListDetailNumberOfEntries", Integer.toString(stations));

        // GroupStatus: count first; clients, root uptime and downlinks follow the tree.
        for (int i = 0; i < group.size(); i++) {
            String[] r = group.get(i);
            if (r.length < 10) continue;
            r[5] = Integer.toString(clientsOf(r[3], stations));
            if (i == 0) r[4] = values.getOrDefault(UPTIME, "0");
            if (r.length >= 14) {
                int down = 0;
                String first = "NULL";
                for (String[] o : group) {
                    if (o.length > 8 && o[8].equals(r[3])) {
                        if (down++ == 0) first = o[3];
                    }
                }
                r[12] = Integer.toString(down);
                r[13] = first;
            }
        }
        if (!group.isEmpty()) writeGroup(group); // an empty GroupStatus stays as it is
        for (int i = count(MESH + "GroupList.Group."); i > group.size(); i--) removeIndexed(MESH + "GroupList.Group.", i);
        for (int i = 1; i <= group.size(); i++) values.putIfAbsent(MESH + "GroupList.Group." + i + ".WebStatus", "1");
    }

    /** The operating channel of the band that carries this SSID, "" when no band does. */
    private String channelOf(String ssid) {
        for (String band : BANDS)
            for (int s = 1; s <= count(band + "General.SSID."); s++)
                if (ssid.equals(values.get(band + "General.SSID." + s + ".ESSID"))) return values.getOrDefault(band + "General.ChannelNum", "");
        return "";
    }

    private int clientsOf(String nodeMac, int stations) {
        int n = 0;
        for (int k = 1; k <= stations; k++)
            if (nodeMac.equals(values.get(MESH + "StationListDetail." + k + ".NodeMAC"))) n++;
        return n;
    }

    // ---- list helpers: entries are "<prefix><index>.<rest>", indices from 1 ----

    private int count(String prefix) {
        Set<Integer> indices = new TreeSet<>();
        for (String name : values.keySet()) {
            int i = indexAfter(name, prefix);
            if (i > 0) indices.add(i);
        }
        return indices.size();
    }

    private static int indexAfter(String name, String prefix) {
        if (!name.startsWith(prefix)) return -1;
        int end = name.indexOf('.', prefix.length());
        String seg = end < 0 ? name.substring(prefix.length()) : name.substring(prefix.length(), end);
        return seg.matches("\\d{1,6}") ? Integer.parseInt(seg) : -1;
    }

    /** Removes entry index and moves the later entries down by one. */
    private void removeIndexed(String prefix, int index) {
        if (index < 1) return;
        TreeMap<String, String> moved = new TreeMap<>(DeviceTree::compareNames);
        for (Iterator<Map.Entry<String, String>> it = values.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> e = it.next();
            String name = e.getKey(), value = e.getValue();
            int i = indexAfter(name, prefix);
            if (i < index) continue;
            it.remove();
            if (i > index) moved.put(prefix + (i - 1) + name.substring(prefix.length() + Integer.toString(i).length()), value);
        }
        values.putAll(moved);
    }

    private void removePrefix(String prefix) {
        values.keySet().removeIf(n -> n.startsWith(prefix));
    }

    private static String field(String csv, int i) {
        String[] f = (csv == null ? "" : csv).split(",", -1);
        return i < f.length ? f[i] : "";
    }

    /** Dotted names compared segment by segment, numbers by value (so StationList.10 follows .9). */
    static int compareNames(String a, String b) {
        String[] x = a.split("\\.", -1), y = b.split("\\.", -1);
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c;
            if (x[i].matches("\\d{1,9}") && y[i].matches("\\d{1,9}")) c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            else c = x[i].compareTo(y[i]);
            if (c != 0) return c;
        }
        return Integer.compare(x.length, y.length);
    }

    // ---- the AP as it starts ----

    private void put(String name, String value) {
        values.put(name, value);
    }

    private void defaults() {
        String rootMac = "00:50:7F:AA:10:01", nodeMac = "00:50:7F:AA:10:02";
        put(MODEL, "VigorAP1000C");
        put(VERSION, "1.4.0");
        put(IGD + "DeviceInfo.BuildDateTime", "2023-06-01 10:00:00");
        put(SERIAL, "AP1000C-0001");
        put(UPTIME, "0");
        put(MAC, rootMac);
        put(IGD + "LANDevice.1.LANEthernetInterfaceConfig.1.Enable", "1");
        put(IGD + "LANDevice.1.LANHostConfigManagement.DHCPServerEnable", "0");
        put(X + "LAN.LANGatewayOnline", "1");
        put(X + "LAN.LANGatewayIP", "192.168.1.1");
        put(OPMODE, "Mesh_Root");
        put(X + "System.Management.RouterName", "VigorAP1000C");
        put(X + "System.Management.SkipQuickStartWizard", "Enable");
        put(X + "System.TR069Setting.CPEEnable", "1");
        put(IGD + "ManagementServer.CPEEnable", "1");
        put(IGD + "ManagementServer.URL", "http://acs.example:8080/ACSServer/services/ACSServlet");
        put(IGD + "ManagementServer.Username", "acsuser");
        put(IGD + "ManagementServer.Password", "acspass");
        put(IGD + "ManagementServer.ConnectionRequestUsername", "crsuser");
        put(IGD + "ManagementServer.ConnectionRequestPassword", "crspass");
        put(X + "Status.CPUUsage", "12%");
        put(X + "Status.MemoryUsage", "43%");
        put(FWUPGRADE, "none");
        String[] speeds = {"1000", "1000", "100", "0"};
        for (int i = 1; i <= 4; i++) {
            put(X + "Status.PortStatus." + i + ".Interface", "LAN-A" + i);
            put(X + "Status.PortStatus." + i + ".Speed", speeds[i - 1]);
        }

        // Three bands: 2.4G, 5G, 5G-2.
        String[] suffix = {"", "-5G", "-5G2"}, mode = {"Mixed(11b+11g+11n+11ax)", "Mixed(11a+11n+11ac+11ax)", "Mixed(11a+11n+11ac+11ax)"};
        String[] channel = {"6", "36", "149"}, load = {"23", "12", "8"};
        String[] available = {"1,2,3,4,5,6,7,8,9,10,11", "36,40,44,48", "149,153,157,161,165"};
        String[] status = {"Wireless", "Wireless_5G", "Wireless_5G_2"}, meshTraffic = {"24G", "5G", "5G2"};
        String[][] stationMacs = {{"3C:22:FB:11:22:01", "3C:22:FB:11:22:02"}, {"3C:22:FB:11:22:03", "3C:22:FB:11:22:04"}, {"3C:22:FB:11:22:05", "3C:22:FB:11:22:06"}};
        String[][] hosts = {{"Laptop-Ann", "Phone-Bob"}, {"Tablet-Cy", "TV-Living"}, {"Desktop-Dee", "Console-Eli"}};
        String[][] vendors = {{"Apple", "Samsung"}, {"Apple", "Sony"}, {"Intel", "Nintendo"}};
        String[][] networks = {
                {"Cafe-Guest;11:22:33:44:55:01;-62dBm;6;AES;WPA2/PSK", "Neighbour-24;11:22:33:44:55:02;-75dBm;11;TKIP/AES;Mixed(WPA+WPA2)/PSK", "OldRouter;11:22:33:44:55:03;-81dBm;1;WEP;WEP"},
                {"Cafe-Guest-5G;11:22:33:44:55:11;-66dBm;40;AES;WPA2/PSK", "Office-5G;11:22:33:44:55:12;-70dBm;44;AES;WPA2/PSK"},
                {"Upstairs-5G2;11:22:33:44:55:21;-68dBm;157;AES;WPA2/PSK"}};
        int detail = 0;
        for (int b = 0; b < 3; b++) {
            String p = BANDS[b];
            put(p + "General.EnableWLAN", "1");
            put(p + "General.Mode", mode[b]);
            put(p + "General.Channel", channel[b]);
            put(p + "General.ChannelNum", channel[b]);
            put(p + "General.ChannelLoad", load[b]);
            put(p + "General.AvailableChannels", available[b]);
            put(p + "WPS.WPSEnable", "0");
            put(p + "AdvancedSetting.CountryCode", "US");
            put(p + "AdvancedSetting.ChannelList", available[b]);
            put(p + "RangeExtender.SetUplink", "");
            put(p + "APDiscovery.Scan", "0");
            String[] ssids = {"MeshHome" + suffix[b], "MeshHome" + suffix[b] + "-Guest"};
            for (int s = 1; s <= 2; s++) {
                put(p + "General.SSID." + s + ".Enable", "1");
                put(p + "General.SSID." + s + ".ESSID", ssids[s - 1]);
                put(p + "General.SSID." + s + ".IsolateMember", "0");
                put(p + "Security." + s + ".Mode", "WPA2/PSK");
                put(p + "Security." + s + ".WPAEncMode", "AES");
                put(p + "Security." + s + ".WPAPSK", s == 1 ? "meshhome123" : "guest12345");
                put(p + "AccessControl." + s + ".Policy", b == 0 && s == 1 ? "Blocked_MAC_address_filter" : "Disable");
            }
            if (b == 0) {
                put(p + "AccessControl.1.MACAddressFilter.1.MACAddress", "A4:83:E7:00:00:99");
                put(p + "SecureMode", "0");
            }
            for (int s = 0; s < 2; s++) {
                String st = p + "StationList." + (s + 1) + ".";
                String rssi = (71 - 9 * s - 4 * b) + "%";
                put(st + "MACAddress", stationMacs[b][s]);
                put(st + "SSID", ssids[0]);
                put(st + "RSSI", rssi);
                put(st + "Hostname", hosts[b][s]);
                put(st + "Vendor", vendors[b][s]);
                put(st + "TxRate", Integer.toString(144400 - 20000 * s));
                put(st + "RxRate", Integer.toString(130000 - 20000 * s));
                put(st + "TxBytes", Long.toString(52428800L * (b + 1) + 1000 * s));
                put(st + "RxBytes", Long.toString(10485760L * (b + 2) + 1000 * s));
                put(st + "AssocTime", Integer.toString(3600 * (s + 1)));
                detail++;
                String d = MESH + "StationListDetail." + detail + ".";
                for (String f : new String[]{"MACAddress", "SSID", "RSSI", "Hostname", "Vendor", "TxRate", "RxRate", "TxBytes", "RxBytes", "AssocTime"})
                    put(d + f, values.get(st + f));
                put(d + "NodeMAC", rootMac);
            }
            for (int i = 0; i < networks[b].length; i++) put(p + "APDiscovery.APDiscoveryList." + (i + 1) + ".All", networks[b][i]);
            neighbours.add(Arrays.asList(networks[b]));
            put(X + "Status." + status[b] + ".TXBytes", Long.toString(183456789L / (b + 1)));
            put(X + "Status." + status[b] + ".RXBytes", Long.toString(92345678L / (b + 1)));
            put(X + "Status." + status[b] + ".TXRate", Integer.toString(5120 / (b + 1)));
            put(X + "Status." + status[b] + ".RXRate", Integer.toString(2048 / (b + 1)));
            put(MESH + "Total" + meshTraffic[b] + "TxBytes", Long.toString(283456789L / (b + 1)));
            put(MESH + "Total" + meshTraffic[b] + "RxBytes", Long.toString(122345678L / (b + 1)));
        }
        // Two more stations on the mesh node.
        String[][] nodeStations = {{"3C:22:FB:11:22:07", "MeshHome-5G", "65%", "Phone-Fay", "Google", "86700", "72200", "20971520", "5242880", "1800"},
                {"3C:22:FB:11:22:08", "MeshHome", "48%", "Printer", "HP", "65000", "54000", "1048576", "524288", "86400"}};
        for (String[] s : nodeStations) {
            detail++;
            String d = MESH + "StationListDetail." + detail + ".";
            String[] f = {"MACAddress", "SSID", "RSSI", "Hostname", "Vendor", "TxRate", "RxRate", "TxBytes", "RxBytes", "AssocTime"};
            for (int i = 0; i < f.length; i++) put(d + f[i], s[i]);
            put(d + "NodeMAC", nodeMac);
        }

        // Mesh group: the root and one node; two more nodes in range.
        put(MESH + "MeshEnable", "1");
        put(MESH + "MeshGroupName", "MeshGroup1");
        put(MESH + "MyNode", rootMac);
        put(MESH + "GroupStatus", "2;1,12,VigorAP1000C," + rootMac + ",0,0,Online,0,NULL,NULL,NULL,NULL,1," + nodeMac
                + ";1,5,AP903-Living," + nodeMac + ",7200,0,Online,1," + rootMac + ",5G,36,55,0,NULL");
        nearbyNodes.add(new String[]{"00:50:7F:AA:10:03", "10", "AP920C-Office"});
        nearbyNodes.add(new String[]{"00:50:7F:AA:10:04", "5", "AP903-Garage"});
        writeSearchList();
        put(MESH + "SearchStatus", "ok");
        put(MESH + "StartSearch", "0");
        put(MESH + "AddList", "");
        put(MESH + "AddStatus", "ok");
        put(MESH + "MeshDeleteNodes", "");
        put(MESH + "ResetGroup", "0");
        put(MESH + "SyncConfig", "");
        put(MESH + "MeshAPPTR069ACTCHECK", "0");

        // Central AP management: one AP grouped, another one found.
        nearbyAps.add(new String[]{"AP903-Lobby", "192.0.2.21", "00:50:7F:AA:20:01", "VigorAP903"});
        nearbyAps.add(new String[]{"AP920C-Hall", "192.0.2.22", "00:50:7F:AA:20:02", "VigorAP920C"});
        put(X + "Central_AP_Management.EnableRootAP", "1");
        for (String k : new String[]{"DiscoverNode", "ClearUngroupNodes", "UngroupAllNodes"}) put(ROOTAP + k, "0");
        put(ROOTAP + "GroupNodes", "");
        put(ROOTAP + "UngroupNodes", "");
        for (int i = 0; i < nearbyAps.size(); i++) put(ROOTAP + "NodeList." + (i + 1) + ".Node", String.join(",", nearbyAps.get(i)));
        groupAp("00:50:7F:AA:20:01");
        put(ROOTAP + "NodeStatus.1.WLAN.1.Status", "1,AP903-Lobby-24G,2.4G,WPA2/PSK,2,Up");
        put(ROOTAP + "NodeStatus.1.WLAN.2.Status", "2,AP903-Lobby-5G,5G,WPA2/PSK,1,Up");

        // Clients: device objects, a device group, a pause schedule for it.
        put(OBJECTS + "DeviceObjectBatch.1.List", "11,3C:22:FB:11:22:01,Laptop-Ann,0,0;2,3C:22:FB:11:22:02,Phone-Bob,0,0");
        put(OBJECTS + "DeviceObjectListALL", values.get(OBJECTS + "DeviceObjectBatch.1.List"));
        put(OBJECTS + "DeviceObjectGroupListALL", "1,1:2,Kids");
        put(OBJECTS + "DeviceObjectGroupFactoryDefault", "0");
        put(SCHEDULE + "Profile.1.All", "1;2000;1;1;22;0;23;30;3;1;1,2,3,4,5;124;0,1,0,0,0;0,1,0,0,0;0,1,0,0,0;Bedtime;1;1;");
    }
}
