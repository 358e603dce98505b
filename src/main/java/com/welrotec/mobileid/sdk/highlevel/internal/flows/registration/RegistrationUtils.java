package com.welrotec.mobileid.sdk.highlevel.internal.flows.registration;

import com.welrotec.mobileid.sdk.lowlevel.enumerations.UserVerificationRequestedStatus;
import com.welrotec.mobileid.sdk.lowlevel.events.EventKeyGenSetupUserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.Credential;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerification;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerificationManager;
import com.welrotec.mobileid.sdk.lowlevel.userverification.UserVerifications;

import java.util.ArrayList;
import java.util.List;

public class RegistrationUtils {

    /**
     * Retrieve the methods of the user verifications requested to be used
     *
     * @param event the key generation setup event
     * @return the list of user verification methods
     */
    public static ArrayList<String> getUserVerificationsList(EventKeyGenSetupUserVerification event) {

        final ArrayList<String> result = new ArrayList<String>();

        final UserVerificationManager userVerificationManager = event.getUserVerificationManager();

        Credential credential = userVerificationManager.getSelectedCredential();

        // When no credential is selected yet, one is picked or created and selected here, so this
        // lookup has a side effect on the manager's state.
        if (credential == null) {
            credential = ensureCredential(event);
        }

        final UserVerifications userVerifications = credential.getUserVerifications();

        // Only verifications marked TO_USE are collected; an empty result means the credential
        // requests none of its methods.
        for (final UserVerification userVerification : userVerifications) {
            if (UserVerificationRequestedStatus.TO_USE == userVerification.getRequestedStatus()) {
                result.add(userVerification.getMethod());
            }
        }

        return result;
    }

    /**
     * Select the first existing credential, or create one if none exists.
     *
     * @param event the key generation setup event
     * @return the selected credential
     */
    private static Credential ensureCredential(EventKeyGenSetupUserVerification event) {

        final UserVerificationManager userVerificationManager = event.getUserVerificationManager();

        // The selection is checked again so the method stays correct when called on its own, not
        // only from getUserVerificationsList.
        Credential credential = userVerificationManager.getSelectedCredential();

        if (credential == null) {
            List<Credential> credentials = userVerificationManager.getListOfCredentials();

            // With no existing credential a new one is created; otherwise the first in the list
            // wins, in the order the manager returns them.
            if (credentials.isEmpty()) {
                credential = userVerificationManager.createCredential();
            } else {
                credential = credentials.get(0);
            }

            // Selecting the credential makes later getSelectedCredential calls return it, so this
            // branch runs at most once per manager state.
            credential.select();
        }
        return credential;
    }

}
