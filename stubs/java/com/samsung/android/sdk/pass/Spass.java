// Stand-in for Samsung Pass (outside code) on a device without it: initialize fails and no feature
// is enabled.
package com.samsung.android.sdk.pass;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

public class Spass {

    public static final int DEVICE_FINGERPRINT = 0;

    public Spass() {
    }

    public void initialize(Context context) throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("Samsung Pass is not available on this device");
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
