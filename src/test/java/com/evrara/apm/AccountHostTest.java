/*
 * Robolectric tests that call APMUIServicesUser as a host app would, against StubServer. They
 * cover connecting in the JSON form and the field form, saving, logging out, and the companion
 * app's token arriving at create, on a new intent and as an activity result. Each call gets its
 * own Answer, and the test blocks on await until a callback has filled it. The guest badge reads
 * Earn points and the connected badge contains with this action, so waiting for either text shows
 * the state the SDK has reached.
 */
package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.evrara.apm.fragment.APMRegisterFragment;
import com.evrara.apm.sdk.service.APMUIServicesUser;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;
import com.evrara.example.ExampleActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;

/** The host's own account through APMUIServicesUser, and the companion app's token reaching APMActivity. */
@RunWith(RobolectricTestRunner.class)
public class AccountHostTest {

    /** What the SDK answered a host's call: the user, the refusal, or "logged out". */
    private static final class Answer implements APMUserConnectListener, APMUserSaveListener, APMUserLogoutListener {
        /**
         * Null until a callback runs: an APMUser on success, the error message on failure, or the
         * text logged out.
         */
        Object value;

        @Override
        public void userConnectSuccess(APMUser user) {
            value = user;
        }

        @Override
        public void userSaveSuccess(APMUser user) {
            value = user;
        }

        @Override
        public void userLogoutSuccess() {
            value = "logged out";
        }

        @Override
        public void failure(APMException e) {
            // Only the message is kept, so a refusal is compared as plain text.
            value = e.errorMessage;
        }

        Object await() throws Exception {
            // Polls until a callback has set value; value is never reset, so each Answer serves a
            // single call.
            Host.waitFor(() -> value != null);
            return value;
        }
    }

    @Test
    public void hostConnectsItsClientInBothFormsAndLogsOut() throws Exception {
        ExampleActivity activity = Host.start().get();
        // Waiting for the guest badge makes sure the SDK has started before the account calls.
        Host.waitForBadge(activity, "Earn points");

        Answer refused = new Answer();
        // The wrong password comes first, so the stub refuses it and failure delivers its message.
        APMUIServicesUser.userClientConnect(activity, new JSONObject().put("email", "user@example.com").put("pwd", "wrong")
                .put("partnerClientID", "CLIENT-1001"), refused);
        assertEquals("Wrong e-mail or password", refused.await());

        Answer json = new Answer();
        APMUIServicesUser.userClientConnect(activity, new JSONObject().put("email", "user@example.com").put("pwd", "secret1")
                .put("partnerClientID", "CLIENT-1001"), json);
        assertEquals("Alice", ((APMUser) json.await()).getFirstName());
        // Checks that the badge itself switched after the connect, not only that the callback ran.
        Host.waitForBadge(activity, "with this action");

        Answer logout = new Answer();
        APMUIServicesUser.userLogout(activity, logout);
        assertEquals("logged out", logout.await());
        Host.waitForBadge(activity, "Earn points");

        HashMap<String, String> segments = new HashMap<>();
        segments.put("tier", "app");
        Answer fields = new Answer();
        // Unused fields are null; the segments map must reach the stub's record, as the check
        // below reads back tier.
        APMUIServicesUser.userClientConnect(activity, "Zoe", "Zed", "zoe@example.com", "zoe1", null, "CLIENT-9", null, segments, fields);
        assertEquals("zoe@example.com", ((APMUser) fields.await()).getEmail());
        Host.waitForBadge(activity, "with this action");
        JSONObject zoe = StubServer.stub().user("zoe@example.com");
        assertEquals("Zoe|CLIENT-9|app", zoe.getString("firstName") + "|" + zoe.getString("partnerClientID") + "|"
                + zoe.getJSONObject("segments").getString("tier"));
    }

    @Test
    public void hostSavesItsClientInBothForms() throws Exception {
        ExampleActivity activity = Host.start().get();
        Host.waitForBadge(activity, "Earn points");
        Answer connect = new Answer();
        APMUIServicesUser.userClientConnect(activity, null, null, "user@example.com", "secret1", null, "CLIENT-1001", null, null, connect);
        connect.await();

        Answer fields = new Answer();
        APMUIServicesUser.userClientSave("user@example.com", "Alicia", "Martin", "+33611111111", "1", "01/02/1989", "Lille",
                null, "CLIENT-1001", null, fields);
        assertEquals("Lille", ((APMUser) fields.await()).getTown());

        Answer json = new Answer();
        APMUIServicesUser.userClientSave(activity, new JSONObject().put("email", "user@example.com").put("firstName", "Alix")
                .put("town", "Nice").put("partnerClientID", "CLIENT-1001"), json);
        assertEquals("Alix", ((APMUser) json.await()).getFirstName());
        JSONObject saved = StubServer.stub().user("user@example.com");
        // The mobile and birthdate come from the field save, not from the JSON save, which leaves
        // them out; the stub keeps fields that a later save omits.
        assertEquals("Alix|Nice|+33611111111|01/02/1989", saved.getString("firstName") + "|" + saved.getString("town") + "|"
                + saved.getString("mobileNumber") + "|" + saved.getString("birthdate"));
        // The SDK's cached user follows the latest save too.
        assertEquals("Nice", APMServicesPublic.sharedInstance().getUser().getTown());
    }

    @Test
    public void theCompanionAppsTokenConnectsTheUserAtCreateOnNewIntentAndOnResult() throws Exception {
        // Resets the SDK and points it at the stub by hand, because this test builds the activity
        // itself so that token() can be its launch intent.
        StubServer.resetSdk();
        System.setProperty("apm.baseUrl", StubServer.baseUrl());
        // setup runs create, start and resume, so the token is handled on the create path.
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class, token()).setup();
        ExampleActivity activity = controller.get();
        Host.waitForBadge(activity, "with this action");
        assertEquals("companion@example.com", APMServicesPublic.sharedInstance().getUser().getEmail());

        APMUIServicesUser.userLogout(activity, null);
        Host.waitForBadge(activity, "Earn points");
        // Delivers the token again to the running activity, which is the new-intent path.
        controller.newIntent(token());
        Host.waitForBadge(activity, "with this action");

        // With the companion app installed, "I already have an account" asks it for the token (request 951).
        APMUIServicesUser.userLogout(activity, null);
        // Makes the package manager resolve the companion package, so the register screen treats
        // that app as installed.
        Intent ask = new Intent().setPackage("fr.evrara.appsmiles").setType("appsmiles://");
        ResolveInfo companion = new ResolveInfo();
        companion.activityInfo = new ActivityInfo();
        companion.activityInfo.packageName = "fr.evrara.appsmiles";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(ask, companion);
        Host.tap(Host.waitForBadge(activity, "Earn points"));
        Host.waitForScreen(activity, APMRegisterFragment.class).getView().findViewById(R.id.LinearLayoutConnect).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(951, asked.requestCode);
        // Returns the token as the result of request 951, which is the activity-result path.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, token());
        // The big badge closes once the token has connected the user.
        Host.waitFor(() -> Host.bigBadge(activity) == null);
        Host.waitForBadge(activity, "with this action");
    }

    /** The companion app's answer: the token of companion@example.com. */
    private static Intent token() {
        return new Intent("intent_action_get_token").putExtra("have_token", true).putExtra("user_token", "COMPANION-TOKEN-1");
    }
}
