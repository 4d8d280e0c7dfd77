/*
 * Drives the gift facade through its asynchronous listeners and checks both the client models and
 * the server data read back through StubServer.stub(). Each test connects an account, loads the
 * catalogue with list(), then redeems through redeem(). Both helpers start one request and poll
 * with StubServer.waitFor until a listener has stored its answer in a field, so the calls of a
 * test run one after another. The fields below are that shared state, overwritten by each request.
 */
package com.evrara.apmservices.sdk.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evrara.apmservices.StubServer;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMCategories;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServices;
import com.evrara.apmservices.utils.ImageHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/** The gift catalogue, redeeming a gift (and its refusals), and the gift and burn images. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    /**
     * The services of the current test; its current user holds the balance the client believes,
     * compared with the server's copy after each redeem.
     */
    private APMServices services;
    /**
     * Written by the list listener; list() hands it back once it is non-null.
     */
    private APMGifts gifts;
    private volatile APMCategories categories; // categories and view answer on the request's thread
    private volatile APMGift viewed;
    /**
     * Outcome of the latest redeem: only one of burn and error is set by a given call, the burn
     * taken or the refusal.
     */
    private APMBurn burn;
    private APMException error;

    @Before
    public void start() throws Exception {
        services = StubServer.startServices(null);
    }

    @Test
    public void giftsAreListedViewedAndRedeemed() throws Exception {
        // The gift calls below are made for this account, whose balance is 100 points, as the
        // refusal test asserts after two refusals leave it unchanged.
        StubServer.connect("user@example.com", "secret1");
        // Categories and the single gift view are started without waiting and only checked after
        // list() returns; failure() ignores errors, so a failed request leaves its field null.
        APMServicesGift.giftCategoryList(new GiftCategoriesListener() {
            @Override
            public void onCategoriesLoaded(APMCategories loaded) {
                categories = loaded;
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        APMServicesGift.giftView(2, new GiftListener() {
            @Override
            public void onGiftLoaded(APMGift gift) {
                viewed = gift;
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        APMGifts list = list();
        // Waits only for the two listeners started above; list() has already waited for its own
        // answer.
        StubServer.waitFor(() -> categories != null && viewed != null);
        assertEquals(5, list.size());
        // isEnought follows the amount list() sent, the balance of 100: it covers gift 1 but not
        // gift 2 at 150 points.
        assertTrue(list.get(1).isEnought());
        assertFalse(list.get(2).isEnought());
        assertEquals("Discounts", categories.get(1).getCategoryLabel());
        assertEquals("10 EUR discount", viewed.getLabel());

        redeem(list.get(0));
        assertTrue(burn.getCode().startsWith("TXT-"));
        assertEquals("Coffee voucher", burn.getLabel());
        // Gift 0 costs 50: the balance goes from 100 to 50 in the client's user and on the server
        // alike.
        assertEquals(50, services.getUser().getUserBalance().intValue());
        JSONObject account = StubServer.stub().user("user@example.com");
        assertEquals("50", account.getString("userBalance"));
        // The account already held one burn, so the new one makes two.
        assertEquals(2, account.getJSONArray("burns").length());
        // The catalogue counts one more copy taken; stock left is the quantity less this total.
        assertEquals("1", StubServer.stub().data().getJSONArray("gifts").getJSONObject(0).getString("total"));
    }

    @Test
    public void redeemIsRefusedBelowThePriceOrTheStatus() throws Exception {
        StubServer.connect("user@example.com", "secret1");
        APMGifts list = list();
        // Both refusals arrive through failure(), so burn stays null and error carries the
        // message.
        redeem(list.get(2)); // 150 points
        assertEquals("Not enough points for this gift", error.errorMessage);
        redeem(list.get(4)); // Gold status
        assertEquals("Your status is too low for this gift", error.errorMessage);
        // Neither refusal touched the balance, on the client or on the server.
        assertEquals(100, services.getUser().getUserBalance().intValue());
        assertEquals("100", StubServer.stub().user("user@example.com").getString("userBalance"));
    }

    @Test
    public void statusGiftCostsNoPointsAndTheLastInStockGoesOnce() throws Exception {
        // An account with Gold status and 400 points.
        StubServer.connect("gold@example.com", "secret4");
        APMGifts list = list();
        // Gift 4 is granted by status, not bought, so the balance stays at 400.
        redeem(list.get(4));
        assertEquals(400, services.getUser().getUserBalance().intValue());
        redeem(list.get(3)); // the only tote bag
        // The tote bag costs 200 points: 400 − 200 = 200.
        assertEquals(200, services.getUser().getUserBalance().intValue());
        // Its single copy is now taken, so the same redeem is refused and the balance stays 200 on
        // the server too.
        redeem(list.get(3));
        assertEquals("This gift is out of stock", error.errorMessage);
        assertEquals("200", StubServer.stub().user("gold@example.com").getString("userBalance"));
    }

    @Test
    public void burnWithNoTypeDoesNothingWhenUsed() throws Exception {
        StubServer.connect("user@example.com", "secret1");
        // With no type on the catalogue gift, the burn comes back with an empty type, which the
        // model reads as null.
        StubServer.stub().data().getJSONArray("gifts").getJSONObject(0).remove("type");
        redeem(list().get(0));
        assertNull(burn.getType());
        // use() needs a real Activity; with no type it starts nothing, which the shadow shows as
        // no next started activity.
        Activity activity = Robolectric.setupActivity(Activity.class);
        burn.use(activity);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    /**
     * NATIVE graphics decode the served PNG into a bitmap with its real size.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void giftAndBurnImagesAreShown() throws Exception {
        StubServer.connect("user@example.com", "secret1");
        APMGift gift = list().get(0);
        ImageView giftView = new ImageView(RuntimeEnvironment.getApplication());
        View placeholder = new View(RuntimeEnvironment.getApplication());
        ImageHelper.showGiftImage(gift, giftView, 0, 8, placeholder, 0, null, 0, null, -1);
        StubServer.waitFor(() -> bitmap(giftView) != null);
        // assertSame shows the view got the very bitmap the gift keeps, not a second decode.
        assertSame(gift.getBitmapMedia(), bitmap(giftView));
        // Every media URL is answered with the same PNG file, 64 pixels wide.
        assertEquals(64, gift.getBitmapMedia().getWidth());

        // The burn's media points at the gift's image, loaded again for the burn view.
        redeem(gift);
        ImageView burnView = new ImageView(RuntimeEnvironment.getApplication());
        ImageHelper.showBurnImage(burn, burnView, 0, 8, placeholder, 0, null, 0, null, -1);
        StubServer.waitFor(() -> bitmap(burnView) != null);
        assertSame(burn.getBitmapMedia(), bitmap(burnView));
    }

    /**
     * Expects the view to hold a BitmapDrawable; any other drawable makes the cast throw.
     */
    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private APMGifts list() throws Exception {
        // The user's balance goes as the amount, so each gift's isEnought is judged against it;
        // the empty first argument brings gifts of every category.
        APMServicesGift.giftList("", services.getUser().getUserBalance() + "", new APMGiftListListener() {
            @Override
            public void giftListSuccess(APMGifts loaded) {
                gifts = loaded;
            }

            @Override
            public void failure(APMException exception) {
            }
        });
        StubServer.waitFor(() -> gifts != null);
        return gifts;
    }

    private void redeem(APMGift gift) throws Exception {
        // Cleared first, so the wait below ends on this call's outcome and not on the previous
        // redeem's.
        burn = null;
        error = null;
        APMServicesGift.giftCheckAvailability(gift, new APMGiftCheckAvailabilityListener() {
            @Override
            public void giftCheckAvailabilitySuccess(APMUser owner, APMBurn taken) {
                // The owner argument is not kept; the tests read balances from services.getUser()
                // instead.
                burn = taken;
            }

            @Override
            public void failure(APMException exception) {
                error = exception;
            }
        });
        StubServer.waitFor(() -> burn != null || error != null);
    }
}
