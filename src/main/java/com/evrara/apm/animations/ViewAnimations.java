/*
 * Helpers for badge view animations built on property animators. slideOut and slideIn move a
 * view's translationX between 0 and 50 dp over 400 ms. Both make the view visible as motion begins
 * and call the optional listener when it ends. animateWidth grows a target view's width from zero
 * to a fraction of a container's width.
 */
package com.evrara.apm.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewAnimations {
	
	/**
	 * The 50 dp offset is scaled by screen density, so at density 2.0 the view ends 100 px right
	 * of its layout position. A cancelled animator still reaches onAnimationEnd, so the listener
	 * is notified in that case too.
	 */
	public static void slideOut(Activity act, final View view, final APMAnimationListener listener) {
		// translate X animation
		ValueAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", 0, 50 * act.getResources().getDisplayMetrics().density);
		translateX.setDuration(400);

		translateX.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) { }

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) { }

			@Override
			public void onAnimationStart(Animator arg0) {
				// Visibility is set at start, so a view that was hidden or gone appears while it
				// slides.
				view.setVisibility(View.VISIBLE);
			}

		});

		translateX.start();
	}

	/**
	 * The reverse of slideOut: moves the view from 50 dp right back to offset 0 over 400 ms.
	 */
	public static void slideIn(Activity act, final View view, final APMAnimationListener listener) {
		// translate X animation
		ValueAnimator translateX = ObjectAnimator.ofFloat(view, "translationX", 50 * act.getResources().getDisplayMetrics().density, 0);
		translateX.setDuration(400);

		translateX.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator arg0) { }

			@Override
			public void onAnimationEnd(Animator arg0) {
				if (listener != null) {
					listener.onAnimationEnd();
				}
			}

			@Override
			public void onAnimationRepeat(Animator arg0) { }

			@Override
			public void onAnimationStart(Animator arg0) {
				view.setVisibility(View.VISIBLE);
			}

		});

		translateX.start();
	}

	/**
	 * value is a fraction of the container's width. With value 0.9 and a 1000 px container, the
	 * target ends 900 px wide; the container width is read again on each frame.
	 */
	public static void animateWidth(final View container, final View target, float value, long interval, boolean linearInt) {
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, value);
		
		valueAnimator.setDuration(interval);
		if (linearInt) {
			// Without this, the default accelerate-decelerate interpolator applies.
			valueAnimator.setInterpolator(new LinearInterpolator());
		}
	    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	    	@Override
			public void onAnimationUpdate(ValueAnimator animation) {
	            // Update width as a fraction of the container width
	        	target.getLayoutParams().width = (int) ((Float) animation.getAnimatedValue() * container.getWidth());
	        	// Changing LayoutParams alone does not re-measure the view; requestLayout makes
	        	// the new width take effect.
	        	target.requestLayout();
	        }
		});

	    AnimatorSet set = new AnimatorSet();
	    set.play(valueAnimator);

	    set.start();
	}
}
