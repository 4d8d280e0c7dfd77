/*
 * A floating badge view docked to one screen edge. It slides between a thin visible sliver
 * (hidden) and a wider strip (open), shows the next queued update badge from the shared APMImpl
 * list, and can be dragged to another edge when the BADGE_MOVABLE setting is on. Position is kept
 * in posX/posY and applied as left/top margins of a FrameLayout parent, and moveTo animates from
 * the old margins to the new ones. Opening a badge schedules handler message 1, which closes it
 * again. Closing with checkNext chains into showNextBadge, so queued badges appear one after
 * another.
 */
package com.evrara.apm.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrara.apm.R;
import com.evrara.apm.configuration.APMConfig;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.sdk.APMBadgeManager;
import com.evrara.apm.sdk.APMImpl;
import com.evrara.apm.sdk.APMPublic;
import com.evrara.apm.support.AnimationHelper;
import com.evrara.apm.support.DiagnosticUtils;
import com.evrara.apm.views.apm.model.APMUpdateBadge;
import com.evrara.apmservices.animations.APMAnimationsUtils;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.Translations;
import com.evrara.apmservices.utils.howworks.HowWorksManager;

public class APMBadge extends RelativeLayout implements GestureDetector.OnGestureListener, View.OnClickListener, View.OnLongClickListener
{
	/**
	 * Zero means no long press is in progress; onLongClick sets 3, which blocks the slide and
	 * release branches of onTouchEvent until this view's own animation next ends and
	 * onAnimationEnd resets it to 0.
	 */
	private int touchState = 0;

	private GestureDetector gestureDetector;
	private ViewGroup contentView;
	private TextView arrowView;
	private ProgressBar progressBar;
	private Point screenSize;
	/**
	 * isShown is the open/hidden state and is set as soon as an animation starts; isBusy guards
	 * showNextBadge against overlap; isReady stays false until the first touch-down or the end of
	 * reopenBadge, and closeBadge does nothing before then.
	 */
	private boolean isShown, isBusy = false, isReady = false, isDragging, hasMoved, isAnimating = false;
	private int badgeWidth, badgeHeight;
	/**
	 * Pixels of the badge left on screen when open (showWidth) and when hidden (hideWidth), as
	 * fractions of badgeWidth; e.g. badgeWidth 200 with a 0.2 hide ratio gives hideWidth 40.
	 */
	private int showWidth, hideWidth;
	/**
	 * Target left/top margins in the parent; -1 until loadPosition runs, and recomputed by
	 * animateBadge on every open or close.
	 */
	private float posX = -1, posY = -1;
	// Edge of the screen: 1 left, 2 top, 3 right, 4 bottom
	public int badgePosition;
	
	/**
	 * Half-width of the square around the touch-down point that a finger must leave before a slide
	 * counts as a move rather than a tap.
	 */
	private int touchSlop;
	/**
	 * touchOffset is the touch point inside the view at touch-down, subtracted from raw
	 * coordinates so the finger keeps the same spot on the badge while dragging; rawTouchDown is
	 * the screen point used for the slop test.
	 */
	private Point touchOffset, rawTouchDown;
	/**
	 * Set when onBadgeClicked passes the click to the SDK; it blocks slide and release handling
	 * until the next touch-down clears it.
	 */
	private boolean clickConsumed;

	/**
	 * Message 1 on this handler is the auto-close timer; the handler also runs the 1 ms deferred
	 * steps of resizing and reopening.
	 */
	private Handler handler;
	/**
	 * Added to top-edge distances and positions so the top edge is treated as the bottom of the
	 * status bar.
	 */
	private int statusBarHeight;
	
	public APMBadge(Context context)
	{
		super(context);
		init();
	}

	public APMBadge(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public APMBadge(Context context, AttributeSet attrs, int style)
	{
		super(context, attrs, style);
		init();
	}
	
	/**
	 * Skipped in the layout editor so a preview never reaches the SDK singletons; handler and
	 * gestureDetector therefore stay null there.
	 */
	private void init()
	{
		if (!isInEditMode())
		{
			handler = new Handler(new Handler.Callback()
			{
				@Override
				public boolean handleMessage(Message msg)
				{
					if (msg.what == 1)
					{
						setBadgeVisible(false, true, true, 0, null);
						return true;
					}
					return false;
				}
			});
			
			// The sizes below are pixels from the badge manager config; badgeWidth is the extent
			// across the docked edge and badgeHeight the extent along it, and resizeThenRun swaps
			// them for the top and bottom edges.
			touchSlop = getResources().getDimensionPixelSize(R.dimen.DIP5);
			touchOffset = new Point();
			rawTouchDown = new Point();
			badgeWidth = APMImpl.sharedInstanceBadgeManagerPrivate().getInt("BADGE_WIDTH");
			badgeHeight = APMImpl.sharedInstanceBadgeManagerPrivate().getInt("BADGE_HEIGHT");
			hideWidth = (int) (badgeWidth * APMImpl.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_PERCENT_WIDTH_HIDE"));
			showWidth = (int) (badgeWidth * APMImpl.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_PERCENT_WIDTH_SHOW"));
			
			// Must follow the width setup, because loadPosition places the badge using hideWidth
			// and badgeWidth.
			refreshScreenInfo();
			
			setOnLongClickListener(this);
			gestureDetector = new GestureDetector(getContext(), this);
		}
	}
	
	/**
	 * Reads display size and status bar height again and then recomputes the stored position, so a
	 * later call (from resetAndShow) picks up a changed display.
	 */
	private void refreshScreenInfo()
	{
		screenSize = SdkCompat.getDisplaySize(getContext());
		statusBarHeight = CommonUtils.getStatusBarHeight(APMImpl.sharedInstancePrivate(getContext()).m_activity);
		
		loadPosition();
	}
	
	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		if (!isInEditMode())
		{
			// updateContent dereferences progressBar without a null check, so these lookups must
			// succeed before it runs.
			contentView = (ViewGroup) findViewById(R.id.APMRelativeLayoutBadgeContent);
			arrowView = (TextView) findViewById(R.id.APMTextViewArrow);
			progressBar = (ProgressBar) findViewById(R.id.APMProgressBar);
			
			updateContent();
		}
	}
	
	/**
	 * Converts the stored edge and percentage into hidden-state margins. Example: left edge, 30 %,
	 * screen height 2000, badgeWidth 200, hideWidth 40 gives posY 600 and posX -200 + 40 = -160,
	 * leaving 40 px visible.
	 */
	private void loadPosition()
	{
		float posInPercent;
		if (APMImpl.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE"))
		{
			// For a movable badge, a saved edge and percentage take precedence, and the config
			// values are the first-run defaults.
			SharedPreferences prefs = getContext().getSharedPreferences("shared_preference_sdk", Context.MODE_PRIVATE);
			badgePosition = prefs.getInt("shared_preference_sdk_badge_position", APMImpl.sharedInstanceBadgeManagerPrivate().getInt("BADGE_POSITION"));
			posInPercent = prefs.getFloat("shared_preference_sdk_badge_position_in_percent", (float) APMImpl.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_POSITION_IN_PERCENT"));
		}
		else
		{
			badgePosition = APMImpl.sharedInstanceBadgeManagerPrivate().getInt("BADGE_POSITION");
			posInPercent = (float) APMImpl.sharedInstanceBadgeManagerPrivate().getDouble("BADGE_POSITION_IN_PERCENT");
		}
		
		// An edge code other than 1 to 4 leaves posX/posY unchanged. Top and bottom use badgeWidth
		// vertically, because the content box is turned for those edges.
		if (badgePosition == 1)
		{
			posY = posInPercent / 100.0f * screenSize.y;
			posX = -badgeWidth;
			posX += hideWidth;
		}
		else if (badgePosition == 3)
		{
			posY = posInPercent / 100.0f * screenSize.y;
			posX = screenSize.x;
			posX -= hideWidth;
		}
		else if (badgePosition == 2)
		{
			posX = posInPercent / 100.0f * screenSize.x;
			posY = -badgeWidth;
			posY += hideWidth;
		}
		else if (badgePosition == 4)
		{
			posX = posInPercent / 100.0f * screenSize.x;
			posY = screenSize.y;
			posY -= hideWidth;
		}
	}
	
	/**
	 * Inverse of loadPosition: it stores only the coordinate along the edge as a percentage of the
	 * screen, plus the edge code; e.g. posY 600 on a 2000 px screen saves 30. commit writes
	 * synchronously.
	 */
	private void savePosition()
	{
		if (APMImpl.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE"))
		{
			SharedPreferences.Editor prefsEditor = getContext().getSharedPreferences("shared_preference_sdk", Context.MODE_PRIVATE).edit();
			float posInPercent;
			if (badgePosition == 1 || badgePosition == 3)
				posInPercent = (posY / screenSize.y) * 100.0f;
			else
				posInPercent = (posX / screenSize.x) * 100.0f;
			prefsEditor.putFloat("shared_preference_sdk_badge_position_in_percent", posInPercent);
			prefsEditor.putInt("shared_preference_sdk_badge_position", badgePosition);
			prefsEditor.commit();
		}
	}
	
	/**
	 * Picks the background colour from the badge type of the current badge or, if none, of the
	 * next queued badge; with neither, the type stays 0 and falls through to the default colour
	 * unless a config constant equals 0.
	 */
	public void updateContent()
	{
		APMBadgeManager manager = APMImpl.sharedInstanceBadgeManagerPrivate();
		
		int badgeType = 0;
		if (APMImpl.sharedInstancePrivate(getContext()).m_currentBadge != null)
		{
			badgeType = APMImpl.sharedInstancePrivate(getContext()).m_currentBadge.getBadge();
		}
		else if (APMImpl.sharedInstancePrivate(getContext()).m_listUpdateBadges != null)
		{
			APMUpdateBadge updateBadge = APMImpl.sharedInstancePrivate(getContext()).m_listUpdateBadges.getNextUpdateBadge();
			if (updateBadge != null)
				badgeType = updateBadge.getBadge();
		}
		
		if (badgeType == APMConfig.APM_BADGE_OTHER_WIN)
			CommonUtils.setRoundedBackground(contentView, manager.getInt("BADGE_WIDTH_STROKE"), manager.getInt("BADGE_BORDER_COLOR"), manager.getInt("BADGE_RADIUS_CORNER"), manager.getInt("BADGE_MORE_BACKGROUND"));
		else if (badgeType == APMConfig.APM_BADGE_WIN)
			CommonUtils.setRoundedBackground(contentView, manager.getInt("BADGE_WIDTH_STROKE"), manager.getInt("BADGE_BORDER_COLOR"), manager.getInt("BADGE_RADIUS_CORNER"), manager.getInt("BADGE_WIN_BACKGROUND"));
		else if (badgeType == APMConfig.APM_BADGE_ADMIN)
			CommonUtils.setRoundedBackground(contentView, manager.getInt("BADGE_WIDTH_STROKE"), manager.getInt("BADGE_BORDER_COLOR"), manager.getInt("BADGE_RADIUS_CORNER"), manager.getInt("BADGE_ADMIN_BACKGROUND"));
		else // default
			CommonUtils.setRoundedBackground(contentView, manager.getInt("BADGE_WIDTH_STROKE"), manager.getInt("BADGE_BORDER_COLOR"), manager.getInt("BADGE_RADIUS_CORNER"), manager.getInt("BADGE_DEFAULT_BACKGROUND"));
		if (arrowView != null)
			arrowView.setTextColor(manager.getInt("BADGE_TEXT_COLOR"));
		// The first child of contentView is the APMBadgeContent added by inflateLayout.
		if (contentView != null && contentView.getChildAt(0) != null)
			((APMBadgeContent) contentView.getChildAt(0)).applyStyle();
		
		// mutate gives this progress bar its own drawable state, so the colour filter does not
		// tint other users of the same drawable.
		progressBar.getIndeterminateDrawable().mutate().setColorFilter(manager.getInt("BADGE_PROGRESS_COLOR"), PorterDuff.Mode.SRC_IN);
	}
	
	/**
	 * While the SDK is loading, the badge closes and then shows the spinner instead of a badge.
	 * Otherwise the arrow fades in first and the queue is checked only when that fade ends.
	 */
	public void showNextBadge()
	{
		if (APMServicesPublic.sharedInstance().sdkIsLoading())
		{
			closeBadge(new APMAnimationListener()
			{
				@Override
				public void onAnimationEnd()
				{
					showProgress(null);
				}
			});
			return;
		}
		
		showArrow(new APMAnimationListener() {
			@Override
			public void onAnimationEnd() {
				if (APMImpl.sharedInstancePrivate(getContext()).m_listUpdateBadges.size() > 0) {
					// The guards run in order; the first failing one logs and leaves the queue
					// untouched, so the badge waits for the next call.
					if (!isReady)
						DiagnosticUtils.logDebug("Badge not ready !");
					else if (APMImpl.sharedInstancePrivate(getContext()).m_dialog != null)
						DiagnosticUtils.logDebug("Badge big showed !");
					else if (isShown)
						DiagnosticUtils.logDebug("Badge currently showed !");
					else if (isBusy)
						DiagnosticUtils.logDebug("Badge busy !");
					else {
						// Held only for the synchronous body below and cleared at its end.
						isBusy = true;
						APMUpdateBadge updateBadge = APMImpl.sharedInstancePrivate(getContext()).m_listUpdateBadges.getNextUpdateBadge();
						if (updateBadge != null) {
							// Temporary badges leave the queue when shown; other kinds stay in the
							// list to be picked again.
							if (updateBadge.getTypeBadge() == APMUpdateBadge.BADGE_TEMPORAIRE)
								APMImpl.sharedInstancePrivate(getContext()).m_listUpdateBadges.remove(updateBadge);
							
							DiagnosticUtils.logDebug("Showing : " + updateBadge.getBadge());
							
							contentView.removeAllViews();
							inflateBadge(updateBadge, false);
							if (updateBadge.getBadge() == APMConfig.APM_BADGE_WIN)
								APMImpl.sharedInstancePrivate().playSoundVibrate();
							// The badge opens only on its first showing with animation on.
							// Temporary badges pass checkNext, so closing them chains into the
							// next queued badge after getDuration.
							if (updateBadge.isAnimate() && !updateBadge.isShowed())
								setBadgeVisible(true, true, updateBadge.getTypeBadge() == APMUpdateBadge.BADGE_TEMPORAIRE, updateBadge.getDuration(), null);
							
							updateBadge.setShowed(true);
							// The list is written to its file after setShowed, so the shown flag
							// and any removal persist.
							CommonUtils.writeObject(getContext(), "apps_miles_file_list_update_badge_sdk", APMImpl.sharedInstancePrivate(getContext()).m_listUpdateBadges, Context.MODE_PRIVATE);
						}
						isBusy = false;
					}
				} else
					DiagnosticUtils.logDebug("Nothing to show update");
			}
		});
	}
	
	/**
	 * Chooses the layout oriented for the current edge; any other edge code inflates nothing. The
	 * anim flag is only passed through.
	 */
	public void inflateBadge(APMUpdateBadge updateBadge, boolean anim)
	{
		if (badgePosition == 1)
			inflateLayout(R.layout.apm_l_badge_left, updateBadge, anim);
		else if (badgePosition == 3)
			inflateLayout(R.layout.apm_l_badge_right, updateBadge, anim);
		else if (badgePosition == 2)
			inflateLayout(R.layout.apm_l_badge_top, updateBadge, anim);
		else if (badgePosition == 4)
			inflateLayout(R.layout.apm_l_badge_bottom, updateBadge, anim);
	}
	
	/**
	 * The content is added invisible; animateBadge fades it in when the badge opens. Setting
	 * m_currentBadge makes updateContent colour by this badge and onBadgeClicked act on it.
	 */
	private void inflateLayout(int layoutId, APMUpdateBadge updateBadge, boolean anim)
	{
		if (contentView != null)
		{
			APMBadgeContent content = (APMBadgeContent) View.inflate(getContext(), layoutId, null);
			content.bind(this, updateBadge);
			content.refresh();
			
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			content.setLayoutParams(lp);
			
			contentView.addView(content);
			content.setVisibility(View.INVISIBLE);
			
			APMImpl.sharedInstancePrivate(getContext()).m_currentBadge = updateBadge;
			
			updateContent();
		}
	}
	
	/**
	 * Touches are ignored while the SDK loads. Every event goes to the gesture detector first, so
	 * flings and long presses are seen even when the code below returns early.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (APMServicesPublic.sharedInstance().sdkIsLoading())
			return super.onTouchEvent(event);
		
		// Forward event to gesture detector
		gestureDetector.onTouchEvent(event);
		
		// A new gesture resets all per-touch flags and cancels a pending auto-close, so the badge
		// does not close under the finger.
		if (android.view.MotionEvent.ACTION_DOWN == event.getAction())
		{
			isReady = true;
			isDragging = false;
			hasMoved = false;
			clickConsumed = false;
			touchOffset.set((int) event.getX(), (int) event.getY());
			rawTouchDown.set((int) event.getRawX(), (int) event.getRawY());
			handler.removeMessages(1);
		}
		
		// after a long press the badge follows the finger
		if (!hasMoved && isDragging)
		{
			if (android.view.MotionEvent.ACTION_MOVE == event.getAction())
			{
				// Free drag in both axes keeps the finger at touchOffset. The negative right and
				// bottom margins stop the parent from shrinking the view near its edges.
				int x = (int) event.getRawX() - touchOffset.x;
				int y = (int) event.getRawY() - touchOffset.y;
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
				lp.setMargins(x, y, -getWidth(), -getHeight());
				setLayoutParams(lp);
				
				return true;
			}
			else
			{
				// the drag is over: hide the badge on the nearest edge
				setBadgeVisible(false, true, true, 0, null);
				isDragging = false;
				return true;
			}
		}
		
		else
		{
			// A normal slide moves the badge only across its edge. hasMoved becomes true once the
			// finger leaves the slop square and stays true until the next touch-down.
			if (!isAnimating && touchState == 0 && !clickConsumed && android.view.MotionEvent.ACTION_MOVE == event.getAction())
			{
				if (moveWithTouch(event))
					hasMoved = true;
				return super.onTouchEvent(event);
			}
			else if (!isAnimating && touchState == 0 && !clickConsumed && android.view.MotionEvent.ACTION_UP == event.getAction())
			{
				if (!hasMoved)
				{
					if (isShown)
						AnimationHelper.pulseAnimation(contentView, 100, 0.9f, 1.0f, new APMAnimationListener() {
							@Override
							public void onAnimationEnd()
							{
								onBadgeClicked();
							}
						});
					else
						setBadgeVisible(true, true, true, 5000, null);
				}	
				else if (isPastHalfway())
					setBadgeVisible(true, true, true, 5000, null);
				else
					setBadgeVisible(false, true, true, 5000, null);
				return super.onTouchEvent(event);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Returns whether the finger has left the slop square, and moves only along the axis across
	 * the nearest edge. A move is applied only while the visible part stays between hideWidth and
	 * showWidth; e.g. on the left edge with widths 40/160, a right side at x 100 is accepted and
	 * one at 170 is ignored, so the badge stays at its last valid spot.
	 */
	private boolean moveWithTouch(MotionEvent event)
	{
		boolean fromTouchDown = false;
		if (event.getRawX() < rawTouchDown.x - touchSlop || event.getRawX() > rawTouchDown.x + touchSlop || event.getRawY() < rawTouchDown.y - touchSlop || event.getRawY() > rawTouchDown.y + touchSlop)
			fromTouchDown = true;
		
		int nearEdgePos = getNearEdgePosition();
		
		int x = (int) event.getRawX() - touchOffset.x;
		int y = (int) event.getRawY() - touchOffset.y;
		
		int right = x + getWidth();
		int bottom = y + getHeight();
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		if (nearEdgePos == 1)
		{
			// Allows to move only if according to the sides
			if (right >= hideWidth && right <= showWidth)
			{
				lp.setMargins(x, getTop(), -getWidth(), -getHeight());
				setLayoutParams(lp);
			}
		}
		else if (nearEdgePos == 3)
		{
			// Allows to move only if according to the sides
			if (x >= screenSize.x - showWidth && x <= screenSize.x - hideWidth)
			{
				lp.setMargins(x, getTop(), -getWidth(), -getHeight());
				setLayoutParams(lp);
			}
		}
		else if (nearEdgePos == 2)
		{
			// Allows to move only if according to the sides
			if (bottom >= hideWidth + statusBarHeight && bottom <= showWidth + statusBarHeight)
			{
				lp.setMargins(getLeft(), y, -getWidth(), -getHeight());
				setLayoutParams(lp);
			}
		}
		else if (nearEdgePos == 4)
		{
			// Allows to move only if according to the sides
			if (y >= screenSize.y - showWidth && y <= screenSize.y - hideWidth)
			{
				lp.setMargins(getLeft(), y, -getWidth(), -getHeight());
				setLayoutParams(lp);
			}
		}
		
		return fromTouchDown;
	}
	
	/**
	 * Compares how far the content's near and far sides are from the docked edge. On the left edge
	 * with width 200: left at -150 gives 150 < 50, false (hide); left at -50 gives 50 < 150, true
	 * (open).
	 */
	public boolean isPastHalfway()
	{
		int nearEdgePos = getNearEdgePosition();
		
		int[] contentLoc = new int[2];
		contentView.getLocationOnScreen(contentLoc);

		if (nearEdgePos == 1)
		{
			if (Math.abs(contentLoc[0]) < Math.abs(contentLoc[0] + contentView.getWidth()))
				return true;
			else
				return false;
		}
		else if (nearEdgePos == 3)
		{
			if (Math.abs(contentLoc[0] - screenSize.x) > Math.abs(contentLoc[0] + contentView.getWidth() - screenSize.x))
				return true;
			else
				return false;
		}
		else if (nearEdgePos == 2)
		{
			if (Math.abs(contentLoc[1] - statusBarHeight) < Math.abs(contentLoc[1] + contentView.getHeight() - statusBarHeight))
				return true;
			else
				return false;
		}
		else if (nearEdgePos == 4)
		{
			if (Math.abs(contentLoc[1] - screenSize.y) > Math.abs(contentLoc[1] + contentView.getHeight() - screenSize.y))
				return true;
			else
				return false;
		}
		// An unknown edge code never counts as past halfway.
		return false;
	}
	
	/**
	 * A fixed badge keeps its configured edge; a movable one takes the edge with the smallest
	 * distance, with ties resolved in the order left, right, top, bottom.
	 */
	public int getNearEdgePosition()
	{
		if (!APMImpl.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE"))
			return badgePosition;
			
		float distToLeft = getLeft();
		float distToRight = screenSize.x - getRight();
		// Top distance is measured from the bottom of the status bar.
		float distToTop = getTop() - statusBarHeight;
		float distToBottom = screenSize.y - getBottom();

		float shortDist = Math.min(distToLeft, distToRight);
		shortDist = Math.min(shortDist, distToTop);
		shortDist = Math.min(shortDist, distToBottom);

		if (shortDist == distToLeft)
			return 1;
		else if (shortDist == distToRight)
			return 3;
		else if (shortDist == distToTop)
			return 2;
		else if (shortDist == distToBottom)
			return 4;
		else
			return 1;
	}
	
	/**
	 * Every open or close goes through here with a fixed 400 ms content fade.
	 */
	private void setBadgeVisible(boolean isOpen, boolean animContent, boolean checkNext, long delay, APMAnimationListener listener)
	{
		animateBadge(isOpen, 400, animContent, checkNext, delay, listener);
	}
	
	/**
	 * isShown and badgePosition are updated before the deferred part, so guards and the fling
	 * handler see the new state at once. The target margins are computed only after resizeThenRun
	 * has applied the size for the new edge.
	 */
	private void animateBadge(final boolean isOpen, final long contentFadeDuration, final boolean animContent, final boolean checkNext, final long delay, final APMAnimationListener listener) 
	{
		isShown = isOpen;
		badgePosition = getNearEdgePosition();
		resizeThenRun(new APMAnimationListener() {
			@Override
			public void onAnimationEnd()
			{
				int visibleSizeInPx;
				if (isShown)
					visibleSizeInPx = showWidth;
				else
					visibleSizeInPx = hideWidth;

				if (badgePosition == 1)
				{
					// Left edge: the view is pushed off-screen by its full width and then pulled
					// back by the visible size, e.g. width 200, open 160 gives posX -40.
					posX = -(getRight() - getLeft());
					posX += visibleSizeInPx;
					posY = getTop();
				}
				else if (badgePosition == 3)
				{
					posX = screenSize.x;
					posX -= visibleSizeInPx;
					posY = getTop();
				}
				else if (badgePosition == 2)
				{
					// Top edge: like the left edge vertically, plus the status bar height so the
					// visible part starts below it.
					posY = -(getBottom() - getTop());
					posY += visibleSizeInPx;
					posY += statusBarHeight;
					posX = getLeft();
				}
				else if (badgePosition == 4)
				{
					posY = screenSize.y;
					posY -= visibleSizeInPx;
					posX = getLeft();
				}
				
				// Hiding fades the content out, saves the position, and shows the arrow in the
				// remaining sliver; opening does the reverse, and fades the content in only when
				// animContent is set.
				if (!isShown)
				{
					APMAnimationsUtils.animateHideWithAlpha(contentView.getChildAt(0), true, contentFadeDuration, null);
					savePosition();
					APMAnimationsUtils.animateShowWithAlpha(arrowView, true, 400, null);
				}
				else
				{
					if (animContent)
						APMAnimationsUtils.animateShowWithAlpha(contentView.getChildAt(0), true, contentFadeDuration, null);
					APMAnimationsUtils.animateHideWithAlpha(arrowView, true, 400, null);
				}
				
				moveToCurrentPosition(true, new APMAnimationListener() {
					@Override
					public void onAnimationEnd()
					{
						// Runs after the slide ends: only a close with checkNext chains to the
						// next badge, then the caller's listener runs.
						if (!isShown && checkNext)
							showNextBadge();
						if (listener != null)
							listener.onAnimationEnd();
					}
				});
				// Opening restarts the auto-close timer. Removing any pending message first keeps
				// a single timer, and a close schedules none.
				if (isShown)
				{
					handler.removeMessages(1);
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessageDelayed(msg, delay);
				}
			}
		});
	}
	
	/**
	 * isAnimating blocks slide, release and long-press handling while this view's own animation
	 * runs.
	 */
	@Override
	protected void onAnimationStart()
	{
		super.onAnimationStart();
		isAnimating = true;
	}
	
	/**
	 * Ending this view's animation also ends a long-press state by resetting touchState to 0.
	 */
	@Override
	protected void onAnimationEnd() 
	{
		super.onAnimationEnd();
		if (touchState == 1)
			moveToCurrentPosition(true, null);
		else if (touchState == 2)
			moveToCurrentPosition(true, null);
		isAnimating = false;
		touchState = 0;
	}

	/**
	 * The float position is truncated to whole pixels here.
	 */
	private void moveToCurrentPosition(boolean anim, APMAnimationListener listener)
	{
		moveTo((int) posX, (int) posY, anim, listener);
	}
	
	/**
	 * Sets the content box for the current edge: left/right are badgeWidth wide and badgeHeight
	 * tall; top/bottom swap these, and the top edge adds the status bar height. The listener runs
	 * on a later handler message, not inline, after the new params are set.
	 */
	private void resizeThenRun(final APMAnimationListener listener)
	{
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		if (badgePosition == 2)
			lp.height = badgeWidth + statusBarHeight;
		else if (badgePosition == 4)
			lp.height = badgeWidth;
		else
			lp.height = badgeHeight;
		if (badgePosition == 1 || badgePosition == 3)
			lp.width = badgeWidth;
		else
			lp.width = badgeHeight;
		contentView.setLayoutParams(lp);
		layoutArrow();
		if (listener != null)
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onAnimationEnd();
				}
			}, 1);
	}
	
	/**
	 * The arrow sits on the side of the content facing into the screen, which is the part left
	 * visible when hidden, and points inward. Top and bottom arrows use a smaller text size than
	 * left and right.
	 */
	private void layoutArrow()
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		if (badgePosition == 2)
		{
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, contentView.getId());
			lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.DIP12);
			
			arrowView.setText(Translations.getInstance().getLocalizedString("APMBannerIconArrowBottom"));
			arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.DIP7));
		}
		else if (badgePosition == 4)
		{
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_TOP, contentView.getId());
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.DIP12);
			
			arrowView.setText(Translations.getInstance().getLocalizedString("APMBannerIconArrowTop"));
			arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.DIP7));
		}
		else if (badgePosition == 1)
		{
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_RIGHT, contentView.getId());
			lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.DIP12);
			
			arrowView.setText(Translations.getInstance().getLocalizedString("APMBannerIconArrowRight"));
			arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.DIP27));
		}
		else if (badgePosition == 3)
		{
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
			lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.DIP12);
			
			arrowView.setText(Translations.getInstance().getLocalizedString("APMBannerIconArrowLeft"));
			arrowView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.DIP27));
		}
		arrowView.setLayoutParams(lp);
	}
	
	/**
	 * Same placement as the arrow, but with a 22 dp square size and a 5 dp margin, so the spinner
	 * takes the arrow's spot.
	 */
	private void layoutProgressBar()
	{
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.DIP22), getResources().getDimensionPixelSize(R.dimen.DIP22));
		if (badgePosition == 2)
		{
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_BOTTOM, contentView.getId());
			lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.DIP5);
		}
		else if (badgePosition == 4)
		{
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.ALIGN_TOP, contentView.getId());
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.DIP5);
		}
		else if (badgePosition == 1)
		{
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_RIGHT, contentView.getId());
			lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.DIP5);
		}
		else if (badgePosition == 3)
		{
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
			lp.addRule(RelativeLayout.ALIGN_LEFT, contentView.getId());
			lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.DIP5);
		}
		progressBar.setLayoutParams(lp);
	}
	
	/**
	 * A host click listener is asked first; if it returns true, the badge just closes and the SDK
	 * dialogs are skipped.
	 */
	public void onBadgeClicked()
	{
		if (APMServicesPublic.sharedInstance().sdkIsLoading())
			return;
		
		APMUpdateBadge updateBadge = APMImpl.sharedInstancePrivate().m_currentBadge;
		
		if (APMImpl.sharedInstanceBadgeManagerPrivate().getOnBadgeClickListener() != null && updateBadge != null)
			if (APMImpl.sharedInstanceBadgeManagerPrivate().getOnBadgeClickListener().onBadgeClick(updateBadge.getBadge()))
			{
				setBadgeVisible(false, true, true, 0, null);
				return;
			}

		// Reached only when the host did not handle the click. It blocks further touch handling
		// for this gesture and stops auto-close.
		clickConsumed = true;
		handler.removeMessages(1);

		APMUser user = APMServicesPublic.sharedInstance().getUser();
		if (updateBadge != null)
		{
			int badgeId = updateBadge.getBadge();
			// A connected admin reacts only to the admin badge. Other connected users get a dialog
			// per badge type, where some types also need data from the services, and a win badge
			// just closes. A disconnected user reacts only to the init badge.
			if (user != null && user.isConnected())
			{
				if (user.isAdmin())
				{
					if (badgeId == APMConfig.APM_BADGE_ADMIN)
						APMImpl.sharedInstancePrivate(getContext()).showDialog(3);
				}
				else
				{
					APMGenerosity generosity = APMServicesPublic.sharedInstance().getGenerosity();
					APMGift gift = APMServicesPublic.sharedInstance().getGift();
					if (badgeId == APMConfig.APM_BADGE_OTHER_WIN && generosity != null)
						APMImpl.sharedInstancePrivate(getContext()).showDialog(2);
					else if (badgeId == APMConfig.APM_BADGE_GIFT && gift != null)
						APMImpl.sharedInstancePrivate(getContext()).showDialog(8);
					else if (badgeId == APMConfig.APM_BADGE_INFOS)
						APMImpl.sharedInstancePrivate(getContext()).showDialog(4);
					else if (badgeId == APMConfig.APM_BADGE_WIN)
						setBadgeVisible(false, true, true, 0, null);
				}
			}
			else
			{
				if (badgeId == APMConfig.APM_BADGE_INIT)
				{
					if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_FEATURE_HOW_WORKS_NOT_CONNECTED_ON_CLICK) && HowWorksManager.getInstance().hasHowWorks(false))
						APMImpl.sharedInstancePrivate(getContext()).showDialog(12);
					else
						APMImpl.sharedInstancePrivate(getContext()).showDialog(1);
				}
			}
		}
	}
	
	public void refresh()
	{
		showNextBadge();
	}
	
	/**
	 * A long press starts a drag only on a movable, open, still, non-animating badge; the drag
	 * begins after the pulse ends. Returning true always consumes the long click.
	 */
	@Override
	public boolean onLongClick(View v)
	{
		if (APMImpl.sharedInstanceBadgeManagerPrivate().getBool("BADGE_MOVABLE") && isShown && !hasMoved && !isDragging && !isAnimating)
		{
			touchState = 3;
			AnimationHelper.pulseAnimation(contentView, 150, 0.7f, 1.0f, new APMAnimationListener() {
				@Override
				public void onAnimationEnd()
				{
					isDragging = true;
				}
			});
		}
		
		return true;
	}
	
	/**
	 * Returning true makes the GestureDetector keep reporting later events of the gesture, which
	 * onFling needs.
	 */
	@Override
	public boolean onDown(MotionEvent arg0)
	{
		isDragging = false;
		return true;
	}
	
	@Override
	public void onShowPress(MotionEvent arg0)
	{}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent arg0)
	{}
	
	/**
	 * Fling recognition is kept in handleFling so it can also be called directly.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		return handleFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * A fling from the edge toward the screen's interior counts as a click. Each branch requires
	 * more than 2 px of travel along its own axis between the two events.
	 */
	public boolean handleFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		if (isShown)
		{
			float xDistance = e2.getX() - e1.getX();
			// The axis with the larger velocity wins. A horizontal fling needs more than 2 px of
			// horizontal travel, and only a fling away from the docked edge, such as rightward on
			// the left edge, counts.
			if (Math.abs(xDistance) > 2 && Math.abs(velocityX) > Math.abs(velocityY))
			{
				if (velocityX > 0)
				{
					// Right!
					if (badgePosition == 1)
					{
						onBadgeClicked();
						return true;
					}
				}
				else
				{
					// Left!
					if (badgePosition == 3)
					{
						onBadgeClicked();
						return true;
					}
				}
			}
			else if (Math.abs(e2.getY() - e1.getY()) > 2 && Math.abs(velocityX) < Math.abs(velocityY))
			{
				if (velocityY > 0)
				{
					// Bottom!
					if (badgePosition == 2)
					{
						onBadgeClicked();
						return true;
					}
				}
				else
				{
					// Top!
					if (badgePosition == 4)
					{
						onBadgeClicked();
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * The anim argument is ignored. The sequence is: resize for the edge, jump beyond the edge
	 * without animation, restyle, fade everything in, slide to posX/posY, then mark the badge
	 * ready, which unlocks closeBadge.
	 */
	public void reopenBadge(boolean anim, final APMAnimationListener listener)
	{
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				resizeThenRun(new APMAnimationListener()
				{
					@Override
					public void onAnimationEnd()
					{
						moveToEdge(false, new APMAnimationListener()
						{
							@Override
							public void onAnimationEnd()
							{
								updateContent();
								
								handler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										APMAnimationsUtils.animateShowWithAlpha(contentView, true, 400, null);
										APMAnimationsUtils.animateShowWithAlpha(arrowView, true, 400, null);
										APMAnimationsUtils.animateShowWithAlpha(APMBadge.this, true, 400, null);
										
										moveToCurrentPosition(true, new APMAnimationListener()
										{
											@Override
											public void onAnimationEnd()
											{
												isReady = true;
												if (listener != null)
													listener.onAnimationEnd();
											}
										});
									}
								}, 1);
							}
						});
					}
				});
			}
		}, 1);
	}
	
	/**
	 * Cancels auto-close and, one handler message later, moves the badge to the offset beyond its
	 * edge.
	 */
	public void repositionDelayed(final boolean anim, final APMAnimationListener listener)
	{
		handler.removeMessages(1);
		
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				moveToEdge(anim, listener);
			}
		}, 1);
	}
	
	public void close()
	{
		closeBadge(null);
	}
	
	public void onIdle()
	{}
	
	/**
	 * Does nothing before isReady. It closes without chaining to the next badge, and the listener
	 * runs after the slide ends.
	 */
	public void closeBadge(final APMAnimationListener listener)
	{
		if (isReady)
		{
			CommonUtils.log("closeBadge()");
			
			handler.removeMessages(1);
			
			animateBadge(false, 400, false, false, 0, listener);
		}
	}
	
	/**
	 * The handler is null in edit mode. Posting runs showNextBadge after the current message
	 * finishes.
	 */
	public void showBadgeLater()
	{
		if (handler != null)
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					showNextBadge();
				}
			});
	}
	
	public void refreshContent()
	{
		updateContent();
	}
	
	@Override
	public void onClick(View v)
	{}

	/**
	 * Fades the content out and shows the arrow, reloads display size and saved position, marks
	 * the badge hidden, reopens it from beyond the edge, and then queues showNextBadge.
	 */
	public void resetAndShow()
	{
		if (contentView != null && contentView.getChildAt(0) != null)
			APMAnimationsUtils.animateHideWithAlpha(contentView.getChildAt(0), true, 400, null);
		if (arrowView != null)
			APMAnimationsUtils.animateShowWithAlpha(arrowView, true, 400, null);
		
		refreshScreenInfo();
		
		isShown = false;
		reopenBadge(true, new APMAnimationListener()
		{
			@Override
			public void onAnimationEnd()
			{
				showBadgeLater();
			}
		});
	}
	
	/**
	 * Offsets the stored position away from the screen by 30 dp when hidden or 130 dp when open;
	 * the top edge also subtracts the status bar height. An unknown edge code moves to posX/posY
	 * unchanged.
	 */
	private void moveToEdge(boolean anim, APMAnimationListener listener)
	{
		int moveOfInPx = getResources().getDimensionPixelSize(R.dimen.DIP30);
		if (isShown)
			moveOfInPx = getResources().getDimensionPixelSize(R.dimen.DIP130);
		
		int x = (int) posX;
		int y = (int) posY;
		
		if (badgePosition == 1)
			x = (int) (posX - moveOfInPx);
		else if (badgePosition == 3)
			x = (int) (posX + moveOfInPx);
		else if (badgePosition == 4)
			y = (int) (posY + moveOfInPx);
		else if (badgePosition == 2)
			y = (int) (posY - moveOfInPx - statusBarHeight);
		
		moveTo(x, y, anim, listener);
	}
	
	/**
	 * Applies the final margins immediately and animates a translation from the old offset down to
	 * 0, so layout and hit area already sit at the destination. E.g. moving from left margin 0 to
	 * -160 starts the translation at +160.
	 */
	private void moveTo(int x, int y, boolean anim, final APMAnimationListener listener)
	{
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
		int fromX = lp.leftMargin;
		int fromY = lp.topMargin;
		
		// Both negative margins use badgeWidth so the view is not clipped at the far parent edges,
		// whichever way it is oriented.
		lp.setMargins(x, y, -badgeWidth, -badgeWidth);
		setLayoutParams(lp);
		
		if (anim)
		{
			TranslateAnimation tAnim = new TranslateAnimation(fromX - x, 0.0f, fromY - y, 0.0f);
			tAnim.setDuration(400);
			tAnim.setInterpolator(new DecelerateInterpolator());
			tAnim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{}

				@Override
				public void onAnimationRepeat(Animation animation)
				{}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (listener != null)
						listener.onAnimationEnd();
				}
			});
			startAnimation(tAnim);
		}
		else
		{
			if (listener != null)
				listener.onAnimationEnd();
		}
	}
	
	/**
	 * Only logs; this badge does not accept arbitrary moves.
	 */
	public void moveUnsupported(int x, int y, boolean anim, long delay, APMAnimationListener listener)
	{
		DiagnosticUtils.logDebug("APMBadge can't be move with APMBanner");
	}
	
	/**
	 * Places the spinner for the current edge, fades it in, and fades the arrow out; the listener
	 * fires when the arrow fade ends.
	 */
	public void showProgress(APMAnimationListener listener)
	{
		layoutProgressBar();
		
		APMAnimationsUtils.animateShowWithAlpha(progressBar, true, 400, null);
		APMAnimationsUtils.animateHideWithAlpha(arrowView, true, 400, listener);
	}
	
	/**
	 * The reverse of showProgress. showNextBadge waits for this listener, which fires when the
	 * arrow fade-in ends, before it reads the queue.
	 */
	public void showArrow(APMAnimationListener listener)
	{
		APMAnimationsUtils.animateHideWithAlpha(progressBar, true, 400, null);
		APMAnimationsUtils.animateShowWithAlpha(arrowView, true, 400, listener);
	}
}
