/*
 * Checks the program content that the SDK fetches or derives: static pages by ID, the store list,
 * display statistics, how-it-works pages and the walkthrough. Each test starts through
 * startServices with no listener. It then waits until the walkthrough manager has a current item.
 * Answers come asynchronously, so they are gathered in fields or a map and read only after
 * StubServer.waitFor sees all of them. The last test shows that a stored program file of the wrong
 * type is dropped when the SDK is built.
 */
package com.evrara.apmservices.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.model.howworks.APMListHowWorks;
import com.evrara.apmservices.model.store.APMStores;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.page.APMPageListener;
import com.evrara.apmservices.sdk.page.APMServicesPage;
import com.evrara.apmservices.sdk.statistic.APMServicesStatistic;
import com.evrara.apmservices.sdk.statistic.APMStatisticListener;
import com.evrara.apmservices.sdk.store.APMServicesStore;
import com.evrara.apmservices.sdk.store.APMStoreListListener;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.howworks.HowWorksManager;
import com.evrara.apmservices.utils.walkthrough.WalkthroughManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The program's contents: static pages, stores, display statistics, how it works, walkthroughs. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private APMServices services;
    private volatile APMStores stores; // the store and statistic facades answer on the request's thread
    /**
     * Counts both statistic callbacks. It is atomic because those callbacks arrive on request
     * threads.
     */
    private final AtomicInteger statistics = new AtomicInteger();

    @Before
    public void start() throws Exception {
        services = StubServer.startServices(null);
        // The walkthrough is filled from the loaded program, so a current item means the load
        // started by onResume has finished.
        StubServer.waitFor(() -> WalkthroughManager.getInstance().getCurrent() != null);
    }

    @Test
    public void pagesStoresAndStatisticsAreServed() throws Exception {
        // Filled by the page callbacks keyed on page ID. The wait needs all ten IDs, so any
        // failing page ends in a timeout.
        Map<Integer, APMPages> pages = new HashMap<>();
        for (int pageId = 1; pageId <= 10; pageId++) {
            final int id = pageId;
            APMServicesPage.page(pageId, new APMPageListener() {
                @Override
                public void pageSuccess(APMPages loaded) {
                    pages.put(id, loaded);
                }

                @Override
                public void failure(APMException exception) {
                }
            });
        }
        StubServer.waitFor(() -> pages.size() == 10);
        assertEquals("Personal data", pages.get(1).get(0).getLabel());
        assertEquals(2, pages.get(2).size());
        assertEquals("<p>New gifts are in.</p>", pages.get(10).get(0).getContent());

        // Stores and statistics are requested only after a user is connected.
        StubServer.connect("user@example.com", "secret1");
        APMServicesStore.storeList(new APMStoreListListener() {
            @Override
            public void storeListSuccess(APMStores loaded) {
                stores = loaded;
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        APMStatisticListener counter = new APMStatisticListener() {
            @Override
            public void statisticSuccess() {
                statistics.incrementAndGet();
            }

            @Override
            public void failure(APMException exception) {
            }
        };
        // Both calls share one counter listener, so the wait needs it at 2. The stub server then
        // records one display for gift 1 and one for action share.
        APMServicesStatistic.statisticGiftDisplay("1", "Coffee voucher", counter);
        APMServicesStatistic.statisticGenerosityDisplay("3", "share", counter);
        StubServer.waitFor(() -> stores != null && statistics.get() == 2);
        assertEquals(2, stores.size());
        assertEquals("Demo Shop Paris", stores.get(0).getLabel());
        assertEquals("Demo Shop Lyon", stores.get(1).getLabel());
        assertEquals(1, StubServer.stub().giftDisplays("1"));
        assertEquals(1, StubServer.stub().generosityDisplays("share"));
    }

    @Test
    public void howItWorksAndWalkthroughFollowTheProgram() throws Exception {
        HowWorksManager howWorks = HowWorksManager.getInstance();
        // The program's pages are for new members only: none for visitors, none before a user connects.
        assertFalse(howWorks.hasHowWorks(false));
        assertFalse(howWorks.hasHowWorks(true));
        assertTrue(howWorks.getHowWorksForTarget(false).isEmpty());
        APMListHowWorks forNewMembers = howWorks.getHowWorksForTarget(true);
        assertEquals(3, forNewMembers.size());
        assertEquals(5, forNewMembers.get(1).getActions().size());
        assertEquals(5, forNewMembers.get(2).getGifts().size());

        assertEquals("Welcome", WalkthroughManager.getInstance().getCurrent().getLabel());
        // Dismissing the walkthrough leaves no current item.
        WalkthroughManager.getInstance().dismissCurrent();
        assertNull(WalkthroughManager.getInstance().getCurrent());

        StubServer.connect("user@example.com", "secret1");
        assertTrue(howWorks.hasHowWorks(true));
        assertFalse(howWorks.hasHowWorks(false));
    }

    @Test
    public void storedFilesOfAnotherKindAreDroppedAndHowItWorksStartsEmpty() throws Exception {
        // Reset without onResume, so sharedInstance can rely only on the files already stored.
        StubServer.resetSdk();
        // Writes a plain String under the program's file name. The SDK has to reject it, which
        // leaves getProg null and the how-it-works lists empty.
        CommonUtils.writeObject(RuntimeEnvironment.getApplication(), "apps_miles_file_prog_sdk_2", "not a program", Context.MODE_PRIVATE);
        services = APMServicesPublic.sharedInstance(RuntimeEnvironment.getApplication());
        assertNull(services.getProg());
        assertFalse(HowWorksManager.getInstance().hasHowWorks(false));
        assertTrue(HowWorksManager.getInstance().getHowWorksForTarget(true).isEmpty());
    }
}
