/*
 * Checked exception that wraps a message together with the causing exception.
 */
package util.obsulate.mobileid.sdk.lowlevel;

public final class SdkException4 extends Exception
{
    public SdkException4( String message, Exception cause)
    {
        super(message, cause);
    }
}
