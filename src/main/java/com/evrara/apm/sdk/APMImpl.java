/*
 * Connects a host app's activity lifecycle to the APMServices layer and drives two views: a small
 * badge inside the current activity and a big-badge dialog fragment. The single instance registers
 * itself as the services listener. Its callbacks rebuild a saved queue of update badges, then
 * show, refresh or animate away the small badge. m_activity and activityVisible are set in
 * onResume and cleared in onPause, and they gate all view work through getVisibleActivity. A
 * non-null m_dialog means the big badge is open, which changes how pausing, list updates and
 * rotation behave. Delayed view work is posted to m_handler.
 */
package com.evrara.apm.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evrara.apm.R;
import com.evrara.apm.bigbadge.BigBadgeDialogFragment;
import com.evrara.apm.walkthrough.WalkthroughDialogFragment;
import com.evrara.apm.configuration.APMConfig;
import com.evrara.apm.configuration.APMTheme;
import com.evrara.apm.configuration.SoundPlayer;
import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.AppContext;
import com.evrara.apm.support.DiagnosticUtils;
import com.evrara.apm.support.VersionLogger;
import com.evrara.apm.views.APMBadge;
import com.evrara.apm.views.apm.model.APMUpdateBadge;
import com.evrara.apm.views.apm.model.APMUpdateBadges;
import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.compat.SdkCompat;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.sdk.APMServices;
import com.evrara.apmservices.sdk.APMServicesListener;
import com.evrara.apmservices.sdk.APMServicesPublic;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.walkthrough.WalkthroughManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the public APM entry point, the listener for APMServices callbacks, and the dismiss
 * listener of the big-badge dialogs it opens.
 */
public class APMImpl implements BigBadgeDialogFragment.DismissListener, APM, APMServicesListener {

	/* the single APM instance */
	protected static  APMImpl instance = null;
	/* the single BadgeManager instance shared between activities*/
	protected static BadgeManagerImpl badgeManager = null;
	/* the current activity */
	public Activity m_activity;
	/* the android context */
	private Context context;
	/* indicate if the current activity is visible */
	private boolean activityVisible;
	/* the current dialog */
	public BigBadgeDialogFragment m_dialog;
	/* the current update badge */
	public APMUpdateBadge m_currentBadge;
	/* the badge update list */
	public APMUpdateBadges m_listUpdateBadges;
	/**
	 * Created with new Handler(), so it is bound to the Looper of the thread that first builds the
	 * instance; delayed badge and dialog work runs on that thread.
	 */
	public Handler m_handler;
	/* for the sound player */
	private SoundPlayer soundPlayer;
	/* false when the partner asked to hide the badge */
	private boolean badgeShown = true;
	/* the badge last inflated or found in the activity */
	private APMBadge existingBadge;

	/**
	 * Only stored and returned through the getters and setters below; initialize resets all three
	 * to null and nothing else in this class reads them.
	 */
	private String userEmail;
	private String userFirstname;
	private String userLastname;

	/**
	 * Sends configuration-change broadcasts to handleRotation; it is registered on the context
	 * held at construction.
	 */
	private BroadcastReceiver configurationReceiver;
	/**
	 * Baseline set in onResume and updated in handleRotation, so a configuration broadcast that
	 * does not change orientation, such as a locale change, does not reload the badge.
	 */
	private int lastOrientation;

	/**
	 * Protected so that callers obtain the object through sharedInstancePrivate instead of
	 * building extra copies that would re-register listeners and receivers.
	 */
	protected APMImpl(Context context) {
		super();
		this.initialize(context);
	}

	/**
	 * The first call builds the instance and runs initialize with this context; later calls only
	 * swap the stored context. The sound player, the receiver registration and the services
	 * instance keep the context from the first call; getContext and the vibrator lookup use the
	 * latest one.
	 */
	public static APMImpl sharedInstancePrivate(Context context) {
		if(instance == null) {
			instance = new APMImpl(context);
		} else {
			// update current context 
			instance.setContext(context);
		}
		return instance;
	}

	/**
	 * Returns null until the Context overload has run at least once.
	 */
	public static APMImpl sharedInstancePrivate() {
		return instance;
	}

	public static BadgeManagerImpl sharedInstanceBadgeManagerPrivate() {
		return badgeManager;
	}

	/**
	 * The services singleton is created here with a context, so the no-argument
	 * APMServicesPublic.sharedInstance() calls in the rest of the class depend on this method
	 * having run first.
	 */
	private void initialize(Context context) {
		this.m_handler = new Handler();
		this.context = context;
		this.soundPlayer = new SoundPlayer(this.context);
		this.badgeShown = true;
		this.userEmail = null;
		this.userFirstname = null;
		this.userLastname = null;
		AppContext.getInstance().setContext(context);
		APMServices apmService = APMServicesPublic.sharedInstance(this.context);
		// Routes services callbacks into the apmServices* methods of this class.
		apmService.setServicesListener(this);
		apmService.setApmVersionName("2.7.1");
		apmService.setApmVersionCode("279");

		VersionLogger.logVersion();

		// Built before the saved list is read and before any services callback, because
		// updateBadgeList and getBadgeLayout both query it.
		badgeManager = new BadgeManagerImpl( context );
	
		// Retrieve update badge list
		this.m_listUpdateBadges = (APMUpdateBadges)CommonUtils.readObject(context, "apps_miles_file_list_update_badge_sdk");
		// When no saved list can be read, the queue starts empty, and if a prog already exists its
		// TTL end date is forced to -1L, as the log line describes.
		if( this.m_listUpdateBadges == null ) {
			this.m_listUpdateBadges = new APMUpdateBadges();
			if( apmService.getProg() != null ) {
				Log.w("APM", "Force progTTLEndDate to -1 for relaunch ICS");
				apmService.getProg().setProgTTLEndDate(-1L);
			}
		}

		/*
		 * Capture orientation changements
		 */
		this.configurationReceiver = new BroadcastReceiver() {

			// Acts only on ACTION_CONFIGURATION_CHANGED and ignores a null intent or action; the
			// new orientation comes from the receiving context's resources, not from the intent.
			@Override
			public void onReceive(Context appContext, Intent intent) {
				if (intent != null) {
					String action = intent.getAction();
					if (action != null) {
						if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
							Configuration configuration = appContext.getResources().getConfiguration();
							handleRotation(configuration);
						}
					}
				}
			}

		};

		// Registered on the construction-time context, so rotation handling keeps working after
		// setContext swaps the stored context.
		IntentFilter filter = new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED);
		this.context.registerReceiver(this.configurationReceiver, filter);
	}




	@Override
	public void initApp(String partnerId, String partnerSecret) {
		// Uses the no-argument accessor, which relies on initialize having already created the
		// services instance with a context.
		APMServices services = APMServicesPublic.sharedInstance();
		services.initApp(partnerId,partnerSecret);
	}

	@Override
	public void initApp(String partnerId, String partnerSecret, String appId) {
		APMServices services = APMServicesPublic.sharedInstance();
		services.initApp(partnerId,partnerSecret,appId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState, Intent intent) {
		// Lifecycle calls are forwarded only on API level 9 or higher; below that, every forwarder
		// in this class does nothing.
		if (isVersionApiEnough()) {
			APMServices services = APMServicesPublic.sharedInstance();
			services.onCreate(savedInstanceState, intent);
		}
	}

	@Override
	public void onResume(Activity activity, Intent intent) {
		this.onResume(activity, intent, null);
	}

	@Override
	public void onResume(Activity activity, Intent intent, String classID) {
		if (isVersionApiEnough()) {
			// The activity, the visibility flag and the orientation baseline are set before
			// forwarding, so any badge work triggered by services after this call finds a visible
			// activity.
			this.m_activity = activity;
			this.activityVisible = true;
			this.lastOrientation = this.m_activity.getResources().getConfiguration().orientation;
			APMServices services = APMServicesPublic.sharedInstance();
			services.onResume(intent, classID);
		}
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		if (isVersionApiEnough()) {
			APMServices services = APMServicesPublic.sharedInstance();
			services.onNewIntent(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isVersionApiEnough()) {
			APMServices services = APMServicesPublic.sharedInstance();
			services.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onPause() {
		if (isVersionApiEnough()) {
			APMServices services = APMServicesPublic.sharedInstance();
			services.onPause();
			// The badge is closed while activityVisible is still true; after the flag is cleared,
			// getVisibleActivity returns null and resetBadge would find no badge to close.
			pauseBadge();
			this.activityVisible = false;
		}
	}

	@Override
	public void apmServicesOnLoading() {
		// Refreshes the badge while services load, or animates it away if badgeVisible is false.
		refreshBadge();
	}

	@Override
	public void apmServicesReady(boolean reload) {
		if(reload) {
			// The theme is reloaded before the list is rebuilt, so the badge redraws with the new
			// theme values.
			badgeManager.loadTheme();
		}
		updateBadgeList(reload);
	}

	@Override
	public void apmServicesDisable() {
		// Slides the small badge out, then removes it, and closes any open big badge with
		// animation.
		animateBadge(false, null);
		dismissDialog(true, null);
	}

	@Override
	public void apmServicesUserWinPoints(APMEarn earn, APMUser user) {
		// A null earn, or a value of zero or less, is ignored. Otherwise a temporary WIN badge is
		// queued and the list is rebuilt with reload=true. That rebuild keeps win badges only for
		// a connected non-admin user; the not-connected and admin branches clear the whole list.
		if( earn != null && earn.getValue() > 0 ) {
			// Win badge
			updateBadge(new APMUpdateBadge( APMConfig.APM_BADGE_WIN, earn.getValue(), true, 5000L, 10, APMUpdateBadge.BADGE_TEMPORAIRE));
			this.updateBadgeList(true);
		}
	}

	@Override
	public void apmServicesShowError(APMException exception) {
		// Nothing to do here
	}
	
	/**
	 * update the APMBadge according to this state
	 */
	private void updateBadgeList(boolean reload) {
		// Returns without touching the UI when services are missing, in error or disabled.
		APMServices services = APMServicesPublic.sharedInstance();

		if( services == null || services.servicesIsOnError() || services.servicesIsDisabled() ) {
			return;
		}

		// Reads one snapshot of the services state. If the prog is null or inactive, or the device
		// is null or has a status other than OK or NOT_SET, the saved list is left as it is and
		// only the final show-or-dismiss step runs.
		APMUser user = services.getUser();
		APMProg prog      = services.getProg();
		APMGenerosity generosity = services.getGenerosity();
		APMGift gift     = services.getGift();
		APMDevice device = services.getDevice();

		// Check prog and device
		if( prog == null || !prog.isActive() || device == null || ( device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OK && device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_NOT_SET ) ) {
		}
		else {
			// A user who is not connected gets a list holding only the permanent INIT badge, and
			// only on reload. Without reload the list is not changed.
			if (user == null || !user.isConnected()) {
				if (reload) {
					// Connect button
					this.m_listUpdateBadges.clear();
					this.updateBadge( new APMUpdateBadge( APMConfig.APM_BADGE_INIT, 0, true, 5000L, 10, APMUpdateBadge.BADGE_PERMAMENT ) );
					CommonUtils.writeObject(this.context, "apps_miles_file_list_update_badge_sdk", this.m_listUpdateBadges, Context.MODE_PRIVATE);
				}
			} else {
				// Admin users get only the ADMIN badge (priority 8) on reload, replacing any
				// queued badges.
				if( user.isAdmin() ) {
					// User admin
					if( reload ) {
						this.m_listUpdateBadges.clear();
						this.updateBadge( new APMUpdateBadge(APMConfig.APM_BADGE_ADMIN, 0, true, 5000L, 8, APMUpdateBadge.BADGE_PERMAMENT));
						CommonUtils.writeObject(this.context, "apps_miles_file_list_update_badge_sdk", this.m_listUpdateBadges, Context.MODE_PRIVATE);
					}
				} else {
					if( reload ) {
						// Win badges queued by apmServicesUserWinPoints survive this clear;
						// everything else is rebuilt below.
						this.m_listUpdateBadges.clearAllExceptBadgeWin();

						// Handle Generosity
						if(generosity != null && generosity.getGenerosityValue() != null && generosity.getGenerosityValue() > 0) {								
							// A positive generosity value adds a permanent OTHER_WIN badge
							// carrying that value.
							this.updateBadge( new APMUpdateBadge( APMConfig.APM_BADGE_OTHER_WIN, generosity.getGenerosityValue(), true, 5000L, 10, APMUpdateBadge.BADGE_PERMAMENT));
						}

						// Handle gift
						if(gift != null && gift.getValue() != null && gift.getValue() > 0) {
							int intGeneroValue  = 0;

							// Get generosity
							if( generosity != null && generosity.getGenerosityValue() != null ) {
								intGeneroValue = generosity.getGenerosityValue();
							}

							// Compare balance plus generosity with the gift value
							if( user.getUserBalance() != null && ( user.getUserBalance() + intGeneroValue ) >= gift.getValue() ) {
								this.updateBadge( new APMUpdateBadge( APMConfig.APM_BADGE_GIFT, 0, true, 5000L, 9, APMUpdateBadge.BADGE_PERMAMENT));
							}
						}

						// Every reload for a connected non-admin user ends with the INFOS badge.
						// The list is then saved under the same key that initialize reads back.
						this.updateBadge( new APMUpdateBadge( APMConfig.APM_BADGE_INFOS, 0, true, 5000L, 8, APMUpdateBadge.BADGE_PERMAMENT));
						CommonUtils.writeObject(this.context, "apps_miles_file_list_update_badge_sdk", this.m_listUpdateBadges, Context.MODE_PRIVATE);
					}
				}
			}
		}

		// While the big badge is open, this closes it instead of showing the small badge;
		// otherwise the small badge is shown or refreshed.
		if( this.m_dialog != null ) {
			this.dismissDialog(true, null);
		} else {
			this.initAndShowBadge();
		}
	}

	/**
	 * register an action
	 * 
	 * @param activity the activity in cause
	 * @param action   the action
	 */
	@Override
	public void registerAction(Activity activity, APMAction action) {
		// Updates m_activity but not activityVisible, so badge views still need a prior onResume
		// before they react.
		this.setActivity(activity);
		registerAction(action);
	}

	/**
	 * register an action
	 * 
	 * @param action   the action
	 */
	@Override
	public void registerAction(APMAction action) {
		// Forwarded only on API level 9 or higher; the same gate applies to every action method
		// below.
		if (isVersionApiEnough()) {
			APMServicesPublic.sharedInstance().registerAction(action);
		}
	}

	/**
	 * remove an action
	 * 
	 * @param actionName   the action name
	 */
	@Override
	public void removeAction(String actionName) {
		if (isVersionApiEnough()) {
			APMServicesPublic.sharedInstance().removeAction(actionName);
		}
	}

	/**
	 * select classID
	 * 
	 * @param classID   the class ID name
	 */
	@Override
	public void selectClassID(String classID) {
		if (isVersionApiEnough()) {
			APMServicesPublic.sharedInstance().selectClassID(classID);
		}
	}

	/**
	 * trigger an action
	 * 
	 * @param activity the activity in cause
	 * @param actionName the action name
	 * 
	 */
	@Override
	public void triggerAction(Activity activity, String actionName) {
		// Like registerAction, this only swaps the stored activity before forwarding.
		this.setActivity(activity);
		triggerAction(actionName);
	}

	/**
	 * trigger an action
	 * 
	 * @param actionName the action name
	 */
	@Override
	public void triggerAction(String actionName) {
		if (isVersionApiEnough()) {
			APMServicesPublic.sharedInstance().triggerAction(actionName);
		}
	}

	/**
	 * @deprecated
	 * trigger APM auto
	 */
	@Override
	@Deprecated
	public void triggerAuto() {
		if (isVersionApiEnough()) {
			APMServicesPublic.sharedInstance().triggerAuto();
		}
	}

	/**
	 * @deprecated
	 * trigger APM auto with parameter
	 * @param actionName the action name
	 */
	@Override
	@Deprecated
	public void triggerAuto(String actionName) {
		if (isVersionApiEnough()) {
			APMServicesPublic.sharedInstance().triggerAuto(actionName);
		}
	}

	/**
	 * connect the current user
	 * @param userClient the user to connect
	 * @param listener the callback
	 */
	public void userClientConnect(JSONObject userClient, APMUserConnectListener listener) {
		// Passes both results straight through. A null listener throws NullPointerException when
		// either callback runs.
		APMServicesUser.userClientConnect(userClient, new APMUserConnectListener() {

			@Override
			public void userConnectSuccess(APMUser user) {
				listener.userConnectSuccess(user);
			}

			@Override
			public void failure(APMException apmException) {
				listener.failure(apmException);
			}});
	}

	/**
	 * connect the current user
	 * 
	 * @param listener the callback
	 */
	public void userClientConnect(String firstname, String lastname, String email, String password, String facebookId, String partnerClientId, String oldClientId, HashMap segments, APMUserConnectListener listener) {

		// Sets badgeShown back to true on success and on failure, which undoes an earlier
		// hideBadge before the caller's listener runs.
		APMServicesUser.userClientConnect(firstname, lastname,
				email,
				password,
				facebookId,
				partnerClientId,
				oldClientId,
				segments, new APMUserConnectListener() {

					@Override
					public void userConnectSuccess(APMUser user) {
						badgeShown = true;
						listener.userConnectSuccess(user);
					}

					@Override
					public void failure(APMException apmException) {
						badgeShown = true;
						listener.failure(apmException);
					}});
	}

	/**
	 * disconnect the current user
	 * 
	 * @param listener the callback
	 */
	public void userLogout(APMUserLogoutListener listener) {

		// On success, the dialog is closed, the queue is reset to the single INIT badge and saved,
		// and only then is the caller told. A null listener is allowed.
		APMServicesUser.userLogout(new APMUserLogoutListener() {

			@Override
			public void userLogoutSuccess() {
				dismissDialog(true, null);
				m_listUpdateBadges.clear();
				updateBadge( new APMUpdateBadge( APMConfig.APM_BADGE_INIT, 0, true, 5000L, 10, APMUpdateBadge.BADGE_PERMAMENT ) );
				// Update file to store update badge
				CommonUtils.writeObject(context, "apps_miles_file_list_update_badge_sdk", m_listUpdateBadges, Context.MODE_PRIVATE);
				if(listener != null) listener.userLogoutSuccess();
			}

			@Override
			public void failure(APMException apmException) {
				if(listener != null) listener.failure(apmException);
			}});
	}

	/**
	 * Visibility and badgeVisible are checked now and again after the 400 ms delay, because the
	 * activity may pause or the services state may change in between. When the screen is not
	 * interactive, nothing is scheduled.
	 */
	public void initAndShowBadge() {
		DiagnosticUtils.logDebug("initAndShowBadge()");
		Activity activity = getVisibleActivity();
		if (activity == null) {
			return;
		}
		
		if (!badgeVisible()) {
			animateBadge(true, null);
			return;
		}

		// Only when the screen is interactive
		if (SdkCompat.isScreenInteractive(context)) {
			this.m_handler.postDelayed(new Runnable() {
				public void run() {
					Activity activity = getVisibleActivity();
					if (activity == null) {
						return;
					}

					if (!badgeVisible()) {
						animateBadge(true, null);
						return;						
					}

					// Get first badge from Activity
					APMBadge badge = getBadge();

					if (badge == null) {
						ViewGroup badgeLayout = getBadgeLayout();
						if (badgeLayout != null) {
							// The inflated badge is pinned top-left and the layout stops clipping
							// its children. Refresh and walkthrough wait until the reopen
							// animation ends.
							LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

							existingBadge = (APMBadge)inflater.inflate(R.layout.apm_l_badge, null );
							FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							params.gravity = Gravity.TOP|Gravity.LEFT; 
							badgeLayout.addView(existingBadge, params);
							badgeLayout.setClipChildren(false);
							existingBadge.reopenBadge(true, new APMAnimationListener() {

								@Override
								public void onAnimationEnd() {
									refreshBadge();
									showWalkthrough();
								}
							});
							DiagnosticUtils.logDebug("APMBadge showing in activity : " + activity);
						}
					} else {
						// The found badge is remembered in existingBadge and refreshed at once,
						// with no opening animation.
						DiagnosticUtils.logDebug("Refresh badge in activity : " + activity);
						existingBadge = badge;
						refreshBadge();
						showWalkthrough();
					}
				}
			}, 400);
		}
	}

	public void updateBadge(APMUpdateBadge updateBadge) {
		APMServices services = APMServicesPublic.sharedInstance();
		APMDevice device = services.getDevice();
		// Queues the badge only when the device status is OK or NOT_SET; a null badge, a null
		// device or any other status drops it silently.
		if( updateBadge != null && device != null && ( device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_OK || device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_NOT_SET ) ) {
			// Add update badge to list
			DiagnosticUtils.logDebug("Add badge update : " + updateBadge.getBadge());
			this.m_listUpdateBadges.addUpdateBadge( updateBadge );
		}
	}

	public void refreshBadge() {
		// When the badge should not be visible, it is animated out and removed instead of
		// refreshed.
		if (!badgeVisible()) {
			animateBadge(true, null);
			return;
		}

		APMBadge badge = getBadge();

		if ( badge != null ) {
			badge.showBadgeLater();
		}

	}

	public void refreshBadgeTheme() {
		// Has no badgeVisible check, so it also redraws a badge that policy would hide.
		APMBadge badge = getBadge();
		if ( badge != null ) {
			badge.refreshContent();
		}
	}

	private void pauseBadge() {
		// Pausing only closes the badge; nothing is saved here.
		resetBadge();
	}

	private void resetBadge() {
		APMBadge badge = getBadge();
		// The small badge stays open while the big badge is showing, so it is still in place when
		// the dialog closes.
		if( badge != null && this.m_dialog == null ) {
			badge.closeBadge(null);
		}
	}

	/**
	 * Animate badge Aller or Retour, then remove it from its layout
	 */
	private void animateBadge(final boolean aller, final APMAnimationListener listener) {
		// Posted so that it runs on the handler's thread after pending work. With no visible
		// activity or badge, the listener is called right away so callers can still chain. After
		// the animation, the activity and layout are looked up again because they may have changed
		// meanwhile.
		this.m_handler.post(new Runnable() {
			public void run() {
				Activity activity = getVisibleActivity();

				APMBadge badge = getBadge();

				if (activity == null || badge == null) {
					if (listener != null) {
						listener.onAnimationEnd();
					}
					return;
				}

				badge.repositionDelayed(aller, new APMAnimationListener() {

					@Override
					public void onAnimationEnd() {
						Activity activity = getVisibleActivity();

						APMBadge badge = getBadge();
						if (activity != null) {
							ViewGroup badgeLayout = getBadgeLayout();
							if (badgeLayout != null) {
								badgeLayout.removeView(badge);
							}
						}
						if (listener != null) {
							listener.onAnimationEnd();
						}
					}
				});
			}
		});
	}

	private void reloadBadge() {
		// Used after rotation: it either removes a badge that should not be visible or resets it
		// and shows it again.
		if (!badgeVisible()) {
			animateBadge(true, null);
		} else {
			APMBadge badge = getBadge();
			if ( badge != null ) {
				badge.resetAndShow();
			}
		}
	}

	@Override
	public void showBadge() {
		DiagnosticUtils.logDebug("showBadge()");
		// Passes reload=false, so the queue is not rebuilt; only the final show-or-dismiss step
		// runs with the new flag.
		this.badgeShown = true;
		this.updateBadgeList(false);
	}

	@Override
	public void hideBadge() {
		DiagnosticUtils.logDebug("hideBadge()");
		// Because badgeVisible exempts admins, an admin user still sees the badge after this call.
		this.badgeShown = false;
		this.updateBadgeList(false);
	}

	@Override
	public boolean isOpenBigBadge() {
		// A non-null m_dialog is the only open-state marker; during an animated close it stays set
		// until the animation ends.
		return this.m_dialog != null;
	}

	@Override
	public void openBigBadge() {
		// Opening goes through the small badge's click handler, so nothing happens when no badge
		// is in the current layout.
		if (!isOpenBigBadge()) {
			APMBadge badge = getBadge();
			if ( badge != null ) {
				badge.onBadgeClicked();
			}
		}
	}

	@Override
	public void closeBigBadge(APMAnimationListener listener) {
		dismissDialog(true, listener);
	}


	public void showDialog(final int mode) {
		// Checked before posting and not again inside the runnable. There, a FragmentActivity and
		// a badge are also required.
		if( APMServicesPublic.sharedInstance().getProg() == null || !APMServicesPublic.sharedInstance().getProg().isActive() ) {
			return;
		}
		this.m_handler.post(new Runnable() {
			public void run() {
				Activity activity = getVisibleActivity();
				APMBadge badge = getBadge();
				if (activity == null || !(activity instanceof FragmentActivity) || badge == null) {
					return;
				}

				// m_dialog is set before show, so isOpenBigBadge is true at once. Services
				// lifecycle handling stays off until OnDismiss turns it back on.
				m_dialog = new BigBadgeDialogFragment();
				m_dialog.setMode(mode);
				m_dialog.setDismissListener(APMImpl.this);
				m_dialog.show(((FragmentActivity)activity).getSupportFragmentManager(), m_dialog.getClass().getSimpleName());
				APMServicesPublic.sharedInstance().setSdkLifeCycleEnabled(false);
			}
		});
	}

	private void showWalkthrough() {
		WalkthroughManager wMgr = WalkthroughManager.getInstance();
		// Only the walkthrough held as current is shown. dismissCurrent runs only after a
		// successful show, so when the activity is not a FragmentActivity or the theme flag is
		// off, it stays pending for a later call.
		if (wMgr.getCurrent() == null) {
			return;
		}

		if (APMPublic.sharedInstanceBadgeManager().getBool(APMTheme.APM_THEME_WALKTHROUGH_ENABLED)) {
			DiagnosticUtils.logDebug("FEATURE_WALKTHROUGH_ENABLED is true, showing walkthrough");
			Activity activity = getVisibleActivity();
			if (activity != null && activity instanceof FragmentActivity) {
				WalkthroughDialogFragment.showWalkthrough(((FragmentActivity)activity).getSupportFragmentManager(), wMgr.getCurrent());
				wMgr.dismissCurrent();
			}
		} else {
			DiagnosticUtils.logDebug("Need to show walkthrough but FEATURE_WALKTHROUGH_ENABLED is false");
		}
	}

	public void dismissDialog(boolean animated, final APMAnimationListener p_listener) {
		// p_listener is called on every path: after the close animation, at once for a
		// non-animated close, or at once when no dialog is open. Callers can therefore chain on
		// it.
		if (this.m_dialog != null) {
			if (animated) {
				this.m_dialog.closeAnimated(new APMAnimationListener() {

					@Override
					public void onAnimationEnd() {
						m_dialog.dismiss();
						m_dialog = null;
						if (p_listener != null) {
							p_listener.onAnimationEnd();
						}
					}
				});
			} else {
				m_dialog.dismiss();
				m_dialog = null;
				if (p_listener != null) {
					p_listener.onAnimationEnd();
				}
			}
		} else if (p_listener != null){
			p_listener.onAnimationEnd();
		}
	}

	@Override
	public void OnDismiss() {
		// Re-enables services lifecycle handling that showDialog turned off. The refresh is posted
		// with a 1 ms delay, so it runs on a later message pass instead of inside the dismiss
		// callback.
		DiagnosticUtils.logDebug("OnDismiss()");
		this.m_dialog = null;
		APMServicesPublic.sharedInstance().setSdkLifeCycleEnabled(true);
		if (!badgeVisible()) {
			animateBadge(true, null);
		} else {
			this.m_handler.postDelayed(new Runnable() {
				public void run() {
					APMBadge badge = getBadge();
					if ( badge != null ) {
						badge.refresh();
					}
				}
			}, 1);
		}
	}

	@Override
	public void setAppId(String appId) {
		// Each partner and app setting below is read from and written to the services instance,
		// not stored here.
		APMServicesPublic.sharedInstance().setAppId(appId);
	}

	@Override
	public String getAppId() {
		return APMServicesPublic.sharedInstance().getAppId();
	}

	@Override
	public void setPartnerId(String partnerId) {
		APMServicesPublic.sharedInstance().setPartnerId(partnerId);
	}

	@Override
	public String getPartnerId() {
		return APMServicesPublic.sharedInstance().getPartnerId();
	}	

	@Override
	public void setPartnerSecret(String partnerSecret) {
		APMServicesPublic.sharedInstance().setPartnerSecret(partnerSecret);
	}

	@Override
	public String getPartnerSecret() {
		return APMServicesPublic.sharedInstance().getPartnerSecret();
	}

	public Context getContext() {
		// Returns the context from the most recent sharedInstancePrivate(Context) call.
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setActivity(Activity activity) {
		this.m_activity = activity;
	}

	@Override
	public Activity getActivity() {
		return m_activity;
	}

	@Override
	public String getUserEmail() {
		return userEmail;
	}

	@Override
	public void setUserEmail(String userEmail) {
		this.userEmail = userEmail;
	}


	@Override
	public String getUserFirstname() {
		return userFirstname;
	}

	@Override
	public void setUserFirstname(String userFirstname) {
		this.userFirstname = userFirstname;
	}

	@Override
	public String getUserLastname() {
		return userLastname;
	}

	@Override
	public void setUserLastname(String userLastname) {
		this.userLastname = userLastname;
	}

	@Override
	public boolean isGeolocEnabled() {
		return APMServicesPublic.sharedInstance().isGeolocEnabled();
	}

	@Override
	public void setGeolocEnabled(boolean geolocEnabled) {
		APMServicesPublic.sharedInstance().setGeolocEnabled(geolocEnabled);
	}

	@Override
	public boolean isDebugMode() {
		return APMServicesPublic.sharedInstance().isDebugMode();
	}

	@Override
	public void setDebugMode(boolean debugMode) {
		APMServicesPublic.sharedInstance().setDebugMode(debugMode);		
	}

	@Override
	public String getBaseUrl() {
		return APMServicesPublic.sharedInstance().getBaseUrl();
	}

	@Override
	public void setBaseUrl(String baseUrl) {
		APMServicesPublic.sharedInstance().setBaseUrl(baseUrl);
	}

	public APMBadge getBadge() {
		// Null when there is no visible activity, no badge layout, or no view with the badge id in
		// that layout.
		APMBadge result = null;

		ViewGroup badgeLayout = getBadgeLayout();
		if (badgeLayout != null) {
			result = (APMBadge)badgeLayout.findViewById(R.id.APMBadge);
		}

		return result;
	}

	private ViewGroup getBadgeLayout() {
		ViewGroup badgeLayout = null;

		Activity activity = getVisibleActivity();
		if (activity != null) {
			// With BADGE_AUTO off, the app must provide a view with id APMBadgeLayout, or this
			// returns null and no badge is shown; with it on, the window's root decor view is
			// used.
			if (!APMImpl.sharedInstanceBadgeManagerPrivate().getBool(APMTheme.APM_THEME_BADGE_AUTO)) {
				DiagnosticUtils.logDebug("BADGE_AUTO is false, use APMBadgeLayout");
				badgeLayout = (ViewGroup)activity.findViewById(R.id.APMBadgeLayout);
			} else {
				DiagnosticUtils.logDebug("BADGE_AUTO is true, use RootView");
				badgeLayout = (ViewGroup)activity.getWindow().getDecorView().getRootView();
			}
		}
		if (badgeLayout == null) {
			DiagnosticUtils.logDebug("badgeLayout is null");
		}

		return badgeLayout;
	}

	/**
	 * Return the currrent activity if it's visible
	 */
	private Activity getVisibleActivity() {
		// An activity is returned only if it is set, not finishing, and between onResume and
		// onPause.
		if (m_activity == null) {
			CommonUtils.log("activity is NULL");
			return null;
		}

		if (m_activity.isFinishing()) {
			CommonUtils.log("activity is FINISHED");
			return null;
		}

		if (!activityVisible) {
			CommonUtils.log("activity is NOT VISIBLE");
			return null;
		}

		return m_activity;
	}

	public boolean getActivityVisible() {
		return this.activityVisible;
	}

	public APMBadge getExistingBadge() {
		// The badge found or inflated most recently; it is not cleared when the activity changes.
		return this.existingBadge;
	}

	public void playSoundVibrate() {
		// Sound and vibration are controlled by separate theme flags, so either can run without
		// the other.
		if( this.soundPlayer != null && APMImpl.sharedInstanceBadgeManagerPrivate().getBool(APMTheme.APM_THEME_SOUND_ENABLED) ) {
			soundPlayer.play();
		}
		if( APMImpl.sharedInstanceBadgeManagerPrivate().getBool(APMTheme.APM_THEME_VIBRATE_ENABLED)  ) {
			// Vibrate the mobile phone
			Vibrator vibrator = (Vibrator)this.context.getSystemService(Context.VIBRATOR_SERVICE);
			try {
				// hasVibrator is called through reflection, since Vibrator.hasVibrator exists only
				// from API 11. Any exception, including a missing method or a null vibrator, is
				// caught and printed, and the vibration is skipped. A present vibrator runs for
				// 1000 ms.
				boolean hasVibrator = (Boolean) vibrator.getClass().getMethod("hasVibrator").invoke(vibrator);
				if (hasVibrator) {
					vibrator.vibrate(1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isVersionApiEnough() {
		// GINGERBREAD is API level 9, which matches the logged message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			return true;
		} else {
			DiagnosticUtils.log("APM need android version API 9, APM disabled !", Log.WARN);
			return false;
		}
	}

	public boolean badgeVisible() {
		APMUser user = APMServicesPublic.sharedInstance().getUser();
		APMProg prog = APMServicesPublic.sharedInstance().getProg();
		APMDevice device = APMServicesPublic.sharedInstance().getDevice();

		// The checks run in order. An inactive prog hides the badge for everyone, the hide flag
		// applies only to non-admin users, and an anonymous or opt-out device hides it. A null
		// device passes. Example: badgeShown false, admin user, active prog, OK device gives true.
		if (prog == null || !prog.isActive()) {
			DiagnosticUtils.log("APM not visible for the moment, prog is null or not active...", Log.WARN);
			return false;
		} else if (!this.badgeShown && (user == null || !user.isAdmin())) {
			DiagnosticUtils.log("APM not visible for the moment except admin account !", Log.WARN);
			return false;
		} else if (device != null && (device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_ANONYMOUS || device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF)) {
			DiagnosticUtils.log("APM not visible for this user...", Log.WARN);
			return false;
		}

		return true;
	}

	private void handleRotation(Configuration configuration) {
		DiagnosticUtils.logDebug("didRotate(Configuration " + configuration + ")");
		Activity activity = getVisibleActivity();
		if (activity != null) {
			// The orientation is stored before reloading, so repeated broadcasts for the same
			// orientation do nothing.
			if (configuration.orientation != this.lastOrientation) {
				this.lastOrientation = configuration.orientation;
				if (this.m_dialog != null) {
					DiagnosticUtils.logDebug("Reload badge big after rotation !");
					// Replaces this object as the dismiss listener, so the badge is reset with
					// reloadBadge instead of OnDismiss's refresh. The dialog is then closed
					// without animation.
					this.m_dialog.setDismissListener(new BigBadgeDialogFragment.DismissListener() {

						@Override
						public void OnDismiss() {
							DiagnosticUtils.logDebug("OnDismiss()");
							m_dialog = null;
							APMServicesPublic.sharedInstance().setSdkLifeCycleEnabled(true);
							APMImpl.this.reloadBadge();
						}
					});

					dismissDialog(false, null);
				} else {
					DiagnosticUtils.logDebug("Reload badge after rotation !");
					this.reloadBadge();
				}
			}
		}
	}

}
