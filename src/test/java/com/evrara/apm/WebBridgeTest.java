/*
 * Drives the SDK's URL-scheme bridge the way a host web view would, after the guest badge has
 * appeared and a user has logged in. A WebViewClient hands each link to
 * APMJavaScriptInterface.handleUrlSchemeAppsmiles. Ordinary links return false so the page loads
 * them, while appsmilessdk links return true. The links trigger an action, add actions and select
 * a class, and their effects are read back from the stub server's account data and from the
 * generosity list. Each asynchronous answer is awaited through Host's wait helpers before the
 * assertions that depend on it.
 */
package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrara.apm.sdk.service.APMJavaScriptInterface;
import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.generosity.APMGenerosityListListener;
import com.evrara.apmservices.sdk.generosity.APMServicesGenerosity;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.example.ExampleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The host's own web page talking to the SDK through sdk/service/APMJavaScriptInterface (issue 10, job 10). */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {

    @Test
    public void hostPageLinksTriggerAnActionAddActionsAndSelectAClass() throws Exception {
        final ExampleActivity activity = Host.start().get();
        Host.waitForBadge(activity, "Earn points");
        // A one-element array lets the anonymous listener set a flag that the lambda below reads.
        // Failure leaves it false, so a rejected login ends in the wait's timeout.
        final boolean[] connected = new boolean[1];
        APMServicesUser.userConnect("user@example.com", "secret1", null, new APMUserConnectListener() {
            public void userConnectSuccess(APMUser user) {
                connected[0] = true;
            }

            public void failure(APMException exception) {
            }
        });
        Host.waitFor(() -> connected[0]);
        // The badge text changes once a user is connected, and waiting for it ensures the SDK is
        // in member mode before any link is sent.
        Host.waitForBadge(activity, "with this action");

        // The host's web view hands its links to the SDK first, as its shouldOverrideUrlLoading does.
        WebView web = new WebView(activity);
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return APMJavaScriptInterface.handleUrlSchemeAppsmiles(activity, view, url);
            }
        };
        // A URL outside the SDK's scheme is not consumed, so the web view loads it as usual.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.example/"));

        assertTrue(client.shouldOverrideUrlLoading(web, "appsmilessdk://triggerAction/purchase"));
        // The win badge (its star) shows the points the purchase earned on the stand-in.
        Host.waitForBadge(activity, "\u2605");
        // Matches a balance of 100 before the purchase plus the 20 points a purchase earns in
        // EarnTest.
        assertEquals("120", StubServer.stub().user("user@example.com").getString("userBalance"));

        // A single action with its tag label and class. It is percent-encoded below so that the
        // braces and quotes travel as one path segment.
        String actions = "{\"actions\":[{\"actionName\":\"wishlist\",\"tagLabels\":[\"Add to wishlist\"],\"classID\":\"shop\"}]}";
        assertTrue(client.shouldOverrideUrlLoading(web, "appsmilessdk://addActions/" + Uri.encode(actions)));
        assertTrue(client.shouldOverrideUrlLoading(web, "appsmilessdk://selectClassID/shop"));
        final String[] labels = new String[1];
        // The list must hold both the label added through the link and one the program already
        // provides.
        APMServicesGenerosity.generosityList(null, new APMGenerosityListListener() {
            public void generosityListSuccess(APMGenerosities generosities) {
                StringBuilder out = new StringBuilder();
                for (int i = 0; i < generosities.size(); i++) {
                    out.append(generosities.get(i).getTagLabel()).append('\n');
                }
                labels[0] = out.toString();
            }

            public void failure(APMException exception) {
                // Setting a failure text also ends the wait, so the assertion message shows the
                // error code instead of a bare timeout.
                labels[0] = "failure " + exception.errorCode;
            }
        });
        Host.waitFor(() -> labels[0] != null);
        assertTrue(labels[0], labels[0].contains("Add to wishlist"));
        assertTrue(labels[0], labels[0].contains("Buy in the shop"));
    }
}
