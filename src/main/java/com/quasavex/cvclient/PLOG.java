package com.quasavex.cvclient;

import android.util.Log;

/**
 * 简单的日志封装，按TraceLevel决定打印的级别。
 */
public class PLOG {

    static boolean isInit = false;

    private static final int TRACE_LEVEL = 27;


    static public int TraceLevel = 0;


    public static void D(String className, String msg) {
        if (!isInit)
            getConfigTraceLevel();

        if (TraceLevel > 2)
            Log.d(className, msg);
    }


    public static void E(String className, String msg) {
        if (!isInit)
            getConfigTraceLevel();

        Log.e(className, msg);
    }

    public static void I(String className, String msg) {
        if (!isInit)
            getConfigTraceLevel();

        if (TraceLevel > 1)
            Log.i(className, msg);
    }

    public static void W(String className, String msg) {
        if (!isInit)
            getConfigTraceLevel();

        if (TraceLevel > 0)
            Log.w(className, msg);
    }

    //默认不打印debug级别的。
    public static void getConfigTraceLevel() {

        // Overwrites any TraceLevel assigned before the first log call.
        TraceLevel = 2;
        isInit = true;
    }

}
