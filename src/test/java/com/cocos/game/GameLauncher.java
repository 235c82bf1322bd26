/*
 * Ensures an ANDROID_ID exists, then creates, starts and resumes AppActivity and invokes each
 * calls line on the bridge in turn. After each call the run waits for threads the call began,
 * answers any new permission request as granted, and waits again. It then prints every activity
 * started and any change in requested orientation. When the activity finishes and a started intent
 * targets AppActivity, the old activity is destroyed and a new one is built from that intent. The
 * last activity is destroyed at the end.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.cocos.service.AndroidBridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game under Robolectric, the Android host here, and plays the game script's part: each
 * line of the file named by -Dcalls is a JSON array ["methodName", arg, ...] called on
 * AndroidBridge. Logcat, where the engine stand-in logs each JS callback, goes to the console.
 * Not named like a test: mvn -B test -Dtest=GameLauncher -Dcalls=examples/calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    /**
     * The request already answered; getLastRequestedPermission keeps returning it, so this field
     * stops it from being answered again after every later line.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void play() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("give the calls file: -Dcalls=examples/calls.txt");
        }
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // A random 16-digit hex id is set only when none exists, so each run has a device id; for
        // example, -1 formats as ffffffffffffffff.
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID,
                    String.format("%016x", new Random().nextLong()));
        }
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class);
        AppActivity activity = controller.create().start().resume().get();
        int orientation = activity.getRequestedOrientation();
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            // Threads alive before the call are left out when settle looks for work the call
            // began.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            call(new JSONArray(line));
            settle(before);
            // The answer can start new work, so settle runs again after it.
            answerPermission(activity);
            settle(before);
            Intent started;
            Intent relaunch = null;
            // Drains every started intent and prints a chooser's wrapped intent beside it; the
            // last intent aimed at AppActivity is kept as the relaunch.
            while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
                Intent inner = started.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
                System.out.println("started " + started + " " + started.getExtras()
                        + (inner == null ? "" : " with " + inner + " " + inner.getExtras()));
                if (started.getComponent() != null
                        && started.getComponent().getClassName().equals(AppActivity.class.getName())) {
                    relaunch = started;
                }
            }
            if (activity.getRequestedOrientation() != orientation) {
                orientation = activity.getRequestedOrientation();
                System.out.println("requested orientation " + orientation);
            }
            if (activity.isFinishing()) {
                System.out.println("activity finishing");
                // Finishing with no relaunch intent leaves the finished activity in place for the
                // next lines.
                if (relaunch != null) {
                    controller.pause().stop().destroy();
                    controller = Robolectric.buildActivity(AppActivity.class, relaunch);
                    activity = controller.create().start().resume().get();
                    System.out.println("activity started again");
                }
            }
        }
        controller.pause().stop().destroy();
    }

    /** Calls AndroidBridge's static method of that name, as the engine's script bridge does. */
    private static void call(JSONArray call) throws Exception {
        // The first public method with this name and one parameter per remaining element is used;
        // overloads with the same count are picked in getMethods order, which is not specified.
        String name = call.getString(0);
        for (Method m : AndroidBridge.class.getMethods()) {
            Class<?>[] types = m.getParameterTypes();
            if (!m.getName().equals(name) || types.length != call.length() - 1) {
                continue;
            }
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                Object v = call.get(i + 1);
                // JSON null becomes null. An int parameter takes a JSON number truncated by
                // intValue, so 4.99 gives 4, and any other value throws ClassCastException out of
                // the run. A String parameter takes any value as text, so 7 becomes "7", and other
                // types get the parsed JSON value as is.
                args[i] = v == JSONObject.NULL ? null
                        : types[i] == int.class ? ((Number) v).intValue()
                        : types[i] == String.class ? String.valueOf(v) : v;
            }
            try {
                Object ret = m.invoke(null, args);
                if (m.getReturnType() != void.class) {
                    // Strings are printed JSON-quoted, so an empty result shows as two quote
                    // marks.
                    System.out.println("< " + (ret instanceof String ? JSONObject.quote((String) ret) : ret));
                }
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            }
            return;
        }
        System.out.println("! no AndroidBridge." + name + " with " + (call.length() - 1) + " arguments");
    }

    /** Answers the activity's newest permission request as a user tapping Allow. */
    private void answerPermission(AppActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        System.out.println("permission " + Arrays.toString(request.requestedPermissions) + " allowed");
        // Granting the permissions first makes later permission checks agree with the granted
        // result.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Waits until the threads a call started are done or idle, then runs the main looper. */
    private static void settle(Set<Thread> before) throws InterruptedException {
        // At most ten seconds pass. A new thread counts as busy unless it is WAITING or
        // TERMINATED, so a TIMED_WAITING or BLOCKED thread keeps the loop going, and there is
        // always at least one 20 ms sleep.
        long deadline = System.currentTimeMillis() + 10_000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < deadline) {
            busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(t) && t.getState() != Thread.State.WAITING
                        && t.getState() != Thread.State.TERMINATED) {
                    busy = true;
                }
            }
            Thread.sleep(20);
        }
        // Work posted to the main looper runs here, once the new threads are quiet or the time is
        // up.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
