/*
 * Stand-in for the Bugly crash-report SDK (com.tencent.bugly:crashreport). Maven Central serves it
 * only as an AAR and it reports to Bugly's servers: this logs (tag "CrashReport") what it would
 * upload, and drops reports made before init.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {
    static final String TAG = "CrashReport";
    static String appId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        CrashReport.appId = appId;
        Log.i(TAG, "init appId=" + appId);
    }

    public static void postException(int category, String errorType, String errorMsg, String stack,
            Map<String, String> extraInfo) {
        if (appId == null) {
            Log.w(TAG, "not initialized, report dropped: " + errorType);
            return;
        }
        Log.i(TAG, "upload category=" + category + " type=" + errorType + " msg=" + errorMsg
                + " stack=" + stack + " extra=" + extraInfo);
    }
}
