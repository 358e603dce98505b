/*
 * Checked exception thrown when PIN validation fails, carrying an int message resource id
 * alongside the usual exception message.
 */
package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

public class PinRuleException extends Exception
{
    public PinRuleException()
    {
        // Delegates with id 0, so getPinErrorMessageResourceId returns 0 unless
        // setPinErrorMessageResourceId is called later.
        this(0);
    }

    public PinRuleException(String message)
    {
      this(0, message);
    }

    public PinRuleException(int pinErrorMessageResourceId)
    {
        // super() leaves the exception message null.
        super();
        this.pinErrorMessageResourceId = pinErrorMessageResourceId;
    }

    public PinRuleException(int pinErrorMessageResourceId, String message)
    {
        super(message);
        this.pinErrorMessageResourceId = pinErrorMessageResourceId;
    }

    public void setPinErrorMessageResourceId(int pinErrorMessageResourceId)
    {
        this.pinErrorMessageResourceId = pinErrorMessageResourceId;
    }

    public int getPinErrorMessageResourceId()
    {
        return this.pinErrorMessageResourceId;
    }

    private int pinErrorMessageResourceId;
}
