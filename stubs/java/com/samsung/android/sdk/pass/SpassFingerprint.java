// Stand-in for Samsung Pass fingerprint identification (outside code) on a device without it: no
// finger is registered and identification cannot start.
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {

    public interface IdentifyListener {
        void onFinished(int status);

        void onReady();

        void onStarted();
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentify(IdentifyListener listener) {
        throw new SpassInvalidStateException("Samsung Pass is not available on this device");
    }

    public void cancelIdentify() {
        throw new IllegalStateException("No identification is running");
    }
}
