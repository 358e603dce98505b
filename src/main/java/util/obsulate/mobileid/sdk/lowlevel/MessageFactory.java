/*
 * newMessage starts a CryptoSettings.Builder over the given data. Callers chain withInt and
 * withField and finish with build().
 */
package util.obsulate.mobileid.sdk.lowlevel;

public abstract class MessageFactory {

    public interface Builder {

        CryptoSettings.Builder withInt( int value );

        CryptoSettings.Builder withField( String key, Object value );

        CryptoSettings   build();
    }

    public static CryptoSettings.Builder newMessage( byte[] data ) {
        return new CryptoSettings.Builder( data );
    }

    protected MessageFactory() {
    }
}
