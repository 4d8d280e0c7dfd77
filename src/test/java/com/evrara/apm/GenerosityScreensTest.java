/*
 * Checks the daily challenge screen and the admin's generosity screens through the ExampleActivity
 * host, using StubServer's data. Tests log in through APMServicesUser, tap the badge once it shows
 * the connected text, leave the automatic how-it-works page with Back, and act on the screen
 * underneath. The admin tests go from the manage list to the edit screen and back. They confirm
 * each step through the latest dialog and finally read the settings StubServer recorded for the
 * admin user. Waits use Callables polled by Host.waitFor because list contents, dialogs and server
 * calls arrive asynchronously.
 */
package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.fragment.APMEditGenerosityFragment;
import com.evrara.apm.fragment.APMHomeMsgFragment;
import com.evrara.apm.fragment.APMManageGenerosityFragment;
import com.evrara.apm.fragment.APMMyAccountFragment;
import com.evrara.apm.fragment.howworks.HowWorksFragment;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.example.ExampleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Issue 9: the daily challenge, and the admin's generosity settings (manage and edit). */
@RunWith(RobolectricTestRunner.class)
public class GenerosityScreensTest {

    @Test
    public void moreBadgeOpensTheDailyChallengeAndItsDeepLinkReachesTheHost() throws Exception {
        final ExampleActivity activity = Host.start().get();
        final String[] link = new String[1];
        // The receiver is registered before login so it is listening when the deep link is tapped.
        // It keeps the deeplinkUrl extra of the last broadcast.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                link[0] = intent.getStringExtra("deeplinkUrl");
            }
        }, new IntentFilter("apm.deeplink.clicked"));
        login(activity, "user@example.com", "secret1");

        // The stand-in suggests "review" (15 points, deep link): the "more" badge offers it.
        Host.tap(Host.waitForBadge(activity, "15 points"));
        leaveHowItWorks(activity);
        APMHomeMsgFragment challenge = Host.waitForScreen(activity, APMHomeMsgFragment.class);
        String shown = Host.texts(challenge.getView());
        // Host.texts joins view texts with line breaks, so the challenge's wording is matched
        // across its three lines.
        assertTrue(shown, shown.contains("Thanks for your review\nand\nearn 15 points"));
        assertTrue(shown, shown.contains("My status") && shown.contains("Silver") && shown.contains("Next gift"));
        // Waits until StubServer has counted at least one display of the "review" generosity for
        // the shown challenge.
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServer.stub().generosityDisplays("review") > 0;
            }
        });

        // The deep link tap must both broadcast the URL and close the big badge; the wait covers
        // both.
        Host.tap(challenge.getView().findViewById(R.id.Deeplink));
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return link[0] != null && Host.bigBadge(activity) == null;
            }
        });
        assertEquals("https://shop.example/review", link[0]);
    }

    @Test
    public void myAccountRowOpensTheDailyChallengeWithItsPlusCount() throws Exception {
        // The controller is kept so the host can be paused at the end.
        ActivityController<ExampleActivity> controller = Host.start();
        ExampleActivity activity = controller.get();
        // A host that turns the status and gift circles and the balance off gets the "+N" count.
        APMPublic.sharedInstanceBadgeManager().setBoolean(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_ENABLED, false);
        APMPublic.sharedInstanceBadgeManager().setBoolean(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_ENABLED, false);
        APMPublic.sharedInstanceBadgeManager().setBoolean(APMTheme.APM_THEME_BALANCE_ENABLED, false);
        login(activity, "user@example.com", "secret1");

        Host.tap(Host.waitForBadge(activity, "15 points"));
        leaveHowItWorks(activity);
        Host.waitForScreen(activity, APMHomeMsgFragment.class);
        back(activity);
        APMMyAccountFragment account = Host.waitForScreen(activity, APMMyAccountFragment.class);
        // The NextEarn row of My account reopens the daily challenge.
        account.getView().findViewById(R.id.FeatureViewNextEarn).performClick();
        final APMHomeMsgFragment challenge = Host.waitForScreen(activity, APMHomeMsgFragment.class);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "+15" followed by a line break matches the count as its own text, with no
                // following text joined to it.
                return Host.texts(challenge.getView()).contains("+15\n");
            }
        });
        String shown = Host.texts(challenge.getView());
        assertTrue(shown, shown.contains("get closer to your next status"));
        // With the status circle turned off, "My status" no longer shows.
        assertFalse(shown, shown.contains("My status"));
        controller.pause();
    }

    @Test
    public void adminManagesTheActionsOfTheScreenAndTheGlobalOnes() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The class ID is chosen before the manage screen opens, so its current-screen list is the
        // one for "shop".
        APMPublic.sharedInstance(activity).selectClassID("shop");
        APMManageGenerosityFragment manage = openManage(activity);

        // "shop" has the host's registered action, with the program's setting for it.
        String shown = waitForList(manage, "Buy in the shop");
        assertTrue(shown, shown.contains("20 points - Every time") && shown.contains("ClassID : shop"));
        assertFalse(shown, shown.contains("Share a product"));

        // The Global button switches the list to actions not tied to a screen, which leaves out
        // the shop's own action.
        manage.getView().findViewById(R.id.ButtonGlobal).performClick();
        shown = waitForList(manage, "Share a product");
        assertTrue(shown, shown.contains("Write a review") && shown.contains("15 points - Once a week"));
        assertFalse(shown, shown.contains("Buy in the shop"));

        // A screen without any action shows the empty text.
        APMPublic.sharedInstance(activity).selectClassID("cart");
        // The current-screen button reloads the list for the class ID now selected. Host.texts
        // ends each text with a line break, hence the exact match with a trailing "\n".
        manage.getView().findViewById(R.id.ButtonCurrentScreen).performClick();
        final View empty = manage.getView().findViewById(R.id.TextViewNoAction);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Host.texts(empty).equals("No action on screen cart.\n");
            }
        });
    }

    @Test
    public void adminSetsThenRemovesTheSettingOfAnAction() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The action is registered on "shop" without any setting on the program, so the edit
        // screen starts empty.
        APMPublic.sharedInstance(activity).registerAction(new APMAction("wishlist", "Add to wishlist", "shop"));
        APMPublic.sharedInstance(activity).selectClassID("shop");
        APMManageGenerosityFragment manage = openManage(activity);
        waitForList(manage, "Add to wishlist");

        // The program has no setting for this action yet: each missing choice is refused.
        clickRow((ListView) manage.getView().findViewById(R.id.ListViewGenerosity), "Add to wishlist");
        APMEditGenerosityFragment edit = Host.waitForScreen(activity, APMEditGenerosityFragment.class);
        View save = edit.getView().findViewById(R.id.TextViewSave);
        EditText ceiling = edit.getView().findViewById(R.id.EditTextCeiling);
        // Save is pressed before each choice is made, so every check is seen refusing, in order:
        // points, frequency, then ceiling.
        save.performClick();
        tapLeft("Please choose a number of points.");
        edit.getView().findViewById(R.id.TextViewValue).performClick();
        // choose returns all the dialog's items, which checks the offered point values as well as
        // picking 20.
        assertEquals("5\n10\n15\n20\n50\n", choose("20"));
        save.performClick();
        tapLeft("Please choose a frequency.");
        edit.getView().findViewById(R.id.TextViewFrequency).performClick();
        assertEquals("Every time\nOnce a day\nOnce a week\n", choose("Once a day"));
        // A ceiling of 0 is refused as if none were entered.
        ceiling.setText("0");
        save.performClick();
        tapLeft("Please enter a ceiling.");
        ceiling.setText("200");
        save.performClick();

        // After the confirmation, the edit screen returns to the manage list, whose row now shows
        // the new setting.
        tapLeft("This action has been saved.");
        manage = Host.waitForScreen(activity, APMManageGenerosityFragment.class);
        waitForList(manage, "wishlist - Add to wishlist\n20 points - Once a day");
        JSONObject setting = StubServer.stub().user("admin@example.com").getJSONObject("generositySettings").getJSONObject("wishlist");
        // The stored setting reads 20 points, frequency "2" for the "Once a day" picked above, and
        // a ceiling of 200.
        assertEquals("20/2/200", setting.getString("generosityValue") + "/" + setting.getString("generosityFrequence")
                + "/" + setting.getString("generosityPlafond"));

        clickRow((ListView) manage.getView().findViewById(R.id.ListViewGenerosity), "Add to wishlist");
        edit = Host.waitForScreen(activity, APMEditGenerosityFragment.class);
        // Remove asks for confirmation first: the first tapLeft is Yes, the second is OK on the
        // result.
        edit.getView().findViewById(R.id.TextViewRemove).performClick();
        tapLeft("Do you want to disable this action?");
        tapLeft("This action has been disabled.");
        manage = Host.waitForScreen(activity, APMManageGenerosityFragment.class);
        String shown = waitForList(manage, "wishlist - Add to wishlist");
        assertFalse(shown, shown.contains("Once a day"));
        // Disabling deletes the action's entry from the admin user's settings in StubServer.
        assertNull(StubServer.stub().user("admin@example.com").getJSONObject("generositySettings").optJSONObject("wishlist"));
    }

    // ----- helpers -----

    private static void login(ExampleActivity activity, String email, String password) throws Exception {
        Host.waitForBadge(activity, "Earn points");
        // userConnect is not awaited here; callers wait for the connected badge text instead. A
        // failure throws AssertionError from the callback.
        APMServicesUser.userConnect(email, password, null, new APMUserConnectListener() {
            @Override
            public void userConnectSuccess(APMUser user) {
            }

            @Override
            public void failure(APMException e) {
                throw new AssertionError(e.errorMessage);
            }
        });
    }

    /** The first opening once connected shows how it works on top; Back leaves it. */
    private static void leaveHowItWorks(ExampleActivity activity) throws Exception {
        Host.waitForScreen(activity, HowWorksFragment.class);
        back(activity);
    }

    private static void back(ExampleActivity activity) {
        // Only a Back key UP event is sent, straight to the big badge's dialog.
        Host.bigBadge(activity).getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static APMManageGenerosityFragment openManage(ExampleActivity activity) throws Exception {
        login(activity, "admin@example.com", "admin123");
        Host.tap(Host.waitForBadge(activity, "Admin mode"));
        leaveHowItWorks(activity);
        return Host.waitForScreen(activity, APMManageGenerosityFragment.class);
    }

    /** Waits for the list's rows to hold the text; returns the rows' texts. */
    private static String waitForList(APMManageGenerosityFragment manage, final String text) throws Exception {
        final ListView list = manage.getView().findViewById(R.id.ListViewGenerosity);
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list must be visible as well as hold the text, so a stale list hidden during
                // a reload is not accepted.
                return list.getVisibility() == View.VISIBLE && rows(list).contains(text);
            }
        });
        return rows(list);
    }

    private static String rows(ListView list) {
        StringBuilder texts = new StringBuilder();
        // Rows are built from the adapter rather than read from child views, so rows off screen
        // count too. A null adapter yields an empty string.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.append(Host.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts.toString();
    }

    /** Taps the row of the list whose texts hold the given one. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.texts(row).contains(text)) {
                // Clicks through the list's item click path with the row, position and id, the way
                // a user's tap would.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test when no row holds the text, instead of clicking nothing.
        throw new AssertionError("no row " + text);
    }

    /** Picks the item in the list dialog that the last tap opened; returns all its items. */
    private static String choose(String item) {
        // The idle time lets the list dialog opened by the last tap appear before it is read.
        Host.idle(500);
        ListView items = ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ListViewItems);
        clickRow(items, item);
        return rows(items);
    }

    /** Checks the alert's message and taps its left button (OK, or Yes). */
    private static void tapLeft(final String message) throws Exception {
        Host.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The latest dialog must be showing and hold the message, so an earlier dialog
                // left on record does not match.
                Dialog dialog = (Dialog) ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains(message);
            }
        });
        ((Dialog) ShadowDialog.getLatestDialog()).findViewById(R.id.ButtonLeft).performClick();
    }
}
