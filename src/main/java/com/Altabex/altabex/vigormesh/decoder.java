package com.Altabex.altabex.vigormesh;

import android.util.Log;

/**
 * Parses a Wi-Fi QR payload such as "WIFI:T:WPA;S:name;P:secret;" into type, SSID and password
 * fields.
 */
public class decoder {

    private String code_type = null;
    private String QR_ssid = null;
    private String QR_passward = null;
    private String QR_encypt = null;

    /**
     * Returns 0 on success and -1 on an unknown format or key. Any part after the first must be
     * key:value with a T, S, P or H key; the value may be empty. Fields not found keep their
     * earlier value, null on a fresh instance.
     */
    public int encypt(String cyphertext, String code_type)
    {
        if(code_type.equals("QR_CODE")) {
            //WIFI:T:nopass;P:;H:;S:Altabex Vigor Mesh Root,1234;
            Log.d("VigorAP", "decoder" + " cyphertext=" + cyphertext);
            // Splitting on ';' means an SSID or password containing a semicolon is cut short.
            String[] str0 = cyphertext.split(";");
            //WIFI:T:nopass
            //P:
            //H:
            //S:Altabex Vigor Mesh Root,1234
            String[] temp = str0[0].split(":", 3);

            if (!temp[0].equals("WIFI"))
                return -1;
            else {
                // The first part also carries the "WIFI" prefix, so its key is at index 1 and its
                // value, colons included, at index 2. An empty value, as in "P:", is kept as "".
                if (temp.length >= 2) {//e.g. "WIFI:T:WPA"    temp[1]=T, temp[2]=WPA
                    if(temp.length >= 3) {
                        if (temp[1].equals("T"))
                            QR_encypt = temp[2];
                        else if (temp[1].equals("S"))
                            QR_ssid = temp[2];
                        else if (temp[1].equals("P"))
                            QR_passward = temp[2];
                        else if (temp[1].equals("H"))
                            ;
                        else
                            return -1;
                    }

                    for (int i = 1; i < str0.length; i++)
                    {
                        // The limit 2 keeps an empty value such as "P:" as "" and keeps any
                        // colon inside the value.
                        String[] str1 = str0[i].split(":", 2);

                        if(str1.length >= 2) {
                            if (str1[0].equals("T"))
                                QR_encypt = str1[1];
                            else if (str1[0].equals("S"))
                                QR_ssid = str1[1];
                            else if (str1[0].equals("P"))
                                QR_passward = str1[1];
                            else if (str1[0].equals("H"))
                                ;
                            else
                                return -1;
                        }
                        else
                            return -1;
                    }
                    return 0;
                }
            }
        }
        else
            return -1;
        // Reached only when the first part is just "WIFI" with no key.
        return -1;
    }
    public String getQR_ssid(){
        return QR_ssid;
    }
    public String getQR_passward(){
        return QR_passward;
    }
    public String getQR_encypt(){
        return QR_encypt;
    }
}
