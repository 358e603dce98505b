/*
 * Derives and holds the keys that protect data at rest, and layers AES-CBC encryption and
 * HMAC-SHA256 over that data. initialize or initializeWithDevice must run first. readOrCreateSeed
 * loads or creates a keystore record made of a 64-byte random seed plus a sealed vault secret,
 * which fixes seedBlock; the passcode key is then derived from that secret and kept XOR-masked.
 * initializeWithDevice also derives a device-fingerprint key and a secret-seed key, each kept in
 * shuffled byte order. The getters undo the masking or shuffling on each use, callers overwrite
 * the plain key with 0xFF when done, and clearKeys or wipe drop everything.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import android.content.Context;
import android.os.Debug;

import java.io.File;
import java.util.Arrays;

/**
 * Holds per-instance key state, so one instance serves one alias and must be initialized before
 * any encrypt, decrypt or wrap call.
 */
final class PasscodeVault {
  // placeholder salt and pepper values
  private static final byte[] firstSalt = new byte[32];
  private static final byte[] firstPepper = new byte[32];
  private static final byte[] secondSalt = new byte[32];
  private static final byte[] secondPepper = new byte[32];
  private static final byte[] thirdSalt = new byte[32];
  private static final byte[] thirdPepper = new byte[32];
  /**
   * Byte form of the entry name under which the seed record is kept in KeyStoreManager; it is
   * turned into a String with the platform default charset wherever it is used.
   */
  private static final byte[] storeKeyName = { 72, 97, 122, 101, 108, 71, 114, 111, 117, 115, 101 };
  /**
   * Appended to the vault secret and mixed into the PBKDF2 salt when the passcode key is derived.
   */
  private static final byte[] sharedKeyA = KeyConstants.keyOne;
  /**
   * Mixed into the PBKDF2 salt of the fingerprint key.
   */
  private static final byte[] sharedKeyB = KeyConstants.keyTwo;
  /**
   * Mixed into the hash input of the secret-seed key.
   */
  private static final byte[] sharedKeyC = KeyConstants.keyThree;

  /**
   * Random 64 bytes read from or written to the start of the stored record. Bytes 0-15 salt
   * deriveKey, 16-31 feed the passcode-key salt, 32-47 the fingerprint salt and 48-63 the
   * secret-seed hash.
   */
  private byte[] seedBlock;
  /**
   * Held XOR-ed with maskBytes, never in plain form; getPasscodeKey undoes the mask.
   */
  private byte[] passcodeKey;
  /**
   * Held in the order given by permutationOne; unusable without that exact permutation.
   */
  private byte[] fingerprintKey;
  /**
   * SHA-256 output (32 bytes), held in the order given by permutationTwo.
   */
  private byte[] secretSeedKey;
  private byte[] permutationTwo;
  private byte[] permutationOne;
  /**
   * Same length as passcodeKey; null until wrapPasscodeKeys runs.
   */
  private byte[] maskBytes;
  private KeyStoreManager storage;

  /**
   * A FrameException from KeyStoreManager is swallowed, so storage stays null if it cannot be
   * created.
   */
  PasscodeVault(String alias) {
    try {
      this.storage = new KeyStoreManager(alias);
    } catch (FrameException ignored) {

    }
  }

  /**
   * Salts PBKDF2 with the first 16 bytes of seed, so seed needs at least 16 bytes. An iterations
   * value n of 1 or more picks SelectionMode.values()[n-1]: ONE gives 2000 rounds, TWO 5000, THREE
   * 8000. A value past the enum's length throws ArrayIndexOutOfBoundsException, and any other
   * constant reaches the default branch.
   */
  private static byte[] deriveKey(byte[] passcode, byte[] seed, int iterations) throws FrameException {
    int derivationIterations = 5000;
    byte[] salt = new byte[16];
    System.arraycopy(seed, 0, salt, 0, salt.length);
    // Zero means no setting was given and keeps the 5000-round default.
    if (iterations != 0) {
      switch (SelectionMode.values()[iterations - 1]) {
        case SelectionMode.ONE:
          derivationIterations = 2000;
          break;
        case SelectionMode.TWO:
          derivationIterations = 5000;
          break;
        case SelectionMode.THREE:
          derivationIterations = 8000;
          break;
        default:
          throw new FrameException("Invalid or null crypto settings.  Use CryptoSettings.Builder to build it!");
      }
    }
    return HashUtils.deriveKeyPbkdf2(passcode, salt, derivationIterations, 128);
  }

  /**
   * Refuses to run under an attached debugger. Otherwise it fetches the vault secret, which also
   * sets seedBlock, then derives the masked passcode key. The secret is overwritten with 0xFF even
   * when derivation throws.
   */
  final void initialize(String alias, CryptoSettings cryptoSettings) throws FrameException {
    if (Debug.isDebuggerConnected()) {
      throw new FrameException("Please remove the debugger");
    }
    // Must come before wrapPasscodeKeys, which reads seedBlock set here.
    byte[] vaultSecret = this.readOrCreateSeed(alias, cryptoSettings);
    try {
      wrapPasscodeKeys(vaultSecret, sharedKeyA);
    } finally {
      if (vaultSecret != null) {
        for (int i = 0; i < vaultSecret.length; ++i) {
          vaultSecret[i] = (byte) 255;
        }
      }
    }
  }

  /**
   * Does what initialize does and also derives the fingerprint and secret-seed keys. These are
   * needed by wrapSecret, wrapLookupKey and decryptAllLayers.
   */
  final void initializeWithDevice(String alias, CryptoSettings cryptoSettings) throws FrameException {
    if (Debug.isDebuggerConnected()) {
      throw new FrameException("Please remove the debugger");
    }
    byte[] vaultSecret = this.readOrCreateSeed(alias, cryptoSettings);
    try {
      wrapPasscodeKeys(vaultSecret, sharedKeyA);
      byte[] masterKey = sharedKeyB;
      byte[] deviceBytes = null;
      // A caller-supplied provider under this extra takes priority and must return non-empty
      // bytes; otherwise the DeviceKeyBytesProvider singleton supplies them.
      KeyBytesProvider fullKeyGenerator = (KeyBytesProvider) cryptoSettings
          .getExtra("PropertyStorage.DeviceFingerPrintManager");
      if (fullKeyGenerator != null) {
        deviceBytes = fullKeyGenerator.getKeyBytes();
        if (deviceBytes == null || deviceBytes.length == 0) {
          throw new FrameException("Invalid device fingerprint data");
        }
      } else {
        deviceBytes = DeviceKeyBytesProvider.getInstance().getKeyBytes();
      }

      // Repeats the check so that empty output from the default provider is also rejected.
      if (deviceBytes == null || deviceBytes.length == 0) {
        throw new FrameException("Device fingerprint data cannot be null.");
      }
      // Salt layout from mixInput: 32 bytes of secondSalt^secondPepper, seedBlock bytes 32-47,
      // then sharedKeyB.
      byte[] seedBlockChunk = new byte[16];
      System.arraycopy(seedBlock, 32, seedBlockChunk, 0, seedBlockChunk.length);
      byte[] combinedkey = mixInput(seedBlockChunk, masterKey, secondSalt, secondPepper);
      try {
        // The password is the SHA-256 of the device bytes, not the raw bytes, and PBKDF2 runs 100
        // rounds.
        fingerprintKey = HashUtils.deriveKeyPbkdf2(HashUtils.sha256(deviceBytes), combinedkey, 100, 128);
      } finally {
        // The device bytes returned by the provider are overwritten too, along with the salt and
        // seed chunk.
        byte[][] materials = { combinedkey, seedBlockChunk, deviceBytes };
        for (byte[] material : materials) {
          if (material != null) {
            for (int k = 0; k < material.length; ++k) {
              material[k] = (byte) 255;
            }
          }
        }
      }

      // Builds the identity sequence 0..n-1 as bytes, whose values stay distinct while the key is
      // at most 256 bytes; shuffling it gives the permutation.
      permutationOne = new byte[fingerprintKey.length];
      for (int i = 0; i < permutationOne.length; ++i) {
        permutationOne[i] = (byte) i;
      }
      permutationOne = ArrayUtils.shuffle(permutationOne);
      // Stores the key scrambled. getFingerprintKey reverses it with permutationOne, so the two
      // fields must always be replaced together.
      fingerprintKey = ArrayUtils.permute(fingerprintKey, permutationOne);
      byte[] keyc = sharedKeyC;
      byte[] secureSecretSeedData = null;
      SecretBytesProvider fullSecretGenerator = (SecretBytesProvider) cryptoSettings
          .getExtra("PropertyStorage.SecureSecretSeedManager");
      if (fullSecretGenerator != null) {
        secureSecretSeedData = fullSecretGenerator.getSecretBytes();
        if (secureSecretSeedData == null || secureSecretSeedData.length == 0) {
          throw new FrameException("Invalid secret seed data");
        }
      } else {
        secureSecretSeedData = PackageNameProvider.getInstance().getSecretBytes();
      }

      if (secureSecretSeedData == null || secureSecretSeedData.length == 0) {
        throw new FrameException("Secure secret seed data cannot be null.");
      }
      // secretSeedKey = SHA-256(mixInput(seedBlock[48..63], sharedKeyC, thirdSalt, thirdPepper) ||
      // secret bytes). For example, a 16-byte sharedKeyC gives 32+16+16 = 64 bytes of key material
      // ahead of the secret.
      byte[] seedChunk = new byte[16];
      byte[] keyMat = null;
      byte[] combined = null;
      try {
        System.arraycopy(seedBlock, 48, seedChunk, 0, seedChunk.length);
        keyMat = mixInput(seedChunk, keyc, thirdSalt, thirdPepper);
        combined = new byte[keyMat.length + secureSecretSeedData.length];
        System.arraycopy(keyMat, 0, combined, 0, keyMat.length);
        System.arraycopy(secureSecretSeedData, 0, combined, keyMat.length, secureSecretSeedData.length);
        this.secretSeedKey = HashUtils.sha256(combined);
      } finally {
        byte[][] materials = { keyMat, combined, seedChunk, secureSecretSeedData };
        for (byte[] materialx : materials) {
          if (materialx != null) {
            for (int p = 0; p < materialx.length; ++p) {
              materialx[p] = (byte) 255;
            }
          }
        }
      }

      // Same scrambling scheme as the fingerprint key, with its own permutation.
      permutationTwo = new byte[secretSeedKey.length];
      for (int i = 0; i < permutationTwo.length; ++i) {
        permutationTwo[i] = (byte) i;
      }
      permutationTwo = ArrayUtils.shuffle(permutationTwo);
      secretSeedKey = ArrayUtils.permute(secretSeedKey, permutationTwo);
    } finally {
      if (vaultSecret != null) {
        for (int i = 0; i < vaultSecret.length; ++i) {
          vaultSecret[i] = (byte) 255;
        }
      }
    }
  }

  /**
   * The PBKDF2 password is passcode || salt, and the PBKDF2 salt is mixInput(seedBlock[16..31],
   * salt, firstSalt, firstPepper), run for 100 rounds. The result is then XOR-masked with fresh
   * bytes.
   */
  private void wrapPasscodeKeys(byte[] passcode, byte[] salt) throws FrameException {
    byte[] combined = new byte[passcode.length + salt.length];
    System.arraycopy(passcode, 0, combined, 0, passcode.length);
    System.arraycopy(salt, 0, combined, passcode.length, salt.length);
    byte[] seedChunk = new byte[16];
    System.arraycopy(seedBlock, 16, seedChunk, 0, seedChunk.length);
    byte[] derivationSalt = mixInput(seedChunk, salt, firstSalt, firstPepper);
    try {
      passcodeKey = HashUtils.deriveKeyPbkdf2(combined, derivationSalt, 100, 256);
    } finally {
      // The password, salt and seed chunk are overwritten even if PBKDF2 throws.
      byte[][] materials = { seedChunk, combined, derivationSalt };
      for (byte[] material : materials) {
        if (material != null) {
          for (int i = 0; i < material.length; ++i) {
            material[i] = (byte) 255;
          }
        }
      }

    }

    try {
      maskBytes = AesCbcCipher.generateRandomBytes(passcodeKey.length);
    } catch (FrameException ex) {
      // If random bytes cannot be produced, a shuffled sequence of index bytes serves as the mask,
      // so a mask of the right length always exists.
      maskBytes = new byte[passcodeKey.length];
      for (int i = 0; i < maskBytes.length; ++i) {
        maskBytes[i] = (byte) i;
      }
      maskBytes = ArrayUtils.shuffle(maskBytes);
    }
    // key XOR mask is stored; applying the same XOR in getPasscodeKey restores the key.
    passcodeKey = ArrayUtils.xor(passcodeKey, maskBytes);
  }

  // Layout: (pepperKey ^ keyPepper) | 16 bytes of pepper | key
  private static byte[] mixInput(byte[] pepper, byte[] key, byte[] pepperKey, byte[] keyPepper) {
    // Output length is pepperKey.length + 16 + key.length; with 32-byte salt and pepper and a
    // 20-byte key that is 32+16+20 = 68. keyPepper must be at least as long as pepperKey, and
    // pepper at least 16 bytes.
    byte[] combinedpepperkeys = new byte[key.length + pepperKey.length + 16];
    for (int i = 0; i < pepperKey.length; ++i) {
      combinedpepperkeys[i] = (byte) (pepperKey[i] ^ keyPepper[i]);
    }
    System.arraycopy(pepper, 0, combinedpepperkeys, pepperKey.length, 16);
    System.arraycopy(key, 0, combinedpepperkeys, pepperKey.length + 16, key.length);
    return combinedpepperkeys;
  }

  /**
   * The passcode comes from cryptoSettings.getSalt() and must be non-empty. If no file exists for
   * alias, a new seed and random secret are created and sealed. Otherwise the stored record is
   * opened with a key derived from the passcode. With no app context or file, an empty secret is
   * returned.
   */
  private byte[] readOrCreateSeed(String alias, CryptoSettings cryptoSettings) throws FrameException {
    byte[] combinedKey = null;
    byte[] key = cryptoSettings.getSalt();
    if (key == null || key.length == 0) {
      throw new FrameException("Either one of your parameters is empty or null");
    }
    String AVX = new String(storeKeyName);
    AppContextHolder.getInstance();
    Context context = AppContextHolder.getAppContext();
    if (context != null) {
      File file = context.getFileStreamPath(alias);
      if (file != null) {
        // An absent file for alias is treated as first use; the record itself goes to storage, not
        // to this file.
        if (!file.exists()) {
          byte[] derivedKey = null;
          byte[] combinedSecret = null;
          byte[] iv = null;
          byte[] derivationIv = null;
          try {
            seedBlock = AesCbcCipher.generateRandomBytes(64);
            derivedKey = deriveKey(key, seedBlock, cryptoSettings.getIterations());
            derivationIv = new byte[16];
            iv = AesCbcCipher.generateRandomBytes(16);
            // A copy is returned because iv is overwritten in the finally block.
            System.arraycopy(iv, 0, derivationIv, 0, iv.length);
            // Seals the secret without a MAC (encrypt flag false), so only decryption can show a
            // wrong passcode.
            combinedSecret = sealOrOpen(derivedKey, iv, false);
            // Record layout: seedBlock (64 bytes) followed by the sealed secret.
            combinedKey = new byte[combinedSecret.length + seedBlock.length];
            System.arraycopy(seedBlock, 0, combinedKey, 0, seedBlock.length);
            System.arraycopy(combinedSecret, 0, combinedKey, seedBlock.length, combinedSecret.length);
            storage.createKey(AVX, combinedKey);
            return derivationIv;
          } finally {
            // derivationIv is left out of the wipe because it is the return value.
            ArrayUtils.wipeBytes(derivedKey, iv, combinedSecret, combinedKey);
          }
        } else {
          byte[] encryptedDataWithSalt = storage.loadKey(AVX);
          // 80 = the 64-byte seed plus at least one 16-byte cipher block.
          if (encryptedDataWithSalt.length < 80) {
            throw new FrameException("Internal error occurred.");
          } else {
            seedBlock = new byte[64];
            System.arraycopy(encryptedDataWithSalt, 0, seedBlock, 0, seedBlock.length);
            byte[] derivedKey = null;
            try {
              derivedKey = deriveKey(key, seedBlock, cryptoSettings.getIterations());
              byte[] iv = new byte[encryptedDataWithSalt.length - 64];
              System.arraycopy(encryptedDataWithSalt, 64, iv, 0, iv.length);
              byte[] result = null;
              try {
                result = openWithKey(derivedKey, iv, false);
              } catch (Exception e) {
                throw new FrameException("Invalid passcode");
              }
              if (result == null) {
                throw new FrameException("Invalid passcode");
              } else {
                return result;
              }
            } finally {
              // Wiping the loaded record leaves seedBlock intact, since seedBlock is a separate
              // copy.
              ArrayUtils.wipeBytes(derivedKey, encryptedDataWithSalt);
            }
          }
        }
      }
    }
    return new byte[0];
  }

  /**
   * Re-seals the stored vault secret under a key from the new passcode, keeping the same seedBlock
   * and secret. The passcode key derived from them is therefore unchanged, and existing data stays
   * readable. It relies on seedBlock from an earlier initialize, and iterations must match the
   * value used when the record was sealed. It returns false if no record exists and throws if
   * either passcode is empty.
   */
  final boolean changePasscode(byte[] oldPasscode, byte[] newPasscode, int iterations) throws FrameException {
    String AVX = new String(storeKeyName);
    if (oldPasscode != null && oldPasscode.length != 0 && newPasscode != null && newPasscode.length != 0) {
      if (storage.hasKey(AVX)) {
        byte[] oldKey = null;
        byte[] encryptedDataWithSalt = null;
        byte[] encryptedData = null;
        byte[] newKey = null;
        byte[] newSalt = null;
        byte[] newEncryptedDataWithSalt = null;
        try {
          oldKey = deriveKey(oldPasscode, seedBlock, iterations);
          encryptedDataWithSalt = storage.loadKey(AVX);
          // A record of exactly 64 bytes leaves an empty tail; openWithKey returns null for it,
          // which ends in "Invalid passcode".
          if (encryptedDataWithSalt.length < 64) {
            throw new FrameException("Internal error occurred.");
          } else {
            encryptedData = new byte[encryptedDataWithSalt.length - 64];
            System.arraycopy(encryptedDataWithSalt, 64, encryptedData, 0, encryptedData.length);
            byte[] seedAndNewKey = openWithKey(oldKey, encryptedData, false);
            if (seedAndNewKey == null) {
              throw new FrameException("Invalid passcode");
            } else {
              newKey = deriveKey(newPasscode, seedBlock, iterations);

              // Uses the same unauthenticated sealing as on creation, so readOrCreateSeed can open
              // it.
              newSalt = sealOrOpen(newKey, seedAndNewKey, false);

              newEncryptedDataWithSalt = new byte[seedBlock.length + newSalt.length];

              // The original seed is kept so that deriveKey and the seed chunks give the same
              // results as before.
              System.arraycopy(seedBlock, 0, newEncryptedDataWithSalt, 0, 64);

              System.arraycopy(newSalt, 0, newEncryptedDataWithSalt, 64, newSalt.length);
              storage.replaceKey(AVX, newEncryptedDataWithSalt);
              return true;
            }
          }
        } catch (Exception e) {
          // every failure while re-wrapping is reported as a wrong passcode
          throw new FrameException("Invalid passcode");
        } finally {
          ArrayUtils.wipeBytes(oldKey, encryptedDataWithSalt, encryptedData, newKey, newSalt,
              newEncryptedDataWithSalt);
        }
      } else {
        return false;
      }
    } else {
      throw new FrameException("Input passcode that is empty or null is invalid");
    }
  }

  /**
   * Works on a copy of the stored masked key; when no mask is set yet, the copy is returned as is.
   */
  private byte[] getPasscodeKey() {
    byte[] combinedData = new byte[passcodeKey.length];
    System.arraycopy(passcodeKey, 0, combinedData, 0, passcodeKey.length);
    return maskBytes != null ? ArrayUtils.xor(combinedData, maskBytes) : combinedData;
  }

  /**
   * Returns the fingerprint key in derived order by reversing permutationOne; needs
   * initializeWithDevice to have run.
   */
  private byte[] getFingerprintKey() {
    byte[] fingerprint = new byte[fingerprintKey.length];
    System.arraycopy(fingerprintKey, 0, fingerprint, 0, fingerprintKey.length);
    return ArrayUtils.unpermute(fingerprintKey, permutationOne);
  }

  /**
   * Returns the secret-seed key in hashed order by reversing permutationTwo.
   */
  private byte[] getSecretSeedKey() {
    byte[] secretSeedKeyValue = new byte[secretSeedKey.length];
    System.arraycopy(secretSeedKey, 0, secretSeedKeyValue, 0, secretSeedKey.length);
    return ArrayUtils.unpermute(secretSeedKey, permutationTwo);
  }

  /**
   * The flag only chooses sealOrOpen's mode. The unmasked key copy is overwritten with 0xFF
   * whether sealing succeeds or throws.
   */
  private byte[] processWithPasscodeKey(byte[] passcode, boolean isEncrypt) throws FrameException {
    byte[] passcodeKey = this.getPasscodeKey();
    byte[] newData = null;
    try {
      newData = sealOrOpen(passcodeKey, passcode, isEncrypt);
      return newData;
    } finally {
      if (passcodeKey != null) {
        for (int i = 0; i < passcodeKey.length; ++i) {
          passcodeKey[i] = (byte) 255;
        }
      }

    }
  }

  // With encrypt set, the first half of the key encrypts and the second half signs the result (appended MAC).
  private static byte[] sealOrOpen(byte[] key, byte[] plainData, boolean encrypt) throws FrameException {
    // Without encrypt, the whole key goes to AesCbcCipher and no MAC is appended. For example, a
    // 32-byte key with encrypt set encrypts with 16 bytes, and a 48-byte ciphertext plus a 32-byte
    // HMAC gives 80 bytes. An empty ciphertext yields null.
    if ((key == null || key.length == 0) || (plainData == null || plainData.length == 0)) {
      throw new FrameException("Either one of your parameters is empty or null");
    }
    // A fresh 16-byte IV array is passed for each call and overwritten afterwards.
    byte[] iv = new byte[16];
    byte[] protectedData = null;
    byte[] fullData = null;
    try {
      if (encrypt) {
        protectedData = AesCbcCipher.encrypt(key, key.length / 2, plainData, iv);
      } else {
        protectedData = AesCbcCipher.encrypt(key, key.length, plainData, iv);
      }
    } finally {
      for (int i = 0; i < 16; ++i) {
        iv[i] = (byte) 255;
      }

    }

    if (protectedData.length > 0) {
      if (encrypt) {
        byte[] digest = HashUtils.hmacSha256(key, key.length / 2, key.length / 2, protectedData);

        fullData = new byte[protectedData.length + digest.length];

        System.arraycopy(protectedData, 0, fullData, 0, protectedData.length);

        System.arraycopy(digest, 0, fullData, protectedData.length, digest.length);
        if (digest != null) {
          for (int i = 0; i < digest.length; ++i) {
            digest[i] = (byte) 255;
          }
        }
      } else {
        fullData = protectedData;
      }

      return fullData;
    } else {
      return null;
    }
  }

  final byte[] decryptData(byte[] input) throws FrameException {
    return this.processWithPasscodeKey(input, false);
  }

  final byte[] encryptData(byte[] input) throws FrameException {
    return this.processWithPasscodeKey(input, true);
  }

  /**
   * With verify set, the last 32 bytes are taken as the HMAC-SHA256. The rest is decrypted with
   * the first half of the key and checked against an HMAC made with the second half, and null is
   * returned on a mismatch. For example, an 80-byte payload splits into 48 bytes of ciphertext and
   * 32 bytes of MAC. Without verify, the whole payload is decrypted with the full key. Empty
   * input, or fewer than 32 bytes when verifying, yields null; decryption errors propagate.
   */
  private static byte[] openWithKey(byte[] key, byte[] payload, boolean verify) throws FrameException {
    byte[] plainData = null;

    if ((payload == null || payload.length == 0)
        || (key == null || key.length == 0)
        || (payload.length < 32 && verify)) {
      return null;
    }
    if (verify) {
      byte[] protectedData = new byte[payload.length - 32];
      System.arraycopy(payload, 0, protectedData, 0, protectedData.length);
      byte[] mac = new byte[32];
      System.arraycopy(payload, protectedData.length, mac, 0, 32);
      byte[] iv = new byte[16];
      try {
        plainData = AesCbcCipher.decrypt(key, key.length / 2, protectedData, iv);
      } finally {
        for (int i = 0; i < 16; ++i) {
          iv[i] = (byte) 255;
        }

      }

      byte[] calculatedMac = HashUtils.hmacSha256(key, key.length / 2, key.length / 2, protectedData);
      // Plaintext is produced before this check but is only returned if the MACs match.
      if (!Arrays.equals(mac, calculatedMac)) {
        return null;
      }
    } else {
      byte[] iv = new byte[16];
      try {
        plainData = AesCbcCipher.decrypt(key, payload, iv);
      } finally {
        for (int i = 0; i < 16; ++i) {
          iv[i] = (byte) 255;
        }

      }

    }

    return plainData;
  }

  /**
   * Three-layer sealing with a MAC on the inner layer and an IV prefix on the outer layer;
   * decryptAllLayers reads this form.
   */
  final byte[] wrapSecret(byte[] payload) throws FrameException {
    return this.sealAllKeys(payload, true, true);
  }

  // No random IV, so a table key always maps to the same stored key and can be looked up.
  final byte[] wrapLookupKey(byte[] payload) throws FrameException {
    return this.sealAllKeys(payload, false, false);
  }

  final byte[] decryptPasscodeLayer(byte[] payload) throws FrameException {
    return this.openWithPasscodeKey(payload);
  }

  final byte[] decryptAllLayers(byte[] payload) throws FrameException {
    return this.openWithAllKeys(payload);
  }

  /**
   * Reverses the MAC-checked sealing that sealOrOpen does with encrypt set, using the passcode
   * key.
   */
  private byte[] openWithPasscodeKey(byte[] payload) throws FrameException {
    byte[] passcodeKey = this.getPasscodeKey();
    try {
      return openWithKey(passcodeKey, payload, true);
    } finally {
      if (passcodeKey != null) {
        for (int i = 0; i < passcodeKey.length; ++i) {
          passcodeKey[i] = (byte) 255;
        }
      }

    }
  }

  /**
   * Peels the layers outer to inner: secret-seed key, then fingerprint key, then the passcode key
   * with MAC check. All three plain key copies are overwritten with -1 (0xFF) even if decryption
   * throws.
   */
  private byte[] openWithAllKeys(byte[] payload) throws FrameException {
    byte[] secretKey = this.getSecretSeedKey();
    byte[] fingerprint = this.getFingerprintKey();
    byte[] passcode = this.getPasscodeKey();

    byte[] result;
    try {
      result = openLayer(secretKey, fingerprint, passcode, payload);
    } finally {
      byte[] tempKey = null;
      byte[][] keys = new byte[][]{secretKey, fingerprint, passcode};

      for (int k = 0; k < keys.length; ++k) {
        tempKey = keys[k];
        if (tempKey != null) {
          for (int i = 0; i < tempKey.length; ++i) {
            tempKey[i] = -1;
          }
        }
      }

    }

    return result;
  }

  // Payload layout: 16-byte IV followed by the outer ciphertext.
  private static byte[] openLayer(byte[] key, byte[] keyA, byte[] keyB, byte[] payload) throws FrameException {
    // A non-empty payload shorter than 16 bytes makes the IV copy throw IndexOutOfBoundsException.
    if (payload == null || payload.length == 0) {
      return null;
    }
    byte[] iv = new byte[16];
    System.arraycopy(payload, 0, iv, 0, iv.length);
    byte[] keyFullTwo = new byte[payload.length - iv.length];
    System.arraycopy(payload, iv.length, keyFullTwo, 0, payload.length - iv.length);

    byte[] decryptedData = null;
    try {
      // Removes the outer layer with the key in the first parameter, then passes the result on for
      // the middle and inner layers.
      byte[] encryptedPayload = AesCbcCipher.decrypt(key, keyFullTwo, iv);
      decryptedData = encryptBlock(keyA, keyB, encryptedPayload);
    } finally {
      for (int i = 0; i < iv.length; ++i) {
        iv[i] = (byte) 255;
      }

    }

    return decryptedData;
  }

  /**
   * Despite its name, this decrypts the middle layer with centerKey, then verifies and decrypts
   * the inner layer with rightKey.
   */
  private static byte[] encryptBlock(byte[] centerKey, byte[] rightKey, byte[] payload) throws FrameException {
    byte[] iv = new byte[16];
    try {
      byte[] decryptedPayload = AesCbcCipher.decrypt(centerKey, payload, iv);
      return openWithKey(rightKey, decryptedPayload, true);
    } finally {
      for (int i = 0; i < iv.length; ++i) {
        iv[i] = (byte) 255;
      }
    }
  }

  /**
   * Fetches plain copies of all three keys, seals with them, then overwrites each copy with -1
   * even if sealing throws.
   */
  private byte[] sealAllKeys(byte[] payload, boolean encrypt, boolean returnIv)
      throws FrameException {
    byte[] keySecond = this.getSecretSeedKey();
    byte[] keyFull = this.getFingerprintKey();
    byte[] keyFullTwo = this.getPasscodeKey();

    byte[] result = null;
    try {
      result = sealLayers(keySecond, keyFull, keyFullTwo, payload, encrypt, returnIv);
    } finally {
      byte[] tempKey = null;
      byte[][] keys = new byte[][]{keySecond, keyFull, keyFullTwo};

      for (int k = 0; k < keys.length; ++k) {
        tempKey = keys[k];
        if (tempKey != null) {
          for (int i = 0; i < tempKey.length; ++i) {
            tempKey[i] = -1;
          }
        }
      }

    }

    return result;
  }

  /**
   * Here the parameter named payload holds the outer key, keyOne the middle key, keyTwo the inner
   * key and plainData the data. A null or empty middle result gives null.
   */
  private static byte[] sealLayers(byte[] payload, byte[] keyOne, byte[] keyTwo, byte[] plainData,
      boolean encrypt, boolean returnIv) throws FrameException {
    byte[] returnData = null;
    byte[] derivedKey = applyCipherWithKey(keyOne, keyTwo, plainData, encrypt);
    if (derivedKey != null && derivedKey.length != 0) {
      if (returnIv) {
        // The IV is prefixed so openLayer can read it back; for example, a 48-byte ciphertext
        // becomes 64 bytes.
        byte[] iv = AesCbcCipher.generateIv();
        try {
          byte[] protectedData = AesCbcCipher.encrypt(payload, derivedKey, iv);
          returnData = new byte[iv.length + protectedData.length];
          System.arraycopy(iv, 0, returnData, 0, 16);
          System.arraycopy(protectedData, 0, returnData, 16, protectedData.length);
        } finally {
          if (iv != null) {
            for (int i = 0; i < iv.length; ++i) {
              iv[i] = (byte) 255;
            }
          }
        }
      } else {
        // No prefix is written, so the result is the bare ciphertext.
        byte[] iv = new byte[16];
        try {
          returnData = AesCbcCipher.encrypt(payload, derivedKey, iv);
        } finally {
          for (int i = 0; i < iv.length; ++i) {
            iv[i] = (byte) 255;
          }

        }
      }
    }

    return returnData;
  }

  /**
   * key is the middle-layer key and payload the inner-layer key. The verify flag is passed to
   * sealOrOpen as its encrypt mode, and a null inner result gives null.
   */
  private static byte[] applyCipherWithKey(byte[] key, byte[] payload, byte[] plainData, boolean verify) throws FrameException {
    byte[] derivedKey = sealOrOpen(payload, plainData, verify);

    if (derivedKey != null && derivedKey.length != 0) {
      byte[] iv = new byte[16];
      byte[] decryptedData = null;
      try {
        decryptedData = AesCbcCipher.encrypt(key, derivedKey, iv);
      } finally {
        for (int i = 0; i < iv.length; ++i) {
          iv[i] = (byte) 255;
        }

      }

      return decryptedData;
    } else {
      return null;
    }
  }

  /**
   * Any error while deleting the store, including a null storage, is ignored after the keys are
   * cleared.
   */
  final void wipe() {
    clearKeys();
    try {
      storage.deleteKeyStore();
    } catch (Exception e) {

    }
  }

  /**
   * Overwrites each array with 0xFF before dropping the references, so any holder of the same
   * array also sees 0xFF. Afterwards initialize must run again before any encrypt, decrypt or wrap
   * call.
   */
  final void clearKeys() {
    byte[][] arrays = {secretSeedKey, passcodeKey, fingerprintKey, seedBlock, permutationTwo, permutationOne, maskBytes};

    for (byte[] array : arrays) {
      if (array != null) {
        for (int i = 0; i < array.length; ++i) {
          array[i] = (byte) 255;
        }
      }

    }
    secretSeedKey = null;
    passcodeKey = null;
    fingerprintKey = null;
    permutationTwo = null;
    permutationOne = null;
    maskBytes = null;
  }
}
