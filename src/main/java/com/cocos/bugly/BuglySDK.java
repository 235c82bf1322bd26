package com.cocos.bugly;

import android.app.Activity;

import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * Lazily created on the first getInstance call; later calls return the same object.
 */
public class BuglySDK {

    private static BuglySDK mInstance;
    private static String TAG = "BuglyService";

    public static BuglySDK getInstance() {
        if (mInstance == null) {
            mInstance = new BuglySDK();
        }
        return mInstance;
    }

    /**
     * Starts Bugly's crash report. With a null appId (no bugly_id meta-data) nothing is started.
     */
    public void initSdk(Activity activity, String appId) {
        if (appId == null) {
            return;
        }
        CrashReport.initCrashReport(activity.getApplicationContext(), appId, false);
    }

    /**
     * Posts an error that the game caught, such as a JS error (category 5), with its message and
     * stack.
     */
    public void logError(int category, String errorType, String errorMsg, String stack) {
        CrashReport.postException(category, errorType, errorMsg, stack, null);
    }

    /**
     * Adds a line to Bugly's log, which goes up with the next report.
     */
    public void log(String log) {
        BuglyLog.i(TAG, log);
    }
}
