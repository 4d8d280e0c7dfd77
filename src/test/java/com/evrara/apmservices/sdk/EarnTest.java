/*
 * Checks point earning after startServices and a login. It covers actions the host triggers
 * directly and actions a web page declares, selects and triggers through URL-scheme links. Each
 * earn is appended by the nested Listener, so tests wait on the list size and then compare values
 * with the SDK's user and the stub server's account.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;

import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.web_interface.APMServicesJavaScriptInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Earning points: actions triggered by the host or by a web page, through generosity/store. */
@RunWith(RobolectricTestRunner.class)
public class EarnTest {

    private final Listener listener = new Listener();
    private APMServices services;

    @Before
    public void startAndConnect() throws Exception {
        services = StubServer.startServices(listener);
        StubServer.connect("user@example.com", "secret1");
    }

    @Test
    public void triggeredActionsEarnTheirPointsAndAnUnknownOneNothing() throws Exception {
        services.registerAction(new APMAction("share"));
        services.selectClassID("global");
        // An unregistered action yields no earn, so only share can satisfy the wait for one earn.
        services.triggerAction("unknown");
        services.triggerAction("share");
        StubServer.waitFor(() -> listener.earns.size() == 1);
        // The automatic trigger earns a second, 5-point entry.
        services.triggerAuto();
        StubServer.waitFor(() -> listener.earns.size() == 2);

        assertEquals(10, listener.earns.get(0).getValue().intValue());
        assertEquals("Thanks for sharing", listener.earns.get(0).getLabel());
        assertEquals(5, listener.earns.get(1).getValue().intValue());
        // A balance of 115 is 100 before + 10 for share + 5 automatic. A total earned of 165 is
        // 150 + 15, and the account's earns array grows from 2 to 4.
        assertEquals(115, services.getUser().getUserBalance().intValue());
        assertEquals(165, services.getUser().getTotalEarn().intValue());
        JSONObject account = StubServer.stub().user("user@example.com");
        assertEquals("115", account.getString("userBalance"));
        assertEquals(4, account.getJSONArray("earns").length());
    }

    @Test
    public void webPageRegistersActionsSelectsAClassAndTriggers() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        // The classID puts the action in class shop, which the next link selects before the
        // trigger.
        String actions = "{\"actions\":[{\"actionName\":\"purchase\",\"tagLabels\":[\"Shoes\"],"
                + "\"properties\":[\"shoes\"],\"classID\":\"shop\"}]}";
        // The JSON is percent-encoded into the path. The call returns true because the URL uses
        // the SDK's scheme.
        assertTrue(APMServicesJavaScriptInterface.handleUrlSchemeAppsmiles(webView, "appsmilessdk://addActions/" + Uri.encode(actions)));
        APMServicesJavaScriptInterface.handleUrlSchemeAppsmiles(webView, "appsmilessdk://selectClassID/shop");
        APMServicesJavaScriptInterface.handleUrlSchemeAppsmiles(webView, "appsmilessdk://triggerAction/purchase");
        StubServer.waitFor(() -> listener.earns.size() == 1);

        assertEquals("shop", services.getClassId());
        assertTrue(services.getActionsForClassId("shop").containsKey("purchase"));
        // 20 points on a balance of 100 leaves 120 on the stub server.
        assertEquals(20, listener.earns.get(0).getValue().intValue());
        assertEquals("120", StubServer.stub().user("user@example.com").getString("userBalance"));
    }

    /**
     * Keeps only earns, and the other callbacks do nothing. Earns are appended on the main looper,
     * which waitFor idles before the list is read.
     */
    private static class Listener implements APMServicesListener {
        final List<APMEarn> earns = new ArrayList<>();

        @Override
        public void apmServicesUserWinPoints(APMEarn earn, APMUser earner) {
            earns.add(earn);
        }

        @Override
        public void apmServicesOnLoading() {
        }

        @Override
        public void apmServicesReady(boolean needWelcomeMessage) {
        }

        @Override
        public void apmServicesDisable() {
        }

        @Override
        public void apmServicesShowError(APMException exception) {
        }
    }
}
