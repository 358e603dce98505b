/*
 * Contract for a user verification session: it reports its method, kind, level of assurance and
 * availability, runs verification with or without a challenge, and exposes the outcome and a
 * secret.
 */
package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;

public interface UserVerificationSession {

    boolean check2(final String method) throws SecureStorageException;

    <T extends UserVerification> T getVerification();

    String getMethod();

    boolean isAllowed(final String method);

    boolean isAvailable();

    Loa getLoa();

    UserVerificationKind getKind();

    void reset();

    void logout() throws SecureStorageException, UserVerificationException;

    void cancel2() throws SecureStorageException, UserVerificationException;

    void verify() throws SecureStorageException, SdkException3, UserVerificationException;

    /**
     * The challenge variant of verify; it takes a SecureByteArray and may raise the same three
     * exceptions.
     */
    void verifyWith(final SecureByteArray challenge) throws SecureStorageException, UserVerificationException, SdkException3;

    /**
     * Returns a VoidResult, the type UserVerificationCheckResult takes as its result.
     */
    VoidResult getVerificationResult() throws UserVerificationException;

    /**
     * Returns the secret wrapped in SecureByteArray rather than as a plain byte array.
     */
    SecureByteArray getSecret() throws SecureStorageException, UserVerificationException, SdkException3;

    void prepare() throws SecureStorageException;

    void start() throws SecureStorageException, UserVerificationException;
}
