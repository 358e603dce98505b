/*
 * Flattens a server BaseResponse into the DeviceInfo accessors, copying its fields once at
 * construction. The code becomes getVersion, title becomes getIdentifier, total becomes getTimeout
 * and message becomes getDeviceName. details, tag and extra are passed through unchanged.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public class ResponseInfo implements DeviceInfo {
    private final boolean success;
    private final int code;
    private final String message;
    private final int subCode;
    private final String subMessage;
    private final boolean retryable;
    private final ClientParameters details;
    private final String tag;
    private final String extra;

    /**
     * Uses no details and empty strings rather than null for tag and extra.
     */
    public ResponseInfo(AuthResponses.BaseResponse response, boolean retryable) {
        this(response, retryable, null, "", "");
    }

    public ResponseInfo(AuthResponses.BaseResponse response, boolean retryable, ClientParameters details, String tag, String extra) {
        super();
        // A null response counts as not successful and yields zero numbers and null texts. For
        // example, code 0 gives isEnabled true and isSupported false, while code 5 gives the
        // reverse.
        this.success = response != null && response.code == 0;
        this.code = response == null ? 0 : response.code;
        this.message = response == null ? null : response.title;
        this.subCode = response == null ? 0 : response.total;
        this.subMessage = response == null ? null : response.message;
        this.retryable = retryable;
        this.details = details;
        this.tag = tag;
        this.extra = extra;
    }

    @Override
    public final boolean isEnabled() {
        return success;
    }

    @Override
    public final boolean isSupported() {
        return !success;
    }

    @Override
    public final int getVersion() {
        return code;
    }

    @Override
    public final String getIdentifier() {
        return message;
    }

    @Override
    public final int getTimeout() {
        return subCode;
    }

    @Override
    public final String getDeviceName() {
        return subMessage;
    }

    @Override
    public final ClientParameters getKey() {
        return details;
    }

    @Override
    public final String getSerialNumber() {
        return tag;
    }

    @Override
    public final String getUrl() {
        return extra;
    }
}
