/*
 * Holds the shared steps every SDK test starts with. The stub API server is started lazily, once
 * per JVM. resetSdk reloads the server data and nulls the SDK's static singletons by reflection;
 * startServices then builds a fresh SDK bound to the server, connect logs a user in, and waitFor
 * pumps the main looper until a condition holds. resetSdk has to run before sharedInstance, or an
 * earlier test's instance and preferences would be reused.
 */
package com.evrara.apmservices;

import static org.junit.Assert.fail;

import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServices;
import com.evrara.apmservices.sdk.APMServicesListener;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.stub.ApiStub;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web API's stand-in (stubs/), started once per test JVM on a free port, and the wait the
 * SDK's asynchronous calls need: Robolectric runs its AsyncTasks on real threads and posts the
 * results to the main looper, so a test idles that looper while it waits.
 */
public final class StubServer {

    private static ApiStub stub;

    private StubServer() {
    }

    /**
     * Synchronized so that concurrent first calls start only one server. Port 0 lets the system
     * choose a free port, which baseUrl later reads back.
     */
    public static synchronized ApiStub stub() {
        if (stub == null) {
            stub = ApiStub.start(0);
            ApiStub.trustClients();
        }
        return stub;
    }

    public static String baseUrl() {
        return stub().baseUrl();
    }

    /**
     * Starts a test from scratch: the stand-in reloads its data file, and the SDK's singletons and
     * the support library's LocalBroadcastManager, which outlive a Robolectric test, are dropped so
     * that the next sharedInstance builds them for this test's application.
     */
    public static void resetSdk() throws Exception {
        stub().reset();
        // Drops requests queued by an earlier test so they are not sent against this test's data.
        com.evrara.apmservices.configuration.RequestStack.requests.clear();
        // Each row is a class name followed by one or more static fields to null; the APMImpl row
        // has two.
        String[][] singletons = {
                {"com.evrara.apm.sdk.APMImpl", "instance", "badgeManager"},
                {"com.evrara.apmservices.sdk.APMServicesImpl", "sInstance"},
                {"com.evrara.apmservices.utils.SdkPreferences", "instance"},
                {"com.evrara.apmservices.utils.Translations", "instance"},
                {"com.evrara.apmservices.utils.howworks.HowWorksManager", "instance"},
                {"com.evrara.apmservices.utils.AppContext", "instance"},
                {"com.evrara.apmservices.utils.SandboxState", "instance"},
                {"com.evrara.apmservices.utils.walkthrough.WalkthroughManager", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            // Starts at 1 because index 0 holds the class name. A missing class or field throws,
            // which fails the test instead of skipping that entry.
            for (int i = 1; i < singleton.length; i++) {
                Field field = Class.forName(singleton[0]).getDeclaredField(singleton[i]);
                field.setAccessible(true);
                // With a null target this sets the static field, so the next getInstance or
                // sharedInstance builds a new object.
                field.set(null, null);
            }
        }
    }

    /** Resets the SDK and starts it as a host does (PARTNER1, pointed at the stand-in, resumed). */
    public static APMServices startServices(APMServicesListener listener) throws Exception {
        resetSdk();
        // The base URL and listener are set before onResume starts the program load, so the load
        // goes to the stub server and its callbacks reach this listener.
        APMServices services = APMServicesPublic.sharedInstance(RuntimeEnvironment.getApplication());
        services.initApp("PARTNER1", "SECRET1");
        services.setBaseUrl(baseUrl());
        services.setServicesListener(listener);
        services.onResume(null);
        return services;
    }

    /** Logs the user in through the SDK and waits for the connected user. */
    public static APMUser connect(String email, String password) throws Exception {
        AtomicReference<APMUser> user = new AtomicReference<>();
        // Failure is ignored here, so a rejected login shows up as waitFor's timeout.
        APMServicesUser.userConnect(email, password, null, new APMUserConnectListener() {
            @Override
            public void userConnectSuccess(APMUser connected) {
                user.set(connected);
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        waitFor(() -> user.get() != null);
        return user.get();
    }

    /** Idles the main looper until the condition holds; fails the test after about 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is measured in wall-clock time because the SDK's requests run on real
        // threads.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling first delivers results already posted to the main looper. The 20 ms sleep
            // below gives the background threads time to post more.
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            // Checked after the condition, so an answer that arrives at the last moment still
            // passes.
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for the SDK's answer from the stub server");
            }
            Thread.sleep(20);
        }
    }
}
