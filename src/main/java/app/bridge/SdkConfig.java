package app.bridge;

// Stores config params related to the sdks
public class SdkConfig {
    public static int version = 1;
    /**
     * Empty strings until set, so readers get "" rather than null.
     */
    public static String channel = "";
    public static String facebookClassName = "    ";
    public static String adjustClassName = "";
    public static String appsFlyerClassName = "com.cocos.appsflyer.AppsflyerSDK";

}
