/*
 * Static helpers for view animations: a two-step scale pulse, an alpha fade-in, and horizontal
 * slides in and out. The slide methods post their work through runOnUiThread, so callers may
 * invoke them from any thread. On Honeycomb and later the slides go to ViewAnimations; on older
 * versions they use a 400 ms TranslateAnimation over 50 density-scaled pixels. Each listener is
 * told when the last animation in a sequence ends.
 */
package com.evrara.apm.support;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.evrara.apm.animations.ViewAnimations;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

/**
 * AnimationHelper.
 * 
 */
public class AnimationHelper {

	/**
	 * Runs two scale animations, each lasting duration milliseconds and pivoting on the view
	 * centre, for a total of twice the duration. For example, with from 1.0 and to 1.2 the view
	 * starts at 1.2, shrinks to 1.0, then grows back to 1.2. A null view returns at once and the
	 * listener is never called.
	 */
	public static void pulseAnimation(final View view, final long duration,
			final float fromScale, final float toScale,
			final APMAnimationListener listener) {
		if (view == null)
			return;

		ScaleAnimation firstScale = new ScaleAnimation(toScale, fromScale, toScale,
				fromScale, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		firstScale.setDuration(duration);
		firstScale.setInterpolator(new LinearInterpolator());
		firstScale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The second step is built and started only when the first one ends, which makes
				// the two steps run one after the other.
				ScaleAnimation secondScale = new ScaleAnimation(fromScale, toScale,
						fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5F,
						Animation.RELATIVE_TO_SELF, 0.5F);
				secondScale.setDuration(duration);
				secondScale.setInterpolator(new LinearInterpolator());
				secondScale.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The listener fires only after the second step, not the first.
						if (listener != null)
							listener.onAnimationEnd();
					}
				});
				view.startAnimation(secondScale);

			}
		});
		view.startAnimation(firstScale);
	}

	public static void showWithAlpha(View v) {
		// Hidden first so that the 400 ms fade starts from an invisible view.
		v.setVisibility(View.INVISIBLE);
		APMAnimationsUtils.animateShowWithAlpha(v, true, 400, 0.3f, 1, null);
	}

	public static void slideInFromRight(final Activity activity, final View v,
			final APMAnimationListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Below Honeycomb the fallback is a view animation that moves only the drawing,
				// not the view's layout position.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					ViewAnimations.slideIn(activity, v, listener);
				else {
					v.setVisibility(View.VISIBLE);
					// Starts 50 density-scaled pixels to the right and slides back to the view's
					// own place; at density 2 that is 100 pixels. fillAfter keeps the end state
					// once the animation finishes.
					TranslateAnimation animation = new TranslateAnimation(
							50 * activity.getResources().getDisplayMetrics().density,
							0, 0, 0);
					animation.setDuration(400);
					animation.setFillAfter(true);
					animation.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (listener != null)
								listener.onAnimationEnd();
						}
					});
					v.startAnimation(animation);
				}
			}
		});
	}

	public static void slideOutToRight(final Activity activity, final View v,
			final APMAnimationListener listener) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					ViewAnimations.slideOut(activity, v, listener);
				else {
					// The view is made visible for the slide; with fillAfter it stays drawn 50
					// density-scaled pixels to the right afterwards rather than being hidden.
					v.setVisibility(View.VISIBLE);
					TranslateAnimation animation = new TranslateAnimation(0, 50 * activity.getResources().getDisplayMetrics().density, 0, 0);
					animation.setDuration(400);
					animation.setFillAfter(true);
					animation
							.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									if (listener != null)
										listener.onAnimationEnd();
								}
							});
					v.startAnimation(animation);
				}
			}
		});
	}

}
