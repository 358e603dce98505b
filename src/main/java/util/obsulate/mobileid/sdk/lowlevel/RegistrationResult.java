package util.obsulate.mobileid.sdk.lowlevel;

import java.util.Arrays;

/**
 * Registration result that contains the application-related data for this
 * registration.
 */
public final class RegistrationResult extends ResponseInfo implements ByteSecret {

    private final byte[] payload;

    /**
     * Constructs a {@link RegistrationResult} instance from the given
     * response.
     *
     * @param response the response the result is built from.
     */
    public RegistrationResult(AuthResponses.ExtendedResponse response) {
        // ResponseInfo gets the response, its enabled flag, null and two empty strings.
        super(response, response.enabled, null, "", "");

        payload = response.payload;
    }

    @Override
    public byte[] getBytes() {
        // Each call returns a fresh copy, so callers may wipe or change it without touching the
        // stored payload. A null payload returns null.
        return payload == null ? null : Arrays.copyOf(payload, payload.length);
    }
}
