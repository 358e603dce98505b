/*
 * Covers the terms step of login. In the first test the terms are accepted once, the user is
 * "Default user", and a login after logout is not asked for the terms again. In the second test,
 * declining the terms ends the login with TERMS_DECLINED and returns the service to LOGGED_OUT.
 * The next login then asks for the terms again.
 */
package com.welrotec.mobileid.sdk.lowlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.ResultCode;
import com.welrotec.mobileid.sdk.lowlevel.enumerations.Status;
import com.welrotec.mobileid.sdk.lowlevel.events.EventAcceptTcs;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginCompleted;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLoginEnter;
import com.welrotec.mobileid.sdk.lowlevel.events.EventLogoutStarts;

import org.junit.Test;

public class LoginTest extends LowLevelTestBase {

    @Test
    public void acceptedTermsAreStoredAndTheUserLogsInAgainAfterLogout() throws Exception {
        login(true);
        awaitStatus(Status.INACTIVE);
        assertEquals("Default user", service.getLoginManager().getLoggedInUserId());

        logout();
        // logout() only waited for the completion and the status, so the earlier EventLogoutStarts
        // is still in the list.
        await(EventLogoutStarts.class);
        assertFalse(service.getLoginManager().isLoggedIn());

        // With false, no EventAcceptTcs is answered. If the terms were asked again, the wait for
        // EventLoginCompleted would time out.
        login(false);
        awaitStatus(Status.INACTIVE);
        assertTrue(service.getLoginManager().isLoggedIn());
    }

    @Test
    public void declinedTermsEndTheLoginAndAreAskedAgain() throws Exception {
        // These steps are written out by hand because login() in the base always accepts the
        // terms.
        service.getLoginManager().login();
        await(EventLoginEnter.class).proceed();
        EventAcceptTcs terms = await(EventAcceptTcs.class);
        assertFalse(terms.isTcsAccepted());
        assertTrue(terms.getTcsText().startsWith("Terms and conditions"));
        terms.proceed(false);
        EventLoginCompleted completed = await(EventLoginCompleted.class);
        assertEquals(ResultCode.TERMS_DECLINED, completed.getResult().getCode());
        completed.proceed();
        awaitStatus(Status.LOGGED_OUT);
        assertFalse(service.getLoginManager().isLoggedIn());

        // login(true) waits for EventAcceptTcs, so it fails unless the declined terms are asked
        // for again.
        login(true);
    }
}
