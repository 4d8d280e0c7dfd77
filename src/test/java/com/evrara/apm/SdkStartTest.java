/*
 * Starts the example host activity under Robolectric and follows the guest path from start to
 * finish. The program loads from the stub server and the connect badge appears with the partner
 * text. Tapping that badge opens the register fragment, whose view is then checked for the sign-up
 * label.
 */
package com.evrara.apm;

import static org.junit.Assert.assertTrue;

import com.evrara.apm.fragment.APMRegisterFragment;
import com.evrara.apm.views.APMBadge;
import com.evrara.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Test
    public void hostStartShowsTheGuestBadgeAndItsClickOpensTheRegisterScreen() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The program loads from the stand-in, and the guest's connect badge joins the window.
        APMBadge badge = Host.waitForBadge(activity, "Earn points");
        assertTrue(Host.texts(badge).contains("at Demo Shop"));

        // The register fragment is attached asynchronously after the tap, so the test waits for it
        // before reading its view.
        Host.tap(badge);
        APMRegisterFragment register = Host.waitForScreen(activity, APMRegisterFragment.class);
        assertTrue(Host.texts(register.getView()).contains("Sign up"));
    }
}
