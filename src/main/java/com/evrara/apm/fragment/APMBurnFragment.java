/*
 * Shows a single burn's code as text and as a barcode image that fits the display width. setBurn
 * must be called before the view is created, because onCreateView reads burn directly.
 */
package com.evrara.apm.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.ImageHelper;
import com.evrara.apmservices.utils.Translations;

/**
 * The fragment which show the burn.
 * 
 */
public class APMBurnFragment extends APMFragment {

	// Data
	private APMBurn burn;

	// Views
	private TextView codeText;
	private ImageView barcodeImage;

	@Override
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Must be set before onCreateView, which reads the code from it.
	 */
	public void setBurn(APMBurn p_burn) {
		burn = p_burn;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View root = inflater
				.inflate(R.layout.apm_f_burn, container, false);

		barcodeImage = (ImageView) root.findViewById(R.id.ImageViewBarcode);
		codeText = (TextView) root.findViewById(R.id.TextViewCodeBarcode);
		codeText.setText(burn.getCode());

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		// The barcode is as wide as the display and a third as tall. On a 1080-pixel-wide display
		// that is 1080 by 360, and it is then turned 90 degrees through CommonUtils.rotateBitmap.
		Bitmap source = ImageHelper.createBarcodeBitmap(burn.getCode(),
				SdkCompat.getDisplayWidth(display),
				SdkCompat.getDisplayWidth(display) / 3);
		Bitmap rotated = CommonUtils.rotateBitmap(source, 90);
		// If rotation yields null, the image view keeps whatever the layout gives it, while the
		// code text is still shown.
		if (rotated != null)
			barcodeImage.setImageBitmap(rotated);

		return root;
	}

	@Override
	public void onViewCreated(final View view,
			final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The title is set after the view exists so that the base class can apply it.
		updateTitle(Translations.getInstance().getLocalizedString(
				"APMBurnTitle"));
	}

}
