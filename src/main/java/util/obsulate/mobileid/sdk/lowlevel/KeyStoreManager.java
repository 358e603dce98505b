/*
 * Keeps AES secret keys in a BKS keystore file in the app's private files, under the name given at
 * construction. The store password is maskA XOR maskC, and each entry's password is maskA XOR
 * maskB. Every operation reloads the whole file from disk, and each write stores the complete
 * keystore back over the file. replaceKey and loadKey call hasKey before touching the file; most
 * failures surface as FrameException, while hasKey answers false instead.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class KeyStoreManager {

    private Context context;
    private String fileName;
    private static final byte[] maskA = KeyMaterial.maskA;
    private static final byte[] maskB = KeyMaterial.maskB;
    private static final byte[] maskC = KeyMaterial.maskC;

    /**
     * Rejects a null or empty file name; the context comes from AppContextHolder rather than from
     * the caller.
     */
    KeyStoreManager(String keyStoreName) throws FrameException {
        if (keyStoreName == null || keyStoreName.length() == 0) {
            throw new FrameException("Either one of your parameters is empty or null");
        }
        AppContextHolder.getInstance();
        this.context = AppContextHolder.getAppContext();
        this.fileName = keyStoreName;
    }

    // get the password
   private static char[] getPassword() {
        // Each XOR byte is widened to a char, and a negative byte sign-extends, so it becomes
        // 0xFF80 to 0xFFFF. The byte copy is then overwritten with 0xFF, so only the returned char
        // array holds the password.
        byte[] res = ArrayUtils.xor(maskA, maskC);
        char[] password = new char[res.length];
        for (int i = 0; i < password.length; i++) {
            password[i] = (char) res[i];
        }
        for (int j = 0; j < res.length; j++) {
            res[j] = (byte) 0xFF;
        }
        return password;
    }

    private static KeyStore loadKeyStore(FileInputStream fis) throws FrameException {

        KeyStore ks;
        char[] password = null;

        // Any failure, including a wrong password or a corrupt file, becomes one FrameException
        // that drops the cause; the password copy is wiped either way.
        try {
            ks = KeyStore.getInstance("BKS");
            password = KeyStoreManager.getPassword();
            ks.load(fis, password);

        } catch (Exception e) {

            throw new FrameException("Error on reading/creating the keystore! File cannot be created or read");
        } finally {
            ArrayUtils.wipeChars(password);
        }
        return ks;
    }

    public final void replaceKey(String keyName, byte[] keyBytes) throws  FrameException {
        FileInputStream fis = null;
        char[] pass = null;
        FileOutputStream fos = null;
        try {
            // hasKey opens and loads the file on its own, so the file is read twice. The
            // missing-alias exception thrown below is caught by the outer catch and rethrown with
            // the generic read/create message.
            if (this.hasKey(keyName)) {

                fis = this.context.openFileInput(this.fileName);

                KeyStore keyStore = KeyStoreManager.loadKeyStore(fis);
                keyStore.deleteEntry(keyName);

                // The keystore must be fully loaded before this call, because openFileOutput
                // without append truncates the file; swapping the steps would load an empty file.
                fos = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);

                Key pkey = new SecretKeySpec(keyBytes, "AES");
                KeyStore.PasswordProtection protection = KeyStoreManager.getProtection();

                keyStore.setEntry(keyName, new KeyStore.SecretKeyEntry((SecretKey) pkey), protection);

                pass = KeyStoreManager.getPassword();
                keyStore.store(fos, pass);


            } else {

                throw new FrameException("Key alias not exist");
            }
        } catch (Exception e) {

            throw new FrameException("Error on reading/creating the keystore! File cannot be created or read");
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {

                    throw new FrameException("File not exist/File IO Exception");
                }
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ioe) {

                    throw new FrameException("File not exist/File IO Exception");
                }
            }
            ArrayUtils.wipeChars(pass);
        }
    }

    public final boolean hasKey(String keyName) throws FrameException {
        if (keyName == null) {
            throw new FrameException("Either one of your parameters is empty or null");
        }
        FileInputStream fis = null;
        boolean hasKey = false;
        try {

            fis = this.context.openFileInput(this.fileName);
            KeyStore keyStore = KeyStoreManager.loadKeyStore(fis);
            hasKey = keyStore.containsAlias(keyName);

        } catch (Exception e) {

            // A missing file, a wrong password or any load error all count as no key; only a null
            // name raises an exception, and close errors are ignored.
            hasKey = false;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ioe) {

                }
            }
        }
        return hasKey;
    }

    public final byte[] loadKey(String keyName) throws FrameException {

        char[] password = null;
        try {

           if (this.hasKey(keyName)) {

               FileInputStream fis = this.context.openFileInput(this.fileName);
               KeyStore keyStore = KeyStoreManager.loadKeyStore(fis);

               // Repeats getProtection's derivation: entries use maskA XOR maskB, not the store
               // password, and the byte copy is overwritten before use.
               byte[] res = ArrayUtils.xor(maskA, maskB);
               password = new char[res.length];
               for (int i = 0; i < password.length; i++) {
                   password[i] = (char) res[i];
               }
               for (int j = 0; j < res.length; j++) {
                   res[j] = (byte) 0xFF;
               }
               // The cast expects the entry to come back as a SecretKeySpec; if it does not, the
               // ClassCastException is reported through the catch as FrameException. getEncoded
               // yields the raw key bytes.
               SecretKeySpec store = (SecretKeySpec) keyStore.getKey(keyName, password);
               byte[] storeByte = store.getEncoded();

               return storeByte;

            } else {

                throw new FrameException("Key alias not exist");
            }


        } catch (Exception e) {

            throw new FrameException("Error on reading/creating the keystore! File cannot be created or read");
        } finally {
            ArrayUtils.wipeChars(password);
        }

    }

    public final void createKey(String keyName, byte[] keyBytes)  throws FrameException {

        char[] password = null;
        try {
            KeyStore keystore = KeyStore.getInstance("BKS");
            password = KeyStoreManager.getPassword();
            // load(null, ...) starts an empty in-memory keystore, so the file written below holds
            // at most this one entry and any earlier entries are lost.
            keystore.load(null, password);

            // Empty key bytes write a keystore with no entry; null key bytes throw and are
            // reported as FrameException.
            boolean result = (keyBytes.length == 0);
            if(!result) {
                Key key = new SecretKeySpec(keyBytes, "AES");
                KeyStore.PasswordProtection p = KeyStoreManager.getProtection();
                keystore.setEntry(keyName, new KeyStore.SecretKeyEntry((SecretKey) key),p);
            }
            FileOutputStream out = this.context.openFileOutput(this.fileName, Context.MODE_PRIVATE);

            keystore.store(out, password);

        } catch (Exception e) {

            throw new FrameException("Error on reading/creating the keystore! File cannot be created or read");
        } finally {
            ArrayUtils.wipeChars(password);
        }
    }

    private static KeyStore.PasswordProtection getProtection() {
        byte[] res = ArrayUtils.xor(maskA, maskB);
        char[] password = new char[res.length];
        for (int i = 0; i < password.length; i++) {
            password[i] = (char) res[i];
        }
        for (int j = 0; j < res.length; j++) {
            res[j] = (byte) 0xFF;
        }
        KeyStore.PasswordProtection p = new KeyStore.PasswordProtection(password);
        ArrayUtils.wipeChars(password);
        return p;
    }

    protected final boolean deleteKeyStore() {

        // Returns Context.deleteFile's result, which is false when nothing was deleted.
        return this.context.deleteFile(this.fileName);
    }
}
