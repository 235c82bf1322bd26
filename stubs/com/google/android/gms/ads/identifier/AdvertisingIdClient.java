/*
 * Stand-in for Google Play services' advertising-id client (not on Maven Central; a device
 * service). Like the real one it refuses the main thread; otherwise it answers this device's
 * advertising id, a random UUID made once and kept.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Looper;

import java.util.UUID;

public class AdvertisingIdClient {
    private static String deviceAdId;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Calling this from your main thread can lead to deadlock");
        }
        if (deviceAdId == null) {
            deviceAdId = UUID.randomUUID().toString();
        }
        return new Info(deviceAdId);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
