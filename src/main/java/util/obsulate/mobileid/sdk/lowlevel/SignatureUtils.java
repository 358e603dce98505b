/*
 * Static helpers for signing and key registration, with no shared state. They choose a hash
 * prefix, algorithm name or OID from the low bits of a hash option. They also read a subject name
 * from a certificate blob, build a request info carrying a challenge password, and format bytes,
 * hex strings and labels.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.valimoreusable.security.algorithms.ObjectIdentifiers;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;

import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.pkcs.Attribute;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.util.encoders.Hex;

public final class SignatureUtils {
	private static final byte sha1Prefix[] = {
			48, 33, 48, 9, 6, 5, 43, 14, 3, 2, 26, 5, 0, 4, 20};
	private static final byte sha256Prefix[] = {
			48, 49, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 1, 5, 0, 4, 32};
	private static final byte sha512Prefix[] = {
			48, 81, 48, 13, 6, 9, 96, -122, 72, 1, 101, 3, 4, 2, 3, 5, 0, 4, 64};
	
	/**
	 * Returns null when the blob is shorter than 10 bytes, does not start with 0x30, or lacks
	 * 0x02, 0x01, 0x00 right after its length field. Otherwise the bytes after those three, plus a
	 * 20-byte tail, are read as one ASN.1 object and turned into an X509Name.
	 */
	public static X509Name parseSubjectName(byte[] certBlob, byte[] certHash) 
			throws IOException {
		if (certBlob.length < 10 || certBlob[0] != 0x30) {
			return null;
		}
		
		int i = 2;
		// When the second byte has its high bit set, its low seven bits count extra length bytes
		// to skip; for example, 0x82 moves i from 2 to 4.
		if ((certBlob[i - 1] & 0x80) != 0) {
			i += certBlob[i - 1] & 0x7F;
		}

		if (certBlob[i++] != 0x02) {
			return null;
		}
		
		if (certBlob[i++] != 0x01) {
			return null;
		}
		
		if (certBlob[i++] != 0x00) {
			return null;
		}
		
		// For a 100-byte blob with i at 6, the buffer gets 94 copied bytes plus 20 for the hash,
		// 114 bytes in all.
		byte[] cert = new byte[certBlob.length - i + 20];
		System.arraycopy(certBlob, i, cert, 0, certBlob.length - i);	
		// A hash shorter than 20 bytes goes at the start of the tail, and the rest of the tail is
		// filled with 'f'. A longer hash contributes only its first 20 bytes.
		if (certHash.length < 20) {
			System.arraycopy(certHash, 0, cert, cert.length - 20, certHash.length);
			Arrays.fill(cert, cert.length - (20 - certHash.length), cert.length, (byte) 'f');
		} else {		
			System.arraycopy(certHash, 0, cert, cert.length - 20, 20);
		}
	
		ASN1InputStream asn1InputStream = new ASN1InputStream(
				new ByteArrayInputStream(cert));
		X509Name subjectName = X509Name.getInstance(asn1InputStream.readObject());
		asn1InputStream.close();		
	
		return subjectName;
	}	
	
	/**
	 * The challenge password is pinReference followed by mobileSpecNo, or by one '0' per character
	 * when concealMobileNo is set. For example, "A1" and "358401" concealed give "A1000000", and
	 * both null give an empty string. The result is the encoded request info with that password as
	 * its only attribute.
	 */
	public static byte[] buildCertificationRequestInfo(byte[] publicKeyBytes, 
			X509Name subjectName, String mobileSpecNo, boolean concealMobileNo,
			String pinReference)
			throws IOException {
		
		StringBuilder sb = new StringBuilder();
		if (pinReference != null) {
			sb.append(pinReference);
		}
		
		if (mobileSpecNo != null) {
			if (concealMobileNo) {
				for (int i = 0; i < mobileSpecNo.length(); ++i) {
					sb.append('0');
				}
			} else {
				sb.append(mobileSpecNo);
			}
		}
		
		DERPrintableString challengePassValS = 
				new DERPrintableString(sb.toString());
		
		DERSet derSetChallengePass = new DERSet(challengePassValS);
		
		Attribute attributeChallengePass = new Attribute(
				PKCSObjectIdentifiers.pkcs_9_at_challengePassword,
				derSetChallengePass);
		
		DERSet derAttributes = new DERSet(attributeChallengePass);
		
		ASN1InputStream asn1InputStream = 
				new ASN1InputStream(publicKeyBytes);
		SubjectPublicKeyInfo subjectPublicKeyInfo = 
				SubjectPublicKeyInfo.getInstance(asn1InputStream.readObject());
		
		CertificationRequestInfo certReqInfo = new CertificationRequestInfo(
				subjectName,
				subjectPublicKeyInfo,
				derAttributes);
		
		asn1InputStream.close();
		return certReqInfo.getEncoded();
	}	
	
	/**
	 * The low two bits choose the prefix: 0 returns sourceData itself, and 1 to 3 select the
	 * SHA-1, SHA-256 or SHA-512 prefix. For example, option 6 gives 2 and selects sha256Prefix.
	 * The hash must have the length held in the prefix's last byte, and the result is the prefix
	 * followed by the hash.
	 */
	public static byte[] prependHashPrefix(int hashOption, byte[] sourceData) {
		byte[] dataToSign;
		switch (hashOption & 3) {
		case 1:
			dataToSign = SignatureUtils.sha1Prefix;
			break;
			
		case 2:
			dataToSign = SignatureUtils.sha256Prefix;
			break;
			
		case 3:
			dataToSign = SignatureUtils.sha512Prefix;
			break;
			
		case 0:
			return sourceData;
			
		default:
			throw new IllegalArgumentException("Bad hash option.");
		}
		
		if (dataToSign == null || dataToSign.length == 0) {
			return null;
		}
		
		int correctHashLen = dataToSign[dataToSign.length - 1];
		
		if (sourceData.length != correctHashLen) {
			throw new IllegalArgumentException(
					"Hash is wrong length. It should be: " + correctHashLen);
		}
		
		byte[] fullData = new byte[sourceData.length + dataToSign.length];
		System.arraycopy(dataToSign, 0, fullData, 0, dataToSign.length);
		System.arraycopy(sourceData, 0, fullData, dataToSign.length, 
				sourceData.length);
		
		return fullData;
	}

	/**
	 * Big-endian order; for example, 0x1234 gives {0x12, 0x34}.
	 */
	public static byte[] shortToBytes(short val) {
		return new byte[] {
				(byte) ((val >>> 8) & 0xff), (byte) (val & 0xff)
			};
	}
	
	/**
	 * Null or empty input gives null rather than an empty array.
	 */
	public static byte[] hexToBytes(String hex) {
		if (hex == null || hex.length() == 0) {
			return null;
		}

		return Hex.decode(hex);
	}

	/**
	 * Replace pairs of two characters in text when they are next to each other.
	 * ("abcd" to "badc").
	 */
	public static String swapCharPairs(String text) {
		// In an odd-length string the last character stays in place. Because the dot does not
		// match line terminators, a pair that includes one is left unswapped.
		return text.replaceAll("(.)(.)", "$2$1");
	}
	
	/**
	 * Prepends "89" to the upper-case hex digest and cuts the result to 20 characters, so the
	 * label is "89" followed by the first 18 hex digits.
	 */
	public static String computeSha256Label(byte[] certBytes) 
			throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		byte[] certHash = messageDigest.digest(certBytes);
		
		String certHashStr = "89" + (certHash == null ? null : 
				new String(Hex.encode(certHash)).toUpperCase());
		
		if (certHashStr.length() > 20) {
			certHashStr = certHashStr.substring(0, 20);
		}

		return certHashStr;
	}

	/**
	 * Puts "vm" as a one-element array only when a selected implementation has an active
	 * verification whose method is PIN, FINGERPRINT or PATTERN. In every other case the map is
	 * left unchanged.
	 */
	public static void putVerificationMethod(
			HashMap<String, String[]> parametersMap,
			LowLevelServiceImpl lowLevelService) {
		
		UserVerificationManagerImpl userVerificationManager = 
				lowLevelService.obtainUserVerificationManager();
		UserVerificationCredential selectedImpl =
				userVerificationManager.getSelectedImpl();
		if (selectedImpl == null) {
			return;
		}
		
		UserVerification activeVerification = 
				selectedImpl.getActiveVerification();
		if (activeVerification == null) {
			return;
		}

		switch (activeVerification.getMethod()) {
		case "PIN":
			parametersMap.put("vm", new String[] { "pin" });
			break;
		case "FINGERPRINT":
			parametersMap.put("vm", new String[] { "fp" });
			break;
		case "PATTERN":
			parametersMap.put("vm", new String[] { "pattern" });
			break;
		default:
			break;
		}
	}

	/**
	 * Masks with 7 rather than 3, so values 1 to 3 map to names while 0 and 4 to 7 give null. For
	 * example, 5 gives null here, whereas prependHashPrefix treats 5 as 1.
	 */
	public static String getSignatureAlgorithmName(Integer hashOption) {
		if (hashOption == null) {
			return null;
		}
		
		switch (hashOption & 7) {
		case 3:
			return "SHA512withRSA";
		case 2:
			return "SHA256withRSA";
		case 1:
			return "SHA1withRSA";
		default:
			break;
		}
		
		return null;
	}
	
	public static ASN1ObjectIdentifier getSignatureAlgorithmOid(
			Integer hashOption) {
		if (hashOption == null) {
			return null;
		}
		
		switch (hashOption & 7) {
		case 3:
			return PKCSObjectIdentifiers.sha512WithRSAEncryption;
		case 2:
			return PKCSObjectIdentifiers.sha256WithRSAEncryption;
		case 1:
			return PKCSObjectIdentifiers.sha1WithRSAEncryption;
		default:
			break;
		}
		
		return null;
	}

	public static HashAlgorithm getHashAlgorithm(Integer hashOption) {
		if (hashOption == null) {
			return null;
		}

		switch (hashOption & 7) {
		case 3:
			return HashAlgorithm.SHA512;
		case 2:
			return HashAlgorithm.SHA256;
		case 1:
			return HashAlgorithm.SHA1;
		default:
			break;
		}

		return null;
	}
	
	public static ASN1ObjectIdentifier getHashAlgorithmOid(
			Integer hashOption) {
		if (hashOption == null) {
			return null;
		}
		
		switch (hashOption & 7) {
		case 3:
			return ObjectIdentifiers.id_SHA512;
		case 2:
			return ObjectIdentifiers.id_SHA256;
		case 1:
			return ObjectIdentifiers.id_SHA1;
		default:
			break;
		}
		
		return null;
	}
}
