package com.evrara.apmservices.animations;

import android.os.Build;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.evrara.apmservices.compat.ui.AnimationCompat;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;

/**
 * Fade and scale helpers, with a fallback to view animations before Honeycomb. The hide and show
 * methods call the listener on every path, even for a null view or when nothing animates.
 */
public class APMAnimationsUtils {
	
	/**
	 * Animate a view from a visible state to a hidden state
	 * @param view - view to hide
	 * @param animated - animated transition
	 * @param duration - animation duration
	 * @param visibilityWhenHide - visibility of view after hide ex: View.GONE
	 * @param fromAlpha - alpha start
	 * @param toAlpha - alpha end
	 * @param listener - listener after animation finish
	 */
	public static void animateHideWithAlpha(final View view, boolean animated, long duration, final int visibilityWhenHide, float fromAlpha, float toAlpha, final APMAnimationListener listener){

        if(view != null){
            // Only a visible view is faded out. An already hidden view jumps straight to
            // visibilityWhenHide and the listener still fires.
            if(animated && view.getVisibility() == View.VISIBLE){

                // From API 11 the fade goes through AnimationCompat. Older releases use
                // AlphaAnimation, which changes only how the view is drawn, not its alpha
                // property.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    AnimationCompat.fadeView(view,fromAlpha,toAlpha,duration,new APMAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            // Visibility changes only after the fade ends, so the view stays on
                            // screen while it fades.
                            view.setVisibility(visibilityWhenHide);
                            if(listener!=null)listener.onAnimationEnd();
                        }
                    });
                }else{

                    Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
                    animation.setDuration(duration);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation p_animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation p_animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation p_animation) {
                            view.setVisibility(visibilityWhenHide);
                            if(listener!=null)listener.onAnimationEnd();
                        }
                    });
                    view.startAnimation(animation);
                }
            }else{
                view.setVisibility(visibilityWhenHide);
                if(listener!=null)listener.onAnimationEnd();
            }
        }else{
            // A null view still completes, so callers waiting on the listener are not left
            // hanging.
            if(listener!=null)listener.onAnimationEnd();
        }
	
	}
	
	/**
	 * Animate a view from a visible state to a hidden state 
	 * @param view - view to hide
	 * @param animated - animated transition
	 * @param duration - animation duration
	 * @param visibilityWhenHide - visibility of view after hide ex: View.GONE
	 * @param listener - listener after animation finish
	 */
	public static void animateHideWithAlpha(final View view, boolean animated, long duration, final int visibilityWhenHide, final APMAnimationListener listener){
		// Defaults to a full fade from opaque (1.0) to transparent (0.0).
		animateHideWithAlpha(view,animated,duration, visibilityWhenHide, 1.0f, 0.0f, listener);
	}
	
	/**
	 * Animate a view from a visible state to a hidden state with default INVISIBLE visibility
	 * @param view - view to hide
	 * @param animated - animated transition
	 * @param duration - animation duration
	 * @param listener - listener after animation finish
	 */
	public static void animateHideWithAlpha(final View view, boolean animated, long duration, final APMAnimationListener listener){
		// INVISIBLE keeps the view's layout space. To release the space, pass View.GONE through
		// the other overload.
		animateHideWithAlpha(view,animated,duration, View.INVISIBLE ,listener);
	}
	
	/**
	 * Animate a view from a hidden state to a visible state
	 * @param view - view to show
	 * @param animated - animated transition
	 * @param duration - animation duration
	 * @param fromAlpha - alpha start
	 * @param toAlpha - alpha end
	 * @param listener - listener after animation finish
	 */
	public static void animateShowWithAlpha(final View view, boolean animated, long duration, float fromAlpha, float toAlpha, final APMAnimationListener listener){
		if(view != null){
			// Only a view that is not visible is faded in. An already visible view gets no
			// animation, but the listener still runs.
			if(animated && view.getVisibility() != View.VISIBLE){

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    AnimationCompat.fadeView(view,fromAlpha,toAlpha,duration,new APMAnimationListener() {
                        @Override
                        public void onAnimationEnd() {
                            if(listener!=null)listener.onAnimationEnd();
                        }
                    });
                }else{
                    Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
                    animation.setDuration(duration);
                    animation.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation p_animation) {
                            // The view is made visible when the animation starts, so the first
                            // frame is drawn at fromAlpha rather than at full opacity.
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation p_animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation p_animation) {
                            if(listener!=null)listener.onAnimationEnd();
                        }
                    });
                    view.startAnimation(animation);
                }

			}else{
				view.setVisibility(View.VISIBLE);
				if(listener!=null)listener.onAnimationEnd();

			}
		}else{
			if(listener!=null)listener.onAnimationEnd();
		}
	}
	
	/**
	 * Animate a view from a hidden state to a visible state
	 * @param view - view to show
	 * @param animated - animated transition
	 * @param duration - animation duration
	 * @param listener - listener after animation finish
	 */
	public static void animateShowWithAlpha(final View view, boolean animated, long duration, final APMAnimationListener listener){
		// Defaults to a full fade from transparent (0.0) to opaque (1.0).
		animateShowWithAlpha(view,animated,duration, 0.0f, 1.0f, listener);
	}

	
	/**
	 * Animate a view in with a fade and a scale
	 * @param view - view to show
	 * @param duration - animation duration
	 */
	public static void animateScaleFade(final View view, long duration){
		// Runs whatever the current visibility is, and takes no listener to report the end.
		if(view != null){

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Same values as the fallback below: alpha from 0 to 1 and scale from 0.8 to 1.
                AnimationCompat.fadeAndScale(view,duration,0.0f,1.0f,0.8f,1.0f);
            }else{
                // true makes the fade and the scale share the set's interpolator.
                AnimationSet animationSet = new AnimationSet(true);
                Animation fadeAnimation = new AlphaAnimation(0.0f, 1.0f);
                fadeAnimation.setDuration(duration);
                fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation p_animation) {
                        // Shows the view when the animation starts so the fade-in can be seen.
                        view.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation p_animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation p_animation) {

                    }
                });
                // A pivot of 0.5 of the view's own size scales around its center. For example, a
                // 100x40 view starts at 80x32, centered.
                float pivot = 0.5f;
                Animation scaleAnimation = new ScaleAnimation(0.8f, 1.0f, 0.8f, 1.0f, Animation.RELATIVE_TO_SELF,pivot, Animation.RELATIVE_TO_SELF, pivot);
                scaleAnimation.setDuration(duration);

                animationSet.addAnimation(fadeAnimation);
                animationSet.addAnimation(scaleAnimation);
                view.startAnimation(animationSet);
            }
		}
	}


	


}
