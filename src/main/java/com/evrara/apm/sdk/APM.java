package com.evrara.apm.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrara.apmservices.animations.anims_interface.APMAnimationListener;
import com.evrara.apmservices.model.APMAction;

/**
 * Public SDK entry point, obtained through APMPublic.sharedInstance. Every Activity that uses the
 * SDK must forward its lifecycle calls here. Actions are registered per Activity or globally and
 * triggered by id. Identity, user details, debug mode, geolocation and base url are read and
 * written through the accessors.
 */
public interface APM {
	
	/**
	 * Initialises with the partner id and partner secret. The app id defaults to the package name.
	 */
	void initApp(String partnerId, String partnerSecret);
	
	/**
	 * Also supplies the app id, which setAppId can set later as well.
	 */
	void initApp(String partnerId, String partnerSecret, String appId);
	
	/**
	 * Should be called by each Activity you use APM SDK
	 */
	void onCreate(Bundle savedInstanceState, Intent intent);
	
	/**
	 * Should be called by each Activity you use APM SDK
	 */
	void onResume(Activity activity, Intent i);
	
	/**
	 * Should be called by each Activity you use APM SDK<br/>
	 */
	void onResume(Activity activity, Intent i, String classIdentifier);
	
	/**
	 * Should be called by each Activity you use APM SDK
	 */
	void onNewIntent(Intent intent);
	
	/**
	 * Should be called by each Activity you use APM SDK
	 */
	void onPause();
	
	/**
	 * Should be called by each Activity you use APM SDK
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);
	
	/**
	 * Register an action, dislayed in a context
	 */
	void registerAction(Activity activity, APMAction action);
	
	/**
	 * Register an action, will be display in all application
	 */
	void registerAction(APMAction action);
	
	/**
	 * Remove an action
	 */
	void removeAction(String actionId);
	
	/**
	 * Must be used to select the good class
	 */
	void selectClassID(String classId);
	
	/**
	 * Trigger an action, from a context
	 */
	void triggerAction(Activity activity, String actionId);
	
	/**
	 * Trigger an action, global action triggered everywhere
	 */
	void triggerAction(String actionId);
	
	/**
	 * Trigger an action automatically
	 */
	@Deprecated
	void triggerAuto();
	
	/**
	 * Trigger the given action automatically
	 */
	@Deprecated
	void triggerAuto(String actionId);
	
	/**
	 * Show the Badge view
	 */
	void showBadge();
	
	/**
	 * Hide the badge view
	 */
	void hideBadge();
	
	/**
	 * Indicate if open big badge is open or not
	 */
	boolean isOpenBigBadge();
	
	/**
	 * Open the big badge
	 */
	void openBigBadge();
	
	/**
	 * Close big badge
	 */
	void closeBigBadge(APMAnimationListener listener);
	
	/**
	 * Set the APM AppId
	 */
	void setAppId(String appId);
	
	/**
	 * Get the appId
	 */
	String getAppId();
	
	/**
	 * Set the partnerId
	 */
	void setPartnerId(String partnerId);
	
	/**
	 * Get the partnerId
	 */
	String getPartnerId();
	
	/**
	 * Set the partnerSecret
	 */
	void setPartnerSecret(String partnerSecret);
	
	/**
	 * Get the partnerSecret
	 */
	String getPartnerSecret();
	
	/**
	 * Set the Activity for the presently object
	 */
	void setActivity(Activity activity);
	
	/**
	 * Get the activity set
	 */
	Activity getActivity();
	
	/**
	 * Get the UserEmail
	 */
	String getUserEmail();
	
	/**
	 * Set the Email
	 */
	void setUserEmail(String userEmail);
	
	/**
	 * Get the User Firstname
	 */
	String getUserFirstname();
	
	/**
	 * Set the Firstname
	 */
	void setUserFirstname(String userFirstname);
	
	/**
	 * Get the User Lastname
	 */
	String getUserLastname();
	
	/**
	 * Set the Lastname
	 */
	void setUserLastname(String userLastname);

	/**
	 * Get the debug mode
	 */
	boolean isDebugMode();
	
	/**
	 * Set the debug mode
	 */
	void setDebugMode(boolean debug);
	
	/**
	 * Get the geoloc enabled mode
	 */
	boolean isGeolocEnabled();
	
	/**
	 * Set the geoloc enabled mode
	 */
	void setGeolocEnabled(boolean enabled);
	
	/**
	 * Get the baseUrl
	 */
	String getBaseUrl();
	
	/**
	 * Set the base url
	 */
	void setBaseUrl(String url);
	
	
}
