/*
 * Places a badge panel near the bottom of the screen by setting its RelativeLayout margins, and
 * animates it on and off screen and between a normal and a taller expanded height. init reads the
 * screen size, status bar height and bottom offset once. animateIn must run first, because it
 * computes the normal top margin that collapse returns to and showExpanded starts from.
 * animationState holds 0 for normal and 1 for expanded, so a repeated expand or collapse call does
 * nothing. Each animation reports its end through the optional APMAnimationListener.
 */
package com.evrara.apm.views.apm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.utils.CommonUtils;

public class APMBadgeBig extends RelativeLayout {

    private Point screenSize;
    private int badgeHeight;
    private int topMargin;
    private int leftMargin;
    private int rightMargin;
    private int bottomMargin;
    /**
     * Gap kept between the badge's bottom edge and the screen's bottom edge; it is smaller in
     * landscape.
     */
    private int bottomOffset;
    private int sideMargin;
    private int statusBarHeight;
    /**
     * 0 while at normal height, 1 while expanded or expanding.
     */
    private int animationState = 0;

    public APMBadgeBig(Context context) {
        super(context);
        init(context);
    }

    public APMBadgeBig(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public APMBadgeBig(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // In the layout editor these fields stay 0 and screenSize stays null.
        if (!isInEditMode()) {
            statusBarHeight = CommonUtils.getStatusBarHeight(APMImpl.sharedInstancePrivate(getContext()).m_activity);
            screenSize = SdkCompat.getDisplaySize(context);
            sideMargin = getResources().getDimensionPixelSize(R.dimen.DIP15);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                bottomOffset = getResources().getDimensionPixelSize(R.dimen.DIP5);
            } else {
                bottomOffset = getResources().getDimensionPixelSize(R.dimen.DIP60);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (!isInEditMode()) {

            // Border and fill come from four badge theme values and are applied once, after the
            // children are inflated.
            CommonUtils.setRoundedBackground(this, APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_WIDTH_STROKE),
                    APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_BORDER_COLOR),
                    APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_RADIUS_CORNER),
                    APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_POPUP_BACKGROUND));
        }
    }

    public void animateIn(final APMAnimationListener listener) {

        // Set Badge Size
        final LayoutParams rl = (LayoutParams) getLayoutParams();
        int defaultBadgeWidth = getResources().getDimensionPixelSize(R.dimen.DIP320);
        int defaultBadgeHeightNormal = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_HEIGHT_NORMAL);
        // Width is capped so at least sideMargin of screen width is left over; height is capped at
        // the screen height minus bottomOffset.
        if (defaultBadgeWidth > screenSize.x - sideMargin) {
            defaultBadgeWidth = screenSize.x - sideMargin;
        }
        if (defaultBadgeHeightNormal > screenSize.y - bottomOffset) {
            defaultBadgeHeightNormal = screenSize.y - bottomOffset;
        }

        // Centers the badge horizontally and sets its top so the bottom edge sits bottomOffset
        // above the screen bottom, minus the status bar. For example, a 1080x1920 screen with
        // width 960, height 600, bottomOffset 180 and status bar 72 gives left and right margins
        // of 60 and a top of 1920-600-180-72 = 1068.
        leftMargin = screenSize.x / 2 - defaultBadgeWidth / 2;
        rightMargin = leftMargin;
        badgeHeight = defaultBadgeHeightNormal;
        topMargin = screenSize.y - defaultBadgeHeightNormal - bottomOffset - statusBarHeight;
        bottomMargin = bottomOffset;

        rl.leftMargin = leftMargin;
        rl.topMargin = topMargin;
        rl.rightMargin = rightMargin;
        rl.bottomMargin = bottomMargin;
        // Editing the margins in place does not trigger a layout, so one is requested explicitly.
        requestLayout();
        // Back at the normal height, so a later showExpanded expands again.
        animationState = 0;


        // Slides up from one full screen height below its laid-out position to rest, over 800 ms.
        ValueAnimator animation = ObjectAnimator.ofFloat(this, "translationY", screenSize.y, 0);
        animation.setDuration(800);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd after a cancel, so the listener is notified in
                // both cases.
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    public void animateOut(final APMAnimationListener listener) {
        // The reverse of animateIn's slide: moves the badge down by the screen height so it leaves
        // through the bottom edge, while its margins stay unchanged.
        ValueAnimator animation = ObjectAnimator.ofFloat(this, "translationY", 0, screenSize.y);
        animation.setDuration(800);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.start();
    }

    public void showExpanded(APMAnimationListener listener) {
        if (animationState != 1) {
            // The taller height is capped to fit between the status bar and bottomOffset, and the
            // new top keeps the bottom edge where it sits in the normal state.
            int badgeHeight = APMPublic.sharedInstanceBadgeManager().getInt(APMTheme.APM_THEME_BADGE_BIG_HEIGHT_HIGH);
            if (badgeHeight > screenSize.y - bottomOffset - statusBarHeight) {
                badgeHeight = screenSize.y - bottomOffset - statusBarHeight;
            }
            int destTop = screenSize.y - badgeHeight - bottomOffset - statusBarHeight;
            // Starts from the stored normal top rather than the current margin.
            animateTopMargin(topMargin, destTop, listener);
            animationState = 1;
        }
    }

    public void collapse(APMAnimationListener listener) {
        if (animationState != 0) {
            // Cleared before animating, so a second collapse call during the animation is ignored.
            animationState = 0;
            LayoutParams rl = (LayoutParams) getLayoutParams();
            // Returns from wherever the margin currently is, including partway through an
            // expansion, to the normal top saved by animateIn.
            animateTopMargin(rl.topMargin, topMargin, listener);
        }
    }

    public void animateTopMargin(int fromMargin, int toMargin, final APMAnimationListener listener) {

        // Animates only the top margin, over 600 ms. Each frame writes the new value into the
        // layout params, and setLayoutParams triggers a new layout.
        ValueAnimator heightAnimator = ValueAnimator.ofInt(fromMargin, toMargin);
        heightAnimator.setDuration(600);
        heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                LayoutParams animationRL = (LayoutParams) getLayoutParams();
                animationRL.topMargin = (Integer) animation.getAnimatedValue();
                setLayoutParams(animationRL);
            }
        });

        // The set holds a single animator, so its end listener fires when that animator finishes.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(heightAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }
}
