package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

import java.util.Arrays;

/**
 * Verify that new PIN is different from the current one.
 * <p/>
 * Usually, this ChangePinRule should be combined with other
 * PinRules that verify new PIN from scratch.
 */
public final class PinRuleIdentical extends BasePinRuleWithMessage implements ChangePinRule
{
    /**
     * @param errorMessageResourceId an identifier that should unambiguously identify the message
     *                               returned in case of failed validation.
     */
    public PinRuleIdentical(final int errorMessageResourceId)
    {
        // Only the message id is stored; the rule itself has no configuration.
        super(errorMessageResourceId);
    }

    @Override
    public final void validate(final byte[] currentPin, final byte[] newPin) throws PinRuleException
    {
        // Compares contents, not references: {1,2,3,4} against an equal copy fails the rule; two
        // null arrays are also equal and fail it.
        if (Arrays.equals(currentPin, newPin))
        {
            throw createException();
        }
    }
}
