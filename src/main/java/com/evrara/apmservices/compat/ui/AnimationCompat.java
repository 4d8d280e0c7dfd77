/*
 * Holds HONEYCOMB-level helpers: copying plain text to the clipboard, property animations on a
 * view's alpha and scale, and access to its X position. Each animation starts as soon as it is
 * built. Visibility is set only when an animation starts and is never changed when it ends.
 */
package com.evrara.apmservices.compat.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AnimationCompat {
	public static void copyText(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip's label is the copied text itself.
		ClipData clip = ClipData.newPlainText(text, text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Animates alpha from one value to another over duration milliseconds. The listener, if one is
	 * given, is told when the animator ends.
	 */
	public static void fadeView(final View v, float from, final float to, long duration, final APMAnimationListener listener) {
		ObjectAnimator animator = ObjectAnimator.ofFloat(v, "alpha", from, to);
		animator.setDuration(duration);
		animator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// Only a fade toward a visible alpha makes the view visible. For example, a target
				// of 1.0 shows a hidden view, while a target of 0.05 leaves its visibility alone.
				// A fade to 0 leaves the view VISIBLE but transparent.
				if(to >= 0.100f) {
					v.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				if(listener != null) {
					listener.onAnimationEnd();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
		animator.start();
	}
	
	/**
	 * Fades and scales both axes by the same factors over one duration. The view is made visible
	 * at the start whatever the target values are, and no callback reports the end.
	 */
	public static void fadeAndScale(final View v, long duration, float fromAlpha, float toAlpha, float fromScale, float toScale) {

        ObjectAnimator animFade = ObjectAnimator.ofFloat(v, "alpha", fromAlpha, toAlpha);
        animFade.setDuration(duration);

        ObjectAnimator animScaleX = ObjectAnimator.ofFloat(v, "scaleX", fromScale, toScale);
        animScaleX.setDuration(duration);

        ObjectAnimator animScaleY = ObjectAnimator.ofFloat(v, "scaleY", fromScale, toScale);
        animScaleY.setDuration(duration);

        AnimatorSet animSet = new AnimatorSet();
        animSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });

        // with chains all three animators to start together, so they stay in step.
        animSet.play(animFade).with(animScaleX).with(animScaleY);
        animSet.start();
    }
	
	/**
	 * getX is the left position plus translationX, in pixels relative to the parent.
	 */
	public static float getViewX(View v) {
		return v.getX();
	}
	
	/**
	 * x is an absolute position, not a delta.
	 */
	public static void setViewX(View v, float x) {
		v.setX(x);
	}
}
