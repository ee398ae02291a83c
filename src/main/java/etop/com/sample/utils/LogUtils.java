/*
 * Thin wrappers over android.util.Log, where several names share the same two paths: debug text
 * through Log.d, and errors or exceptions through Log.e. The Context arguments are accepted but
 * play no part.
 */
package etop.com.sample.utils;

import android.content.Context;
import android.util.Log;

/**
 * Logging used all over the app: debug lines, and exceptions with the key of the place they came
 * from. Everything goes to logcat; nothing is sent anywhere.
 */
public class LogUtils {

    private static final String TAG = "VinScan";

    private LogUtils() {
    }

    public static void logDebug(String tag, String message) {
        // String.valueOf turns a null message into "null" rather than passing null to Log.
        Log.d(tag, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        logDebug(tag, message);
    }

    public static void logError(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void logException(Throwable e) {
        // Uses the fixed VinScan tag and attaches the throwable, so its stack trace is printed.
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void printException(Throwable e) {
        logException(e);
    }

    public static void logException(Context context, String key, Throwable e) {
        // Here the key becomes the log tag in place of VinScan.
        Log.e(key, String.valueOf(e.getMessage()), e);
    }

    public static void reportException(Context context, String key, Throwable e) {
        logException(context, key, e);
    }

    public static void saveError(Context context, String key, Throwable e) {
        logException(context, key, e);
    }

    public static void reportException(Context context, String key, String message) {
        // This String overload logs only the message, with no stack trace.
        logError(key, message);
    }

    public static void reportCrash(Context context, String key, String message) {
        logError(key, message);
    }
}
