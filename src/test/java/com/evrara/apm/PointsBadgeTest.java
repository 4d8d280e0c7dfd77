/*
 * Tests of what the SDK does after the host triggers an action: the win badge appears with a sound
 * and a vibration, and the balance rises both in the SDK and in StubServer; an action name the
 * program lacks shows nothing and leaves the balance unchanged. They read SDK internals through
 * reflection and Robolectric shadows. login is also used by the other test classes to reach a
 * connected member's badge.
 */
package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.View;

import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.views.APMBadge;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.example.ExampleActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Points won through the host's action. */
@RunWith(RobolectricTestRunner.class)
public class PointsBadgeTest {

    @Test
    public void hostActionShowsTheWinBadgeWithSoundAndVibrationAndTheBalanceGrows() throws Exception {
        final ExampleActivity activity = Host.start().get();
        // Waiting for "with this action" makes sure the member's suggested-action badge is up
        // before the host button is pressed.
        login(activity, "user@example.com", "secret1", "with this action");
        ArrayList<View> buy = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "Buy" regardless of case; the
        // first match is clicked.
        activity.getWindow().getDecorView().findViewsWithText(buy, "Buy", View.FIND_VIEWS_WITH_TEXT);
        buy.get(0).performClick();
        // The win badge's star shows first; its text follows the sparks, which a real thread times.
        Host.waitForBadge(activity, "★");
        // Polling against a 10 s wall-clock deadline; each round idles the looper 50 ms and sleeps
        // 50 ms, so both the looper and the real thread move on, giving at most about 200 rounds.
        for (long end = System.currentTimeMillis() + 10000; !Host.texts(Host.badge(activity)).contains("+20\npoints won!"); Thread.sleep(50)) {
            // Fails with "no win badge" as soon as the deadline has passed without the text.
            assertTrue("no win badge", System.currentTimeMillis() < end);
            Host.idle(50);
        }
        // Reads the private soundPlayer field of the SDK instance and then its soundPool; renaming
        // either field breaks this test.
        Object sound = field(field(APMImpl.sharedInstancePrivate(), "soundPlayer"), "soundPool");
        assertTrue(shadowOf((SoundPool) sound).wasResourcePlayed(R.raw.apm_flag));
        // The shadow Vibrator records the length of the last vibration, here 1000 ms.
        assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The new balance of 120 is checked both in the SDK's user and in StubServer's record, so
        // the win is known to have reached both.
        assertEquals(120, APMServicesPublic.sharedInstance().getUser().getUserBalance().intValue());
        assertEquals("120", StubServer.stub().user("user@example.com").getString("userBalance"));
    }

    @Test
    public void actionTheProgramDoesNotKnowShowsNothing() throws Exception {
        ExampleActivity activity = Host.start().get();
        login(activity, "user@example.com", "secret1", "with this action");
        // "dance" is not among the program's actions, so no badge should follow.
        APMPublic.sharedInstance(activity).triggerAction(activity, "dance");
        // 20 rounds of 300 ms of looper time plus 30 ms of real sleep, about 6 s of looper time in
        // all, with the badge checked for a win after every round.
        for (int i = 0; i < 20; i++) {
            Host.idle(300);
            Thread.sleep(30);
            assertFalse(Host.texts(Host.badge(activity)).contains("points won"));
        }
        // StubServer's balance is still the member's starting 100.
        assertEquals("100", StubServer.stub().user("user@example.com").getString("userBalance"));
    }

    /** The member logged in as the SDK's login does (first-time how-it-works off), once the badge shows this text. */
    static APMBadge login(ExampleActivity activity, String email, String password, String badgeText) throws Exception {
        // "Earn points" is awaited first so the SDK and its badge are up before anything is
        // changed.
        Host.waitForBadge(activity, "Earn points");
        // Set before the connect call, so the first badge after login is the one the caller
        // awaits.
        APMPublic.sharedInstanceBadgeManager().setBoolean(APMTheme.APM_THEME_FEATURE_HOW_WORKS_AUTO, false);
        // The last two arguments are passed as null.
        APMServicesUser.userConnect(email, password, null, null);
        // Returns the badge only after its text contains badgeText, so callers can tap it at once.
        return Host.waitForBadge(activity, badgeText);
    }

    /**
     * getDeclaredField searches only the owner's own runtime class, so a field declared in a
     * superclass throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
