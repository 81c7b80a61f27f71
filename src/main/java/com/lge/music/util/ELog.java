package com.lge.music.util;

import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Logging facade over android.util.Log. Every line is prefixed with the calling class, method and
 * line, so the no-argument forms log just where they were called from.
 */
public class ELog {
    private static final String TAG = "MusicApp";
    private static final String ENTRY_TIME_TAG = "MusicApp_EntryTime";

    /**
     * Messages of LogEntryTimeModeI(msg, false) already logged; those are logged only once.
     */
    private static final Set<String> sLoggedOnce = new HashSet<String>();

    /**
     * "[Class.method():line] " of the first stack frame outside this class.
     */
    private static String getCaller() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            if (!ELog.class.getName().equals(element.getClassName())) {
                String className = element.getClassName();
                className = className.substring(className.lastIndexOf('.') + 1);
                return "[" + className + "." + element.getMethodName() + "():"
                        + element.getLineNumber() + "] ";
            }
        }
        return "";
    }

    public static void d() {
        Log.d(TAG, getCaller());
    }

    public static void d(String msg) {
        Log.d(TAG, getCaller() + msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, getCaller() + msg);
    }

    public static void e() {
        Log.e(TAG, getCaller());
    }

    public static void e(String msg) {
        Log.e(TAG, getCaller() + msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, getCaller() + msg);
    }

    public static void w() {
        Log.w(TAG, getCaller());
    }

    public static void w(String msg) {
        Log.w(TAG, getCaller() + msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, getCaller() + msg);
    }

    public static void i() {
        Log.i(TAG, getCaller());
    }

    public static void i(String msg) {
        Log.i(TAG, getCaller() + msg);
    }

    public static void v(String msg) {
        Log.v(TAG, getCaller() + msg);
    }

    /**
     * Logs with the file and method named by the caller instead of the stack.
     */
    public static void LogI(String file, String method, String msg) {
        Log.i(TAG, "[" + file + " " + method + "()] " + msg);
    }

    public static void LogD(String file, String method, String msg) {
        Log.d(TAG, "[" + file + " " + method + "()] " + msg);
    }

    public static void LogEntryTimeModeI(String msg) {
        LogEntryTimeModeI(msg, true);
    }

    /**
     * Marks a step of the screen entry with the uptime in ms. With everyTime false a message is
     * logged only the first time (e.g. the first dispatchDraw, not every frame).
     */
    public static void LogEntryTimeModeI(String msg, boolean everyTime) {
        if (!everyTime) {
            synchronized (sLoggedOnce) {
                if (!sLoggedOnce.add(msg)) {
                    return;
                }
            }
        }
        Log.i(ENTRY_TIME_TAG, msg + " : " + SystemClock.uptimeMillis() + " ms");
    }

    /**
     * "{key=value}", for logging one named value.
     */
    public static String getHashMap(String key, Object value) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(key, value);
        return map.toString();
    }
}
