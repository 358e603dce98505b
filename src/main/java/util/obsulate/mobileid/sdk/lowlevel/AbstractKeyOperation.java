/*
 * Builds server requests that either create a key (generate, register or load it, then sign a
 * certificate request with it) or use an existing key to sign text or a hash. Subclasses supply
 * the key storage and the two signing primitives through the abstract methods, while the flow,
 * request builders and profile dispatch stay fixed here. Both public methods read the profile name
 * from the inherited callback to choose the branch. Both wrap the resulting parameters with that
 * same profile name in an OperationRequest.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.util.HashMap;

public abstract class AbstractKeyOperation extends BaseKeyRequest {

    public AbstractKeyOperation(LowLevelServiceImpl context) {
        super(context);
    }

    public AbstractKeyOperation(LowLevelServiceImpl args, int keyIndex, KeyUsage keyUsage) {
        super(args, keyIndex, keyUsage);
    }

    @Override
    public final OperationRequest createKey(String CN, int accountId, int otpType) throws SdkException, SecureStorageException, SdkException3 {

        // Runs before any context collection or key access, so it is the first step of every key
        // creation.
        this.context.obtainSecureChannel().checkDebuggerAllowed();

        String[] contextForSignature = null;

        // Context info is gathered only when the callback reports support for it; otherwise null
        // goes into the request.
        if ( this.callback.isSupported( "context" ) ) {
            contextForSignature = SdkUtils.collectContextInfo( callback.getAttributes(), context );
        }

        KeyPair keyPair = null;

        // The profile picks the key source: GENERATE_KEY makes a new pair, REGISTER_KEY re-stores
        // an existing one, and any other profile just loads the stored pair.
        if(callback.getProfileName().equals(ProtocolCommand.GENERATE_KEY.getCode())) {
            keyPair = generateKeyPair();
        } else if(callback.getProfileName().equals(ProtocolCommand.REGISTER_KEY.getCode())) {
            keyPair = registerKeyPair();
        } else {
            keyPair = loadKeyPair();
        }

        HashMap parameters = null;
        CertificateRequestBuilder builder = new CertificateRequestBuilder(context, callback);

        try {
            // The request is built twice from the same public key and CN: the false build is the
            // exact byte sequence that gets signed, and the true build is what is packed with that
            // signature into the signature block.
            byte[] unsignedContent = builder.createSignedRequest( keyPair.getPublic(), CN, false );
            byte[] signature = signWithHashOption( keyPair.getPrivate(), unsignedContent );
            byte[] signedContent = builder.createSignedRequest( keyPair.getPublic(), CN, true );

            parameters = builder.buildGenerateKeyRequest(
                    builder.buildSignatureBlock(signedContent, signature),
                    getKeyUsage().toInteger(),
                    getCryptoEngineType(),
                    contextForSignature,
                    accountId, otpType );

        }

        catch( SdkCryptoException ce )
        {
            // Crypto failures from the builders or signing reach callers only as SdkException.
            throw new SdkException( ce );
        }


        return new OperationRequest(callback.getProfileName(), parameters);
    }

    @Override
    public final OperationRequest getKey(String message) throws SecureStorageException, SdkException, SdkException3 {
        HashMap parameters = null;

        this.context.obtainSecureChannel().checkDebuggerAllowed();
        String[] contextForSignature = null;
        if ( this.callback.isSupported( "context" ) ) {
            contextForSignature = SdkUtils.collectContextInfo( callback.getAttributes(), context );
        }

        // Signing always uses the already stored pair and never generates one.
        KeyPair keyPair = loadKeyPair();
        try
        {
            // If the profile is neither SIGN_TEXT nor SIGN_HASH, no branch runs and parameters
            // stays null in the returned request.
            if(callback.getProfileName().equals(ProtocolCommand.SIGN_TEXT.getCode())) {
                SignatureRequestBuilder signRequest = new SignatureRequestBuilder(context, callback);
                byte[] signedTransactionData = signRequest.buildSignedPayload( message  );
                byte[] signedTransactionSignature = signWithHashOption( keyPair.getPrivate(), signedTransactionData  );
                parameters = signRequest.buildSignatureParams(keyPair.getPublic(), signedTransactionSignature,
                        getCryptoEngineType(),
                        contextForSignature );

            } else if(callback.getProfileName().equals(ProtocolCommand.SIGN_HASH.getCode())) {
                SignedRequestBuilder signedRequest = new SignedRequestBuilder(context, callback);
                byte[] toBeSigned = signedRequest.getSignatureBytes();
                // The hash branch uses signRaw, so no digest is computed over these bytes here,
                // unlike the text branch which hashes through signWithHashOption.
                byte[] signature = signRaw(keyPair.getPrivate(), toBeSigned);
                parameters = signedRequest.buildRequestParams( keyPair.getPublic(), signature, getCryptoEngineType(), contextForSignature );
            }
        }

        catch( SdkCryptoException ce )
        {
            throw new SdkException( ce );
        }


        return new OperationRequest(callback.getProfileName(), parameters);
    }

    /**
     * Called only for the GENERATE_KEY profile.
     */
    protected abstract KeyPair generateKeyPair() throws SdkException, SecureStorageException, SdkException3;

    protected abstract KeyPair registerKeyPair() throws SdkException, SecureStorageException, SdkException3;

    protected abstract KeyPair loadKeyPair()  throws SdkException, SecureStorageException, SdkException3;

    /**
     * Used for the certificate request and text signing, where the subclass applies a digest
     * before signing.
     */
    protected abstract byte[] signWithHashOption(PrivateKey privateKey, byte[] input )  throws SdkException;

    protected abstract byte[] signRaw(PrivateKey privateKey, byte[] input )  throws SdkException;


}
