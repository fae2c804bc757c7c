/*
 * Maps numeric model IDs to display names and back, classifies model names (router, node-only,
 * unsupported, image variant), and turns signal readings into levels, percentages and dot images.
 * It also holds shared static settings, integer result codes and plain data holders for AP and
 * mesh data. The DMN_MODEL_ID_* table near the bottom is the hub. convet_id2string,
 * convet_strid2int and judge_is_router(int) all depend on those values, so adding a model means
 * touching each of them and DMN_Max_model_ID. mesh_node_element parses one comma-separated record
 * and uses convet_id2string(String) to resolve the model name. The public static fields are one
 * shared copy per process that any caller can read or overwrite, and nothing in this class resets
 * them.
 */
package com.Altabex.altabex.vigormesh;

import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class general_property {

    public static int limit_client_number = 10;

    /**
     * A switch over the DMN_MODEL_ID_* constants, where IDs 1 to 32 each have a case. Anything
     * else yields "Unknown", including 0 and the -1 that convet_strid2int returns for no match. A
     * few spellings differ from the rest: 28 gives "AP906" with no Vigor prefix, and 29 to 31 end
     * in lowercase "ax". convet_strid2int still maps these back, because it matches on substrings.
     */
    public static String convet_id2string(int model_id) {

        Log.d("VigorAP", "General Property: convet_id2string():model_id=" + model_id);

        switch (model_id) {
            case DMN_MODEL_ID_AP710:
                return "VigorAP710";
            case DMN_MODEL_ID_AP810:
                return "VigorAP810";
            case DMN_MODEL_ID_AP902:
                return "VigorAP902";
            case DMN_MODEL_ID_AP910C:
                return "VigorAP910C";
            case DMN_MODEL_ID_AP903:
                return "VigorAP903";
            case DMN_MODEL_ID_AP920C:
                return "VigorAP920C";
            case DMN_MODEL_ID_AP920R:
                return "VigorAP920R";
            case DMN_MODEL_ID_AP920RP:
                return "VigorAP920RP";
            case DMN_MODEL_ID_AP920RPD:
                return "VigorAP920RPD";
            case DMN_MODEL_ID_AP920:
                return "VigorAP920";
            case DMN_MODEL_ID_AP802:
                return "VigorAP802";
            case DMN_MODEL_ID_AP1000:
                return "VigorAP1000";
            case DMN_MODEL_ID_AP1000C:
                return "VigorAP1000C";
            case DMN_MODEL_ID_VIGOR2862:
                return "Vigor2862";
            case DMN_MODEL_ID_AP912C:
                return "VigorAP912C";
            case DMN_MODEL_ID_VIGOR2765:
                return "Vigor2765";
            case DMN_MODEL_ID_VIGOR2133:
                return "Vigor2133";
            case DMN_MODEL_ID_AP918R:
                return "VigorAP918R";
            case DMN_MODEL_ID_AP918RPD:
                return "VigorAP918RPD";
            case DMN_MODEL_ID_VIGOR2926:
                return "Vigor2926";
            case DMN_MODEL_ID_VIGOR2766:
                return "Vigor2766";
            case DMN_MODEL_ID_VIGOR2865:
                return "Vigor2865";
            case DMN_MODEL_ID_VIGOR2866:
                return "Vigor2866";
            case DMN_MODEL_ID_VIGOR2927:
                return "Vigor2927";
            case DMN_MODEL_ID_VIGOR2135:
                return "Vigor2135";
            case DMN_MODEL_ID_AP960C:
                return "VigorAP960C";
            case DMN_MODEL_ID_AP1060C:
                return "VigorAP1060C";
            case DMN_MODEL_ID_AP906:
                return "AP906";
            case DMN_MODEL_ID_VIGOR2865AX:
                return "Vigor2865ax";
            case DMN_MODEL_ID_VIGOR2866AX:
                return "Vigor2866ax";
            case DMN_MODEL_ID_VIGOR2927AX:
                return "Vigor2927ax";
            case DMN_MODEL_ID_VIGOR2763:
                return "Vigor2763";
            default:
                return "Unknown";
        }
    }

    /**
     * Same table as the int overload, reached after parsing the text. A non-numeric or null string
     * leaves model_id at 0, which has no case and returns "Unknown". For example, "22" gives
     * "Vigor2865", while " 22" or "22.0" fail to parse and give "Unknown". The two switches have
     * to be kept identical when a model is added.
     */
    public static String convet_id2string(String model_id_str) {

        Log.d("VigorAP", "General Property: convet_id2string():model_id=" + model_id_str);

        int model_id = 0;

        try {
            model_id = Integer.parseInt(model_id_str);
        }catch (NumberFormatException e){
            Log.d("VigorAP", "General Property: convet_id2string() model_id is not int");
        }

        switch (model_id) {
            case DMN_MODEL_ID_AP710:
                return "VigorAP710";
            case DMN_MODEL_ID_AP810:
                return "VigorAP810";
            case DMN_MODEL_ID_AP902:
                return "VigorAP902";
            case DMN_MODEL_ID_AP910C:
                return "VigorAP910C";
            case DMN_MODEL_ID_AP903:
                return "VigorAP903";
            case DMN_MODEL_ID_AP920C:
                return "VigorAP920C";
            case DMN_MODEL_ID_AP920R:
                return "VigorAP920R";
            case DMN_MODEL_ID_AP920RP:
                return "VigorAP920RP";
            case DMN_MODEL_ID_AP920RPD:
                return "VigorAP920RPD";
            case DMN_MODEL_ID_AP920:
                return "VigorAP920";
            case DMN_MODEL_ID_AP802:
                return "VigorAP802";
            case DMN_MODEL_ID_AP1000:
                return "VigorAP1000";
            case DMN_MODEL_ID_AP1000C:
                return "VigorAP1000C";
            case DMN_MODEL_ID_VIGOR2862:
                return "Vigor2862";
            case DMN_MODEL_ID_AP912C:
                return "VigorAP912C";
            case DMN_MODEL_ID_VIGOR2765:
                return "Vigor2765";
            case DMN_MODEL_ID_VIGOR2133:
                return "Vigor2133";
            case DMN_MODEL_ID_AP918R:
                return "VigorAP918R";
            case DMN_MODEL_ID_AP918RPD:
                return "VigorAP918RPD";
            case DMN_MODEL_ID_VIGOR2926:
                return "Vigor2926";
            case DMN_MODEL_ID_VIGOR2766:
                return "Vigor2766";
            case DMN_MODEL_ID_VIGOR2865:
                return "Vigor2865";
            case DMN_MODEL_ID_VIGOR2866:
                return "Vigor2866";
            case DMN_MODEL_ID_VIGOR2927:
                return "Vigor2927";
            case DMN_MODEL_ID_VIGOR2135:
                return "Vigor2135";
            case DMN_MODEL_ID_AP960C:
                return "VigorAP960C";
            case DMN_MODEL_ID_AP1060C:
                return "VigorAP1060C";
            case DMN_MODEL_ID_AP906:
                return "AP906";
            case DMN_MODEL_ID_VIGOR2865AX:
                return "Vigor2865ax";
            case DMN_MODEL_ID_VIGOR2866AX:
                return "Vigor2866ax";
            case DMN_MODEL_ID_VIGOR2927AX:
                return "Vigor2927ax";
            case DMN_MODEL_ID_VIGOR2763:
                return "Vigor2763";
            default:
                return "Unknown";
        }
    }

    /**
     * Reverse lookup by case-sensitive substring, where the first match wins, so longer names are
     * tested before the names they contain. "VigorAP920RPD" must reach the AP920RPD check before
     * AP920RP, AP920R or AP920 claims it, and "Vigor2865ax" must reach the ax check before plain
     * Vigor2865 does. Reordering these branches changes the results. Because of case sensitivity,
     * "Vigor2865AX" misses the ax check and returns 22. "AP960" and "AP1060" map to the C
     * variants. No match returns -1, which is outside the 1..32 ID range, and a null name throws
     * NullPointerException.
     */
    public static int convet_strid2int(String model_name) {
        Log.d("VigorAP", "General Property: convet_strid2int():model_name=" + model_name);

        if (model_name.contains("AP710")) {
            return DMN_MODEL_ID_AP710;
        } else if (model_name.contains("AP810")) {
            return DMN_MODEL_ID_AP810;
        } else if (model_name.contains("AP902")) {
            return DMN_MODEL_ID_AP902;
        } else if (model_name.contains("AP910C")) {
            return DMN_MODEL_ID_AP910C;
        } else if (model_name.contains("AP903")) {
            return DMN_MODEL_ID_AP903;
        } else if (model_name.contains("AP920RPD")) {
            return DMN_MODEL_ID_AP920RPD;
        } else if (model_name.contains("AP920RP")) {
            return DMN_MODEL_ID_AP920RP;
        } else if (model_name.contains("AP920C")) {
            return DMN_MODEL_ID_AP920C;
        } else if (model_name.contains("AP920R")) {
            return DMN_MODEL_ID_AP920R;
        } else if (model_name.contains("AP920")) {
            return DMN_MODEL_ID_AP920;
        } else if (model_name.contains("AP1000C")) {
            return DMN_MODEL_ID_AP1000C;
        } else if (model_name.contains("AP1000")) {
            return DMN_MODEL_ID_AP1000;
        } else if (model_name.contains("Vigor2862")) {
            return DMN_MODEL_ID_VIGOR2862;
        } else if (model_name.contains("AP802")) {
            return DMN_MODEL_ID_AP802;
        } else if (model_name.contains("AP912C")) {
            return DMN_MODEL_ID_AP912C;
        } else if (model_name.contains("Vigor2765")) {
            return DMN_MODEL_ID_VIGOR2765;
        } else if (model_name.contains("Vigor2133")) {
            return DMN_MODEL_ID_VIGOR2133;
        } else if (model_name.contains("AP918RPD")) {
            return DMN_MODEL_ID_AP918RPD;
        } else if (model_name.contains("AP918R")) {
            return DMN_MODEL_ID_AP918R;
        } else if (model_name.contains("Vigor2926")) {
            return DMN_MODEL_ID_VIGOR2926;
        } else if (model_name.contains("Vigor2766")) {
            return DMN_MODEL_ID_VIGOR2766;
        } else if (model_name.contains("Vigor2865ax")) {
            return DMN_MODEL_ID_VIGOR2865AX;
        } else if (model_name.contains("Vigor2866ax")) {
            return DMN_MODEL_ID_VIGOR2866AX;
        } else if (model_name.contains("Vigor2927ax")) {
            return DMN_MODEL_ID_VIGOR2927AX;
        } else if (model_name.contains("Vigor2135")) {
            return DMN_MODEL_ID_VIGOR2135;
        } else if (model_name.contains("AP960")) {
            return DMN_MODEL_ID_AP960C;
        } else if (model_name.contains("AP1060")) {
            return DMN_MODEL_ID_AP1060C;
        } else if (model_name.contains("AP906")){
            return DMN_MODEL_ID_AP906;
        } else if (model_name.contains("Vigor2865")){
            return DMN_MODEL_ID_VIGOR2865;
        } else if (model_name.contains("Vigor2866")){
            return DMN_MODEL_ID_VIGOR2866;
        } else if (model_name.contains("Vigor2927")){
            return DMN_MODEL_ID_VIGOR2927;
        } else if (model_name.contains("Vigor2763")){
            return DMN_MODEL_ID_VIGOR2763;
        } else {
            return -1;
        }
    }

    /**
     * A substring test, so suffixed names count too: "Vigor2865ax" matches "Vigor2865", and
     * "Vigor2927Vac" matches "Vigor2927". A null name throws NullPointerException.
     */
    public static boolean judge_is_router(String model_name) {

        if (model_name.contains("Vigor2862") ||
            model_name.contains("Vigor2765") ||
            model_name.contains("Vigor2133") ||
            model_name.contains("Vigor2926") ||
            model_name.contains("Vigor2766") ||
            model_name.contains("Vigor2865") ||
            model_name.contains("Vigor2866") ||
            model_name.contains("Vigor2927") ||
            model_name.contains("Vigor2135") ||
            model_name.contains("Vigor2763"))
            return true;
        else return false;
    }

    /**
     * These are Boolean objects that start as false. If one is ever set to null, using it in a
     * condition unboxes it and throws NullPointerException.
     */
    public static Boolean is_ap903 = false;
    public static Boolean is_ap906 = false;
    public static Boolean is_no_root_ap = false;
    public static Boolean is_router = false;
    public static Boolean has_5G_2 = false;
    public static int model_track_id = -1;
    public static String operation_mode = "";
    public static int schedule_num = 0;
    public static int del_schedule_index = 0;
    public static int del_group_index = 0;
    public static int db_primary_key = -1;
    public static int profile_num = 0;
    public static String del_mesh_node_mac = "";

    public static String add_group_ap_node_mac = "";
    public static String delete_group_ap_node_mac = "";
    public static int auth_group_ap_node_index = 0;
    public static String auth_group_ap_node_username = "";
    public static String auth_group_ap_node_password = "";
    public static int Batch_Start_Index;
    public static int Batch_End_Index;

    /**
     * True only for DMN_MODEL_ID_AP802 (14). Every other value, including -1 and 0, gives false.
     */
    public static boolean judge_only_node(int model_id){

        Log.d("VigorAP", "General Property: judge_is_router():model_id=" + model_id);

        if (model_id == DMN_MODEL_ID_AP802)
            return true;
        else
            return false;
    }

    public static Boolean getFromMainSetupGroup = false;

    /**
     * Returns "901" when the name contains one of the six listed C models, and "902" for anything
     * else, including unknown names. For example, "VigorAP920RPD" does not contain "AP920C", so it
     * gets "902".
     */
    public static String judge_ap_imageName(String model_name){
        if (model_name.contains("AP910C") ||
            model_name.contains("AP912C") ||
            model_name.contains("AP1000C") ||
            model_name.contains("AP920C") ||
            model_name.contains("AP960C") ||
            model_name.contains("AP1060C"))
            return "901";
        else return "902";
    }

    /**
     * True for names containing AP710, AP810, AP902, AP910C or Vigor2135. Because the test is a
     * substring match, "VigorAP910C" is caught but "VigorAP912C" is not.
     */
    public static boolean judge_is_not_support_list(String model_name){
        if (model_name.contains("AP710") ||
            model_name.contains("AP810") ||
            model_name.contains("AP902") ||
            model_name.contains("AP910C") ||
            model_name.contains("Vigor2135"))
            return true;
        else
            return false;
    }

    /**
     * ID-based router check. Like the name version, the AX IDs (29–31) also count as routers
     * here.
     */
    public static boolean judge_is_router(int model_id) {

        // Thirteen IDs count as routers: the ten non-ax router constants plus the three ax ones.
        // Every AP ID and -1 give false. A new router model needs adding both here and to the
        // name-based overload.
        if (model_id == DMN_MODEL_ID_VIGOR2862 ||
            model_id == DMN_MODEL_ID_VIGOR2765 ||
            model_id == DMN_MODEL_ID_VIGOR2133 ||
            model_id == DMN_MODEL_ID_VIGOR2926 ||
            model_id == DMN_MODEL_ID_VIGOR2766 ||
            model_id == DMN_MODEL_ID_VIGOR2865 ||
            model_id == DMN_MODEL_ID_VIGOR2866 ||
            model_id == DMN_MODEL_ID_VIGOR2927 ||
            model_id == DMN_MODEL_ID_VIGOR2135 ||
            model_id == DMN_MODEL_ID_VIGOR2865AX ||
            model_id == DMN_MODEL_ID_VIGOR2866AX ||
            model_id == DMN_MODEL_ID_VIGOR2927AX ||
            model_id == DMN_MODEL_ID_VIGOR2763)
            return true;
        else return false;
    }

    /**
     * Expects the signal as a positive magnitude and negates it before banding, and a lower return
     * value means a stronger signal. Traces: 55 becomes -55 and gives 1, 70 gives 2, 80 gives 3,
     * and 95 gives 4. Zero, or any value up to 49, lands above -50 and gives 1. A reading that is
     * already negative, such as -70, becomes 70 and also lands in band 1.
     */
    public static int judge_rssi_level(int rssi){
        rssi = rssi * -1;

        if (rssi > -91 && rssi <= -78)
            return 3;
        else if (rssi > -78 && rssi <= -61)
            return 2;
        else if (rssi > -61 && rssi <= -50)
            return 1;
        else if (rssi > -50)
            return 1;
        else if (rssi <= -91)
            return 4;
        else
            return 0;
    }

    /**
     * Unlike its two neighbours, this takes dBm as a negative number and does not negate it. Each
     * band is a linear ramp built from shifts: (x<<1)+(x>>1)+(x>>3) is about 2.6x with integer
     * truncation. Between -51 and -80, x is rssi+80: -60 gives 40+10+2+24 = 76, -51 gives 99, and
     * -80 gives 24. Between -81 and -90, x is rssi+90: -85 gives 10+2+0 = 12, and -90 gives 0. -50
     * and above is 100, and below -90 is 0.
     */
    public static int judge_rssi_percentage(int rssi){
        int ret = 0;
        if (rssi >= -50) {
            ret = 100;
        } else if (rssi >= -80) {//between -50 and -80
            ret = ((rssi + 80) << 1) + ((rssi + 80) >> 1) + ((rssi + 80) >> 3) + 24;
        } else if (rssi >= -90) {//between -80 and -90
            ret = ((rssi + 90) >> 3) + (((rssi + 90) << 1) + ((rssi + 90) >> 1));
        } else {//less than -90
            ret = 0;
        }
        return ret;
    }

    /**
     * Takes the same positive-magnitude input as judge_rssi_level and negates it first. 0 shows
     * the offline dot, 85 or more the weak dot, 78 to 84 fair, 61 to 77 good, and anything below
     * 61 excellent. A negative input becomes positive and shows excellent. Every int matches
     * exactly one branch, so the view always receives an image.
     */
    public static void set_signal_quality_dot_image(ImageView dot_image, int rssi){
        rssi = rssi * -1;

        if (rssi == 0) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                dot_image.setImageResource(R.drawable.ic_altabex_offline_signal_png);
            } else {
                dot_image.setImageResource(R.drawable.ic_altabex_offline_signal_png);
            }
        } else if (rssi <= -85) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                dot_image.setImageResource(R.drawable.ic_altabex_weak_signal_png);
            } else {
                dot_image.setImageResource(R.drawable.ic_altabex_weak_signal_png);
            }
        } else if (rssi <= -78 && rssi > -85) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                dot_image.setImageResource(R.drawable.ic_altabex_fair_signal_png);
            } else {
                dot_image.setImageResource(R.drawable.ic_altabex_fair_signal_png);
            }
        } else if (rssi <= -61 && rssi > -78) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                dot_image.setImageResource(R.drawable.ic_altabex_good_signal_png);
            } else {
                dot_image.setImageResource(R.drawable.ic_altabex_good_signal_png);
            }
        } else if (rssi <= -50 && rssi > -61) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                dot_image.setImageResource(R.drawable.ic_altabex_excellent_signal_png);
            } else {
                dot_image.setImageResource(R.drawable.ic_altabex_excellent_signal_png);
            }
        } else if (rssi > -50) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                dot_image.setImageResource(R.drawable.ic_altabex_excellent_signal_png);
            } else {
                dot_image.setImageResource(R.drawable.ic_altabex_excellent_signal_png);
            }
        }
    }

    //Simple AP Info
    public static class simple_ap_info {
        /**
         * device_name  of the AP
         */
        public String device_name;

        /**
         * ip of the AP
         */
        public String IP;

        /**
         * mac address of the AP
         */
        public String MAC;

        /**
         * client nums
         */
        public int client_nums;

        /**
         * Simple AP costructur
         *
         * @param device_name DMN Device_Name
         * @param ip          IP address of AP
         * @param mac         MAC of AP
         */
        public simple_ap_info(String device_name, String ip, String mac,int client_nums) {
            this.device_name = device_name;
            this.IP = ip;
            this.MAC = mac;
            this.client_nums = client_nums;
        }
    }

    //for DMN,if model_id is changed,should be changed
    public static final int DMN_MODEL_ID_AP710 = 1;
    /**
     * IDs run contiguously from 1 to 32 with no gaps. 0 is never an ID, which is what lets
     * convet_id2string(String) map unparsable text to "Unknown".
     */
    public static final int DMN_MODEL_ID_AP810 = 2;
    public static final int DMN_MODEL_ID_AP902 = 3;
    public static final int DMN_MODEL_ID_AP910C = 4;
    public static final int DMN_MODEL_ID_AP903 = 5;
    public static final int DMN_MODEL_ID_AP920R = 6;
    public static final int DMN_MODEL_ID_AP920RP = 7;
    public static final int DMN_MODEL_ID_AP920RPD = 8;
    public static final int DMN_MODEL_ID_AP920 = 9;
    public static final int DMN_MODEL_ID_AP920C = 10;
    public static final int DMN_MODEL_ID_AP1000 = 11;
    public static final int DMN_MODEL_ID_AP1000C = 12;
    public static final int DMN_MODEL_ID_VIGOR2862 = 13;
    public static final int DMN_MODEL_ID_AP802 = 14;
    public static final int DMN_MODEL_ID_AP912C = 15;
    public static final int DMN_MODEL_ID_VIGOR2765 = 16;
    public static final int DMN_MODEL_ID_VIGOR2133 = 17;
    public static final int DMN_MODEL_ID_AP918R = 18;
    public static final int DMN_MODEL_ID_AP918RPD = 19;
    public static final int DMN_MODEL_ID_VIGOR2926 = 20;
    public static final int DMN_MODEL_ID_VIGOR2766 = 21;
    public static final int DMN_MODEL_ID_VIGOR2865 = 22;
    public static final int DMN_MODEL_ID_VIGOR2866 = 23;
    public static final int DMN_MODEL_ID_VIGOR2927 = 24;
    public static final int DMN_MODEL_ID_VIGOR2135 = 25;
    public static final int DMN_MODEL_ID_AP960C = 26;
    public static final int DMN_MODEL_ID_AP1060C = 27;
    public static final int DMN_MODEL_ID_AP906 = 28;
    public static final int DMN_MODEL_ID_VIGOR2865AX = 29;
    public static final int DMN_MODEL_ID_VIGOR2866AX = 30;
    public static final int DMN_MODEL_ID_VIGOR2927AX = 31;
    public static final int DMN_MODEL_ID_VIGOR2763 = 32;

    //set this value that equals to the last dmn_model_id
    public static final int DMN_Max_model_ID = DMN_MODEL_ID_VIGOR2763;

    public static final int REQUEST_EXIT = -1;

    public static final int SHORT_PEROID = 15000;
    public static final int LONG_PEROID = 25000;
    public static final int FIRST_TIME = 12000;
    public static final int FIRST_SEARCH_AP_TIME = 4000;
    public static final int CHECK_SEARCH_AP_TIME = 3000;
    /**
     * CHECK_PASS is 1, and the four failure codes, 2 to 5, give each of the two SSIDs its own pair
     * of results.
     */
    public static final int CHECK_PASS = 1;
    public static final int CHECK_FAIL_SSID1_EMPTY = 2;
    public static final int CHECK_FAIL_SSID1_LESS_8 = 3;
    public static final int CHECK_FAIL_SSID2_EMPTY = 4;
    public static final int CHECK_FAIL_SSID2_LESS_8 = 5;
    /**
     * These codes reuse the same small integers across groups. SEARCH_FAIL, CONNECT_FAILED and
     * LIST_VIEW_MIDDLE are all 1, SEARCH_SUCCEED and CONNECT_SUCCESSED are both 2, and UPDATE_UI
     * and CONNECT_GET_IP_FAILED are both 4. A value alone therefore does not tell which group it
     * came from.
     */
    public static final int SEARCH_SUCCEED = 2;
    public static final int SEARCH_REJECT = 3;
    public static final int SEARCH_FAIL = 1;
    public static final int CONNECT_SUCCESSED = 2;
    public static final int CONNECT_FAILED = 1;
    public static final int CONNECT_FAILED_SAME_CONFIGURATION = 3;
    public static final int CONNECT_GET_IP_FAILED = 4;
    public static final int UPDATE_CONTENT = 5;
    public static final int UPDATE_UI = 4;
    public static final int UPDATE_UPGRADE_UI = 7;
    public static final int WIFI_NOT_AVAILABLE = 6;
    public static final int LIST_VIEW_MIDDLE = 1;
    public static final int LIST_VIEW_LATEST = 2;
    public static final int UPGRADE_SUCCEED = 8;
    public static final int UPGRADE_FAIL = 9;
    public static final int UPGRADE_FAIL_DOWNLOAD_FW = 10;
    public static final int UPGRADE_FAIL_SERVER = 11;

    /**
     * Same numbering as judge_opmode_type.get_opmode_by_string, which returns these literals (1
     * pure AP, 2 mesh root, 3 mesh node, 4 range extender) and -1 when nothing matches.
     */
    public static final int OPMODE_PURE_AP = 1;
    public static final int OPMODE_MESH_ROOT = 2;
    public static final int OPMODE_MESH_NODE = 3;
    public static final int OPMODE_RANGE_EXTENDER = 4;

    public static final int PASSWORD_INSISTENCE = 1;
    public static final int PASSWORD_NOT_INSISTENCE = 2;

    public static final int UNSAFE_PASSWORD = 1;
    public static final int SAFE_PASSWORD = 2;
    public static final int PRETTY_SAFE_PASSWORD = 3;

    /**
     * Arrays.asList gives fixed-size lists, so calling add or remove on this list or the two below
     * throws UnsupportedOperationException. The final keyword only fixes the reference.
     */
    public static final List<String> supplierNames = Arrays.asList(
            "VigorAP903 (v1.3.1 or above)",
            "VigorAP920 (v1.3.1 or above)",
            "VigorAP1000 (v1.3.0 or above)",
            "VigorAP802 (v1.3.2 or above)",
            "Vigor2862 (v3.9.2)"
    );
    public static final List<String> supportModelList = Arrays.asList(
            "AP903",
            "AP912C",
            "AP960C",
            "AP1060C",
            "AP1000C",
            "AP918R",
            "AP920R",
            "AP802",
            "Vigor2862ac/Vac/Lac",
            "Vigor2926ac/Vac/Lac",
            "Vigor2927ac/Vac/Lac",
            "Vigor2865ac/Vac/Lac",
            "Vigor2765ac/Vac"
    );
    /**
     * Same length and order as supportModelList (13 entries), so a version sits at the same index
     * as its model. For example, index 10 pairs "Vigor2927ac/Vac/Lac" with "4.2.4". Insert or
     * remove entries in both lists together.
     */
    public static final List<String> supportVersionList = Arrays.asList(
            "1.4.0",
            "1.4.0",
            "1.4.0",
            "1.4.0",
            "1.4.0",
            "1.4.0",
            "1.4.0",
            "1.4.0",
            "3.9.5",
            "3.9.5",
            "4.2.4",
            "4.2.2",
            "4.3.1"
    );


    //VigorMesh Group Operation
    public static final int ACL_FOR_EACH_BATCH = 64;

    public static int total_mesh_client_nums = 0;

    /**
     * This field has no initializer, so it is null until a caller assigns a map, unlike the list
     * below it, which starts empty.
     */
    public static HashMap<String,mesh_node_element> Mesh_mac_device_name_list;
    public static ArrayList<Integer> group_ap_nodes_num_of_wlan_array = new ArrayList<>();

    /**
     * A plain holder whose fields start with defaults rather than null: empty strings, hop 1, not
     * alive and not root. An element can therefore be read before every field has been filled.
     */
    public static class group_ap_node_element{
        public boolean is_alive = false;
        public String model_name = "";
        public String device_name = "";
        public String mac = "";
        public String ip = "";
        public int up_time = 0;
        public String device_status = "";
        public int  hop = 1;
        public boolean is_root = false;
        public String web_status = "";
        public String wlan_number = "";
        public String username = "";
        public String password = "";
        public int client_total = 0;
    }

    /**
     * One mesh node built from a comma-separated record. The fields come in this order: alive
     * flag, model ID, device name, MAC, up time, client count, status, hop, uplink MAC and uplink
     * link type. An optional tail follows with uplink channel, uplink RSSI, downlink count and
     * downlink data. Numeric fields that are "NULL" or unparsable fall back to 0, or -1 for hop,
     * instead of throwing.
     */
    public static class mesh_node_element {

        public mesh_node_element(String raw_data){
            Log.d("VigorAP", "General Property: mesh_node_element raw_data:" + raw_data);
            // split drops trailing empty strings, so a record ending in empty fields yields a
            // shorter array. Indexes 0 to 9 are read unconditionally, so a record with fewer than
            // ten fields throws ArrayIndexOutOfBoundsException.
            String[] element = raw_data.split(",");

            Log.d("VigorAP", "General Property: mesh_node_element element size:" + element.length);

            // Starts as "Offline", and the constructor never changes it, so any other status has
            // to be written by a caller.
            web_status = "Offline";

            // Any value other than exactly "0" counts as alive, including "NULL" or an empty
            // field.
            is_alive = !element[0].equals("0");

            model_id = element[1];
            // Resolved through the String overload, so a non-numeric ID yields "Unknown" while the
            // raw text stays in model_id.
            model_name = convet_id2string(element[1]);
            device_name = element[2];
            mac = element[3];

            // Both "NULL" and an empty field become 0, and any other unparsable text also ends at
            // 0 through the catch.
            if (element[4].equals("NULL") || element[4].equals(""))
                up_time = 0;
            else{

                try {
                    up_time = Integer.parseInt(element[4]);
                }catch (NumberFormatException e){
                    Log.d("VigorAP", "General Property: mesh_node_element() up_time is not int");
                    up_time = 0;
                }
            }
            // Follows the same rules as up_time: "NULL", empty or non-numeric text gives 0.
            if (element[5].equals("NULL") || element[5].equals(""))
                client_num = 0;
            else {

                try {
                    client_num = Integer.parseInt(element[5]);
                }catch (NumberFormatException e){
                    Log.d("VigorAP", "General Property: mesh_node_element() client_num is not int");
                    client_num = 0;
                }
            }
            device_status = element[6];
            // Only "NULL" is special-cased here. An empty field fails parsing and also ends as -1,
            // a value that keeps is_root false.
            if (element[7].equals("NULL"))
                hop = -1;
            else {

                try {
                    hop = Integer.parseInt(element[7]);
                }catch (NumberFormatException e){
                    Log.d("VigorAP", "General Property: mesh_node_element() hop is not int");
                    hop = -1;
                }
            }
            uplink_mac = element[8];
            Log.d("VigorAP", "General Property: mesh_node_element() uplinkmac=" + element[8]);
            uplink_link_type = element[9];

            // Once the array has more than 10 fields, indexes 11 and 12 are read too, so such a
            // record must carry at least 13 fields.
            if (element.length > 10) {
                uplink_channel = element[10];
                uplink_rssi = element[11];

                // When the count is "NULL", downlink_mac_list is never created and stays null. Any
                // other value gets a list, even one that fails to parse and becomes 0, and the
                // list is empty when the count is 0 or less.
                if (element[12].equals("NULL"))
                    downlink_num = 0;
                else {

                    try {
                        downlink_num = Integer.parseInt(element[12]);
                    }catch (NumberFormatException e){
                        Log.d("VigorAP", "General Property: mesh_node_element() downlink_num is not int");
                        downlink_num = 0;
                    }

                    downlink_mac_list = new ArrayList<>();
                    // A positive count reads index 13, so the record then needs at least 14
                    // fields.
                    for (int i = 0; i < downlink_num; i++)
                        downlink_mac_list.add(element[13] + i);
                }
            } else Log.d("VigorAP", "General Property: TR069 Format is wrong, size <=10");

            // A node is root only when all three hold: hop is exactly 0, the uplink MAC is the
            // literal "NULL", and the node is alive. A hop that fell back to -1, or any other
            // uplink text, leaves it false.
            if (hop == 0 && uplink_mac.equals("NULL") && is_alive)
                is_root = true;
            else
                is_root = false;

            Log.d("VigorAP", "General Property: mesh_node_element Handle Finish");
        }
        public boolean is_alive;

        public String model_name;

        public String model_id;

        public String device_name;

        public String mac;

        public int up_time;

        public int client_num;

        public String device_status;

        /**
         * Set to -1 when field 7 was "NULL" or unparsable.
         */
        public int  hop;

        public String uplink_mac;

        public String uplink_link_type;

        public String uplink_channel;

        public String uplink_rssi;

        public int downlink_num;

        public boolean is_root;

        /**
         * Null when the downlink count field was "NULL" or the record had 10 or fewer fields.
         */
        public ArrayList<String> downlink_mac_list;

        public String web_status;
    }

    /**
     * AP Information
     */
    public static class ap_info {
        /**
         * Not set by the constructor, so it is null until a caller assigns it.
         */
        public String deviceName;

        /**
         * MAC address of the AP
         */
        public String MAC;

        /**
         * Port number of the AP
         */
        public int Port;

        /**
         * IP address of the AP
         */
        public String IP;

        /**
         * Model name of the AP
         */
        public String Model;

        public String operaion_mode;

        public String HTTP_Port;

        public String HTTPS_Port;

        public String TR069_suffix_URL;

        public String Is_Router;

        /**
         * Default AP information constructure
         *
         * @param model Model name of the AP
         * @param ip    IP address of the AP
         * @param mac   MAC address of the AP
         * @param port  Port number of the AP
         */
        public ap_info(String model, String ip, String mac, int port,String opmode,String http_port,String https_port,String tr069_suffix_url,String is_router) {
            this.MAC = mac;
            this.Port = port;
            this.IP = ip;
            this.Model = model;
            this.operaion_mode = opmode;
            this.HTTP_Port = http_port;
            this.HTTPS_Port = https_port;
            this.TR069_suffix_URL = tr069_suffix_url;
            this.Is_Router = is_router;
        }

    }
}
