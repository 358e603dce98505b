/*
 * Holds the message resource id for PIN rule subclasses and builds their PinRuleException.
 * getClass() resolves to the runtime subclass, so a PinRuleLength instance yields the message
 * "PinRuleLength".
 */
package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

public class BasePinRuleWithMessage
{
    private final int errorMessageResourceId;

    protected BasePinRuleWithMessage(final int errorMessageResourceId)
    {
        this.errorMessageResourceId = errorMessageResourceId;
    }

    protected final PinRuleException createException()
    {
        return new PinRuleException(this.errorMessageResourceId, getClass().getSimpleName());
    }
}
