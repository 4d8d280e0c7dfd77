/*
 * Shows one gift, or the burn produced by converting it, and lets the user convert it, copy its
 * code, open its barcode and share it. The caller sets the gift, burn, history flag and listener
 * before the views are created, because onCreateView, onResume and the update methods read those
 * fields directly. onCreateView binds and themes each view once. Each onResume runs updateContent,
 * which fills the label, logo, stock gauge and conditions and ends in updateViews, the step that
 * switches the screen into burned mode whenever burn is set. Converting goes through
 * confirmConversion, a confirmation dialog and a server availability check; on success the check
 * stores the new burn and reruns updateViews with animation.
 */
package com.evrara.apm.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrara.apm.R;
import com.evrara.apm.animations.ViewAnimations;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.AlertDialog;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.gift.APMGiftCheckAvailabilityListener;
import com.evrara.apmservices.sdk.gift.APMServicesGift;
import com.evrara.apmservices.sdk.statistic.APMServicesStatistic;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.ImageHelper;
import com.evrara.apmservices.utils.ShareUtils;
import com.evrara.apmservices.utils.Translations;

import java.lang.reflect.Method;

/**
 * The fragment is the click and touch listener for its own interactive views. onClick dispatches
 * by view id and hands any id it does not know to APMFragment.
 */
public class APMGiftFragment extends APMFragment {

    /**
     * The gift on offer. Label, description, price, stock and conditions are read from it first,
     * and while burn is null the main button starts a conversion of this gift.
     */
    private APMGift gift;
    /**
     * The burn that results from a conversion, either given by the caller or stored by a
     * successful availability check. Any non-null burn makes canConvert true, and its type decides
     * what the main button says and does.
     */
    private APMBurn burn;
    /**
     * When true, showActions never makes the mail, passbook and SMS actions visible, whatever the
     * burn type.
     */
    private boolean fromHistory;
    /**
     * Optional. When it is null, showing a burn falls back to FragmentNavigator.showBurn on the
     * container fragment.
     */
    private APMGiftFragmentListener listener;

    /**
     * Callbacks to the host. updateUserOk runs after a successful conversion, and only while the
     * fragment is still attached and visible. burnClicked runs when the barcode image or the show
     * button of a barcode burn is tapped.
     */
    public interface APMGiftFragmentListener {
        void updateUserOk();
        void burnClicked(APMBurn burn);
    }

    public void setGift(APMGift gift) {
        this.gift = gift;
    }

    public void setBurn(APMBurn burn) {
        this.burn = burn;
    }

    public void setFromHistory(boolean fromHistory) {
        this.fromHistory = fromHistory;
    }

    public void setListener(APMGiftFragmentListener listener) {
        this.listener = listener;
    }

    private TextView giftLabel;
    private View infosGiftLayout;
    private TextView giftDescription;
    private TextView giftValue;
    private View codeLayout;
    private TextView giftCodeValue;
    private View barcodeLayout;
    private ImageView barcodeImage;
    private TextView barcodeCode;
    private ImageView giftLogo;
    private TextView logoEmpty;
    private TextView convertButton;
    private TextView mailIcon;
    private TextView mailLabel;
    private View mailLayout;
    private TextView passbookIcon;
    private TextView passbookLabel;
    private View passbookLayout;
    private TextView messageIcon;
    private TextView smsLabel;
    private View smsLayout;
    private TextView tipsLabel;
    private LinearLayout conditionsLayout;
    private WebView conditionsWebView;
    private LinearLayout descriptionLayout;
    private View giftActionsLayout;
    private ImageView separatorLine1;
    private ImageView separatorLine2;
    private ImageView separatorLine3;
    private ImageView separatorLine4;
    private ImageView separatorLine5;
    private TextView conditionsButton;
    private LinearLayout conditionsToggleLayout;
    private View stockView;
    private View stockBar;
    private View stockBar2;
    private TextView quantityText;
    private TextView arrowIcon;
    private TextView copyButton;
    private ProgressBar logoProgressBar;
    private ScrollView scrollView;
    private ViewGroup layoutContentScrollView;
    private TextView yourBarcodeTitle;
    private TextView yourGiftTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.apm_f_gift, container, false);

        if (gift != null) {
            // Sent on each view creation, and only when a gift is set; a screen built from a burn
            // alone reports nothing. Appending "" turns the id and label into strings, so a null
            // label is sent as the text "null".
            APMServicesStatistic.statisticGiftDisplay(
                    gift.getGiftID() + "",
                    gift.getLabel() + "",
                    null
            );
        }

        scrollView = (ScrollView)view.findViewById(R.id.ScrollView);
        layoutContentScrollView = (ViewGroup)view.findViewById(R.id.LayoutContentScrollView);

        giftLabel = (TextView)view.findViewById(R.id.TextViewGiftLabel);
        // A TextView must be in the selected state before a marquee ellipsize scrolls, so this
        // matters if the layout gives the label a marquee.
        giftLabel.setSelected(true);
        infosGiftLayout = view.findViewById(R.id.LinearLayoutInfosGift);

        codeLayout = view.findViewById(R.id.LinearLayoutCode);
        convertButton = (TextView)view.findViewById(R.id.TextViewConvert);
        yourGiftTitle = (TextView)view.findViewById(R.id.TextViewYourGift);
        giftCodeValue = (TextView)view.findViewById(R.id.TextViewGiftCodeValue);
        // The code field and the copy button share one branch in onClick, so tapping either one
        // copies the code. The touch listeners are also this fragment's inherited handler.
        giftCodeValue.setOnClickListener(this);
        giftCodeValue.setOnTouchListener(this);
        copyButton = (TextView)view.findViewById(R.id.TextViewCopy);
        copyButton.setText(Translations.getInstance().getLocalizedString("APMGiftButtonCopy"));
        copyButton.setOnTouchListener(this);
        copyButton.setOnClickListener(this);

        giftLogo = (ImageView)view.findViewById(R.id.ImageViewGiftLogo);
        logoProgressBar = (ProgressBar)view.findViewById(R.id.ProgressBar);
        logoEmpty = (TextView)view.findViewById(R.id.LogoEmpty);
        giftValue = (TextView)view.findViewById(R.id.TextViewGiftValue);
        quantityText = (TextView)view.findViewById(R.id.TextViewQuantity);
        stockView = view.findViewById(R.id.ViewStock);
        stockBar = view.findViewById(R.id.ViewBarStock);
        stockBar2 = view.findViewById(R.id.ViewBarStock2);

        giftActionsLayout = view.findViewById(R.id.LinearLayoutGiftActions);
        mailLayout = view.findViewById(R.id.LinearLayoutMail);
        passbookLayout = view.findViewById(R.id.LinearLayoutPassbook);
        smsLayout = view.findViewById(R.id.LinearLayoutSms);

        barcodeLayout = view.findViewById(R.id.LinearLayoutBarcode);
        yourBarcodeTitle = (TextView) view.findViewById(R.id.TextViewYourBarcode);
        barcodeImage = (ImageView) view.findViewById(R.id.ImageViewBarcode);
        barcodeCode = (TextView)view.findViewById(R.id.TextViewCodeBarcode);

        giftDescription = (TextView)view.findViewById(R.id.TextViewGiftDescription);
        descriptionLayout = (LinearLayout)view.findViewById(R.id.LinearLayoutDescription);

        conditionsLayout = (LinearLayout)view.findViewById(R.id.LinearLayoutConditions);
        conditionsToggleLayout = (LinearLayout)view.findViewById(R.id.LinearLayoutButtonCondition);
        conditionsWebView = (WebView)view.findViewById(R.id.WebViewConditions);

        // These generic ids hold, in order, the icon and label of the mail, passbook and SMS
        // actions, then the tips line, the arrow and the conditions button.
        mailIcon = (TextView)view.findViewById(R.id.TextView0);
        mailLabel = (TextView)view.findViewById(R.id.TextView1);
        passbookIcon = (TextView)view.findViewById(R.id.TextView2);
        passbookLabel = (TextView)view.findViewById(R.id.TextView3);
        messageIcon = (TextView)view.findViewById(R.id.TextView4);
        smsLabel = (TextView)view.findViewById(R.id.TextView5);

        tipsLabel = (TextView)view.findViewById(R.id.TextView6);
        arrowIcon = (TextView)view.findViewById(R.id.TextView7);
        conditionsButton = (TextView)view.findViewById(R.id.TextView8);

        separatorLine1 = (ImageView)view.findViewById(R.id.ImageViewLine1);
        separatorLine2 = (ImageView)view.findViewById(R.id.ImageViewLine2);
        separatorLine3 = (ImageView)view.findViewById(R.id.ImageViewLine3);
        separatorLine4 = (ImageView)view.findViewById(R.id.ImageViewLine4);
        separatorLine5 = (ImageView)view.findViewById(R.id.ImageViewLine5);

        BadgeManagerImpl.applyTextStyle(giftLabel, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_COLOR, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_FONT);
        BadgeManagerImpl.applyTextStyle(giftValue, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_COLOR, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_FONT);
        BadgeManagerImpl.applyTextStyle(giftDescription, APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_COLOR, APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_FONT);

        BadgeManagerImpl.applyTextStyle(yourGiftTitle, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_COLOR, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_FONT);
        yourGiftTitle.setText(Translations.getInstance().getLocalizedString("APMGiftLabelYourCode"));

        BadgeManagerImpl.applyTextStyle(giftCodeValue, APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_COLOR, APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_FONT);

        // The arguments follow the order stroke width, stroke color, corner radius, fill color, as
        // the stroked share buttons below show. Zeros for the first two give the code field a
        // filled, rounded background with no stroke.
        CommonUtils.setRoundedBackground(giftCodeValue, 0, 0, APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_RADIUS), APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_BACKGROUND_COLOR));

        BadgeManagerImpl.applyTextStyle(yourBarcodeTitle, APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_BUTTON, APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON);
        yourBarcodeTitle.setText(Translations.getInstance().getLocalizedString("APMGiftLabelYourBarcode"));

        logoEmpty.setText(Translations.getInstance().getLocalizedString("APMGiftIconGift"));
        // The alpha is computed in integer arithmetic: 255 * 31 = 7905, and 7905 / 100 = 79 out of
        // 255. This draws the placeholder gift icon faintly in the default text color.
        logoEmpty.setTextColor(CommonUtils.withAlpha(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR), 255 * 31 / 100)); // 31%

        // The share icons and labels use the popup background color for their text. The same color
        // strokes their button layouts below, so text and border match.
        mailIcon.setText(Translations.getInstance().getLocalizedString("APMGiftIconMail"));
        mailIcon.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));

        mailLabel.setText(Translations.getInstance().getLocalizedString("APMCommonEmail"));
        mailLabel.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
        mailLabel.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));

        passbookIcon.setText(Translations.getInstance().getLocalizedString("APMGiftIconPassbook"));
        passbookIcon.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));

        passbookLabel.setText(Translations.getInstance().getLocalizedString("APMGiftButtonPassbook"));
        passbookLabel.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
        passbookLabel.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));

        messageIcon.setText(Translations.getInstance().getLocalizedString("APMGiftIconMessage"));
        messageIcon.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));

        smsLabel.setText(Translations.getInstance().getLocalizedString("APMGiftButtonSms"));
        smsLabel.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
        smsLabel.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));

        BadgeManagerImpl.styleMediumText(tipsLabel);
        tipsLabel.setText(Translations.getInstance().getLocalizedString("APMGiftLabelTips"));

        arrowIcon.setText(Translations.getInstance().getLocalizedString("APMGiftIconArrowRight"));
        arrowIcon.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_PICTO_COLOR));
        arrowIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_PICTO_SIZE));

        conditionsButton.setText(Translations.getInstance().getLocalizedString("APMGiftButtonConditions"));
        BadgeManagerImpl.applyTextStyle(conditionsButton, APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_FONT);

        // All five separators take one line color, read from the public badge manager instead of
        // the private instance that the rest of the method uses.
        separatorLine1.setBackgroundColor(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));
        separatorLine2.setBackgroundColor(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));
        separatorLine3.setBackgroundColor(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));
        separatorLine4.setBackgroundColor(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));
        separatorLine5.setBackgroundColor(APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR));

        BadgeManagerImpl.styleScrollbar(view.getContext(), scrollView);
        BadgeManagerImpl.applyTextStyle(copyButton, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_COLOR, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_FONT);
        CommonUtils.setRoundedBackground(copyButton, 0, 0, APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_RADIUS), APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_BACKGROUND_COLOR));

        CommonUtils.setRoundedBackground(mailLayout,
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND)
                );

        CommonUtils.setRoundedBackground(passbookLayout,
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND)
        );

        CommonUtils.setRoundedBackground(smsLayout,
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND)
        );

        BadgeManagerImpl.applyTextStyle(quantityText, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_SMALL, APMTheme.APM_THEME_BADGE_BIG_FONT);
        quantityText.setText(Translations.getInstance().getLocalizedString("APMGiftLabelQuantityRemaining"));

        // stockView is the track of the stock gauge, filled and bordered with the background
        // color. stockBar is the fill, whose width updateContent animates. stockBar2 draws only
        // the themed border over a transparent fill.
        CommonUtils.setRoundedBackground(stockView,
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_WIDTH),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BACKGROUND_COLOR),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_RADIUS),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BACKGROUND_COLOR)
        );

        CommonUtils.setRoundedBackground(stockBar,
                0,
                0,
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_RADIUS),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_PROGRESS_COLOR)
        );

        CommonUtils.setRoundedBackground(stockBar2,
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_WIDTH),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_COLOR),
                APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_RADIUS),
                SdkCompat.getColorCompat(stockBar2.getContext(), android.R.color.transparent)
        );

        // This label applies only in convert mode. For barcode, object, URL and email burns,
        // updateViews replaces it.
        convertButton.setText(Translations.getInstance().getLocalizedString("APMGiftButtonIWantIt"));

        convertButton.setOnClickListener(this);
        convertButton.setOnTouchListener(this);
        mailLayout.setOnClickListener(this);
        mailLayout.setOnTouchListener(this);
        passbookLayout.setOnClickListener(this);
        passbookLayout.setOnTouchListener(this);
        smsLayout.setOnClickListener(this);
        smsLayout.setOnTouchListener(this);

        barcodeImage.setOnClickListener(this);
        barcodeImage.setOnTouchListener(this);

        conditionsToggleLayout.setOnClickListener(this);
        conditionsToggleLayout.setOnTouchListener(this);

        WebSettings webSettings = conditionsWebView.getSettings();

        try {
            // The method is looked up and invoked by reflection. If the lookup or the call throws,
            // the exception is swallowed and the WebView keeps its default DOM storage setting.
            Method setDomStorageEnabled = webSettings.getClass().getMethod("setDomStorageEnabled", boolean.class);
            setDomStorageEnabled.invoke(webSettings, true);
        }
        catch (Exception e) {
        }

        // One themed size is applied as the minimum, default, fixed-width and minimum logical
        // size, so the conditions HTML is drawn at that size and never below it.
        int conditionFontSize = APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_GIFT_CONDITION_TEXT_SIZE);
        webSettings.setMinimumFontSize(conditionFontSize);
        webSettings.setDefaultFontSize(conditionFontSize);
        webSettings.setDefaultFixedFontSize(conditionFontSize);
        webSettings.setMinimumLogicalFontSize(conditionFontSize);

        // The transparent background lets the themed screen show through behind the conditions
        // HTML.
        conditionsWebView.setBackgroundColor(Color.TRANSPARENT);
        // Tapping the expanded conditions collapses them again through the WebView branch of
        // onClick.
        conditionsWebView.setOnClickListener(this);

        return view;
    }

    /**
     * Any burn gives true. Without one, it needs a user and an accessible gift. A points gift also
     * needs a non-null value no greater than the balance: a balance of 120 against a value of 150
     * gives false, and 150 against 150 gives true. A status gift needs nothing more, and any other
     * nature gives false.
     */
    private boolean canConvert() {
        boolean ret = false;
        if (burn == null) {
            APMUser user = APMServicesPublic.sharedInstance().getUser();
            if (user != null && gift != null) {
                if (gift.isAccessible()) {
                    if (gift.getNature() == APMServicesConfig.APM_GIFT_NATURE_POINTS) {
                        if (gift.getValue() != null && user.getUserBalance() >= gift.getValue()) {
                            ret = true;
                        }
                    } else if (gift.getNature() == APMServicesConfig.APM_GIFT_NATURE_STATUS) {
                        ret = true;
                    }
                }
            }
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * The two states differ only in text and fill color; size, font, border, stroke width and
     * radius come from the same keys. An inactive button is still clickable, and confirmConversion
     * then shows the popup explaining why conversion is not possible.
     */
    private void setConvertButtonState(boolean active) {

        String colorNameIn = null;
        String colorNameOut = null;

        if (active) {
            colorNameIn = APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_COLOR;
            colorNameOut = APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_BACKGROUND_COLOR;
        } else {
            colorNameIn = APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_COLOR_DISABLED;
            colorNameOut = APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_BACKGROUND_COLOR_DISABLED;
        }

        BadgeManagerImpl.applyButtonStyle(convertButton, colorNameIn, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_SIZE, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_FONT, colorNameOut, APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR, APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_RADIUS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title is set once the view exists; updateTitle is inherited from APMFragment.
        updateTitle(Translations.getInstance().getLocalizedString("APMGiftTitle"));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Content is rebuilt on every resume. A burn stored while the fragment was hidden or
        // detached therefore appears when it comes back, and the button state follows the latest
        // balance.
        updateContent();

        // This is enabled only after updateContent has run, so the visibility changes it just made
        // are not animated, while later changes to the scroll content's children are.
        SdkCompat.enableLayoutTransition(layoutContentScrollView);
    }

    /**
     * Order of preference: once a burn exists, the gift's confirm message; otherwise the gift's
     * content; otherwise the section is hidden and emptied. Both texts are parsed as HTML. A burn
     * with no gift always ends in the hidden case.
     */
    private void updateDescription() {
        if (burn != null && gift != null && gift.getConfirmMessage() != null && !gift.getConfirmMessage().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            giftDescription.setText(SdkCompat.fromHtmlCompat(gift.getConfirmMessage()));
        } else if (gift != null && gift.getContent() != null && !gift.getContent().equals("")) {
            descriptionLayout.setVisibility(View.VISIBLE);
            giftDescription.setText(SdkCompat.fromHtmlCompat(gift.getContent()));
        } else {
            descriptionLayout.setVisibility(View.GONE);
            giftDescription.setText("");

        }
    }

    private void updateContent() {

        updateGiftLabel();
        updateDescription();

        // mutate() gives this progress bar its own drawable state, so the color filter does not
        // tint other views that share the same drawable.
        logoProgressBar.getIndeterminateDrawable().mutate().setColorFilter(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_PROGRESS_BAR_COLOR_1), PorterDuff.Mode.SRC_IN);

        // The gift's image takes priority. The burn's image is used only when no gift is set, and
        // with neither set the logo is left as inflated.
        if (gift != null) {
            ImageHelper.showGiftImage(gift, giftLogo, giftLogo.getId(),
                    APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_GIFT_VIEW_LOGO_RADIUS),
                    logoProgressBar, logoProgressBar.getId(),
                    logoEmpty, logoEmpty.getId(), null, -1);
        } else if (burn != null) {
            ImageHelper.showBurnImage(burn, giftLogo, giftLogo.getId(),
                    APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_GIFT_VIEW_LOGO_RADIUS),
                    logoProgressBar, logoProgressBar.getId(),
                    logoEmpty, logoEmpty.getId(), null, -1);
        }

        // Recomputed on each pass, so the button reflects the current balance and whether a burn
        // now exists.
        setConvertButtonState(canConvert());

        // The stock gauge only appears before a conversion, and only when the gift has both a
        // quantity and a total.
        if (burn == null) {
            if (gift != null && gift.getQuantity() != null && gift.getTotal() != null) {
                // Deferred by 400 ms on stockView's message queue. The fallback branch reads
                // stockView.getWidth(), which is zero until the view has been laid out.
                stockView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        float factor = 0;
                        // The cast makes the division floating point: a quantity of 200 and a
                        // total of 50 give 150 / 200 = 0.75. A total above the quantity gives a
                        // negative factor, which is clamped to 0 below.
                        factor = (float)(gift.getQuantity() - gift.getTotal()) / gift.getQuantity();

                        // Clamping to the range 0 to 1 keeps the fill inside the track.
                        if (factor > 1) {
                            factor = 1;
                        }
                        if (factor < 0) {
                            factor = 0;
                        }

                        // Resetting to zero width makes the fill grow from empty on each resume
                        // instead of starting from its last width.
                        stockBar.getLayoutParams().width = 0;
                        stockBar.requestLayout();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // animateWidth sizes stockBar to factor times stockView's width, with
                            // a duration argument of 600. The fallback sets the width in pixels at
                            // once; for example, 0.75 of a 400 px track gives 300.
                            ViewAnimations.animateWidth(stockView, stockBar, factor, 600, false);
                        } else {
                            stockBar.getLayoutParams().width = (int)(factor * stockView.getWidth());
                        }
                    }
                }, 400);
            }
        }

        // The gift's conditions win over the burn's, and either one is used only when non-empty.
        // If neither has text, the whole conditions block is removed from the layout.
        if ((gift != null && gift.getConditions() != null && !gift.getConditions().equals("")) || (burn != null && burn.getConditions() != null && !burn.getConditions().equals(""))) {
            String conditionsStr = null;
            if (gift != null && gift.getConditions() != null && !gift.getConditions().equals("")) {
                conditionsStr = gift.getConditions();
            } else if (burn != null && burn.getConditions() != null && !burn.getConditions().equals("")) {
                conditionsStr = burn.getConditions();
            }

            if (conditionsStr != null) {
                conditionsLayout.setVisibility(View.VISIBLE);
                // The HTML string is loaded with a null base URL, an empty history URL and UTF-8
                // encoding.
                conditionsWebView.loadDataWithBaseURL(null, conditionsStr, "text/html", "utf-8", "");
            } else {
                conditionsLayout.setVisibility(View.GONE);
            }
        } else {
            conditionsLayout.setVisibility(View.GONE);
        }

        // Runs without animation, so a fragment opened with an existing burn, such as from
        // history, shows burned mode at once.
        updateViews(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == convertButton.getId()) {
            // With a burn, the button acts on that burn according to its type. Without one, it
            // starts the conversion of the gift.
            if (burn != null) {
                // Burn types 3 and 4 are used directly, and type 2 opens the burn display. Types 1
                // and 5, and a burn with no type, do nothing on this button.
                if (burn.getType() == null) {
                } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_OBJECT || burn.getType() == APMServicesConfig.APM_GIFT_TYPE_URL) {
                    burn.use(getActivity());
                } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_BARCODE) {
                    if (listener != null) {
                        listener.burnClicked(burn);
                    } else {
                        FragmentNavigator.showBurn(getContainerFragment(), burn, headerVisible);
                    }
                } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_TEXT) {
                } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_EMAIL) {
                }
            } else {
                confirmConversion();
            }
        } else if (v.getId() == mailLayout.getId()) {
            shareByMail();
        } else if (v.getId() == passbookLayout.getId()) {
            sharePassbook();
        } else if (v.getId() == smsLayout.getId()) {
            shareBySms();
        } else if (v.getId() == barcodeImage.getId()) {
            if (listener != null) {
                listener.burnClicked(burn);
            } else {
                FragmentNavigator.showBurn(getContainerFragment(), burn, headerVisible);
            }
        } else if (v.getId() == conditionsToggleLayout.getId()) {
            // Only the WebView is toggled. The conditions layout and its toggle button stay
            // visible, so the text can be reopened.
            if (conditionsWebView.getVisibility() == View.VISIBLE) {
                conditionsWebView.setVisibility(View.GONE);
            } else {
                conditionsWebView.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == conditionsWebView.getId()) {
            conditionsWebView.setVisibility(View.GONE);
        } else if (v.getId() == giftCodeValue.getId() || v.getId() == copyButton.getId()) {
            // The burn's code, the one the code field shows, is preferred over the gift's. The
            // confirmation toast is shown only when one of them was copied.
            if (burn != null && burn.getCode() != null && !burn.getCode().equals("")) {
                SdkCompat.copyToClipboard(getActivity(), burn.getCode());
            } else if (gift != null && gift.getCode() != null && !gift.getCode().equals("")) {
                SdkCompat.copyToClipboard(getActivity(), gift.getCode());
            } else {
                return;
            }
            // Reached only after one of the two codes was copied, because the empty case returns
            // first.
            Toast.makeText(getActivity(), Translations.getInstance().getLocalizedString("APMGiftLabelCopyCodeOk"), Toast.LENGTH_SHORT).show();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Asks for confirmation, then checks availability with the server. When
     * canConvert() is false, it shows the reason as a popup instead.
     */
    private void confirmConversion() {
        // The dialog's left button confirms and its right button cancels with no action. The gift
        // label is HTML, so it is converted to plain text before it is put into the question.
        if (canConvert()) {

            String alertStr = String.format(Translations.getInstance().getLocalizedString("APMGiftMessageAreYouSureConvert"), SdkCompat.fromHtmlCompat(gift.getLabel()).toString());

            AlertDialog.showAlertWithButtons(getActivity(), null, alertStr, Translations.getInstance().getLocalizedString("APMGiftButtonConfirm"), Translations.getInstance().getLocalizedString("APMCommonCancel"), new AlertDialog.ButtonListener() {
                @Override
                public void onLeftClick(BaseDialog baseDialog) {
                    // When there is no network, no request is made and no progress is shown; only
                    // the generic error alert appears.
                    if (CommonUtils.isNetworkAvailable()) {
                        // The progress indicator stays up until a callback hides it, and each
                        // callback hides it only while the fragment is still attached and visible.
                        showProgress();
                        APMServicesGift.giftCheckAvailability(gift, new APMGiftCheckAvailabilityListener() {
                            @Override
                            public void giftCheckAvailabilitySuccess(APMUser user, APMBurn newBurn) {
                                // burn is kept even when the fragment is detached or hidden, so
                                // the next resume shows the burned mode. It must be assigned
                                // before updateViews(true), which reads it to switch from convert
                                // mode to burned mode.
                                burn = newBurn;

                                // The views are only touched while it is still attached and
                                // visible.
                                if (isAttached() && isVisible()) {
                                    hideProgress();
                                    if (listener != null) {
                                        listener.updateUserOk();
                                    }

                                    updateViews(true);
                                }
                            }

                            @Override
                            public void failure(APMException exception) {
                                if (isAttached() && isVisible()) {
                                    hideProgress();
                                    // An invalid token logs the user out instead of showing the
                                    // API error dialog.
                                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                                        APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
                                    } else {
                                        BaseDialog.showApiError(getActivity(), exception);
                                    }
                                }
                            }
                        });
                    } else {
                        BaseDialog.showAlert(getActivity(), null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
                    }
                }
                @Override
                public void onRightClick(BaseDialog baseDialog) {

                }
            }, null, true);

        } else {
            // The not-enough-points texts are the default. They are swapped for the status texts
            // only for a status gift, so an inaccessible gift of any other nature also gets the
            // points texts.
            String titleStr = Translations.getInstance().getLocalizedString("APMGiftPopupNotEnoughPointTitle");
            String alertStr = Translations.getInstance().getLocalizedString("APMGiftPopupNotEnoughPointMessage");

            if (gift.getNature() == APMServicesConfig.APM_GIFT_NATURE_STATUS) {
                titleStr = Translations.getInstance().getLocalizedString("APMGiftPopupNotEnoughStatusTitle");
                alertStr = Translations.getInstance().getLocalizedString("APMGiftPopupNotEnoughStatusMessage");
            }
            AlertDialog.showAlert(getActivity(), titleStr, alertStr, true);
        }
    }

    /**
     * Applies the mode that burn implies. animate is true only right after a live conversion;
     * updateContent passes false. Each branch below only shows views or sets text, and nothing
     * here hides the code, the barcode or the actions again.
     */
    private void updateViews(boolean animate) {

        updateDescription();

        // Once a burn exists, the price fades out but keeps its space, since INVISIBLE is used
        // rather than GONE. A points gift with a value shows it through APMGiftLabelPrice_v2; for
        // example, a value of 150 is passed as the string "150".
        if (giftValue != null) {
            if (burn != null) {
                APMAnimationsUtils.animateHideWithAlpha(giftValue, animate, 300, View.INVISIBLE, null);
            } else if (gift != null && gift.getNature() == APMServicesConfig.APM_GIFT_NATURE_POINTS && gift.getValue() != null) {
                giftValue.setVisibility(View.VISIBLE);
                giftValue.setText(SdkCompat.fromHtmlCompat(String.format(Translations.getInstance().getLocalizedString("APMGiftLabelPrice_v2"), gift.getValue() + "")));
            } else {
                giftValue.setVisibility(View.INVISIBLE);
                giftValue.setText("");
            }
        }

        // Burned mode needs a typed burn. A burn with a null type gets only the price and
        // description updates above.
        if (burn != null && burn.getType() != null) {

            // The title switches to the burn's label when the burn has one.
            updateGiftLabel();

            // The stock gauge is removed from the layout, since GONE is used, once burned mode
            // applies.
            APMAnimationsUtils.animateHideWithAlpha(stockView, animate, 300, View.GONE, null);

            // A text burn swaps the info block for the code block and shows the actions. A barcode
            // burn shows the barcode and the actions and relabels the button. Object and URL burns
            // relabel the button, and URL also shows the actions. An email burn only relabels the
            // button.
            if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_TEXT) {
                showActions(animate);

                showCodeLayout(animate);
            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_BARCODE) {   // barcode
                showBarcode(animate);
                showActions(animate);

                convertButton.setText(Translations.getInstance().getLocalizedString("APMGiftButtonShow"));
            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_OBJECT) {
                convertButton.setText(Translations.getInstance().getLocalizedString("APMGiftButtonUse"));

            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_URL) {
                showActions(animate);
                convertButton.setText(Translations.getInstance().getLocalizedString("APMGiftButtonUse"));

            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_EMAIL) {
                convertButton.setText(Translations.getInstance().getLocalizedString("APMGiftLabelBravo"));

            }

        }
    }

    /**
     * The burn's label comes first, then the gift's. With neither, null is passed to
     * fromHtmlCompat.
     */
    private void updateGiftLabel() {
        String labelStr = null;
        if (burn != null && burn.getLabel() != null) {
            labelStr = burn.getLabel();
        } else if (gift != null && gift.getLabel() != null) {
            labelStr = gift.getLabel();
        }
        giftLabel.setText(SdkCompat.fromHtmlCompat(labelStr));
    }

    private void showCodeLayout(final boolean animate) {
        // The code layout is shown from the hide animation's end callback, so it replaces the info
        // layout instead of appearing beside it while that fades out.
        APMAnimationsUtils.animateHideWithAlpha(infosGiftLayout, animate, 300, View.GONE, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                APMAnimationsUtils.animateShowWithAlpha(codeLayout, animate, 300, null);
            }
        });

        // When the burn has no code, the field keeps whatever text it already holds.
        if (burn.getCode() != null) {
            giftCodeValue.setText(burn.getCode());
        }
    }

    private void showBarcode(boolean animate) {
        // The bitmap is the display's width wide and a third of it high; a 1080 px display gives a
        // 1080 x 360 barcode. The barcode layout is revealed only when generation returns a
        // bitmap.
        barcodeCode.setText(burn.getCode());

        Display display =
                getActivity().getWindowManager().getDefaultDisplay();

        Bitmap bitmap = ImageHelper.createBarcodeBitmap(burn.getCode(), SdkCompat.getDisplayWidth(display), SdkCompat.getDisplayWidth(display) / 3);
        if (bitmap != null) {
            barcodeLayout.setVisibility(View.VISIBLE);
            barcodeImage.setImageBitmap(bitmap);
        }
    }

    private void showActions(boolean animate) {
        // This only ever shows the actions. Screens opened from history keep them hidden whatever
        // the burn type.
        if (!fromHistory) {
            giftActionsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void shareByMail() {
        // false selects the email variant, which has an HTML body and a subject.
        share(false);
    }

    private void sharePassbook() {
    }

    private void shareBySms() {
        // true selects the SMS variant, which has a plain-text body with CRLF line breaks.
        share(true);
    }

    private void share(final boolean sms) {
        // Sharing needs the gift label, the partner label, a burn and its code. If any of them is
        // null, nothing happens and no message is shown.
        if (gift == null || gift.getLabel() == null || gift.getPartnerLabel() == null || burn == null || burn.getCode() == null) {
            return ;
        }
        // Barcode generation and writing to cache run off the UI thread. The composer is opened
        // back on the UI thread below, through the activity taken here, as the fragment may have
        // left its activity by then.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // The subject is formatted with the partner label on the worker thread but is used
                // only by the email branch.
                String subject = String.format(Translations.getInstance().getLocalizedString("APMGiftSubject"), gift.getPartnerLabel());

                String attachedPath = null;
                // Only barcode burns get an attachment. The barcode is regenerated at the same
                // size as on screen and saved to the cache as the code followed by ".png". The
                // path stays null for other types or when generation fails, and the share then
                // goes out without an attachment.
                if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_BARCODE) {
                    Display display =
                            activity.getWindowManager().getDefaultDisplay();
                    Bitmap bitmap = ImageHelper.createBarcodeBitmap(burn.getCode(), SdkCompat.getDisplayWidth(display), SdkCompat.getDisplayWidth(display) / 3);

                    if (bitmap != null) {
                        attachedPath = CommonUtils.saveBitmapToCache(activity, burn.getCode() + ".png", bitmap);
                    }
                }

                final String finalAttachedPath = attachedPath;

                // The composer is opened on the UI thread of the activity captured before the
                // thread started.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String bodyStr = "";

                        if (sms) {

                            // The app name followed by two CRLF pairs fills the message's first
                            // placeholder, then the gift label and the partner label follow. A
                            // text code is appended after the "your code" label, a barcode gets
                            // only its label because the image is attached, and a URL burn gets
                            // its code itself. Other types add nothing.
                            String title = String.format("%1$s\r\n\r\n", CommonUtils.getAppName());
                            bodyStr += String.format(Translations.getInstance().getLocalizedString("APMGiftShareMessage"), title, gift.getLabel(), gift.getPartnerLabel());
                            bodyStr += "\r\n";
                            bodyStr += "\r\n";

                            if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_TEXT) {
                                bodyStr += Translations.getInstance().getLocalizedString("APMGiftLabelYourCode") + " : " + burn.getCode();
                            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_BARCODE) {
                                bodyStr += Translations.getInstance().getLocalizedString("APMGiftLabelYourBarcode");
                            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_URL) {
                                bodyStr += burn.getCode();
                            }

                            bodyStr += "\r\n";
                            bodyStr += "\r\n";

                            // Any exception from the SMS composer is printed and turned into the
                            // generic error alert on the same activity.
                            try {
                                ShareUtils.shareBySms(activity, bodyStr, finalAttachedPath, -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AlertDialog.showAlert(activity, null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
                            }

                        } else {

                            // The email body has the same layout as the SMS one, with the app name
                            // in an h1, <br> line breaks and a text code in bold.
                            String title = String.format("<h1>%1$s</h1>", CommonUtils.getAppName());
                            bodyStr += String.format(Translations.getInstance().getLocalizedString("APMGiftShareMessage"), title, gift.getLabel(), gift.getPartnerLabel());
                            bodyStr += "<br>";
                            bodyStr += "<br>";

                            if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_TEXT) {
                                bodyStr += Translations.getInstance().getLocalizedString("APMGiftLabelYourCode") + " : <b>" + burn.getCode() + "</b>";
                            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_BARCODE) {
                                bodyStr += Translations.getInstance().getLocalizedString("APMGiftLabelYourBarcode");
                            } else if (burn.getType() == APMServicesConfig.APM_GIFT_TYPE_URL) {
                                bodyStr += burn.getCode();
                            }

                            bodyStr += "<br>";
                            bodyStr += "<br>";

                            try {
                                // Any exception from the email composer is printed and shown as
                                // the generic error alert, as in the SMS branch.
                                ShareUtils.shareByEmail(activity, subject, bodyStr, finalAttachedPath, -1);
                            } catch (Exception e) {
                                e.printStackTrace();
                                AlertDialog.showAlert(activity, null, Translations.getInstance().getLocalizedString("APMCommonErrorMessage"), true);
                            }
                        }
                    }
                });
            }
        }).start();

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
