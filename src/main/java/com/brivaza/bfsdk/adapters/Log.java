package com.brivaza.bfsdk.adapters;

/**
 * Static logging through android.util.Log. The one-argument forms use the tag "bfsdk".
 */
public class Log {

    private static final String TAG = "bfsdk";

    public static void debug(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void error(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void error(String message) {
        error(TAG, message);
    }
}
