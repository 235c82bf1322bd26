/*
 * Replacement for the emulator-detection library (its JNI library is not served): decides from
 * the Build fields that the usual emulators report.
 */
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;

public class EmulatorDetectUtil {

    public static boolean isEmulator(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
                || Build.FINGERPRINT.contains("sdk_gphone") || Build.FINGERPRINT.contains("vbox")
                || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.HARDWARE.contains("vbox86")
                || Build.PRODUCT.equals("sdk") || Build.PRODUCT.contains("sdk_gphone")
                || Build.PRODUCT.equals("google_sdk") || Build.PRODUCT.contains("vbox86p");
    }
}
