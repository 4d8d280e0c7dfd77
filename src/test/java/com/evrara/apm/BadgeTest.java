/*
 * Drives the floating APMBadge and the big badge through the ExampleActivity host under
 * Robolectric. Each test starts a fresh host with Host.start and waits for the badge's text. It
 * then acts through the public APM facade, through touch events sent straight to views, or through
 * a broadcast, and checks the badge's edge, margins, listener calls and whether the big badge is
 * up. Host.waitFor polls and Host.idle lets time pass, so every check runs only after the
 * asynchronous UI work it depends on. The edge the badge is docked on carries over from one
 * started host to the next.
 */
package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evrara.apm.fragment.APMContainerFragment;
import com.evrara.apm.fragment.APMLoginFragment;
import com.evrara.apm.fragment.APMRegisterFragment;
import com.evrara.apm.sdk.APM;
import com.evrara.apm.sdk.APMOnBadgeBigListener;
import com.evrara.apm.sdk.APMOnBadgeClickListener;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.views.APMBadge;
import com.evrara.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The floating badge and the big badge as a host and a user drive them (issue 10, jobs 1, 2, 8, 9). */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

    @Test
    public void hideBadgeTakesTheBadgeOffTheWindowAndShowBadgeBringsItBack() throws Exception {
        final ExampleActivity activity = Host.start().get();
        // Waiting for the badge's text first proves it is on the window, so the next wait shows
        // hideBadge took it off rather than that it never appeared.
        Host.waitForBadge(activity, "Earn points");
        APM apm = APMPublic.sharedInstance(activity);

        apm.hideBadge();
        // Polled instead of asserted at once, because hiding and showing take effect
        // asynchronously.
        Host.waitFor(() -> Host.badge(activity) == null);
        apm.showBadge();
        Host.waitFor(() -> Host.badge(activity) != null);
    }

    @Test
    public void tapOpensTheHiddenBadgeAndALongPressDragDocksItWhereTheNextStartFindsIt() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMBadge badge = Host.waitForBadge(activity, "Earn points");
        // Six seconds of idle time let the open badge fold, so its text is gone before the tap
        // reopens it.
        Host.idle(6000);
        assertFalse(Host.texts(badge).contains("Earn points"));
        Host.tap(badge);
        Host.idle(1000);
        assertTrue(Host.texts(badge).contains("Earn points"));

        // Hold the open badge still, then drag it near the left edge and lift the finger.
        long t = SystemClock.uptimeMillis();
        // A DOWN at (20, 20) followed by a second of idle time with no movement makes the gesture
        // a long press before any drag starts.
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        Host.idle(1000);
        // Five MOVE events step 10 px right and 40 px down each, ending at (70, 220), where the UP
        // lifts the finger 1000 ms into the gesture.
        for (int step = 1; step <= 5; step++) {
            badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * step, MotionEvent.ACTION_MOVE, 20 + 10 * step, 20 + 40 * step, 0));
            Host.idle(50);
        }
        badge.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 70, 220, 0));
        Host.idle(2000);
        // Position 1 goes with the left edge named above, and a negative left margin puts part of
        // the badge past that edge. The top margin of 200 equals the 220 - 20 px the finger moved
        // down.
        assertEquals(1, badge.badgePosition);
        assertTrue(margins(badge)[0] < 0);
        assertEquals(200, margins(badge)[1]);

        // A second host checks that both the edge and the top margin are kept across starts. The
        // idle time lets the new badge settle into its saved place.
        final ExampleActivity next = Host.start().get();
        Host.waitFor(() -> Host.badge(next) != null);
        Host.idle(2000);
        assertEquals(1, Host.badge(next).badgePosition);
        assertEquals(200, margins(Host.badge(next))[1]);
    }

    @Test
    public void openBigBadgeThenCloseBigBadgeReportEveryEventInOrder() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The events are joined into one string so that their order is checked with a single
        // equality.
        final StringBuilder events = new StringBuilder();
        APMPublic.sharedInstanceBadgeManager().setOnBadgeBigListener(new APMOnBadgeBigListener() {
            public void onBadgeBigOpening() { events.append("opening "); }
            public void onBadgeBigOpened() { events.append("opened "); }
            public void onBadgeBigClosing() { events.append("closing "); }
            public void onBadgeBigClosed() { events.append("closed"); }
        });
        Host.waitForBadge(activity, "Earn points");
        final APM apm = APMPublic.sharedInstance(activity);
        // A one-element array lets the lambdas count calls.
        final int[] closed = new int[1];
        // Nothing is open yet: the listener is still called, once.
        apm.closeBigBadge(() -> closed[0]++);
        assertEquals(1, closed[0]);

        // Waiting for the register screen proves the big badge is up before isOpenBigBadge is
        // asked.
        apm.openBigBadge();
        Host.waitForScreen(activity, APMRegisterFragment.class);
        assertTrue(apm.isOpenBigBadge());
        apm.closeBigBadge(() -> closed[0]++);
        // Both the second callback and the dialog's removal are awaited, since closing finishes
        // asynchronously.
        Host.waitFor(() -> closed[0] == 2 && Host.bigBadge(activity) == null);
        assertFalse(apm.isOpenBigBadge());
        // The string holds only one closing and one closed, so the earlier closeBigBadge with
        // nothing open reached the close callback but not the big badge listener.
        assertEquals("opening opened closing closed", events.toString());
    }

    @Test
    public void theBackKeyAndTheCloseIconCloseTheBigBadge() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMBadge badge = Host.waitForBadge(activity, "Earn points");
        final APM apm = APMPublic.sharedInstance(activity);

        Host.tap(badge);
        APMRegisterFragment register = Host.waitForScreen(activity, APMRegisterFragment.class);
        // A screen added over the first one goes on the back stack: Back takes it off.
        APMContainerFragment container = (APMContainerFragment) register.getParentFragment();
        APMLoginFragment login = new APMLoginFragment();
        // NO_ANIMATION lets the 100 ms idle be enough for the login screen to be added.
        container.addChildFragment(login, APMContainerFragment.NO_ANIMATION);
        Host.idle(100);
        Host.back(activity);
        Host.idle(500);
        assertFalse(login.isAdded());
        assertSame(register, container.getCurrentFragment());
        // Going back to the first screen by its class takes off what stands over it.
        login = new APMLoginFragment();
        container.addChildFragment(login, APMContainerFragment.NO_ANIMATION);
        Host.idle(100);
        // backToFragmentByClass returns the register screen and pops the login screen over it,
        // leaving one screen on the container.
        assertSame(register, container.backToFragmentByClass(APMRegisterFragment.class));
        assertFalse(login.isAdded());
        assertEquals(1, container.getSize());

        // With only the first screen left, Back closes the whole big badge instead of popping a
        // screen.
        Host.back(activity);
        Host.waitFor(() -> !apm.isOpenBigBadge() && Host.bigBadge(activity) == null);

        apm.openBigBadge();
        Host.waitForScreen(activity, APMRegisterFragment.class);
        // The close icon is clicked directly on the big badge's view.
        Host.bigBadge(activity).getView().findViewById(R.id.ImageViewClose).performClick();
        Host.waitFor(() -> !apm.isOpenBigBadge() && Host.bigBadge(activity) == null);
    }

    @Test
    public void aClickListenerAnsweringTrueKeepsTheBigBadgeClosed() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMBadge badge = Host.waitForBadge(activity, "Earn points");
        final int[] clicked = new int[1];
        APMPublic.sharedInstanceBadgeManager().setOnBadgeClickListener(new APMOnBadgeClickListener() {
            public boolean onBadgeClick(int badgeType) {
                // Records the badgeType the listener receives, so the check can tell the listener
                // ran.
                clicked[0] = badgeType;
                // Returning true takes the tap: the big badge never opens and the badge shows no
                // "Earn points" text.
                return true;
            }
        });

        Host.tap(badge);
        Host.idle(2000);
        assertEquals(1, clicked[0]);
        assertNull(Host.bigBadge(activity));
        assertFalse(Host.texts(badge).contains("Earn points"));
    }

    @Test
    public void holdingTheBigBadgeBackgroundShowsTheVersions() throws Exception {
        ExampleActivity activity = Host.start().get();
        Host.tap(Host.waitForBadge(activity, "Earn points"));
        Host.waitForScreen(activity, APMRegisterFragment.class);
        View background = Host.bigBadge(activity).getView().findViewById(R.id.ViewBackground);

        // A DOWN in the background's corner, then an UP at the same point after more than four
        // seconds, makes the hold.
        long t = SystemClock.uptimeMillis();
        background.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Thread.sleep(4100); // the hold is timed on the wall clock
        background.dispatchTouchEvent(MotionEvent.obtain(t, t + 4100, MotionEvent.ACTION_UP, 5, 5, 0));
        Host.idle(500);
        // The versions show in the latest dialog, and the big badge stays open behind it.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(Host.texts(alert.getWindow().getDecorView()).contains("APM : 2.7.1(279)"));
        assertTrue(APMPublic.sharedInstance(activity).isOpenBigBadge());
    }

    @Test
    public void rotationClosesTheBigBadgeAndReloadsTheBadgeOnItsEdge() throws Exception {
        ExampleActivity activity = Host.start().get();
        Host.tap(Host.waitForBadge(activity, "Earn points"));
        Host.waitForScreen(activity, APMRegisterFragment.class);

        // Switching the qualifiers to landscape and broadcasting the configuration change is how
        // this test makes the SDK see a rotation.
        RuntimeEnvironment.setQualifiers("+land");
        activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        // The big badge must close and the badge come back; the idle time then lets the badge
        // settle on its edge.
        Host.waitFor(() -> Host.bigBadge(activity) == null && Host.badge(activity) != null);
        Host.idle(2000);
        APMBadge badge = Host.badge(activity);
        assertFalse(APMPublic.sharedInstance(activity).isOpenBigBadge());
        // Position 2 is the top edge. 14 % of 470 px is 65.8, which the delta of 1 accepts as 65.
        assertEquals(2, badge.badgePosition);
        // 14 % along the top edge, now 470 px wide.
        assertEquals(65, margins(badge)[0], 1);
    }

    /**
     * Returns the left and top margins, in that order. The cast holds only while the badge's
     * parent lays it out with FrameLayout params.
     */
    private static int[] margins(View view) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        return new int[] {lp.leftMargin, lp.topMargin};
    }
}
