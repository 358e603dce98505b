package util.obsulate.mobileid.sdk.lowlevel;

import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.ChangePinRule;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRule;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleIdentical;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleLength;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRulePalindrome;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleSeries;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleUniform;
import com.welrotec.mobileid.sdk.lowlevel.securedata.SecurePin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This class is responsible to verify if a pin satisfies the pin policy rules.
 */
public final class PinPolicy {

    private final List<PinRule> pinRules;
    private final List<ChangePinRule> changePinRules;

    /**
     * A null list selects the default rules; a non-null list, even an empty one, is kept as given
     * and not copied, so later changes by the caller are seen here.
     */
    public PinPolicy(List<PinRule> pinRules, List<ChangePinRule> changePinRules) {
        if (pinRules == null) {
            this.pinRules = new ArrayList<PinRule>(4);
            // Default rules are built with an argument of 0 each, in this order: length, uniform,
            // palindrome, series.
            this.pinRules.add(new PinRuleLength(0));
            this.pinRules.add(new PinRuleUniform(0));
            this.pinRules.add(new PinRulePalindrome(0));
            this.pinRules.add(new PinRuleSeries(0));
        } else {
            this.pinRules = pinRules;
        }
        // A null list selects the single default identical-PIN rule; an empty list disables
        // change-PIN checks.
        if (changePinRules == null) {
            this.changePinRules = new ArrayList<ChangePinRule>(1);
            this.changePinRules.add(new PinRuleIdentical(0));
        } else {
            this.changePinRules = changePinRules;
        }
    }

    /**
     * Validate the given PIN according to the default PIN rules or custom PIN rules.
     *
     * @param pin The PIN
     * @throws PinRuleException This exception is thrown if the PIN is not valid.
     */
    public final void validatePin(SecurePin pin) throws PinRuleException {
        if (pin == null) {
            throw new IllegalArgumentException("Invalid or null parameter");
        }
        // The cast requires the PIN to be a ScrambledPin; any other SecurePin fails with
        // ClassCastException before any rule runs.
        final byte[] candidate = ((ScrambledPin) pin).decode().toByteArray();
        try {
            // Rules run in list order and the first failing rule ends validation with its
            // PinRuleException.
            for (PinRule r : pinRules) {
                r.validate(candidate);
            }
        } finally {
            // The decoded copy is zeroed whether validation passes or throws.
            if (candidate != null) {
                Arrays.fill(candidate, (byte) 0);
            }
        }
    }

    /**
     * Validate the given old and new PINs according to the default Change PIN rules or custom Change PIN rules.
     *
     * @param pin    The new PIN
     * @param oldPin The old PIN
     * @throws PinRuleException This exception is thrown if the PIN is not valid.
     */
    public final void validateChangePin(SecurePin pin, SecurePin oldPin) throws PinRuleException {
        if (pin == null || oldPin == null) {
            throw new IllegalArgumentException("Invalid or null parameter");
        }
        // Both PINs are decoded before the try, so if the second decode fails the first copy is
        // not wiped.
        final byte[] n = ((ScrambledPin) pin).decode().toByteArray();
        final byte[] o = ((ScrambledPin) oldPin).decode().toByteArray();
        try {
            for (ChangePinRule r : changePinRules) {
                r.validate(n, o);
            }
        } finally {
            // Both decoded copies are zeroed whatever the outcome of the rules.
            if (n != null) {
                Arrays.fill(n, (byte) 0);
            }
            if (o != null) {
                Arrays.fill(o, (byte) 0);
            }
        }
    }
}
