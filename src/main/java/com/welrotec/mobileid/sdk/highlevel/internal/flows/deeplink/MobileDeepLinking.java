package com.welrotec.mobileid.sdk.highlevel.internal.flows.deeplink;

import android.app.Activity;
import android.os.Bundle;

import com.welrotec.mobileid.sdk.highlevel.internal.ContextImpl;

/**
 * Entry point for deep links: hands the received intent to the presenter and closes itself.
 */
public class MobileDeepLinking extends Activity {

    ///////////////////////////////////////////////////////////////////////////
    // Android application lifecycle
    ///////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The intent is passed on before finish(), and the activity closes right away with no UI
        // of its own.
        ContextImpl.getInstance().getPresenterImpl().processDeepLinkIntent(getIntent());

        finish();
    }
}
