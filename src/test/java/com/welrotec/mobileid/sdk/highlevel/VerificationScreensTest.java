/*
 * Works the verification screens from the launcher against StandIn's admin endpoints: PIN, pattern
 * and fingerprint registration from the LoA3 chooser, the LoA2 confirmation, signing with PIN and
 * with fingerprint, and aborting a signature. Enrolments and signing operations are created at
 * StandIn through Screens, the app is stepped until each screen is resumed, and outcomes are
 * checked on screen, in toasts and in StandIn's transaction records. A signing operation is queued
 * only after registration has settled, because Screens.queue needs the userId that
 * openRegistrationLink set.
 */
package com.welrotec.mobileid.sdk.highlevel;

import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.CheckBox;

import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentFingerprint;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainReady;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPattern;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPin;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRegistrationRequestLoA3;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRequestLoA2;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentResultComponent;
import com.welrotec.mobileid.standaloneapplication.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The verification screens of registration and signing (LoA3 chooser, PIN, pattern, fingerprint, LoA2), the
 * result screen, the toasts and the abort dialog, worked from the launcher against the IPMS stand-in.
 */
@RunWith(Screens.Runner.class)
@Config(shadows = Screens.ToastWithView.class)
public class VerificationScreensTest {

    /**
     * Resolves a string resource through the running activity, so expected texts match the strings
     * the screens show.
     */
    private static String text(Screens s, int id) {
        return s.activity().getString(id);
    }

    @Test
    public void pinDefinedAgainstTheRulesThenVerifiedForASignature() throws Exception {
        Screens s = Screens.unregistered();
        s.openRegistrationLink("loa3");
        s.await(FragmentRegistrationRequestLoA3.class);
        // The LoA3 chooser has to offer both PIN and pattern.
        assertTrue(s.texts().containsAll(Arrays.asList(text(s, R.string.gto_mid_high_value_pin), text(s, R.string.gto_mid_high_value_pattern))));
        s.click(R.id.btnRegistrationPin);
        s.await(FragmentPin.class);
        // pin() finds each digit's index in the keypad model's key order and taps a 3x4 grid.
        // Indices 0–8 fill rows 0–2 (index 4 is row 1, column 1); index 9 is row 3, column 1. It
        // then taps OK at row 3, column 0.
        s.pin("1111");
        // A uniform PIN is rejected on its first entry, and the rule message is shown on the PIN
        // screen.
        assertTrue(s.texts().contains(text(s, R.string.gto_mid_stand_pin_rule_uniform)));
        s.pin("7294");
        // A second entry that differs from the first is rejected with the retype message. The next
        // two entries start the definition over.
        s.pin("7295");
        assertTrue(s.texts().contains(text(s, R.string.gto_mid_high_pin_error_retype_differs)));
        s.pin("7294");
        s.pin("7294");
        s.await(FragmentResultComponent.class);
        assertTrue(s.texts().toString(), s.texts().contains(text(s, R.string.gto_mid_high_result_success)));
        s.click(R.id.btn_result_dismiss);
        s.await(FragmentMainReady.class);
        // Lets the work that follows registration finish before the main screen is used.
        s.settle();

        s.click(R.id.button_check_request);
        // With nothing queued at StandIn, the check only shows a toast and leaves the main screen
        // in place.
        assertEquals(text(s, R.string.gto_mid_high_result_code_poll_short_no_request), s.awaitToast());
        s.await(FragmentMainReady.class);

        // queue drops the leading brace and prefixes the registered userId, so the operation must
        // be a JSON object. It returns the transaction id that is checked at the end.
        String tx = s.queue("{\"op\":\"signtext\",\"text\":\"Pay 10 EUR\",\"oneStep\":true}");
        s.click(R.id.button_check_request);
        s.await(FragmentPin.class);
        assertTrue(s.texts().contains("Pay 10 EUR"));
        // Signing takes a single PIN entry; only definition asks for it twice.
        s.pin("7294");
        s.await(FragmentResultComponent.class);
        // The transaction must be completed at StandIn, not just show a result screen in the app.
        assertEquals("COMPLETED", StandIn.get("/admin/transactions/" + tx).getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void patternDefinedAndConfirmed() throws Exception {
        Screens s = Screens.unregistered();
        s.openRegistrationLink("loa3");
        s.await(FragmentRegistrationRequestLoA3.class);
        s.click(R.id.btnRegistrationPattern);
        s.await(FragmentPattern.class);
        // Cells are row * 3 + column, so 0, 1, 2 is the top row. It has three cells, fewer than
        // the six that the message is formatted with.
        s.pattern(0, 1, 2);
        assertTrue(s.texts().toString(), s.texts().contains(s.activity().getString(R.string.pl_pattern_too_short, 6)));
        // A six-cell path: the top row, down the right column, then the bottom middle cell. The
        // same path is drawn again to confirm it.
        s.pattern(0, 1, 2, 5, 8, 7);
        s.click(R.id.pl_right_button);
        s.pattern(0, 1, 2, 5, 8, 7);
        s.click(R.id.pl_right_button);
        s.await(FragmentResultComponent.class);
        assertTrue(s.texts().toString(), s.texts().contains(text(s, R.string.gto_mid_high_result_success)));
    }

    @Test
    public void fingerprintRegisteredAfterAnUnrecognisedFingerThenSigns() throws Exception {
        // A device with a fingerprint sensor and one finger enrolled.
        ShadowFingerprintManager sensor = org.robolectric.shadow.api.Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        // The sensor and one enrolled finger are set before the app starts.
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        Screens s = Screens.unregistered();
        s.openRegistrationLink("loa3");
        s.await(FragmentRegistrationRequestLoA3.class);
        s.click(R.id.btnRegistrationFingerprint);
        s.await(FragmentFingerprint.class);
        // The unrecognised finger keeps the app on the fingerprint screen. finger() retries until
        // the app is scanning, up to 101 attempts 200 ms apart.
        s.finger(false);
        s.await(FragmentFingerprint.class);
        s.finger(true);
        s.await(FragmentResultComponent.class);
        assertTrue(s.texts().toString(), s.texts().contains(text(s, R.string.gto_mid_high_result_success)));
        s.click(R.id.btn_result_dismiss);
        s.await(FragmentMainReady.class);
        s.settle();

        String tx = s.queue("{\"op\":\"signtext\",\"text\":\"Pay 10 EUR\",\"oneStep\":true}");
        s.click(R.id.button_check_request);
        s.await(FragmentFingerprint.class);
        assertTrue(s.texts().contains("Pay 10 EUR"));
        s.finger(true);
        s.await(FragmentResultComponent.class);
        assertEquals("COMPLETED", StandIn.get("/admin/transactions/" + tx).getAsJsonObject().get("state").getAsString());
    }

    @Test
    public void loa2RegistrationConfirmed() throws Exception {
        Screens s = Screens.unregistered();
        s.openRegistrationLink("loa2");
        s.await(FragmentRequestLoA2.class);
        // LoA2 registration needs only this confirmation, with no PIN, pattern or finger.
        s.click(R.id.mbt_user_verification_ok);
        s.await(FragmentResultComponent.class);
        assertTrue(s.texts().toString(), s.texts().contains(text(s, R.string.gto_mid_high_result_success)));
    }

    @Test
    public void signatureAbortedAndReportedAsSpam() throws Exception {
        Screens s = Screens.registered("7294");
        String tx = s.queue("{\"op\":\"signtext\",\"text\":\"Pay 10 EUR\",\"oneStep\":true}");
        s.click(R.id.button_check_request);
        s.await(FragmentPin.class);
        // Deny opens the abort dialog instead of leaving the PIN screen directly.
        s.click(R.id.deny);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkbox)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(text(s, R.string.gto_mid_high_text_toast_aborted), s.awaitToast());
        s.await(FragmentMainReady.class);
        // StandIn records the abort on the transaction, and its ec field must be 255.
        assertEquals(255, StandIn.get("/admin/transactions/" + tx).getAsJsonObject().get("ec").getAsInt());
    }
}
