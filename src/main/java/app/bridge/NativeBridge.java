/*
 * Calls a function on window.CocosNativeBridge in JavaScript, evaluated on the Cocos game thread.
 */
package app.bridge;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class NativeBridge {
    public static void callJs(final String functionName, String arg1){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // arg1 goes inside backticks, as a template literal.
                String url = String.format("window.CocosNativeBridge.%s(`%s`)", functionName, arg1);
                CocosJavascriptJavaBridge.evalString(url);
            }
        };
        CocosHelper.runOnGameThread(runnable);
    }
}
