/*
 * Decodes a byte array as UTF-8 text, logging and returning null if the charset lookup throws.
 */
package com.quavador.aimusic.utils;

import com.quavador.ailog.AILog;

import java.io.UnsupportedEncodingException;

public class StringUtil {
    private static final String TAG = "AIMUSIC-StringUtil";

    public static  String bytesToString(byte[] arr) {
        String s = null;
        try {
            s = new String(arr, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AILog.e(StringUtil.TAG, e.toString());
        }
        return s;
    }
}
