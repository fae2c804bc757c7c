/*
 * Mutable holder for one profile. The constructor fixes the six values needed to reach the device:
 * name, type, address, port, account and password. Those six have getters only. The row id, device
 * details and the two status flags are filled in afterwards through setters.
 */
package com.Altabex.altabex.vigormesh;

/**
 * One saved AP profile: a row of the profile_info table, plus the online and connecting flags the
 * profile list shows while it probes the devices.
 */
public class Profile {

    /**
     * The constructor does not set this, so it stays 0 until setId stores the row's key.
     */
    private int id;
    private String name;
    private String deviceType;
    private String ipDomainName;
    private int port;
    private String username;
    private String password;
    /**
     * mac, model and deviceName start as empty strings, while opMode starts as null, so a caller
     * of getOpMode sees null until setOpMode runs.
     */
    private String mac = "";
    private String opMode;
    private String model = "";
    private String deviceName = "";
    /**
     * Both status flags start false and are changed only by their setters; neither depends on the
     * other or on the stored connection data.
     */
    private boolean online = false;
    private boolean connecting = false;

    public Profile(String name, String deviceType, String ipDomainName, int port, String username, String password) {
        this.name = name;
        this.deviceType = deviceType;
        this.ipDomainName = ipDomainName;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getIpDomainName() {
        return ipDomainName;
    }

    public int getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getOpMode() {
        return opMode;
    }

    public void setOpMode(String opMode) {
        this.opMode = opMode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }
}
