/*
 * Forwards a tag and message to Android's Log at error or debug level.
 */
package com.renvaren.imps.utils;

import android.util.Log;

public class LogUtils {

    public static void logError(String tag, String message) {
        Log.e(tag, message);

    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, message);

    }
}
