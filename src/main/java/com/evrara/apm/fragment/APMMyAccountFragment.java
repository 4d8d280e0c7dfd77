/*
 * Builds a scrollable screen with a balance header, a status and gift progress block, a status
 * description and a column of ten tappable feature rows. During creation, theme flags and service
 * data are read into a list with one slot per row; each slot holds a row map, or an empty string
 * when the row is turned off. On each resume that list is walked alongside the matching views to
 * show, hide and bind the rows. Taps on a row, or on the status or gift part of the progress
 * block, go through small action methods. Each method hands off to the optional listener when one
 * is set, and otherwise navigates inside the container fragment or handles the action itself.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.dialog.AlertDialog;
import com.evrara.apm.dialog.BaseDialog;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apm.views.balance.APMBalanceView;
import com.evrara.apm.views.feature.APMFeatureView;
import com.evrara.apm.views.status_description.APMStatusDescriptionView;
import com.evrara.apm.views.status_gift_progress.APMStatusGiftProgressView;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.howworks.APMListHowWorks;
import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.model.status.APMUserStatuses;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.APMServicesApplicationAppsmiles;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;
import com.evrara.apmservices.utils.howworks.HowWorksManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Relies on APMFragment for headerVisible, getContainerFragment, updateTitle,
 * getPageAndPushAboutFragment and the fallback onClick. The fragment is registered as both the
 * click and the touch listener of every feature row.
 */
public class APMMyAccountFragment extends APMFragment {

	// ====== Listener ======

	public interface APMMyAccountFragmentListener {

		/**
		 * Called by openGifts, both from the gifts row and from the gift part of the progress
		 * block. When set, it replaces the built-in gifts navigation.
		 */
		public void convertClicked();

		public void lastEarnsClicked();

		/**
		 * Only reached when the program's partner level is not 1. At level 1 the burns action is
		 * launched directly and the listener is never consulted.
		 */
		public void lastBurnsClicked();

		public void editAccountClicked();

		public void editPasswordClicked();

		public void aboutClicked();

		/**
		 * The how-works row is shown only when its theme flag was on and a non-empty how-works
		 * list existed at creation. When a listener handles this, the network check of the
		 * built-in path is skipped.
		 */
		public void howWorksClicked();

		/**
		 * Called only after the user confirms the logout dialog, in place of the built-in
		 * userLogout call.
		 */
		public void logoutClicked();

		/**
		 * Fired by the first row, which shows the daily challenge and appears only when generosity
		 * data was available at creation.
		 */
		public void nextEarnClicked();

		/**
		 * Fired from the status row or from the status part of the progress block. With a listener
		 * set, the theme flag that gates the built-in status screen is not checked.
		 */
		public void statusClicked();

	}

	// ====== Fields ======

	private ScrollView scrollView;

	private APMBalanceView balanceView;

	private APMStatusGiftProgressView giftProgressView;

	private APMStatusDescriptionView statusDescriptionView;

	/**
	 * The ten rows, in the order used by featureData. Index i of one must match index i of the
	 * other, because onResume pairs them by position.
	 */
	private APMFeatureView[] featureViews;

	private APMFeatureView nextEarnFeatureView;

	private APMFeatureView giftsFeatureView;

	private APMFeatureView statusFeatureView;

	private APMFeatureView lastEarnsFeatureView;

	private APMFeatureView lastBurnsFeatureView;

	private APMFeatureView editAccountFeatureView;

	private APMFeatureView editPasswordFeatureView;

	private APMFeatureView howWorksFeatureView;

	private APMFeatureView aboutFeatureView;

	private APMFeatureView logoutFeatureView;

	/**
	 * Filled once in onCreate with ten entries. Each entry is either a map from createFeatureData
	 * or an empty string meaning the row is hidden.
	 */
	private ArrayList featureData;

	/**
	 * The map bound to the first row. It is the only map that carries the extra show_notif entry.
	 */
	private HashMap dailyChallengeData;

	private HashMap giftsData;

	private HashMap statusData;

	private HashMap lastEarnsData;

	private HashMap lastBurnsData;

	private HashMap editAccountData;

	private HashMap editPasswordData;

	private HashMap howWorksData;

	private HashMap aboutData;

	private HashMap logoutData;

	/**
	 * Optional and read at click time, so it can be set after the view exists. When it is null,
	 * each action falls back to FragmentNavigator or its own handling.
	 */
	private APMMyAccountFragmentListener listener;

	public void setListener(APMMyAccountFragmentListener listener) {
		this.listener = listener;
	}

	// ====== Lifecycle ======

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Row data is computed once per instance, so theme or service changes made after creation
		// are only picked up by a new fragment. onResume depends on this list being filled before
		// the first bind.
		this.buildFeatureData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.apm_f_my_account, container, false);

		this.scrollView = (ScrollView) view.findViewById(R.id.ScrollView);
		BadgeManagerImpl.styleScrollbar(view.getContext(), this.scrollView);

		this.balanceView = (APMBalanceView) view.findViewById(R.id.APMBalanceView);
		// The balance is refreshed only when the view is shown. When the theme disables it, GONE
		// removes it from the layout entirely.
		if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_BALANCE_ENABLED)) {
			this.balanceView.setVisibility(View.VISIBLE);
			this.balanceView.updateBalance();
		} else {
			this.balanceView.setVisibility(View.GONE);
		}

		this.giftProgressView = (APMStatusGiftProgressView) view.findViewById(R.id.APMStatusGiftProgressView);
		// Taps on the progress block reuse the same action methods as the status and gifts rows,
		// so listener precedence and flag gating are the same for both.
		this.giftProgressView.setListener(new APMStatusGiftProgressView.StatusGiftListener() {

			@Override
			public void onStatusClick() {
				openStatus();
			}

			@Override
			public void onGiftClick() {
				openGifts();
			}

		});

		this.statusDescriptionView = (APMStatusDescriptionView) view.findViewById(R.id.APMStatusDescriptionView);

		// The status description is filled only when its theme flag is on; otherwise it takes no
		// layout space.
		if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_DESCRIPTION_ENABLED)) {
			this.statusDescriptionView.setVisibility(View.VISIBLE);
			this.statusDescriptionView.updateStatus();
		} else {
			this.statusDescriptionView.setVisibility(View.GONE);
		}

		this.nextEarnFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewNextEarn);
		this.giftsFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewGifts);
		this.statusFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewStatus);
		this.lastEarnsFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewLastEarns);
		this.lastBurnsFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewLastBurns);
		this.editAccountFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewEditAccount);
		this.editPasswordFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewEditPassword);
		this.howWorksFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewHowWorks);
		this.aboutFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewAbout);
		this.logoutFeatureView = (APMFeatureView) view.findViewById(R.id.FeatureViewLogout);

		// This order must mirror buildFeatureData: daily challenge, gifts, status, last earns,
		// last burns, edit account, edit password, how works, about, logout.
		this.featureViews = new APMFeatureView[]{nextEarnFeatureView, giftsFeatureView, statusFeatureView, lastEarnsFeatureView, lastBurnsFeatureView, editAccountFeatureView,
				editPasswordFeatureView, howWorksFeatureView, aboutFeatureView, logoutFeatureView};

		// Every row's clicks reach the fragment's onClick, where they are dispatched by view id.
		// Touches go to the fragment's own touch handling.
		for (APMFeatureView featureView : featureViews) {
			featureView.setOnClickListener(this);
			featureView.setOnTouchListener(this);
		}

		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.updateTitle(Translations.getInstance().getLocalizedString("APMMyAccountTitle"));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Uses the scroll view's context, so it depends on onCreateView having already run. It is
		// sent on every resume, before the rows are bound.
		BigBadgeDialogFragment.Broadcasts.sendSizeHigh(this.scrollView.getContext());

		APMBadgeManager manager = APMPublic.sharedInstanceBadgeManager();
		boolean statusEnabled = manager.getBool(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_CIRCLE_ENABLED);
		boolean giftEnabled = manager.getBool(APMTheme.APM_THEME_GIFT_ENABLED);
		// The status circle and gift parts are switched on or off from theme flags each time the
		// fragment resumes. The first argument is always false here.
		this.giftProgressView.bind(false, statusEnabled, giftEnabled);

		// Walk backwards so the last visible feature view is bound with false
		boolean first = true;
		// Example: with about and logout off, slots 9 and 8 are empty strings and are set GONE.
		// How works, at index 7, is the first map met, so it is bound with false, and every
		// visible row before it gets true. Hidden rows are set GONE explicitly, not skipped.
		for (int i = this.featureData.size() - 1; i >= 0; i--) {
			Object data = this.featureData.get(i);
			if (data instanceof HashMap) {
				APMFeatureView fv = this.featureViews[i];
				fv.setVisibility(View.VISIBLE);
				fv.bindMap((HashMap) data, !first);
				first = false;
			} else {
				APMFeatureView fv = this.featureViews[i];
				fv.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// Animations stop whenever the fragment leaves the foreground. onResume binds the progress
		// block again on return.
		this.giftProgressView.stopAnimations();
	}

	// ====== Features ======

	// One entry per feature view, in the same order; an empty string hides the view
	private void buildFeatureData() {

		this.featureData = new ArrayList<Object>();

		APMBadgeManager manager = APMImpl.sharedInstanceBadgeManagerPrivate();
		Translations translations = Translations.getInstance();

		// The first slot depends on service data rather than a theme flag: it holds the daily
		// challenge only when generosity data exists.
		if (APMServicesPublic.sharedInstance().getGenerosity() != null) {
			this.dailyChallengeData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelDailyChallenge"),
					translations.getLocalizedString("APMMyAccountLabelDailyChallenge2"), translations.getLocalizedString("APMMyAccountLabelDailyChallengePicto"),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_DAILY_CHALLENGE_PICTO_SIZE), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_DAILY_CHALLENGE_PICTO_COLOR));
			// Only the daily challenge map gets this key; the other row maps have just the five
			// keys set by createFeatureData.
			this.dailyChallengeData.put("show_notif", true);
			this.featureData.add(this.dailyChallengeData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_CONVERT)) {
			this.giftsData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelGifts"), translations.getLocalizedString("APMMyAccountLabelGifts2"),
					translations.getLocalizedString("APMMyAccountLabelGiftsPicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_GIFTS_PICTO_SIZE),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_GIFTS_PICTO_COLOR));
			this.featureData.add(this.giftsData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_BADGE_BIG_MY_ACCOUNT_STATUS_LIST_ENABLED)) {
			// The localized picto is the default. It is replaced by the last status's
			// illustration, converted from hex. The default is kept when there are no statuses,
			// when the last status has no illustration, or when the conversion throws.
			String statusPicto = translations.getLocalizedString("APMMyAccountLabelStatusPicto");
			APMUserStatuses statuses = APMServicesPublic.sharedInstance().getStatus();
			if (statuses != null && statuses.size() > 0) {
				// Takes the last entry of the list; with three statuses, that is index 2.
				APMUserStatus status = statuses.get(statuses.size() - 1);
				if (status != null && status.getIllus() != null) {
					try {
						statusPicto = CommonUtils.codePointFromHex(status.getIllus());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			this.statusData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelStatus"), translations.getLocalizedString("APMMyAccountLabelStatus2"), statusPicto,
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_STATUS_PICTO_SIZE), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_STATUS_PICTO_COLOR));
			this.featureData.add(this.statusData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_LAST_EARNS)) {
			this.lastEarnsData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelLastEarns"), translations.getLocalizedString("APMMyAccountLabelLastEarns2"),
					translations.getLocalizedString("APMMyAccountLabelLastEarnsPicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EARNS_PICTO_SIZE),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EARNS_PICTO_COLOR));
			this.featureData.add(this.lastEarnsData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_LAST_BURNS)) {
			this.lastBurnsData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelLastGifts"), translations.getLocalizedString("APMMyAccountLabelLastGifts2"),
					translations.getLocalizedString("APMMyAccountLabelLastGiftsPicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_BURNS_PICTO_SIZE),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_BURNS_PICTO_COLOR));
			this.featureData.add(this.lastBurnsData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_EDIT_ACCOUNT)) {
			this.editAccountData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelEditAccount"), translations.getLocalizedString("APMMyAccountLabelEditAccount2"),
					translations.getLocalizedString("APMMyAccountLabelEditAccountPicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_ACCOUNT_PICTO_SIZE),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_ACCOUNT_PICTO_COLOR));
			this.featureData.add(this.editAccountData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_EDIT_PASSWORD)) {
			this.editPasswordData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelEditPassword"), translations.getLocalizedString("APMMyAccountLabelEditPassword2"),
					translations.getLocalizedString("APMMyAccountLabelEditPasswordPicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_PASSWORD_PICTO_SIZE),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_EDIT_PASSWORD_PICTO_COLOR));
			this.featureData.add(this.editPasswordData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_HOW_WORKS)) {
			// The row needs both the flag and some content: it is added only when the how-works
			// list for this target is non-null and non-empty. Otherwise its slot is an empty
			// string, exactly as when the flag is off.
			APMListHowWorks list = HowWorksManager.getInstance().getHowWorksForTarget(true);
			if ((list != null) && (list.size() > 0)) {
				this.howWorksData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelHowWorks"), translations.getLocalizedString("APMMyAccountLabelHowWorks2"),
						translations.getLocalizedString("APMMyAccountLabelHowWorksPicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_HOW_WORKS_PICTO_SIZE),
						manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_HOW_WORKS_PICTO_COLOR));
				this.featureData.add(this.howWorksData);
			} else {
				this.featureData.add("");
			}
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_ABOUT)) {
			this.aboutData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelMore"), translations.getLocalizedString("APMMyAccountLabelMore2"),
					translations.getLocalizedString("APMMyAccountLabelMorePicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_ABOUT_PICTO_SIZE),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_ABOUT_PICTO_COLOR));
			this.featureData.add(this.aboutData);
		} else {
			this.featureData.add("");
		}

		if (manager.getBool(APMTheme.APM_THEME_FEATURE_LOGOUT)) {
			this.logoutData = createFeatureData(translations.getLocalizedString("APMMyAccountLabelLogout"), translations.getLocalizedString("APMMyAccountLabelLogout2"),
					translations.getLocalizedString("APMMyAccountLabelLogoutPicto"), manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_LOGOUT_PICTO_SIZE),
					manager.getInt(APMTheme.APM_THEME_BADGE_BIG_FEATURE_VIEW_LOGOUT_PICTO_COLOR));
			this.featureData.add(this.logoutData);
		} else {
			this.featureData.add("");
		}

	}

	/**
	 * Builds the five-key map (label, label_2, picto, picto_size, picto_color) that onResume
	 * passes to bindMap. Size and colour are stored as boxed Integers read from the theme.
	 */
	private HashMap createFeatureData(String label, String label2, String picto, int pictoSize, int pictoColor) {

		HashMap map = new HashMap();

		map.put("label", label);
		map.put("label_2", label2);
		map.put("picto", picto);
		map.put("picto_size", pictoSize);
		map.put("picto_color", pictoColor);

		return map;

	}

	@Override
	public void onClick(View view) {
		// Rows are matched by comparing view ids. A click whose id matches none of the ten rows
		// falls through to APMFragment's handling.
		if (view.getId() == this.statusFeatureView.getId()) {

			this.openStatus();

		} else if (view.getId() == this.giftsFeatureView.getId()) {

			this.openGifts();

		} else if (view.getId() == this.nextEarnFeatureView.getId()) {

			this.openNextEarn();

		} else if (view.getId() == this.lastEarnsFeatureView.getId()) {

			this.openLastEarns();

		} else if (view.getId() == this.lastBurnsFeatureView.getId()) {

			this.openLastBurns();

		} else if (view.getId() == this.editAccountFeatureView.getId()) {

			this.openEditAccount();

		} else if (view.getId() == this.editPasswordFeatureView.getId()) {

			this.openEditPassword();

		} else if (view.getId() == this.aboutFeatureView.getId()) {

			this.openAbout();

		} else if (view.getId() == this.logoutFeatureView.getId()) {

			this.logout();

		} else if (view.getId() == this.howWorksFeatureView.getId()) {

			this.openHowWorks();

		} else {

			super.onClick(view);

		}
	}

	@Override
	public boolean onBackPressed() {
		// Always returns false, so this fragment never consumes a back press itself.
		return false;
	}

	// ====== Actions ======

	private void openStatus() {
		// The listener takes precedence. Without one, the built-in status screen opens only if its
		// theme flag is on; otherwise the tap does nothing.
		if (this.listener != null) {
			this.listener.statusClicked();
		} else if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_BADGE_BIG_SCREEN_STATUS_ENABLED)) {
			FragmentNavigator.showStatus(this.getContainerFragment(), this.headerVisible);
		}
	}

	private void openNextEarn() {
		if (this.listener != null) {
			this.listener.nextEarnClicked();
		} else {
			FragmentNavigator.showHomeMsg(this.getContainerFragment(), this.headerVisible, APMContainerFragment.TRANSLATE_ANIMATION);
		}
	}

	private void openGifts() {
		if (this.listener != null) {
			this.listener.convertClicked();
		} else {
			FragmentNavigator.showGifts(this.getContainerFragment(), APMContainerFragment.TRANSLATE_ANIMATION, headerVisible);
		}
	}

	private void openLastEarns() {
		if (this.listener != null) {
			this.listener.lastEarnsClicked();
		} else {
			FragmentNavigator.showEarns(this.getContainerFragment(), this.headerVisible);
		}
	}

	private void openLastBurns() {
		// At partner level 1 the listener is bypassed: the burns action is launched with the host
		// activity, and the two entrance animations are applied to that launch. At any other level
		// the usual listener-or-navigator choice applies.
		if (APMServicesPublic.sharedInstance().getProg().getPartnerLevel() != 1) {
			if (this.listener != null) {
				this.listener.lastBurnsClicked();
			} else {
				FragmentNavigator.showBurns(this.getContainerFragment(), this.headerVisible);
			}
		} else {
			APMServicesApplicationAppsmiles.launchAppsmilesActionBurns(this.getActivity());
			SdkCompat.overridePendingTransition(this.getActivity(), R.anim.apm_appairage_in_1, R.anim.apm_appairage_in_2);
		}
	}

	private void openEditAccount() {

		if (this.listener != null) {
			this.listener.editAccountClicked();
		} else {
			FragmentNavigator.showEditAccount(this.getContainerFragment(), headerVisible);
		}

	}

	private void openEditPassword() {

		if (this.listener != null) {
			this.listener.editPasswordClicked();
		} else {
			FragmentNavigator.showChangePassword(this.getContainerFragment(), headerVisible);
		}

	}

	private void openAbout() {
		if (this.listener != null) {
			this.listener.aboutClicked();
		} else {
			this.getPageAndPushAboutFragment(8);
		}
	}

	private void logout() {
		// Nothing happens until the user answers the dialog, which has no title. Only onLeftClick
		// performs the logout, while onRightClick does nothing.
		AlertDialog.showAlertWithButtons(this.getActivity(), null,

		Translations.getInstance().getLocalizedString("APMCommonLogout"),

		Translations.getInstance().getLocalizedString("APMCommonYes"), Translations.getInstance().getLocalizedString("APMCommonNo"), new AlertDialog.ButtonListener() {

			@Override
			public void onLeftClick(BaseDialog dialog) {
				// The listener is read when the button is pressed, not when the dialog was opened.
				if (listener != null) {
					listener.logoutClicked();
				} else {
					// Without a listener, logout goes through the private SDK instance for the
					// current activity, with a null argument.
					APMImpl.sharedInstancePrivate(getActivity()).userLogout(null);
				}
			}

			@Override
			public void onRightClick(BaseDialog dialog) {
			}

		}, null, true);
	}

	private void openHowWorks() {
		if (this.listener != null) {
			this.listener.howWorksClicked();
		} else {
			// The network is checked only on the built-in path. When offline, an error dialog is
			// shown instead of the how-works screen.
			if (CommonUtils.isNetworkAvailable()) {
				FragmentNavigator.showHowWorks(this.getContainerFragment(), true, this.headerVisible, true, APMContainerFragment.TRANSLATE_ANIMATION);
			} else {
				BaseDialog.showNoNetworkError(this.getActivity());
			}
		}
	}

}
