/*
 * Stand-in for the Bugly crash-report SDK's log (com.tencent.bugly:crashreport): records each line
 * in the log under CrashReport's tag, where a report would carry it up.
 */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {

    public static void i(String tag, String msg) {
        Log.i(CrashReport.TAG, "log " + tag + ": " + msg);
    }
}
