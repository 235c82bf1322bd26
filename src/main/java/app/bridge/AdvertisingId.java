package app.bridge;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads Google Play services' advertising id. The client blocks and must not run on the main
 * thread.
 */
public class AdvertisingId {

    public static String getAdvertisingId(Context context) throws Exception {
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }
}
