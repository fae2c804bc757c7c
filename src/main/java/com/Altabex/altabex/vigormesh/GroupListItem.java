/*
 * Plain mutable holder for one group entry: an index, a name, a client count and a stations
 * string, each read and written through its own getter and setter.
 */
package com.Altabex.altabex.vigormesh;

public class GroupListItem {

    /**
     * Fields start at 0 and empty strings, so an item whose setters were never called returns
     * those values rather than null.
     */
    private int index = 0;
    private String name = "";
    private int clientNum = 0;
    private String stations = "";

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public int getClientNum() {
        return clientNum;
    }

    public String getStations() {
        return stations;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClientNum(int clientNum) {
        this.clientNum = clientNum;
    }

    public void setStations(String stations) {
        this.stations = stations;
    }
}
