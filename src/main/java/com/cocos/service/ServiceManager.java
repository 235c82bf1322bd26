/*
 * Singleton that routes SDK calls to optional service classes and forwards activity lifecycle
 * events to registered services. Service classes are named in SdkConfig and loaded by reflection
 * on first use through their static getInstance, then cached by name; those implementing
 * ActivityLifecycle join the callback list at that moment. Each SDK call swallows failures: a
 * missing class or method prints a stack trace and leaves getters returning "". init stores the
 * activity only weakly and registers PhotoSaver, and must run before getActivity or getJson.
 */
package com.cocos.service;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;

import app.bridge.ActivityLifecycle;
import app.bridge.PhotoSaver;
import app.bridge.Reflect;
import app.bridge.SdkConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServiceManager {

    private static ServiceManager instance;

    /**
     * Weakly held so the manager does not keep the activity alive; null until init, so getActivity
     * and getJson throw before then.
     */
    private WeakReference<Activity> mActivity = null;
    /**
     * Lifecycle receivers in registration order; each on* method below calls them in this order.
     */
    private List<ActivityLifecycle> serviceInstances = new ArrayList<>();
    /**
     * Cache keyed by class name; a lookup that threw or returned null leaves no usable entry, so
     * it is retried on the next call.
     */
    private Map<String, Object> servicesByName = new HashMap<>();
    private Map<String, String> serviceCfg;

    public static ServiceManager Inst() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * Reads an asset file and joins its lines with no separator, so a two-line file "a" then "b"
     * becomes "ab"; on an I/O error the partial text is discarded and "" is returned.
     */
    private String getJson(String fileName) {
        StringBuilder builder = new StringBuilder();
        try {
            AssetManager assetManager = mActivity.get().getAssets();
            BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line;
            while ((line = bf.readLine()) != null) {
                builder.append(line);
            }
            bf.close();
        } catch (IOException e) {
            builder.delete(0, builder.length());
        }
        return builder.toString().trim();
    }

    // Resolves a service singleton by class name through its static getInstance(), caching the result.
    private Object getInstance(String serviceName) {
        // An empty class name returns null without reflection, and every caller then skips its
        // call.
        if (serviceName.isEmpty()) {
            return null;
        }
        Object service = servicesByName.get(serviceName);
        if (service != null) {
            return service;
        }
        try {
            service = Reflect.invokeStaticMethod(serviceName, "getInstance", new Class[0], new Object[0]);
            servicesByName.put(serviceName, service);
            // Registering here means a reflected service receives lifecycle callbacks only from
            // its first SDK call onward, not from init.
            if (service instanceof ActivityLifecycle) {
                addService((ActivityLifecycle) service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return service;
    }

    /**
     * A service is registered once: PhotoSaver is added both by init here and by
     * AndroidBridge.init, and still receives each callback once.
     */
    public void addService(ActivityLifecycle lifecycle) {
        if (lifecycle != null && !serviceInstances.contains(lifecycle)) {
            serviceInstances.add(lifecycle);
        }
    }

    /**
     * Every adjust_* method resolves the class named by SdkConfig.adjustClassName and returns ""
     * if that class or its method is unavailable.
     */
    public String adjust_getAdId() {
        Object inst = getInstance(SdkConfig.adjustClassName);
        if (null != inst) {
            try {
                // The cast expects getAdId to return a String; a ClassCastException is caught like
                // any other failure and "" is returned.
                return (String) Reflect.invokeInstanceMethod(inst, "getAdId", new Class[0], new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public String adjust_getAmazonAdId() {
        Object inst = getInstance(SdkConfig.adjustClassName);
        if (null != inst) {
            try {
                return (String) Reflect.invokeInstanceMethod(inst, "getAmazonAdId", new Class[0], new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void adjust_init(Activity activity, String appId) {
        Object inst = getInstance(SdkConfig.adjustClassName);
        if (null != inst) {
            try {
                Reflect.invokeInstanceMethod(inst, "initSdk", new Class[]{Activity.class, String.class}, new Object[]{activity, appId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void adjust_logEvent(String json) {
        Object inst = getInstance(SdkConfig.adjustClassName);
        if (null != inst) {
            try {
                Reflect.invokeInstanceMethod(inst, "logEvent", new Class[]{String.class}, new Object[]{json});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String appsflyer_getAdId() {
        // Same pattern with SdkConfig.appsFlyerClassName; the target needs a static no-argument
        // getInstance and a no-argument getAdId returning a String, as AppsflyerSDK has.
        Object inst = getInstance(SdkConfig.appsFlyerClassName);
        if (null != inst) {
            try {
                return (String) Reflect.invokeInstanceMethod(inst, "getAdId", new Class[0], new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public void appsflyer_init(Activity activity, String appId) {
        Object inst = getInstance(SdkConfig.appsFlyerClassName);
        if (null != inst) {
            try {
                // The parameter types are given as Activity and String, so the target must declare
                // initSdk with exactly those types; a null appId is passed through unchanged.
                Reflect.invokeInstanceMethod(inst, "initSdk", new Class[]{Activity.class, String.class}, new Object[]{activity, appId});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void appsflyer_logEvent(String json) {
        Object inst = getInstance(SdkConfig.appsFlyerClassName);
        if (null != inst) {
            try {
                Reflect.invokeInstanceMethod(inst, "logEvent", new Class[]{String.class}, new Object[]{json});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parameter types come from each argument's runtime class, so facebook_call("share", "{}")
     * looks up share(String); a null argument throws on getClass inside the try and nothing is
     * invoked.
     */
    public void facebook_call(String func, Object ...params) {
        Object inst = getInstance(SdkConfig.facebookClassName);
        if (null != inst) {
            try {
                Class<?>[] argTypes = new Class[0];
                Object[] args = new Object[0];
                if (params != null && params.length > 0) {
                    argTypes = new Class[params.length];
                    args = new Object[params.length];
                    for (int i = 0; i < params.length; ++i) {
                        argTypes[i] = params[i].getClass();
                        args[i] = params[i];
                    }
                }
                Reflect.invokeInstanceMethod(inst, func, argTypes, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void facebook_init(Activity activity, String appId, String appName) {
        // Every facebook_* method resolves SdkConfig.facebookClassName and does nothing beyond
        // printing a stack trace if the class or the named method cannot be reached.
        Object inst = getInstance(SdkConfig.facebookClassName);
        if (null != inst) {
            try {
                // Three parameter types are declared, so the target needs initSdk(Activity,
                // String, String).
                Reflect.invokeInstanceMethod(inst, "initSdk", new Class[]{Activity.class, String.class, String.class}, new Object[]{activity, appId, appName});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void facebook_logEvent(String eventValue) {
        Object inst = getInstance(SdkConfig.facebookClassName);
        if (null != inst) {
            try {
                Reflect.invokeInstanceMethod(inst, "logEvent", new Class[]{String.class}, new Object[]{eventValue});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void facebook_login() {
        Object inst = getInstance(SdkConfig.facebookClassName);
        if (null != inst) {
            try {
                Reflect.invokeInstanceMethod(inst, "login", new Class[0], new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void facebook_logout() {
        Object inst = getInstance(SdkConfig.facebookClassName);
        if (null != inst) {
            try {
                Reflect.invokeInstanceMethod(inst, "logout", new Class[0], new Object[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void facebook_share(String json) {
        Object inst = getInstance(SdkConfig.facebookClassName);
        if (null != inst) {
            try {
                Reflect.invokeInstanceMethod(inst, "share", new Class[]{String.class}, new Object[]{json});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Activity getActivity() {
        // Can return null once the activity has been collected, since only a weak reference is
        // held.
        return mActivity.get();
    }

    public void init(Activity activity) {
        // Replaces any earlier activity reference; PhotoSaver is registered here so it receives
        // lifecycle events before any reflected service is resolved.
        mActivity = new WeakReference<>(activity);
        addService(PhotoSaver.getInstance());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each lifecycle method below forwards its arguments unchanged to every registered service
        // in registration order; an exception from one service ends the loop, so the services
        // after it miss that event.
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onConfigurationChanged(newConfig);
        }
    }

    public void onDestroy() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onDestroy();
        }
    }

    public void onLowMemory() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onLowMemory();
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onNewIntent(intent);
        }
    }

    public void onPause() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onPause();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onRequestPermissionsResult(requestCode, permission, grantResults);
        }
    }

    public void onRestart() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onRestart();
        }
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onRestoreInstanceState(savedInstanceState);
        }
    }

    public void onResume() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onStart();
        }
    }

    public void onStop() {
        for (ActivityLifecycle instance : serviceInstances) {
            instance.onStop();
        }
    }

}
