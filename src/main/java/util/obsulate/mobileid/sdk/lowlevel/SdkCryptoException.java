/*
 * Checked exception carrying a detail message and its underlying cause.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class SdkCryptoException extends Exception
{
    public SdkCryptoException( String detailedMessage, Exception cause)
    {
        super(detailedMessage, cause);
    }
}
