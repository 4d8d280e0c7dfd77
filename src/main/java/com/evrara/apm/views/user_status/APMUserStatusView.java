/*
 * Shows one user status as a pictogram, a title and a description, styled from theme values held
 * by the shared badge manager. Each constructor calls initViews, which inflates the layout into
 * this view, caches the three text views, applies fonts and sizes, and then applies the unselected
 * colors. Call setupWithUserStatus after construction to fill the texts. It switches to the
 * selected colors when the status matches the current user's status. In edit mode nothing is
 * inflated, so the three fields stay null.
 */
package com.evrara.apm.views.user_status;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.CommonUtils;

public class APMUserStatusView extends LinearLayout {
	private TextView pictoView;
	private TextView titleView;
	private TextView descriptionView;
	
	public APMUserStatusView(Context context) {
		super(context);
		initViews();
	}
	
	public APMUserStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	public APMUserStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public APMUserStatusView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initViews();
	}
	
	public static int getLayoutId() {
		return R.layout.apm_v_status;
	}
	
    private void initViews() {
    	// isInEditMode is true in the layout editor preview. There the theme lookups are skipped,
    	// but the text view fields stay null, so neither styling nor setupWithUserStatus may run
    	// in that mode.
    	if (!this.isInEditMode()) {
			// Initialize views
			View rootView = inflate(getContext(), getLayoutId(), this);
			pictoView = (TextView) rootView.findViewById(R.id.TextViewPicto);
			titleView = (TextView) rootView.findViewById(R.id.TextViewText);
			descriptionView = (TextView) rootView.findViewById(R.id.TextViewText2);
			// Apply text style
			applyTextStyle();
    	}
	}

	private void applyTextStyle() {
		APMBadgeManager manager = APMPublic.sharedInstanceBadgeManager();
		
		titleView.setTypeface(manager.getTypeface(APMTheme.APM_THEME_STATUS_VIEW_TITLE_FONT));
		descriptionView.setTypeface(manager.getTypeface(APMTheme.APM_THEME_STATUS_VIEW_DESC_FONT));
		// Sizes are applied in raw pixels, so the theme integers must already be scaled for screen
		// density.
		pictoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_PICTO_SIZE));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_TITLE_SIZE));
		descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_DESC_SIZE));
		// Use false by default, will be changed to true dynamically
		setupTheme(false);
	}

	/**
	 * Chooses the selected or the default set of four theme colors and applies them to the three
	 * texts and to this view's background.
	 */
	private void setupTheme(boolean userSelectedStatus) {
		int pictoColor;
		int titleColor;
		int descColor;
		int backgroundColor;
		
		APMBadgeManager manager = APMPublic.sharedInstanceBadgeManager();
		
		if (userSelectedStatus) {
			pictoColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_PICTO_SELECTED_COLOR);
			titleColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_TITLE_SELECTED_COLOR);
			descColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_DESC_SELECTED_COLOR);
			backgroundColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_BACKGROUND_SELECTED_COLOR);
		} else {
			pictoColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_PICTO_COLOR);
			titleColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_TITLE_COLOR);
			descColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_DESC_COLOR);
			backgroundColor = manager.getInt(APMTheme.APM_THEME_STATUS_VIEW_BACKGROUND_COLOR);
		}
		pictoView.setTextColor(pictoColor);
		titleView.setTextColor(titleColor);
		descriptionView.setTextColor(descColor);
		setBackgroundColor(backgroundColor);
	}
	
	public void setupWithUserStatus(APMUserStatus status) {
		// By default, use the "default or un-selected" status bar
		boolean selectedStatusBar = false;
		// Special test, use the "selected" status bar.
		if(status.getIdentifiant() == APMServicesPublic.sharedInstance().getUser().getStatus()){
			selectedStatusBar = true;
		}
		setupTheme(selectedStatusBar);
		// STATUS.LABEL
		if(status.getLabel() != null) {
			titleView.setText(status.getLabel());
		}
		// STATUS.DESC
		if(status.getDesc() != null) {
			descriptionView.setText(CommonUtils.normalizeText(status.getDesc()));
		} else {
			// Unlike the title, a missing description is cleared to an empty string.
			descriptionView.setText("");
		}
		// STATUS.ILLUS
		if(status.getIllus() != null) {
			String picto = "";			
			try {
				picto = CommonUtils.codePointFromHex(status.getIllus());
			} catch (Exception e) {
				e.printStackTrace();
			}
			pictoView.setText(picto);
		}
		
		
	}
}
