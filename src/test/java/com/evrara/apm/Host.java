/*
 * Test helpers that start the example Activity under Robolectric against StubServer and then drive
 * it the way a person would. They find the small badge in the decor view, find the big badge among
 * the activity's fragments, tap views, press Back and read the visible text. Every wait goes
 * through waitFor, which advances the main looper before each check so that posted work and
 * animations can progress while StubServer.waitFor repeats the condition. start must come first in
 * each test, because it resets the SDK and sets apm.baseUrl before the Activity is built.
 */
package com.evrara.apm;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.views.APMBadge;
import com.evrara.apmservices.StubServer;
import com.evrara.example.ExampleActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The example host app (example/) run as a host runs it, against the stand-in of stubs/: the UI tests
 * start from here and drive the SDK by taps on its real views.
 */
public final class Host {

    /**
     * Only static helpers live here, so no instance is ever made.
     */
    private Host() {
    }

    /** Resets the SDK and the stand-in, then starts the example Activity. */
    public static ActivityController<ExampleActivity> start() throws Exception {
        // The reset comes before the property and the build, so a test never sees SDK state left
        // by the one before it.
        StubServer.resetSdk();
        // Set before setup() below, so anything that reads apm.baseUrl while the Activity is
        // created already gets StubServer's address.
        System.setProperty("apm.baseUrl", StubServer.baseUrl());
        // Robolectric's setup() takes the Activity through create, start, resume and visible, so
        // its views are laid out when this returns.
        return Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    /** Lets the SDK's requests, posts and animations run until the condition holds. */
    public static void waitFor(final Callable<Boolean> condition) throws Exception {
        StubServer.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each poll moves the main looper's clock on by 200 ms and runs what is due by
                // then; without this, posted work would never run between checks.
                // StubServer.waitFor decides how often to poll and when to give up.
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                return condition.call();
            }
        });
    }

    /** The Back key, pressed and released on the big badge. */
    public static void back(FragmentActivity activity) {
        // bigBadge returns null when no big badge is open, so this needs the big badge dialog to
        // be showing.
        android.app.Dialog dialog = bigBadge(activity).getDialog();
        // Both down and up are sent because a Dialog starts tracking Back on key down and only
        // acts on key up.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the main looper's clock run on, for animations and delayed posts. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    public static APMBadge badge(FragmentActivity activity) {
        // The id is searched in the whole decor view, so the badge is found wherever the SDK
        // attached it; this returns null while it is not attached.
        return activity.getWindow().getDecorView().findViewById(R.id.APMBadge);
    }

    /** Waits for the badge to stand on screen with a text that contains the given one. */
    public static APMBadge waitForBadge(final FragmentActivity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The null check comes first because texts would throw on a null view.
                return badge(activity) != null && texts(badge(activity)).contains(text);
            }
        });
        return badge(activity);
    }

    public static BigBadgeDialogFragment bigBadge(FragmentActivity activity) {
        // Only the activity's top-level fragments are searched, and the first big badge wins; this
        // returns null when none is added.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BigBadgeDialogFragment) {
                return (BigBadgeDialogFragment) fragment;
            }
        }
        return null;
    }

    /** The screen of the given class shown in the big badge, once it is there. */
    public static <T extends Fragment> T waitForScreen(final FragmentActivity activity, final Class<T> screen) throws Exception {
        // A one-element array, because the anonymous class can only capture final locals; it keeps
        // the match from the latest poll.
        final Object[] found = new Object[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With no big badge the manager is null, and find returns null for that, so the
                // poll simply fails and runs again.
                found[0] = find(bigBadge(activity) == null ? null : bigBadge(activity).getChildFragmentManager(), screen);
                // The view must also exist, so callers can call findViewById on the returned
                // screen right away.
                return found[0] != null && ((Fragment) found[0]).getView() != null;
            }
        });
        return screen.cast(found[0]);
    }

    /**
     * Depth-first search in which later matches overwrite earlier ones and a child's match
     * overwrites its parent's. The result is the last visible match in that order: if the list
     * holds a visible match A and then B, whose child C matches, C is returned.
     */
    private static Fragment find(android.support.v4.app.FragmentManager manager, Class<?> screen) {
        if (manager == null) {
            return null;
        }
        Fragment result = null;
        for (Fragment fragment : manager.getFragments()) {
            // The fragment list can hold null entries, for instance for removed fragments, so
            // those are skipped.
            if (fragment == null) {
                continue;
            }
            // isVisible needs the fragment added, not hidden and its view attached and shown, so
            // screens hidden under others are not picked.
            if (screen.isInstance(fragment) && fragment.isVisible()) {
                result = fragment;
            }
            Fragment child = find(fragment.getChildFragmentManager(), screen);
            if (child != null) {
                result = child;
            }
        }
        return result;
    }

    /** A finger's tap: down, then up, at the view's centre. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // dispatchTouchEvent takes coordinates local to the view, so its centre is half its width
        // and half its height.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Both events share the same down time and the up comes 50 ms later, which makes a short
        // tap and not a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The texts a person sees in the view, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is invisible or gone hides its whole subtree, so none of its children are
        // read.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped to avoid blank lines; buttons are TextViews too, so their
        // labels are collected.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each text ends with a newline, which lets tests match runs such as "Earn\n15 points"
            // across neighbouring views.
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
