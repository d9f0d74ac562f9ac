/*
 * Sends SDK log lines to android.util.Log behind a static debug switch that starts off;
 * setDebugMode is the only way to turn it on, and isDebugMode lets other helpers follow the same
 * switch.
 */
package com.wa.sdk.common.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The SDK's log: lines reach android.util.Log only in debug mode, except errors, which always do.
 * The three-argument forms put a sub tag in front of the message.
 */
public class LogUtil {

    private static boolean sDebugMode = false;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static boolean isDebugMode() {
        return sDebugMode;
    }

    public static void v(String tag, String msg) {
        if (sDebugMode) {
            // String.valueOf turns a null msg into the text "null", so Log is never handed a null
            // message.
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void v(String tag, String subTag, String msg) {
        // The sub tag forms only build the message and leave the debug check to the two-argument
        // overload, so the string is built even when nothing is logged.
        v(tag, withSubTag(subTag, msg));
    }

    public static void d(String tag, String msg) {
        if (sDebugMode) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String subTag, String msg) {
        d(tag, withSubTag(subTag, msg));
    }

    public static void i(String tag, String msg) {
        if (sDebugMode) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String subTag, String msg) {
        i(tag, withSubTag(subTag, msg));
    }

    public static void w(String tag, String msg) {
        if (sDebugMode) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String subTag, String msg) {
        w(tag, withSubTag(subTag, msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String subTag, String msg) {
        e(tag, withSubTag(subTag, msg));
    }

    /**
     * Gives "" for null; otherwise gives the whole trace as printStackTrace writes it, causes
     * included.
     */
    public static String getStackTrace(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * For example, subTag "WACPHelper" and msg "x" give "[WACPHelper] x"; a null part becomes the
     * text null through string concatenation.
     */
    private static String withSubTag(String subTag, String msg) {
        return "[" + subTag + "] " + msg;
    }
}
