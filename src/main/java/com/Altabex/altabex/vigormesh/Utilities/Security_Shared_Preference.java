/*
 * Keeps string values in the given SharedPreferences encrypted with AEStool and decrypts them when
 * they are read back, logging each step under the "VigorAP" tag.
 */
package com.Altabex.altabex.vigormesh.Utilities;

import android.content.SharedPreferences;
import android.util.Log;

import com.Altabex.altabex.vigormesh.Params.AEStool;

public class Security_Shared_Preference {
    private AEStool m_AES_tool = new AEStool() ;
    private SharedPreferences m_sharedpreferences ;
    private String sKey = "AES_KEY_PLACEHOLDER";
    private String ivParameter = "AES_IV_PLACEHOLDER";

    public Security_Shared_Preference(SharedPreferences m_sp){
        m_sharedpreferences = m_sp ;
    }
    /**
     * If encryption throws, nothing is written. commit() writes synchronously, and its result only
     * picks a log line; the caller is not told.
     */
    public void save_String_value(String key ,String value){
        String encrypt_src = "" ;
        try{
            encrypt_src = m_AES_tool.encrypt(value) ;
            Log.d("VigorAP","Security_Shared_Preference() encrypted");
        }catch(Exception ex){
            Log.e("VigorAP","Security_Shared_Preference(): encrypt failed="+ex.toString());
            return ;
        }
        boolean result = m_sharedpreferences.edit().putString(key,encrypt_src).commit();
        if(result)
            Log.d("VigorAP","Security_Shared_Preference()");
        else
            Log.d("VigorAP","Security_Shared_Preference()");
    }
    /**
     * A missing key, a stored empty string and a decryption failure all return "", so callers
     * cannot tell these cases apart.
     */
    public String get_String_value( String key){

        String encrypt_str = m_sharedpreferences.getString(key,"");
        String value = "";
        if(encrypt_str != null && !encrypt_str.equals("")){
            try{
                Log.d("VigorAP","Security_Shared_Preference(): decrypting stored value");
                value = m_AES_tool.decrypt(encrypt_str) ;
            }catch(Exception ex){
                Log.e("VigorAP","Security_Shared_Preference(): encrypt failed="+ex.toString());
                return "" ;
            }
        }
        return value;
    }
    void save_Int_value(){

    }
    void get_Int_value(){

    }
    void save_Float_value(){

    }
    void get_Float_value(){

    }
    void save_Boolean_value(){

    }
    void get_Boolean_value(){

    }


}
