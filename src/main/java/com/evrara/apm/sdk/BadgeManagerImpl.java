/*
 * Holds the settings that style the badge and its larger panel in three layers, and turns raw
 * values into ones Android can use. The constructor fills defaultValues with pixel sizes, color
 * ints, Booleans, Typefaces and layout ids, then loadTheme copies the services theme into
 * themeValues and parses it. Host code overrides keys through the set methods: raw values go to
 * customValues and parsed ones go to mergedValues. get looks in mergedValues, then themeValues,
 * then defaultValues. The static parse methods convert values in place, and the static style
 * methods read the shared instance to style TextViews, lists and scrollbars.
 */
package com.evrara.apm.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMBadgeTheme;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.support.DiagnosticUtils;
import com.evrara.apm.views.APMBadge;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.AppContext;
import com.evrara.apmservices.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Every read goes through get, so a key's runtime type depends on which layer answers. Defaults
 * hold final values as put below, while the other two layers hold whatever their parse left
 * behind, which can include strings the parsers did not touch.
 */
public class BadgeManagerImpl implements APMBadgeManager {
	public APMOnBadgeClickListener onBadgeClickListener;
	private APMOnBadgeBigListener onBadgeBigListener;

	// HashMaps
	private HashMap customValues = new HashMap();
	/**
	 * The parsed copy of the overrides, read first by get. It can differ from customValues once a
	 * parse replaces, removes or clears entries, and set(String) rebuilds it from customValues
	 * before parsing again.
	 */
	private HashMap mergedValues = new HashMap();
	/**
	 * Parsed values from the services theme. loadTheme fills this map and nothing here clears it,
	 * so a key that a later theme map leaves out keeps its earlier value.
	 */
	private HashMap themeValues = new HashMap();
	/**
	 * The last fallback. It is filled only in the constructor and is never passed to parseAll, so
	 * each entry must already be in final form: pixels, color ints, Booleans, Typefaces or layout
	 * ids.
	 */
	private HashMap defaultValues = new HashMap();

	/**
	 * The context argument is used only to read resources for the defaults. The parsers reached
	 * through loadTheme get their context from AppContext instead.
	 */
	public BadgeManagerImpl(Context context) {
		// This runs first, so for any key it also fills, the puts below overwrite its value.
		APMBadgeTheme.initDefaultBadgeTheme(defaultValues, context);
		// Loaded once and shared by the header, button, popup title, popup button, convert button
		// and gift code font keys.
		Typeface tf_header = CommonUtils.getTypeface(context, R.raw.apm_american_typewriter);
		// getDimensionPixelSize already returns whole pixels for this screen, which is what
		// applyTextStyle and the other style helpers pass on as PX. That is why defaults need no
		// parsing.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_WIDTH_STROKE, context.getResources().getDimensionPixelSize(R.dimen.DIP2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER, context.getResources().getDimensionPixelSize(R.dimen.DIP10));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_HEIGHT_NORMAL, context.getResources().getDimensionPixelSize(R.dimen.DIP320));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_HEIGHT_HIGH, context.getResources().getDimensionPixelSize(R.dimen.DIP480));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlackFade));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TITLE_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TITLE_BOTTOM_LINE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TITLE_LEFT_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TITLE_RIGHT_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TITLE_BACKGROUND, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FORM_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR_2, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_WIN_BACKGROUND, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MORE_BACKGROUND, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_LINE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorVioletFade));
		// Layout keys hold resource ids here. A theme or custom value may instead be a layout
		// name, and parseLayout turns that name into an id.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_LINE_VIEW, R.layout.apm_v_line);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CLICK_BACKGROUND_CELL_1, SdkCompat.getColorCompat(context, R.color.apmColorVioletFade2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_PROGRESS_BAR_COLOR_1, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_SELECTED_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_SIZE, context.getResources().getDimensionPixelSize(R.dimen.DIP7));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.DIP4));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_H, context.getResources().getDimensionPixelSize(R.dimen.DIP5));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_V, context.getResources().getDimensionPixelSize(R.dimen.DIP12));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_SCROLLBAR_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_SCROLLBAR_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));

		//Myaccount / Earns
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_NOTIF_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_NOTIF_TEXT_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP14));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_SIZE_2, context.getResources().getDimensionPixelSize(R.dimen.SP14));
		// Booleans are stored boxed. getBool unboxes them, so any key read through it must resolve
		// to a Boolean in some layer.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_CIRCLE_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_LIST_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_DESCRIPTION_ENABLED, false);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_DESCRIPTION_VIEW, R.layout.apm_v_status_description);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_VIEW, R.layout.apm_v_balance);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_FEATURE_VIEW, R.layout.apm_v_feature);
		defaultValues.put(APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_FONT, Typeface.DEFAULT_BOLD);
		defaultValues.put(APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));

		// Multiplying by density gives a Float, not an Integer: at density 2.625 this is 105.0f. A
		// size of 30 at that density reads as 78 through getInt and as 78.75 through getDouble.
		// parseDimension would leave a Float unchanged.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_DAILY_CHALLENGE_PICTO_SIZE, 40 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_GIFTS_PICTO_SIZE, 40 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_STATUS_PICTO_SIZE, 46 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EARNS_PICTO_SIZE, 26 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_BURNS_PICTO_SIZE, 40 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_ACCOUNT_PICTO_SIZE, 36 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_PASSWORD_PICTO_SIZE, 32 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_HOW_WORKS_PICTO_SIZE, 30 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_ABOUT_PICTO_SIZE, 30 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_LOGOUT_PICTO_SIZE, 30 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_DAILY_CHALLENGE_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_GIFTS_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_STATUS_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EARNS_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_BURNS_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_ACCOUNT_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_PASSWORD_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_HOW_WORKS_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_ABOUT_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_LOGOUT_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.DIP18));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_SIZE_2, context.getResources().getDimensionPixelSize(R.dimen.DIP12));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT_2, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_COLOR_2, SdkCompat.getColorCompat(context, R.color.apmColorGrey2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_EARNS_VALUE_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_VIEW, R.layout.apm_v_earn);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_VALUE_ENABLED, true);
		// Unlike the density products above, getDimensionPixelSize gives an Integer, which getInt
		// returns without any truncation.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.DIP10));

		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_ACTION_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_REWARD_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_CLICK_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_CLICK_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP18));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP18));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_PROGRESS_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, android.R.color.transparent));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_WIDTH, context.getResources().getDimensionPixelSize(R.dimen.DIP1));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.DIP5));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_PICTO_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP12));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP18));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		// This is a bare 14. It is not converted to pixels and is not among the keys that
		// parseDimensions lists in this class, so a reader gets 14 as is.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_CONDITION_TEXT_SIZE, 14);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP20));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_FONT, tf_header);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.DIP10));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_COLOR_DISABLED, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_BACKGROUND_COLOR_DISABLED, SdkCompat.getColorCompat(context, R.color.apmColorVioletFade));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP20));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_FONT, tf_header);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGreyBackground));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.DIP10));
		// A switch for the status screen. parseBooleans lists this key, so an override may give it
		// as a string or as 0 or 1.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_SCREEN_STATUS_ENABLED, true);

		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_PICTO_SIZE, context.getResources().getDimensionPixelSize(R.dimen.DIP50));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_PICTO_SELECTED_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_TITLE_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP18));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_TITLE_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_TITLE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_TITLE_SELECTED_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_DESC_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP12));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_DESC_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_DESC_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_DESC_SELECTED_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_STATUS_VIEW_BACKGROUND_SELECTED_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));

		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_PICTO_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP14));
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_PICTO_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_TITLE_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_TITLE_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_TITLE_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_DESC_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP12));
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_DESC_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_DESC_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_GIFT_VIEW_LOGO_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.DIP10));

		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));

		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_1, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_BACKGROUND, SdkCompat.getColorCompat(context, android.R.color.transparent));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_1, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2, SdkCompat.getColorCompat(context, R.color.apmColorBlue2));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_STATUS_TITLE_CENTER_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GLOBAL_SIZE, context.getResources().getDimensionPixelSize(R.dimen.DIP100));
		// Another density product, and so a Float: at density 3 it is 240.0f.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_SIZE, 80 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PICTO_SIZE, context.getResources().getDimensionPixelSize(R.dimen.DIP44));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GIFT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.DIP50));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.DIP16));
		// The stroke is a Float as well. Callers that read it with getInt lose the fraction, so 6
		// at density 2.625 gives 15.75 and then 15.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_STROKE_SIZE, 6 * context.getResources().getDisplayMetrics().density);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_TITLE_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PICTO_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));

		defaultValues.put(APMTheme.APM_THEME_POPUP_TITLE_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP20));
		defaultValues.put(APMTheme.APM_THEME_POPUP_TITLE_TEXT_FONT, tf_header);
		defaultValues.put(APMTheme.APM_THEME_POPUP_TITLE_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_POPUP_DESC_TEXT_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP18));
		defaultValues.put(APMTheme.APM_THEME_POPUP_DESC_TEXT_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_POPUP_DESC_TEXT_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorGrey));
		defaultValues.put(APMTheme.APM_THEME_POPUP_BUTTON_SIZE, context.getResources().getDimensionPixelSize(R.dimen.SP20));
		defaultValues.put(APMTheme.APM_THEME_POPUP_BUTTON_FONT, tf_header);
		defaultValues.put(APMTheme.APM_THEME_POPUP_BUTTON_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		defaultValues.put(APMTheme.APM_THEME_POPUP_BUTTON_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorViolet));
		defaultValues.put(APMTheme.APM_THEME_POPUP_BUTTON_RADIUS, context.getResources().getDimensionPixelSize(R.dimen.DIP10));

		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FONT, Typeface.DEFAULT);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FONT_BOLD, Typeface.DEFAULT_BOLD);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FONT_HEADER, tf_header);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON, tf_header);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_SMALL, context.getResources().getDimensionPixelSize(R.dimen.SP12));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_MEDIUM, context.getResources().getDimensionPixelSize(R.dimen.SP16));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH, context.getResources().getDimensionPixelSize(R.dimen.SP18));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HEADER, context.getResources().getDimensionPixelSize(R.dimen.SP20));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_BUTTON, context.getResources().getDimensionPixelSize(R.dimen.SP20));
		// A plain 0 means zero pixels without any conversion, so buttons draw no border stroke
		// unless a theme or override sets one.
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE, 0);
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER, context.getResources().getDimensionPixelSize(R.dimen.DIP10));
		defaultValues.put(APMTheme.APM_THEME_BADGE_BIG_BUTTON_TEXT_COLOR, SdkCompat.getColorCompat(context, android.R.color.white));
		// Feature switches. parseBooleans lists each of these keys through the one at 249, so a
		// theme or custom value may give them as "true"/"false", "1"/"0" or the integers 1/0.
		defaultValues.put(APMTheme.APM_THEME_FEATURE_CONVERT, true);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_LAST_EARNS, true);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_LAST_BURNS, true);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_EDIT_ACCOUNT, false);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_EDIT_PASSWORD, false);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_ABOUT, true);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_LOGOUT, false);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_UNSUBSCRIBE, false);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_HOW_WORKS, true);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_HOW_WORKS_AUTO, true);
		defaultValues.put(APMTheme.APM_THEME_FEATURE_HOW_WORKS_NOT_CONNECTED_ON_CLICK, true);
		defaultValues.put(APMTheme.APM_THEME_BADGE_AUTO, true);

		// This one is keyed by a literal string instead of an APMTheme constant, and it is stored
		// as a Float. getDouble widens it to about 0.10000000149, and getInt truncates it to 0.
		defaultValues.put("BADGE_BIG_HOME_MESSAGE_DELAY_PLUS", 0.1f);

		// The walkthrough, status, gift, balance, vibrate and sound switches below are all in
		// parseBooleans too.
		defaultValues.put(APMTheme.APM_THEME_WALKTHROUGH_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_WALKTHROUGH_BACKGROUND_COLOR, SdkCompat.getColorCompat(context, R.color.apmColorBlackFade));

		defaultValues.put(APMTheme.APM_THEME_STATUS_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_GIFT_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_BALANCE_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_VIBRATE_ENABLED, true);
		defaultValues.put(APMTheme.APM_THEME_SOUND_ENABLED, true);

		// This runs after every default is in place. If the services return no theme, themeValues
		// stays empty and lookups go from the overrides straight to the defaults.
		loadTheme();
	}

	// attributes modification interface
	@Override
	public void set(String key, Object value) {
		// The raw value goes to both maps. The typed setters below then parse only the
		// mergedValues copy, so customValues keeps exactly what the caller passed.
		customValues.put(key, value);
		// The value is written as given and no parse runs. An Integer dimension set this way stays
		// unscaled until a later set(String) parses mergedValues again.
		mergedValues.put(key, value);
	}

	@Override
	public void setColor(String key, Object value) {
		set(key, value);
		// A string starting with "#" becomes a color int in mergedValues, or black if
		// Color.parseColor rejects it. Any other value is left as given.
		parseColor(mergedValues, key);
	}

	@Override
	public void setDimension(String key, Object value) {
		set(key, value);
		// For an Integer 10 with an APMFactor of 1 at density 2, mergedValues gets 20 while
		// customValues keeps 10. A String is removed from mergedValues, so get falls back to the
		// theme or the default.
		parseDimension(mergedValues, key);
	}

	@Override
	public void setTypeface(String key, Object value) {
		set(key, value);
		// A name is resolved to a Typeface, and an Integer is loaded as a raw resource id. The
		// Integer path can throw out of this call, because only the String path has a catch.
		parseTypeface(mergedValues, key);
	}

	@Override
	public void setBoolean(String key, Object value) {
		set(key, value);
		// Only "true", "1", "false", "0", 1 and 0 are accepted. Anything else, such as "yes" or 2,
		// is removed from mergedValues so the lookup falls through, while customValues still holds
		// it.
		parseBoolean(mergedValues, key);
	}

	@Override
	public void setLayout(String key, Object value) {
		set(key, value);
		// A layout name is turned into a resource id. A name that cannot be resolved stores -1,
		// which get returns as is instead of falling back to the theme or default.
		parseLayout(mergedValues, key);
	}

	/**
	 * Takes a JSON object of overrides. Unlike the single-key setters, it parses every custom key
	 * again, not only the keys in this call.
	 */
	@Override
	public void set(String jsonString) {
		// Catches failures in stringToMap or the copies. If the JSON cannot be turned into a map,
		// none of the three maps is changed. Parse errors are handled inside parseAll and do not
		// reach this catch.
		try {
			// apply all values on map
			HashMap map = CommonUtils.stringToMap(jsonString);
			// Keys from earlier calls that are not in this JSON stay in customValues, so
			// successive calls add to the overrides instead of replacing them.
			customValues.putAll(map);
			// All of customValues is copied back over mergedValues before parsing, so every custom
			// key starts again from its raw form. Integer dimensions are scaled by parseDimension
			// on every pass, so re-parsing an already scaled value would multiply it again (10
			// becomes 20, then 40 at density 2). Keys that an earlier parse removed or cleared
			// also come back this way.
			mergedValues.putAll(customValues);

			// parse values
			parseAll(mergedValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void removeForKey(String key) {
		// The key is removed from both maps, so a later set(String) does not bring it back. get
		// then answers from the theme or the defaults.
		customValues.remove(key);
		mergedValues.remove(key);
	}

	// attributes retreival interface
	@Override
	public Object get(String key) {
		// custom values first
		Object value = mergedValues.get(key);
		// An entry mapped to null counts as missing and falls through, just like an absent key.
		if (value != null) return value;

		// then the theme from the services
		value = themeValues.get(key);
		if (value != null) return value;

		// then the defaults
		return defaultValues.get(key);
	}

	/**
	 * A key with no value in any layer returns null. A value that is not a String throws
	 * ClassCastException.
	 */
	@Override
	public String getString(String key) {return (String)get(key);}
	/**
	 * The result is unboxed, so a key with no value anywhere throws NullPointerException. A
	 * non-Boolean throws ClassCastException, and that includes a string such as "true" that was
	 * never parsed.
	 */
	@Override
	public boolean getBool(String key) {return (boolean)get(key);}
	/**
	 * Fractions are truncated toward zero, so a Float of 78.75 returns 78 and a Double of -1.5
	 * returns -1. The last cast unboxes an Integer, so null or any other type throws there.
	 */
	@Override
	public int getInt(String key) {
		// available types: Integer, Float, Double
		Object value = get(key);
		if (value instanceof Integer)
			return (int)value;
		if (value instanceof Float)
			return (int)(float)value;
		if (value instanceof Double)
			return (int)(double)value;
		return (int)value;
	}
	/**
	 * Values are widened, not truncated, so the density-based Float defaults keep their fractions:
	 * 78.75 returns 78.75. Null or any other type throws at the last cast.
	 */
	@Override
	public double getDouble(String key) {
		// available types: Float, Integer, Double
		Object value = get(key);
		if (value instanceof Double)
			return (double)value;
		if (value instanceof Float)
			return (double)(float)value;
		if (value instanceof Integer)
			return (double)(int)value;
		return (double)value;
	}
	/**
	 * This works only once a font key holds a Typeface, either from the defaults or from a parse.
	 * A String still sitting in the winning layer throws ClassCastException.
	 */
	@Override
	public Typeface getTypeface(String key) {return (Typeface)get(key);}

	// refresh the theme
	@Override
	public void refresh(Context context) {
		// If the version check fails, this does nothing. Otherwise the shared instance is fetched
		// with this context and asked to refresh the badge theme.
		if (APMImpl.isVersionApiEnough()) {
			APMImpl.sharedInstancePrivate(context).refreshBadgeTheme();
		}
	}

	@Override
	public void moveBadge(int toCoord, int toTop, boolean animated, long animationDelay, APMAnimationListener listener) {
		// The badge is fetched from the shared instance rather than kept here. When there is no
		// badge, the call does nothing and never reaches the listener.
		APMBadge badge = APMImpl.sharedInstancePrivate().getBadge();
		if (badge != null) {
			// All five arguments are passed through unchanged.
			badge.moveUnsupported(toCoord, toTop, animated, animationDelay, listener);
		}
	}

	@Override
	public APMOnBadgeClickListener getOnBadgeClickListener() {
		return onBadgeClickListener;
	}

	@Override
	public void setOnBadgeClickListener(APMOnBadgeClickListener listener) {
		onBadgeClickListener = listener;
	}

	@Override
	public APMOnBadgeBigListener getOnBadgeBigListener() {
		return onBadgeBigListener;
	}

	@Override
	public void setOnBadgeBigListener(APMOnBadgeBigListener listener) {
		onBadgeBigListener = listener;
	}

	@Override
	public boolean isBadgeBigOpened() {
		// This reads state kept by the shared instance: any non-null dialog field counts as open.
		return (APMImpl.sharedInstancePrivate().m_dialog != null);
	}

	/**
	 * This is public and can run again. putAll merges the new theme over the existing themeValues,
	 * and parseAll then runs over the whole map, not only the keys that just arrived.
	 */
	public void loadTheme() {
		HashMap themeMap = APMServicesPublic.sharedInstance().getTheme();
		if (themeMap != null) {
			// apply values
			themeValues.putAll(themeMap);

			// parse values
			parseAll(themeValues);
		}
	}

	// parse
	public static void parseAll(HashMap map)
	{
		// The passes run in a fixed order. Colors are parsed over every key, then dimensions,
		// fonts, booleans and layouts over their own key lists. Because the color pass sees every
		// key, a "#" string under a dimension key is already an Integer when parseDimensions runs,
		// and it gets scaled.
		try
		{
			// parse values
			parseColors(map);
			parseDimensions(map);
			parseFonts(map);
			parseBooleans(map);
			parseLayouts(map);
		}
		catch(Exception e)
		{
			// The exception is logged and swallowed here, so callers such as set(String) and
			// loadTheme never see it.
			e.printStackTrace();

			// safe mode, remove map values
			DiagnosticUtils.logIfEnabled("Error when parseAll()", Log.ERROR, true);
			// Any exception that escapes a single parser empties the whole map. For themeValues,
			// every theme value is lost and lookups fall to the defaults. For mergedValues, the
			// raw overrides still sit in customValues and come back on the next set(String).
			map.clear();
		}
	}

	public static void parseColors(HashMap map)
	{
		// Each put in parseColor replaces the value of a key already in the map. That is not a
		// structural change to a HashMap, so writing while iterating the entry set does not throw
		// ConcurrentModificationException.
		Set<Map.Entry> set = map.entrySet();
		for(Map.Entry entry : set)
			parseColor(map, (String)entry.getKey());
	}

	public static void parseColor(HashMap map, String key)
	{
		Object value = map.get(key);
		// Integers and other types are kept unchanged, so a color already given as an int passes
		// through.
		if (value instanceof String)
		{
			String value_string = (String)value;
			// The empty-string check guards substring, which would throw on "". A string without a
			// leading "#" is left as a string, and getInt on it later throws.
			if (!(value_string.equals("")) && value_string.substring(0,1).equals("#"))
			{
				// Black is the fallback when parseColor rejects the text, for example "#12" or
				// "#xyz". The key still gets an int in that case, so it never falls back to the
				// theme or the default.
				int value_int = Color.BLACK;
				try
				{
					value_int = Color.parseColor(value_string);
				}
				catch (Exception e)
				{
					e.printStackTrace();

					// safe mode, fall back to black
					DiagnosticUtils.logIfEnabled("Error when parseColor(" + key + ")", Log.ERROR, true);
				}

				map.put(key, value_int);
			}
		}
	}

	/**
	 * Only the keys listed here, plus those that APMBadgeTheme.parseTypefaces handles, are
	 * converted. A font string under any other key stays a string.
	 */
	public static void parseFonts(HashMap map)
	{
		// Fonts
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_FONT_BOLD);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_FONT_HEADER);

		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_FONT_2);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_FONT);

		// status view
		parseTypeface(map, APMTheme.APM_THEME_STATUS_VIEW_TITLE_FONT);
		parseTypeface(map, APMTheme.APM_THEME_STATUS_VIEW_DESC_FONT);

		// gift view
		parseTypeface(map, APMTheme.APM_THEME_GIFT_VIEW_TITLE_FONT);
		parseTypeface(map, APMTheme.APM_THEME_GIFT_VIEW_DESC_FONT);

		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_FONT);
		parseTypeface(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_FONT);

		parseTypeface(map, APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_FONT);
		parseTypeface(map, APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_FONT);

		parseTypeface(map, APMTheme.APM_THEME_POPUP_TITLE_TEXT_FONT);
		parseTypeface(map, APMTheme.APM_THEME_POPUP_DESC_TEXT_FONT);
		parseTypeface(map, APMTheme.APM_THEME_POPUP_BUTTON_FONT);

		// now, next SDK Fonts...
		APMBadgeTheme.parseTypefaces(map);
	}

	public static void parseTypeface(HashMap map, String key)
	{
		Object value = map.get(key);
		// Typeface values, whether from the defaults or a previous parse, match neither branch and
		// are left alone.
		if (value instanceof String) // name of system font, or raw font
		{
			String name = (String)value;

			Typeface value_typeface;
			// The two names are matched exactly and case-sensitively, so "Default" goes through
			// the resource lookup instead.
			if (name.equals("default"))
				value_typeface = Typeface.DEFAULT;
			else if (name.equals("default_bold"))
				value_typeface = Typeface.DEFAULT_BOLD;
			else
			{
				// This is set before the try, so any failure below leaves the plain default
				// typeface.
				value_typeface = Typeface.DEFAULT;
				try
				{
					// If getContext returns null, the next line throws and the catch applies.
					Context context = AppContext.getInstance().getContext();
					Resources resources = context.getResources();

					// name to ID
					int id = resources.getIdentifier(name, "raw", context.getPackageName());

					// ID to ID 2
					TypedValue item = new TypedValue();
					// resolveRefs is true, so if the id points at another resource, the TypedValue
					// ends at the final one, and its resourceId is the one that gets loaded.
					resources.getValue(id, item, true);
					id = item.resourceId;

					// get fonts
					value_typeface = CommonUtils.getTypeface(context, id);
				}
				catch (Exception e)
				{
					e.printStackTrace();

					// safe mode, keep the default typeface
					DiagnosticUtils.logIfEnabled("Error when parseTypeface(" + key + ")", Log.ERROR, true);
				}
			}

			// The String is replaced by the chosen typeface even after a failure, so this key no
			// longer falls back to the theme or the default.
			map.put(key, value_typeface);
		}
		else if (value instanceof Integer) // ID of raw font
		{
			// Unlike the String branch, this lookup has no catch. A failure here propagates, and
			// inside parseAll it empties the whole map.
			int id = (int)value;

			// get fonts
			Context context = AppContext.getInstance().getContext();
			Typeface value_typeface = CommonUtils.getTypeface(context, id);
			map.put(key, value_typeface);
		}
	}

	/**
	 * Only the keys listed here, plus those that APMBadgeTheme.parseDimensions handles, are
	 * scaled. An Integer under any other key stays as given.
	 */
	public static void parseDimensions(HashMap map)
	{
		// Dimensions
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_HEIGHT_NORMAL);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_HEIGHT_HIGH);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_RADIUS);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_H);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_PAGER_INDICATOR_MARGIN_V);

		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_WIDTH);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_AVAILABLE_BORDER_RADIUS);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GLOBAL_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_CIRCLE_GIFT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_CIRCLE_TEXT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_STROKE_SIZE);

		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_SMALL);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_MEDIUM);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HEADER);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_BUTTON);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_WIDTH_STROKE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER);

		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_TEXT_SIZE_2);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_DAILY_CHALLENGE_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_GIFTS_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_STATUS_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EARNS_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_BURNS_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_ACCOUNT_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_PASSWORD_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_HOW_WORKS_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_ABOUT_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_LOGOUT_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_TEXT_SIZE_2);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_RADIUS);

		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_STATUS_TEXT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_STATUS_GIFT_VIEW_GIFT_TEXT_SIZE);

		// status view
		parseDimension(map, APMTheme.APM_THEME_STATUS_VIEW_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_STATUS_VIEW_TITLE_SIZE);
		parseDimension(map, APMTheme.APM_THEME_STATUS_VIEW_DESC_SIZE);

		// gift view
		parseDimension(map, APMTheme.APM_THEME_GIFT_VIEW_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_GIFT_VIEW_TITLE_SIZE);
		parseDimension(map, APMTheme.APM_THEME_GIFT_VIEW_DESC_SIZE);
		parseDimension(map, APMTheme.APM_THEME_GIFT_VIEW_LOGO_RADIUS);

		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_DESC_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TEXT_POINTS_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_PICTO_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_ABOUT_TEXT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_BUTTON_CONVERT_RADIUS);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_TITLE_CODE_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_SIZE);
		parseDimension(map, APMTheme.APM_THEME_BADGE_BIG_GIFT_CODE_RADIUS);

		parseDimension(map, APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_TITLE_SIZE);
		parseDimension(map, APMTheme.APM_THEME_STATUS_DESCRIPTION_VIEW_DESC_SIZE);

		parseDimension(map, APMTheme.APM_THEME_POPUP_TITLE_TEXT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_POPUP_DESC_TEXT_SIZE);
		parseDimension(map, APMTheme.APM_THEME_POPUP_BUTTON_SIZE);
		parseDimension(map, APMTheme.APM_THEME_POPUP_BUTTON_RADIUS);

		// now, next SDK Dimensions...
		APMBadgeTheme.parseDimensions(map);
	}

	public static void parseDimension(HashMap map, String key)
	{
		Object value = map.get(key);
		// Only Integers are scaled. Float and Double values, such as the density-based defaults,
		// pass through untouched.
		if (value instanceof Integer) // dimension
		{
			try
			{
				Integer value_integer = (Integer) value;
				// The 1.0 start is overwritten as soon as the resource is read. If getValue throws
				// instead, the catch keeps the raw value, so this start never reaches the product.
				float factor = 1.0f;
				TypedValue outValue = new TypedValue();
				// A null context makes the next line throw, and the raw value is kept.
				Context context = AppContext.getInstance().getContext();
				context.getResources().getValue(R.dimen.APMFactor, outValue, true);
				factor = outValue.getFloat();
				// Pixels are value × APMFactor × density, truncated. For example, 10 with a factor
				// of 1.5 at density 3 gives 45, and 7 with a factor of 1 at density 2.625 gives
				// 18.375, so 18.
				int value_int = (int) (value_integer * factor * context.getResources().getDisplayMetrics().density);
				// The scaled int replaces the raw one, so running this twice on the same entry
				// scales it twice.
				map.put(key, value_int);
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// safe mode, keep the raw value
				DiagnosticUtils.logIfEnabled("Error when parseDimension(" + key + ")", Log.ERROR, true);
			}
		}
		else if (value instanceof String)
		{
			// safe mode, drop the value
			map.remove(key);
			// Removing the key lets get fall back to the theme or the default instead of returning
			// a String that getInt cannot read.
			DiagnosticUtils.logIfEnabled("Error when parseDimension(" + key + ") - value is String", Log.ERROR, true);
		}
	}

	/**
	 * Boolean values already in the map match neither branch in parseBoolean and are kept.
	 */
	public static void parseBooleans(HashMap map)
	{
		// Booleans
		parseBoolean(map, APMTheme.APM_THEME_BADGE_AUTO);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_CIRCLE_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_LIST_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_VALUE_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_CLICK_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_CLICK_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_SCREEN_STATUS_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BADGE_BIG_CIRCLE_STATUS_TITLE_CENTER_ENABLED);

		parseBoolean(map, APMTheme.APM_THEME_STATUS_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_GIFT_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_BALANCE_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_WALKTHROUGH_ENABLED);

		parseBoolean(map, APMTheme.APM_THEME_FEATURE_CONVERT);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_LAST_EARNS);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_LAST_BURNS);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_EDIT_ACCOUNT);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_EDIT_PASSWORD);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_ABOUT);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_LOGOUT);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_HOW_WORKS);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_HOW_WORKS_AUTO);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_HOW_WORKS_NOT_CONNECTED_ON_CLICK);
		parseBoolean(map, APMTheme.APM_THEME_FEATURE_UNSUBSCRIBE);

		parseBoolean(map, APMTheme.APM_THEME_VIBRATE_ENABLED);
		parseBoolean(map, APMTheme.APM_THEME_SOUND_ENABLED);

		// now, next SDK Booleans...
		APMBadgeTheme.parseBooleans(map);
	}

	public static void parseBoolean(HashMap map, String key)
	{
		Object value = map.get(key);
		if (value instanceof String) // "true"/"1" or "false"/"0"
		{
			String value_string = (String)value;
			// Matching is exact, so "TRUE" or " true" is neither accepted form and the key is
			// removed.
			if (value_string.equals("true") || value_string.equals("1"))
				map.put(key, true);
			else if (value_string.equals("false") || value_string.equals("0"))
				map.put(key, false);
			else
				map.remove(key);
		}
		else if (value instanceof Integer)
		{
			Integer value_int = (Integer)value;
			// Any other integer, such as 2 or -1, removes the key. Float and Double values are not
			// checked and stay as they are.
			if (value_int == 1)
				map.put(key, true);
			else if (value_int == 0)
				map.put(key, false);
			else
				map.remove(key);
		}
	}

	/**
	 * These five keys are all that this method covers. An Integer already stored under one of them
	 * is taken as a layout id and kept.
	 */
	public static void parseLayouts(HashMap map)
	{
		parseLayout(map, APMTheme.APM_THEME_BADGE_BIG_LINE_VIEW);
		parseLayout(map, APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_DESCRIPTION_VIEW);
		parseLayout(map, APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_BALANCE_VIEW);
		parseLayout(map, APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_FEATURE_VIEW);
		parseLayout(map, APMTheme.APM_THEME_BADGE_BIG_EARNS_EARN_VIEW);
	}

	public static void parseLayout(HashMap map, String key)
	{
		Object value = map.get(key);
		if (value instanceof String) // name of a layout resource
		{
			String name = (String)value;

			// -1 is what a failed lookup stores. Unlike a removed key, it sits in front of the
			// theme and default values, so get returns -1.
			int value_int = -1;
			try
			{
				Context context = AppContext.getInstance().getContext();
				Resources resources = context.getResources();

				// name to ID
				int id = resources.getIdentifier(name, "layout", context.getPackageName());

				// ID to ID 2
				TypedValue item = new TypedValue();
				resources.getValue(id, item, true);
				value_int = item.resourceId;
			}
			catch (Exception e)
			{
				e.printStackTrace();

				// safe mode, store -1
				DiagnosticUtils.logIfEnabled("Error when parseLayout(" + key + ")", Log.ERROR, true);
			}

			// Every String under these keys ends as an int, so parseLayout never removes a key.
			map.put(key, value_int);
		}
	}

	// apply style
	public static void styleTitle(TextView textView)
	{
		// Like every style helper here, this reads the shared badge manager from APMImpl, not a
		// passed instance, so values set on another BadgeManagerImpl have no effect on it.
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
		applyTextStyle(textView, APMTheme.APM_THEME_BADGE_BIG_TITLE_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HEADER, APMTheme.APM_THEME_BADGE_BIG_FONT_HEADER);

		int width = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_WIDTH_STROKE);
		// The title corners use 70% of the badge corner radius, truncated: 20 px gives 14, and 27
		// px gives 18.9, so 18.
		int radius = (int)(badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER) * 0.7f);
		int color_background = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_TITLE_BACKGROUND);
		// The same title background color is passed twice: once right after the stroke width and
		// once as the last argument.
		CommonUtils.setRoundedBackground(textView, width, color_background, radius, radius, 0f, 0f, color_background);
	}

	public static void styleSmallText(TextView editText)
	{
		// Small, medium and high text share the default text color and the body font and differ
		// only in their size key.
		applyTextStyle(editText, APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_SMALL, APMTheme.APM_THEME_BADGE_BIG_FONT);
	}

	public static void styleMediumText(TextView editText)
	{
		applyTextStyle(editText, APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_MEDIUM, APMTheme.APM_THEME_BADGE_BIG_FONT);
	}

	public static void styleHighText(TextView editText)
	{
		applyTextStyle(editText, APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH, APMTheme.APM_THEME_BADGE_BIG_FONT);
	}

	public static void styleFormField(Context context, TextView textView)
	{
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
		applyTextStyle(textView, APMTheme.APM_THEME_BADGE_BIG_FORM_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH, APMTheme.APM_THEME_BADGE_BIG_FONT);
		// The hint uses the default text color, while typed text uses the form text color set just
		// above.
		textView.setHintTextColor(badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR));
		// The border width comes from a fixed resource, not from the theme. The border color,
		// corner radius and fill come from the badge keys.
		CommonUtils.setRoundedBackground(textView, context.getResources().getDimensionPixelSize(R.dimen.DIP1), badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR), badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER), badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
	}

	public static void styleButton(TextView textView)
	{
		// The border color and stroke width come from the general badge keys. The stroke defaults
		// to 0, so no border shows unless a theme or override sets one.
		applyButtonStyle(textView, APMTheme.APM_THEME_BADGE_BIG_BUTTON_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_BUTTON, APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON
			, APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND, APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR, APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE, APMTheme.APM_THEME_BADGE_BIG_BUTTON_RADIUS_CORNER);
	}

	public static void stylePopupButton(TextView textView)
	{
		// This differs from styleButton only in the popup color, size, font, background and radius
		// keys. It shares the border color and stroke width keys with styleButton.
		applyButtonStyle(textView, APMTheme.APM_THEME_POPUP_BUTTON_COLOR, APMTheme.APM_THEME_POPUP_BUTTON_SIZE, APMTheme.APM_THEME_POPUP_BUTTON_FONT
			, APMTheme.APM_THEME_POPUP_BUTTON_BACKGROUND_COLOR, APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR, APMTheme.APM_THEME_BADGE_BIG_BUTTON_WIDTH_STROKE, APMTheme.APM_THEME_POPUP_BUTTON_RADIUS);
	}

	public static void styleDialogTexts(TextView editText, TextView button, TextView button2)
	{
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();

		// editText and button2 may be null and are then skipped. button goes to applyTextStyle
		// without a check and must not be null.
		if (editText != null)
			editText.setTextColor(badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR));

		// The dialog button gets the high text size with the button font, but the default text
		// color instead of the button text color.
		applyTextStyle(button, APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH, APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON);

		if (button2 != null)
			button2.setTextColor(badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR));
	}

	public static void styleHighlightedText(TextView textView)
	{
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
		// The usual scheme is inverted: the popup background color becomes the text color and the
		// button background becomes the fill. With the defaults, the text is white.
		applyTextStyle(textView, APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH, APMTheme.APM_THEME_BADGE_BIG_FONT);
		textView.setBackgroundColor(badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_BUTTON_BACKGROUND));
	}

	public static void styleListScrollbar(Context context, AbsListView listView, boolean adjustPadding)
	{
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();

		// The list background is always transparent, and the gradient color is passed as 0. Only
		// the two scrollbar colors and the cell selector come from the theme.
		int color_background = SdkCompat.getColorCompat(context, android.R.color.transparent);
		int color_scrollbar = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_SCROLLBAR_COLOR);
		int color_scrollbar_background = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_SCROLLBAR_BACKGROUND_COLOR);
		int color_gradient = 0;
		int color_selector = badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_CLICK_BACKGROUND_CELL_1);

		CommonUtils.styleListView(context, listView, color_background, color_scrollbar, color_scrollbar_background, color_gradient, adjustPadding, color_selector);
	}

	public static void styleScrollbar(Context context, View scrollView)
	{
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
		// Plain views get the same two scrollbar colors as lists, but no background or selector
		// changes.
		CommonUtils.styleScrollBars(context, scrollView, badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_SCROLLBAR_COLOR), badgeManager.getInt(APMTheme.APM_THEME_BADGE_BIG_SCROLLBAR_BACKGROUND_COLOR));
	}

	public static void applyTextStyle(TextView textView, String id_color, String id_size, String id_font)
	{
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
		// Each color key must hold an int in the winning layer by now. A color String that
		// parseColor skipped, such as one without "#", throws ClassCastException here.
		textView.setTextColor(badgeManager.getInt(id_color));
		// A font key that still holds a String in the winning layer throws ClassCastException
		// here.
		textView.setTypeface(badgeManager.getTypeface(id_font));
		// Sizes are stored in pixels, either by getDimensionPixelSize in the defaults or by
		// parseDimension, so they are applied as PX. An sp or dp unit here would scale them a
		// second time.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, badgeManager.getInt(id_size));
	}

	public static void applyButtonStyle(TextView textView, String id_color, String id_size, String id_font, String id_background, String id_border_color, String id_width, String id_radius)
	{
		BadgeManagerImpl badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
		applyTextStyle(textView, id_color, id_size, id_font);
		// The width, border color, radius and background are all read with getInt, so Float values
		// are truncated and each key must resolve to a number. They are passed in that order:
		// width, border, radius, background.
		CommonUtils.setRoundedBackground(textView, badgeManager.getInt(id_width), badgeManager.getInt(id_border_color), badgeManager.getInt(id_radius), badgeManager.getInt(id_background));
	}
}
