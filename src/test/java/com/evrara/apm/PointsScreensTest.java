/*
 * UI tests of the member's gifts list, the gift detail with its conversion, copy and sharing, and
 * the burn and earn histories. Each starts the host, may edit StubServer's data before logging in,
 * reaches My account through myAccount and opens a row with open or gift. Checks read visible
 * texts, started intents, dialogs and StubServer's records. nextIntent consumes intents one at a
 * time, so the order of clicks and reads matters.
 */
package com.evrara.apm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apm.fragment.APMBurnFragment;
import com.evrara.apm.fragment.APMBurnsFragment;
import com.evrara.apm.fragment.APMEarnsFragment;
import com.evrara.apm.fragment.APMGiftFragment;
import com.evrara.apm.fragment.APMGiftsFragment;
import com.evrara.apm.fragment.APMHomeMsgFragment;
import com.evrara.apm.fragment.APMMyAccountFragment;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apmservices.StubServer;
import com.evrara.example.ExampleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gifts, their conversion and sharing, and the histories, as a connected member reaches them from My account. */
@RunWith(RobolectricTestRunner.class)
public class PointsScreensTest {

    @Test
    public void giftsRowShowsTheBalanceAndTheGiftsWithTheirImages() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMGiftsFragment gifts = open(myAccount(activity, "user@example.com", "secret1"), R.id.FeatureViewGifts, APMGiftsFragment.class);
        final ListView list = gifts.getView().findViewById(R.id.ListViewGift);
        // image returns null until a logo is set, so this waits until the first two rows exist and
        // both show their images.
        Host.waitFor(() -> list.getChildCount() > 1 && image(list.getChildAt(0), R.id.ImageViewGiftLogo) != null && image(list.getChildAt(1), R.id.ImageViewGiftLogo) != null);
        // The adapter holds all 5 gifts from the data even though fewer rows may be created.
        assertEquals(5, list.getAdapter().getCount());
        String texts = Host.texts(gifts.getView());
        assertTrue(texts, texts.contains("Balance: 100 points") && texts.contains("Coffee voucher\n50 points"));
    }

    @Test
    public void emptyGiftListShowsTheNoGiftsText() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The list is emptied before login, so the gifts screen loads an empty array.
        StubServer.stub().data().put("gifts", new JSONArray());
        final APMGiftsFragment gifts = open(myAccount(activity, "user@example.com", "secret1"), R.id.FeatureViewGifts, APMGiftsFragment.class);
        Host.waitFor(() -> Host.texts(gifts.getView()).contains("No gifts for now."));
    }

    @Test
    public void textCodeGiftShowsItsDetailThenConvertsToACodeCopiedToTheClipboard() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The gift's own code is not the one its burn gets: copy takes the burn's, shown on screen.
        StubServer.stub().data().getJSONArray("gifts").getJSONObject(0).put("total", "4").put("code", "SHOP-CODE");
        // The first gift is opened with its changed total in place.
        APMGiftFragment gift = gift(myAccount(activity, "user@example.com", "secret1"), 0);
        String texts = Host.texts(gift.getView());
        assertTrue(texts, texts.contains("Coffee voucher\n") && texts.contains("50 points\nStock left")
                && texts.contains("A free coffee in any Demo Shop") && texts.contains("Terms and conditions"));
        // Lets the stock bar's animation reach its final width before it is measured.
        Host.idle(1500);
        // The width of the filled bar over the width of its track, within 0.01.
        assertEquals(0.6, gift.getView().findViewById(R.id.ViewBarStock).getWidth() / (double) gift.getView().findViewById(R.id.ViewStock).getWidth(), 0.01);
        View conditions = gift.getView().findViewById(R.id.WebViewConditions);
        // The conditions row toggles the conditions view open.
        gift.getView().findViewById(R.id.LinearLayoutButtonCondition).performClick();
        assertEquals(View.VISIBLE, conditions.getVisibility());
        // StubServer counted exactly one display of gift "1" for the opened detail.
        assertEquals(1, StubServer.stub().giftDisplays("1"));

        // convert confirms the popup, and the code view then shows the code of the new burn.
        final TextView code = convert(gift).getView().findViewById(R.id.TextViewGiftCodeValue);
        Host.waitFor(() -> code.isShown() && code.getText().toString().startsWith("TXT-"));
        gift.getView().findViewById(R.id.TextViewCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the code on screen, not the gift's own "SHOP-CODE".
        assertEquals(code.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Code copied", ShadowToast.getTextOfLatestToast());
        // 50 points were taken from the member's 100.
        assertEquals("50", StubServer.stub().user("user@example.com").getString("userBalance"));
    }

    @Test
    public void barcodeGiftIsSharedBySmsAndMailWithItsImageAndATapOpensItTurned() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The second gift is converted at once, so its barcode and share rows appear.
        final APMGiftFragment gift = convert(gift(myAccount(activity, "user@example.com", "secret1"), 1));
        final ImageView barcode = gift.getView().findViewById(R.id.ImageViewBarcode);
        Host.waitFor(() -> barcode.isShown() && gift.getView().findViewById(R.id.LinearLayoutSms).isShown());
        String code = ((TextView) gift.getView().findViewById(R.id.TextViewCodeBarcode)).getText().toString();

        gift.getView().findViewById(R.id.LinearLayoutSms).performClick();
        // nextIntent takes the SMS intent off the queue of started activities, so the mail intent
        // read next is a separate one.
        Intent sms = nextIntent(activity);
        assertTrue(sms.getStringExtra("sms_body").contains("10 EUR discount") && sms.getStringExtra("sms_body").contains("Your barcode"));
        Uri image = sms.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is served by the file provider and named after the code shown under the
        // barcode.
        assertTrue(image.toString(), image.toString().startsWith("content://com.evrara.apm.fileprovider/") && image.toString().endsWith(code + ".png"));
        // The read grant lets the receiving app open the content URI.
        assertTrue((sms.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Cursor file = activity.getContentResolver().query(image, null, null, null, null);
        // Querying the URI through the resolver and getting a size above 0 shows that the image
        // file was written.
        assertTrue(file.moveToFirst() && file.getLong(file.getColumnIndex(OpenableColumns.SIZE)) > 0);
        file.close();
        gift.getView().findViewById(R.id.LinearLayoutMail).performClick();
        Intent mail = nextIntent(activity);
        assertEquals("Your gift from Demo Shop", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("10 EUR discount"));
        // Mail shares the same image URI as the SMS.
        assertEquals(image, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // A tap on the barcode opens the burn screen, whose barcode is drawn turned, so it is
        // taller than it is wide.
        Host.tap(barcode);
        APMBurnFragment burn = Host.waitForScreen(activity, APMBurnFragment.class);
        Bitmap turned = image(burn.getView(), R.id.ImageViewBarcode);
        assertTrue(turned.getHeight() > turned.getWidth());
        assertTrue(Host.texts(burn.getView()).contains(code));
    }

    @Test
    public void urlGiftOpensItsCodeUrlWithUse() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The gold member converts the third gift, whose code is a URL.
        final APMGiftFragment gift = convert(gift(myAccount(activity, "gold@example.com", "secret4"), 2));
        final TextView use = gift.getView().findViewById(R.id.TextViewConvert);
        Host.waitFor(() -> use.getText().toString().equals("Use it"));
        JSONArray burns = StubServer.stub().user("gold@example.com").getJSONArray("burns");
        // The last burn in StubServer's record is the one just made; its code is the URL to open.
        Uri url = Uri.parse(burns.getJSONObject(burns.length() - 1).getString("code"));
        // Registers an activity for this VIEW intent with the shadow package manager, so a lookup
        // for a handler finds one.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, url), new ResolveInfo());
        use.performClick();
        assertEquals(url, nextIntent(activity).getData());
    }

    @Test
    public void congratulationGiftSaysBravo() throws Exception {
        ExampleActivity activity = Host.start().get();
        // Type "5" is set on the fourth gift before login, so its button ends on "Well done!"
        // after conversion.
        StubServer.stub().data().getJSONArray("gifts").getJSONObject(3).put("type", "5");
        final TextView button = convert(gift(myAccount(activity, "gold@example.com", "secret4"), 3)).getView().findViewById(R.id.TextViewConvert);
        Host.waitFor(() -> button.getText().toString().equals("Well done!"));
    }

    @Test
    public void giftAboveTheBalanceShowsTheNotEnoughPointsPopup() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The member has 100 points and the third gift costs more, so the click shows a popup and
        // no conversion.
        gift(myAccount(activity, "user@example.com", "secret1"), 2).getView().findViewById(R.id.TextViewConvert).performClick();
        // Lets the dialog show before it is read.
        Host.idle(100);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Not enough points"));
        // Still one burn in StubServer, so no burn was made.
        assertEquals(1, StubServer.stub().user("user@example.com").getJSONArray("burns").length());
    }

    @Test
    public void giftWithNoPriceOpensAndShowsTheNotEnoughPointsPopup() throws Exception {
        ExampleActivity activity = Host.start().get();
        // With no value the gift still opens; converting it gives the same popup as a gift above
        // the balance.
        StubServer.stub().data().getJSONArray("gifts").getJSONObject(0).remove("value");
        gift(myAccount(activity, "user@example.com", "secret1"), 0).getView().findViewById(R.id.TextViewConvert).performClick();
        Host.idle(100);
        assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Not enough points"));
    }

    @Test
    public void burnWithNoTypeIsListedAndOpensWithAButtonThatDoesNothing() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The member's only burn loses its type before login.
        StubServer.stub().user("user@example.com").getJSONArray("burns").getJSONObject(0).remove("type");
        APMBurnsFragment burns = open(myAccount(activity, "user@example.com", "secret1"), R.id.FeatureViewLastBurns, APMBurnsFragment.class);
        final ListView list = burns.getView().findViewById(R.id.ListViewBurns);
        // One row for the single burn.
        Host.waitFor(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        APMGiftFragment gift = Host.waitForScreen(activity, APMGiftFragment.class);
        gift.getView().findViewById(R.id.TextViewConvert).performClick();
        Host.idle(500);
        // The same fragment is still the screen on show, so the button navigated nowhere.
        assertEquals(gift, Host.waitForScreen(activity, APMGiftFragment.class));
        assertTrue(Host.texts(gift.getView()).contains("Coffee voucher"));
    }

    @Test
    public void burnsHistoryRowOpensTheGiftInHistoryMode() throws Exception {
        ExampleActivity activity = Host.start().get();
        APMBurnsFragment burns = open(myAccount(activity, "user@example.com", "secret1"), R.id.FeatureViewLastBurns, APMBurnsFragment.class);
        final ListView list = burns.getView().findViewById(R.id.ListViewBurns);
        Host.waitFor(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        APMGiftFragment gift = Host.waitForScreen(activity, APMGiftFragment.class);
        String texts = Host.texts(gift.getView());
        assertTrue(texts, texts.contains("Coffee voucher") && texts.contains("TXT-3-SEED01"));
        // In history mode the gift's actions row is hidden.
        assertFalse(gift.getView().findViewById(R.id.LinearLayoutGiftActions).isShown());
    }

    @Test
    public void earnsHistoryShowsEachEarnWithItsLabelPointsAndDate() throws Exception {
        ExampleActivity activity = Host.start().get();
        final APMEarnsFragment earns = open(myAccount(activity, "user@example.com", "secret1"), R.id.FeatureViewLastEarns, APMEarnsFragment.class);
        final ListView list = earns.getView().findViewById(R.id.ListViewEarns);
        Host.waitFor(() -> list.getChildCount() == 2);
        String texts = Host.texts(list);
        // The first layout shows the sign in its own view, so "+" stands on a line before each
        // value.
        assertTrue(texts, texts.contains("+\n100\nIn-store purchases\nOn 03/02/2024\n+\n50\nWelcome bonus\nOn 02/01/2024"));
    }

    @Test
    public void earnsInTheSecondLayoutShowTheirOwnSign() throws Exception {
        ExampleActivity activity = Host.start().get();
        // The second earn layout is chosen before login, and an earn with a negative value is
        // added.
        APMPublic.sharedInstanceBadgeManager().setLayout("BADGE_BIG_EARNS_EARN_VIEW", "apm_v_earn_2");
        StubServer.stub().user("user@example.com").getJSONArray("earns").put(new JSONObject().put("earnID", "9")
                .put("earnDate", "04/03/2024").put("partnerLabel", "Demo Shop").put("earnLabel", "Refund").put("earnValue", "-30"));
        final APMEarnsFragment earns = open(myAccount(activity, "user@example.com", "secret1"), R.id.FeatureViewLastEarns, APMEarnsFragment.class);
        final ListView list = earns.getView().findViewById(R.id.ListViewEarns);
        Host.waitFor(() -> list.getChildCount() == 3);
        String texts = Host.texts(list);
        // Here the sign belongs to the value text: "+100" for a gain, and "-30" without a "+" in
        // front for a loss.
        assertTrue(texts, texts.contains("-30\n") && !texts.contains("+-30") && texts.contains("+100\n"));
    }

    /** Logs the member in, opens the "more" badge and goes back to My account. */
    private static APMMyAccountFragment myAccount(ExampleActivity activity, String email, String password) throws Exception {
        // Taps the suggested-action badge that login returns, which opens the big badge on its
        // first screen.
        Host.tap(PointsBadgeTest.login(activity, email, password, "with this action"));
        // The left image of the sub-header leads from that screen to My account.
        Host.waitForScreen(activity, APMHomeMsgFragment.class).getView().findViewById(R.id.ImageViewSubHeaderLeft).performClick();
        return Host.waitForScreen(activity, APMMyAccountFragment.class);
    }

    /**
     * Clicks the row with the given id on the screen, then waits for the next screen inside the
     * big badge.
     */
    private static <T extends Fragment> T open(Fragment screen, int row, Class<T> next) throws Exception {
        screen.getView().findViewById(row).performClick();
        return Host.waitForScreen(screen.getActivity(), next);
    }

    /** The gift at this position of the gifts list, opened by a tap on its row. */
    private static APMGiftFragment gift(APMMyAccountFragment account, int position) throws Exception {
        final ListView list = open(account, R.id.FeatureViewGifts, APMGiftsFragment.class).getView().findViewById(R.id.ListViewGift);
        Host.waitFor(() -> list.getChildCount() > 0);
        // Scrolls so the row at this position is created before it is clicked.
        list.setSelection(position);
        // Lets the list lay out after the scroll.
        Host.idle(100);
        // Children are only the created rows, so the child index is the position minus the first
        // visible one: position 3 with row 2 first visible gives child 1.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        return Host.waitForScreen(account.getActivity(), APMGiftFragment.class);
    }

    /** "I want it", then the confirm button of the popup. */
    private static APMGiftFragment convert(APMGiftFragment gift) {
        gift.getView().findViewById(R.id.TextViewConvert).performClick();
        // Lets the popup show so getLatestDialog returns it.
        Host.idle(100);
        // ButtonLeft is the popup's confirm button.
        ShadowDialog.getLatestDialog().findViewById(R.id.ButtonLeft).performClick();
        return gift;
    }

    private static Bitmap image(View view, int id) {
        // The cast needs a BitmapDrawable; with no drawable set this returns null.
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static Intent nextIntent(final ExampleActivity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps each polled intent; getNextStartedActivity
        // removes it from the queue, so each call returns the next one started.
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }
}
