// Stand-in for the Samsung Pass exception (outside code) for a fingerprint call in a wrong state.
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {

    public SpassInvalidStateException(String message) {
        super(message);
    }
}
