/*
 * Holds what is shown for one station: name, SSID, signal level, band type, rates, byte counts and
 * selection flags. It is Parcelable, so it can be passed between Android components. Rates and
 * byte counts are kept as strings and default to "0". The Parcel constructor reads the fields in
 * the same order that writeToParcel writes them. bandType is not part of that sequence, so an item
 * rebuilt from a Parcel has bandType 0.
 */
package com.Altabex.altabex.vigormesh;

import android.os.Parcel;
import android.os.Parcelable;

public class StationListItem implements Parcelable {

    private int signalLevel = 0;
    private int bandType;
    private String name = "";
    private String SSID = "";
    private String txRate = "0";
    private String rxRate = "0";
    private String txBytes = "0";
    private String rxBytes = "0";
    private String index = "";
    private String mac = "00:00:00:00:00:00";
    private String hexIndex = "";
    private boolean myStation = false;
    private boolean groupMember = false;
    private boolean showCheckBox = true;

    /**
     * Leaves every field at its declared default, with bandType 0 as Java's int default and
     * showCheckBox true.
     */
    public StationListItem(){

    }

    /**
     * showCheckBox keeps its default of true. The five-argument constructor below is the one that
     * can set it to false.
     */
    public StationListItem(String name, String mac, String hexIndex, boolean myStation){

        this.name = name;
        this.mac = mac;
        this.hexIndex = hexIndex;
        this.myStation = myStation;

    }

    public StationListItem(String name, String mac, String hexIndex, boolean myStation, boolean showCheckBox){

        this.name = name;
        this.mac = mac;
        this.hexIndex = hexIndex;
        this.myStation = myStation;
        this.showCheckBox = showCheckBox;
    }

    /**
     * The reads must match writeToParcel one for one in order and type. If a field is added to
     * only one side, or inserted at a different position, every later field is read as the wrong
     * value.
     */
    protected StationListItem(Parcel in) {
        signalLevel = in.readInt();
        name = in.readString();
        SSID = in.readString();
        txRate = in.readString();
        rxRate = in.readString();
        txBytes = in.readString();
        rxBytes = in.readString();
        index = in.readString();
        mac = in.readString();
        hexIndex = in.readString();
        // Each flag travels as one byte, and any nonzero byte reads back as true.
        myStation = in.readByte() != 0;
        groupMember = in.readByte() != 0;
        showCheckBox = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(signalLevel);
        dest.writeString(name);
        dest.writeString(SSID);
        dest.writeString(txRate);
        dest.writeString(rxRate);
        dest.writeString(txBytes);
        dest.writeString(rxBytes);
        dest.writeString(index);
        dest.writeString(mac);
        dest.writeString(hexIndex);
        // For example, myStation true is written as the byte 1 and false as 0. The three flag
        // bytes come after the nine int and string values.
        dest.writeByte((byte) (myStation ? 1 : 0));
        dest.writeByte((byte) (groupMember ? 1 : 0));
        dest.writeByte((byte) (showCheckBox ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled data carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable needs a public static field named CREATOR; a Parcel uses it to rebuild items and
     * arrays of items.
     */
    public static final Creator<StationListItem> CREATOR = new Creator<StationListItem>() {
        @Override
        public StationListItem createFromParcel(Parcel in) {
            return new StationListItem(in);
        }

        @Override
        public StationListItem[] newArray(int size) {
            // Returns an array of the requested size with every slot null, for the Parcel to fill.
            return new StationListItem[size];
        }
    };

    public void setSignalLevel( int signalLevel ){
        this.signalLevel = signalLevel;
    }

    /**
     * The value set here is not written to a Parcel, so it is lost when the item is passed that
     * way.
     */
    public void setBandType( int bandType ){
       this.bandType = bandType;
    }

    public void setName( String name ) {
        this.name = name;
    }

    public void setSSID( String SSID ) {
        this.SSID = SSID;
    }

    public void setTxRate( String txRate ) {
        this.txRate = txRate;
    }

    public void setRxRate( String rxRate ) {
        this.rxRate = rxRate;
    }

    public void setTxBytes( String txBytes){
        this.txBytes = txBytes;
    }

    public void setRxBytes( String rxBytes){
        this.rxBytes = rxBytes;
    }

    public void setIndex( String index ){
        this.index = index;
    }

    public void setMac( String mac ){
        this.mac = mac;
    }

    public void setMyStation( boolean myStation ){
        this.myStation = myStation;
    }

    public void setShowCheckBox ( boolean showCheckBox ){
        this.showCheckBox = showCheckBox;
    }

    public void setHexIndex( String hexIndex ){this.hexIndex = hexIndex;}

    public void setGroupMember( boolean groupMember ){
        this.groupMember = groupMember;
    }

    public int getSignalLevel(){
        return signalLevel;
    }

    public int getBandType(){
        return bandType;
    }

    public String getName(){
        return name;
    }

    public String getSSID(){
        return SSID;
    }

    public String getTxRate(){return txRate;}

    public String getRxRate(){
        return rxRate;
    }

    public String getTxBytes(){
        return txBytes;
    }

    public String getRxBytes(){
        return rxBytes;
    }

    public String getIndex(){ return index;}

    public String getMac(){ return mac;}

    public boolean isMyStation(){
        return myStation;
    }

    public String getHexIndex(){
        return hexIndex;
    }

    public boolean isGroupMember(){
        return groupMember;
    }

    public boolean isShowCheckBox(){
        return showCheckBox;
    }

}
