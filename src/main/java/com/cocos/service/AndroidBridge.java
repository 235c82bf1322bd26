/*
 * Static entry points over the Android platform and the game's SDK wrappers, all sharing one
 * activity that init stores. init must run before the rest: the clipboard, meta-data, package,
 * emulator, share and restart helpers dereference mainActivity directly. Tracking calls go through
 * ServiceManager, which resolves each SDK by reflection, while crash reporting, device id and
 * photo saving use their singletons directly. getGoogleID answers asynchronously by calling back
 * into JavaScript with getGoogleAdIdRet instead of returning a value.
 */
package com.cocos.service;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import app.bridge.AdvertisingId;
import app.bridge.DeviceId;
import app.bridge.PhotoSaver;
import app.bridge.NativeBridge;
import app.bridge.SdkConfig;
import app.bridge.ShareHelper;

import com.cocos.bugly.BuglySDK;
import com.cocos.lib.GlobalObject;
import com.snail.antifake.jni.EmulatorDetectUtil;

import java.util.concurrent.Executors;

public class AndroidBridge {

    /**
     * Set only by init; null before it, so each method that reads it throws until then.
     */
    private static Activity mainActivity;

    public static String adjust_getAdId() {
        return ServiceManager.Inst().adjust_getAdId();
    }

    public static void adjust_logEvent(String eventValue) {
        ServiceManager.Inst().adjust_logEvent(eventValue);
    }

    public static String appsflyer_getAdId() {
        return ServiceManager.Inst().appsflyer_getAdId();
    }

    public static void appsflyer_logEvent(String eventValue) {
        ServiceManager.Inst().appsflyer_logEvent(eventValue);
    }

    public static boolean clipboardCopy(final String text) {
        // The copy runs on a fresh thread that prepares its own Looper, and true is returned
        // before the clip is set, so the result does not confirm the copy.
        new Thread(new Runnable() {
            public void run() {
                Looper.prepare();
                ClipboardManager clipboard = (ClipboardManager) AndroidBridge.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text", text);
                clipboard.setPrimaryClip(clip);
            }
        }).start();
        return true;
    }

    public static String clipboardPaste() {
        ClipboardManager clipboard = (ClipboardManager) AndroidBridge.mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only the first item is read, coerced to text so non-text clips still give a string; an
        // empty or absent clip gives "".
        if (clip != null && clip.getItemCount() > 0) {
           return clip.getItemAt(0).coerceToText(AndroidBridge.mainActivity).toString();
        }
        return "";
    }

    public static void crash_error(String jsName, String error) {
        // Passes level 5 and category "JSError" with the script name and message to Bugly.
        BuglySDK.getInstance().logError(5, "JSError", jsName, error);
    }

    public static void crash_log(String log) {
        BuglySDK.getInstance().log(log);
    }

    public static void facebook_init(String appId, String appName) {
        ServiceManager.Inst().facebook_init(mainActivity, appId, appName);
    }

    public static void facebook_logEvent(String eventValue) {
        ServiceManager.Inst().facebook_logEvent(eventValue);
    }

    public static void facebook_login() {
        ServiceManager.Inst().facebook_login();
    }

    public static void facebook_logout() {
        ServiceManager.Inst().facebook_logout();
    }

    public static void facebook_share(String json) {
        ServiceManager.Inst().facebook_share(json);
    }

    public static String getAndroidID()
    {
        return DeviceId.getInstance().getIdString();
    }

    public static int getVersion()
    {
        return SdkConfig.version;
    }

    public static String getChannel()
    {
        return SdkConfig.channel;
    }

    public static void getGoogleID() {
        try
        {
            // Each call builds a new single-thread executor so the advertising id lookup runs off
            // the caller's thread; the result reaches script as getGoogleAdIdRet, with "" when the
            // lookup throws.
            Executors.newSingleThreadExecutor().execute(new Runnable() {
                public void run() {
                    try
                    {
                        Context context = mainActivity.getApplicationContext();
                        String adId = AdvertisingId.getAdvertisingId(context);
                        System.out.println("google ad id is" + adId);
                        NativeBridge.callJs("getGoogleAdIdRet", adId);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        NativeBridge.callJs("getGoogleAdIdRet", "");
                    }

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the manifest meta-data value as a string ("" + value makes a numeric entry such as
     * 123 come back as "123"), or null when the key is absent or the lookup throws.
     */
    public static String getMetaInfo(String key) {
        String metaData = null;
        Context context = mainActivity.getApplicationContext();
        try {
            String pkgName = context.getPackageName();
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
            if (null != ai && ai.metaData != null && ai.metaData.containsKey(key)) {
                metaData = "" + ai.metaData.get(key);
            } else {
                Log.d("getMetaData", "The meta-data key is not exists." + key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static String getPackageName()
    {
        Log.i("AndroidBridge", mainActivity.getPackageName());
        return mainActivity.getPackageName();
    }


    public static void init(Activity activity) {
        AndroidBridge.mainActivity = activity;
        // Bugly is started first with its id from manifest meta-data; then the device id is
        // loaded, PhotoSaver receives the activity and is registered for lifecycle callbacks, and
        // AppsFlyer and Adjust are started with their own meta-data ids, which are null when the
        // key is missing.
        BuglySDK.getInstance().initSdk(AndroidBridge.mainActivity, getMetaInfo("bugly_id"));
        DeviceId.getInstance().loadDeviceId(AndroidBridge.mainActivity);
        PhotoSaver.getInstance().setActivity(AndroidBridge.mainActivity);
        ServiceManager.Inst().addService(PhotoSaver.getInstance());
        ServiceManager.Inst().appsflyer_init(AndroidBridge.mainActivity, getMetaInfo("appsflyer_id"));
        ServiceManager.Inst().adjust_init(AndroidBridge.mainActivity, getMetaInfo("adjust_id"));
    }

    public static boolean isEmulator() {
        return EmulatorDetectUtil.isEmulator(AndroidBridge.mainActivity);
    }

    /**
     * An unknown package yields false; any installed package yields true regardless of what
     * GET_GIDS adds to the returned info.
     */
    public static boolean isInstallApp(String packageName) {
        PackageInfo packageInfo;
        try {
            packageInfo = mainActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        return packageInfo != null;
    }

    public static void nativeShare(String jsonStr)
    {
        ShareHelper.getInstance().shareFromJson(jsonStr, AndroidBridge.mainActivity);

    }

    /**
     * The worker thread relaunches the app's launch activity with CLEAR_TOP and then kills the
     * current process, while the calling thread finishes the activity at once without waiting for
     * it.
     */
    public static void restart() {
        new Thread() {
            public void run() {
                Intent intent = AndroidBridge.mainActivity.getPackageManager().getLaunchIntentForPackage(AndroidBridge.mainActivity.getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AndroidBridge.mainActivity.startActivity(intent);
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        mainActivity.finish();
    }

    public static void saveImageToPhoto(String path) {
        PhotoSaver.getInstance().requestSaveImage(path);
    }

    /**
     * Uses GlobalObject's activity, not mainActivity. lockMode is passed straight to
     * setRequestedOrientation.
     */
    public static void setOrientation(int lockMode) {
        GlobalObject.getActivity().setRequestedOrientation(lockMode);
    }


}
