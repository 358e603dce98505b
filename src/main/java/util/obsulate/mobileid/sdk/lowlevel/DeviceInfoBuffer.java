/*
 * Collects device identifiers and caller-supplied secret bytes into one growing byte stream, then
 * returns them as a single array. Each add method appends its bytes in the order it is called,
 * with no separators between them.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public final class DeviceInfoBuffer
{
  private final Context context;
  private final TelephonyManager telephonyManager;
  private final ByteArrayOutputStream buffer;

  public DeviceInfoBuffer(LowLevelServiceImpl lowlevelService)
  {
    this.context = lowlevelService.getConfiguration().getAndroidApplicationContext();

    this.buffer = new ByteArrayOutputStream();
    // Looked up by the "phone" service name. If this returns null, addSubscriberId writes nothing.
    this.telephonyManager = ((TelephonyManager)this.context.getSystemService("phone"));
  }

  public final void addSubscriberId() throws IOException {
    if (this.telephonyManager != null) {
      // A null ID leaves the buffer unchanged rather than writing a placeholder.
      String subscriberId = this.telephonyManager.getSubscriberId();
      if (subscriberId != null)
        this.buffer.write(subscriberId.getBytes("UTF-8"));
    }
  }

  public final void addAndroidId() throws IOException
  {
    String androidId = Settings.Secure.getString(this.context.getContentResolver(), "android_id");
    if (androidId != null)
      this.buffer.write(androidId.getBytes("UTF-8"));
  }

  public final void addSecureData(SecureByteArray data) throws IOException
  {
    if (data != null) {
      byte[] bytes = data.toByteArray();
      // The temporary copy is zeroed and the source is wiped in the finally block, so both are
      // cleared even when the write fails.
      try {
        this.buffer.write(bytes);
      } finally {
        if (bytes != null) Arrays.fill(bytes, (byte)0);
        data.wipe();
      }
    }
  }

  public final byte[] toByteArray()
  {
    if (this.buffer.size() == 0) return new byte[0];
    return this.buffer.toByteArray();
  }
}
