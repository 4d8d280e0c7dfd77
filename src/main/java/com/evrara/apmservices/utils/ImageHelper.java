/*
 * Shows a gift's or burn's media image in an ImageView. When the model has no bitmap yet, it
 * downloads the image through APMServicesImage and caches the decoded, corner-rounded bitmap on
 * the model itself. The model's loading flag and load counter are shared across calls: the flag
 * stops duplicate downloads for the same model, and the counter caps attempts at three, after
 * which the error view is shown. Success and failure callbacks post back through APMServicesImpl's
 * handler, and failure re-enters the same show method, which either retries or gives up. A helper
 * also renders a token as a CODE_128 barcode bitmap.
 */
package com.evrara.apmservices.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServicesImpl;
import com.evrara.apmservices.sdk.image.APMGetImageListener;
import com.evrara.apmservices.sdk.image.APMServicesImage;
import com.evrara.apmservices.zxing.BarcodeEncoder;
import com.google.zxing.BarcodeFormat;
import com.evrara.apmservices.zxing.WriterException;

public class ImageHelper  {
	
	/**
	 * When listView is non-null and position is not -1, the views are looked up again at that
	 * position in the callbacks, since the passed views may by then belong to another row; pass
	 * null and -1 for a standalone view.
	 */
	public static void showGiftImage(final APMGift gift, final ImageView imageView, final int imageId, final int cornerRadiusPx, final View placeholderView, final int placeholderId, final View errorView, final int errorId, final AdapterView listView, final int position) {
		// Setting the cached bitmap first also clears the view while no bitmap exists yet.
		imageView.setImageBitmap(gift.getBitmapMedia());
		if (gift.getBitmapMedia() != null) {
			// A cached bitmap means no download: the placeholder just fades out.
			APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
		}
		else {
			// The counter is raised before each download, so attempts run at counts 0, 1 and 2;
			// after the third failure it reads 3 and the error branch below is taken.
			if (gift.getCountImageMediaLoad() < 3) {
				APMAnimationsUtils.animateShowWithAlpha(placeholderView, false, 500L, null);
				if(errorView!=null) {
					errorView.setVisibility(View.INVISIBLE);
				}
				
				// A call arriving while a download is in flight only shows the placeholder; the
				// pending callback updates the view.
				if(gift.isImageMediaLoading() == false) {
					gift.setIsImageMediaLoading(true);
					gift.setCountImageMediaLoad(gift.getCountImageMediaLoad() + 1);
					APMServicesImage.getImage(gift.getMedia(), new APMGetImageListener() {
						
						@Override
						public void getImageSuccess(byte[] image) {
							gift.setIsImageMediaLoading(false);
							try {
								// Bytes that fail to decode leave a null bitmap, and the raw bytes
								// are dropped so nothing half-loaded stays cached.
								gift.setImageMedia(image);
								gift.setBitmapMedia(BitmapFactory.decodeByteArray(gift.getImageMedia(), 0, gift.getImageMedia().length));
								if (gift.getBitmapMedia() == null) {
									gift.setImageMedia(null);
								}
								if (gift.getBitmapMedia() != null) {
									// Rounding happens once here, so later calls reuse the
									// already-rounded bitmap.
									gift.setBitmapMedia(CommonUtils.roundCorners(cornerRadiusPx, gift.getBitmapMedia()));
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							
							// Bytes that decode to no image are a failed load: retried, then the error view
							if (gift.getBitmapMedia() == null) {
								failure(null);
								return;
							}
							
							// Listview : l'image est affichée dans la vue actuellement à cette position
							if (listView != null && position != -1 && gift.getBitmapMedia() != null) {

								// If the row is off screen, no view is found and nothing is drawn,
								// but the bitmap stays on the gift for the next call.
								View vListItemView = CommonUtils.getViewAtPosition(listView, position);
								if (vListItemView != null) {
									final ImageView imageView = (ImageView)vListItemView.findViewById(imageId);
									final View placeholderView = vListItemView.findViewById(placeholderId);
									if (imageView != null) {
										// Drawing happens in the posted Runnable, so view changes
										// go through the handler rather than running directly in
										// the download callback.
										APMServicesImpl.getInstance().handler.post(new Runnable() {
		
											@Override
											public void run() {
												imageView.setVisibility(View.INVISIBLE);
												imageView.setImageBitmap(gift.getBitmapMedia());
												APMAnimationsUtils.animateScaleFade(imageView, 500L);
												APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
											}
										});
									}
								}
							}
							else {
								APMServicesImpl.getInstance().handler.post(new Runnable() {
									
									@Override
									public void run() {
										imageView.setVisibility(View.INVISIBLE);
										imageView.setImageBitmap(gift.getBitmapMedia());
										APMAnimationsUtils.animateScaleFade(imageView, 500L);
										APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
									}
								});
							}
						}
						
						@Override 
						public void failure(APMException error) {
							// The flag must be cleared before re-entering showGiftImage, or the
							// re-entry would see a load in progress and stop.
							gift.setIsImageMediaLoading(false);
							
							// Listview : nouvel essai avec la vue actuellement à cette position
							if (listView != null && position != -1) {
								View vListItemView = CommonUtils.getViewAtPosition(listView, position);
								// With no view at the position, nothing is reposted, so no retry
								// happens until showGiftImage is called again.
								if (vListItemView != null) {
									final ImageView imageView = (ImageView)vListItemView.findViewById(imageId);
									final View placeholderView = vListItemView.findViewById(placeholderId);
									final View errorView = vListItemView.findViewById(errorId);
									APMServicesImpl.getInstance().handler.post(new Runnable() {
										
										@Override
										public void run() {
											showGiftImage(gift, imageView, imageId, cornerRadiusPx, placeholderView, placeholderId, errorView, errorId, listView, position);
										}
									});
								}
							}
							else {
								// Outside a list, the original views are reused for the retry.
								APMServicesImpl.getInstance().handler.post(new Runnable() {
									
									@Override
									public void run() {
										showGiftImage(gift, imageView, imageId, cornerRadiusPx, placeholderView, placeholderId, errorView, errorId, listView, position);
									}
								});
							}
						}
					});
				}
				else {
					CommonUtils.log("Image is currently in loading...");
				}
			}
			else {
				// Three attempts have failed, so the error view fades in and the placeholder fades
				// out. Nothing in this class lowers the counter, so later calls for this model go
				// straight here.
				CommonUtils.log("Impossible to retrieve image...");
				APMAnimationsUtils.animateShowWithAlpha(errorView, true, 500L, null);
				APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
			}
		}
	} 
	
	/**
	 * Same flow as showGiftImage, with the bitmap, raw bytes, loading flag and attempt counter
	 * kept on the APMBurn.
	 */
	public static void showBurnImage(final APMBurn burn, final ImageView imageView, final int imageId, final int cornerRadiusPx, final View placeholderView, final int placeholderId, final View errorView, final int errorId, final AdapterView listView, final int position) {
		imageView.setImageBitmap(burn.getBitmapMedia());
		if (burn.getBitmapMedia() != null) {
			APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
		}
		else {
			if (burn.getCountImageMediaLoad() < 3) {
				APMAnimationsUtils.animateShowWithAlpha(placeholderView, false, 500L, null);
				if(errorView!=null) {
					errorView.setVisibility(View.INVISIBLE);
				}
				if(burn.isImageMediaLoading() == false) {
					burn.setIsImageMediaLoading(true);
					burn.setCountImageMediaLoad(burn.getCountImageMediaLoad() + 1);
					APMServicesImage.getImage(burn.getMedia(), new APMGetImageListener() {
						
						@Override
						public void getImageSuccess(byte[] image) {
							burn.setIsImageMediaLoading(false);
							try {
								burn.setImageMedia(image);
								// Decoding and rounding mirror the gift path; an undecodable
								// payload leaves both the bitmap and the bytes null.
								burn.setBitmapMedia(BitmapFactory.decodeByteArray(burn.getImageMedia(), 0, burn.getImageMedia().length));
								if (burn.getBitmapMedia() == null) {
									burn.setImageMedia(null);
								}
								if (burn.getBitmapMedia() != null) {
									burn.setBitmapMedia(CommonUtils.roundCorners(cornerRadiusPx, burn.getBitmapMedia()));
								}
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							
							// Bytes that decode to no image are a failed load: retried, then the error view
							if (burn.getBitmapMedia() == null) {
								failure(null);
								return;
							}
							
							// Listview : l'image est affichée dans la vue actuellement à cette position
							if (listView != null && position != -1 && burn.getBitmapMedia() != null) {

								// Uses the row now at this position, since the passed views may
								// have been rebound to another item.
								View vListItemView = CommonUtils.getViewAtPosition(listView, position);
								if (vListItemView != null) {
									final ImageView imageView = (ImageView)vListItemView.findViewById(imageId);
									final View placeholderView = vListItemView.findViewById(placeholderId);
									if (imageView != null) {
										APMServicesImpl.getInstance().handler.post(new Runnable() {
		
											@Override
											public void run() {
												imageView.setVisibility(View.INVISIBLE);
												imageView.setImageBitmap(burn.getBitmapMedia());
												APMAnimationsUtils.animateScaleFade(imageView, 500L);
												APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
											}
										});
									}
								}
							}
							else {
								APMServicesImpl.getInstance().handler.post(new Runnable() {
									
									@Override
									public void run() {
										imageView.setVisibility(View.INVISIBLE);
										imageView.setImageBitmap(burn.getBitmapMedia());
										APMAnimationsUtils.animateScaleFade(imageView, 500L);
										APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
									}
								});
							}
						}
						
						@Override
						public void failure(APMException error) {
							// Cleared before the retry is posted, for the same reason as in the
							// gift path.
							burn.setIsImageMediaLoading(false);
							
							// Listview : nouvel essai avec la vue actuellement à cette position
							if (listView != null && position != -1) {
								View vListItemView = CommonUtils.getViewAtPosition(listView, position);
								if (vListItemView != null) {
									final ImageView imageView = (ImageView)vListItemView.findViewById(imageId);
									final View placeholderView = vListItemView.findViewById(placeholderId);
									final View errorView = vListItemView.findViewById(errorId);
									APMServicesImpl.getInstance().handler.post(new Runnable() {
										
										@Override
										public void run() {
											showBurnImage(burn, imageView, imageId, cornerRadiusPx, placeholderView, placeholderId, errorView, errorId, listView, position);
										}
									});
								}
							}
							else {
								APMServicesImpl.getInstance().handler.post(new Runnable() {
									
									@Override
									public void run() {
										showBurnImage(burn, imageView, imageId, cornerRadiusPx, placeholderView, placeholderId, errorView, errorId, listView, position);
									}
								});
							}
						}
					});
				}
				else {
					CommonUtils.log("Image is currently in loading...");
				}
			}
			else {
				// Attempt cap reached: the error view is shown and the placeholder hidden.
				CommonUtils.log("Impossible to retrieve image...");
				APMAnimationsUtils.animateShowWithAlpha(errorView, true, 500L, null);
				APMAnimationsUtils.animateHideWithAlpha(placeholderView, false, 500L, null);
			}
		}
	}
	
	
	/**
	 * Returns null for a null token or when encoding throws WriterException; otherwise returns a
	 * CODE_128 bitmap of the given pixel size.
	 */
	public static Bitmap createBarcodeBitmap(String token, int barcodeWidth, int barcodeHeight) {
		Bitmap bitmap = null;
		if (token != null) {
			try {
				bitmap = BarcodeEncoder.encodeToBitmap(token, BarcodeFormat.CODE_128, barcodeWidth, barcodeHeight);
			} catch (WriterException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}


}
