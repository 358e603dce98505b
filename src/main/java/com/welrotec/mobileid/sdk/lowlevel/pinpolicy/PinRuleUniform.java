package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

/**
 * Prevent creation of PINs that are uniform sequences of same digit.
 */
public final class PinRuleUniform extends BasePinRuleWithMessage implements PinRule
{
    /**
     * @param errorMessageResourceId an identifier that should unambiguously identify the message
     *                               returned in case of failed validation.
     */
    public PinRuleUniform(final int errorMessageResourceId)
    {
        super(errorMessageResourceId);
    }

    @Override
    public final void validate(final byte[] pin) throws PinRuleException
    {
        // Empty and single-byte PINs pass; otherwise every byte must equal the first for the rule
        // to fail, e.g. {7,7,7,7} fails and {7,7,7,8} passes.
        if (2 <= pin.length)
        {
            final byte initialCode = pin[0];
            for (int i = 1; i < pin.length; i++)
            {
                if (initialCode != pin[i])
                {
                    return;
                }
            }
            throw createException();
        }
    }
}
