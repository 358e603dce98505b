/*
 * Implements a JCA KeyStoreSpi whose entries live in per-alias SecureStorage, with the KeyStore
 * password unlocking that storage as UTF-8 bytes. Each alias keeps a PKCS#8 RSA private key under
 * KEY_ALIAS, a certificate count under CERT_CHAIN, and encoded certificates under CERT_ITEM0,
 * CERT_ITEM1 and so on. Methods that unlock storage relock it in a finally block and ignore errors
 * from that lock. engineGetKey fills an in-memory certificate map, and engineGetCertificate reads
 * only from that map.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MidKeyStore extends KeyStoreSpi {
	/**
	 * The same flags are passed to every open call, so reads, writes and deletes address the same
	 * storage.
	 */
	private static final int keyFlags = Level.THIRD;

	/**
	 * A per-instance cache of the first certificate of each alias whose key was read; it is never
	 * written to storage.
	 */
	private final Map<String, Certificate> certificates = new HashMap<String, Certificate>();

	@Override
	public final Key engineGetKey(String alias, char password[]) throws NoSuchAlgorithmException, UnrecoverableKeyException {
		SecureStorage s2 = null;
		try {
			try {
				// Unlock is attempted only when the storage is locked. Its failure, or a charset
				// error, becomes UnrecoverableKeyException carrying the original message.
				s2 = FactoryManager.getInstance().getStorageManager().open(alias, keyFlags);
				if (!s2.isUnlocked()) {
					try {
						s2.unlock(new String(password).getBytes("UTF-8"));
					} catch (SdkException3 e2) {
						throw new UnrecoverableKeyException(e2.getMessage());
					} catch (UnsupportedEncodingException e2) {
						throw new UnrecoverableKeyException(e2.getMessage());
					}
				}
				byte k[] = s2.getBytes("KEY_ALIAS");
				// A missing KEY_ALIAS entry yields a null key rather than an error, though the
				// certificate may still be cached.
				PrivateKey key = null;
				if (k != null)
					key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(k));
				// The count check keeps [0] from being read off the empty array that
				// loadCertificateChain returns when the stored count is 0.
				byte c[] = s2.getBytes("CERT_CHAIN");
				// Caches the first certificate of the stored chain for engineGetCertificate.
				if (c != null)
					if(s2.getInt2("CERT_CHAIN")>0)
						this.certificates.put(alias, loadCertificateChain(alias, password, "X.509")[0]);
				return key;
			} catch (SecureStorageException e) {
				throw new UnrecoverableKeyException();
			} catch (InvalidKeySpecException e) {
				throw new UnrecoverableKeyException();
			} catch (CertificateException e) {
				throw new UnrecoverableKeyException();
			}
		} finally {
			try {
				if (s2 != null && s2.isUnlocked())
					s2.lock();
			} catch (SecureStorageException e) {
			}
		}
	}

	/**
	 * Opens the alias storage again, reads the count and parses CERT_ITEM0 up to
	 * CERT_ITEM(count-1) with a CertificateFactory of the given type. A count of 2 reads
	 * CERT_ITEM0 and CERT_ITEM1, while a count of 0 returns an empty array. Storage and unlock
	 * errors become CertificateException.
	 */
	private static Certificate[] loadCertificateChain(String alias, char[] password, String type) throws java.security.cert.CertificateException {
		SecureStorage s2 = null;
		List certificates = new ArrayList();
		try {
			s2 = FactoryManager.getInstance().getStorageManager().open(alias, keyFlags);
			if (!s2.isUnlocked()) {
				try {
					s2.unlock(new String(password).getBytes("UTF-8"));
				} catch (SdkException3 e2) {
					throw new java.security.cert.CertificateException(e2);
				} catch (UnsupportedEncodingException e2) {
					throw new java.security.cert.CertificateException(e2);
				}
			}
			int certificateCount = s2.getInt2("CERT_CHAIN");
			if (certificateCount != 0) {
				CertificateFactory factory = CertificateFactory.getInstance(type);

				for (int i = 0; i < certificateCount; ++i) {
					byte item[] = s2.getBytes(new StringBuilder().append("CERT_ITEM").append(Integer.toString(i)).toString());
					certificates.add(factory.generateCertificate(new ByteArrayInputStream(item)));
				}
			}
			Certificate objectArray[] = (Certificate[])certificates.toArray(new Certificate[certificates.size()]);
			return objectArray;
		} catch (SecureStorageException e) {
			throw new java.security.cert.CertificateException(e);
		} finally {

			try {
				if ((s2 != null) && (s2.isUnlocked()))
					s2.lock();
			}
			catch (SecureStorageException e) {
			}
		}
	}

	@Override
	public final Certificate[] engineGetCertificateChain(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Certificate engineGetCertificate(String alias) {
		return this.certificates.get(alias);
	}

	@Override
	public final Date engineGetCreationDate(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void engineSetKeyEntry(String alias, Key prKey, char[] password, Certificate chain[]) throws KeyStoreException {
		SecureStorage s = null;
		try {
			try {
				s = FactoryManager.getInstance().getStorageManager().open(alias, keyFlags);
				if (!s.isUnlocked()) {
					try {
						s.unlock(new String(password).getBytes("UTF-8"));
					} catch (SdkException3 e2) {
						throw new KeyStoreException(e2);

					} catch (UnsupportedEncodingException e2) {
						throw new KeyStoreException(e2);
					}
				}
				// engineGetKey reads this value back as a PKCS#8 RSA key, so a key with any other
				// encoding fails to load there.
				s.setEncrypted("KEY_ALIAS", prKey.getEncoded());
				if (chain != null && chain.length > 0) {
					// The count is written big-endian into the first four bytes of a 16-byte
					// buffer. A three-certificate chain stores 00 00 00 03 followed by twelve zero
					// bytes, plus CERT_ITEM0 to CERT_ITEM2.
					s.setEncrypted("CERT_CHAIN", ByteBuffer.allocate(16).putInt(chain.length).array());
					for (int i = 0; i < chain.length; ++i)
						s.setEncrypted(new StringBuilder().append("CERT_ITEM").append(Integer.toString(i)).toString(), chain[i].getEncoded());
				} else {
					// A null or empty chain records a count of 0, which makes engineGetKey skip
					// certificate caching.
					s.setEncrypted("CERT_CHAIN", ByteBuffer.allocate(16).putInt(0).array());	
				}
			} catch (SecureStorageException e) {
				throw new KeyStoreException(e);
			} catch (CertificateEncodingException e) {
				throw new KeyStoreException(e);
			}
		} finally {
			try {
				if (s != null && s.isUnlocked())
					s.lock();
			} catch (SecureStorageException e) {
			}
		}
	}

	@Override
	public final void engineSetKeyEntry(String alias, byte[] key, Certificate chain[]) throws KeyStoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void engineDeleteEntry(String alias) throws KeyStoreException {
		try {
			// The alias storage is deleted without being unlocked first, so no password is needed.
			FactoryManager.getInstance().getStorageManager().open(alias, keyFlags).delete();
		} catch (SecureStorageException e) {
			throw new KeyStoreException(e);
		}
	}

	@Override
	public final Enumeration<String> engineAliases() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean engineContainsAlias(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int engineSize() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean engineIsKeyEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean engineIsCertificateEntry(String alias) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final String engineGetCertificateAlias(Certificate cert) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void engineStore(OutputStream stream, char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException {
		throw new UnsupportedOperationException();
	}

	/**
	 * Left empty because entries are opened per alias from secure storage. KeyStore.load(null,
	 * null), which the KeyStore API requires before use, therefore has no effect.
	 */
	@Override
	public final void engineLoad(InputStream stream, char[] password) throws IOException,
			NoSuchAlgorithmException, CertificateException {
	}
}
