/*
 * Covers the program load started by onResume, later starts that answer from cached files, the
 * inactive-program path, the launch check of a stored user and a companion token delivered by
 * intent. Each test resets the SDK and builds it through start without resuming, so it can change
 * the stub data first. RecordingListener's ready and disable counters mark each finished load.
 * Tests that restart the SDK wait for the next count.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.evrara.apmservices.RecordingListener;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.utils.Translations;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program load at onResume, the launch check of a stored user, the companion app's token. */
@RunWith(RobolectricTestRunner.class)
public class ProgramLoadTest {

    private final RecordingListener listener = new RecordingListener();
    private APMServices services;

    @Before
    public void setUp() throws Exception {
        StubServer.resetSdk();
        services = start();
    }

    /** What a host does when its activity starts. */
    private APMServices start() {
        APMServices s = APMServicesPublic.sharedInstance(RuntimeEnvironment.getApplication());
        s.initApp("PARTNER1", "SECRET1");
        s.setBaseUrl(StubServer.baseUrl());
        s.setServicesListener(listener);
        return s;
    }

    @Test
    public void loadsTheProgramAndKeepsItForTheNextStart() throws Exception {
        services.onResume(null);
        StubServer.waitFor(() -> listener.ready == 1);
        // True on the first load, when no program was stored yet; the second start below reports
        // false.
        assertTrue(listener.lastReadyWelcome);
        assertTrue(services.getProg().isActive());
        assertEquals(3, services.getStatus().size());
        assertEquals("#2E7D32", services.getTheme().get("BADGE_BORDER_COLOR"));
        assertEquals("Earn points", Translations.getInstance().getLocalizedString("APMBannerInit1"));

        // a new start within the TTL answers from the cached files: the stand-in would refuse it now
        StubServer.resetSdk();
        // Changing the secret makes any new server call fail, so a second ready shows the answer
        // came from the cached files.
        StubServer.stub().data().put("partnerSecret", "CHANGED");
        services = start();
        services.onResume(null);
        StubServer.waitFor(() -> listener.ready == 2);
        assertFalse(listener.lastReadyWelcome);
        assertEquals(3, services.getStatus().size());
        assertEquals("Earn points", Translations.getInstance().getLocalizedString("APMBannerInit1"));
    }

    @Test
    public void inactiveProgramDisablesTheServices() throws Exception {
        // With isActive 0 the load calls apmServicesDisable instead of ready.
        StubServer.stub().data().getJSONObject("prog").put("isActive", "0").put("offDuration", "720"); // a month
        services.onResume(null);
        StubServer.waitFor(() -> listener.disable == 1);
        assertTrue(services.servicesIsDisabled());

        // The SDK sleeps for the whole off duration, without asking the server again.
        StubServer.stub().data().getJSONObject("prog").put("isActive", "1");
        services.onResume(null);
        StubServer.waitFor(() -> listener.disable == 2);
        assertEquals(0, listener.ready);
    }

    @Test
    public void theLoyaltyAppItselfRegistersActionsAndLoadsTheProgram() throws Exception {
        StubServer.resetSdk();
        // Reports a different package name, so the SDK runs as that app.
        Context loyaltyApp = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "fr.evrara.appsmiles";
            }
        };
        services = APMServicesPublic.sharedInstance(loyaltyApp);
        services.initApp("PARTNER1", "SECRET1");
        services.setBaseUrl(StubServer.baseUrl());
        services.setServicesListener(listener);
        // Registered before onResume; the action must still be kept under its default class ID
        // after the load.
        services.registerAction(new APMAction("share"));
        services.onResume(null);
        StubServer.waitFor(() -> listener.ready == 1);
        assertTrue(services.getActionsForClassId(new APMAction("share").getClassID()).containsKey("share"));
    }

    /** The program loaded, then user@example.com logged in (and stored). */
    private void logIn() throws Exception {
        services.onResume(null);
        StubServer.waitFor(() -> listener.ready == 1);
        // The first ready comes from the load and the second from the login.
        APMServicesUser.userConnect("user@example.com", "secret1", null, null);
        StubServer.waitFor(() -> listener.ready == 2);
    }

    @Test
    public void launchCheckRefreshesTheStoredUserOnceTheTtlIsOver() throws Exception {
        logIn();
        // The balance is changed only on the server, so a new balance in the SDK proves the launch
        // check refreshed the user.
        StubServer.stub().user("user@example.com").put("userBalance", "250");

        // A TTL ending in the past makes onResume run the launch check.
        services.getProg().setProgTTLEndDate(System.currentTimeMillis() - 1);
        services.onResume(null);
        StubServer.waitFor(() -> listener.ready == 3);
        assertEquals(5, listener.earn.getValue().intValue()); // the daily "launch" action
        // 255 is the 250 set on the server plus 5 from the launch action.
        assertEquals(255, services.getUser().getUserBalance().intValue());
    }

    @Test
    public void unknownStoredTokenLogsOutAndReloadsTheProgram() throws Exception {
        logIn();

        // restart: the stored user comes back, the stand-in has forgotten its token
        StubServer.resetSdk();
        services = start();
        // The connected user is read back from the stored files after the reset.
        assertTrue(services.getUser().isConnected());
        services.getProg().setProgTTLEndDate(System.currentTimeMillis() - 1);
        services.onResume(null);
        StubServer.waitFor(() -> listener.ready == 3);
        // The unknown token logs the user out. The reload sets a fresh TTL and leaves the SDK no
        // longer loading.
        assertNull(services.getUser());
        assertFalse(services.getProg().isProgTTLElapsed());
        assertFalse(services.sdkIsLoading());
    }

    @Test
    public void companionTokenJoinsTheProgram() throws Exception {
        // Delivers the same token intent three ways: onCreate, onNewIntent, and onActivityResult
        // with request code 951 and RESULT_OK. Logging out first makes every pass log in again.
        for (int way = 0; way < 3; way++) {
            APMServicesUser.userLogout(null);
            Intent intent = new Intent("intent_action_get_token").putExtra("have_token", true)
                    .putExtra("user_token", "COMPANION-TOKEN-1");
            if (way == 0) {
                services.onCreate(null, intent);
            } else if (way == 1) {
                services.onNewIntent(intent);
            } else {
                services.onActivityResult(951, Activity.RESULT_OK, intent);
            }
            final int readies = way + 1;
            // The count is copied into a final local because the lambda cannot capture the
            // changing loop variable.
            StubServer.waitFor(() -> listener.ready == readies);
            assertEquals("companion@example.com", services.getUser().getEmail());
        }
        // An adhesion of 1 on the account shows that the token login joined this user to the
        // program.
        assertEquals("1", StubServer.stub().user("companion@example.com").optString("adhesion"));
    }
}
