/*
 * Exercises the PIN and pattern user verifications of a UserVerificationCredential. While the
 * credential is set up, PINs that break a rule are refused with a PinRuleException naming that
 * rule's string resource. Wrong checks count down the remaining attempts, and a right one restores
 * them, until the credential blocks. Each check takes two steps: check() on the verification takes
 * the value, then checkUserVerification() on the credential gives the result code.
 */
package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationStatus;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecureByteArray;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPattern;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;
import com.welrotec.mobileid.standaloneapplication.R;

import org.junit.Test;

import util.obsulate.mobileid.sdk.lowlevel.UserVerificationCredential;

public class UserVerificationTest extends LowLevelTestBase {

    @Test
    public void pinCredentialRefusesWeakPinsAndBlocksAfterTheAllowedAttempts() throws Exception {
        login(true);
        // Inside the Setup callback the refused values throw before the accepted "1357" is set
        // with use(), so 1357 is the PIN checked later.
        UserVerificationCredential credential = createCredential("PIN", new Setup<UserVerificationPin>() {
            @Override
            public void use(UserVerificationPin pin) throws Exception {
                // Each value breaks one rule and must name that rule's message id: too short, all
                // digits the same, reads the same backwards, and a run of consecutive digits.
                assertRefused(pin, "12", R.string.gto_mid_stand_pin_rule_length);
                assertRefused(pin, "1111", R.string.gto_mid_stand_pin_rule_uniform);
                assertRefused(pin, "1221", R.string.gto_mid_stand_pin_rule_palindrome);
                assertRefused(pin, "1234", R.string.gto_mid_stand_pin_rule_series);
                pin.use(pin("1357"));
            }
        });
        credential.select();
        UserVerificationPin pin = credential.getUserVerifications().locateUserVerification("PIN");
        assertEquals(UserVerificationStatus.USED, pin.getStatus());
        // One wrong PIN leaves 2 attempts, so the test assumes 3 attempts in all.
        assertEquals(ResultCode.CHECK_FAILED, check(credential, pin, "2468"));
        assertEquals(2, pin.getRemainingAttemptsCount());
        assertEquals(ResultCode.SUCCESS, check(credential, pin, "1357"));
        // A correct PIN puts the count back to the full 3.
        assertEquals(3, pin.getRemainingAttemptsCount());
        credential.deselect();

        // After selecting again, three wrong PINs in a row use up all 3 attempts. The third check
        // gives CHECK_FAILED_BLOCKED, and the PIN goes back to UNUSED.
        credential.select();
        assertEquals(ResultCode.CHECK_FAILED, check(credential, pin, "2468"));
        assertEquals(ResultCode.CHECK_FAILED, check(credential, pin, "2469"));
        assertEquals(ResultCode.CHECK_FAILED_BLOCKED, check(credential, pin, "2470"));
        assertEquals(UserVerificationStatus.UNUSED, pin.getStatus());
    }

    @Test
    public void patternCredentialAcceptsOnlyItsPattern() throws Exception {
        login(true);
        UserVerificationCredential credential = createCredential("PATTERN", new Setup<UserVerificationPattern>() {
            @Override
            public void use(UserVerificationPattern pattern) {
                // The cells are given as indexes, and the test expects only this exact sequence to
                // pass; 0, 3, 6 fails.
                pattern.use(pattern(0, 1, 2, 5, 8));
            }
        });
        credential.select();
        UserVerificationPattern pattern = credential.getUserVerifications().locateUserVerification("PATTERN");
        pattern.check(pattern(0, 3, 6));
        assertEquals(ResultCode.CHECK_FAILED, credential.checkUserVerification().getCode());
        pattern.check(pattern(0, 1, 2, 5, 8));
        assertEquals(ResultCode.SUCCESS, credential.checkUserVerification().getCode());
    }

    /**
     * Passes only if use() throws a PinRuleException whose resource id equals the expected rule.
     */
    private void assertRefused(UserVerificationPin pin, String value, int rule) {
        try {
            pin.use(pin(value));
            // fail() throws an AssertionError, which the catch below does not take, so an accepted
            // value fails the test.
            fail(value + " accepted");
        } catch (PinRuleException e) {
            assertEquals(rule, e.getPinErrorMessageResourceId());
        }
    }

    /**
     * Sets the candidate PIN, then asks the credential to verify it, and returns only the result
     * code.
     */
    private ResultCode check(UserVerificationCredential credential, UserVerificationPin pin, String value)
            throws Exception {
        pin.check(pin(value));
        return credential.checkUserVerification().getCode();
    }

    /**
     * Turns each cell index into one byte with a plain cast, so pattern(0, 1, 2) gives bytes 0, 1,
     * 2; an index above 127 would become a negative byte.
     */
    private SecureByteArray pattern(int... cells) {
        byte[] bytes = new byte[cells.length];
        for (int i = 0; i < cells.length; i++) {
            bytes[i] = (byte) cells[i];
        }
        return service.getSecureDataFactory().createByteArray(bytes, true);
    }
}
