/*
 * Holds one stored speed test result: an integer id plus the device MAC, test time, upload and
 * download speeds, latency and server name, all as strings. Values are set once in the constructor
 * and only read through the getters.
 */
package com.Altabex.altabex.vigormesh;

public class SpeedRecord {
    private int id;
    private String device_mac;
    private String test_time;
    private String upload_speed;
    private String download_speed;
    /**
     * These empty-string initialisers are overwritten, because the constructor assigns every
     * field.
     */
    private String speed_latency = "";
    private String speed_server = "";

    public SpeedRecord(int id, String device_mac, String test_time, String upload_speed, String download_speed,
                       String speedLatency, String speedServer) {
        this.id = id;
        this.device_mac = device_mac;
        this.test_time = test_time;
        this.upload_speed = upload_speed;
        this.download_speed = download_speed;
        this.speed_latency = speedLatency;
        this.speed_server = speedServer;
    }

    public int getId() {
        return id;
    }

    public String getDevice_mac() {
        return device_mac;
    }

    public String getTest_time() {
        return test_time;
    }

    public String getUpload_speed() {
        return upload_speed;
    }

    public String getDownload_speed() {
        return download_speed;
    }

    public String getSpeed_latency() {
        return speed_latency;
    }

    public String getSpeed_server() {
        return speed_server;
    }
}
