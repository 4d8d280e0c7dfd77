/*
 * A themed dialog with an optional title, an optional message and up to two buttons, each hidden
 * when its text is null or empty. The constructor only stores the texts, the listener and the
 * cancelable flag. onCreate inflates the layout, styles the views through BadgeManagerImpl and
 * wires the visible buttons. A button click reports to ButtonListener and then dismisses, while
 * any other click falls through to BaseDialog, which handles the dismiss area.
 */
package com.evrara.apm.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.views.TextViewFit;
import com.evrara.apm.sdk.BadgeManagerImpl;

public class AlertDialog extends BaseDialog implements View.OnClickListener {

	/**
	 * -1 means no layout was chosen, so onCreate falls back to apm_d_alert. Set it through
	 * setLayoutResId before the dialog is first shown.
	 */
	private int layoutResId = -1;
	private ButtonListener listener;
	private String title;
	private String message;
	private String leftText;
	private String rightText;
	private TextView titleView;
	private TextView messageView;
	private TextViewFit leftButton;
	private TextViewFit rightButton;

	public AlertDialog(final Activity activity, final int style,
			final String title, final String message, final String leftText, final String rightText, final ButtonListener listener, final boolean cancelable) {
		super(activity, style);
		this.initialize(title, message, leftText, rightText, listener, cancelable);
	}
	
	private void initialize(final String title, final String message, final String leftText, final String rightText, final ButtonListener listener, final boolean cancelable) {
		this.listener = listener;
		this.title = title;
		this.message = message;
		this.leftText = leftText;
		this.rightText = rightText;
		this.setCancelable(cancelable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (this.layoutResId != -1) {
			setContentView(this.layoutResId);
		} else {
			setContentView(R.layout.apm_d_alert);
		}

		titleView = (TextView) findViewById(R.id.TextViewTitle);
		messageView = (TextView) findViewById(R.id.TextViewMessage);
		leftButton = (TextViewFit) findViewById(R.id.ButtonLeft);
		rightButton = (TextViewFit) findViewById(R.id.ButtonRight);

		// theme title
		BadgeManagerImpl.applyTextStyle(titleView, APMTheme.APM_THEME_POPUP_TITLE_TEXT_COLOR, APMTheme.APM_THEME_POPUP_TITLE_TEXT_SIZE, APMTheme.APM_THEME_POPUP_TITLE_TEXT_FONT);

		// A null or empty title sets the view to GONE so it takes no space, instead of leaving a
		// blank line.
		if (title != null && !title.equals("")) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		BadgeManagerImpl.applyTextStyle(messageView, APMTheme.APM_THEME_POPUP_DESC_TEXT_COLOR, APMTheme.APM_THEME_POPUP_DESC_TEXT_SIZE, APMTheme.APM_THEME_POPUP_DESC_TEXT_FONT);

		if (message != null && !message.equals("")) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		} else {
			messageView.setVisibility(View.GONE);
		}

		BadgeManagerImpl.stylePopupButton(leftButton);
		if (leftText != null && !leftText.equals("")) {
			// The fitting text is bounded between the SP22 and SP10 dimensions. The touch listener
			// is BaseDialog.onTouch, which fades the button on press and returns false so the
			// click still reaches onClick.
			leftButton.setMaxTextSize(this.getContext().getResources().getDimensionPixelSize(R.dimen.SP22));
			leftButton.setMinTextSize(this.getContext().getResources().getDimensionPixelSize(R.dimen.SP10));
			leftButton.setText(leftText);
			leftButton.setVisibility(View.VISIBLE);
			leftButton.setOnClickListener(this);
			leftButton.setOnTouchListener(this);
		} else {
			// A hidden button gets no click listener, so onClick never receives it.
			leftButton.setVisibility(View.GONE);
		}

		BadgeManagerImpl.stylePopupButton(rightButton);
		if (rightText != null && !rightText.equals("")) {
			rightButton.setMaxTextSize(this.getContext().getResources().getDimensionPixelSize(R.dimen.SP22));
			rightButton.setMinTextSize(this.getContext().getResources().getDimensionPixelSize(R.dimen.SP10));
			rightButton.setText(rightText);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(this);
			rightButton.setOnTouchListener(this);
		} else {
			rightButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by view id. The listener, if any, runs before dismiss, so during the
		// callback the dialog is still showing; a null listener just closes it.
		if (v.getId() == leftButton.getId()) {
			if (this.listener != null) {
				this.listener.onLeftClick(this);
			}   
			dismiss();
		} else if (v.getId() == rightButton.getId()) {
			if (this.listener != null) {
				this.listener.onRightClick(this);
			}
			dismiss();
		} else {
			super.onClick(v);
		}
	}
	
	/**
	 * The value is read only in onCreate, so it takes effect only if set before show.
	 */
	public void setLayoutResId(int layoutResId) {
		this.layoutResId = layoutResId;
	}

	/**
	 * Each callback receives the dialog itself, typed as BaseDialog, and the dialog dismisses
	 * itself after either callback returns.
	 */
	public interface ButtonListener {

		public void onLeftClick(BaseDialog dialog);

		public void onRightClick(BaseDialog dialog);

	}


}
