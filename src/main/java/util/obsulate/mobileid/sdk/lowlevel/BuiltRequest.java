package util.obsulate.mobileid.sdk.lowlevel;

/**
 * Holder of a token and the built request bytes. Used for passing data back and
 * forth from the {@link FrameCodecFacade}.
 *
 * @see DepFrameCodec#buildRequest
 */
final class BuiltRequest implements TokenHolder {

    private byte[] bytes;
    private Wipeable token;


    /**
     * Constructs a {@link BuiltRequest} object.
     *
     * @param token to identify clients in the coming communication.
     * @param output the built request byffer.
     */
    BuiltRequest(SessionKeys token, byte[] output) {
        // Both fields keep the caller's references without copying, so later changes or wipes by
        // the caller show through.
        this.token = token;
        this.bytes = output;
    }

    @Override
    public Wipeable getToken() {
        return token;
    }

    @Override
    public byte[] getBytes() {
        return bytes;
    }

}
