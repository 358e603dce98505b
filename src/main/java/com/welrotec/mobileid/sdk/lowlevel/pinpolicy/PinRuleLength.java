package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

/**
 * Verify that PIN is within the length boundaries.
 */
public final class PinRuleLength extends BasePinRuleWithMessage implements PinRule
{
    /**
     * Absolute minimum of PIN size.
     */
    public static final int MINIMUM_POSSIBLE_SIZE = 1;

    /**
     * Absolute maximum of PIN size.
     */
    public static final int MAXIMUM_POSSIBLE_SIZE = 16;

    /**
     * Default minimum of PIN size.
     */
    public static final int DEFAULT_MIN_SIZE = 4;

    /**
     * Default maximum of PIN size.
     */
    public static final int DEFAULT_MAX_SIZE = 8;

    /**
     * The minimum allowed length of PIN (inclusively).
     */
    private final int minLength;

    /**
     * The maximum allowed length of PIN (inclusively).
     */
    private final int maxLength;

    /**
     * @param errorMessageResourceId an identifier that should unambiguously identify the message
     *                               returned in case of failed validation.
     */
    public PinRuleLength(final int errorMessageResourceId)
    {
        // Falls back to PINs of 4 to 8 bytes.
        this(errorMessageResourceId, DEFAULT_MIN_SIZE, DEFAULT_MAX_SIZE);
    }

    /**
     * @param errorMessageResourceId an identifier that should unambiguously identify the message
     *                               returned in case of failed validation.
     *
     * @param  minLength the minimum length of PIN. The argument must be a value between [1, 16].
     *
     * @param  maxLength the maximum length of PIN. The argument must be a value between [{@code minLength}, 16].
     */
    public PinRuleLength(final int errorMessageResourceId, final int minLength, final int maxLength)
    {
        super(errorMessageResourceId);
        // Rejects min below 1, max below min, or max above 16; min is not checked against 16 on
        // its own, but max of at least min and at most 16 keeps it within range.
        if (minLength <= 0 || maxLength < minLength || MAXIMUM_POSSIBLE_SIZE < maxLength)
        {
            throw new IllegalArgumentException("Invalid or null parameter");
        }
        // Both bounds are final, so the range cannot change after construction.
        this.minLength = minLength;
        this.maxLength = maxLength;
    }

    @Override
    public final void validate(final byte[] pin) throws PinRuleException
    {
        // Length counts bytes, not characters; a null PIN throws NullPointerException instead of
        // PinRuleException.
        final int pinLength = pin.length;
        // Both bounds are inclusive: with 4 to 8, lengths 4 and 8 pass, while 3 and 9 fail.
        if ((pinLength < this.minLength) || (this.maxLength < pinLength))
        {
            throw createException();
        }
    }

    /**
     * @return The minimum length of PIN.
     */
    public final int getMinLength()
    {
        return this.minLength;
    }

    /**
     * @return The maximum length of PIN.
     */
    public final int getMaxLength()
    {
        return this.maxLength;
    }
}
