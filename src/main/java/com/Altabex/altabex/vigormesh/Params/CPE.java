package com.Altabex.altabex.vigormesh.Params;

/**
 * A device row of the CPEList table. Only the MAC is read.
 */
public class CPE {
    private String mac;

    /**
     * Every column is accepted, but only the MAC is kept.
     */
    public CPE(String name, String series, String ip, String mac, int port, String username, String password, int id) {
        this.mac = mac;
    }

    public String getMAC() {
        return mac;
    }
}
