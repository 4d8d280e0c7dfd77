/*
 * Opens the big badge's content screens in the ExampleActivity host and checks what they show. It
 * covers the theme values a host sets through APMBadgeManager alongside the program's own
 * defaults, the status list, the how-it-works and about pages with their dots and titles, the
 * walkthrough, and the French strings. Many tests log in through APMServicesUser and reach My
 * account by tapping the badge and going back from the daily challenge, so they rely on the order
 * in which the SDK shows those screens. StubServer's data is edited directly before a screen loads
 * it. Fragments are found by walking the activity's fragment managers.
 */
package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apm.fragment.APMAboutFragment;
import com.evrara.apm.fragment.APMHomeMsgFragment;
import com.evrara.apm.fragment.APMMyAccountFragment;
import com.evrara.apm.fragment.APMStatusFragment;
import com.evrara.apm.fragment.howworks.HowWorksFragment;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.views.APMBadge;
import com.evrara.apm.walkthrough.WalkthroughDialogFragment;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.example.ExampleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The big badge's content screens and their theming (issue 10, jobs 3 to 7 and 11). */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @Test
    public void theHostsThemeShowsOnTheBadgeAndTheScreensAndTheServersThemeFillsTheRest() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMBadge badge = Host.waitForBadge(activity, "Earn points");
        APMBadgeManager theme = APMPublic.sharedInstanceBadgeManager();
        // The colour is given as a hex string, and refresh is called so the badge already on
        // screen redraws with it.
        theme.setColor("BADGE_TEXT_COLOR", "#FF0000");
        theme.refresh(activity);
        assertEquals(Color.RED, ((TextView) badge.findViewById(R.id.APMTextViewArrow)).getCurrentTextColor());
        // The host set no border colour: the program's theme gives it.
        GradientDrawable content = (GradientDrawable) badge.findViewById(R.id.APMRelativeLayoutBadgeContent).getBackground();
        assertEquals(Color.parseColor("#2E7D32"), Shadows.shadowOf(content).getStrokeColor());

        // Each setter takes its value in a different form: an ARGB int, a JSON object of key to
        // value, a dimension, a raw font resource name, a boolean as the string "1", a real
        // boolean, and a layout resource name.
        theme.set("BADGE_BIG_BACKGROUND_COLOR", 0x80112233);
        theme.set("{\"BADGE_BIG_TITLE_COLOR\":\"#00FF00\"}");
        theme.setDimension("BADGE_BIG_TEXT_SIZE_HEADER", 30);
        theme.setTypeface("BADGE_BIG_FONT_HEADER", "apm_appsmiles");
        theme.setBoolean("FEATURE_LOGOUT", "1");
        theme.setBoolean("FEATURE_HOW_WORKS_AUTO", false);
        theme.setLayout("BADGE_BIG_MY_ACCOUNT_BALANCE_VIEW", "apm_v_balance_2");
        theme.setLayout("BADGE_BIG_MY_ACCOUNT_FEATURE_VIEW", "apm_v_feature_2");
        // myAccount logs in and opens the big badge only after the theme is set, so the screens
        // are built with these values.
        View page = myAccount(activity).getView();
        TextView title = page.findViewById(R.id.TextViewTitle);
        assertEquals("My account", title.getText().toString());
        assertEquals(Color.GREEN, title.getCurrentTextColor());
        assertEquals(30f, title.getTextSize(), 0.1f);
        assertEquals(CommonUtils.getTypeface(activity, R.raw.apm_appsmiles), title.getTypeface());
        // The half-transparent ARGB background is checked on the big badge's background view, not
        // on the page.
        assertEquals(0x80112233, ((ColorDrawable) Host.bigBadge(activity).getView().findViewById(R.id.ViewBackground).getBackground()).getColor());
        // FEATURE_LOGOUT given as "1" makes the Log out row show.
        assertTrue(Host.texts(page).contains("Log out"));
        // Both alternate layouts are expected to colour their texts with the library's grey
        // resource.
        int grey = activity.getResources().getColor(R.color.apmColorGrey);
        assertEquals(grey, ((TextView) page.findViewById(R.id.TextViewBalance)).getCurrentTextColor());
        assertEquals(grey, ((TextView) page.findViewById(R.id.FeatureViewStatus).findViewById(R.id.TextViewText)).getCurrentTextColor());
    }

    @Test
    public void statusScreenListsTheProgramStatusesWithTheUsersOneMarked() throws Exception {
        ExampleActivity activity = Host.start().get();
        // Turning off the automatic how-it-works page lets My account be reached without a page on
        // top.
        APMPublic.sharedInstanceBadgeManager().setBoolean("FEATURE_HOW_WORKS_AUTO", false);
        APMMyAccountFragment account = myAccount(activity);

        account.getView().findViewById(R.id.FeatureViewStatus).performClick();
        APMStatusFragment status = Host.waitForScreen(activity, APMStatusFragment.class);
        Host.idle(500);
        ListView list = status.getView().findViewById(R.id.ListView);
        // Three statuses give three rows. Their backgrounds are read together so the selected one
        // can be compared with the other two.
        assertEquals(3, list.getChildCount());
        int[] backgrounds = new int[3];
        for (int i = 0; i < 3; i++) {
            backgrounds[i] = ((ColorDrawable) list.getChildAt(i).getBackground()).getColor();
        }
        assertEquals("Statuses", title(status.getView()));
        assertTrue(Host.texts(list.getChildAt(1)).contains("Silver"));
        int selected = APMPublic.sharedInstanceBadgeManager().getInt("STATUS_VIEW_BACKGROUND_SELECTED_COLOR");
        // Silver, at index 1, is the user's status and is the only row with the theme's selected
        // background.
        assertEquals(selected, backgrounds[1]);
        assertTrue(backgrounds[0] != selected && backgrounds[2] != selected);
    }

    @Test
    public void howItWorksShowsOnceAfterConnectingThenFromMyAccountsRow() throws Exception {
        // The automatic page is left on here, so the first opening after login shows how it works.
        final ExampleActivity activity = Host.start().get();
        login(activity);
        APMPublic.sharedInstance(activity).openBigBadge();
        HowWorksFragment auto = Host.waitForScreen(activity, HowWorksFragment.class);
        assertTrue(Host.texts(auto.getView()).contains("How it works"));
        // closeBigBadge accepts null here, where the test has no close callback.
        APMPublic.sharedInstance(activity).closeBigBadge(null);
        Host.waitFor(() -> Host.bigBadge(activity) == null);

        // The second opening goes straight to the daily challenge: the automatic page showed only
        // once.
        APMPublic.sharedInstance(activity).openBigBadge();
        Host.waitForScreen(activity, APMHomeMsgFragment.class);
        assertNull(find(activity, HowWorksFragment.class));
        // Back from the daily challenge lands on My account, whose row opens the page on demand.
        back(activity);
        APMMyAccountFragment account = Host.waitForScreen(activity, APMMyAccountFragment.class);
        account.getView().findViewById(R.id.FeatureViewHowWorks).performClick();
        Host.waitForScreen(activity, HowWorksFragment.class);
    }

    @Test
    public void howItWorksWebPageLinksOpenAnAboutPageGoBackAndCloseTheBadge() throws Exception {
        final ExampleActivity activity = Host.start().get();
        APMPublic.sharedInstanceBadgeManager().setBoolean("FEATURE_HOW_WORKS_AUTO", false);
        myAccount(activity).getView().findViewById(R.id.FeatureViewHowWorks).performClick();
        HowWorksFragment howWorks = Host.waitForScreen(activity, HowWorksFragment.class);
        // The page is loaded as data, so its HTML is read from the shadow's last
        // loadDataWithBaseURL call.
        WebView web = howWorks.getView().findViewById(R.id.WebView);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Use the app"));

        link(web, "apm://page/2");
        APMAboutFragment about = Host.waitForScreen(activity, APMAboutFragment.class);
        assertTrue(Host.texts(about.getView()).contains("Terms of use"));
        about.getView().findViewById(R.id.ImageViewSubHeaderLeft).performClick();
        howWorks = Host.waitForScreen(activity, HowWorksFragment.class);
        link((WebView) howWorks.getView().findViewById(R.id.WebView), "apm://back");
        Host.waitForScreen(activity, APMMyAccountFragment.class);

        // The big badge is still open here, so myAccount only waits for My account and does not
        // log in again.
        myAccount(activity).getView().findViewById(R.id.FeatureViewHowWorks).performClick();
        howWorks = Host.waitForScreen(activity, HowWorksFragment.class);
        link((WebView) howWorks.getView().findViewById(R.id.WebView), "apm://closeBadge");
        Host.waitFor(() -> Host.bigBadge(activity) == null);
    }

    @Test
    public void guestBadgeOpensHowItWorksPagerWithDotsTitlesAndTheOfflineText() throws Exception {
        // Every how-it-works page is marked with isConnected "0" before the host starts. Tapping
        // the badge without logging in then opens those pages.
        ExampleActivity activity = start("0").get();
        Host.waitForBadge(activity, "Earn points");
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the page shows its offline text and a dialog reports the missing
        // connection.
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);

        Host.tap(Host.badge(activity));
        HowWorksFragment howWorks = Host.waitForScreen(activity, HowWorksFragment.class);
        View page = howWorks.getView();
        ViewGroup dots = page.findViewById(R.id.LinearLayoutRound);
        // Three pages give three dots.
        assertEquals(3, dots.getChildCount());
        assertTrue(Host.texts(page).contains("This page needs a network connection."));
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No network connection."));

        ViewPager pager = page.findViewById(R.id.ViewPager);
        // Moving to page 1 changes the title and moves the violet dot from the first dot to the
        // second.
        pager.setCurrentItem(1);
        Host.idle(1000);
        assertEquals("Earn points", title(page));
        assertEquals(View.VISIBLE, dots.getChildAt(1).findViewById(R.id.ImageViewRoundViolet).getVisibility());
        assertEquals(View.INVISIBLE, dots.getChildAt(0).findViewById(R.id.ImageViewRoundViolet).getVisibility());
        assertTrue(Host.texts(pager).contains("Daily visit"));
        pager.setCurrentItem(2);
        Host.idle(1000);
        assertEquals("Gifts", title(page));
        assertTrue(Host.texts(pager).contains("Coffee voucher"));
    }

    @Test
    public void aboutPagesShowTheirDotsAndTheTitleFollowsThePage() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMPublic.sharedInstanceBadgeManager().setBoolean("FEATURE_HOW_WORKS_AUTO", false);
        // A second app mention page is added to StubServer's data before the about screen loads,
        // giving two pages and two dots.
        JSONArray appMention = StubServer.stub().data().getJSONObject("pages").getJSONArray("appmention");
        appMention.put(new JSONObject().put("label", "Credits").put("content", "<p>Icons by Demo Shop.</p>"));

        myAccount(activity).getView().findViewById(R.id.FeatureViewAbout).performClick();
        APMAboutFragment about = Host.waitForScreen(activity, APMAboutFragment.class);
        Host.idle(500);
        View page = about.getView();
        ViewGroup dots = page.findViewById(R.id.LinearLayoutRound);
        assertEquals(2, dots.getChildCount());
        assertEquals("App legal notice", title(page));
        ((Gallery) page.findViewById(R.id.GalleryWeb)).setSelection(1);
        Host.idle(500);
        assertEquals("Credits", title(page));
        assertEquals(View.VISIBLE, dots.getChildAt(1).findViewById(R.id.ImageViewRoundViolet).getVisibility());
    }

    @Test
    public void walkthroughShowsAfterTheBadgeAndItsButtonDismissesItForGood() throws Exception {
        // The controller is kept so the test can pause and resume the host later.
        ActivityController<ExampleActivity> controller = Host.start();
        final ExampleActivity activity = controller.get();
        Host.waitForBadge(activity, "Earn points");
        // The walkthrough is awaited only after the badge shows, because it comes after the badge.
        Host.waitFor(() -> find(activity, WalkthroughDialogFragment.class) != null);
        WalkthroughDialogFragment walkthrough = find(activity, WalkthroughDialogFragment.class);
        WebView web = walkthrough.getView().findViewById(R.id.WebView);
        assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Tap the badge"));

        TextView button = walkthrough.getView().findViewById(R.id.TextViewOk);
        assertEquals("Got it", button.getText().toString());
        button.performClick();
        Host.waitFor(() -> find(activity, WalkthroughDialogFragment.class) == null);

        // Pausing and resuming brings the badge back. After the idle time the walkthrough is still
        // absent, so its dismissal is remembered.
        controller.pause().resume();
        Host.waitFor(() -> Host.badge(activity) != null);
        Host.idle(2000);
        assertNull(find(activity, WalkthroughDialogFragment.class));
    }

    @Test
    @Config(qualifiers = "fr")
    public void theBadgeSpeaksTheDeviceLanguageWithTheAppsOwnStringsAsFallback() throws Exception {
        ExampleActivity activity = Host.start().get();
        // Under the fr qualifier, the badge is awaited by its French text.
        String texts = Host.texts(Host.waitForBadge(activity, "Gagnez des points"));
        assertTrue(texts.contains("chez Demo Shop"));
        // The program has no French APMBannerInit3: the app's string resource fills in.
        assertTrue(texts.contains("with every action"));
    }

    /** Starts the example host after the stand-in's how-it-works pages are set to the given isConnected target. */
    private static ActivityController<ExampleActivity> start(String target) throws Exception {
        // The SDK is reset before the data is edited, so the host built below starts fresh and
        // loads the edited pages.
        StubServer.resetSdk();
        JSONArray howWorks = StubServer.stub().data().getJSONObject("prog").getJSONArray("howworks");
        for (int i = 0; i < howWorks.length(); i++) {
            howWorks.getJSONObject(i).put("isConnected", target);
        }
        // The base URL is set before setup so the SDK created during setup talks to StubServer.
        System.setProperty("apm.baseUrl", StubServer.baseUrl());
        return Robolectric.buildActivity(ExampleActivity.class).setup();
    }

    /** Logs user@example.com in through the services facade the SDK uses, then waits for the connected badge. */
    private static void login(ExampleActivity activity) throws Exception {
        Host.waitForBadge(activity, "Earn points");
        // The failure callback does nothing, so a failed login leaves done false and the wait
        // below never succeeds.
        final boolean[] done = new boolean[1];
        APMServicesUser.userConnect("user@example.com", "secret1", null, new APMUserConnectListener() {
            public void userConnectSuccess(APMUser user) {
                done[0] = true;
            }

            public void failure(APMException exception) {
            }
        });
        Host.waitFor(() -> done[0]);
        // The badge text changes once the user is connected; waiting for it keeps the next tap
        // from hitting the guest badge.
        Host.waitForBadge(activity, "with this action");
    }

    /** Logs in, taps the connected badge and goes back from the daily challenge to my account. */
    private static APMMyAccountFragment myAccount(ExampleActivity activity) throws Exception {
        // An open big badge is taken to mean the caller is already on My account or on its way
        // there, so only the wait runs.
        if (Host.bigBadge(activity) == null) {
            login(activity);
            Host.tap(Host.badge(activity));
            Host.waitForScreen(activity, APMHomeMsgFragment.class);
            // Back from the daily challenge, the first screen shown after login, lands on My
            // account.
            back(activity);
        }
        return Host.waitForScreen(activity, APMMyAccountFragment.class);
    }

    private static void back(ExampleActivity activity) {
        // Presses Back, then gives the screen change a second to finish.
        Host.back(activity);
        Host.idle(1000);
    }

    /** A tap on a link of the page: the web view asks its client whether the SDK takes the URL. */
    private static void link(WebView web, String url) {
        // shouldOverrideUrlLoading returning true shows the SDK's client handles the apm link. The
        // idle time lets the screen change it starts finish.
        assertTrue(Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
        Host.idle(1000);
    }

    private static String title(View page) {
        return ((TextView) page.findViewById(R.id.TextViewTitle)).getText().toString();
    }

    /**
     * Checks each top-level fragment, then the screens two managers down (a fragment's children's
     * children), and returns the first of the type, or null. The children themselves are not
     * checked.
     */
    private static <T extends Fragment> T find(ExampleActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
            for (Fragment child : fragment.getChildFragmentManager().getFragments()) {
                for (Fragment screen : child.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(screen)) {
                        return type.cast(screen);
                    }
                }
            }
        }
        return null;
    }
}
