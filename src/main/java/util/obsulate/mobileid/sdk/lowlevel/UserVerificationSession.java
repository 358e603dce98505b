package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Loa;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationKind;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;

/**
 * Session of a user verification: its method, level of assurance, verification state and secret.
 */
public interface UserVerificationSession {

    /**
     * Returns whether the named method passes the check.
     */
    boolean check2(final String method) throws SdkException2;

    <T extends UserVerification> T getVerification();

    String getMethod();

    boolean isAllowed(final String method);

    boolean isVerified();

    Loa getLoa();

    UserVerificationKind getKind();

    void reset();

    void logout() throws SdkException2, UserVerificationException;

    void cancel2() throws SdkException2, UserVerificationException;

    void verify() throws SdkException2, SdkException3, UserVerificationException;

    /**
     * Variant of verify that takes a challenge.
     */
    void verifyWith(final SecureByteArray challenge) throws SdkException2, UserVerificationException, SdkException3;

    VoidResult getVerificationResult() throws UserVerificationException;

    SecureByteArray getSecret() throws SdkException2, UserVerificationException, SdkException3;

    void prepare() throws SdkException2;

    void start() throws SdkException2, UserVerificationException;
}
