/*
 * Completion event for a user verification check: it records the given flow, marks the step
 * COMPLETED, and returns the supplied result and method name unchanged.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.results.Result;

public final class UserVerificationCheckResult extends BaseEvent implements EventUserVerificationCheckCompleted {

    private final Result<Void> result;

    private final String method;

    public UserVerificationCheckResult(final Flow flow, final VoidResult result, final String method) {
        super(flow, Flow.Step.COMPLETED);
        // Kept as the general Result<Void> type, so getResult hides the VoidResult subtype from
        // callers.
        this.result = result;
        this.method = method;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Result<Void> getResult() {
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String getMethod() {
        return method;
    }
}
