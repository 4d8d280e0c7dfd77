/*
 * Runs every account job of the user facade and checks its callbacks, the client's current user
 * and the account as the server holds it. Reply implements any listener interface through a
 * dynamic proxy and records the one callback it receives. A test starts a request, then blocks in
 * await or errorCode until the callback lands and checks that it is the expected one. Requests
 * within a test build on each other's server state, so their order matters.
 */
package com.evrara.apmservices.sdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evrara.apmservices.RecordingListener;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServices;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account jobs of the APMServicesUser facade, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Receives the services' own callbacks; setUp waits on its ready count and the tests read its
     * earn and disable fields.
     */
    private final RecordingListener listener = new RecordingListener();
    private APMServices services;

    /** A host's listener of one facade interface, recording the one call it gets. */
    private static final class Reply<T> implements InvocationHandler {
        /**
         * The proxy handed to the facade call; every interface method ends up in invoke.
         */
        final T listener;
        /**
         * Name of the callback received; await polls this, so invoke writes it after args.
         */
        volatile String method;
        volatile Object[] args;

        /**
         * The handler builds its own proxy, so one Reply serves exactly one interface and one
         * request.
         */
        Reply(Class<T> type) {
            listener = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
        }

        @Override
        public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
            // equals, hashCode and toString are answered by the handler itself, so comparing or
            // printing the listener is never taken for the reply.
            if (m.getDeclaringClass() == Object.class) {
                return m.invoke(this, a);
            }
            // A callback without parameters gives null here; an empty array spares callers that
            // check.
            args = a == null ? new Object[0] : a;
            // Written after args: once the test thread sees this volatile write, args is visible
            // too.
            method = m.getName();
            return null;
        }

        /**
         * Blocks until a callback has arrived, fails if it is another one than expected, such as
         * failure instead of userCreateSuccess, and returns that callback's arguments.
         */
        Object[] await(String expected) throws Exception {
            StubServer.waitFor(() -> method != null);
            assertEquals(expected, method);
            return args;
        }

        /**
         * Expects failure and returns the code of the APMException passed as its first argument.
         */
        int errorCode() throws Exception {
            return ((APMException) await("failure")[0]).errorCode;
        }
    }

    private static <T> Reply<T> reply(Class<T> type) {
        return new Reply<>(type);
    }

    /**
     * The account record as the server holds it, read back to see what a request stored.
     */
    private static JSONObject server(String email) {
        return StubServer.stub().user(email);
    }

    @Before
    public void setUp() throws Exception {
        // The services must have reported ready exactly once before any facade call.
        services = StubServer.startServices(listener);
        StubServer.waitFor(() -> listener.ready == 1);
    }

    @Test
    public void registerLogOutAndLogIn() throws Exception {
        Reply<APMUserCreateListener> create = reply(APMUserCreateListener.class);
        // Creating an account also logs it in: the user returned is the new one, and the server
        // stored the last name sent.
        APMServicesUser.userCreate("Zoe", "Petit", "zoe@example.com", "pw1", null, null, create.listener);
        APMUser zoe = (APMUser) create.await("userCreateSuccess")[0];
        assertEquals("zoe@example.com", zoe.getEmail());
        assertEquals("Petit", server("zoe@example.com").optString("lastName"));
        assertEquals(50, listener.earn.getValue().intValue()); // the "create" action's bonus
        // The creation bonus is already in the returned balance: 0 plus 50.
        assertEquals(50, zoe.getUserBalance().intValue());

        Reply<APMUserCreateListener> taken = reply(APMUserCreateListener.class);
        // The same e-mail a second time is refused with code 1, whatever the other fields.
        APMServicesUser.userCreate("Zed", "Other", "zoe@example.com", "pw2", null, null, taken.listener);
        assertEquals(1, taken.errorCode());

        Reply<APMUserLogoutListener> logout = reply(APMUserLogoutListener.class);
        APMServicesUser.userLogout(logout.listener);
        logout.await("userLogoutSuccess");
        // Logout clears the services' current user.
        assertNull(services.getUser());

        Reply<APMUserConnectListener> wrong = reply(APMUserConnectListener.class);
        // A wrong password is refused with code 1; the right one reconnects and brings back the
        // first name saved at creation.
        APMServicesUser.userConnect("zoe@example.com", "nope", null, wrong.listener);
        assertEquals(1, wrong.errorCode());
        Reply<APMUserConnectListener> connect = reply(APMUserConnectListener.class);
        APMServicesUser.userConnect("zoe@example.com", "pw1", null, connect.listener);
        assertTrue(((APMUser) connect.await("userConnectSuccess")[0]).isConnected());
        assertEquals("Zoe", services.getUser().getFirstName());
    }

    @Test
    public void hostClientAccountInBothForms() throws Exception {
        Reply<APMUserConnectListener> json = reply(APMUserConnectListener.class);
        // The JSON form sends these keys as they are; the partnerClientID comes back on the user.
        APMServicesUser.userClientConnect(new JSONObject().put("email", "cleo@example.com").put("pwd", "pw")
                .put("firstName", "Cleo").put("partnerClientID", "C-77"), json.listener);
        assertEquals("C-77", ((APMUser) json.await("userConnectSuccess")[0]).getPartnerClientID());
        assertEquals("Cleo", server("cleo@example.com").optString("firstName"));
        Reply<APMUserSaveListener> jsonSave = reply(APMUserSaveListener.class);
        // Saving by JSON changes the keys given; the new last name reaches the server too.
        APMServicesUser.userClientSave(new JSONObject().put("email", "cleo@example.com").put("lastName", "Roux")
                .put("partnerClientID", "C-77"), jsonSave.listener);
        assertEquals("Roux", ((APMUser) jsonSave.await("userSaveSuccess")[0]).getLastName());
        assertEquals("Roux", server("cleo@example.com").optString("lastName"));

        Reply<APMUserConnectListener> fields = reply(APMUserConnectListener.class);
        APMServicesUser.userClientConnect("Alice", "Martin", "user@example.com", null, null, "CLIENT-1001", null, null,
                fields.listener);
        assertEquals(100, ((APMUser) fields.await("userConnectSuccess")[0]).getUserBalance().intValue());
        Reply<APMUserSaveListener> fieldsSave = reply(APMUserSaveListener.class);
        // The birth date goes as dd/MM/yyyy, the form the dates use.
        APMServicesUser.userClientSave("user@example.com", "Alice", "Martin", "+33600000009", "1", "14/07/1990", "Lyon",
                null, "CLIENT-1001", null, fieldsSave.listener);
        assertEquals("Lyon", ((APMUser) fieldsSave.await("userSaveSuccess")[0]).getTown());
        assertEquals("+33600000009", server("user@example.com").optString("mobileNumber"));
    }

    @Test
    public void profileRefreshSaveAndPasswords() throws Exception {
        StubServer.connect("user@example.com", "secret1");
        // Changed on the server only, so the refreshed user can have this name only by reading it
        // back.
        server("user@example.com").put("lastName", "Martin-Durand");
        Reply<APMUserRefreshListener> refresh = reply(APMUserRefreshListener.class);
        APMServicesUser.userRefresh(refresh.listener);
        assertEquals("Martin-Durand", ((APMUser) refresh.await("userRefreshSuccess")[0]).getLastName());

        Reply<APMUserSaveListener> save = reply(APMUserSaveListener.class);
        APMServicesUser.userSave("Alicia", "Martin", "+33611111111", "1", "01/02/1991", "Nice", null, null, save.listener);
        APMUser saved = (APMUser) save.await("userSaveSuccess")[0];
        assertEquals("Alicia", saved.getFirstName());
        // The birth date comes back in the same string form it was saved.
        assertEquals("01/02/1991", saved.getBirthDateString());
        assertEquals("Nice", server("user@example.com").optString("town"));

        Reply<APMUserSavePasswordListener> wrongOld = reply(APMUserSavePasswordListener.class);
        // A wrong old password is refused with code 1; the right one replaces the stored password.
        APMServicesUser.userSavePassword("bad", "new1", "new1", wrongOld.listener);
        assertEquals(1, wrongOld.errorCode());
        Reply<APMUserSavePasswordListener> password = reply(APMUserSavePasswordListener.class);
        APMServicesUser.userSavePassword("secret1", "new1", "new1", password.listener);
        password.await("userSavePasswordSuccess");
        assertEquals("new1", server("user@example.com").optString("pwd"));

        Reply<APMUserResetPasswordListener> reset = reply(APMUserResetPasswordListener.class);
        APMServicesUser.userResetPassword("user@example.com", reset.listener);
        // The success callback's first argument is a message naming the address.
        assertTrue(((String) reset.await("userResetPasswordSuccess")[0]).contains("user@example.com"));
    }

    @Test
    public void histories() throws Exception {
        StubServer.connect("user@example.com", "secret1");
        Reply<HistoryListener> history = reply(HistoryListener.class);
        APMServicesUser.userHistory(history.listener);
        Object[] loaded = history.await("onHistoryLoaded");
        // Values held for this account in the program data: 10 obsolete points, two earns and one
        // burn.
        assertEquals(10, ((APMUser) loaded[0]).getUserObsoleteBalance().intValue());
        assertEquals(2, ((APMEarns) loaded[1]).size());
        assertEquals(1, ((APMBurns) loaded[2]).size());

        Reply<APMUserHistoryEarnsListener> earns = reply(APMUserHistoryEarnsListener.class);
        APMServicesUser.userHistoryEarns(earns.listener);
        APMEarns earned = (APMEarns) earns.await("userHistoryEarnsSuccess")[0];
        assertEquals(100, earned.get(0).getValue().intValue()); // newest first
        Reply<APMUserHistoryBurnsListener> burns = reply(APMUserHistoryBurnsListener.class);
        APMServicesUser.userHistoryBurns(burns.listener);
        assertEquals("Coffee voucher", ((APMBurns) burns.await("userHistoryBurnsSuccess")[0]).get(0).getLabel());
    }

    @Test
    public void settingsMessagesTokenAndFacebook() throws Exception {
        StubServer.connect("user@example.com", "secret1");
        Reply<SettingsListener> settings = reply(SettingsListener.class);
        APMServicesUser.userGetSettings(settings.listener);
        // The three flags arrive as the callback's arguments, in order; Arrays.toString makes them
        // one string to compare.
        assertEquals("[true, true, false]", Arrays.toString(settings.await("onSettingsLoaded")));
        Reply<SaveSettingsListener> saveSettings = reply(SaveSettingsListener.class);
        // The first flag is push: sent as false, it is stored as "0", and the mobile number
        // reaches the client's user too.
        APMServicesUser.userSaveSettings(false, true, true, "+33622222222", saveSettings.listener);
        saveSettings.await("onSettingsSaved");
        assertEquals("0", server("user@example.com").getJSONObject("settings").optString("isNotifPush"));
        assertEquals("+33622222222", services.getUser().getMobileNumber());

        Reply<ContactListener> contact = reply(ContactListener.class);
        APMServicesUser.userContact("Where is my gift?", contact.listener);
        // Contact and evaluate answer with a non-null first argument; the server keeps the
        // message, the note and the push token, checked below.
        assertNotNull(contact.await("onContactSent")[0]);
        Reply<EvaluateListener> evaluate = reply(EvaluateListener.class);
        APMServicesUser.userEvaluate("5", "Great", evaluate.listener);
        assertNotNull(evaluate.await("onEvaluationSent")[0]);
        Reply<PushTokenListener> push = reply(PushTokenListener.class);
        APMServicesUser.userSavePushToken("PUSH-1", push.listener);
        push.await("onPushTokenSaved");
        JSONObject alice = server("user@example.com");
        assertEquals("Where is my gift?", alice.getJSONArray("messages").getString(0));
        assertEquals("5", alice.getJSONObject("evaluation").optString("note"));
        assertEquals("PUSH-1", alice.optString("pushToken"));

        // The balance is raised on the server only, so checkToken must reload it: 100 becomes 120
        // in the returned user.
        alice.put("userBalance", "120");
        Reply<UserListener> token = reply(UserListener.class);
        APMServicesUser.userCheckToken(token.listener);
        assertEquals(120, ((APMUser) token.await("onUserLoaded")[0]).getUserBalance().intValue());

        Reply<FacebookConnectListener> facebook = reply(FacebookConnectListener.class);
        // Connecting by Facebook id makes that account the services' current user.
        APMServicesUser.userFBConnect("alice@fb.example", "FB1001", null, null, facebook.listener);
        APMUser fbUser = (APMUser) facebook.await("onFacebookUserLoaded")[0];
        assertTrue(fbUser.isConnected());
        assertEquals("Alice", fbUser.getFirstName());
        assertEquals("alice@fb.example", services.getUser().getEmail());
    }

    @Test
    public void unsubscribeDisablesTheServices() throws Exception {
        Reply<APMUserUnsubscribeListener> notConnected = reply(APMUserUnsubscribeListener.class);
        APMServicesUser.userUnsubscribe("Too many e-mails", notConnected.listener);
        // Without a connected user the call fails with -106.
        assertEquals(-106, notConnected.errorCode());

        StubServer.connect("user@example.com", "secret1");
        Reply<APMUserUnsubscribeListener> unsubscribe = reply(APMUserUnsubscribeListener.class);
        APMServicesUser.userUnsubscribe("Too many e-mails", unsubscribe.listener);
        unsubscribe.await("userUnsubscribeSuccess");
        // Unsubscribing disables the services at once and removes the account from the server.
        assertTrue(services.servicesIsDisabled());
        assertNull(server("user@example.com"));

        // The next resume reports the disabled state to the listener once and leaves no current
        // user.
        services.onResume(null);
        StubServer.waitFor(() -> listener.disable == 1);
        assertNull(services.getUser());
    }
}
