package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

/**
 * Verify that PIN is not a palindrome.
 */
public final class PinRulePalindrome extends BasePinRuleWithMessage implements PinRule
{
    /**
     * @param errorMessageResourceId an identifier that should unambiguously identify the message
     *                               returned in the case of failed validation.
     */
    public PinRulePalindrome(final int errorMessageResourceId)
    {
        super(errorMessageResourceId);
    }

    @Override
    public final void validate(final byte[] pin) throws PinRuleException
    {
        // Compares pairs from both ends inward; the first mismatch accepts the PIN.
        int backIndex = pin.length - 1;
        int frontIndex = 0;
        while (frontIndex < backIndex)
        {
            if (pin[frontIndex++] != pin[backIndex--])
            {
                return;
            }
        }
        // Reached also for length 0 or 1, so an empty or single-byte PIN counts as a palindrome
        // and fails; {1,2,2,1} fails, {1,2,3,1} passes.
        throw createException();
    }
}
