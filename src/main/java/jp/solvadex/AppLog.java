package jp.solvadex;

import android.util.Log;

/**
 * The app's log, written to android.util.Log under one tag.
 */
public class AppLog {
    public static final String TAG = "solvadex";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
