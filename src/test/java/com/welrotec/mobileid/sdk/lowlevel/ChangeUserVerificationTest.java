/*
 * Changes a locally created LoA3 PIN credential from 1357 to 2580 through the
 * change-user-verification flow. The current PIN must pass a check before any change is tried. A
 * change to the same PIN throws a PinRuleException carrying the identical-PIN message resource.
 * Once the flow completes and the service is READY, the credential created at the start is checked
 * again: the old PIN fails and the new one passes.
 */
package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.Flow;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventChangeUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.events.EventCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventUserVerificationCheckCompleted;
import com.welrotec.mobileid.sdk.lowlevel.pinpolicy.PinRuleException;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationPin;
import com.welrotec.mobileid.standaloneapplication.R;

import org.junit.Test;

import util.obsulate.mobileid.sdk.lowlevel.UserVerificationCredential;

public class ChangeUserVerificationTest extends LowLevelTestBase {

    @Test
    public void pinIsChangedToAnotherPinButNotToTheSameOne() throws Exception {
        login(true);
        register();
        // The credential is built and saved directly through the manager with PIN 1357, so no
        // server key generation is needed.
        final UserVerificationCredential credential = createCredential("PIN", new Setup<UserVerificationPin>() {
            @Override
            public void use(UserVerificationPin pin) throws Exception {
                pin.use(pin("1357"));
            }
        });

        service.getChangeUserVerificationManager().changeUserVerification();
        EventChangeUserVerification change = await(EventChangeUserVerification.class);
        // The flow works on the manager's one credential, and it must be selected before its PIN
        // method can be located and used.
        Credential selected = change.getUserVerificationManager().ensureSingleCredential();
        selected.select();
        UserVerificationPin pin = selected.getUserVerifications().locateUserVerification("PIN");
        // check only loads the value into the PIN method; change.check() runs the check, and its
        // result arrives as an event.
        pin.check(pin("1357"));
        change.check();
        assertEquals(ResultCode.SUCCESS, await(EventUserVerificationCheckCompleted.class).getResult().getCode());
        // The identical PIN is rejected before anything is stored, so the next change still starts
        // from 1357.
        try {
            pin.change(pin("1357"), pin("1357"));
            fail("the same PIN accepted");
        } catch (PinRuleException e) {
            assertEquals(R.string.gto_mid_stand_pin_rule_identical, e.getPinErrorMessageResourceId());
        }
        pin.change(pin("1357"), pin("2580"));
        change.proceed();
        EventCompleted completed = await(EventCompleted.class);
        assertEquals(Flow.USER_VERIFICATION_CHANGE, completed.getFlow());
        assertEquals(ResultCode.SUCCESS, completed.getResult().getCode());
        completed.proceed();
        awaitStatus(Status.READY);

        // The credential object returned at the start is selected again to show that the stored
        // PIN changed. The PIN method located through the flow is reused to load each value.
        // checkUserVerification returns its result directly.
        credential.select();
        pin.check(pin("1357"));
        assertEquals(ResultCode.CHECK_FAILED, credential.checkUserVerification().getCode());
        pin.check(pin("2580"));
        assertEquals(ResultCode.SUCCESS, credential.checkUserVerification().getCode());
    }
}
