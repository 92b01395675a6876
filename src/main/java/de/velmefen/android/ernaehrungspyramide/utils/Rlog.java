/*
 * Every method checks the flag on each call, so with Global.DEBUG off nothing reaches the system
 * log.
 */
package de.velmefen.android.ernaehrungspyramide.utils;

import android.util.Log;

/**
 * Static logging wrapper: forwards to android.util.Log while Global.DEBUG is set.
 */
public class Rlog {

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before logging.
        if (Global.DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        if (Global.DEBUG) Log.v(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (Global.DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable throwable) {
        // A throwable without a message logs "null" as its text, but the stack trace is still
        // passed along.
        if (Global.DEBUG) Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }
}
