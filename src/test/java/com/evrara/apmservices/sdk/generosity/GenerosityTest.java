/*
 * Checks a connected user's generosity settings: listing with frequencies and values, then saving
 * and removing a value. A share action is registered in class global. The list helper fetches that
 * class's generosities and waits for them. The save and the remove are each awaited through their
 * listener fields, and after each one the stub server's account or a fresh list must show the
 * change.
 */
package com.evrara.apmservices.sdk.generosity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMFrequencies;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServices;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The user's generosity settings: list (with frequencies and values), save and remove. */
@RunWith(RobolectricTestRunner.class)
public class GenerosityTest {

    private APMServices services;
    private APMGenerosities list;
    private APMGenerosity saved;
    private APMGenerosity removed;

    @Before
    public void startAndConnect() throws Exception {
        services = StubServer.startServices(null);
        StubServer.connect("user@example.com", "secret1");
    }

    @Test
    public void settingsAreListedSavedAndRemoved() throws Exception {
        // Registered with a label and class global, so it appears first in the global list.
        services.registerAction(new APMAction("share", "Share a product", "global"));
        APMGenerosity share = list("global").get(0);
        APMFrequencies frequencies = services.getFrequencies();
        assertEquals("share", share.getActionName());
        assertEquals(10, share.getGenerosityValue().intValue());
        assertEquals("review", list.get(1).getTagID()); // the program's own action of the class
        assertEquals(5, services.getValues().size());
        assertEquals(3, frequencies.size());

        // Saving value 20 writes it to the account's settings under the action name, and the next
        // list shows 20 in place of the default 10.
        APMServicesGenerosity.generositySave(share, 20, 2, 0, new APMGenerositySaveListener() {
            @Override
            public void generositySaveSuccess(APMGenerosity generosity) {
                saved = generosity;
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        StubServer.waitFor(() -> saved != null);
        JSONObject setting = StubServer.stub().user("user@example.com").getJSONObject("generositySettings").getJSONObject("share");
        assertEquals("20", setting.getString("generosityValue"));
        assertEquals(20, list("global").get(0).getGenerosityValue().intValue());
        // assertSame checks that the save leaves the very same frequencies object in place.
        assertSame(frequencies, services.getFrequencies());

        APMServicesGenerosity.generosityRemove(share, new APMGenerosityRemoveListener() {
            @Override
            public void generosityRemoveSuccess(APMGenerosity generosity) {
                removed = generosity;
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        StubServer.waitFor(() -> removed != null);
        // Remove answers with no value, and the list falls back to 10.
        assertNull(removed.getGenerosityValue());
        assertEquals(10, list("global").get(0).getGenerosityValue().intValue());
    }

    /**
     * Clears the field before each request so the wait sees only this call's answer. Failure
     * leaves it null and ends in a timeout.
     */
    private APMGenerosities list(String classID) throws Exception {
        list = null;
        APMServicesGenerosity.generosityList(classID, new APMGenerosityListListener() {
            @Override
            public void generosityListSuccess(APMGenerosities generosities) {
                list = generosities;
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        StubServer.waitFor(() -> list != null);
        return list;
    }
}
