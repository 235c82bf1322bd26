package app.bridge;

// Stores config params related to the sdks
public class SdkConfig {
    public static int mode = 1;
    /**
     * Empty strings until set, so readers get "" rather than null.
     */
    public static String userId = "";
    public static String indent = "    ";
    public static String token = "";
    public static String appsFlyerClassName = "com.cocos.appsflyer.AppsflyerSDK";

}
