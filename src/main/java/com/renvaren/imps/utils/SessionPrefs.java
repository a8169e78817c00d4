/*
 * Stores session values in the private preferences file named by sessionNameKey. Each value is
 * encrypted with AesCipher on write and decrypted on read with the same fixed key string, so the
 * key names listed as fields round-trip through putEncryptedPref and getEncryptedPref.
 */
package com.renvaren.imps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvaren.imps.crypto.AesCipher;

public class SessionPrefs {

    public static String sessionNameKey="sessionName";
    public static String isFirstKey="isFirst";
    public static String custNoKey="custNo";
    public static String deviceIdKey="deviceId";
    public static String custNameKey="custName";
    public static String appThemeKey="appTheme";
    public static String appLangKey="appLang";
    public static String appMenuHexKey="appMenuHex";
    public static String sessionTimeoutKey ="sessionTimeout";
    public static String fcmTopicKey ="fcmtopic";


    /**
     * Any read or decrypt failure is printed and returns an empty string.
     */
    public static String getEncryptedPref(Context mContext, String key ) {

        String decryptedData="";
        try {
            SharedPreferences prefs =
                    mContext.getSharedPreferences(sessionNameKey,
                            Context.MODE_PRIVATE);
            String encData = prefs.getString(key, "");
            decryptedData=AesCipher.decrypt( encData, "00000000000000000000000000000000");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedData;
    }

    /**
     * Always returns an empty string, since decryptedData is never assigned. commit writes
     * synchronously, and failures are only printed.
     */
    public static String putEncryptedPref(Context mContext, String key, String value) {
        String decryptedData="";
        try {
            SharedPreferences pref = mContext.getSharedPreferences(sessionNameKey, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(key,AesCipher.encrypt(value,"00000000000000000000000000000000"));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedData;
    }

}
