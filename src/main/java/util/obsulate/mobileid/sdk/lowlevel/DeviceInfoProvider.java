package util.obsulate.mobileid.sdk.lowlevel;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;
import com.samsung.android.sdk.SsdkUnsupportedException;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.io.IOException;

/**
 * Helper class to provide or abstract common services and operations over the Android device.
 * <p/>
 * Provides the:-
 * <p/>
 * <ul> <li>Debugger checks;</li> <li>Device fingerprint source;</li> <li>Fingerprint sensor
 * availability;</li> <li>Network operator name and Wi-Fi network information; and</li>
 * <li>Last known location</li> </ul>
 */
public final class DeviceInfoProvider extends ContextHolder {

  /* Last retrieved location description, returned again when it cannot be refreshed */
  private String locationInfo;

  public DeviceInfoProvider(final LowLevelServiceImpl context) {
    super(context);
  }

  /**
   * Checks if the API call is made in a debugger-attached context, then <code>allowDebugger</code>
   * should have been set to <code>true</code> in the configuration.
   *
   * @throws IllegalStateException if the configuration has been set not to allow a debugger and a
   *                               debugger is attached
   */
  public final void checkDebuggerAllowed() {
    // Debugger detection runs only when the configuration forbids a debugger; when it allows one,
    // the method never throws.
    if (!context.getConfiguration().isDebuggerAllowed()) {
      // Also rejects a process that is still waiting for a debugger to attach, not only one
      // already connected.
      if (Debug.isDebuggerConnected() ||
              Debug.waitingForDebugger() ||
              Debug.isDebuggerConnected()) {
        throw new IllegalStateException("Debugger is not allowed.");
      }
    }
  }


  public final KeyBytesProvider newDeviceFingerprintSource() {
    // One protection set is created per source and shared by every key request made through it.
    final ProtectionSet protectionSet = new ProtectionSet(ProtectionSet.ProtectionType.SOFT);

    return new KeyBytesProvider() {
      @Override
      public byte[] getKeyBytes() {
        final DeviceFingerprint deviceFingerprint;
        try {

          deviceFingerprint = new DeviceFingerprint(protectionSet, context);

        } catch (final IOException e) {

          // The IOException is not kept as the cause; callers only see an IllegalStateException.
          throw new IllegalStateException("Device fingerprint runtime exception.");
        }

        return deviceFingerprint.getFingerprint();
      }
    };
  }

  public final boolean hasFingerprintSensor() {
    boolean hasFingerprintSensor;

    // Before Android M there is no platform fingerprint API, so only the Samsung Pass SDK is
    // asked.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      hasFingerprintSensor = hasSamsungFingerprint();
    } else {
      final Context androidApplicationContext = context.getConfiguration()
              .getAndroidApplicationContext();
      // Anything other than PERMISSION_DENIED counts as granted.
      final boolean hasPermission = ContextCompat.checkSelfPermission(
              androidApplicationContext,
              Manifest.permission.USE_FINGERPRINT
      ) != PackageManager.PERMISSION_DENIED;

      if (hasPermission) {
        final FingerprintManager fingerprint = (FingerprintManager) androidApplicationContext
                .getSystemService(android.content.Context.FINGERPRINT_SERVICE);

        // Reports true only when hardware is present and at least one finger is enrolled; hardware
        // with nothing enrolled gives false.
        hasFingerprintSensor = fingerprint != null && fingerprint.isHardwareDetected()
                && fingerprint.hasEnrolledFingerprints();
      } else {
        hasFingerprintSensor = false;
      }
    }

    return hasFingerprintSensor;
  }

  public final boolean hasSamsungFingerprint() {
    boolean hasFingerprintSensor = false;

    final Spass spass = new Spass();

    // Any of these initialization failures means the Samsung SDK cannot be used on this device,
    // which reports no sensor.
    try {
      spass.initialize(context.getConfiguration().getAndroidApplicationContext());
    } catch (final SecurityException ignored) {
      return false;
    } catch (final SsdkUnsupportedException ignored) {
      return false;
    } catch (final UnsupportedOperationException ignored) {
      return false;
    }

    final boolean isFeatureEnabled = spass.isFeatureEnabled(Spass.DEVICE_FINGERPRINT);

    if (isFeatureEnabled) {
      final SpassFingerprint spassFingerprint = new SpassFingerprint(
              context.getConfiguration().getAndroidApplicationContext()
      );
      // As on newer platforms, the feature alone is not enough; a registered finger is required.
      hasFingerprintSensor = spassFingerprint.hasRegisteredFinger();
    }

    return hasFingerprintSensor;
  }

  /**
   * Retrieves the network operator name from the device, if any.
   *
   * @return operator name, if present, otherwise an empty string.
   */
  public final String getOperatorName() {
    TelephonyManager telephonyManager = (TelephonyManager) context.getConfiguration()
            .getAndroidApplicationContext()
            .getSystemService(Context.TELEPHONY_SERVICE);

    // The string comes directly from TelephonyManager, so its content depends on the network the
    // device is on.
    return telephonyManager.getNetworkOperatorName();
  }

  /**
   * This method leverages on ConnectivityManager to obtain information about the WIFI network the
   * device is connected to, if any.
   *
   * @param contextElement the element to read
   * @return network information, or "missing" when not connected to Wi-Fi or the element is not
   * supported
   */
  public final String getNetworkInfoElement(final ContextInfoElement contextElement) {
    final ConnectivityManager connectivityMgr = (ConnectivityManager) context.getConfiguration()
            .getAndroidApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    final NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
    String ret = "missing";

    // A null active network or a non-Wi-Fi connection leaves the result as "missing".
    if (null != info && info.getType() == ConnectivityManager.TYPE_WIFI) {
      final WifiManager wifiMgr = (WifiManager) context.getConfiguration()
              .getAndroidApplicationContext()
              .getSystemService(Context.WIFI_SERVICE);
      final WifiInfo wifi = wifiMgr.getConnectionInfo();

      switch (contextElement) {
        case IP_ADDRESS:
          // The IPv4 address is returned as its raw int in decimal, not in dotted form.
          ret = String.valueOf(wifi.getIpAddress());
          break;
        case NETWORK_INFO_WIFI_SSID:
          ret = wifi.getSSID();
          break;
        // Elements other than IP address and SSID fall through and give "missing" even on Wi-Fi.
        default:
          break;
      }
    }

    return ret;
  }

  /**
   * Obtains current location information when available.
   *
   * @return Altitude/Latitude/Longitude/Accuracy of the last known network location; when it is
   * not available or permission is not granted, the previously retrieved location data (null if
   * none was ever retrieved).
   */
  public final String getLocation() {

    // Below API 23 permissions are granted at install, so no runtime check is made; from 23 on,
    // either coarse or fine permission is enough.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getConfiguration()
            .getAndroidApplicationContext()
            .checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || context
            .getConfiguration()
            .getAndroidApplicationContext()
            .checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
      final LocationManager locationManager = (LocationManager) context.getConfiguration()
              .getAndroidApplicationContext()
              .getSystemService(Context.LOCATION_SERVICE);
      // Only the network provider's cached fix is read; GPS is never queried and no new fix is
      // requested.
      Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

      // When no fix is available the field is left unchanged, so the previous description or null
      // is returned.
      if (location != null) {
        locationInfo = "ALT: " + location.getAltitude() + " - LAT: " + location
                .getLatitude() + " - LON: " + location.getLongitude() + " - ACCURACY: " + location
                .getAccuracy();
      }
    }

    return locationInfo;
  }
}
