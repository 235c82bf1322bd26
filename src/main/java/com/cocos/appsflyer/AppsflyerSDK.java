/*
 * Wraps the AppsFlyer SDK as a lazily created singleton that keeps the activity passed to initSdk
 * and reuses it for the identifier lookup and for each event it sends. initSdk must come first: it
 * installs a listener that only logs conversion and attribution results, starts the SDK and sends
 * an app_open event through logEvent. logEvent turns a JSON string into an event name plus a value
 * map, adding revenue fields only for purchase-like names.
 */
package com.cocos.appsflyer;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsflyerSDK {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static AppsflyerSDK mInstance;
    private static String TAG = "AppsflyerService";
    /**
     * Set by initSdk; getAdId and logEvent both read it, so before initSdk getAdId returns null
     * and logEvent passes a null activity to the library.
     */
    private Activity mActivity = null;

    public static AppsflyerSDK getInstance() {
        if (mInstance == null) {
            mInstance = new AppsflyerSDK();
        }
        return mInstance;
    }

    /**
     * Returns the AppsFlyer UID for the stored activity, not an advertising id; null until initSdk
     * has stored an activity.
     */
    public String getAdId() {
        if (mActivity != null) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(mActivity);
        }
        return null;
    }

    public void initSdk(Activity activity, String appId) {
        // The activity is kept even when appId is null, so getAdId still queries the library after
        // the early return below.
        mActivity = activity;
        if (appId == null) {
            return;
        }
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d(TAG, "Conversion attribute: " + attrName + " = " + conversionData.get(attrName));
                }
                Object afStatus = conversionData.get("af_status");
                // A conversion map without af_status throws NullPointerException here; only the
                // exact value "Non-organic" reaches the first-launch branch, and every other value
                // is logged as organic.
                Objects.requireNonNull(afStatus);
                if (afStatus.toString().equals("Non-organic")) {
                    Object isFirstLaunch = conversionData.get("is_first_launch");
                    Objects.requireNonNull(isFirstLaunch);
                    if (isFirstLaunch.toString().equals("true")) {
                        Log.d(TAG, "Conversion: First Launch");
                    } else {
                        Log.d(TAG, "Conversion: Not First Launch");
                    }
                } else {
                    Log.d(TAG, "Conversion: This is an organic install.");
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.d(TAG, "onAppOpenAttribution: This is fake call.");
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(TAG, "error onAttributionFailure : " + errorMessage);
            }
        };
        // Init must precede start, and the app_open event is sent only after start, with an empty
        // value map because its name has no "purchase".
        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().init(appId, conversionListener, mActivity);
        AppsFlyerLib.getInstance().start(mActivity);
        logEvent("{\"event\":\"app_open\"}");
    }

    public void logEvent(String eventValue) {
        try {
            JSONObject eventObj = new JSONObject(eventValue);
            // A missing "event" key throws JSONException, which the catch below prints, so nothing
            // is sent.
            String eventName = eventObj.getString("event");
            Map<String, Object> eventValueMap = new HashMap<>();
            // Substring match: for {"event":"first_purchase","score":4.99,"currency":"USD"} the
            // map becomes af_currency "USD" and af_revenue 4.99; a purchase event lacking score or
            // currency fails like a missing event key. Any other name is sent with an empty map.
            if (eventName.contains("purchase")) {
                double amount = eventObj.getDouble("score");
                eventValueMap.put("af_currency", eventObj.getString("currency"));
                eventValueMap.put("af_revenue", amount);
            }
            AppsFlyerLib.getInstance().logEvent(mActivity, eventName, eventValueMap, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "Event sent successfully " + eventName);
                }

                @Override
                public void onError(int errorCode, String errorDescription) {
                    Log.d(TAG, "Event failed to be sent:\n" +
                            "Error code: " + errorCode + "\n"
                            + "Error description: " + errorDescription);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
