/*
 * Shows a generosity message screen and, when the theme disables both status and gift, an animated
 * gain effect. On view creation it reads generosity, user and progression from the services
 * singleton, logs a display statistic, fills and styles the texts and deeplink button, and wires
 * the status, gift and header clicks to navigation. Each resume binds the progress view, hides the
 * gain text and may post a delayed start of a GiftAnimationThread. That thread clears four corner
 * containers, starts a second thread that counts the gain text up, then loops posting bubble
 * runnables to the shared handler until onPause calls requestStop. The handler, cornerIndex and
 * the min/max bounds are shared by all those runnables.
 */
package com.evrara.apm.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.fragment.navigation.FragmentNavigator;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.BadgeManagerImpl;
import com.evrara.apm.support.DeepLinkSender;
import com.evrara.apm.views.status_gift_progress.APMStatusGiftProgressView;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServices;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.statistic.APMServicesStatistic;
import com.evrara.apmservices.utils.Translations;

/**
 * Status & gift progress
 * 
 */
public class APMHomeMsgFragment extends APMFragment {

	public interface APMHomeMsgFragmentListener {}
	
	private APMHomeMsgFragmentListener listener;

	private ScrollView scrollView;
	private TextView actionText;
	private TextView andText;
	private TextView rewardText;
	private TextView deeplinkButton;
	
	private RelativeLayout gainLayout;
	private View gainView;
	private TextView gainText;
	
	private APMStatusGiftProgressView giftProgressView;
	
	private APMGenerosity generosity;
	private APMUser user;
	private APMProg progression;
	
	/**
	 * The theme value is in seconds and is scaled to milliseconds and truncated, so 0.5 gives 500
	 * ms and 0.0005 gives 0. A zero or negative result is raised to 100 ms so the bubble loop
	 * always pauses between posts.
	 */
	public APMHomeMsgFragment() {
		handler = new Handler();
		
		delayMillis = (long) (APMImpl.sharedInstanceBadgeManagerPrivate()
				.getDouble("BADGE_BIG_HOME_MESSAGE_DELAY_PLUS") * 1000);

		if (delayMillis <= 0) {
			delayMillis = 100;
		}
	}
	
	/**
	 * Set listener
	 * 
	 * @param listener
	 */
	public void setListener(APMHomeMsgFragmentListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.apm_f_home_msg, container, false);
		
		// Tracking generosity
		APMServices servicesInstance = APMServicesPublic.sharedInstance();
		// These are read once per view creation and then used by onClick, the count-up thread and
		// the text setup below, so generosity must not be null here.
		generosity = servicesInstance.getGenerosity();
		user = servicesInstance.getUser();
		progression = servicesInstance.getProg();
		
		// The display statistic is sent only when a generosity ID exists; the ID and tag are
		// passed as strings.
		if (generosity.getGenerosityID() != null) {
			APMServicesStatistic.statisticGenerosityDisplay(
					generosity.getGenerosityID() + "", generosity.getTagID() + "", null);
		}

		scrollView = (ScrollView) view.findViewById(R.id.ScrollView);
		actionText = (TextView) view.findViewById(R.id.TextViewAction);
		andText = (TextView) view.findViewById(R.id.TextViewAnd);
		rewardText = (TextView) view.findViewById(R.id.TextViewReward);
		deeplinkButton = (TextView) view.findViewById(R.id.Deeplink);
		// Clicks land in onClick at the end of this class, which handles this button and hands
		// every other view to the superclass.
		deeplinkButton.setOnClickListener(this);
		deeplinkButton.setText(Translations.getInstance()
				.getLocalizedString("APMHomeMessageButtonDeeplink"));
		
		gainLayout = (RelativeLayout) view.findViewById(R.id.RelativeLayoutGain);
		gainView = view.findViewById(R.id.ViewGain);
		gainText = (TextView) view.findViewById(R.id.TextViewGain);
		// These four containers receive the bubbles. GiftAnimationThread empties them at the start
		// of each run, and the bubble runnable cycles through them using cornerIndex.
		moreTopContainer = (ViewGroup) view.findViewById(R.id.ViewMoreTop);
		moreLeftContainer = (ViewGroup) view.findViewById(R.id.ViewMoreLeft);
		moreRightContainer = (ViewGroup) view.findViewById(R.id.ViewMoreRight);
		moreBottomContainer = (ViewGroup) view.findViewById(R.id.ViewMoreBottom);
		
		BadgeManagerImpl.styleScrollbar(view.getContext(), scrollView);
		
		BadgeManagerImpl.applyTextStyle(actionText,
				APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_ACTION_TEXT_COLOR,
				APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH,
				APMTheme.APM_THEME_BADGE_BIG_FONT_BOLD);
		BadgeManagerImpl.applyTextStyle(andText,
				APMTheme.APM_THEME_BADGE_BIG_DEFAULT_TEXT_COLOR,
				APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_SMALL,
				APMTheme.APM_THEME_BADGE_BIG_FONT);
		andText.setText(Translations.getInstance().getLocalizedString("APMHomeMessageLabelAnd"));
		BadgeManagerImpl.applyTextStyle(rewardText,
				APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_REWARD_TEXT_COLOR,
				APMTheme.APM_THEME_BADGE_BIG_TEXT_SIZE_HIGH,
				APMTheme.APM_THEME_BADGE_BIG_FONT_BOLD);
		rewardText.setText(Translations.getInstance().getLocalizedString("APMHomeMessageLabelReward_v2"));
		
		// The gain text uses the same theme colour as the "+" bubbles made in createBubble.
		gainText.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate().getInt(APMTheme.APM_THEME_BADGE_BIG_MORE_BACKGROUND));
		gainText.setTypeface(APMImpl.sharedInstanceBadgeManagerPrivate().getTypeface(APMTheme.APM_THEME_BADGE_BIG_FONT_BUTTON));
		
		// init deeplink
		if (generosity.getGenerosityDeeplinkUrl() != null &&
				!generosity.getGenerosityDeeplinkUrl().isEmpty())
		{
            // The button is shown only for a non-null, non-empty URL; in every other case it is
            // removed from the layout.
            deeplinkButton.setVisibility(View.VISIBLE);
			BadgeManagerImpl.styleButton(deeplinkButton);
		} else {
			deeplinkButton.setVisibility(View.GONE);
		}

		// Set action text
		if (generosity.getGenerosityMsg() != null) {
			actionText.setText(generosity.getGenerosityMsg());
		}
		
		// Set reward text
		String generosityValueText = generosity.getGenerosityValue() + "";
		gainText.setText("+" + generosityValueText);
		
		
		// Gift/Status are shown in right view or not ?
		if (APMPublic.sharedInstanceBadgeManager().
				getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_ENABLED) ||
			APMPublic.sharedInstanceBadgeManager().
				getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_ENABLED))
		{
			// The gain block is shown only when both status and gift are disabled. This is the
			// same condition under which startGainAnimation starts the bubble animation.
			gainLayout.setVisibility(View.GONE);
		} else {
			gainLayout.setVisibility(View.VISIBLE);
		}
		
		// This replaces the reward text set above. With balance enabled the localized string is
		// used as a format with the generosity value, so a value of 5 fills its placeholder with
		// "5"; otherwise the next-status label is shown.
		if (APMPublic.sharedInstanceBadgeManager().
				getBool(APMTheme.APM_THEME_BALANCE_ENABLED))
		{
			rewardText.setText(String.format(Translations.getInstance()
					.getLocalizedString("APMHomeMessageLabelReward_v2"), generosityValueText));
		} else {
			rewardText.setText(Translations.getInstance().getLocalizedString("APMHomeMessageLabelNextStatus"));
		}
		
		giftProgressView = (APMStatusGiftProgressView) view.findViewById(R.id.APMStatusGiftProgressView);
		// Status clicks go through openStatusPage and gift clicks through openGiftPage(false), so
		// both are ignored when their theme click flag is off.
		giftProgressView.setListener(new APMStatusGiftProgressView.StatusGiftListener() {
			
			@Override
			public void onStatusClick() {
				openStatusPage();
			}
			
			@Override
			public void onGiftClick() {
				openGiftPage(false);
			}
		});
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		updateTitle(Translations.getInstance().getLocalizedString("APMHomeMessageTitle"));
		// The header's right button shows the gift icon. Its handler calls openGiftPage(true),
		// which opens the gifts page even when gift clicks are disabled in the theme.
		showRight(true, getResources().getDimensionPixelSize(R.dimen.SP20),
				Translations.getInstance().getLocalizedString("APMHomeMessageIconGift"));
		
		setOnButtonRightClickedListener(new OnButtonRightClickedListener() {
			
			@Override
			public void apmOnButtonRightClicked() {
				openGiftPage(true);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		BigBadgeDialogFragment.Broadcasts.sendSizeNormal(scrollView.getContext());
		
		APMBadgeManager badgeManager = APMPublic.sharedInstanceBadgeManager();
		boolean statusEnabled = badgeManager.getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_ENABLED);
		boolean giftEnabled = badgeManager.getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_ENABLED);
		// The status and gift flags are read again on every resume, so a theme change takes effect
		// the next time the screen resumes.
		giftProgressView.bind(true, statusEnabled, giftEnabled);
		
		// The count-up makes the gain text visible again on its first step. If the animation never
		// starts, the text stays hidden, and in that case the theme flags already leave the gain
		// block gone.
		hideGainText();
		
		startGainAnimation();
	}
	
	@Override
    public void onPause() {
    	super.onPause();
    	// requestStop only clears a flag, so the bubble loop ends after its current sleep.
    	// Runnables already posted still add bubbles, and the count-up thread is not tied to this
    	// flag and runs to its end.
    	giftProgressView.stopAnimations();
    	
    	if (animationThread != null) {
    		animationThread.requestStop();
    		animationThread = null;
    	}
    }
	
	/**
	 * Status clicked or not ?
	 */
	private void openStatusPage() {
		// The page opens only when the status click flag is set, and the current header visibility
		// is passed on.
		if (APMPublic.sharedInstanceBadgeManager().
				getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_CLICK_ENABLED))
		{
			FragmentNavigator.showStatus(getContainerFragment(), headerVisible);
		}
	}
	
	/**
	 * When forced is true the theme flag is skipped. The page always opens with the translate
	 * animation and the current header visibility.
	 */
	private void openGiftPage(boolean forced) {
		if (forced || APMPublic.sharedInstanceBadgeManager().
				getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_CLICK_ENABLED))
		{
			FragmentNavigator.showGifts(getContainerFragment(), APMContainerFragment.TRANSLATE_ANIMATION, headerVisible);
		}
	}

	/**
	 * Hide the gain text until the animation shows it
	 */
	private void hideGainText() {
		gainText.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Start the gain animation when neither status nor gift is shown
	 */
	private void startGainAnimation() {
		if (!APMPublic.sharedInstanceBadgeManager().
				getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_STATUS_ENABLED) &&
			!APMPublic.sharedInstanceBadgeManager().
				getBool(APMTheme.APM_THEME_BADGE_BIG_DAILY_CHALLENGE_GIFT_ENABLED))
		{
			// The fragment may be paused, detached or hidden within the 100 ms delay, so the
			// runnable checks again. Any running thread is stopped first so that only one loop
			// adds bubbles.
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (getActivity() != null && isVisible() && isResumed()) {
						if (animationThread != null) {
							animationThread.requestStop();
							animationThread = null;
						}
						
						animationThread = new GiftAnimationThread();
						animationThread.start();
					}
				}
			}, 100);
		}
	}
	
	private Handler handler;
	
	private ViewGroup moreTopContainer;
	private ViewGroup moreLeftContainer, moreRightContainer,
			moreBottomContainer;
	/**
	 * The size is random in [30, 60) sp because Math.random is in [0, 1), so 0.5 gives 45 sp. The
	 * bubble starts invisible so it is not seen at its default position before the placement
	 * runnable sets its margins.
	 */
	private TextView createBubble() {
		final float fontSizeSmall 	= 30;
		final float fontSizeBig 	= 30*2;
		
		TextView moreText = new TextView(getActivity());
		moreText.setText("+");
		moreText.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				(float) (fontSizeSmall + (Math.random() * (fontSizeBig - fontSizeSmall))));
		moreText.setTextColor(APMImpl.sharedInstanceBadgeManagerPrivate()
				.getInt(APMTheme.APM_THEME_BADGE_BIG_MORE_BACKGROUND));
		moreText.setVisibility(View.INVISIBLE);
		
		return moreText;
	}
	
	/**
	 * These bounds are reset and recomputed for each bubble inside its placement runnable. They
	 * are not used anywhere else.
	 */
	private int minX, minY, maxX, maxY;
	/**
	 * The values 1 to 4 select the left, right, top and bottom containers in turn. The field
	 * outlives each thread, so a new run continues the cycle where the last one stopped.
	 */
	private int cornerIndex = 1;
	
	private GiftAnimationThread animationThread;
	
	/**
	 * Field initializers run before the constructor body, so this zero is replaced by the
	 * constructor's value.
	 */
	private long delayMillis = 0;
	
	// 2 thread:
	// -> 1 update the gift text
	// -> 1 to show 'gift' bubble

	private class GiftAnimationThread extends Thread {
		
		/**
		 * Set to false from the UI side by requestStop and read by the loop in run. Once false it
		 * is never set back to true, so a stopped thread cannot resume.
		 */
		private boolean running;
		
		public GiftAnimationThread() {
			running = true;
		}
		
		public void requestStop() {
			running = false;
		}
		
		@Override
		public void run() {
			// The thread returns at once if the fragment has no activity or is not visible, before
			// anything is cleared or posted.
			if (getActivity() == null || !isVisible()) {
				return;
			}
			
			// Remove all views
			handler.post(new Runnable() {
				@Override
				public void run() {
					moreTopContainer.removeAllViews();
					moreLeftContainer.removeAllViews();
					moreRightContainer.removeAllViews();
					moreBottomContainer.removeAllViews();
				}
			});
			
			// Little sleep
			try {
				// A pause of 200 ms before the count-up and the bubble loop begin. An interrupt
				// only prints the trace and does not stop the thread.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// Increase gain text + with an animation
			if (running) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The size grows linearly to 60 sp using integer math. For a value of 5,
						// steps 1 to 5 give 12, 24, 36, 48 and 60 sp with texts "+1" to "+5", 12
						// ms apart. For 120 the first step gives size 0. A value of zero or less
						// runs no steps, so the text stays hidden.
						final int maxSize = 60;
						final int generosityValue = generosity.getGenerosityValue();
						
						for(int i = 1; i <= generosityValue; ++i) {
							final int size = maxSize * i / generosityValue;
							final String text = "+" + i;
							
							handler.post(new Runnable() {
								@Override
								public void run() {
									// Only the first step changes visibility, undoing hideGainText
									// from onResume.
									if (gainText.getVisibility() != View.VISIBLE) {
										gainText.setVisibility(View.VISIBLE);
									}
									
									gainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
									gainText.setText(text);
								}
							});
							
							// Little sleep
							try {
								Thread.sleep(12);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
			
			// One bubble is posted per pass and passes are delayMillis apart. The flag is checked
			// only here, so a stop request takes effect after the current sleep.
			while (running) {
				handler.post(new Runnable() {
					
					@Override
					public void run() {	
						// This check runs when the post executes, not when it was queued, so
						// bubbles queued before a pause or detach are skipped.
						if (getActivity() == null || !isVisible()) {
							return;
						}
						
						// The new bubble goes into the container chosen by cornerIndex, and the
						// index then advances so the next bubble lands in the next corner.
						final TextView bubble = createBubble();
						
						// add bubble on screen on a corner view 
						if (cornerIndex == 1) {
							moreLeftContainer.addView(bubble);
							cornerIndex = 2;
						} else if (cornerIndex == 2) {
							moreRightContainer.addView(bubble);
							cornerIndex = 3;
						} else if (cornerIndex == 3) {
							moreTopContainer.addView(bubble);
							cornerIndex = 4;
						} else {
							moreBottomContainer.addView(bubble);
							cornerIndex = 1;
						}
						
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								// A new run's clear-all may have taken the bubble off already.
								if (bubble.getParent() == null) {
									return;
								}
								// move bubble to a good position on screen
								minX = 0;
								minY = 0;
								// The bubble is not laid out yet, so it is measured here. Its
								// top-left corner is placed randomly so the bubble stays inside
								// its container. With a 300 px container and a 40 px bubble, x
								// falls in [0, 260).
								bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
								maxX = ((View)bubble.getParent()).getWidth() - bubble.getMeasuredWidth(); 
								maxY = ((View)bubble.getParent()).getHeight() - bubble.getMeasuredHeight();
								
						        // If the bubble is larger than its container, the max value is
						        // negative and the margin can come out negative.
						        int x = (int) (minX + (Math.random() * (maxX - minX)));
						        int y = (int) (minY + (Math.random() * (maxY - minY)));
						        
						        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						        		RelativeLayout.LayoutParams.WRAP_CONTENT,
						        		RelativeLayout.LayoutParams.WRAP_CONTENT);
						        layoutParams.setMargins(x, y, 0, 0);
						        bubble.setLayoutParams(layoutParams);
						        
						        bubble.setVisibility(View.VISIBLE);
						        
						        // big ZOOM
						        Animation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
						        		bubble.getMeasuredWidth() / 2, bubble.getMeasuredHeight() / 2);
						        scaleAnimation.setInterpolator(new LinearInterpolator());
						        // The grow and shrink phases last 400 ms each, and removal follows
						        // 100 ms later, so each bubble stays about 900 ms after it is
						        // placed.
						        scaleAnimation.setDuration(400);
						        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
						        	
									@Override
									public void onAnimationStart(Animation animation) {}
									
									@Override
									public void onAnimationRepeat(Animation animation) {}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// low ZOOM
										Animation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
												bubble.getWidth() / 2, bubble.getHeight() / 2);
										scaleAnimation.setInterpolator(new LinearInterpolator());
										scaleAnimation.setDuration(400);
										// Keeping the final scale of 0 stops the bubble from
										// showing at full size again during the 100 ms wait before
										// it is removed.
										scaleAnimation.setFillAfter(true);
										scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
											
											@Override
											public void onAnimationStart(Animation animation) {}
											
											@Override
											public void onAnimationRepeat(Animation animation) {}
											
											@Override
											public void onAnimationEnd(Animation animation) {
												handler.postDelayed(new Runnable() {
													
													@Override
													public void run() {
														// The parent is checked again because a new run's
														// clear-all may already have removed the bubble.
														if (bubble.getParent() != null) {
															((ViewGroup) bubble.getParent()).removeView(bubble);
														}
													}
												}, 100);
											}
										});
										
										bubble.startAnimation(scaleAnimation);
									}
								});
						        
						        bubble.startAnimation(scaleAnimation);
							}
						}, 1);
					}
				});
				
				// little pause
				try {
					Thread.sleep(delayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The dialog is dismissed with an animation first. The URL is read again when that
		// animation ends and opened only if it is not null.
		if (v.getId() == deeplinkButton.getId()) {
			APMImpl.sharedInstancePrivate().dismissDialog(true, new APMAnimationListener() {
				
				@Override
				public void onAnimationEnd() {
					// Open deeplink
			        String url = generosity.getGenerosityDeeplinkUrl();
			        if (url != null) {
			        	DeepLinkSender.sendDeepLink(deeplinkButton.getContext(), url);
			        }
				}
			});
		} else {
			super.onClick(v);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
}
