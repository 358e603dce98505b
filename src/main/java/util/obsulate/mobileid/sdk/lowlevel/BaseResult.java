/*
 * Outcome of an SDK operation whose code, message and exception are fixed at construction, plus a
 * mutable map of user data keyed by string. isSuccess and isFailure both compare only the code
 * with ResultCode.SUCCESS, so exactly one of them is true for any instance.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BaseResult<T> implements Result<T> {

    private final ResultCode code;
    private final String message;
    private final Exception exception;
    private final T data;
    /**
     * Created lazily on the first put. The four-argument constructor stores the caller's map
     * itself, so later putUserData and removeUserData calls change that same map.
     */
    private Map<String, Object> userData;

    /**
     * With no arguments the result counts as a success.
     */
    public BaseResult() {
        this.code = ResultCode.SUCCESS;
        this.message = null;
        this.exception = null;
        this.data = null;
    }

    public BaseResult(ResultCode code) {
        this.code = code;
        this.message = null;
        this.exception = null;
        this.data = null;
    }

    public BaseResult(ResultCode code, Exception e) {
        this.code = code;
        this.message = null;
        this.exception = e;
        this.data = null;
    }

    public BaseResult(ResultCode code, String message, Exception e, Map<String, Object> data) {
        this.code = code;
        this.message = message;
        this.exception = e;
        this.userData = data;
        this.data = null;
    }

    public boolean isSuccess() {
        return code == ResultCode.SUCCESS;
    }

    public boolean isFailure() {
        return code != ResultCode.SUCCESS;
    }

    public ResultCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Exception getException() {
        return exception;
    }

    public T getData() {
        return data;
    }

    public Set<String> getUserDataKeySet() {
        return userData == null ? null : userData.keySet();
    }

    @SuppressWarnings("unchecked")
    public <U> U getUserData(String key) {
        // The cast is unchecked, so a wrong expected type shows up as a ClassCastException where
        // the caller uses the value, not here.
        return userData == null ? null : (U) userData.get(key);
    }

    public final BaseResult<T> putUserData(String key, Object value) {
        if (userData == null) {
            userData = new HashMap<String, Object>();
        }
        userData.put(key, value);
        return this;
    }

    public final BaseResult<T> removeUserData(String key) {
        if (userData != null) {
            userData.remove(key);
        }
        return this;
    }
}
