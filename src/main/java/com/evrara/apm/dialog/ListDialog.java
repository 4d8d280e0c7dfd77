/*
 * A dialog that lists an ArrayAdapter's items under an optional title and reports the tapped row.
 * The constructor stores the title, adapter, listener and cancelable flag. onCreate inflates
 * apm_d_list, themes the title, scrollbar and divider line, and attaches the adapter. A tap is
 * forwarded to ItemClickListener, after which the dialog closes.
 */
package com.evrara.apm.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;

public class ListDialog extends BaseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ItemClickListener listener;
	private TextView titleView;
	private ListView listView;
	private ArrayAdapter adapter;
	private String title;
	private ImageView lineView;

	public ListDialog(final Activity activity, final int style, final String title, final ArrayAdapter adapter, final ItemClickListener listener, final boolean cancelable) {
		super(activity, style);
		setup(title, adapter, listener, cancelable);
	}

	/**
	 * The method is public, but the stored values are read only in onCreate, so changes made after
	 * the dialog is first shown do not reach the views.
	 */
	public void setup(final String title, final ArrayAdapter adapter, final ItemClickListener listener, final boolean cancelable) {
		this.listener = listener;
		this.title = title;
		this.adapter = adapter;
		setCancelable(cancelable);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.apm_d_list);

		titleView = (TextView) findViewById(R.id.TextViewTitle);
		listView = (ListView) findViewById(R.id.ListViewItems);
		lineView = (ImageView) findViewById(R.id.ImageViewLine);

		BadgeManagerImpl.applyTextStyle(titleView, APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR, APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HEADER, APMTheme.APM_THEME_BADGE_BIG_FONT_HEADER);
		BadgeManagerImpl.styleListScrollbar(this.getContext(), listView, true);
		// The divider under the title uses the same theme border color as the popup frame painted
		// in BaseDialog.onStart.
		lineView.setBackgroundColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR));

		if (title != null && !title.equals("")) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}

		listView.setOnItemClickListener(this);
		listView.setAdapter(this.adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Without a listener the tap is ignored and the dialog stays open. With one, dismiss
		// follows the callback, so the listener sees the dialog still showing.
		if (listener != null) {
			listener.onItemChosen(adapterView, view, position, id);
			dismiss();
		}
	}

	/**
	 * Callback to return the selected item.
	 * 
	 *
	 */
	public interface ItemClickListener {

		public void onItemChosen(AdapterView<?> adapterView, View view, int position, long id);

	}

}
