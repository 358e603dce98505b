/*
 * Holds the outcome of parsing a server response, an ErrorCode plus payload bytes, exposed through
 * ResponseHolder. The label is stored with them.
 */
package util.obsulate.mobileid.sdk.lowlevel;

/**
 * The parsed data from a server response.
 * See {@link DepFrameCodec#parseResponse}.
 */
final class ParsedResponse implements ResponseHolder {

    private byte[] bytes;
    private ErrorCode response;
    private String label;

    /**
     * Constructor.
     */
    ParsedResponse(ErrorCode response, String label, byte[] data) {
        this.response = response;
        this.label = label;
        this.bytes = data;
    }

    @Override
    public ErrorCode getResponse() {
        return response;
    }

    @Override
    public byte[] getBytes() {
        // Returns the constructor's array itself, not a copy.
        return bytes;
    }
}
