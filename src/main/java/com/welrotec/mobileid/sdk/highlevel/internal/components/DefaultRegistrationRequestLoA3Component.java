package com.welrotec.mobileid.sdk.highlevel.internal.components;

import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.callbacks.RegistrationRequestLoA3Callback;
import com.welrotec.mobileid.sdk.highlevel.components.RegistrationRequestLoA3Component;
import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.common.UiId;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentRegistrationRequestLoA3;

import java.util.List;

/**
 * Lets the user pick a registration method, skipping the screen when only one is offered.
 */
public final class DefaultRegistrationRequestLoA3Component extends DefaultComponent<RegistrationRequestLoA3Callback> implements RegistrationRequestLoA3Component {

    //----------------------------------------------------------------------------------------------
    //
    // Applicative callbacks
    //
    //----------------------------------------------------------------------------------------------

    /**
     * User has given consent for using the registration method.
     *
     * @param id identifier that specifies one of the available registration methods.
     */
    public static void onSelected(final String id) {
        // Requires a configured context, because the presenter lookup throws otherwise.
        final RegistrationRequestLoA3Callback callback =
                ((DefaultRegistrationRequestLoA3Component) ContextImpl.getInstance().getPresenterImpl().getRegistrationRequestLoA3Component()).getCallback();
        if (callback != null) {
            callback.onSelected(id);
        }
    }

    /**
     * User has not given consent for using the registration method, so we are done!
     */
    public static void onAbort() {
        final RegistrationRequestLoA3Callback callback =
                ((DefaultRegistrationRequestLoA3Component) ContextImpl.getInstance().getPresenterImpl().getRegistrationRequestLoA3Component()) .getCallback();
        if (callback != null) {
            callback.onAbort();
        }
    }

    //----------------------------------------------------------------------------------------------
    //
    // RegistrationRequestLoA3Component methods implementation
    //
    //----------------------------------------------------------------------------------------------

    /**
     * @param methodIDs containing IDs of the registration methods the requested level of assurance demands from the mobile user from which the mobile user can choose the one to complete the registration procedure.
     * @param callback  receives the selected method or the abort.
     */
    @Override
    public void show(final List<String> methodIDs, final RegistrationRequestLoA3Callback callback) {
        // Stored even when selection happens right away, so later static events still find it.
        mCallback = callback;
        // Check how many method are available.
        if (1 == methodIDs.size()) {
            // We have only one element. Select this one and we are done!
            final String id = methodIDs.get(0);
            // Exactly one method is chosen directly without showing UI. An empty list goes to the
            // screen, and a null list throws NullPointerException.
            callback.onSelected(id);
        } else {
            // More than one element. Open the special registration screen to render the choice.
            final Bundle bundle = FragmentRegistrationRequestLoA3.createArguments(methodIDs);
            startUiFromService(UiId.LOA3_VERIFICATION, bundle);
        }
    }

}
