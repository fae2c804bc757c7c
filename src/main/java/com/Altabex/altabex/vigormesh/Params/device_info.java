/*
 * Keeps the connection settings of the current device: IP, MAC, credentials, operation mode,
 * ports, TR-069 URL parts, model, a new-device flag, a key and the hash-password settings. Every
 * field is static, so all instances, including ones made with the full constructor, read and write
 * one shared set of values, and the last writer wins. Getters return the stored values, except
 * get_tr069_url, which builds the URL from the current protocol, IP, int port and suffix on each
 * call.
 */
package com.Altabex.altabex.vigormesh.Params;

import android.app.Application;

public class device_info extends Application {
    /**
     * Static, so a value set through any instance is seen through every other; these defaults hold
     * until a setter or the full constructor replaces them.
     */
    private static String device_ip = "";
    private static String device_mac = "00-00-00-00-00-00";
    private static String device_account = "admin";
    private static String device_pwd = "admin";
    private static String device_operation_mode = "";
    private static String device_http_port = "";
    private static String device_https_port = "";
    private static String device_tr069_suffix_url = "";
    private static int device_port=0;
    private static String device_model="";
    private static String tr069_protocol="https";
    private static String tr069_url="";

    private static boolean new_device = false;
    private static String dvi_fuu_key = "";

    private static boolean open_hash_pw_feature = false;
    private static String hash_password = "";
    /**
     * Overwrites nine shared fields at once; model, protocol, new-device flag, key and the hash
     * settings keep whatever values they already had.
     */
    public device_info(String ip, String mac, String account, String pwd, String operation_mode,int port, String http_port, String https_port, String suffix_url) {
        super();
        device_ip = ip;
        device_mac = mac;
        device_account = account;
        device_pwd = pwd;
        device_operation_mode = operation_mode;
        device_port = port;
        device_http_port = http_port;
        device_https_port = https_port;
        device_tr069_suffix_url = suffix_url;
    }
    public device_info() {
        super();
    }
    public String get_device_ip() {
        return device_ip;
    }
    public String get_device_mac() {
        return device_mac;
    }
    public String get_device_account() {
        return device_account;
    }
    public String get_device_pwd() {
        return device_pwd;
    }
    public String get_hash_password() {return hash_password; }
    public String get_device_operation_mode() {
        return device_operation_mode;
    }
    /**
     * The int port is the one used in the TR-069 URL; the HTTP and HTTPS ports are kept separately
     * as strings and do not affect it.
     */
    public int get_device_port() { return device_port; }
    public String get_device_http_port() { return device_http_port; }
    public String get_device_https_port() {
        return device_https_port;
    }
    public String get_device_model() { return device_model; }
    /**
     * Rebuilds the URL on every call, so changes made through the setters take effect at once, and
     * the stored tr069_url only holds the last result. With the defaults and only the IP set, the
     * result ends in ":0", because the port is still 0 and the suffix is empty.
     */
    public String get_tr069_url() {
        tr069_url = tr069_protocol + "://" + device_ip + ":" + device_port + device_tr069_suffix_url;
        return tr069_url;
    }

    public String get_tr069_protocol() {
        return tr069_protocol;
    }
    public boolean is_new_device() { return new_device; }
    public void set_device_ip(String ip) {
        device_ip = ip;
    }
    public void set_device_mac(String mac) {
        device_mac = mac;
    }
    public void set_device_account(String account) {
        device_account = account;
    }
    public void set_device_pwd(String pwd) {
        device_pwd = pwd;
    }
    public void set_device_device_operation_mode(String operation_mode) {
        device_operation_mode = operation_mode;
    }
    public void set_device_port(int port) { device_port = port; }
    public void set_device_model(String model) { device_model = model; }
    public void set_device_http_port(String http_port) { device_http_port = http_port; }
    public void set_device_https_port(String https_port) {
        device_https_port = https_port;
    }
    public void set_device_tr069_suffix_url(String suffix_url) {
        device_tr069_suffix_url = suffix_url;
    }
    public void set_new_device(boolean isnew) {
        new_device = isnew;
    }
    /**
     * The value is placed before "://" exactly as given, so pass only the scheme, for example
     * "http", without the separator.
     */
    public void set_tr069_protocol(String protocol) {
        tr069_protocol = protocol;
    }

    public String get_fuu_key(){return dvi_fuu_key; }
    public void set_fuu_key(String key) {dvi_fuu_key = key; }

    public void set_hash_password(String hash_pw) {
        hash_password = hash_pw;
    }

    public boolean get_hash_feature() {
        return open_hash_pw_feature;
    }

    /**
     * Only stores the flag; get_hash_feature returns it, and nothing here changes which password
     * is returned.
     */
    public void set_hash_feature(boolean bHashFeature) {
        open_hash_pw_feature = bHashFeature;
    }
}
