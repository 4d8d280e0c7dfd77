/*
 * A badge banner view that renders one of six badge kinds into a message line and a button label.
 * The kinds are init, win, other win, infos, gift and admin; the text comes from translations,
 * styled with sizes, colours and typefaces read from the badge manager. Calls must come in order:
 * inflation finds the child views, bind supplies the badge and update data and creates the gesture
 * detector, and only then may refresh run. Touches passed to onTouch reach the gesture detector,
 * whose flings are handed to the badge. For a win, refresh hides the message and schedules sparks:
 * "+" views scattered over the message fly one by one into the button, then the message fades in
 * and the button pulses.
 */
package com.evrara.apm.views;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMConfig;
import com.evrara.apm.support.StyledTypefaceSpan;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.views.apm.model.APMUpdateBadge;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class APMBadgeContent extends RelativeLayout implements GestureDetector.OnGestureListener, 
        android.view.View.OnClickListener, android.view.View.OnTouchListener {

    /**
     * Container of the action label. It gets the pulse animation and, in applyStyle, either a
     * rounded background or none.
     */
    private RelativeLayout buttonLayout;
    /**
     * Created only in bind, so onTouch depends on bind having run.
     */
    private GestureDetector gestureDetector;
    private TextView messageView;
    private TextView actionText;

    /**
     * Receives every fling detected on this view and decides its outcome.
     */
    protected APMBadge badge;
    /**
     * getBadge() selects which banner refresh draws and how applyStyle paints the button.
     * getValue() fills the win and other-win text and sets the spark count.
     */
    protected APMUpdateBadge updateBadge;

    /**
     * Number of sparks in the win animation, kept between 10 and 20 by computeSparkCount.
     */
    private int sparkCount;
    /**
     * The "+" views added to this layout for the win animation. They are kept so the next win
     * refresh can remove them from the layout.
     */
    private ArrayList<View> sparkViews;

    /**
     * Creates a new APMBadgeContent.
     * 
     * @param context
     *            Context of the application.
     */
    public APMBadgeContent(Context context) {
        super(context);
    }

    /**
     * Creates a new APMBadgeContent.
     * 
     * @param context
     *            Context of the application.
     * @param attrs
     *            Attributes of the APM view.
     */
    public APMBadgeContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates a new APMBadgeContent.
     * 
     * @param context
     *            Context of the application.
     * @param attrs
     *            Attributes of the APM view.
     * @param defStyle
     *            Style of the APM view.
     */
    public APMBadgeContent(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Must run before refresh, applyStyle, onTouch or onFling, since all of them dereference what
     * is set here.
     */
    public void bind(APMBadge badge, APMUpdateBadge updatebadge) {
        this.gestureDetector = new GestureDetector(this.getContext(), this);
        this.badge = badge;
        this.updateBadge = updatebadge;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In the layout editor the child views are not looked up and stay null; applyStyle checks
        // for that.
        if (!isInEditMode()) {
            buttonLayout = (RelativeLayout) this.findViewById(R.id.APMButton);
            messageView = (TextView) this.findViewById(R.id.APMTextViewText);
            actionText = (TextView) this.findViewById(R.id.APMTextViewButton);
        }
    }

    public void onClick(View arg0) {
    }

    public boolean onTouch(View view, MotionEvent event) {
        // Every event goes to the gesture detector. Of its callbacks only onFling does anything;
        // the others are empty or report the event as unhandled.
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return badge.handleFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Styles the views first, then builds up to three message parts plus a button label for the
     * current badge kind. The parts are joined into messageView. For a badge value that matches no
     * kind, both views keep their old text, but the button still pulses.
     */
    public void refresh() {
        this.applyStyle();

        final APMBadgeManager badgeManager = APMImpl.sharedInstanceBadgeManagerPrivate();
        final Translations translations = Translations.getInstance();

        SpannableStringBuilder button = null;
        SpannableStringBuilder message1 = null;
        SpannableStringBuilder message2 = null;
        SpannableStringBuilder message3 = null;
        SpannableStringBuilder arrow = null;

        // Only the win banner turns this off, because its spark sequence ends with its own button
        // pulse.
        boolean animateButton = true;

        if (updateBadge.getBadge() == APMConfig.APM_BADGE_INIT) {
            button = buildBadgeText("BADGE_INIT_PICTO", "BADGE_INIT_PICTO_SIZE", "BADGE_INIT_PICTO_FONT");
            message1 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerInit1"));
            message2 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerInit2"));
            message3 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerInit3"));

            // Apply textsize to the badge message.
            int size = badgeManager.getInt("BADGE_INIT_TEXT_SIZE");
            // One size span covers each whole part, so all three init lines use
            // BADGE_INIT_TEXT_SIZE.
            message1.setSpan(new AbsoluteSizeSpan(size), 0, message1.length(), 0);
            message2.setSpan(new AbsoluteSizeSpan(size), 0, message2.length(), 0);
            message3.setSpan(new AbsoluteSizeSpan(size), 0, message3.length(), 0);
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_WIN) {
            button = buildBadgeText("BADGE_WIN_PICTO", "BADGE_WIN_PICTO_SIZE", "BADGE_WIN_PICTO_FONT");
            animateButton = false;
            // The sparks of an earlier refresh are taken off the layout before a new list is made.
            if (sparkViews != null) {
                for (View spark : sparkViews) {
                    this.removeView(spark);
                }
            }
            // A fresh list for this win. animateSparks clears it again before filling it.
            sparkViews = new ArrayList<View>();
            // The message stays hidden while sparks fly; the last posted step makes it visible.
            messageView.setVisibility(View.INVISIBLE);
            // The badge value is turned into a string for the translation's placeholder, e.g.
            // value 35 gives "35".
            message1 = new SpannableStringBuilder(String.format(translations
                    .getLocalizedString("APMBannerWin1"), updateBadge.getValue() + ""));
            message2 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerWin2_v2"));

            final int textSize1 = badgeManager.getInt("BADGE_WIN_TEXT_SIZE_1");
            final int textSize2 = badgeManager.getInt("BADGE_WIN_TEXT_SIZE_2");

            // Apply style to the first message.
            message1.setSpan(new ForegroundColorSpan(badgeManager.getInt("BADGE_WIN_TEXT_COLOR_1")), 0,
                    message1.length(), 0);
            message1.setSpan(new AbsoluteSizeSpan(textSize1), 0, message1.length(), 0);
            message1.setSpan(new StyledTypefaceSpan("", badgeManager
                    .getTypeface("BADGE_WIN_TEXT_FONT_1")), 0, message1.length(), 0);
            message1.setSpan(new LineHeightSpan() {
                public void chooseHeight(CharSequence text, int start, int end, int spanstartv, 
                        int v, Paint.FontMetricsInt fm) {
                    // Moves the line's top up relative to the text size. With textSize1 = 40, top
                    // = (int)(-30 - 5) = -35 and descent = 6.
                    fm.top = (int) (-textSize1 * 0.75f + -5);
                    fm.descent = 6;
                }
            }, 0, message1.length(), 0);

            // Apply style to the second message.
            message2.setSpan(new ForegroundColorSpan(badgeManager.getInt("BADGE_WIN_TEXT_COLOR_2")), 0,
                    message2.length(), 0);
            message2.setSpan(new AbsoluteSizeSpan(textSize2), 0, message2.length(), 0);
            message2.setSpan(new StyledTypefaceSpan("", badgeManager
                    .getTypeface("BADGE_WIN_TEXT_FONT_2")), 0, message2.length(), 0);

            // Must run before the delayed post below, because animateSparks reads sparkCount.
            computeSparkCount();

            // The spark sequence starts 400 ms later, run through the SDK instance's handler.
            APMImpl.sharedInstancePrivate(getContext()).m_handler.postDelayed(new Runnable() {
                public void run() {
                    animateSparks();
                }
            }, 400);
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_OTHER_WIN) {
            button = buildBadgeText("BADGE_MORE_PICTO", "BADGE_MORE_PICTO_SIZE", "BADGE_MORE_PICTO_FONT");
            message1 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerMore1"));
            message2 = new SpannableStringBuilder(String.format(translations
                    .getLocalizedString("APMBannerMore2"), updateBadge.getValue() + ""));
            message3 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerMore3_v2"));

            final int textSize1 = badgeManager.getInt("BADGE_MORE_TEXT_SIZE");
            // The middle line uses a fixed dimension resource rather than a badge manager setting.
            final int textSize2 = getResources().getDimensionPixelSize(R.dimen.SP16);
            final int textSize3 = badgeManager.getInt("BADGE_MORE_TEXT_SIZE");

            // Apply style to the first message.
            message1.setSpan(new AbsoluteSizeSpan(textSize1), 0, message1.length(), 0);
            message1.setSpan(new LineHeightSpan() {
                public void chooseHeight(CharSequence text, int start, int end, int spanstartv, 
                        int v, Paint.FontMetricsInt fm) {
                    // With textSize1 = 24, top = -18 and descent = 0, pulling this line tight
                    // against the next.
                    fm.top = (int) -(textSize1 * 0.75f);
                    fm.descent = 0;
                }
            }, 0, message1.length(), 0);

            // Apply style to the second message.
            message2.setSpan(new AbsoluteSizeSpan(textSize2), 0, message2.length(), 0);
            message2.setSpan(new StyledTypefaceSpan("", badgeManager
                    .getTypeface("BADGE_FONT_BOLD")), 0, message2.length(), 0);
            message2.setSpan(new LineHeightSpan() {
                public void chooseHeight(CharSequence text, int start, int end, int spanstartv, 
                        int v, Paint.FontMetricsInt fm) {
                    // The span starts at index 1, not 0. With textSize2 = 32, ascent = (int)(-24 -
                    // 7) = -31 and descent = 8.
                    fm.ascent = (int) (-textSize2 * 0.75f + -7);
                    fm.descent = 8;
                }
            }, 1, message2.length(), 0);

            // Apply style to the third message.
            message3.setSpan(new AbsoluteSizeSpan(textSize3), 0, message3.length(), 0);
            message3.setSpan(new LineHeightSpan() {
                public void chooseHeight(CharSequence text, int start, int end, 
                        int spanstartv, int v, Paint.FontMetricsInt fm) {
                    // Also starts at index 1. With textSize3 = 24, ascent = -18, and bottom is set
                    // to 0.
                    fm.ascent = (int) -(textSize3 * 0.75f);
                    fm.bottom = 0;
                }
            }, 1, message3.length(), 0);
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_INFOS) {
            button = buildBadgeText("BADGE_INFOS_PICTO", "BADGE_INFOS_PICTO_SIZE", "BADGE_INFOS_PICTO_FONT");
            message1 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerInfos1"));
            message2 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerInfos2"));

            int textSize = badgeManager.getInt("BADGE_INFOS_TEXT_SIZE");
            message1.setSpan(new AbsoluteSizeSpan(textSize), 0, message1.length(), 0);
            message2.setSpan(new AbsoluteSizeSpan(textSize), 0, message2.length(), 0);
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_GIFT) {
            button = buildBadgeText("BADGE_GIFT_PICTO", "BADGE_GIFT_PICTO_SIZE", "BADGE_GIFT_PICTO_FONT");

            message1 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerGift1"));
            message2 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerGift2"));

            int textSize = badgeManager.getInt("BADGE_GIFT_TEXT_SIZE");
            message1.setSpan(new AbsoluteSizeSpan(textSize), 0, message1.length(), 0);
            message1.setSpan(new StyledTypefaceSpan("", badgeManager
                    .getTypeface("BADGE_FONT_BOLD")), 0, message1.length(), 0);
            message2.setSpan(new AbsoluteSizeSpan(textSize), 0, message2.length(), 0);
        } else if (updateBadge.getBadge() == APMConfig.APM_BADGE_ADMIN) {
            button = buildBadgeText("BADGE_ADMIN_PICTO", "BADGE_ADMIN_PICTO_SIZE", "BADGE_ADMIN_PICTO_FONT");

            message1 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerAdmin1"));
            message2 = new SpannableStringBuilder(translations.getLocalizedString("APMBannerAdmin2"));

            int textSize = badgeManager.getInt("BADGE_ADMIN_TEXT_SIZE");
            message1.setSpan(new AbsoluteSizeSpan(textSize), 0, message1.length(), 0);
            message2.setSpan(new AbsoluteSizeSpan(textSize), 0, message2.length(), 0);
        }

        // Apply style to all messages.
        if (message1 != null) {
            if (message2 != null) {
                // Parts are appended in order, and each keeps the spans set on it above.
                message1.append(message2);
            }

            if (message3 != null) {
                message1.append(message3);
            }

            if (arrow != null) {
                message1.append(arrow);
            }

            messageView.setText(message1);
            messageView.requestLayout();
        }

        if (button != null) {
            // The label's typeface was already set on actionText by buildBadgeText.
            this.actionText.setText(button);
        }

        if (animateButton) {
            // Loaded from the apm_scale_in_and_out resource and applied to the whole button
            // container.
            Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.apm_scale_in_and_out);
            buttonLayout.startAnimation(anim);
        }
    }

    /**
     * Reads three badge manager settings. The typeface key is applied to the whole actionText view
     * as a side effect. The size key becomes a span over the full text. The picto key names a
     * translation key, which is then resolved through Translations.
     */
    private SpannableStringBuilder buildBadgeText(String keyBadge, String keyFontSize, String keyFontType) {
        actionText.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(keyFontType));

        int size = APMImpl.sharedInstanceBadgeManagerPrivate().getInt(keyFontSize);

        String translationKey = APMImpl.sharedInstanceBadgeManagerPrivate().getString(keyBadge);
        SpannableStringBuilder text = new SpannableStringBuilder(Translations.getInstance().getLocalizedString(translationKey));
        text.setSpan(new AbsoluteSizeSpan(size), 0, text.length(), 0);

        return text;
    }

    /**
     * Null checks let this run before the child views exist. Once buttonLayout is set, though,
     * updateBadge must be set too, since it is read there.
     */
    public void applyStyle() {
        if (null != messageView) {
            messageView.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface("BADGE_FONT"));
            messageView.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt("BADGE_TEXT_COLOR"));
        }

        if (actionText != null) {
            actionText.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt("BADGE_TEXT_COLOR"));
        }

        if (buttonLayout != null) {
            if (updateBadge.getBadge() == APMConfig.APM_BADGE_WIN) {
                // The win button has no background; every other kind gets a rounded one built from
                // stroke width, border colour, corner radius and fill colour.
                SdkCompat.setViewBackground(buttonLayout, null);
            } else {
                CommonUtils.setRoundedBackground(buttonLayout, APMImpl.sharedInstanceBadgeManagerPrivate().
                    getInt("BADGE_BUTTON_WIDTH_STROKE"), APMImpl.sharedInstanceBadgeManagerPrivate().
                    getInt("BADGE_BORDER_COLOR"), APMImpl.sharedInstanceBadgeManagerPrivate().
                    getInt("BADGE_BUTTON_RADIUS_CORNER"), APMImpl.sharedInstanceBadgeManagerPrivate().
                    getInt("BADGE_ACTION_BACKGROUND"));
            }
        }
    }

    private void computeSparkCount() {
        // Integer division, then clamped to the range 10 to 20. Values 30 gives 6, raised to 10;
        // 75 gives 15; 200 gives 40, lowered to 20.
        sparkCount = updateBadge.getValue() / 5;
        if (sparkCount < 10) {
            sparkCount = 10;
        } else if (sparkCount > 20) {
            sparkCount = 20;
        }
    }

    /**
     * Runs in three stages through the SDK handler and a timer thread. First it creates invisible
     * sparks of random size. After 100 ms it places them at random inside the message's bounds. A
     * timer task then starts each spark's flight at a staggered interval, and finally reveals the
     * message and pulses the button.
     */
    private void animateSparks() {
        // Each spark's text size is picked uniformly between these two dimensions, in pixels.
        final float minSize = getResources().getDimension(R.dimen.SP16);
        final float maxSize = getResources().getDimension(R.dimen.SP22);

        sparkViews.clear();

        for (int i = 0; i < sparkCount; i++) {
            TextView view = new TextView(this.getContext());
            view.setText("+");
            float size = (float) (Math.random() * (maxSize - minSize) + minSize);
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            view.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt("BADGE_TEXT_COLOR"));
            // Sparks stay hidden until their own flight animation starts.
            view.setVisibility(View.INVISIBLE);

            sparkViews.add(view);
            this.addView(view);
        }

        // Positions are set in a later post because they use each spark's measured width and
        // height.
        APMImpl.sharedInstancePrivate(getContext()).m_handler.postDelayed(new Runnable() {
            public void run() {
                for (int i = 0; i < sparkViews.size(); i++) {
                    View spark = sparkViews.get(i);

                    int[] location = new int[2];
                    messageView.getLocationOnScreen(location);
                    int left = messageView.getLeft();
                    // Right and bottom limits are reduced by the spark's size, so a spark placed
                    // at the limit still ends inside the message's bounds in parent coordinates.
                    int right = messageView.getRight() - spark.getWidth();
                    int top = messageView.getTop();
                    int bottom = messageView.getBottom() - spark.getHeight();

                    LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // Example: left 20 and right 300 give a left margin anywhere from 20 up to
                    // just under 300.
                    lp.setMargins((int) (Math.random() * (right - left)) + left, (int) (Math.random()
                            * (bottom - top)) + top, 0, 0);

                    spark.setLayoutParams(lp);
                }

                // The staggered sleeps run on the timer's thread, and each view change is posted
                // back to the SDK handler.
                final java.util.Timer timer = new java.util.Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        // Spreads the launches over about one second: 10 sparks give 100 ms apart,
                        // 20 sparks give 50 ms.
                        final long duration = 1000 / sparkCount;

                        for (int i = 0; i < sparkViews.size(); i++) {
                            final View spark = sparkViews.get(i);
                            try {
                                Thread.sleep(duration);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            APMImpl.sharedInstancePrivate(getContext()).m_handler.post(new Runnable() {
                                public void run() {
                                    AnimationSet animSet = new AnimationSet(true);
                                    // Each spark shows for 500 ms before it shrinks, spins and
                                    // flies for another 500 ms.
                                    animSet.setStartOffset(500);
                                    animSet.setDuration(500);
                                    animSet.setFillAfter(true);
                                    animSet.setInterpolator(new AccelerateInterpolator());

                                    final Animation sizeAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                                            spark.getWidth() / 2, spark.getHeight() / 2);
                                    sizeAnimation.setFillAfter(true);
                                    sizeAnimation.setDuration(500);
                                    animSet.addAnimation(sizeAnimation);

                                    // Casting Math.random() * 2 gives 0 or 1, so the full turn is
                                    // clockwise or counter-clockwise at random.
                                    float endAngle = (int) (Math.random() * 2) == 1 ? -360.0f : 360.0f;
                                    final Animation rotateAnimation = new RotateAnimation(0.0f, endAngle, spark
                                            .getWidth() / 2, spark.getHeight() / 2);
                                    rotateAnimation.setFillAfter(true);
                                    rotateAnimation.setDuration(500);
                                    animSet.addAnimation(rotateAnimation);

                                    int[] tvLocation = new int[2];
                                    actionText.getLocationOnScreen(tvLocation);
                                    int[] sparkLocation = new int[2];
                                    spark.getLocationOnScreen(sparkLocation);
                                    // Both points are moved to the centres of their views, so the
                                    // flight ends with the spark's centre on the label's centre.
                                    sparkLocation[0] = sparkLocation[0] + (spark.getWidth() / 2);
                                    sparkLocation[1] = sparkLocation[1] + (spark.getHeight() / 2);
                                    tvLocation[0] = tvLocation[0] + (actionText.getWidth() / 2);
                                    tvLocation[1] = tvLocation[1] + (actionText.getHeight() / 2);

                                    final Animation translationAnimation = new TranslateAnimation(0, tvLocation[0]
                                            - sparkLocation[0], 0, tvLocation[1] - sparkLocation[1]);
                                    translationAnimation.setFillAfter(true);
                                    translationAnimation.setDuration(500);
                                    animSet.addAnimation(translationAnimation);

                                    spark.startAnimation(animSet);
                                    spark.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        // Posted after the loop, so the 1000 ms counts from the last launch. That
                        // leaves time for the final spark's 1000 ms animation.
                        APMImpl.sharedInstancePrivate(getContext()).m_handler.postDelayed(new Runnable() {
                            public void run() {
                                AnimationSet animSet = new AnimationSet(true);
                                animSet.setDuration(200);
                                animSet.setFillAfter(true);
                                animSet.setInterpolator(new AccelerateInterpolator());

                                // The message shrinks from 1.5 times to normal size while fading
                                // in from transparent.
                                final Animation sizeAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, 
                                        messageView.getWidth() / 2, messageView.getHeight() / 2);
                                sizeAnimation.setFillAfter(true);
                                sizeAnimation.setDuration(200);
                                animSet.addAnimation(sizeAnimation);

                                final Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                                alphaAnimation.setFillAfter(true);
                                alphaAnimation.setDuration(200);
                                animSet.addAnimation(alphaAnimation);

                                messageView.setVisibility(View.VISIBLE);
                                messageView.startAnimation(animSet);

                                Animation anim = new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f,
                                        actionText.getWidth() / 2, actionText.getHeight() / 2);
                                anim.setDuration(150);
                                anim.setRepeatMode(Animation.REVERSE);
                                // REVERSE with one repeat grows the label to 1.5 times and back,
                                // 150 ms each way.
                                anim.setRepeatCount(1);
                                actionText.startAnimation(anim);
                            }
                        }, 1000);
                        // The task runs once: its timer's thread ends with it.
                        timer.cancel();
                    }
                }, 1);
            }
        }, 100);
    }
}
