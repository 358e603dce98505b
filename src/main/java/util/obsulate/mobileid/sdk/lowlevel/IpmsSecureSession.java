/*
 * Wraps a crypto engine that is built once in the constructor and serializes every later use of it
 * through synchronized methods. The constructor assembles crypto settings from the client data, a
 * mode and the two byte providers, creates the engine under a name prefixed with "IPMS_" and
 * initializes it. The other methods forward to the engine and rethrow FrameException as
 * ConfigurationException, keeping only the message text.
 */
package util.obsulate.mobileid.sdk.lowlevel;

final class IpmsSecureSession {
    private CryptoEngine cryptoHandle;
    private final String prefix;

    public IpmsSecureSession(byte[] clientData, byte[] secretData, int cryptoMode, KeyBytesProvider keyBytesProvider, SecretBytesProvider secretBytesProvider) throws ConfigurationException, FrameException {
        this.prefix = "IPMS_";
        MessageFactory.Builder builder = MessageFactory.newMessage(clientData);
        // a mode of 0 falls back to the default mode
        if (cryptoMode == 0) {
            cryptoMode = SelectionMode.TWO;
        }
        // The providers are registered under fixed property names, through which the engine can
        // fetch the device-fingerprint and secret-seed bytes.
        CryptoSettings secureProp = builder.withInt(cryptoMode).withField("PropertyStorage.DeviceFingerPrintManager", keyBytesProvider).withField("PropertyStorage.SecureSecretSeedManager", secretBytesProvider).build();
        // secretData is turned into text with the platform default charset before being joined to
        // the prefix.
        this.cryptoHandle = ProviderFactory.createProvider(Level.THIRD, "IPMS_" + new String(secretData));
        this.cryptoHandle.initialize(secureProp);
    }

    final synchronized void storeData(byte[] ipmsFingerprint) throws ConfigurationException {
        try {
            this.cryptoHandle.reset(ipmsFingerprint);
        } catch (FrameException error) {
            throw new ConfigurationException(error.getMessage());
        }
    }

    /**
     * Null input, or input whose processing yields null, returns null instead of throwing.
     */
    final synchronized byte[] unwrap(byte[] encodedRequest) throws ConfigurationException {
        try {
            if (isDecryptable(encodedRequest)) {
                return this.cryptoHandle.process(encodedRequest);
            }
            return null;
        } catch (FrameException error) {
            throw new ConfigurationException(error.getMessage());
        }
    }

    final synchronized void encrypt(byte[] craftedFrame, byte[] encodedRequest, int length) throws ConfigurationException {
        try {
            this.cryptoHandle.storeWithCounter(craftedFrame, encodedRequest, length);
        } catch (FrameException error) {
            throw new ConfigurationException(error.getMessage());
        }
    }

    /**
     * True only when processing the input gives a non-null result; null input is false without
     * touching the engine.
     */
    final synchronized boolean isDecryptable(byte[] textInfo) throws ConfigurationException {
        if (textInfo != null) {
            try {
                byte[] response = this.cryptoHandle.process(textInfo);
                if (response != null) {
                    return true;
                }
                return false;
            } catch (FrameException error) {
                throw new ConfigurationException(error.getMessage());
            }
        }
        return false;
    }
}
