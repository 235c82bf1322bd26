/*
 * Stand-in for the Cocos engine's script bridge: there is no script engine here, so each script
 * the engine would evaluate is logged under TAG, where runs and tests read the JS callbacks.
 */
package com.cocos.lib;

import android.util.Log;

public class CocosJavascriptJavaBridge {
    public static final String TAG = "CocosJS";

    public static void evalString(String script) {
        Log.i(TAG, script);
    }
}
