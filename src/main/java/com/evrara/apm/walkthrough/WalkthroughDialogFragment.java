/*
 * A dialog that shows a walkthrough's HTML in a transparent WebView over a themed background,
 * which fades in over 400 ms. showWalkthrough puts the walkthrough in the arguments bundle and
 * shows the dialog. onCreate reads it back, so an instance needs that argument before it is
 * created. Either OK view fades the background out, and the dialog is dismissed only once the fade
 * ends.
 */
package com.evrara.apm.walkthrough;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BaseDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.walkthrough.APMWalkthrough;
import com.evrara.apmservices.utils.Translations;

/**
 * Walkthrough.
 * 
 */
public class WalkthroughDialogFragment extends BaseDialogFragment {

	public static WalkthroughDialogFragment showWalkthrough(
			FragmentManager fragmentManager, APMWalkthrough walkthrough) {
		WalkthroughDialogFragment dialog = new WalkthroughDialogFragment();

		Bundle args = new Bundle();
		// Kept in the arguments rather than a field, so it is restored when the system recreates
		// the fragment.
		args.putSerializable("walkthrough", walkthrough);
		dialog.setArguments(args);

		FragmentNavigator.showDialog(fragmentManager, dialog);

		return dialog;
	}

	// Attributes
	private View backgroundView;
	private WebView webView;
	private TextView okButton, okButton2;

	// Data
	private APMWalkthrough walkthrough;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle is called in onCreate, because the style must be set before the dialog is
		// built.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.APMThemeFadeDialog);
		walkthrough = (APMWalkthrough) getArguments().getSerializable(
				"walkthrough");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.apm_d_walkthrough, container,
				false);

		backgroundView = root.findViewById(R.id.LinearLayoutBackground);
		backgroundView.setBackgroundColor(APMImpl
				.sharedInstanceBadgeManagerPrivate().getInt(
						APMTheme.APM_THEME_WALKTHROUGH_BACKGROUND_COLOR));
		APMAnimationsUtils.animateShowWithAlpha(backgroundView, true, 400, null);

		webView = (WebView) root.findViewById(R.id.WebView);
		BadgeManagerImpl.styleScrollbar(root.getContext(), webView);
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Null content leaves the WebView blank. Content is loaded as UTF-8 HTML with no base URL.
		if (walkthrough.getContent() != null)
			webView.loadDataWithBaseURL(null, walkthrough.getContent(),
					"text/html", "utf-8", "");

		okButton = (TextView) root.findViewById(R.id.TextViewOk);
		okButton.setText(Translations.getInstance().getLocalizedString(
				"APMWalkthroughButtonIUnderstand"));
		BadgeManagerImpl.styleButton(okButton);
		okButton.setOnClickListener(this);
		okButton.setOnTouchListener(this);

		okButton2 = (TextView) root.findViewById(R.id.TextViewOk2);
		// The second OK view only gets a click listener; its text and style come from the layout.
		okButton2.setOnClickListener(this);

		return root;
	}

	@Override
	public void onClick(final View view) {
		if (view.getId() == okButton.getId()
				|| view.getId() == okButton2.getId()) {
			// dismiss waits for the 400 ms fade-out to end, so the background does not vanish
			// abruptly.
			APMAnimationsUtils.animateHideWithAlpha(backgroundView, true, 400,
					new APMAnimationListener() {
						@Override
						public void onAnimationEnd() {
							dismiss();
						}
					});
		} else
			super.onClick(view);
	}

}
