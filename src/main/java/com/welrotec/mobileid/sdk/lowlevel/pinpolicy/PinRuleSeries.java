package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

/**
 * Prevents creation of PINs that are continuous series of unitary steps.
 * Actually, we do not allow the sequences of type ....-7,-6,-5,-4,-3,... or
 * ...-4,-3,-2,-1,0,1,2,3,4,... or similar.
 */
public final class PinRuleSeries extends BasePinRuleWithMessage implements PinRule
{
    /**
     * @param errorMessageResourceId an identifier that should unambiguously identify the message
     *                               returned in the case of failed validation.
     */
    public PinRuleSeries(final int errorMessageResourceId)
    {
        super(errorMessageResourceId);
    }

    @Override
    public final void validate(final byte[] pin) throws PinRuleException
    {
        // PINs shorter than 2 bytes always pass this rule.
        if (2 <= pin.length)
        {
            // The step is taken from the first two bytes; only +1 or -1 leads to the full check.
            int step = pin[1] - pin[0];
            if (1 == Math.abs(step))
            {
                for (int i = 1; i < pin.length; i++)
                {
                    // The cast wraps, so 127 followed by -128 still counts as a +1 step; {3,4,5,6}
                    // and {6,5,4,3} fail, {3,4,5,7} passes.
                    if (pin[i] != (byte)(pin[i - 1] + step))
                    {
                        return;
                    }
                }
                throw createException();
            }
        }
    }
}
