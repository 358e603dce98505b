/*
 * Gathers device context values as strings for a caller-chosen list of elements, and builds a
 * self-signed X.509 certificate for a key pair. collectContextInfo fetches one DeviceInfoProvider
 * from the service, fills one slot per element in list order, then turns absent values into
 * "missing". generateSelfSignedCertificate gives issuer and subject the same name, signs with the
 * pair's own private key through the "BC" provider and wraps signing failures in SdkException.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.android.root.internal.RootDetector;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ContextInfoElement;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.x509.X509V3CertificateGenerator;

public final class SdkUtils {

    public static String[] collectContextInfo(ArrayList<ContextInfoElement> elements, LowLevelServiceImpl service) {
        DeviceInfoProvider deviceInfo = service.obtainSecureChannel();
        // One slot per element at the same position, so callers match values to elements by index.
        String[] packet = new String[elements.size()];

        int i = 0;
        for (ContextInfoElement elm : elements) {
            switch (elm) {
                case ROOTED_FLAG:
                    // Reported as true if either root check succeeds.
                    boolean is_rooted = (RootDetector.isRooted() || RootDetector.hasRootTraces());
                    packet[i] = String.valueOf(is_rooted);
                    break;
                case IP_ADDRESS:
                    packet[i] = deviceInfo.getNetworkInfoElement(ContextInfoElement.IP_ADDRESS);
                    break;
                case DEVICE_FINGERPRINT:
                    try {
                        String deviceFP = new String(deviceInfo.newDeviceFingerprintSource().getKeyBytes(), "UTF-8");
                        // Fingerprints shorter than 10 characters leave the slot null, which the
                        // final pass turns into "missing".
                        if (deviceFP.length() >= 10) {
                            packet[i] = deviceFP;
                        }
                    } catch (UnsupportedEncodingException e) {
                        // The empty string set here is also replaced by "missing" in the final
                        // pass.
                        packet[i] = "";
                    }
                    break;
                case GEOLOCATION:
                    // String.valueOf of a null location yields the text "null", which the final
                    // pass also matches.
                    packet[i] = String.valueOf(deviceInfo.getLocation());
                    break;
                case NETWORK_INFO_MOBILE_NAME:
                    packet[i] = deviceInfo.getOperatorName();
                    break;
                case NETWORK_INFO_WIFI_SSID:
                    packet[i] = deviceInfo.getNetworkInfoElement(ContextInfoElement.NETWORK_INFO_WIFI_SSID);
                    break;
                case LOCAL_TIME:
                    GregorianCalendar calendar = new GregorianCalendar();
                    // The Z pattern appends the default time zone's numeric offset, such as +0200,
                    // with no separator.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ", Locale.ENGLISH);
                    sdf.setTimeZone(TimeZone.getDefault());
                    packet[i] = sdf.format(calendar.getTime());
                    break;
                case OS_VERSION:
                    packet[i] = android.os.Build.VERSION.RELEASE;
                    break;
                case OS_TYPE:
                    packet[i] = "Android";
                    break;
                // Elements without a case leave their slot null, so they come back as "missing".
                default:
                    break;
            }

            // Advanced for every element, unhandled ones included, keeping slots aligned with the
            // list.
            i++;
        }

        // Absent or empty values are replaced by a placeholder.
        for (int index = 0; index < packet.length; index++) {
            if (packet[index] == null || packet[index].equals("null") || packet[index].isEmpty())
                packet[index] = "missing";
        }

        return packet;
    }

    public static X509Certificate generateSelfSignedCertificate(final KeyPair keyPair) throws SdkException {
        final X509V3CertificateGenerator certificateGenerator = new X509V3CertificateGenerator();
        certificateGenerator.setSerialNumber(BigInteger.valueOf(Math.abs((new Random()).nextLong())));
        // Issuer and subject are the same name and the pair signs its own certificate, which makes
        // it self-signed.
        certificateGenerator.setIssuerDN(new X509Name("CN=" + "localhost"));
        certificateGenerator.setSubjectDN(new X509Name("CN=" + "localhost"));

        // notBefore is the current time; notAfter is 99991231235959Z, the value RFC 5280 defines
        // for a certificate with no well-defined expiration date.
        final Date notBefore = Calendar.getInstance().getTime();
        certificateGenerator.setNotBefore(notBefore);
        final Calendar notAfter = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        // clear() resets every field, milliseconds included, so notAfter is exactly 23:59:59.000
        // UTC with no leftover milliseconds from the current time.
        notAfter.clear();
        notAfter.set(9999, Calendar.DECEMBER, 31, 23, 59, 59);
        certificateGenerator.setNotAfter(notAfter.getTime());

        certificateGenerator.setPublicKey(keyPair.getPublic());
        // SHA1withRSA needs an RSA key pair; any other key type fails in generate and comes back
        // as SdkException.
        certificateGenerator.setSignatureAlgorithm("SHA1withRSA");
        try {
            return certificateGenerator.generate(keyPair.getPrivate(), "BC");
        } catch (CertificateEncodingException | NoSuchProviderException | NoSuchAlgorithmException | SignatureException | InvalidKeyException e) {
            throw new SdkException(e);
        }
    }
}
