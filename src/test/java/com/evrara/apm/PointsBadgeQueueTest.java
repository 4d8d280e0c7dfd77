/*
 * A parameterized Robolectric test in which each row is a member's login, the text the first badge
 * must show after connecting, and the big badge screen that a tap on that badge opens. Every run
 * starts the host, may edit the StubServer data, logs in through PointsBadgeTest.login, taps the
 * badge and waits for the screen. The waits are the checks: a run fails when a badge text or a
 * screen never appears.
 */
package com.evrara.apm;

import android.support.v4.app.Fragment;

import com.evrara.apm.fragment.APMGiftsFragment;
import com.evrara.apm.fragment.APMHomeMsgFragment;
import com.evrara.apm.fragment.APMManageGenerosityFragment;
import com.evrara.apm.fragment.APMMyAccountFragment;
import com.evrara.apmservices.StubServer;
import com.evrara.example.ExampleActivity;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

/** The badge a connected member or admin sees first, its texts, and the big badge mode its click opens. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PointsBadgeQueueTest {

    /**
     * "{3}" names each run after its screen class, so a failure points to the badge mode that
     * broke.
     */
    @Parameters(name = "{3}")
    public static Collection<Object[]> badges() {
        // The column order is email, password, badge text and screen, the same order the
        // constructor takes.
        return Arrays.asList(new Object[][] {
                {"user@example.com", "secret1", "Earn\n15 points\nwith this action", APMHomeMsgFragment.class},
                {"user@example.com", "secret1", "A gift is waiting for you\nTap to see it", APMGiftsFragment.class},
                {"companion@example.com", "secret3", "News\nTap to read more", APMMyAccountFragment.class},
                {"admin@example.com", "admin123", "Admin mode\nTap to manage the actions", APMManageGenerosityFragment.class}});
    }

    private final String email;
    private final String password;
    private final String text;
    private final Class<? extends Fragment> screen;

    public PointsBadgeQueueTest(String email, String password, String text, Class<? extends Fragment> screen) {
        this.email = email;
        this.password = password;
        this.text = text;
        this.screen = screen;
    }

    @Test
    public void badgeShowsItsTextsAndItsClickOpensItsMode() throws Exception {
        ExampleActivity activity = Host.start().get();
        // Every row except the suggested-action one needs the data edit below; it is made before
        // the login, so the badges shown after connecting are drawn from the changed data.
        if (screen != APMHomeMsgFragment.class) {
            // Without the suggested action (generosityType 2) the "more" badge leaves the first place to the others.
            StubServer.stub().data().getJSONArray("generosities").getJSONObject(4).put("generosityType", "1");
        }
        // login returns the badge once it shows the row's text, and tapping it opens the big
        // badge.
        Host.tap(PointsBadgeTest.login(activity, email, password, text));
        // Nothing is asserted here: the run passes only if this screen becomes visible inside the
        // big badge.
        Host.waitForScreen(activity, screen);
    }
}
