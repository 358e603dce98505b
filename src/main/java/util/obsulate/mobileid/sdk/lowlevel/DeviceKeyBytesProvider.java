package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Singleton to generate storage key from device related data.
 *
 **/
public final class DeviceKeyBytesProvider implements KeyBytesProvider {

    /**
     * Singleton instance.
     **/
    private static DeviceKeyBytesProvider instance;

    /**
     * Shortcut for using context (used for fetching data for key generation).
     **/
    private Context context;

    /**
     * Keep private for singleton.
     **/
    private DeviceKeyBytesProvider() {
        // getInstance() is called before getAppContext(), presumably so the holder exists first;
        // its result is ignored.
        AppContextHolder.getInstance();
        context = AppContextHolder.getAppContext();
    }

    /**
     * Obtain the singleton instance.
     *
     * @return singleton instance
     **/
    public static synchronized DeviceKeyBytesProvider getInstance() {
        if (instance == null) {
            instance = new DeviceKeyBytesProvider();
        }
        return instance;
    }

    /**
     * Obtain a string internally used for generating keys.
     * Return based on the combination of imei and android device
     * id.
     *
     * @return device specific string
     **/
    private String readDeviceId() {
        String imei = "";
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Any exception from reading the device id leaves imei as the empty string.
            imei = manager.getDeviceId();
        } catch (Exception e) {
            // device id not available, fall back to empty string
        }

        // A null result is also turned into "", so the concatenation never contains "null" from
        // imei.
        if (imei == null) {
            imei = "";
        }

        String android_id =
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Example: imei "" and android id "abc" give "abc"; a null android id gives the text
        // "null".
        return imei + android_id;
    }

    @Override
    public final byte[] getKeyBytes() {
        String devId = readDeviceId();
        // Uses the platform default charset.
        byte[] bytes = devId.getBytes();
        // The bytes go into a fresh array, so callers get their own copy.
        byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, bytes.length);
        return copy;
    }
}
