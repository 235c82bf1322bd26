package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

/**
 * Holds one UUID for this device. Once computed, it is kept in private shared preferences so it
 * stays the same across launches.
 */
public class DeviceId {
    private static DeviceId instance;
    private UUID deviceUuid;

    public static DeviceId getInstance() {
        if (instance == null) {
            instance = new DeviceId();
        }
        return instance;
    }

    /**
     * Get device id
     *
     * @return the device id as a string, or an empty string if it has not been loaded yet
     */
    public String getIdString() {
        return deviceUuid != null ? deviceUuid.toString() : "";
    }

    /**
     * Computes or loads the UUID only once; every later call returns at once. A stored value
     * always wins over deriving a new one.
     */
    public void loadDeviceId(Activity activity) {
        if (deviceUuid != null) {
            return;
        }
        // The second null check inside the lock means only the first of several concurrent callers
        // computes and stores the id.
        synchronized (DeviceId.class) {
            if (deviceUuid == null) {
                final SharedPreferences prefs = activity.getSharedPreferences(
                        "local.byte", Context.MODE_PRIVATE);
                final String id = prefs.getString("device_id", null);
                if (id != null) {
                    // Use the ids previously computed and stored in the prefs file
                    deviceUuid = UUID.fromString(id);
                } else {
                    final String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
                    // Use the Android ID unless it's broken, in which case
                    // fallback on deviceId,
                    // unless it's not available, then fallback on a random
                    // number which we store to a prefs file
                    try {
                        // A missing Android ID, or this one value, is not used. The telephony
                        // device id takes its place, or a random UUID when that is null.
                        if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                            // A name-based UUID, so the same Android ID always gives the same
                            // UUID.
                            deviceUuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                        } else {
                            final String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                            deviceUuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                        }
                    } catch (UnsupportedEncodingException e) {
                        // Turns the checked encoding exception into an unchecked one.
                        throw new RuntimeException(e);
                    }
                    // Write the value out to the prefs file
                    prefs.edit().putString("device_id", deviceUuid.toString()).commit();
                }
            }
        }
    }
}
