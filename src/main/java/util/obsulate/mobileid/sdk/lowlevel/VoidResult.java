/*
 * Result with no data value. Each constructor forwards to the BaseResult constructor with the same
 * parameters, so the no-argument form is a SUCCESS result.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;

import java.util.Map;

/**
 * The result of an operation.
 */
public final class VoidResult extends BaseResult<Void> {
    public VoidResult() {
        super();
    }

    public VoidResult(ResultCode code) {
        super(code);
    }

    public VoidResult(ResultCode code, Exception e) {
        super(code, e);
    }

    public VoidResult(ResultCode code, String message, Exception e, Map<String, Object> data) {
        super(code, message, e, data);
    }
}
