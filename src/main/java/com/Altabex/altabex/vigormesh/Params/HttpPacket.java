package com.Altabex.altabex.vigormesh.Params;

import com.Altabex.altabex.vigormesh.Constants;
import com.Altabex.altabex.vigormesh.Soap.SoapMessage;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * One HTTP message as HttpUtilities.getMessage reads it: request method and URI, or status, plus
 * the headers it keeps and the body.
 */
public class HttpPacket {
    // Set by the screens before a session; shared by every packet.
    public static device_info caller_dvi;
    /**
     * These are plain statics, one value for all packets and threads. Set them before a Client
     * starts.
     */
    public static String user_password;

    private Constants.HttpMethod method;
    private String URI;
    private int status;
    /**
     * Stays 0 unless setLength is called, which is why getLength reports 0 for a missing header.
     */
    private int length = 0;
    private HashMap<String, String> headers = new HashMap<>();
    /**
     * The body starts as an empty array, not null, so isEmpty and getSoapMessage work before
     * setMessage.
     */
    private byte[] message = new byte[0];
    private SoapMessage soapMessage;

    public void setMethod(Constants.HttpMethod method) {
        this.method = method;
    }

    /**
     * Null when no request line was read, for example when the stream ended.
     */
    public Constants.HttpMethod getHttpType() {
        return method;
    }

    public void setURI(String URI) {
        this.URI = URI;
    }

    public String getURI() {
        return URI;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * The Content-Length, 0 when the header was absent.
     */
    public int getLength() {
        return length;
    }

    /**
     * digestAuth is the Client's try_hash_pw flag; it changes nothing here.
     */
    public void addHeader(String key, String value, boolean digestAuth) {
        // A repeated key replaces the earlier value, and keys are case-sensitive.
        headers.put(key, value);
    }

    public String getHeader(String key) {
        return headers.get(key);
    }

    public void setMessage(byte[] message) {
        this.message = message;
        // The cached parse is dropped so getSoapMessage reflects the new body.
        this.soapMessage = null;
    }

    public byte[] getRawMessage() {
        return message;
    }

    public boolean isEmpty() {
        // This looks at the body only, not the status or headers.
        return message.length == 0;
    }

    public SoapMessage getSoapMessage() {
        // The body is parsed as UTF-8 on the first call and reused after that.
        if (soapMessage == null) {
            soapMessage = new SoapMessage(new String(message, StandardCharsets.UTF_8));
        }
        return soapMessage;
    }
}
