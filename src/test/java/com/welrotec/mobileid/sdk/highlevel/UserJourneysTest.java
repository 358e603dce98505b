/*
 * Robolectric tests that walk the app's screens through whole user jobs (registering, signing,
 * changing the verification method, unregistering, answering a push) against the StandIn server.
 * Each test builds a Screens fixture, queues work at StandIn's admin endpoints, clicks through the
 * fragments and waits for each in turn, then reads the outcome back from StandIn. The private
 * helpers share that pattern. operation() queues a request, pinSigns() finishes it with the PIN
 * and checks the transaction, scan() feeds text to the camera screen, and keys() looks up what
 * StandIn stored for a user.
 */
package com.welrotec.mobileid.sdk.highlevel;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainReady;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainUnregistered;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMultiStepSign;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPattern;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPin;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPopCode;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPreferences;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRegistrationRequestLoA3;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentResultComponent;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentScanner;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentServiceStatus;
import com.welrotec.mobileid.sdk.highlevel.internal.scanner.CompoundBarcodeView;
import com.welrotec.mobileid.sdk.notifications.internal.gcm.MidGcmListenerService;
import com.welrotec.mobileid.standaloneapplication.App;
import com.welrotec.mobileid.standaloneapplication.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's jobs from the launcher against the IPMS stand-in, where the screens tests do not take
 * the same path already.
 */
@RunWith(Screens.Runner.class)
@Config(shadows = Screens.ToastWithView.class)
public class UserJourneysTest {

    /**
     * Runs before every test, so each scanner screen opens without a permission prompt.
     */
    @Before
    public void cameraAllowed() {
        // The user lets the app use the camera; the scanner screen loads its beep into the media player.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Any data source gets an empty MediaInfo, so the player accepts whatever sound file the
        // scanner screen sets.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void registerByScanningTheQrCode() throws Exception {
        // Starts with no user registered, so the main screen offers the register button.
        Screens s = Screens.unregistered();
        // StandIn answers with the enrolment's "qr" text, which is scanned below, and its
        // "userId", which the final assertion uses.
        JsonObject enrolment = StandIn.post("/admin/enrolments", "{}").getAsJsonObject();
        s.click(R.id.button_register);
        FragmentScanner scanner = s.await(FragmentScanner.class);
        // The torch button's caption follows the torch: on, then off again.
        Button torch = new Button(s.activity());
        // Gives the button the "turn on" caption first, so the first switch must change it to
        // "turn off".
        torch.setText(R.string.gto_mid_high_turn_on_flashlight);
        scanner.switchFlashlight(torch);
        assertEquals(s.activity().getString(R.string.gto_mid_high_turn_off_flashlight), torch.getText().toString());
        scanner.switchFlashlight(torch);
        assertEquals(s.activity().getString(R.string.gto_mid_high_turn_on_flashlight), torch.getText().toString());
        // Feeding the enrolment text to the open scanner is what moves the flow on to the
        // registration request screen.
        scan(s, enrolment.get("qr").getAsString());
        s.await(FragmentRegistrationRequestLoA3.class);
        s.click(R.id.btnRegistrationPin);
        s.await(FragmentPin.class);
        // The PIN is typed twice, once to choose it and once to confirm it; a different second
        // value would not reach the result screen.
        s.pin("7294");
        s.pin("7294");
        s.await(FragmentResultComponent.class);
        s.click(R.id.btn_result_dismiss);
        s.await(FragmentMainReady.class);
        // After registration StandIn must hold a key entry named "1:5" for this user's device.
        assertTrue(keys(enrolment.get("userId").getAsString()).has("1:5"));
    }

    @Test
    public void multiStepSignaturesWithThePopCodeScannedThenTyped() throws Exception {
        Screens s = Screens.registered("7294");
        // The first pass scans the PoP code and the second types it, so both input paths reach the
        // multi-step screen.
        for (boolean scanned : new boolean[]{true, false}) {
            // The operation asks for a PoP code; StandIn's answer carries it as "popCode", and the
            // text holds the %POPCODE% marker.
            JsonObject op = operation(s, "{\"op\":\"signtext\",\"pop\":true,\"text\":\"Pay 10 EUR, code %POPCODE%\"}");
            s.click(R.id.button_check_request);
            s.await(FragmentScanner.class);
            if (scanned) {
                scan(s, op.get("popCode").getAsString());
            } else {
                // Tapping this area on the scanner screen opens manual PoP code entry instead of
                // the camera.
                s.click(R.id.lay_pop_code);
                s.await(FragmentPopCode.class);
                ((EditText) s.activity().findViewById(R.id.txtRegistrationPopCode)).setText(op.get("popCode").getAsString());
                s.click(R.id.button_ok);
            }
            s.await(FragmentMultiStepSign.class);
            s.click(R.id.mbt_user_verification_proceed);
            pinSigns(s, op);
            s.click(R.id.btn_result_dismiss);
            // The loop must return to the main screen because the next pass clicks its
            // check-request button.
            s.await(FragmentMainReady.class);
        }
    }

    @Test
    public void signHash() throws Exception {
        Screens s = Screens.registered("7294");
        // "ab" repeated 32 times is a 64-character hex hash.
        JsonObject op = operation(s, "{\"op\":\"signhash\",\"hash\":\"" + "ab".repeat(32) + "\"}");
        s.click(R.id.button_check_request);
        s.await(FragmentMultiStepSign.class);
        // The screen shows the hash in upper case in groups of four separated by spaces: 64
        // characters make 16 groups, 15 followed by a space and the last without one.
        assertTrue(s.texts().toString(), s.texts().contains("ABAB ".repeat(15) + "ABAB"));
        s.click(R.id.mbt_user_verification_proceed);
        pinSigns(s, op);
    }

    @Test
    public void wrongPinShowsTheAttemptsLeftThenTheRightOneSigns() throws Exception {
        Screens s = Screens.registered("7294");
        // With oneStep set, checking the request goes straight to the PIN screen and skips the
        // multi-step screen.
        JsonObject op = operation(s, "{\"op\":\"signtext\",\"text\":\"Pay 10 EUR\",\"oneStep\":true}");
        s.click(R.id.button_check_request);
        s.await(FragmentPin.class);
        // Deliberately wrong PIN; the registered PIN is 7294.
        s.pin("8305");
        // Lets the rejection run through before the PIN screen is awaited again.
        s.settle();
        s.await(FragmentPin.class);
        int max = com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl.getInstance().getCustomization().getConfiguration().getMaxPinAttemptsCount();
        // One wrong try leaves max - 1 attempts: with a maximum of 3, the formatted text shows 2.
        assertTrue(s.texts().toString(), s.texts().contains(s.activity().getString(R.string.gto_mid_high_text_format_remaining_attempts, max - 1)));
        pinSigns(s, op);
    }

    @Test
    public void keyRegistrationRequestedByTheServer() throws Exception {
        Screens s = Screens.registered("7294");
        JsonObject op = operation(s, "{\"op\":\"registration\"}");
        s.click(R.id.button_check_request);
        // A server-requested registration also goes straight to the PIN screen once the request is
        // checked.
        pinSigns(s, op);
    }

    @Test
    public void verificationMethodChangedFromThePreferencesToAPattern() throws Exception {
        Screens s = Screens.registered("7294");
        shadowOf(s.activity()).clickMenuItem(R.id.menu_preferences);
        s.await(FragmentPreferences.class);
        // Changing the method first asks for the current PIN, then reuses the registration request
        // screen to choose the new method.
        s.clickRow(s.activity().getString(R.string.gto_mid_high_lbl_verification_method));
        s.await(FragmentPin.class);
        s.pin("7294");
        s.await(FragmentRegistrationRequestLoA3.class);
        s.click(R.id.btnRegistrationPattern);
        s.await(FragmentPattern.class);
        // The same point sequence is drawn twice, the second time to confirm it.
        s.pattern(0, 1, 2, 5, 8, 7);
        s.click(R.id.pl_right_button);
        s.pattern(0, 1, 2, 5, 8, 7);
        s.click(R.id.pl_right_button);
        s.await(FragmentPreferences.class);
        // The preferences row now shows the pattern as the verification method.
        assertTrue(s.texts().toString(), s.texts().contains(s.activity().getString(R.string.gto_mid_high_value_pattern)));
        s.back();
        s.await(FragmentMainReady.class);
        JsonObject op = operation(s, "{\"op\":\"signtext\",\"text\":\"Pay 10 EUR\",\"oneStep\":true}");
        s.click(R.id.button_check_request);
        // From now on the operation asks for the pattern instead of the PIN.
        s.await(FragmentPattern.class);
        s.pattern(0, 1, 2, 5, 8, 7);
        s.click(R.id.pl_right_button);
        s.await(FragmentResultComponent.class);
        assertEquals("COMPLETED", state(op));
    }

    @Test
    public void unregisterFromTheServiceStatus() throws Exception {
        Screens s = Screens.registered("7294");
        shadowOf(s.activity()).clickMenuItem(R.id.menu_service_status);
        s.await(FragmentServiceStatus.class);
        s.click(R.id.gto_mid_high_status_btn_operation);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        s.await(FragmentResultComponent.class);
        assertTrue(s.texts().toString(), s.texts().contains(s.activity().getString(R.string.gto_mid_high_result_success_description_unregister)));
        s.click(R.id.btn_result_dismiss);
        s.await(FragmentMainUnregistered.class);
    }

    @Test
    public void pushMessageInTheForegroundOpensTheOperation() throws Exception {
        Screens s = Screens.registered("7294");
        JsonObject op = operation(s, "{\"op\":\"signtext\",\"text\":\"Pay 10 EUR\",\"oneStep\":true}");
        // A receive intent whose "from" is the app's sender ID makes the listener service handle
        // it as a push message while the activity is in the foreground.
        Robolectric.buildService(MidGcmListenerService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("from", App.NOTIFICATIONS_SENDER_ID)).create().startCommand(0, 1);
        // No check-request click happens here, so the push itself must open the PIN screen.
        pinSigns(s, op);
    }

    /** Queues an operation for the registered user at the stand-in; returns its answer (tx, popCode). */
    private static JsonObject operation(Screens s, String json) throws Exception {
        // substring(1) drops the leading "{" so the userId field can be put in front. For example
        // {"op":"registration"} becomes {"userId":"<id>","op":"registration"}. The JSON must
        // therefore start with "{".
        return StandIn.post("/admin/operations", "{\"userId\":\"" + s.userId + "\"," + json.substring(1)).getAsJsonObject();
    }

    /** Types the PIN on the verification screen shown; the operation completes at the stand-in. */
    private static void pinSigns(Screens s, JsonObject op) throws Exception {
        s.await(FragmentPin.class);
        s.pin("7294");
        s.await(FragmentResultComponent.class);
        // StandIn's record of the transaction, not just the result screen, shows the signature
        // arrived.
        assertEquals("COMPLETED", state(op));
    }

    private static String state(JsonObject op) throws Exception {
        // Looks up the transaction by the "tx" id StandIn returned when the operation was queued.
        return StandIn.get("/admin/transactions/" + op.get("tx").getAsString()).getAsJsonObject().get("state").getAsString();
    }

    /** The camera's decoder hands the scanner screen a QR code with this text, as it does on a successful decode. */
    private static void scan(Screens s, String text) throws Exception {
        // The scanner's BarcodeView keeps its result handler private, so reflection reaches it.
        BarcodeView view = ((CompoundBarcodeView) s.activity().findViewById(R.id.zxing_barcode_scanner)).getBarcodeView();
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // The result has no result points and no source image; only the text, the ISO-8859-1 bytes
        // and the QR format are given.
        BarcodeResult result = new BarcodeResult(new Result(text, text.getBytes("ISO-8859-1"), null, BarcodeFormat.QR_CODE), null);
        // Posting the decode-succeeded message with the result as its object matches what the
        // decoder sends to the main thread.
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded, result).sendToTarget();
        // The screen hands the code on once the beep has played.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** The keys ("ki:ku") the stand-in holds for that user's device. */
    private static JsonObject keys(String userId) throws Exception {
        // Goes through every client StandIn knows and returns the "keys" object of the first whose
        // userId matches.
        for (JsonElement client : StandIn.get("/admin/clients").getAsJsonArray()) {
            if (userId.equals(client.getAsJsonObject().get("userId").getAsString())) {
                return client.getAsJsonObject().getAsJsonObject("keys");
            }
        }
        // With no matching client an empty object comes back, so has() is false instead of failing
        // on null.
        return new JsonObject();
    }
}
