package com.welrotec.mobileid.sdk.lowlevel.pinpolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.welrotec.mobileid.standaloneapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PinRulesTest {

    private static final List<PinRule> RULES = Arrays.<PinRule>asList(new PinRuleLength(1, 4, 8),
            new PinRuleUniform(2), new PinRulePalindrome(3), new PinRuleSeries(4));

    private static int refusedBy(String pin) {
        for (PinRule rule : RULES) {
            try {
                rule.validate(pin.getBytes());
            } catch (PinRuleException e) {
                return e.getPinErrorMessageResourceId();
            }
        }
        return 0;
    }

    @Test
    public void rulesRefuseWeakPinsAndPassGoodOnes() {
        assertEquals(1, refusedBy("12"));
        assertEquals(2, refusedBy("1111"));
        assertEquals(3, refusedBy("1221"));
        assertEquals(4, refusedBy("1234"));
        assertEquals(0, refusedBy("1357"));
    }

    @Test
    public void termsAreReadThroughTheGeneratedAndTheLowLevelR() throws Exception {
        assertEquals(com.welrotec.mobileid.sdk.lowlevel.R.raw.terms_and_condtitions, R.raw.terms_and_condtitions);
        Context context = RuntimeEnvironment.getApplication();
        try (InputStream in = context.getResources().openRawResource(R.raw.terms_and_condtitions)) {
            assertTrue(new Scanner(in).useDelimiter("\\A").next().startsWith("Terms and conditions"));
        }
        assertEquals("Security", context.getString(com.welrotec.mobileid.sdk.lowlevel.R.string.app_name));
    }
}
