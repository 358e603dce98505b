/*
 * Keeps software key pairs in a platform KeyStore under the alias "keyIndex-keyUsage", each
 * protected by the passcode of the currently selected user verification credential. Generation
 * walks a server-supplied list of algorithm and key-size pairs until one works. Registration
 * reloads the stored pair and writes it back under the current credential with a fresh self-signed
 * certificate. Each storing path records the credential id and saves the engines afterwards. Every
 * method that reads the passcode copies it byte by byte into a char array and wipes both copies in
 * a finally block, whether the call succeeds or fails.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.CryptoEngineType;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.KeyUsage;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class SoftPkiKeyOperation extends AbstractKeyOperation{


    public SoftPkiKeyOperation(LowLevelServiceImpl context) {
        super(context);
    }

    public SoftPkiKeyOperation(LowLevelServiceImpl args, int keyIndex, KeyUsage keyUsage) {
        super(args, keyIndex, keyUsage);
    }

    @Override
    public final CryptoEngineType getCryptoEngineType() {
        return CryptoEngineType.SOFT_PKI;
    }

    @Override
    public final KeyPair generateKeyPair() throws SdkException, SecureStorageException, SdkException3 {
        KeyPairGenerator keyPairGenerator;
        KeyPair KeyPair = null;
        NoSuchAlgorithmException nsae = null;


        // each entry is "algorithm:keySize"; the next one is tried when the algorithm is unavailable
        String [] ktsArray = this.callback.getValue("kts").split(",");
        byte[] passcodeInBytes = new byte[0];
        char[] passcodeInChars = new char[0];

        UserVerificationCredential verificationCredential = context.obtainUserVerificationManager().getSelectedImpl();

        for (String kt: ktsArray) {

            try {

                // The key size is given to the callback before the algorithm is looked up, so a
                // skipped entry still leaves its size set until a later entry replaces it; for
                // example "RSA:2048" sets mode 2048 and asks for an "RSA" generator.
                int mode = Integer.parseInt(kt.split(":")[1]);
                this.callback.setMode(mode);

                keyPairGenerator = KeyPairGenerator.getInstance(kt.split(":")[0]);
                // An unavailable SHA1PRNG also raises NoSuchAlgorithmException, so it too moves
                // the loop on to the next entry.
                keyPairGenerator.initialize(mode, SecureRandom.getInstance( "SHA1PRNG"));

                KeyPair = keyPairGenerator.generateKeyPair();

                passcodeInBytes = verificationCredential.getPasscode().toByteArray();
                passcodeInChars = new char[passcodeInBytes.length];
                for (int i = 0; i < passcodeInBytes.length; i++) {
                    passcodeInChars[i] = (char) passcodeInBytes[i];
                }


                KeyStore keyStore = KeyStore.getInstance("Welrotec");
                keyStore.load(null);

                // For example keyIndex 3 gives "3-" followed by the usage's toString; loadKeyPair
                // builds the same alias, so both must stay in step.
                String alias = getKeyIndex() + "-" + getKeyUsage().toString();
                // Any earlier entry under this alias is dropped, so the new pair replaces the old
                // key for this index and usage.
                keyStore.deleteEntry(alias);
                Certificate[] chain = {SdkUtils.generateSelfSignedCertificate(KeyPair)};
                keyStore.setKeyEntry(alias, KeyPair.getPrivate(), passcodeInChars, chain);
                setDescription(verificationCredential.getId());
                context.obtainPollManager().saveEngines();

                // The first entry that succeeds ends the loop; later entries are never tried.
                break;

            } catch (NoSuchAlgorithmException e) {
                // Only the most recent missing-algorithm failure is kept, and the loop continues
                // with the next entry.
                nsae = e;
                KeyPair = null;
            }catch (CertificateException | KeyStoreException | IOException | UserVerificationException ex){
                KeyPair = null;
                throw new SdkException(ex);
            }
            finally {
                if (passcodeInBytes != null){
                    Arrays.fill(passcodeInBytes, (byte) 0);
                }
                Arrays.fill(passcodeInChars, '0');
            }
        }

        // Reached with a null pair only when every entry failed for a missing algorithm; the last
        // such error is rethrown.
        if(KeyPair == null && nsae != null)
            throw new SdkException(nsae);

        return KeyPair;
    }

    @Override
    protected final KeyPair registerKeyPair() throws SdkException, SecureStorageException, SdkException3 {
        byte[] passcodeInBytes = new byte[0];
        char[] passcodeInChars = new char[0];

        UserVerificationCredential verificationCredential = null;

        try {

            verificationCredential = context.obtainUserVerificationManager().getSelectedImpl();

            // The existing key is read with the current passcode first; if that fails, nothing is
            // rewritten.
            KeyPair keyPair = loadKeyPair();

            passcodeInBytes = verificationCredential.getPasscode().toByteArray();
            passcodeInChars = new char[passcodeInBytes.length];
            for (int i = 0; i < passcodeInBytes.length; i++) {
                passcodeInChars[i] = (char) passcodeInBytes[i];
            }

            KeyStore keyStore = KeyStore.getInstance("Welrotec");
            keyStore.load(null);

            String alias = getKeyIndex() + "-" + getKeyUsage().toString();
            keyStore.deleteEntry(alias);
            // A new self-signed certificate is made for the same pair, so only the certificate and
            // the protecting passcode change.
            Certificate[] chain = {SdkUtils.generateSelfSignedCertificate(keyPair)};
            keyStore.setKeyEntry(alias, keyPair.getPrivate(), passcodeInChars, chain);
            setDescription(verificationCredential.getId());
            context.obtainPollManager().saveEngines();

            return keyPair;

        } catch (NoSuchAlgorithmException e) {
            throw new SdkException(e);
        }catch (CertificateException | KeyStoreException | IOException | UserVerificationException ex){
            throw new SdkException(ex);
        }
        finally {
            if (passcodeInBytes != null){
                Arrays.fill(passcodeInBytes, (byte) 0);
            }
            Arrays.fill(passcodeInChars, '0');
        }
    }

    @Override
    public final byte[] signWithHashOption(PrivateKey privateKey, byte[] input) throws SdkException {

        try {

            // The callback's version value is the hash option, mapped to a JCA signature algorithm
            // name; an unmapped option yields null and is reported with its value.
            Integer hashOption = callback.getVersion();
            String algorithm = SignatureUtils.getSignatureAlgorithmName(hashOption);

            if(algorithm == null) {
                throw new SdkException("Server requested unsupported hash option: "
                        + hashOption);
            }

            Signature signature = Signature.getInstance(algorithm);
            signature.initSign(privateKey);
            signature.update(input);
            return  signature.sign();

        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            throw new SdkException(e);
        }


    }

    @Override
    public final byte[] signRaw(PrivateKey privateKey, byte[] input) throws SdkException {
        try {

            // The private-key RSA operation with PKCS#1 padding is applied to the input as given,
            // with no digest computed here, so the caller must pass bytes that are ready to be
            // signed.
            Cipher cipher = Cipher.getInstance("RSA/NONE/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, privateKey);
            cipher.update(input);
            return cipher.doFinal() ;

        } catch (NoSuchAlgorithmException | InvalidKeyException | IllegalBlockSizeException | BadPaddingException | NoSuchPaddingException e) {
            throw new SdkException(e);
        }
    }

    @Override
    public final KeyPair loadKeyPair() throws SdkException, SecureStorageException, SdkException3 {
        KeyStore keyStore = null;
        CertificateException ce = null;
        NoSuchAlgorithmException nsae = null;
        KeyStoreException kse = null;
        IOException ioe = null;
        byte[] passcodeInBytes = new byte[0];
        char[] passcodeInChars = new char[0];

        try {

            keyStore = KeyStore.getInstance("Welrotec");
            keyStore.load(null, null);

            // The passcode is fetched on each load, so the key can only be read with the currently
            // selected credential.
            passcodeInBytes = context.obtainUserVerificationManager().getSelectedImpl().getPasscode().toByteArray();
            passcodeInChars = new char[passcodeInBytes.length];
            for (int i = 0; i < passcodeInBytes.length; i++) {
                passcodeInChars[i] = (char) passcodeInBytes[i];
            }

            String alias = getKeyIndex() + "-" + getKeyUsage().toString();
            // A wrong passcode raises UnrecoverableKeyException, which is turned into
            // SdkException3 so callers can tell it apart from other failures.
            Key key = keyStore.getKey(alias, passcodeInChars);
            Certificate certificate = keyStore.getCertificate(alias);
            // A missing alias makes getCertificate return null, which is reported as SdkException
            // here.
            if (certificate == null) {
                throw new SdkException("No certificate stored under alias " + alias);
            }
            // The public half is taken from the stored certificate, since the store holds only the
            // private key in the entry.
            return new KeyPair(certificate.getPublicKey(), (PrivateKey) key);

        } catch (IOException e) {
            // These four checked errors are only recorded here and rethrown after the finally
            // block has wiped the passcode; exactly one is set per failing call.
            ioe = e;
        }catch (CertificateException e) {
            ce = e;
        }catch (NoSuchAlgorithmException e) {
            nsae = e;
        }catch (KeyStoreException e) {
            kse = e;
        }catch (UserVerificationException uve) {
            throw new SdkException(uve);
        } catch (UnrecoverableKeyException e) {
            throw new SdkException3(e);

        }
        finally {
            if (passcodeInBytes != null){
                Arrays.fill(passcodeInBytes, (byte) 0);
            }
            Arrays.fill(passcodeInChars, '0');
        }

        if (ioe != null){
            throw new SdkException(ioe);
        }else if (ce != null){
            throw new SdkException(ce);
        }else if (nsae != null){
            throw new SdkException(nsae);
        }else if (kse != null){
            throw new SdkException(kse);
        }

        return null;
    }
}
