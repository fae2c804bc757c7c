/*
 * Public-field holder for one parameter-set record: start and end times, status, name-value detail
 * pairs, mac, page and key.
 */
package com.Altabex.altabex.vigormesh.Params;

import android.util.Pair;

import java.util.ArrayList;

public class SetParamInfo {
    public String startTime,endTime;
    public String status;
    public ArrayList<Pair<String, String>> detailData;
    public String mac;
    public String page;

    public int key;

}
