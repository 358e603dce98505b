/*
 * Drives an unregistered app from the launcher through Screens, which runs the main looper, the
 * started MainFlowService and the activity starts until the awaited fragment is resumed and the
 * looper is idle. One test leaves the terms unaccepted and expects the activity to finish. The
 * other accepts the terms and walks the menu: service status, about, system info, legal and
 * privacy, backing out each time. Every click is preceded by an await, because clicks go to
 * whatever view the current window holds.
 */
package com.welrotec.mobileid.sdk.highlevel;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.welrotec.mobileid.sdk.highlevel.internal.flows.base.fragment.BaseBlankFragment;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentAbout;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentLegal;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentMainUnregistered;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentPrivacy;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentServiceStatus;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentSystemInfo;
import com.welrotec.mobileid.sdk.highlevel.internal.flows.uifrags.FragmentTermsAndConditions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first start and the main menu of an unregistered app, worked from the launcher as a user would.
 */
@RunWith(Screens.Runner.class)
@Config(shadows = Screens.ToastWithView.class)
public class MainScreensTest {

    @Test
    public void firstStartDeclinedTermsEndTheApp() throws Exception {
        Screens s = Screens.launch();
        // A blank screen has to come up and be resumed before the terms screen does.
        s.await(BaseBlankFragment.class);
        s.await(FragmentTermsAndConditions.class);
        // The accept checkbox is left unchecked, so confirming takes the decline path.
        s.click(R.id.btn_terms_confirmed);
        // Uses settle, not await, because a finishing activity shows no further screen to wait
        // for, and pump stops passing it new intents.
        s.settle();
        assertTrue(s.activity().isFinishing());
    }

    @Test
    public void mainMenuOfAnUnregisteredApp() throws Exception {
        Screens s = Screens.launch();
        s.await(FragmentTermsAndConditions.class);
        s.click(R.id.chk_terms_conditions_accept);
        s.click(R.id.btn_terms_confirmed);
        s.await(FragmentMainUnregistered.class);

        // Robolectric's shadow invokes the options item directly, as a tap in the action bar menu
        // would.
        shadowOf(s.activity()).clickMenuItem(R.id.menu_service_status);
        s.await(FragmentServiceStatus.class);
        // The assertion message is the list of visible texts, so a failure shows what the screen
        // displayed.
        assertTrue(s.texts().toString(), s.texts().contains(s.activity().getString(R.string.gto_mid_high_result_service_status_unregistered)));
        s.back();
        s.await(FragmentMainUnregistered.class);

        shadowOf(s.activity()).clickMenuItem(R.id.menu_about);
        s.await(FragmentAbout.class);
        // The version label must contain this text.
        assertTrue(s.texts().toString(), ((TextView) s.activity().findViewById(R.id.lblAboutVersion)).getText().toString().contains("0.0.27"));
        s.click(R.id.lblAboutSystemInfo);
        s.await(FragmentSystemInfo.class);
        assertTrue(s.texts().toString(), s.texts().contains(s.activity().getString(R.string.gto_mid_high_system_info_handset_model)));
        s.back();
        s.await(FragmentAbout.class);
        s.click(R.id.lblAboutLegal);
        s.await(FragmentLegal.class);
        // Only checks that the licenses text is not empty; its content is not compared.
        assertTrue(((TextView) s.activity().findViewById(R.id.txt_licenses_text)).getText().length() > 0);
        // The privacy screen opens only through a link span inside the legal text, so the test
        // taps that span.
        clickLink((TextView) s.activity().findViewById(R.id.txt_terms_conditions_privacy_content));
        s.await(FragmentPrivacy.class);
        s.back();
        s.await(FragmentLegal.class);
        s.back();
        s.await(FragmentAbout.class);
        s.back();
        s.await(FragmentMainUnregistered.class);
        // Zero entries after three backs means each menu screen was pushed onto the back stack and
        // the main screen is its root.
        assertEquals(0, s.activity().getSupportFragmentManager().getBackStackEntryCount());
    }

    /**
     * Taps the first ClickableSpan of the text directly, without touch events. The text must be
     * Spanned and hold at least one span, or a ClassCastException or
     * ArrayIndexOutOfBoundsException fails the test.
     */
    static void clickLink(TextView view) {
        ClickableSpan[] links = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        links[0].onClick(view);
    }
}
