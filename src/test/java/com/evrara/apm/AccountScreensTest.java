package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.AlertDialog;
import com.evrara.apm.fragment.APMAboutFragment;
import com.evrara.apm.fragment.APMBurnsFragment;
import com.evrara.apm.fragment.APMChangePasswordFragment;
import com.evrara.apm.fragment.APMEarnsFragment;
import com.evrara.apm.fragment.APMEditAccountFragment;
import com.evrara.apm.fragment.APMForgetPasswordFragment;
import com.evrara.apm.fragment.APMGiftsFragment;
import com.evrara.apm.fragment.APMHomeMsgFragment;
import com.evrara.apm.fragment.APMLoginFragment;
import com.evrara.apm.fragment.APMManageGenerosityFragment;
import com.evrara.apm.fragment.APMMyAccountFragment;
import com.evrara.apm.fragment.APMRegisterFragment;
import com.evrara.apm.fragment.APMStatusFragment;
import com.evrara.apm.fragment.APMUnsubscribeFragment;
import com.evrara.apm.fragment.howworks.HowWorksFragment;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.configuration.RequestStack;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.example.ExampleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account screens of the big badge, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    @Test
    public void registerChecksTheFormCreatesTheUserAndOpensTheTerms() throws Exception {
        ExampleActivity activity = Host.start().get();
        // Tapping the guest badge opens the register screen.
        Host.tap(Host.waitForBadge(activity, "Earn points"));
        // Both the terms link and the more link open About; its back arrow returns to register, so
        // the form is looked up again on each pass.
        for (int link : new int[] {R.id.TextViewCGU, R.id.LinearLayoutMore}) {
            Host.waitForScreen(activity, APMRegisterFragment.class).getView().findViewById(link).performClick();
            View about = Host.waitForScreen(activity, APMAboutFragment.class).getView();
            assertTrue(Host.texts(about).contains("App legal notice"));
            about.findViewById(R.id.ImageViewSubHeaderLeft).performClick();
        }
        View form = Host.waitForScreen(activity, APMRegisterFragment.class).getView();

        // Each save reveals the next rule in turn: first name, e-mail format, a password of at
        // least 4 characters, then the terms. A field once fixed stays valid for the saves that
        // follow.
        form.findViewById(R.id.TextViewSave).performClick();
        assertEquals("Please enter your first name.", alert());
        type(form, R.id.EditTextFirstname, "Bob");
        type(form, R.id.EditTextEmail, "bob-at-example");
        form.findViewById(R.id.TextViewSave).performClick();
        assertEquals("Please enter a valid email address.", alert());
        type(form, R.id.EditTextEmail, "bob@example.com");
        type(form, R.id.EditTextPassword, "abc");
        form.findViewById(R.id.TextViewSave).performClick();
        assertEquals("The password needs at least 4 characters.", alert());
        type(form, R.id.EditTextPassword, "abcd");
        form.findViewById(R.id.TextViewSave).performClick();
        assertEquals("Please accept the terms of use.", alert());

        // Ticking the terms removes the last error, so this save goes to the server.
        form.findViewById(R.id.ImageViewCheckCGU).performClick();
        form.findViewById(R.id.TextViewSave).performClick();
        // Waits on the SDK's cached user, because registration completes asynchronously.
        Host.waitFor(() -> APMServicesPublic.sharedInstance().getUser() != null
                && "bob@example.com".equals(APMServicesPublic.sharedInstance().getUser().getEmail()));
        // Reads the stub's record to confirm that the first name typed in the form was sent.
        assertEquals("Bob", StubServer.stub().user("bob@example.com").getString("firstName"));

        // The sign-up earns the "create" points: the big badge gives way to the connected user's badges.
        Host.waitFor(() -> Host.bigBadge(activity) == null);
    }

    @Test
    public void loginShowsTheServersRefusalThenConnectsTheUser() throws Exception {
        ExampleActivity activity = Host.start().get();
        View login = loginScreen(activity);
        type(login, R.id.EditTextEmail, "user@example.com");
        type(login, R.id.EditTextPassword, "wrong-password");
        login.findViewById(R.id.TextViewConnect).performClick();
        // The server's refusal comes back as an alert rather than a field error.
        Dialog refusal = shownAlert();
        assertEquals("Wrong e-mail or password", text(refusal.getWindow().getDecorView(), R.id.TextViewMessage));
        // Its "Forgotten password" button opens that screen with the typed e-mail; back returns to log in.
        refusal.findViewById(R.id.ButtonRight).performClick();
        View forget = Host.waitForScreen(activity, APMForgetPasswordFragment.class).getView();
        assertEquals("user@example.com", text(forget, R.id.EditTextEmail));
        Host.back(activity);
        login = Host.waitForScreen(activity, APMLoginFragment.class).getView();

        // The e-mail typed earlier is still in the field, so only the password is retyped.
        type(login, R.id.EditTextPassword, "secret1");
        login.findViewById(R.id.TextViewConnect).performClick();
        // A successful connect closes the big badge and switches the host badge to its connected
        // text.
        Host.waitFor(() -> Host.bigBadge(activity) == null);
        Host.waitForBadge(activity, "with this action");
        assertEquals("user@example.com", APMServicesPublic.sharedInstance().getUser().getEmail());
    }

    @Test
    public void forgottenPasswordSendsTheMailAndShowsTheServersText() throws Exception {
        ExampleActivity activity = Host.start().get();
        loginScreen(activity).findViewById(R.id.LinearLayoutForgetPassword).performClick();
        APMForgetPasswordFragment screen = Host.waitForScreen(activity, APMForgetPasswordFragment.class);
        View forget = screen.getView();
        // The back arrow, painted in the title's colours, stands on the title bar.
        View arrow = forget.findViewById(R.id.ImageViewSubHeaderLeft), title = forget.findViewById(R.id.TextViewTitle);
        int[] arrowAt = new int[2], titleAt = new int[2];
        arrow.getLocationInWindow(arrowAt);
        title.getLocationInWindow(titleAt);
        // In window coordinates, the arrow must be visible and its top and bottom must lie within
        // the title's vertical span.
        assertTrue(arrow.isShown() && arrowAt[1] >= titleAt[1] && arrowAt[1] + arrow.getHeight() <= titleAt[1] + title.getHeight());
        type(forget, R.id.EditTextEmail, "user@example.com");
        // Left before the server answers (the back is done at once, so it comes first): the answer
        // is dropped, and log in stays on screen.
        forget.findViewById(R.id.TextViewSend).performClick();
        Host.back(activity);
        // Flushes the back so the forgotten-password screen is gone before the server answers.
        screen.getParentFragment().getChildFragmentManager().executePendingTransactions();
        // Waits until the request queue is empty, meaning the late answer has come back and been
        // dropped.
        Host.waitFor(() -> RequestStack.requests.isEmpty());
        // The latest dialog may be an older one, so the check is only that no AlertDialog came up
        // for the dropped answer.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        Host.waitForScreen(activity, APMLoginFragment.class).getView().findViewById(R.id.LinearLayoutForgetPassword).performClick();
        forget = Host.waitForScreen(activity, APMForgetPasswordFragment.class).getView();
        type(forget, R.id.EditTextEmail, "user@example.com");
        forget.findViewById(R.id.TextViewSend).performClick();
        // On success the screen returns to log in, and the server's text is shown there.
        Host.waitForScreen(activity, APMLoginFragment.class);
        assertEquals("A new password has been sent to user@example.com", alert());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myAccountShowsTheBalanceTheCirclesAndEachRowOpensItsScreen() throws Exception {
        ExampleActivity activity = myAccount();
        View account = Host.waitForScreen(activity, APMMyAccountFragment.class).getView();
        String texts = Host.texts(account);
        assertTrue(texts, texts.contains("Balance: 100 points") && texts.contains("Silver") && texts.contains("Next gift"));

        // Each pair is a row id and the screen class that row must open.
        Object[][] rows = {{R.id.FeatureViewNextEarn, APMHomeMsgFragment.class}, {R.id.FeatureViewGifts, APMGiftsFragment.class},
                {R.id.FeatureViewStatus, APMStatusFragment.class}, {R.id.FeatureViewLastEarns, APMEarnsFragment.class},
                {R.id.FeatureViewLastBurns, APMBurnsFragment.class}, {R.id.FeatureViewEditAccount, APMEditAccountFragment.class},
                {R.id.FeatureViewEditPassword, APMChangePasswordFragment.class}, {R.id.FeatureViewHowWorks, HowWorksFragment.class},
                {R.id.FeatureViewAbout, APMAboutFragment.class}};
        for (Object[] row : rows) {
            // My account is looked up again on each pass, after back has returned to it.
            Host.waitForScreen(activity, APMMyAccountFragment.class).getView().findViewById((Integer) row[0]).performClick();
            Host.waitForScreen(activity, (Class<? extends Fragment>) row[1]);
            // Back must return to my account before the next row is tried.
            Host.back(activity);
        }
        Host.waitForScreen(activity, APMMyAccountFragment.class);
    }

    @Test
    public void editAccountFillsTheFormFromTheServerAndSavesIt() throws Exception {
        ExampleActivity activity = myAccount();
        StubServer.stub().user("user@example.com").put("town", "Paris 11e"); // known to the server only
        View form = open(activity, R.id.FeatureViewEditAccount, APMEditAccountFragment.class);
        // Waiting for a town that only the server knows shows that the form was filled from a
        // fresh fetch, not from the cached user.
        Host.waitFor(() -> "Paris 11e".equals(text(form, R.id.EditTextCity)));
        assertEquals("Alice|Martin|user@example.com|+33600000001|14/07/1990", text(form, R.id.EditTextFirstname) + "|"
                + text(form, R.id.EditTextLastname) + "|" + text(form, R.id.EditTextEmail) + "|" + text(form, R.id.EditTextPhone)
                + "|" + text(form, R.id.TextViewBirthday));

        // An empty first name is refused with the generic message, not a field-specific one.
        type(form, R.id.EditTextFirstname, "");
        form.findViewById(R.id.TextViewSave).performClick();
        assertEquals("Something went wrong. Please try again.", alert());

        type(form, R.id.EditTextFirstname, "Alicia");
        type(form, R.id.EditTextCity, "Lyon");
        // Tapping TextViewM is what makes the stub store gender 2, as checked below.
        form.findViewById(R.id.TextViewM).performClick();
        form.findViewById(R.id.TextViewBirthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 0 means January, and the label then reads day first:
        // 02/01/1991.
        picker.updateDate(1991, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the main looper time to apply the picked date to the label.
        Host.idle(100);
        assertEquals("02/01/1991", text(form, R.id.TextViewBirthday));
        form.findViewById(R.id.TextViewSave).performClick();
        // A successful save returns to my account.
        Host.waitForScreen(activity, APMMyAccountFragment.class);

        JSONObject saved = StubServer.stub().user("user@example.com");
        assertEquals("Alicia|Lyon|2|02/01/1991", saved.getString("firstName") + "|" + saved.getString("town") + "|"
                + saved.getString("gender") + "|" + saved.getString("birthdate"));
        View again = open(activity, R.id.FeatureViewEditAccount, APMEditAccountFragment.class);
        // Reopening the form shows the saved values, fetched back from the server.
        Host.waitFor(() -> "Lyon".equals(text(again, R.id.EditTextCity)));
        assertEquals("Alicia", text(again, R.id.EditTextFirstname));
    }

    @Test
    public void changePasswordChecksTheFieldsThenTheOldPasswordThenSaves() throws Exception {
        ExampleActivity activity = myAccount();
        View form = open(activity, R.id.FeatureViewEditPassword, APMChangePasswordFragment.class);
        // Each row holds the old password, the new one, the repeat and the expected alert. Length
        // is checked first, then whether both new entries match, then the old password on the
        // server, then success.
        String[][] tries = {{"secret1", "abc", "abc", "The password needs at least 4 characters."},
                {"secret1", "abcd", "abce", "Please type the new password twice, the same both times."},
                {"not-mine", "abcd", "abcd", "Wrong current password"},
                {"secret1", "abcd", "abcd", "Your password has been changed."}};
        for (String[] attempt : tries) {
            type(form, R.id.EditTextOldPassword, attempt[0]);
            type(form, R.id.EditTextPassword1, attempt[1]);
            type(form, R.id.EditTextPassword2, attempt[2]);
            form.findViewById(R.id.TextViewSave).performClick();
                assertEquals(attempt[3], alert());
        }
        // Only the successful change leaves the screen.
        Host.waitForScreen(activity, APMMyAccountFragment.class);
        // The stub now stores the new password.
        assertEquals("abcd", StubServer.stub().user("user@example.com").getString("pwd"));
    }

    @Test
    public void unsubscribeFromTheAboutScreenClosesTheBigBadgeAndDisablesTheServices() throws Exception {
        ExampleActivity activity = myAccount();
        open(activity, R.id.FeatureViewAbout, APMAboutFragment.class).findViewById(R.id.LinearLayoutUnsubscribe).performClick();
        View form = Host.waitForScreen(activity, APMUnsubscribeFragment.class).getView();
        type(form, R.id.EditTextComment, "Too many mails");
        // Sending with a comment closes the big badge and turns the services off.
        form.findViewById(R.id.TextViewValid).performClick();
        Host.waitFor(() -> Host.bigBadge(activity) == null);
        assertTrue(APMServicesPublic.sharedInstance().servicesIsDisabled());
        // The account is gone from the stub, not only logged out.
        assertEquals(null, StubServer.stub().user("user@example.com"));
    }

    @Test
    public void logoutFromMyAccountAndFromTheAdminsIconBringsBackTheGuestBadge() throws Exception {
        ExampleActivity activity = myAccount();
        Host.waitForScreen(activity, APMMyAccountFragment.class).getView().findViewById(R.id.FeatureViewLogout).performClick();
        // Logging out asks first; answering yes closes the big badge and brings back the guest
        // badge.
        confirm("Do you want to log out?");
        Host.waitFor(() -> Host.bigBadge(activity) == null);
        Host.waitForBadge(activity, "Earn points");

        // Connects through the services API with no listeners; this account's badge opens the
        // manage screen instead of my account.
        APMServicesUser.userConnect("admin@example.com", "admin123", null, null);
        Host.tap(Host.waitForBadge(activity, "Admin mode"));
        View manage = Host.waitForScreen(activity, APMManageGenerosityFragment.class).getView();
        Host.waitFor(() -> Host.texts(manage).contains("ClassID") || Host.texts(manage).contains("No action")); // loaded
        // In admin mode the logout icon sits on the big badge's own view.
        Host.bigBadge(activity).getView().findViewById(R.id.ImageViewLogout).performClick();
        confirm("Do you want to log out?");
        Host.waitForBadge(activity, "Earn points");
        // After this logout the SDK holds no user.
        assertEquals(null, APMServicesPublic.sharedInstance().getUser());
    }

    /** Guest badge, register screen, then its "I already have an account" link. */
    private static View loginScreen(ExampleActivity activity) throws Exception {
        Host.tap(Host.waitForBadge(activity, "Earn points"));
        // The register screen's link leads to log in.
        Host.waitForScreen(activity, APMRegisterFragment.class).getView().findViewById(R.id.LinearLayoutConnect).performClick();
        return Host.waitForScreen(activity, APMLoginFragment.class).getView();
    }

    /** Taps a row of my account and returns the view of the screen it opens. */
    private static View open(ExampleActivity activity, int row, Class<? extends Fragment> screen) throws Exception {
        Host.waitForScreen(activity, APMMyAccountFragment.class).getView().findViewById(row).performClick();
        // Returns the view only once the expected screen is showing.
        return Host.waitForScreen(activity, screen).getView();
    }

    /** Answers "yes" to the confirmation on screen, after checking its question. */
    private static void confirm(String question) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(question, ((TextView) dialog.findViewById(R.id.TextViewMessage)).getText().toString());
        // ButtonLeft is the yes of the confirmation.
        dialog.findViewById(R.id.ButtonLeft).performClick();
    }

    private static String text(View form, int id) {
        // Works for any TextView, EditText included.
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    /**
     * user@example.com's big badge on my account. As a host would, the test turns on the rows the
     * theme leaves off and keeps how it works from stacking on top.
     */
    private static ExampleActivity myAccount() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMBadgeManager manager = APMPublic.sharedInstanceBadgeManager();
        for (String feature : new String[] {APMTheme.APM_THEME_FEATURE_EDIT_ACCOUNT, APMTheme.APM_THEME_FEATURE_EDIT_PASSWORD,
                APMTheme.APM_THEME_FEATURE_LOGOUT, APMTheme.APM_THEME_FEATURE_UNSUBSCRIBE}) {
            // Turns on the rows the theme leaves off, so open can reach them.
            manager.setBoolean(feature, true);
        }
        // Keeps how it works from opening by itself over my account.
        manager.setBoolean(APMTheme.APM_THEME_FEATURE_HOW_WORKS_AUTO, false);
        Host.waitForBadge(activity, "Earn points");
        // The connect has no listeners; the badge change below shows that it took effect.
        APMServicesUser.userConnect("user@example.com", "secret1", null, null);
        // The daily challenge's badge opens my account with the challenge on top; back shows my account.
        Host.tap(Host.waitForBadge(activity, "with this action"));
        Host.waitForScreen(activity, APMHomeMsgFragment.class);
        // Back from the challenge reveals my account underneath.
        Host.back(activity);
        Host.waitForScreen(activity, APMMyAccountFragment.class);
        return activity;
    }

    /** The back key, pressed and released on the big badge. */
    /** The message of the alert on screen, once it is there; the alert is then closed. */
    private static String alert() throws Exception {
        Dialog dialog = shownAlert();
        String message = ((TextView) dialog.findViewById(R.id.TextViewMessage)).getText().toString();
        // Dismissed so that the next shownAlert waits for a new dialog instead of finding this one
        // still showing.
        dialog.dismiss();
        return message;
    }

    /** The alert on screen, once it is there. */
    private static Dialog shownAlert() throws Exception {
        // Both checks are needed, because the latest dialog may be an earlier alert or one that is
        // not yet showing.
        Host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Replaces the whole text, so an empty string clears the field.
     */
    private static void type(View form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }
}
