package app.bridge;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

public class NativeBridge {
    /**
     * Runs window.CocosNativeBridge.<functionName> on the game thread. arg is placed inside
     * backticks, so it must not contain a backtick or "${".
     */
    public static void callJs(final String functionName, String arg){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String script = String.format("window.CocosNativeBridge.%s(`%s`)", functionName, arg);
                CocosJavascriptJavaBridge.evalString(script);
            }
        };
        CocosHelper.runOnGameThread(runnable);
    }
}
