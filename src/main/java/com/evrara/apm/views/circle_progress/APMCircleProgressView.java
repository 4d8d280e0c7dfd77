/*
 * Compound RelativeLayout stacking three arc views (primary, secondary, background) over a colored
 * center disc with a picto text and a title. Callers fill the public fields and call render, which
 * resets every arc to zero sweep. The animate methods then grow arcs with ValueAnimators from
 * values scaled against maxValue. animateProgressIn draws the primary arc to currentValue and
 * fills the background arc. With autoRestart set, it then starts a Handler loop in which message 1
 * grows the secondary arc from currentValue to targetValue and queues message 2 after 3 seconds.
 * Message 2 fades that arc out and requeues message 1, until stopAnimations sets stopped and
 * clears the queue.
 */
package com.evrara.apm.views.circle_progress;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.utils.CommonUtils;

public class APMCircleProgressView extends RelativeLayout {
    /* Public properties */
    public APMArcProgressView primaryArc;
    public APMArcProgressView secondaryArc;
    public APMArcProgressView backgroundArc;
    public String text;
    public int textSize;
    public String title;
    public int titleSize;
    public int progressColor1;
    public int progressColor2;
    public int progressBackground;
    public int centerColor1;
    public int centerColor2;
    /**
     * Progress values are in units of maxValue; they become degrees as value * 360 / maxValue with
     * integer division, capped at 360.
     */
    public int currentValue;
    public int targetValue;
    public int maxValue;
    /**
     * Read only when animateProgressIn finishes, to decide whether the hint loop starts.
     */
    public boolean autoRestart;

    /* Private properties */
    private TextView pictoText;
    private TextView titleText;
    private View centerView;
    /**
     * Checked when a hide fade ends; when true, no further show is scheduled.
     */
    private boolean stopped;
    /**
     * Carries message 1 for showHint and message 2 for hideHint, and runs them on the looper of
     * the thread that built the view.
     */
    private Handler handler;

    public APMCircleProgressView(Context context) {
        super(context);
        this.initViews();
    }

    public APMCircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews();
    }

    public APMCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public APMCircleProgressView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initViews();
    }

    /* Private methods */
    private void initViews() {
        if (!this.isInEditMode()) {
            View view = View.inflate(getContext(), R.layout.apm_v_circle_progress, this);

            this.primaryArc = (APMArcProgressView) view.findViewById(R.id.ArcProgressView1);
            this.secondaryArc = (APMArcProgressView) view.findViewById(R.id.ArcProgressView2);
            this.backgroundArc = (APMArcProgressView) view.findViewById(R.id.ArcProgressView3);
            this.centerView = view.findViewById(R.id.CircleCenterView);
            this.pictoText = (TextView) view.findViewById(R.id.TextViewPicto);
            this.titleText = (TextView) view.findViewById(R.id.TextViewTitle);
            // Defaulting to 100 lets the values act as percentages until a caller sets another
            // maximum.
            this.maxValue = 100;

            this.applyTheme();

            this.handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 1)
                        APMCircleProgressView.this.showHint();
                    else if (msg.what == 2)
                        APMCircleProgressView.this.hideHint();
                    // Returning false lets the Handler's own handleMessage also run, and the plain
                    // Handler created here does nothing there.
                    return false;
                }
            });
        }
    }

    public void applyTheme() {
        APMBadgeManager manager = APMPublic.sharedInstanceBadgeManager();

        this.pictoText.setTextColor(manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PICTO_COLOR));
        this.titleText.setTextColor(manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_TITLE_COLOR));
        this.titleText.setTypeface(manager.getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT));
        this.textSize = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_TEXT_SIZE);
        this.titleSize = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PICTO_SIZE);
        this.progressColor1 = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_1);
        this.progressColor2 = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_COLOR_2);
        this.progressBackground = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_PROGRESS_BACKGROUND);
        this.centerColor1 = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_1);
        this.centerColor2 = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_COLOR_2);

        // Width and height are set to the same theme size, so the center view is square.
        this.centerView.getLayoutParams().width = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_SIZE);
        this.centerView.getLayoutParams().height = manager.getInt(APMTheme.APM_THEME_BADGE_BIG_CIRCLE_CENTER_SIZE);
    }

    /**
     * Colors come from the fields filled by applyTheme, and each sweep is zeroed so no arc shows
     * until an animate method runs.
     */
    public void render() {
        this.primaryArc.arcColor = this.progressColor1;
        this.primaryArc.sweepAngle = 0;
        this.primaryArc.invalidate();

        this.secondaryArc.arcColor = this.progressColor2;
        this.secondaryArc.sweepAngle = 0;
        this.secondaryArc.invalidate();

        this.backgroundArc.arcColor = this.progressBackground;
        this.backgroundArc.sweepAngle = 0;
        this.backgroundArc.invalidate();

        // Posted so it runs after layout, when getWidth is no longer zero; the radius passed is
        // half this whole view's width.
        this.centerView.post(new Runnable() {
            @Override
            public void run() {
                CommonUtils.setRoundedBackground(APMCircleProgressView.this.centerView, Color.TRANSPARENT, APMCircleProgressView.this.centerColor1, APMCircleProgressView.this.getWidth() / 2, APMCircleProgressView.this.centerColor1);
            }
        });

        this.pictoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.textSize);
        this.pictoText.setText(this.text);

        // A null or empty title hides the title view and clears its text.
        if (this.title != null && !this.title.equals("")) {
            this.titleText.setVisibility(VISIBLE);
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleSize);
            this.titleText.setText(this.title);
        }
        else {
            this.titleText.setVisibility(GONE);
            this.titleText.setText("");
        }
    }

    private void resetArc() {
        // A duration of 0 fills the background arc to a full circle at once rather than animating
        // it.
        this.animateArc(this.backgroundArc, 0, 360, 0, null);
    }

    public void animateCenterForward(long duration, APMAnimationListener listener) {
        // Forward ends on centerColor1 and backward ends on centerColor2; the hint loop alternates
        // them.
        this.animateCenterColor(this.centerColor2, this.centerColor1, duration, listener);
    }

    public void animateCenterBackward(long duration, APMAnimationListener listener) {
        this.animateCenterColor(this.centerColor1, this.centerColor2, duration, listener);
    }

    private void animateCenterColor(final int fromColor, final int toColor, long duration, final APMAnimationListener listener) {
        final ArgbEvaluator evaluator = new ArgbEvaluator();
        // The animator only yields a fraction from 0 to 1, which ArgbEvaluator blends between the
        // two colors, and the blend is reapplied as the rounded background on every frame.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                int blendColor = (Integer) evaluator.evaluate(value, fromColor, toColor);
                CommonUtils.setRoundedBackground(APMCircleProgressView.this.centerView, Color.TRANSPARENT, blendColor, APMCircleProgressView.this.getWidth() / 2, blendColor);
            }
        });
        animator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(animator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener is called only on normal end; cancellation does not notify it.
                if (listener != null)
                    listener.onAnimationEnd();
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

    public void animateProgressDelayed(final long duration, final APMAnimationListener listener) {
        // The angle is computed when the posted runnable runs, 1 ms later, so values set just
        // after this call are still used.
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                int startAngle = 0, endAngle = 0;
                if (APMCircleProgressView.this.maxValue > 0) {
                    // currentValue 45 with maxValue 100 gives 162 degrees; 150 gives 540, capped
                    // to 360; a maxValue of 0 or less leaves the angle at 0.
                    endAngle = APMCircleProgressView.this.currentValue * 360 / APMCircleProgressView.this.maxValue;
                }
                if (endAngle > 360)
                    endAngle = 360;

                APMCircleProgressView.this.animateArc(APMCircleProgressView.this.primaryArc, startAngle, endAngle, duration, listener);
            }
        }, 1);
    }

    public void animateProgressTo(long duration, APMAnimationListener listener) {
        int startAngle = 0, endAngle = 0;
        if (this.maxValue > 0) {
            // The secondary arc starts where the primary arc ends: current 40, target 70 and max
            // 100 give 144 to 252, a 108 degree sweep; a target below current gives a negative
            // sweep that draws counterclockwise.
            startAngle = this.currentValue * 360 / this.maxValue;
            endAngle = this.targetValue * 360 / this.maxValue;
        }
        if (startAngle > 360)
            startAngle = 360;
        if (endAngle > 360)
            endAngle = 360;

        this.animateArc(this.secondaryArc, startAngle, endAngle, duration, listener);
    }

    private void animateArc(final APMArcProgressView arc, int startAngle, int endAngle, long duration, final APMAnimationListener listener) {
        // The start stays fixed while the sweep grows linearly from 0 to the full difference, and
        // each frame redraws the arc.
        arc.startAngle = startAngle;
        final int sweep = endAngle - startAngle;

        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                // The cast truncates, so the sweep can lag by under a degree until the last frame
                // sets the fraction to 1.
                arc.sweepAngle = (int) (sweep * value);
                arc.invalidate();
            }
        });
        animator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null)
                    listener.onAnimationEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.play(animator);
        animatorSet.start();
    }

    public void animateProgressIn() {
        // Duration 0 shows the primary arc at its value at once; the rest runs from its end
        // callback.
        this.animateProgressDelayed(0, new APMAnimationListener() {
            @Override
            public void onAnimationEnd() {
                APMCircleProgressView.this.resetArc();

                if (APMCircleProgressView.this.autoRestart) {
                    // Clearing stopped lets the loop run again after an earlier stopAnimations.
                    APMCircleProgressView.this.stopped = false;
                    APMCircleProgressView.this.showHint();
                }
            }
        });
    }

    private void showHint() {
        // When the view is not visible, nothing is queued, so the show and hide loop ends here.
        if (this.getVisibility() == View.VISIBLE) {
            // Any pending hide is dropped first so that only one hide is queued, 3 seconds after
            // this show.
            this.handler.removeMessages(2);
            this.handler.sendEmptyMessageDelayed(2, 3000);

            // The arc is made visible at once and shrunk to zero before growing, so it does not
            // flash its previous sweep.
            APMAnimationsUtils.animateShowWithAlpha(this.secondaryArc, true, 0, null);
            this.secondaryArc.sweepAngle = 0;
            this.secondaryArc.invalidate();
            this.animateProgressTo(1000, new APMAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    // When the target reaches the maximum but the current value does not, the
                    // center turns to centerColor2 after the arc grows; hideHint turns it back.
                    if (APMCircleProgressView.this.currentValue < APMCircleProgressView.this.maxValue && APMCircleProgressView.this.targetValue >= APMCircleProgressView.this.maxValue) {
                        APMCircleProgressView.this.animateCenterBackward(400, null);
                    }
                }
            });
        }
    }

    private void hideHint() {
        if (this.getVisibility() == View.VISIBLE) {
            APMAnimationsUtils.animateHideWithAlpha(this.secondaryArc, true, 1000, new APMAnimationListener() {
                @Override
                public void onAnimationEnd() {
                    // stopped is read when the fade ends, so a stop during the fade still prevents
                    // the next show.
                    if (!APMCircleProgressView.this.stopped) {
                        // Removing a pending show first keeps exactly one queued, 1 second after
                        // the fade.
                        APMCircleProgressView.this.handler.removeMessages(1);
                        APMCircleProgressView.this.handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            });

            if (this.currentValue < this.maxValue && this.targetValue >= this.maxValue) {
                this.animateCenterForward(1000, null);
            }
        }
    }

    /**
     * Only queued messages are dropped; an animation already running finishes, and a hide fade
     * that ends afterwards sees stopped and queues nothing.
     */
    public void stopAnimations() {
        this.stopped = true;
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
    }

}
