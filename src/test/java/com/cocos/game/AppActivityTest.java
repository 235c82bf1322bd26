/*
 * Robolectric tests that start AppActivity and check the static AndroidBridge calls and
 * ServiceManager routing. Results are read from outside effects: messages under the CrashReport,
 * AppsFlyer and CocosJS log tags, shared preferences, the shadow package manager, started intents
 * and content resolver inserts. build seeds a fixed Android ID before each activity is created,
 * and start runs the full setup. await polls while draining the main looper, so work posted back
 * to the main thread becomes visible. Static SdkConfig fields and the bridge's private
 * mainActivity are changed by some tests, which put them back in finally blocks.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import app.bridge.ActivityLifecycle;
import app.bridge.DeviceId;
import app.bridge.PhotoSaver;
import app.bridge.SdkConfig;

import com.cocos.service.AndroidBridge;
import com.cocos.service.ServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    /**
     * Written into secure settings before each build; androidIdIsDerivedFromDevice expects the
     * bridge ID to be the name-based UUID of these UTF-8 bytes.
     */
    private static final String ANDROID_ID = "5ac0ffee5ac0ffee";
    /**
     * appsflyerGivesIdAndSendsPurchase expects score to arrive as af_revenue=4.99 and currency as
     * af_currency=USD under the event name purchase_gold.
     */
    private static final String PURCHASE = "{\"event\":\"purchase_gold\",\"score\":4.99,\"currency\":\"USD\"}";

    /**
     * The ID is stored before buildActivity so that any lookup during onCreate sees it. The
     * controller comes back uncreated, so callers choose which lifecycle steps run.
     */
    private static ActivityController<AppActivity> build() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, ANDROID_ID);
        return Robolectric.buildActivity(AppActivity.class);
    }

    /**
     * setup() drives create, start, postCreate, resume and visible in order, so services
     * initialised in any of them have run when this returns.
     */
    private static AppActivity start() {
        return build().setup().get();
    }

    /**
     * Joins every message for the tag with newlines; with no messages the result is "", which
     * several tests assert to prove nothing was logged.
     */
    private static String logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.joining("\n"));
    }

    /**
     * Tries at most 250 times with a 20 ms sleep, about 5 seconds, idling the main looper each
     * time so posted callbacks run. It returns at once if the value is already non-null, and
     * returns null on timeout, which callers use to assert that nothing arrived.
     */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 250 && value.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return value.get();
    }

    /**
     * Returns the first CocosJS message that mentions the callback name, or null after the await
     * timeout.
     */
    private static String awaitJs(String callback) throws InterruptedException {
        return await(() -> ShadowLog.getLogsForTag("CocosJS").stream().map(l -> l.msg)
                .filter(m -> m.contains(callback)).findFirst().orElse(null));
    }

    @Test
    public void startInitsServices() {
        start();
        // The expected keys are the manifest's placeholder values, so these checks break if the
        // manifest gets real keys.
        assertTrue(logs("CrashReport").contains("init appId=your-bugly-app-id"));
        assertTrue(logs("AppsFlyer").contains("init devKey=your-appsflyer-dev-key"));
        assertTrue(logs("AppsFlyer").contains("logEvent app_open {}"));
        assertFalse(AndroidBridge.getAndroidID().isEmpty());
    }

    @Test
    public void lifecycleReachesEachServiceOnce() {
        List<String> calls = new ArrayList<>();
        // equals is answered by identity and not recorded, so a duplicate check through equals
        // finds the second add. Every other call is recorded, hashCode included, with 0 for
        // hashCode and null for the void lifecycle methods.
        ActivityLifecycle recorder = (ActivityLifecycle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ActivityLifecycle.class}, (proxy, m, args) -> {
                    if (m.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    calls.add(m.getName());
                    return m.getName().equals("hashCode") ? 0 : null;
                });
        // The recorder is added after create(), which is why onCreate is not in the expected list.
        ActivityController<AppActivity> controller = build().create();
        ServiceManager.Inst().addService(recorder);
        // Adding the same recorder twice must still yield each callback once, so the list below
        // fails if duplicates are kept.
        ServiceManager.Inst().addService(recorder);
        // restart() runs onRestart and then onStart, so onStart appears twice in the expected
        // order.
        controller.start().restoreInstanceState(new Bundle()).resume().pause()
                .saveInstanceState(new Bundle()).stop().restart().newIntent(new Intent());
        AppActivity activity = controller.get();
        // The controller does not drive these callbacks, so they are called directly in the order
        // the list expects.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        activity.onConfigurationChanged(new Configuration());
        activity.onLowMemory();
        activity.onBackPressed();
        controller.destroy();
        assertEquals(List.of("onStart", "onRestoreInstanceState", "onResume", "onPause",
                "onSaveInstanceState", "onStop", "onRestart", "onStart", "onNewIntent", "onActivityResult",
                "onRequestPermissionsResult", "onConfigurationChanged", "onLowMemory", "onBackPressed",
                "onDestroy"), calls);
    }

    @Test
    public void androidIdIsDerivedFromDevice() throws Exception {
        start();
        // nameUUIDFromBytes builds an MD5-based version 3 UUID, so the same Android ID always maps
        // to the same string.
        assertEquals(UUID.nameUUIDFromBytes(ANDROID_ID.getBytes("utf8")).toString(), AndroidBridge.getAndroidID());
    }

    @Test
    public void storedDeviceIdWins() {
        AppActivity activity = start();
        DeviceId derived = new DeviceId();
        // The first load must persist its derived ID under device_id in the local.byte
        // preferences.
        derived.loadDeviceId(activity);
        assertEquals(derived.getIdString(),
                activity.getSharedPreferences("local.byte", Context.MODE_PRIVATE).getString("device_id", null));
        String stored = UUID.randomUUID().toString();
        // commit() writes synchronously, so the next load reads the overwritten value; the test
        // then expects the stored ID to win over the derived one.
        activity.getSharedPreferences("local.byte", Context.MODE_PRIVATE).edit().putString("device_id", stored).commit();
        DeviceId restarted = new DeviceId();
        restarted.loadDeviceId(activity);
        assertEquals(stored, restarted.getIdString());
    }

    @Test
    public void missingAndroidIdGivesStoredId() {
        // Built without build(), so this test writes no Android ID; the result must still be a
        // canonical UUID, checked by parsing and printing it, and it must be persisted.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceId deviceId = new DeviceId();
        deviceId.loadDeviceId(activity);
        String id = deviceId.getIdString();
        assertEquals(UUID.fromString(id).toString(), id);
        assertEquals(id, activity.getSharedPreferences("local.byte", Context.MODE_PRIVATE).getString("device_id", null));
    }

    @Test
    public void versionAndChannelComeFromSdkConfig() {
        start();
        // Static fields outlive the test, so the finally block resets them to 1 and "".
        SdkConfig.version = 7;
        SdkConfig.channel = "store";
        try {
            assertEquals(7, AndroidBridge.getVersion());
            assertEquals("store", AndroidBridge.getChannel());
        } finally {
            SdkConfig.version = 1;
            SdkConfig.channel = "";
        }
    }

    @Test
    public void metaInfoAndPackageNameComeFromManifest() {
        start();
        assertEquals("your-adjust-app-token", AndroidBridge.getMetaInfo("adjust_id"));
        assertEquals("com.cocos.game", AndroidBridge.getPackageName());
    }

    @Test
    public void missingMetaDataStartsNoSdk() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Keys are removed from the package's metadata before start, so the activity's manifest
        // lookups miss them and neither SDK may log anything.
        Bundle metaData = shadowOf(pm).getInternalMutablePackageInfo("com.cocos.game").applicationInfo.metaData;
        metaData.remove("bugly_id");
        metaData.remove("appsflyer_id");
        start();
        assertNull(AndroidBridge.getMetaInfo("bugly_id"));
        assertEquals("", logs("CrashReport"));
        assertEquals("", logs("AppsFlyer"));
    }

    @Test
    public void clipboardPastesWhatWasCopied() throws Exception {
        start();
        assertEquals("", AndroidBridge.clipboardPaste());
        assertTrue(AndroidBridge.clipboardCopy("level 3"));
        // The copy can show up late, so paste is polled until it is non-empty.
        assertEquals("level 3", await(() -> AndroidBridge.clipboardPaste().isEmpty() ? null : AndroidBridge.clipboardPaste()));
    }

    @Test
    public void crashErrorAndLogReachBugly() {
        start();
        AndroidBridge.crash_error("main.js", "TypeError at main.js:42");
        AndroidBridge.crash_log("entered level 3");
        // The expected line fixes the upload field layout, with msg taken from the first argument
        // and stack from the second.
        assertTrue(logs("CrashReport").contains("upload category=5 type=JSError msg=main.js stack=TypeError at main.js:42"));
        assertTrue(logs("CrashReport").contains("log BuglyService: entered level 3"));
    }

    @Test
    public void appsflyerGivesIdAndSendsPurchase() {
        start();
        String id = AndroidBridge.appsflyer_getAdId();
        assertFalse(id.isEmpty());
        // A second call must return the same ID.
        assertEquals(id, AndroidBridge.appsflyer_getAdId());
        // Clearing drops the init logs, so the joined AppsFlyer text starts with this event's
        // line.
        ShadowLog.clear();
        AndroidBridge.appsflyer_logEvent(PURCHASE);
        String sent = logs("AppsFlyer");
        assertTrue(sent, sent.startsWith("logEvent purchase_gold {") && sent.contains("af_revenue=4.99")
                && sent.contains("af_currency=USD"));
        assertTrue(logs("AppsflyerService").contains("Event sent successfully purchase_gold"));
    }

    @Test
    public void badJsonSendsAndSharesNothing() {
        AppActivity activity = start();
        ShadowLog.clear();
        // Truncated JSON, an event without currency, non-JSON share text and a share missing
        // fields must each send no event and start no activity.
        AndroidBridge.appsflyer_logEvent("{\"event\":");
        AndroidBridge.appsflyer_logEvent("{\"event\":\"purchase_gold\",\"score\":4.99}");
        AndroidBridge.nativeShare("not json");
        AndroidBridge.nativeShare("{\"shareType\":0,\"shareUrl\":\"https://example.com\"}");
        assertEquals("", logs("AppsFlyer"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void serviceManagerRoutesByConfiguredClassName() {
        start();
        ShadowLog.clear();
        // Original class names are kept for the finally block; appsFlyerClassName itself is only
        // read, never changed.
        String appsflyer = SdkConfig.appsFlyerClassName;
        String adjustClassName = SdkConfig.adjustClassName;
        String facebookClassName = SdkConfig.facebookClassName;
        try {
            assertEquals("", AndroidBridge.adjust_getAdId());
            // A class name that cannot be found must yield "" and not throw.
            SdkConfig.adjustClassName = "com.example.Absent";
            assertEquals("", ServiceManager.Inst().adjust_getAmazonAdId());
            AndroidBridge.facebook_logEvent(PURCHASE);
            assertEquals("", logs("AppsFlyer"));
            // With adjust and facebook pointed at the AppsFlyer class name, their calls must reach
            // the AppsFlyer service: the same ad ID and logEvent lines under the AppsFlyer tag.
            SdkConfig.adjustClassName = appsflyer;
            SdkConfig.facebookClassName = appsflyer;
            assertEquals(AndroidBridge.appsflyer_getAdId(), AndroidBridge.adjust_getAdId());
            AndroidBridge.facebook_logEvent("{\"event\":\"fb_event\"}");
            ServiceManager.Inst().facebook_call("logEvent", "{\"event\":\"fb_call\"}");
            assertTrue(logs("AppsFlyer").contains("logEvent fb_event {}"));
            assertTrue(logs("AppsFlyer").contains("logEvent fb_call {}"));
        } finally {
            SdkConfig.adjustClassName = adjustClassName;
            SdkConfig.facebookClassName = facebookClassName;
        }
    }

    @Test
    public void googleIdArrivesThroughJs() throws Exception {
        start();
        AndroidBridge.getGoogleID();
        String js = awaitJs("getGoogleAdIdRet");
        // The ID must come back through a JS callback as 36 hex and dash characters inside
        // backticks.
        assertTrue(js, js.matches("window\\.CocosNativeBridge\\.getGoogleAdIdRet\\(`[0-9a-f-]{36}`\\)"));
    }

    @Test
    public void googleIdFailureGivesEmpty() throws Exception {
        start();
        // The private static activity is cleared by reflection so the ID lookup fails; an empty
        // backtick argument is then expected, and finally puts the activity back.
        Field mainActivity = AndroidBridge.class.getDeclaredField("mainActivity");
        mainActivity.setAccessible(true);
        Object activity = mainActivity.get(null);
        mainActivity.set(null, null);
        try {
            AndroidBridge.getGoogleID();
            assertEquals("window.CocosNativeBridge.getGoogleAdIdRet(``)", awaitJs("getGoogleAdIdRet"));
        } finally {
            mainActivity.set(null, activity);
        }
    }

    @Test
    public void emulatorIsToldByFingerprint() {
        start();
        // This fingerprint starts with "generic" and contains "sdk_gphone". The second one matches
        // neither the fingerprint rules nor, under Robolectric's other Build values, the model,
        // hardware or product rules.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1.201013.001/6903271:userdebug/dev-keys");
        assertTrue(AndroidBridge.isEmulator());
        ShadowBuild.setFingerprint("google/oriole/oriole:14/UQ1A.240205.004/11269751:user/release-keys");
        assertFalse(AndroidBridge.isEmulator());
    }

    @Test
    public void installedAppsAreFound() {
        AppActivity activity = start();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.chat";
        // Registers the package with the shadow package manager so the bridge's lookup finds it.
        shadowOf(activity.getPackageManager()).installPackage(other);
        assertTrue(AndroidBridge.isInstallApp("com.example.chat"));
        assertFalse(AndroidBridge.isInstallApp("com.example.absent"));
    }

    @Test
    public void nativeShareOpensChooser() {
        AppActivity activity = start();
        AndroidBridge.nativeShare("{\"shareType\":0,\"shareUrl\":\"https://example.com\",\"imgPath\":\"\","
                + "\"title\":\"Join\",\"pkgName\":\"com.example.chat\"}");
        // The started intent is a chooser; the actual share intent travels in EXTRA_INTENT. The
        // typed getParcelableExtra overload needs API 33 or later.
        Intent text = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("text/plain", text.getType());
        assertEquals("https://example.com", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Join", text.getStringExtra(Intent.EXTRA_TITLE));
        assertEquals("com.example.chat", text.getPackage());
        // With no pkgName the image share must target no package, and the plain path must become a
        // file URI.
        AndroidBridge.nativeShare("{\"shareType\":1,\"shareUrl\":\"\",\"imgPath\":\"/sdcard/shot.png\"}");
        Intent image = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("image/*", image.getType());
        assertEquals("file:///sdcard/shot.png", image.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertNull(image.getPackage());
    }

    @Test
    public void restartStartsLaunchActivity() throws Exception {
        AppActivity activity = start();
        AndroidBridge.restart();
        // peekNextStartedActivity leaves the intent in the queue; await copes with the start being
        // posted.
        Intent launch = await(() -> shadowOf(activity).peekNextStartedActivity());
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savedImageWaitsForPermissionAndIsSavedOnce() throws Exception {
        AppActivity activity = start();
        AndroidBridge.saveImageToPhoto("/sdcard/shot.png");
        // Without permission the bridge must request it and not answer JS; awaitJs then waits out
        // its full timeout and returns null.
        assertEquals(370, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(awaitJs("SaveImageToPhotoRet"));
        // Granting the request must complete the save: exactly one JS callback with ret "true" and
        // a DCIM file named by digits, plus one MediaStore insert under DCIM.
        activity.onRequestPermissionsResult(370, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        List<String> js = ShadowLog.getLogsForTag("CocosJS").stream().map(l -> l.msg).collect(Collectors.toList());
        assertEquals(1, js.size());
        assertTrue(js.get(0), js.get(0).matches(
                "window\\.CocosNativeBridge\\.SaveImageToPhotoRet\\(`\\{\"ret\":\"true\",\"fileName\":\".*/DCIM/\\d+\\.jpg\"}`\\)"));
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(activity.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        assertEquals("DCIM", inserts.get(0).getContentValues().getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void undecodableImageReportsFailureAndLeavesNoRow() throws Exception {
        // Refusing invalid image data makes decoding the missing file fail.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        AppActivity activity = start();
        // The permission is granted up front, so the bridge call saves at once instead of
        // requesting it.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AndroidBridge.saveImageToPhoto("/sdcard/missing.png");
        // Both the bridge call and a direct PhotoSaver call must report ret "false" with an empty
        // fileName. Only one insert and one matching deleted URI are expected, so no row is left
        // behind.
        PhotoSaver.getInstance().saveToFile("/sdcard/missing.png");
        String failed = "window.CocosNativeBridge.SaveImageToPhotoRet(`{\"ret\":\"false\",\"fileName\":\"\"}`)";
        assertEquals(List.of(failed, failed),
                ShadowLog.getLogsForTag("CocosJS").stream().map(l -> l.msg).collect(Collectors.toList()));
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals(1, resolver.getDeletedUris().size());
    }

    @Test
    public void setOrientationLocksActivity() {
        AppActivity activity = start();
        // The value must reach the activity unchanged as its requested orientation.
        AndroidBridge.setOrientation(6);
        assertEquals(6, activity.getRequestedOrientation());
    }
}
