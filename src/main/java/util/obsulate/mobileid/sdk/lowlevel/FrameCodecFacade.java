package util.obsulate.mobileid.sdk.lowlevel;

import java.security.PublicKey;

/**
 * Facade for frameCodec.
 */
public final class FrameCodecFacade {

    /**
     * Builds a request for the given handle and pledge.
     *
     * @return the built request.
     * @throws MobileIdException on error.
     */
    public static synchronized BuiltRequest buildRequest(Wipeable token, PublicKey publicKey,
            String handle, byte[] pledge)
                    throws MobileIdException {
        // All three methods lock on the class, so calls made through this facade never run
        // concurrently.
        return DepFrameCodec.buildRequest(token, publicKey, handle, pledge);
    }

    /**
     * Uses the same class lock as buildRequest and returns whatever DepFrameCodec.parseResponse
     * yields for this token.
     */
    public static synchronized ParsedResponse parseResponse(byte[] response,
            Wipeable token) throws MobileIdException {
        return DepFrameCodec.parseResponse(response, token);
    }

    /**
     * Creates a session.
     *
     * @return a session.
     * @throws MobileIdException on error.
     */
    public static synchronized SessionKeys createSession()
            throws MobileIdException {
        return DepFrameCodec.createSession();
    }
}
