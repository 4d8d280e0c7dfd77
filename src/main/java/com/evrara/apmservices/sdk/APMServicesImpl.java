/*
 * Keeps the SDK's program, user, device, generosity and gift state in memory and in private cache
 * files, refreshes it from the server as the host activity resumes, and reports service state to
 * one listener through a main-thread Handler. The constructor reloads every cache file, and
 * refreshServices then picks between using the cache, fetchProg, and requestUserCheck based on the
 * loading, token, error, off-duration and TTL state. Public user, gift and generosity calls each
 * send one ApiRequests call, update the matching field and its file on success, and send the
 * result to a typed listener through dispatchSuccess or dispatchFailure. triggerAction matches a
 * registered action to a playable generosity, may wait up to 500 ms for a location fix, and then
 * reports it through sendLocationTrigger. An invalid-token reply usually ends in logout, which
 * drops the user-scoped caches.
 */
package com.evrara.apmservices.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMBurn;
import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.model.APMEarn;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.model.APMFrequencies;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.model.APMPages;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.model.status.APMUserStatuses;
import com.evrara.apmservices.model.versions.APMVersions;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.net.ApiCallback;
import com.evrara.apmservices.net.ApiRequest;
import com.evrara.apmservices.net.ApiRequests;
import com.evrara.apmservices.sdk.error.APMErrorListener;
import com.evrara.apmservices.sdk.generosity.APMFrequenciesListener;
import com.evrara.apmservices.sdk.generosity.APMGenerosityListListener;
import com.evrara.apmservices.sdk.generosity.APMGenerosityRemoveListener;
import com.evrara.apmservices.sdk.generosity.APMGenerositySaveListener;
import com.evrara.apmservices.sdk.gift.APMGiftCheckAvailabilityListener;
import com.evrara.apmservices.sdk.gift.APMGiftListListener;
import com.evrara.apmservices.sdk.image.APMGetImageListener;
import com.evrara.apmservices.sdk.page.APMPageListener;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserCreateListener;
import com.evrara.apmservices.sdk.user.APMUserHistoryBurnsListener;
import com.evrara.apmservices.sdk.user.APMUserHistoryEarnsListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.sdk.user.APMUserRefreshListener;
import com.evrara.apmservices.sdk.user.APMUserResetPasswordListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;
import com.evrara.apmservices.sdk.user.APMUserSavePasswordListener;
import com.evrara.apmservices.sdk.user.APMUserUnsubscribeListener;
import com.evrara.apmservices.utils.AppContext;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.DataVersionChecker;
import com.evrara.apmservices.utils.GenerositySorter;
import com.evrara.apmservices.utils.JsonOptions;
import com.evrara.apmservices.utils.SandboxState;
import com.evrara.apmservices.utils.SdkPreferences;
import com.evrara.apmservices.utils.Translations;
import com.evrara.apmservices.utils.VersionLogger;
import com.evrara.apmservices.utils.howworks.HowWorksManager;
import com.evrara.apmservices.utils.walkthrough.WalkthroughManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the LocationListener for triggerAction's short location wait, and holds every piece of
 * SDK state in plain instance fields. Fields are read and written from ApiRequests callbacks,
 * Handler runnables and a Timer thread with no locking.
 */
public class APMServicesImpl implements  LocationListener, APMServices{

    // Instance
    protected static APMServicesImpl sInstance;
    /**
     * Returns sInstance as stored; the constructor shown here never assigns it, so it is null
     * until something else sets it.
     */
    public static APMServicesImpl getInstance() { return sInstance; }

	// Services objects
	public Handler handler;
	/**
	 * Used for cache file reads and writes and for the LocationManager lookup. setContext can
	 * replace it after construction.
	 */
	private Context context;
	/**
	 * The single receiver of loading, ready, disable, win-points and show-error events. While it
	 * is null, hasServicesListener logs an error and those events are dropped, not queued.
	 */
	private APMServicesListener servicesListener;

    // Configuration
	private String partnerId;
	/**
	 * Read from the manifest meta-data in init or set by initApp or setPartnerSecret.
	 * checkCredentials rejects null or empty values.
	 */
	private String partnerSecret;
	/**
	 * Starts as the package name; initApp replaces it with the given app ID followed by "." and
	 * the partner ID.
	 */
	private String appId;
	/**
	 * Default endpoint set in init; setBaseUrl replaces it.
	 */
	private String baseUrl;
	/**
	 * Only stored and returned by its accessors in this class.
	 */
	private String apmVersionName;
	/**
	 * Only stored and returned by its accessors in this class.
	 */
	private String apmVersionCode;
	/**
	 * When true, triggerAction tries to attach a location fix before sending the trigger; when
	 * false it sends right away with no location.
	 */
	private boolean geolocEnabled;
	/**
	 * -1 until init reads the stored level, or 3 after a corrupt-cache reset. It is sent to
	 * initialCheckStore, and isInitialLevel compares it with 1. It is separate from
	 * prog.getPartnerLevel(), which triggerAction and requestUserCheck check instead.
	 */
	public int partnerLevel = -1;
	/**
	 * Secure.ANDROID_ID read once in init and exposed through getAndroidId.
	 */
	private String androidId;
	/**
	 * Gates onResume and onPause. onCreate, onNewIntent and onActivityResult only log when it is
	 * false and carry on.
	 */
	private boolean sdkLifeCycleEnabled;

	// Runtime data
	private APMUser user;
	/**
	 * Null means no program has been fetched or cached yet, and refreshServices then calls
	 * fetchProg. It is replaced whole by each successful program or check response and persisted
	 * to its cache file.
	 */
	private APMProg prog;
	/**
	 * The suggested next generosity from "generosityNext". It is kept only while its value is
	 * above 0, and is cleared once sendLocationTrigger reports its tag.
	 */
	private APMGenerosity generosity;
	/**
	 * Replaced or cleared from the "gift" key of check and store responses; logout also clears it.
	 */
	private APMGift gift;
	/**
	 * Never null after init. Every response that carries it replaces it with a fresh APMDevice,
	 * even when the "device" key is missing, so the OPTIN_OFF checks can call getDeviceStatus()
	 * without a null check.
	 */
	private APMDevice device;
	/**
	 * Generosity list from the last check response, after GenerositySorter.sortByTagIdLength.
	 * triggerAction scans it in this order and stops at the first match.
	 */
	private APMGenerosities generosities;
	/**
	 * Replaced only when a response has a non-null "statuses" value; an absent key keeps the
	 * cached list.
	 */
	private APMUserStatuses userStatuses;
    /**
     * Map built by applyTheme from the "theme" value; it stays unchanged when a response has no
     * theme or the parsed map is null.
     */
    private HashMap theme;
    /**
     * Never null after init. It is sent with program and check requests, and applyVersions updates
     * it in place rather than replacing it.
     */
    private APMVersions versions;
    /**
     * Set by markLoading and cleared by onServicesReady, onServicesError and onServicesDisable.
     * While it is true, refreshServices only repeats the loading callback instead of starting
     * another request.
     */
    private boolean loading;
    /**
     * True from a token intent until the setAdhesion reply; refreshServices does nothing while it
     * is set, so a resume cannot start a check with a user that is being replaced.
     */
    private boolean handlingToken;
	/**
	 * Two-level map from class ID to a map from action name to APMAction. It is held in memory
	 * only, so registered actions do not survive a new instance.
	 */
	private HashMap actionsByClassId;
	/**
	 * Class chosen by selectClassID or a non-null onResume argument. listGenerosity falls back to
	 * it when called with a null or empty class ID.
	 */
	private String classId;
	/**
	 * Tag ID picked by triggerAction. It waits here during the optional location lookup, and
	 * sendPendingTrigger sends it once and sets it back to null.
	 */
	private String pendingTagId;
	/**
	 * Created on first use by startLocationUpdates and kept for later triggers.
	 */
	private LocationManager locationManager;
	/**
	 * Holds the 500 ms location timeout. It is cancelled by a new start or by stopLocationUpdates.
	 */
	private Timer locationTimer;
    /**
     * Cached reply of listGenerosityParams. Once both this and values are non-null,
     * requestFrequencies answers from memory; logout does not clear them.
     */
    private APMFrequencies frequencies;
    /**
     * Strings from the "values" array of the same reply; it can be empty but non-null if that
     * array was missing.
     */
    private ArrayList<String> values;

    /**
     * The constructor does all of its setup through init; sInstance is not assigned here.
     */
    protected APMServicesImpl(Context context) { init(context); }

    /**
     * Setup order matters: preferences and the data-version check run before any cache file is
     * read, cached objects load next, and device and versions are made non-null before the
     * translations are chosen.
     */
    private void init(Context context){
        // SdkPreferences must be ready before the partner level is read from it below, and before
        // the error flag is used later.
        SdkPreferences.getInstance().init(context);
        // Runs before any cache file is read below.
        DataVersionChecker.checkDataVersion(context);
        // Sandbox forcing starts off for every new instance; setDebugMode is the only other writer
        // in this class.
        SandboxState.getInstance().reset();
        AppContext.getInstance().setContext(context);
        VersionLogger.logVersion();
        this.context = context;
        this.handler = new Handler();
        // Read once and never refreshed; getAndroidId returns this copy.
        this.androidId = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Default API base; setBaseUrl overrides it after construction.
        this.baseUrl = "https://api.loyalia.example/";

        // The package name is the app ID until initApp or setAppId changes it.
        this.appId = context.getPackageName();
        // For one specific package name, the credentials are not read from the manifest and stay
        // null until initApp or the setters supply them. Every other package reads the partner ID
        // and secret from the application meta-data.
        if (this.appId != null && this.appId.equals("fr.evrara.appsmiles")){
            Log.i("APMServices", "Application Loyalia qui utilise APMServices");
        }
        else{
            Log.i("APMServices", "Application partner");
            try {
                // If the app has no meta-data, metaData is null and the lookup throws. That throw,
                // a missing package, or a value that is not a String all land in the catch, which
                // leaves both credentials null so checkCredentials fails until initApp is called.
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                this.partnerId = (String)appInfo.metaData.get("com.evrara.partnerID");
                this.partnerSecret = (String)appInfo.metaData.get("com.evrara.partnerSecret");
            } catch(Exception e) {
                this.partnerId = null;
                this.partnerSecret = null;
            }
        }

        // Location is off by default; triggerAction sends triggers without a fix until
        // setGeolocEnabled(true).
        this.geolocEnabled = false;

        // Runtime data
        this.loading = false;
        this.handlingToken = false;
        // Lifecycle handling is on by default, so onResume triggers refreshServices.
        this.sdkLifeCycleEnabled = true;
        this.actionsByClassId = new HashMap();
        this.classId = null;
        this.frequencies = null;
        this.values  = null;
        // Any exception from any single read, such as a class that can no longer be deserialised
        // or a cast to the wrong type, skips the remaining reads and jumps to the full reset
        // below.
        try {
            this.prog = (APMProg) CommonUtils.readObject(context, "apps_miles_file_prog_sdk_2");
            this.generosity = (APMGenerosity) CommonUtils.readObject(context, "apps_miles_file_generosity_sdk_2");
            this.gift = (APMGift) CommonUtils.readObject(context, "apps_miles_file_gift_sdk_2");
            this.user = (APMUser) CommonUtils.readObject(context, "apps_miles_file_user_sdk_2");
            this.device = (APMDevice) CommonUtils.readObject(context, "apps_miles_file_device_sdk_2");

            HowWorksManager.getInstance().load(context);
            WalkthroughManager.getInstance().load(context);

            this.userStatuses = (APMUserStatuses) CommonUtils.readObject(context, "apps_miles_file_statuses_sdk");
            this.generosities = (APMGenerosities) CommonUtils.readObject(context, "apps_miles_file_generosities_sdk");
            this.versions = (APMVersions) CommonUtils.readObject(context, "apps_miles_file_versions_sdk");
            this.theme = (HashMap) CommonUtils.readObject(context, "apps_miles_file_theme_sdk");
            // The level is loaded only if every file above was read without error; otherwise the
            // reset branch stores 3.
            this.partnerLevel = SdkPreferences.getInstance().getPartnerLevel();
        } catch (Exception e) {
            // The reset clears every cache, including the how-it-works and walkthrough content, so
            // objects from a partly read set are never used together. The next refresh then starts
            // from scratch with fetchProg.
            e.printStackTrace();
            Log.w("APMServices", "Error of data... removes all data and restart..." );

            this.prog = null;
            CommonUtils.deleteFile(context, "apps_miles_file_prog_sdk_2");
            Log.w("APMServices", "prog removed.");

            this.generosity = null;
            CommonUtils.deleteFile(context, "apps_miles_file_generosity_sdk_2");
            Log.w("APMServices", "generosity removed.");

            this.gift = null;
            CommonUtils.deleteFile(context, "apps_miles_file_gift_sdk_2");
            Log.w("APMServices", "gift removed.");

            this.user = null;
            CommonUtils.deleteFile(context, "apps_miles_file_user_sdk_2");
            Log.w("APMServices", "user removed.");

            this.device = null;
            CommonUtils.deleteFile(context, "apps_miles_file_device_sdk_2");
            Log.w("APMServices", "device removed.");

            HowWorksManager.getInstance().clear(context);
            WalkthroughManager.getInstance().clear(context);

            this.userStatuses = null;
            CommonUtils.deleteFile(context, "apps_miles_file_statuses_sdk");
            Log.w("APMServices", "status removed.");

            this.generosities = null;
            CommonUtils.deleteFile(context, "apps_miles_file_generosities_sdk");
            Log.w("APMServices", "generosities removed.");

            this.versions = null;
            CommonUtils.deleteFile(context, "apps_miles_file_versions_sdk");
            Log.w("APMServices", "versions removed.");

            this.theme = null;
            CommonUtils.deleteFile(context, "apps_miles_file_theme_sdk");
            Log.w("APMServices", "theme removed.");

            // After a reset the stored level is forced to 3, so isInitialLevel returns false until
            // some other code stores a different level.
            this.partnerLevel = 3;
            SdkPreferences.getInstance().setPartnerLevel(partnerLevel);
            Log.w("APMServices", "partnerLevel removed.");
        }

        // A missing device file, or one dropped by the reset, becomes a default device that is
        // written at once. This is why later getDeviceStatus() calls never see a null device.
        if (this.device == null){
            this.device = new APMDevice();
            CommonUtils.writeObject(this.context, "apps_miles_file_device_sdk_2", this.device, Context.MODE_PRIVATE);
        }

        // versions must exist because every program or check request sends it and applyVersions
        // fills it in place.
        if (this.versions == null){
            this.versions = new APMVersions();
            CommonUtils.writeObject(this.context, "apps_miles_file_versions_sdk", this.versions, Context.MODE_PRIVATE);
        }

        // Load translations
        Translations.getInstance().loadTranslations();
        // Runs with whatever prog was cached, possibly null; fetchProg and requestUserCheck select
        // the language again after each new program.
        Translations.getInstance().selectLanguage(prog);
    }

    @Override
    public void initApp(String partnerID, String partnerSecret) {
        // Uses the package name as the app ID, so the stored app ID becomes
        // "<package>.<partnerID>".
        initApp(partnerID, partnerSecret, context.getPackageName());
    }

    @Override
    public void initApp(String partnerID, String partnerSecret, String appID) {
        // These overwrite any manifest credentials. For example, app ID "com.shop" with partner
        // "42" is stored as "com.shop.42".
        this.partnerId = partnerID;
        this.partnerSecret = partnerSecret;
        this.appId = appID;
        this.appId += "."+partnerID;
    }

	/**
	 * Reports the lifecycle flag and logs when it is off. onResume and onPause use it as a gate;
	 * the other callbacks call it only for the log.
	 */
	private boolean isLifeCycleEnabled() {
        if (this.sdkLifeCycleEnabled){
            return true;
        }
        else{
            CommonUtils.log("sdkLifeCycleEnabled is false");
            return false;
        }
    }

    // ----- Activity callbacks -----

    @Override
    public void onCreate(Bundle bundle, Intent activityIntent) {
        // Only logs a disabled lifecycle, the intent is handled either way
        isLifeCycleEnabled();

        // Intent deeplink
        handleIntent(activityIntent);
    }

    /**
     * A null class ID leaves the previously selected classId unchanged.
     */
    @Override
    public void onResume(Intent activityIntent) {
        onResume(activityIntent, null);
    }

    @Override
    public void onResume(Intent activityIntent, String classId) {
        // With the lifecycle off, resume neither records the class ID nor refreshes, so the host
        // must drive refreshes some other way.
        if (!isLifeCycleEnabled()) {
            return;
        }

        // Only a non-null class ID replaces the stored one, so onResume(intent) never clears an
        // earlier selection.
        if (classId != null) {
            this.classId = classId;
        }

        // Each resume runs through refreshServices, which decides between the cache, a program
        // fetch and a user check; the intent passed to onResume is not read.
        refreshServices();
    }

    @Override
    public void onNewIntent(Intent activityIntent) {
        // Only logs a disabled lifecycle, the intent is handled either way
        isLifeCycleEnabled();

        // Intent deeplink
        handleIntent(activityIntent);
    }

    /**
     * The token result comes back through the host activity's onActivityResult, which must forward
     * it here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs a disabled lifecycle, the result is handled either way
        isLifeCycleEnabled();

        // Only request code 951 with RESULT_OK and non-null data is treated as a token result;
        // handleTokenIntent then also requires the "have_token" extra to be true.
        if(requestCode == 951 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                handleTokenIntent(data);
            }
        }
    }

    @Override
    public void onPause() {
        // Even when enabled, pause does nothing further; location updates and the timer are
        // stopped only by a fix or the timeout.
        if (!isLifeCycleEnabled()) {
            return;
        }
    }

    // ----- Services callbacks -----

    private boolean hasServicesListener(){
        // Each notifier checks this before posting, so with no listener set the event is logged
        // and lost; it is not delivered later.
        boolean hasListener = true;
        if (this.servicesListener == null){
            hasListener = false;
            CommonUtils.log("APMServicesControllerListener not set, please call \"APMServicesPublic.sharedInstance().setServicesListener()\"", Log.ERROR);
        }
        return hasListener;
    }

    /**
     * The flag is set on the calling thread before the callback is posted, so sdkIsLoading reports
     * true at once and a refresh that starts right after sees it.
     */
    private void markLoading(){
        this.loading = true;
        callServicesOnLoading();
    }

    /**
     * All services callbacks go through handler, which was created in init on the constructing
     * thread's Looper, so listener methods run on that thread whichever thread the request
     * callback used.
     */
    private void callServicesOnLoading(){
        CommonUtils.log("callServicesOnLoading");
        if (hasServicesListener()){
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesListener.apmServicesOnLoading();
                }
            });
        }
    }

    /**
     * launchCheck is true after a fresh server response and false when refreshServices serves
     * ready from the cache. Clearing the stored error flag stops the next refresh from treating
     * the services as failed.
     */
    private void onServicesReady(final boolean launchCheck){
        CommonUtils.log("servicesReady(boolean " + launchCheck + ")");
        this.loading = false;
        SdkPreferences.getInstance().setServicesOnError(false);
        callServicesReady(launchCheck);
    }

    private void callServicesReady(final boolean launchCheck){
        CommonUtils.log("callServicesReady(boolean " + launchCheck + ")");
        if (hasServicesListener()){
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesListener.apmServicesReady(launchCheck);
                }
            });
        }
    }

    /**
     * The error flag is stored in preferences, so even after a restart the next refreshServices
     * refetches instead of serving the cache. The listener is told through the same disable
     * callback as an inactive program; there is no separate error event.
     */
    private void onServicesError(){
        CommonUtils.log("servicesOnError()");
        this.loading = false;
        SdkPreferences.getInstance().setServicesOnError(true);
        callServicesDisable();
    }

    /**
     * Unlike onServicesError, this leaves the stored error flag as it is; refreshServices then
     * uses servicesIsDisabled and the off duration to decide what to do next.
     */
    private void onServicesDisable(){
        CommonUtils.log("servicesDisable()");
        this.loading = false;
        callServicesDisable();
    }

    private void callServicesDisable(){
        CommonUtils.log("callServicesDisable()");
        if (hasServicesListener()){
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesListener.apmServicesDisable();
                }
            });
        }
    }

    /**
     * earn can be null when a store response had no readable "earn" object; the user passed is the
     * live field, not a copy.
     */
    private void callServicesUserWinPoints(final APMEarn earn, final APMUser user){
        CommonUtils.log("callServicesUserWinPoints(APMEarn " + earn + ", APMUser " + user + ")");
        if (hasServicesListener()){
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesListener.apmServicesUserWinPoints(earn, user);
                }
            });
        }
    }

    /**
     * Used only when a token adhesion fails; the exception from ApiRequests is passed on
     * unchanged.
     */
    private void callServicesShowError(final APMException e){
        CommonUtils.log("callServicesShowError(APMServicesException " + e + ")");
        if (hasServicesListener()){
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    servicesListener.apmServicesShowError(e);
                }
            });
        }
    }

    // ----- Action management -----

    @Override
    public void registerAction(APMAction action) {
        // Actions are stored per class ID and per action name, for lookup by triggerAction and
        // listGenerosity.
        CommonUtils.log("registerAction with action : " + action);
        // Null actions and actions that fail isValid() are logged and not stored.
        if(action != null && action.isValid()) {
            // Registering a name that is already used in the same class replaces the earlier
            // action; the same name in another class is stored separately.
            HashMap actionForClassId = (HashMap)this.actionsByClassId.get(action.getClassID());
            if(actionForClassId != null) {
                actionForClassId.put(action.getActionName(), action);
            } else {
                actionForClassId = new HashMap();
                actionForClassId.put(action.getActionName(), action);
                this.actionsByClassId.put(action.getClassID(), actionForClassId);
            }

            // On program level 1 the action is still stored; the line only logs a warning.
            if (this.prog != null && this.prog.getPartnerLevel() == 1){
                CommonUtils.log("registeredAction available on STANDARD version of APMServices", Log.WARN);
            }
        } else {
            CommonUtils.log("action is not set properly, registerAction --> KO", Log.WARN);
        }
    }

    @Override
    public void removeAction(String actionName) {
        // Removes the name from every class map. Class maps left empty stay in actionsByClassId.
        CommonUtils.log("removeAction with actionName : " + actionName);
        if(this.actionsByClassId.size() > 0) {
            for(String classId : (Set<String>)this.actionsByClassId.keySet()) {
                HashMap actionForClassId = (HashMap)this.actionsByClassId.get(classId);
                if(actionForClassId != null) {
                    actionForClassId.remove(actionName);
                }
            }
        }
    }

    /**
     * Returns the live inner map, not a copy, so changes made by the caller affect later triggers.
     * It returns null for a null, empty or unknown class ID.
     */
    @Override
    public HashMap getActionsForClassId(String classId) {
        HashMap map = null;
        if(this.actionsByClassId != null && classId != null && !classId.equals("")) {
            map = (HashMap)this.actionsByClassId.get(classId);
        }

        return map;
    }

    @Override
    public void selectClassID(String classID) {
        // Null is accepted; listGenerosity then needs an explicit class ID to do anything beyond
        // returning an empty list.
        CommonUtils.log("selectClassID : " + classID);
        this.classId = classID;
    }

    /**
     * Resolves an action name to a tag ID, finds the first playable generosity that matches it,
     * records it in pendingTagId and sends it, optionally after a location fix. Each failed guard
     * only logs; nothing reaches a listener.
     */
    @Override
    public void triggerAction(String actionName) {
        CommonUtils.log("triggerAction with actionName : " + actionName);

        if(!this.checkCredentials()) {
            return;
        }

        // Each guard is checked in order and the first one that fails ends the call with a log
        // line: no program, inactive program, program level 1, then device status OPTIN_OFF.
        if(this.prog == null) {
            CommonUtils.log("No prog, triggerAction --> KO", Log.WARN);
        } else if(!this.prog.isActive()) {
            CommonUtils.log("Prog is disabled, triggerAction --> KO", Log.WARN);
        } else if(this.prog.getPartnerLevel() == 1) {
            CommonUtils.log("triggerAction() not available on INITIAL version of APMBanner, triggerAction --> KO", Log.WARN);
        } else if(this.device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
            CommonUtils.log("Device status is OPTIN_OFF, triggerAction --> KO", Log.WARN);
        } else {
            // The name is checked only after the program guards, so an empty name with no program
            // logs the program warning instead.
            if(actionName == null || actionName.equals("")) {
                CommonUtils.log("ActionName can not be null or empty, triggerAction --> KO", Log.WARN);
                return;
            }

            // Admin accounts and users without generosities are rejected before any action lookup.
            if(this.user != null && this.user.isConnected()) {
                if(this.user.isAdmin()) {
                    CommonUtils.log("triggerAction() not available for admin account --> KO", Log.WARN);
                } else if(this.generosities != null && this.generosities.size() > 0) {
                    boolean triggerFound = false;
                    String tagIDFinal = null;
                    // Takes the first class map, in HashMap order, that holds the action name, and
                    // uses that action's tagIDMax(). If the same name is in several classes, which
                    // one wins is not predictable.
                    if(this.actionsByClassId != null) {
                        for(Object classId : this.actionsByClassId.keySet()) {
                            HashMap actionForClassId = (HashMap)this.actionsByClassId.get(classId);
                            if(actionForClassId != null && actionForClassId.size() > 0) {
                                APMAction action = (APMAction)actionForClassId.get(actionName);
                                if(action == null) {
                                    CommonUtils.log("action not found : " + actionName);
                                    continue;
                                }
                                tagIDFinal = action.tagIDMax();
                                break;
                            }
                            CommonUtils.log("action not found : " + actionName);
                        }
                    }

                    // With no registered action, the action name itself is used as the tag ID, so
                    // unregistered names can still match generosities directly.
                    if(tagIDFinal == null) {
                        CommonUtils.log("Use actionName as tagID");
                        tagIDFinal = actionName;
                    }

                    CommonUtils.log("tagID founded : " + tagIDFinal);

                    // A generosity is playable when it is SYSTEMATIC and isPlayable(), or
                    // SUGGESTED with the same tag as the current suggested generosity. For
                    // example, a SUGGESTED "promo" is skipped unless this.generosity also has tag
                    // "promo".
                    for(APMGenerosity generosity : this.generosities) {
                        // Playable: an active generosity, or the suggested one
                        if((generosity.getGenerosityType() != APMServicesConfig.APM_GENEROSITY_TYPE_SYSTEMATIC || !generosity.isPlayable())
                                && (generosity.getGenerosityType() != APMServicesConfig.APM_GENEROSITY_TYPE_SUGGESTED || this.generosity == null
                                || !generosity.getTagID().equals(this.generosity.getTagID()))) {
                            CommonUtils.log("Generosity : " + generosity.getTagID() + " is not playable");
                            continue;
                        }

                        // For a generosity tied to a class (not empty, global or "auto"), a prefix
                        // match is enough: tag "shop_shoes_42" matches generosity tag
                        // "shop_shoes". Global and auto generosities need the tags to be equal.
                        if(generosity.getClassID() != null && !generosity.getClassID().equals("")
                                && !generosity.getClassID().equals(APMServicesConfig.APM_CLASS_ID_GLOBAL)
                                && !generosity.getClassID().equals("auto")) {
                            if(!tagIDFinal.startsWith(generosity.getTagID())) {
                                CommonUtils.log("LOCAL generosity tagID KO : " + generosity.getTagID());
                                continue;
                            }
                            CommonUtils.log("tagID : " + tagIDFinal + " startsWith generosity.getTagID() : " + generosity.getTagID());
                            // The generosity's own tag, not the longer action tag, is what gets
                            // sent; in the example above that is "shop_shoes".
                            this.pendingTagId = generosity.getTagID();
                            triggerFound = true;
                        } else {
                            if(!tagIDFinal.equals(generosity.getTagID())) {
                                CommonUtils.log("GLOBAL/AUTO generosity tagID KO : " + generosity.getTagID());
                                continue;
                            }
                            this.pendingTagId = generosity.getTagID();
                            triggerFound = true;
                        }
                        // Stops at the first generosity that matches, so the sorted order of
                        // generosities decides which one wins.
                        break;
                    }

                    // With location on, the send happens later from onLocationChanged or the 500
                    // ms timer; otherwise sendPendingTrigger runs at once with a null location.
                    if(triggerFound) {
                        CommonUtils.log("triggerAction : " + this.pendingTagId);
                        if(this.geolocEnabled) {
                            this.startLocationUpdates();
                        } else {
                            this.sendPendingTrigger(null);
                        }
                    }
                } else {
                    CommonUtils.log("No generosity at trigger, triggerAction --> KO", Log.WARN);
                }
            } else {
                CommonUtils.log("No user or user not connected, triggerAction --> KO", Log.WARN);
            }

        }
    }

    @Override
    @Deprecated
    public void triggerAuto() {
        // The no-argument form triggers the action named "launch".
        this.triggerAuto("launch");
    }

    @Override
    @Deprecated
    public void triggerAuto(String actionName) {
        CommonUtils.log("triggerAuto with actionName : " + actionName);
        CommonUtils.log("triggerAuto is DEPRECATED, use triggerAction");
        // Now only logs a deprecation notice and calls triggerAction.
        triggerAction(actionName);
    }

    // ----- APMServices callbacks -----

    private void fetchProg(){
        // The listener gets the loading callback before the request starts; every result path
        // below clears loading again through onServicesReady, onServicesDisable or
        // onServicesError.
        markLoading();

        // getProg
        ApiRequests.getPartnerProgram(this.partnerId, this.partnerSecret, this.versions,
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        // The whole response is the program object; the device, versions, theme,
                        // translations and statuses are read from keys inside it.
                        JSONObject jsonObject = (JSONObject) apiRequest.outData;

                        // prog
                        APMServicesImpl.this.prog = new APMProg();
                        APMServicesImpl.this.prog.initWithJSONObject(APMServicesImpl.this.context, jsonObject);
                        CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_prog_sdk_2", APMServicesImpl.this.prog, Context.MODE_PRIVATE);

                        // device
                        APMServicesImpl.this.device = new APMDevice();
                        try {
                            APMServicesImpl.this.device.initWithJSONObject(jsonObject.getJSONObject("device"));
                        } catch (JSONException e) {
                        }
                        CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_device_sdk_2", APMServicesImpl.this.device, Context.MODE_PRIVATE);

                        // Versions, theme, translations and contents
                        APMServicesImpl.this.applyVersions(jsonObject);
                        APMServicesImpl.this.applyTheme(jsonObject);
                        Translations.getInstance().parseTranslations(jsonObject);
                        Translations.getInstance().selectLanguage(prog);
                        HowWorksManager.getInstance().updateFromJson(jsonObject);
                        WalkthroughManager.getInstance().update(jsonObject);

                        // Statuses
                        if (!jsonObject.isNull("statuses")) {
                            APMServicesImpl.this.userStatuses = (APMUserStatuses) JsonOptions.optModels(jsonObject, "statuses", null, APMUserStatus.class);
                            CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_statuses_sdk", APMServicesImpl.this.userStatuses, Context.MODE_PRIVATE);
                        }

                        // The services are ready only if the program is active and the device is
                        // not OPTIN_OFF; any other case reports disable, without setting the error
                        // flag.
                        if (APMServicesImpl.this.prog.isActive() && APMServicesImpl.this.device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
                            APMServicesImpl.this.onServicesReady(true);
                        } else {
                            APMServicesImpl.this.onServicesDisable();
                        }
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, APMException exception) {
                        // Any request failure stores the error flag, so the next resume fetches
                        // again.
                        APMServicesImpl.this.onServicesError();
                    }
                });
    }

    /**
     * Requires user to be non-null; refreshServices calls this only after checking that the user
     * is connected.
     */
    private void requestLaunchCheck() {
        markLoading();
        // Sends a check tagged "launch". On success, requestUserCheck has already refreshed the
        // program, user, generosities and gift.
        requestUserCheck(user.getUserToken(), user.getEmail(), "launch", new ServicesCallback() {
            @Override
            public void onSuccess() {
                APMServicesImpl.this.onServicesReady(true);
            }

            @Override
            public void onFailure(APMException exception) {
                if (exception != null) {
                    // An inactive service is reported as disabled, not as an error, so the stored
                    // error flag is left alone.
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_SERVICE_NOT_ACTIVE) {
                        APMServicesImpl.this.onServicesDisable();
                    } else if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesImpl.this.logout(null);
                        APMServicesImpl.this.loading = false;
                        APMServicesImpl.this.refreshServices();
                    } else {
                        APMServicesImpl.this.onServicesError();
                    }
                } else {
                    APMServicesImpl.this.onServicesError();
                }
            }
        });
    }

    /**
     * Runs a check tagged "join" without marking loading itself. The caller's callback runs first,
     * then the services listener is notified.
     */
    private void requestJoin(final ServicesCallback callback) {
        requestUserCheck(user.getUserToken(), user.getEmail(), "join", new ServicesCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
                APMServicesImpl.this.onServicesReady(true);
            }

            @Override
            public void onFailure(APMException exception) {
                if (callback != null) {
                    callback.onFailure(exception);
                }
                if (exception != null) {
                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_SERVICE_NOT_ACTIVE) {
                        APMServicesImpl.this.onServicesDisable();
                    } else {
                        APMServicesImpl.this.onServicesError();
                    }
                } else {
                    APMServicesImpl.this.onServicesError();
                }
            }
        });
    }

    /**
     * Calls initialCheckStore with the class ID "auto", the given tag, the current suggested
     * generosity, partnerLevel and versions. On success it rewrites the program, device, user,
     * generosities and gift from the response. It reads user.getPartnerClientID(), so user must be
     * non-null.
     */
    private void requestUserCheck(String userToken, String email, String tagId, final ServicesCallback callback) {
        // Current date formatted as dd/MM/yyyy
        String currentDate = CommonUtils.formatDate(Calendar.getInstance().getTime(), APMServicesConfig.APM_DEFAULT_DATE_FORMAT);

        // initialCheckStore
        ApiRequests.initialCheckStore(partnerId, partnerSecret, userToken, user.getPartnerClientID(), email,
                "auto", tagId, currentDate, null, generosity, partnerLevel, versions,
                        new ApiCallback() {
                            @Override
                            public void onSuccess(ApiRequest apiRequest) {
                                // Parse globalJson jsonObject
                                JSONObject jsonObject = (JSONObject)apiRequest.outData;
                                // One try block covers the whole parse, so a missing "prog" or
                                // "user" key ends in an UNKNOWN_ERROR failure after earlier fields
                                // may already have been replaced.
                                try {
                                    // Prog
                                    JSONObject progJson = jsonObject.getJSONObject("prog");
                                    APMServicesImpl.this.prog = new APMProg();
                                    APMServicesImpl.this.prog.initWithJSONObject(APMServicesImpl.this.context, progJson);
                                    CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_prog_sdk_2", APMServicesImpl.this.prog, Context.MODE_PRIVATE);

                                    // Device
                                    APMServicesImpl.this.device = new APMDevice();
                                    // A device that is missing or malformed still replaces the old
                                    // one with a default device, as in fetchProg.
                                    try {
                                        APMServicesImpl.this.device.initWithJSONObject(jsonObject.getJSONObject("device"));
                                    } catch (Exception e) {}
                                    CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_device_sdk_2", APMServicesImpl.this.device, Context.MODE_PRIVATE);

                                    // Versions, theme, translations and statuses come from inside
                                    // the program object, just as fetchProg reads them from its
                                    // whole response.
                                    if (progJson != null) {
                                        // Versions and theme
                                        APMServicesImpl.this.applyVersions(progJson);
                                        APMServicesImpl.this.applyTheme(progJson);

                                        // Translations and contents
                                        Translations.getInstance().parseTranslations(progJson);
                                        Translations.getInstance().selectLanguage(prog);
                                        HowWorksManager.getInstance().updateFromJson(progJson);
                                        WalkthroughManager.getInstance().update(progJson);

                                        // Statuses
                                        if (!progJson.isNull("statuses")) {
                                            APMServicesImpl.this.userStatuses = (APMUserStatuses) JsonOptions.optModels(progJson, "statuses", null, APMUserStatus.class);
                                            CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_statuses_sdk", APMServicesImpl.this.userStatuses, Context.MODE_PRIVATE);
                                        }
                                    }

                                    // Check services disabled
                                    if (APMServicesImpl.this.prog.isActive() && APMServicesImpl.this.device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
                                        // Parse user
                                        APMServicesImpl.this.user.initWithJSONObject(jsonObject.getJSONObject("user"));
                                        // Getting here means the program is active and the device
                                        // is not OPTIN_OFF. The existing user object was just
                                        // updated in place from "user", which is why user must not
                                        // be null, and it is persisted before the admin check.
                                        CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                                        // Admin accounts get no earn, generosity or gift updates;
                                        // the earlier cached values stay.
                                        if (!APMServicesImpl.this.user.isAdmin()) {
                                            // Parse points won at launch
                                            try {
                                                // Win points are reported only for an earn value
                                                // above 0; a missing "earn" key is skipped silently.
                                                APMEarn earn = new APMEarn();
                                                earn.initWithJSONObject(jsonObject.getJSONObject("earn"));
                                                if (earn != null && earn.getValue().intValue() > 0) {
                                                    APMServicesImpl.this.callServicesUserWinPoints(earn, APMServicesImpl.this.user);
                                                }
                                            } catch (Exception e) {}

                                            // On program level 1 the suggested generosity and the
                                            // generosity list are left as cached; otherwise both
                                            // are replaced.
                                            if (APMServicesImpl.this.prog.getPartnerLevel() != 1) {
                                                // Parse generosity
                                                try {
                                                    // The suggested generosity is kept only when
                                                    // "generosityNext" is present and its value is above
                                                    // 0. A value of 0, a missing key or a parse error
                                                    // clears the field and deletes its file.
                                                    if (!jsonObject.isNull("generosityNext")) {
                                                        APMServicesImpl.this.generosity = new APMGenerosity();
                                                        APMServicesImpl.this.generosity.initWithJSONObject(jsonObject.getJSONObject("generosityNext"));
                                                        if (APMServicesImpl.this.generosity != null && APMServicesImpl.this.generosity.getGenerosityValue().intValue() > 0) {
                                                            CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_generosity_sdk_2", APMServicesImpl.this.generosity, Context.MODE_PRIVATE);
                                                        } else {
                                                            APMServicesImpl.this.generosity = null;
                                                            CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_generosity_sdk_2");
                                                        }
                                                    } else {
                                                        APMServicesImpl.this.generosity = null;
                                                        CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_generosity_sdk_2");
                                                    }
                                                } catch (Exception e) {
                                                    APMServicesImpl.this.generosity = null;
                                                    CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_generosity_sdk_2");
                                                }

                                                // Parse generosities
                                                APMServicesImpl.this.generosities = (APMGenerosities) JsonOptions.optModels(jsonObject, "generosities", null, APMGenerosity.class);
                                                APMServicesImpl.this.generosities = GenerositySorter.sortByTagIdLength(APMServicesImpl.this.generosities);
                                                if (APMServicesImpl.this.generosities != null) {
                                                    CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_generosities_sdk", APMServicesImpl.this.generosities, Context.MODE_PRIVATE);
                                                } else {
                                                    CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_generosities_sdk");
                                                }
                                            }

                                            // Parse gift
                                            try {
                                                if (!jsonObject.isNull("gift")) {
                                                    APMServicesImpl.this.gift = new APMGift();
                                                    APMServicesImpl.this.gift.initWithJSONObject((JSONObject) jsonObject.get("gift"));
                                                    CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_gift_sdk_2", APMServicesImpl.this.gift, Context.MODE_PRIVATE);
                                                } else {
                                                    APMServicesImpl.this.gift = null;
                                                    CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_gift_sdk_2");
                                                }
                                            } catch (Exception e) {
                                                APMServicesImpl.this.gift = null;
                                                CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_gift_sdk_2");
                                            }
                                        }

                                        // Success is reported only after every field above has
                                        // been stored.
                                        if (callback != null) {
                                            callback.onSuccess();
                                        }
                                    } else if (callback != null) {
                                        // For an inactive program or an opted-out device the user,
                                        // generosities and gift are not touched; the caller gets
                                        // SERVICE_NOT_ACTIVE, which callers map to disable.
                                        callback.onFailure(new APMException(APMServicesConfig.APM_EXCEPTION_SERVICE_NOT_ACTIVE, "services not active..."));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (callback != null) {
                                        // Any exception while parsing, including a missing "prog"
                                        // or "user" key, becomes UNKNOWN_ERROR.
                                        callback.onFailure(new APMException(APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR, "an unknown error occured"));
                                    }
                                }
                            }

                            @Override
                            public void onFailure(ApiRequest apiRequest, APMException exception) {
                                // Transport and server errors reach the caller unchanged, so
                                // callers can check errorCode for INVALID_TOKEN or
                                // SERVICE_NOT_ACTIVE.
                                if (callback != null) {
                                    callback.onFailure(exception);
                                }
                            }
                        });
    }

    private void loadUserFromToken(final String token) {
        // A null or empty token only clears handlingToken; no request is sent and nothing is
        // reported.
        if (token != null && !token.equals("")) {
            ApiRequests.setAdhesion(token, new ApiCallback() {
                @Override
                public void onSuccess(ApiRequest apiRequest) {
                    // Add User
                    APMServicesImpl.this.user = new APMUser();
                    // The new user holds only the token at this point; requestJoin fills in the
                    // rest from the check response.
                    APMServicesImpl.this.user.setUserToken(token);
                    CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                    // The flag is cleared before the join so that a resume arriving during the
                    // join is gated by the loading state instead.
                    APMServicesImpl.this.handlingToken = false;

                    // No caller listener is involved; the outcome reaches only the services
                    // listener through ready, disable or error.
                    APMServicesImpl.this.requestJoin(null);
                }

                @Override
                public void onFailure(ApiRequest apiRequest, APMException exception) {
                    // The flag is cleared and the error is shown; the user that was cached before
                    // stays in place.
                    APMServicesImpl.this.handlingToken = false;
                    APMServicesImpl.this.callServicesShowError(exception);
                }
            });
        } else {
            this.handlingToken = false;
        }
    }

    private void sendLocationTrigger(final String tagID, Location location) {
        // Without a connected user nothing is sent, and because sendPendingTrigger clears
        // pendingTagId, the trigger is lost.
        if(this.user != null && this.user.isConnected()) {
            // Current date formatted as dd/MM/yyyy
            String currentDate = CommonUtils.formatDate(Calendar.getInstance().getTime(), APMServicesConfig.APM_DEFAULT_DATE_FORMAT);

            // storeGenerosity
            ApiRequests.storeGenerosity(this.user.getUserToken(), this.partnerId, tagID, currentDate, location,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // The user is checked again in the reply because a logout may have
                            // happened while the request was in flight; admin replies change
                            // nothing.
                            if(APMServicesImpl.this.user != null && !APMServicesImpl.this.user.isAdmin()){
                                JSONObject jsonObject = (JSONObject)apiRequest.outData;
                                // -1 marks a missing key, so only values of 0 or more overwrite
                                // the user. For example, {"userBalance":120} updates only the
                                // balance and keeps the cached status and total earn.
                                int userBalance = JsonOptions.optInt(jsonObject, "userBalance", -1);
                                int status = JsonOptions.optInt(jsonObject, "status", -1);
                                int totalEarn = JsonOptions.optInt(jsonObject, "totalEarn", -1);

                                // Update user
                                if(userBalance > -1) {
                                    APMServicesImpl.this.user.setUserBalance(Integer.valueOf(userBalance));
                                }

                                if(status > -1) {
                                    APMServicesImpl.this.user.setStatus(Integer.valueOf(status));
                                }

                                if(totalEarn > -1) {
                                    APMServicesImpl.this.user.setTotalEarn(Integer.valueOf(totalEarn));
                                }

                                // The user file is written even when none of the three values was
                                // present.
                                CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                                // Earned points
                                APMEarn earn = null;
                                // A missing or malformed "earn" leaves earn null, and the
                                // win-points callback still fires with null.
                                try {
                                    earn = new APMEarn();
                                    earn.initWithJSONObject(jsonObject.getJSONObject("earn"));
                                } catch (Exception e) {
                                    earn = null;
                                }

                                // Remove generosity
                                if(APMServicesImpl.this.generosity != null && tagID.equals(APMServicesImpl.this.generosity.getTagID())) {
                                    CommonUtils.log("Remove suggested generosity");
                                    APMServicesImpl.this.generosity = null;
                                    CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_generosity_sdk_2");
                                }

                                // Update generosity in generosities
                                if(APMServicesImpl.this.generosities != null && APMServicesImpl.this.generosities.size() > 0) {
                                    CommonUtils.log("Try to find generosity in self.generosities");
                                    boolean modify = false;

                                    for(APMGenerosity storedGenerosity : APMServicesImpl.this.generosities) {
                                        if(storedGenerosity != null && tagID.equals(storedGenerosity.getTagID())) {
                                            CommonUtils.log("Update triggedAt of generosity : " + storedGenerosity.getTagID());
                                            storedGenerosity.setTriggedAt(Calendar.getInstance().getTime());
                                            modify = true;
                                            break;
                                        }
                                    }

                                    if(modify) {
                                        CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_generosities_sdk", APMServicesImpl.this.generosities, Context.MODE_PRIVATE);
                                    }
                                }

                                // The gift is replaced from the reply, or cleared and its file
                                // deleted when absent or unreadable.
                                try {
                                    if (!jsonObject.isNull("gift")) {
                                        APMServicesImpl.this.gift = new APMGift();
                                        APMServicesImpl.this.gift.initWithJSONObject((JSONObject) jsonObject.get("gift"));
                                        CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_gift_sdk_2", APMServicesImpl.this.gift, Context.MODE_PRIVATE);
                                    } else {
                                        APMServicesImpl.this.gift = null;
                                        CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_gift_sdk_2");
                                    }
                                } catch (Exception e) {
                                    APMServicesImpl.this.gift = null;
                                    CommonUtils.deleteFile(APMServicesImpl.this.context, "apps_miles_file_gift_sdk_2");
                                }

                                // Always called for a non-admin success, even when no points were
                                // earned or earn is null.
                                APMServicesImpl.this.callServicesUserWinPoints(earn, APMServicesImpl.this.user);
                            }
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            // Only an invalid token is handled: the user is logged out and the
                            // services are refreshed. Other failures are dropped silently.
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                                APMServicesImpl.this.refreshServices();
                            }
                        }
                    });
        }
    }

    /**
     * The frequencies and values are fetched once and then served from memory; the stored pair is
     * never refreshed by this method.
     */
    private void requestFrequencies(final APMFrequenciesListener listener) {
        // Dejà rempli => renvoyer
        if (frequencies != null && values != null) {
            CommonUtils.log("Frequencies and Values already retrieved !");
            // The reply is still posted through the handler, so the listener is called
            // asynchronously even on a cache hit.
            dispatchSuccess(listener, frequencies, values);
        }
        // Besoin de créer
        else{
            CommonUtils.log("Frequencies and Values null...");

            // User connecté ?
            if (checkUserConnected(listener)){
                // listGenerosityParams
                ApiRequests.listGenerosityParams(this.user.getUserToken(), new ApiCallback() {
                            @Override
                            public void onSuccess(ApiRequest apiRequest) {
                                JSONObject jsonObject = (JSONObject)apiRequest.outData;

                                // Save frequencies
                                frequencies = new APMFrequencies();
                                // Frequencies parse from the whole response object.
                                frequencies.initWithJSONObject(jsonObject);

                                // Save values
                                values = new ArrayList<String>();
                                // A missing or malformed "values" array only prints a stack trace;
                                // values stays as filled so far, possibly empty, and is cached
                                // anyway.
                                try {
                                    JSONArray valuesJsonArray = jsonObject.getJSONArray("values");
                                    for (int k = 0; k < valuesJsonArray.length(); k++) {
                                        values.add(valuesJsonArray.getString(k));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Both fields are stored before dispatch, so later calls skip the
                                // request.
                                dispatchSuccess(listener, frequencies, values);
                            }

                            @Override
                            public void onFailure(ApiRequest apiRequest, APMException exception) {
                                // An invalid token logs the user out before the failure reaches
                                // the listener; the frequencies cache is not changed.
                                if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                    APMServicesImpl.this.logout(null);
                                }
                                dispatchFailure(listener, exception);
                            }
                        });
            }
        }
    }

    // ----- APMServicesPublic callbacks -----

    public void connectWithCredentials(final String email, String password, HashMap segments,
            final APMUserConnectListener listener) {
        // checkCredentials
        ApiRequests.checkCredentialsFields(email, password, null, null, segments,
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        // Add User
                        APMServicesImpl.this.user = new APMUser();
                        // The user is replaced from the credentials response and persisted before
                        // the join, so it stays stored even if the join fails.
                        APMServicesImpl.this.user.initWithJSONObject((JSONObject)apiRequest.outData);
                        CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                        // Notify connection success
                        APMServicesImpl.this.requestJoin(new ServicesCallback() {
                            @Override
                            public void onSuccess() {
                                // The listener gets success only after the join check succeeds;
                                // requestJoin then notifies the services listener.
                                dispatchSuccess(listener, APMServicesImpl.this.user, null);
                            }

                            @Override
                            public void onFailure(APMException exception) {
                                // A join failure reaches both this listener and the services
                                // listener, through requestJoin's own handling.
                                dispatchFailure(listener, exception);
                            }
                        });
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, APMException exception) {
                        // A credentials failure leaves the previously stored user as it was.
                        dispatchFailure(listener, exception);
                    }
                });
    }

    /**
     * A throwaway APMUser is built only to pull fields out of the JSON; "oldClientID" is read from
     * the raw object because APMUser does not carry it.
     */
    public void connectWithJson(JSONObject json, APMUserConnectListener listener){
        APMUser user = new APMUser();
        user.initWithJSONObject(json);
        String oldPartnerClientID = JsonOptions.optString(json, "oldClientID", null);

        this.connectClient(user.getFirstName(), user.getLastName(), user.getEmail(),
                user.getPassword(), user.getFacebookID(), user.getPartnerClientID(), oldPartnerClientID,
                user.getSegments(), listener);
    }

    /**
     * Connects a partner client. If the stored user already matches, only a join check runs;
     * otherwise the program is fetched, the credentials are checked and then the join runs.
     * Loading is marked first, and every path ends in a services callback.
     */
    public void connectClient(final String firstName, final String lastName, final String email,
                              final String password, final String facebookID, final String partnerClientID,
                              final String oldPartnerClientID, final HashMap segments,
                              final APMUserConnectListener listener){
        // Missing credentials fail at once on the calling thread, without marking loading.
        if(this.checkCredentials()) {
            // Marque le SDK en train de charger
            this.markLoading();

            // Si même utilisateur qui se connecte et segments inchangés
            if(email != null && partnerClientID != null
                    && user != null && user.getEmail() != null && user.getPartnerClientID() != null
                    && user.getUserToken() != null
                    && email.equals(user.getEmail()) && partnerClientID.equals(user.getPartnerClientID())
                    && user.isSameSegments(segments)) {
                // Matching email, partner client ID and segments on a stored user that has a token
                // skip the program and credentials requests entirely.
                CommonUtils.log("User already connected, launch ICS");

                // Notify adhesion
                this.requestJoin(new ServicesCallback() {
                    @Override
                    public void onSuccess() {
                        APMServicesImpl.this.dispatchSuccess(listener, APMServicesImpl.this.user, null);
                    }

                    @Override
                    public void onFailure(APMException exception) {
                        APMServicesImpl.this.dispatchFailure(listener, exception);
                    }
                });
            } else {
                // getProg
                CommonUtils.log("Not same user or new user, getProg, checkCredentials, ICS");
                ApiRequests.getPartnerProgram(this.partnerId, this.partnerSecret, this.versions,
                        new ApiCallback() {
                            @Override
                            public void onSuccess(ApiRequest apiRequest) {
                                JSONObject jsonObject = (JSONObject) apiRequest.outData;

                                // prog
                                APMServicesImpl.this.prog = new APMProg();
                                APMServicesImpl.this.prog.initWithJSONObject(APMServicesImpl.this.context, jsonObject);
                                CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_prog_sdk_2", APMServicesImpl.this.prog, Context.MODE_PRIVATE);

                                // device
                                APMServicesImpl.this.device = new APMDevice();
                                try {
                                    APMServicesImpl.this.device.initWithJSONObject(jsonObject.getJSONObject("device"));
                                } catch (JSONException e) {
                                }
                                CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_device_sdk_2", APMServicesImpl.this.device, Context.MODE_PRIVATE);

                                // Versions, theme, translations and contents
                                APMServicesImpl.this.applyVersions(jsonObject);
                                APMServicesImpl.this.applyTheme(jsonObject);
                                Translations.getInstance().parseTranslations(jsonObject);
                                Translations.getInstance().selectLanguage(prog);
                                HowWorksManager.getInstance().updateFromJson(jsonObject);
                                WalkthroughManager.getInstance().update(jsonObject);

                                // Statuses
                                if (!jsonObject.isNull("statuses")) {
                                    APMServicesImpl.this.userStatuses = (APMUserStatuses) JsonOptions.optModels(jsonObject, "statuses", null, APMUserStatus.class);
                                    CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_statuses_sdk", APMServicesImpl.this.userStatuses, Context.MODE_PRIVATE);
                                }

                                // The credentials check is sent only for an active program and a
                                // device that is not OPTIN_OFF.
                                if (APMServicesImpl.this.prog.isActive() && APMServicesImpl.this.device.getDeviceStatus().intValue() != APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF) {
                                    // checkCredentials
                                    ApiRequests.clientCheckCredentials(email,
                                            password, firstName, lastName, facebookID, partnerClientID, oldPartnerClientID, segments,
                                            new ApiCallback() {
                                                @Override
                                                public void onSuccess(ApiRequest apiRequest) {
                                                    // Drop previous user data
                                                    APMServicesImpl.this.logout(null);
                                                    // The previous user's data is dropped first, then
                                                    // the new user is built from the response.
                                                    APMServicesImpl.this.user = new APMUser();
                                                    APMServicesImpl.this.user.initWithJSONObject((JSONObject) apiRequest.outData);
                                                    // The partner client ID passed in overrides whatever
                                                    // initWithJSONObject stored.
                                                    APMServicesImpl.this.user.setPartnerClientID(partnerClientID);
                                                    CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                                                    // Notify connection success
                                                    APMServicesImpl.this.requestJoin(new ServicesCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            APMServicesImpl.this.dispatchSuccess(listener, APMServicesImpl.this.user, null);
                                                        }

                                                        @Override
                                                        public void onFailure(APMException exception) {
                                                            APMServicesImpl.this.dispatchFailure(listener, exception);
                                                        }
                                                    });
                                                }

                                                // The listener failure and onServicesError run
                                                // together in one handler post, so the listener is
                                                // told before the disable callback.
                                                @Override
                                                public void onFailure(final ApiRequest apiRequest, final APMException exception) {
                                                    APMServicesImpl.this.handler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (listener != null) {
                                                                listener.failure(exception);
                                                            }

                                                            APMServicesImpl.this.onServicesError();
                                                        }
                                                    });
                                                }
                                            });
                                } else {
                                    // An inactive program gives the listener SERVICE_NOT_ACTIVE
                                    // and the services listener a disable, without setting the
                                    // error flag.
                                    APMServicesImpl.this.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_SERVICE_NOT_ACTIVE, "services not active..."));
                                            }

                                            APMServicesImpl.this.onServicesDisable();
                                        }
                                    });
                                }
                            }

                            // A failed program fetch reports to both listeners and stores the
                            // error flag.
                            @Override
                            public void onFailure(ApiRequest apiRequest, final APMException exception) {
                                APMServicesImpl.this.handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.failure(exception);
                                        }

                                        APMServicesImpl.this.onServicesError();
                                    }
                                });
                            }
                        });
            }
        } else if(listener != null) {
            // The configuration error is delivered synchronously, not through the handler.
            listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_CONFIG, "error on partnerID, partnerSecret or appID..."));
        }
    }

    /**
     * Clears only user-scoped state: the generosities, suggested generosity, gift and user, along
     * with their files. The program, device, statuses, theme, versions and frequencies stay.
     */
    public void logout(APMUserLogoutListener listener) {
        // With missing credentials nothing is cleared, including on the invalid-token paths that
        // call logout(null).
        if(this.checkCredentials()) {
            // Clean data
            this.generosities = null;
            CommonUtils.deleteFile(this.context, "apps_miles_file_generosities_sdk");

            this.generosity = null;
            CommonUtils.deleteFile(this.context, "apps_miles_file_generosity_sdk_2");

            this.gift = null;
            CommonUtils.deleteFile(this.context, "apps_miles_file_gift_sdk_2");

            this.user = null;
            CommonUtils.deleteFile(this.context, "apps_miles_file_user_sdk_2");

            // Notify logout success
            if (listener != null) {
                // Success is delivered synchronously on the calling thread, unlike the
                // handler-posted results of the other calls.
                listener.userLogoutSuccess();
            }
        } else if (listener != null) {
            listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_CONFIG, "error on partnerID, partnerSecret or appID..."));
        }
    }

    /**
     * No credentials check here. The new user is checked with the tag "create" through
     * requestUserCheck, which does not notify the services listener.
     */
    public void createUser(String firstName, String lastName, String email, String password,
                           String facebookID, HashMap segments, final APMUserCreateListener listener){
        // createUser
        ApiRequests.createUser(firstName,
                lastName, email, password, facebookID, null, segments,
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        // Add User
                        APMServicesImpl.this.user = new APMUser();
                        // The created user is persisted before the check, so it stays stored even
                        // if the check fails.
                        APMServicesImpl.this.user.initWithJSONObject((JSONObject)apiRequest.outData);
                        CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                        // Notify user created
                        APMServicesImpl.this.requestUserCheck(
                                APMServicesImpl.this.user.getUserToken(),
                                APMServicesImpl.this.user.getEmail(),
                                "create",
                                new ServicesCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Success comes after the check has refreshed the user
                                        // from the server.
                                        APMServicesImpl.this.dispatchSuccess(listener, APMServicesImpl.this.user, null);
                                    }

                                    @Override
                                    public void onFailure(APMException exception) {
                                        APMServicesImpl.this.dispatchFailure(listener, exception);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, APMException exception) {
                        APMServicesImpl.this.dispatchFailure(listener, exception);
                    }
                });
    }

    public void saveProfile(String firstName, String lastName, String mobileNumber,
            String isoGender, String birthDateString, String town, String facebookID, HashMap segments,
            final APMUserSaveListener listener){
        // Check user connected
        if (checkUserConnected(listener)){
            // Sends the profile fields with the stored token; the reply replaces the user's fields
            // in place.
            ApiRequests.saveUserFields(
                    this.user.getUserToken(), firstName, lastName, mobileNumber,
                    isoGender, birthDateString, town, facebookID, null, segments,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // The updated user is persisted before the listener is notified.
                            APMServicesImpl.this.user.initWithJSONObject((JSONObject)apiRequest.outData);
                            CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);
                            dispatchSuccess(listener, APMServicesImpl.this.user, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            // An invalid token clears the user before the failure is dispatched,
                            // so checkUserConnected fails on the next call.
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    /**
     * A throwaway APMUser is used only to read fields out of the JSON before calling
     * saveClientUser.
     */
    public void saveUserFromJson(JSONObject json, APMUserSaveListener listener){
        APMUser user = new APMUser();
        user.initWithJSONObject(json);
        this.saveClientUser(user.getEmail(), user.getFirstName(), user.getLastName(), user.getMobileNumber(),
                user.getGenderString(), user.getBirthDateString(), user.getTown(), user.getFacebookID(),
                user.getPartnerClientID(), user.getSegments(), listener);
    }

    /**
     * Like saveProfile, but also needs credentials and sends the email and partner client ID.
     */
    public void saveClientUser(String email, String firstName, String lastName, String mobileNumber,
                               String isoGender, String birthDateString, String town,
                               String facebookID, final String partnerClientId,
                               HashMap segments, final APMUserSaveListener listener){
        if(this.checkCredentials()) {
            // Check user connected
            if (checkUserConnected(listener)){
                ApiRequests.clientSaveUser(
                        this.user.getUserToken(), email, firstName, lastName, mobileNumber,
                        isoGender, birthDateString, town, facebookID, partnerClientId, segments,
                        new ApiCallback() {
                            @Override
                            public void onSuccess(ApiRequest apiRequest) {
                                APMServicesImpl.this.user.initWithJSONObject((JSONObject)apiRequest.outData);
                                // The partner client ID passed in overrides whatever the reply
                                // contained.
                                APMServicesImpl.this.user.setPartnerClientID(partnerClientId);

                                CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);
                                dispatchSuccess(listener, APMServicesImpl.this.user, null);
                            }

                            @Override
                            public void onFailure(ApiRequest apiRequest, APMException exception) {
                                if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                    APMServicesImpl.this.logout(null);
                                }
                                dispatchFailure(listener, exception);
                            }
                        });
            }
        } else if (listener != null) {
            // The configuration error is delivered synchronously.
            listener.failure(new APMException(APMServicesConfig.APM_EXCEPTION_CONFIG, "error on partnerID, partnerSecret or appID..."));
        }
    }

    public void changePassword(String oldPassword, String password, String passwordConfirmation,
        final APMUserSavePasswordListener listener){
        // Check user connected
        if (checkUserConnected(listener)){
            // Needs a connected user; the reply carries the updated user, which replaces the
            // stored fields.
            ApiRequests.savePassword(this.user.getUserToken(),
                    oldPassword, password, passwordConfirmation,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // The stored user is updated and persisted before the listener is
                            // notified.
                            APMServicesImpl.this.user.initWithJSONObject((JSONObject)apiRequest.outData);
                            CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                            // Notify listener
                            dispatchSuccess(listener, APMServicesImpl.this.user, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    public void refreshUser(final APMUserRefreshListener listener){
        // Check user connected
        if (checkUserConnected(listener)){
            // Refetches the user's data with the stored token and updates the user in place.
            ApiRequests.editUser(this.user.getUserToken(),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // The refreshed user is persisted before dispatch.
                            APMServicesImpl.this.user.initWithJSONObject((JSONObject)apiRequest.outData);
                            CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);

                            // Notify listener
                            dispatchSuccess(listener, APMServicesImpl.this.user, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    /**
     * No connection or credentials check; only the email is sent.
     */
    public void resetPassword(String email, final APMUserResetPasswordListener listener){
        // renewPassword
        ApiRequests.renewPassword(email, new ApiCallback() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        // status stays an empty string if the reply has no readable "status"
                        // value, and the listener still gets success.
                        String status = "";
                        try {
                            JSONObject jsonObject = (JSONObject)apiRequest.outData;
                            status = jsonObject.getString("status");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dispatchSuccess(listener, status, null);
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, APMException exception) {
                        dispatchFailure(listener, exception);
                    }
                });
    }

    public void getBurnsHistory(final APMUserHistoryBurnsListener listener){
        // Check user connected
        if (checkUserConnected(listener)){
            // historyBurns
            ApiRequests.historyBurns(this.user.getUserToken(),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // Burn history is built fresh for each call and is not cached or
                            // stored on the user.
                            APMBurns burns = new APMBurns();
                            burns.initWithJSONObject((JSONObject)apiRequest.outData);
                            dispatchSuccess(listener, burns, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    public void getEarnsHistory(final APMUserHistoryEarnsListener listener){
        // Check user connected
        if (checkUserConnected(listener)){
            // historyEarns
            ApiRequests.historyEarns(this.user.getUserToken(),
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // Earn history is built fresh for each call and is not cached.
                            APMEarns earns = new APMEarns();
                            earns.initWithJSONObject((JSONObject)apiRequest.outData);
                            dispatchSuccess(listener, earns, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    public void unsubscribe(String reason, final APMUserUnsubscribeListener listener){
        // Check user connected
        if (checkUserConnected(listener)){
            // Call unsubscribe
            ApiRequests.unsubscribe(this.user.getUserToken(), reason,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // The device is replaced from the reply, or reset to a default one
                            // when "device" is missing, and persisted.
                            JSONObject jsonObject = (JSONObject)apiRequest.outData;

                            // device
                            APMServicesImpl.this.device = new APMDevice();
                            try {
                                APMServicesImpl.this.device.initWithJSONObject(jsonObject.getJSONObject("device"));
                            } catch (Exception e){}

                            CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_device_sdk_2", APMServicesImpl.this.device, Context.MODE_PRIVATE);

                            // The user is not cleared here; the listener gets a success with no
                            // payload.
                            dispatchSuccess(listener, null, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            // Unlike the other user calls, an invalid token here does not trigger
                            // logout.
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    public void checkGiftAvailability(final APMGift gift, final APMGiftCheckAvailabilityListener listener){
        // Check user connected
        if (checkUserConnected(listener)){
            // checkGiftAvailability
            ApiRequests.checkGiftAvailability(this.user.getUserToken(), gift.getGiftID() + "",
                    new ApiCallback() {
                        // The gift ID is sent as a string, built by appending an empty string to
                        // getGiftID().
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            JSONObject jsonObject = (JSONObject)apiRequest.outData;

                            // The burn is built from the reply, and its labels are taken from the
                            // gift passed in.
                            APMBurn burn = new APMBurn();
                            burn.initWithJSONObject(jsonObject);
                            burn.setPartnerLabel(gift.getPartnerLabel());
                            burn.setLabel(gift.getLabel());

                            // For a points gift the balance is lowered locally instead of being
                            // refetched: a balance of 500 and a gift value of 120 leave 380, which
                            // is persisted.
                            if(gift.getNature().intValue() == APMServicesConfig.APM_GIFT_NATURE_POINTS) {
                                int userBalance = APMServicesImpl.this.user.getUserBalance().intValue() - gift.getValue().intValue();
                                APMServicesImpl.this.user.setUserBalance(Integer.valueOf(userBalance));
                                CommonUtils.writeObject(APMServicesImpl.this.context, "apps_miles_file_user_sdk_2", APMServicesImpl.this.user, Context.MODE_PRIVATE);
                            }

                            // The listener gets the live user and the new burn.
                            dispatchSuccess(listener, APMServicesImpl.this.user, burn);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    public void listGifts(String categoryId, String amount, final APMGiftListListener listener) {
        // Check user connected
        if (checkUserConnected(listener)){
            // listGifts
            ApiRequests.listGifts(this.user.getUserToken(), categoryId, amount, this.partnerId,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // The gift list is built fresh for each call and is not cached.
                            APMGifts gifts = new APMGifts();
                            gifts.initWithJSONObject((JSONObject)apiRequest.outData);
                            dispatchSuccess(listener, gifts, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    /**
     * No connection check; pages are fetched by ID and not cached.
     */
    public void getPage(int pageID, final APMPageListener listener){
        // openPage
        ApiRequests.openPage(pageID, new ApiCallback() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        APMPages pages = new APMPages();
                        pages.initWithJSONObject((JSONObject)apiRequest.outData);
                        dispatchSuccess(listener, pages, null);
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, APMException exception) {
                        dispatchFailure(listener, exception);
                    }
                });
    }

    /**
     * Builds the generosity list for a class by combining local entries from the registered
     * actions with the server's list. It first makes sure the frequencies are loaded, because the
     * list is shown along with them.
     */
    public void listGenerosity(final String classID, final APMGenerosityListListener listener){
        // Check user connected
        if(this.checkUserConnected(listener)) {
            // An empty or null argument falls back to the class selected by selectClassID or
            // onResume.
            final String finalClassID = classID != null && !classID.equals("") ?classID:this.classId;

            // Récupérer frequencies
            this.requestFrequencies(new APMFrequenciesListener() {
                @Override
                public void frequenciesSuccess(APMFrequencies frequencies, ArrayList<String> values) {
                    // Pas de classID
                    if(finalClassID == null || finalClassID.equals("")) {
                        // With no class at all, an empty list is returned without calling the
                        // server.
                        dispatchSuccess(listener, new APMGenerosities(), null);
                    } else {
                    // Classe ID
                    ApiRequests.listGenerosity(APMServicesImpl.this.user.getUserToken(), finalClassID,
                            new ApiCallback() {
                                @Override
                                public void onSuccess(ApiRequest apiRequest) {
                                    // Local entries come first: one per non-empty tag label whose
                                    // tagIDForLabel is non-empty, using the deeplink at the same
                                    // index when there is one.
                                    APMGenerosities combinedGeneosities = new APMGenerosities();
                                    CommonUtils.log("ClassId : " + finalClassID);
                                    CommonUtils.log("Actions registered : " + APMServicesImpl.this.actionsByClassId);

                                    HashMap actions = (HashMap)APMServicesImpl.this.actionsByClassId.get(finalClassID);
                                    if(actions != null) {
                                        for(String actionName : (Set<String>) actions.keySet()) {
                                            APMAction action = (APMAction)actions.get(actionName);
                                            ArrayList tagLabels = action.getTagLabels();
                                            if(tagLabels != null) {
                                                for(int i = 0; i < tagLabels.size(); ++i) {
                                                    String tagLabel = (String)tagLabels.get(i);
                                                    if(tagLabel != null && !tagLabel.equals("")) {
                                                        String tagID = action.tagIDForLabel(tagLabel);
                                                        String deeplinkUrl = null;
                                                        // Deeplinks are matched to labels by position; a
                                                        // label with no deeplink at its index gets null.
                                                        if(action.getDeeplinkUrls() != null && i < action.getDeeplinkUrls().size()) {
                                                            deeplinkUrl = (String)action.getDeeplinkUrls().get(i);
                                                        }

                                                        if(tagID != null && !tagID.equals("")) {
                                                            APMGenerosity localGenerosity = new APMGenerosity();
                                                            localGenerosity.setTagID(tagID);
                                                            localGenerosity.setTagLabel(tagLabel);
                                                            localGenerosity.setClassID(action.getClassID());
                                                            localGenerosity.setActionName(action.getActionName());
                                                            localGenerosity.setGenerosityDeeplinkUrl(deeplinkUrl);
                                                            combinedGeneosities.add(localGenerosity);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // The server's generosities are parsed from the whole reply.
                                    APMGenerosities remoteGenerosities = new APMGenerosities();
                                    remoteGenerosities.initWithJSONObject((JSONObject)apiRequest.outData);

                                    // A server entry with the same tag as a local entry overwrites
                                    // that entry's label, value, frequency, ceiling and message.
                                    // For example, server "tag_a" with value 5 updates the local
                                    // "tag_a" and is not added again.
                                    for(int i = 0; i < remoteGenerosities.size(); ++i) {
                                        APMGenerosity remoteGenerosity = remoteGenerosities.get(i);
                                        boolean found = false;

                                        for(int j = 0; j < combinedGeneosities.size(); ++j) {
                                            APMGenerosity combinedGenerosity = combinedGeneosities.get(j);
                                            if(combinedGenerosity.getTagID().equals(remoteGenerosity.getTagID())) {
                                                found = true;
                                                combinedGenerosity.setTagID(remoteGenerosity.getTagID());
                                                combinedGenerosity.setTagLabel(remoteGenerosity.getTagLabel());
                                                combinedGenerosity.setGenerosityValue(remoteGenerosity.getGenerosityValue());
                                                combinedGenerosity.setGenerosityFrequence(remoteGenerosity.getGenerosityFrequence());
                                                combinedGenerosity.setGenerosityCeiling(remoteGenerosity.getGenerosityCeiling());
                                                combinedGenerosity.setGenerosityMsg(remoteGenerosity.getGenerosityMsg());
                                                break;
                                            }
                                        }

                                        // Server entries with no local match are added only for
                                        // the global class, so other classes list only their
                                        // registered actions.
                                        if(!found && finalClassID.equals(APMServicesConfig.APM_CLASS_ID_GLOBAL)) {
                                            combinedGeneosities.add(remoteGenerosity);
                                        }
                                    }

                                    // Sorted by action name, ignoring case. The comparator returns
                                    // 0 when either name is null, which is the case for
                                    // server-only entries.
                                    Collections.sort(combinedGeneosities, new Comparator() {
                                        public int compareActions(APMGenerosity a, APMGenerosity b) {
                                            String action1 = a.getActionName();
                                            String action2 = b.getActionName();
                                            return action1 != null && action2 != null?action1.compareToIgnoreCase(action2):0;
                                        }

                                        @Override
                                        public int compare(Object first, Object second) {
                                            return this.compareActions((APMGenerosity)first, (APMGenerosity)second);
                                        }
                                    });
                                    dispatchSuccess(listener, combinedGeneosities, null);
                                }

                                @Override
                                public void onFailure(ApiRequest apiRequest, APMException exception) {
                                    if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                        APMServicesImpl.this.logout(null);
                                    }
                                    dispatchFailure(listener, exception);
                                }
                            });
                    }
                }

                @Override
                public void failure(APMException exception) {
                    // The frequencies request already logs out on an invalid token; this repeats
                    // it before passing the failure on.
                    if(exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN) {
                        APMServicesImpl.this.logout(null);
                    }

                    dispatchFailure(listener, exception);
                }
            });
        }
    }

    public void saveGenerosity(final APMGenerosity generosity, int generosityValue, int generosityFrequence,
                               int generosityCeiling, final APMGenerositySaveListener listener){
        // Check user connected
        if(this.checkUserConnected(listener)) {
            // The passed generosity is changed before the request, so the caller's object shows
            // the new values while the request is in flight.
            generosity.setGenerosityValue(Integer.valueOf(generosityValue));
            generosity.setGenerosityFrequence(Integer.valueOf(generosityFrequence));
            generosity.setGenerosityCeiling(Integer.valueOf(generosityCeiling));

            // saveGenerosity
            ApiRequests.saveGenerosity(this.user.getUserToken(), generosity,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            dispatchSuccess(listener, generosity, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            // On failure the three values are set to null, not restored to what
                            // they were before.
                            generosity.setGenerosityValue(null);
                            generosity.setGenerosityFrequence(null);
                            generosity.setGenerosityCeiling(null);
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    public void removeGenerosity(final APMGenerosity generosity, final APMGenerosityRemoveListener listener){
        // Check user connected
        if(this.checkUserConnected(listener)) {
            // removeGenerosity
            ApiRequests.removeGenerosity(this.user.getUserToken(), generosity,
                    new ApiCallback() {
                        @Override
                        public void onSuccess(ApiRequest apiRequest) {
                            // A successful removal clears the three values on the caller's object
                            // before it is returned.
                            generosity.setGenerosityValue(null);
                            generosity.setGenerosityFrequence(null);
                            generosity.setGenerosityCeiling(null);
                            dispatchSuccess(listener, generosity, null);
                        }

                        @Override
                        public void onFailure(ApiRequest apiRequest, APMException exception) {
                            if (exception.errorCode == APMServicesConfig.APM_EXCEPTION_INVALID_TOKEN){
                                APMServicesImpl.this.logout(null);
                            }
                            dispatchFailure(listener, exception);
                        }
                    });
        }
    }

    public void getImage(String urlPath, final APMGetImageListener listener) {
        // requestUrl
        ApiRequests.requestUrl(urlPath,
                new ApiCallback() {
                    @Override
                    public void onSuccess(ApiRequest apiRequest) {
                        // The reply is raw bytes; nothing is decoded or cached here.
                        byte[] imageData = (byte[])apiRequest.outData;
                        dispatchSuccess(listener, imageData, null);
                    }

                    @Override
                    public void onFailure(ApiRequest apiRequest, APMException exception) {
                        dispatchFailure(listener, exception);
                    }
                });
    }

    // ----- APMServices set/get -----

    @Override
    public void setAppId(String value) { this.appId = value; }

    /**
     * Returns the app ID, which includes the "." partner suffix after initApp.
     */
    @Override
    public String getAppId() {
        return this.appId;
    }

    @Override
    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    @Override
    public String getPartnerId() {
        return this.partnerId;
    }

    @Override
    public void setPartnerSecret(String secret) {
        this.partnerSecret = secret;
    }

    @Override
    public String getPartnerSecret() {
        return partnerSecret;
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * Debug mode is the sandbox-forcing flag in SandboxState, not a field of this class.
     */
    @Override
    public boolean isDebugMode() {
        return SandboxState.getInstance().isForceSandbox();
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        SandboxState.getInstance().setForceSandbox(debugMode);
    }

    @Override
    public String getBaseUrl() {
        return this.baseUrl;
    }

    @Override
    public void setBaseUrl(String value) {
        this.baseUrl = value;
        // The API mode is logged again each time the base URL changes.
        VersionLogger.logApiMode();
    }

    @Override
    public String getApmVersionName() {
        return this.apmVersionName;
    }

    @Override
    public void setApmVersionName(String value) { this.apmVersionName = value; }

    @Override
    public String getApmVersionCode() {
        return this.apmVersionCode;
    }

    @Override
    public void setApmVersionCode(String value) {
        this.apmVersionCode = value;
    }

    @Override
    public boolean isGeolocEnabled() {
        return this.geolocEnabled;
    }

    @Override
    public void setGeolocEnabled(boolean value) {
        this.geolocEnabled = value;
    }

    /**
     * Uses the partnerLevel field loaded from preferences, not prog.getPartnerLevel(), so the two
     * checks can disagree.
     */
    @Override
    public boolean isInitialLevel(){
        if(this.partnerLevel == 1) {
            return true;
        }

        return false;
    }

    @Override
    public APMUser getUser() {
        return this.user;
    }

    @Override
    public void setUser(APMUser user) {
        // Replaces the in-memory user only; nothing is written to the cache file.
        this.user = user;
    }

    @Override
    public APMProg getProg() {
        return this.prog;
    }

    @Override
    public APMGenerosity getGenerosity() {
        return this.generosity;
    }

    @Override
    public APMGenerosities getGenerosities() {
        return this.generosities;
    }

    @Override
    public APMGift getGift() {
        return this.gift;
    }

    @Override
    public APMDevice getDevice() {
        return this.device;
    }

    @Override
    public APMServicesListener getServicesListener() {
        return this.servicesListener;
    }

    @Override
    public void setServicesListener(APMServicesListener listener) {
        this.servicesListener = listener;
    }

    @Override
    public APMFrequencies getFrequencies() { return this.frequencies; }

    @Override
    public ArrayList<String> getValues() { return this.values; }

    @Override
    public APMUserStatuses getStatus() {
        return this.userStatuses;
    }

    @Override
    public void setStatus(APMUserStatuses status) {
        this.userStatuses = status;
    }

    @Override
    public boolean isSdkLifeCycleEnabled() {
        return this.sdkLifeCycleEnabled;
    }

    @Override
    public void setSdkLifeCycleEnabled(boolean value) {
        this.sdkLifeCycleEnabled = value;
    }

    @Override
    public boolean sdkIsLoading(){
        // Logs each time it is called while loading; refreshServices calls it on every resume.
        if(this.loading) {
            CommonUtils.log("APM SDK is loading...");
        }
        return this.loading;
    }

    @Override
    public String getClassId(){
        return this.classId;
    }

    public String getAndroidId(){
        return this.androidId;
    }

    @Override
    public HashMap getTheme(){
        return this.theme;
    }

    @Override
    public boolean servicesIsOnError(){
        // Reads the stored flag, so an error from a previous run still counts.
        return SdkPreferences.getInstance().isServicesOnError();
    }

    @Override
    public boolean servicesIsDisabled(){
        // A missing program counts as disabled. Otherwise a program that is not active, or a
        // device status of OPTIN_OFF, makes this true.
        return this.prog == null || !this.prog.isActive() || this.device.getDeviceStatus().intValue() == APMServicesConfig.APM_DEVICE_STATUS_OPTIN_OFF;
    }

    // ----- Misc -----

    private boolean checkCredentials() {
        // All three values are checked and each missing one is logged, so one call reports every
        // missing credential at once.
        boolean result = true;
        if(this.partnerId == null || this.partnerId.equals("")) {
            CommonUtils.log("WARNING : APMPartnerID needed", Log.ERROR);
            result = false;
        }

        if(this.partnerSecret == null || this.partnerSecret.equals("")) {
            CommonUtils.log("WARNING : APMPartnerSecret needed", Log.ERROR);
            result = false;
        }

        if(this.appId == null || this.appId.equals("")) {
            CommonUtils.log("WARNING : Bundle identifier needed", Log.ERROR);
            result = false;
        }

        return result;
    }

    // ----- Services callbacks -----

    public interface ServicesCallback {
        /**
         * Internal result for requestUserCheck and its wrappers: onSuccess means the response has
         * already been applied to the fields.
         */
        void onSuccess();
        void onFailure(APMException exception);
    }

    /**
     * Decides in a fixed order: token handling, then loading, then no program, then disabled, then
     * stored error, then TTL expiry, and otherwise ready from the cache. Connected users refresh
     * through the launch check and everyone else through fetchProg.
     */
    private void refreshServices(){
        if(this.checkCredentials()) {
            if(this.handlingToken) {
                // While a token is being handled no callback is sent, because loadUserFromToken's
                // join will report the result.
                CommonUtils.log("APM SDK handle intent...");
            } else if(this.sdkIsLoading()) {
                // A refresh already in progress just repeats the loading callback to the listener.
                this.callServicesOnLoading();
            } else if(this.prog == null) { // Initial
                // The first run, or a run after a full cache reset, needs the program before
                // anything else.
                CommonUtils.log("request getProg service");
                this.fetchProg();
            } else {
                // Services disabled
                if(this.servicesIsDisabled()) {
                    // Disabled here means an inactive program or OPTIN_OFF, which is checked
                    // before the stored error flag.
                    CommonUtils.log("services is disabled", Log.WARN);

                    // Ignore disabled state once offDuration is elapsed
                    if(this.prog.isOffDurationElapsed()) {
                        // Once the off duration has passed, the disabled state is ignored and the
                        // services are checked again.
                        CommonUtils.log("offDuration is elapsed", Log.WARN);

                        if(this.user != null && this.user.isConnected()) {
                            CommonUtils.log("request initialCheckStoreService service");
                            this.requestLaunchCheck();
                        } else {
                            CommonUtils.log("request getProg service");
                            this.fetchProg();
                        }
                    } else {
                        // Before the off duration ends the cached disabled state is reported
                        // again, without a request.
                        CommonUtils.log("APM SDK sleeping", Log.WARN);
                        this.callServicesDisable();
                    }
                } else if(this.servicesIsOnError()) {
                    // A stored error forces a new request on the next resume, even though the
                    // cached program is still valid.
                    CommonUtils.log("services is on error, need refresh", Log.ERROR);

                    if(this.user != null && this.user.isConnected()) {
                        CommonUtils.log("request initialCheckStoreService service");
                        this.requestLaunchCheck();
                    } else {
                        CommonUtils.log("request getProg service");
                        this.fetchProg();
                    }
                } else if(this.prog.isProgTTLElapsed()) {
                    // The program's time to live has run out, so the cached data is refreshed.
                    CommonUtils.log("progTTL is ellapsed, services need refresh", Log.ERROR);

                    if(this.user != null && this.user.isConnected()) {
                        CommonUtils.log("request initialCheckStoreService service");
                        this.requestLaunchCheck();
                    } else {
                        CommonUtils.log("request getProg service");
                        this.fetchProg();
                    }
                } else {
                    // A valid cached program gives ready with launchCheck false and no request.
                    CommonUtils.log("progTTL not elapsed");
                    this.callServicesReady(false);
                }

            }
        }
    }

    /**
     * Only intents carrying the token action are handled; intents relaunched from recents are
     * ignored so an old token is not used again.
     */
    private void handleIntent(Intent intent) {
        // Skip intents relaunched from history
        if(intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0 && CommonUtils.hasAction(intent, "intent_action_get_token")) {
            handleTokenIntent(intent);
        }
    }

    /**
     * The token is handled only when the "have_token" extra is true.
     */
    private void handleTokenIntent(Intent intent) {
        boolean haveToken = false;
        if(intent.getExtras() != null) {
            haveToken = intent.getExtras().getBoolean("have_token", false);
        }

        if(haveToken) {
            // The flag is set before the request so refreshServices, called from a resume during
            // adhesion, stays idle.
            this.handlingToken = true;
            String userToken = intent.getExtras().getString("user_token");
            // The extras are reset on the intent so that seeing the same intent again does not
            // resend the token.
            intent.putExtra("user_token", "");
            intent.putExtra("have_token", false);
            this.loadUserFromToken(userToken);
        }
    }

    /**
     * Asks every enabled provider for updates and starts a 500 ms timeout. Whichever comes first,
     * a fix or the timeout, sends the pending trigger.
     */
    private void startLocationUpdates() {
        if(this.locationManager == null) {
            this.locationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
        }

        // With no GPS or network provider enabled, the trigger is sent at once without a location.
        if(this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            if(this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, this);
            }

            if(this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, this);
            }

            // An earlier timer is cancelled so two timeouts cannot both fire for one trigger.
            if(this.locationTimer != null) {
                this.locationTimer.cancel();
                this.locationTimer = null;
            }

            // The timeout runs on the Timer's own thread, so sendLocationTrigger may start there
            // instead of on the main thread.
            this.locationTimer = new Timer();
            this.locationTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    CommonUtils.log("Timeout location");
                    // Updates are removed before sending the trigger with no location.
                    APMServicesImpl.this.locationManager.removeUpdates(APMServicesImpl.this);
                    APMServicesImpl.this.sendPendingTrigger(null);
                }
            }, 500L);
        } else {
            // No usable provider means no wait: the trigger is sent with a null location.
            this.sendPendingTrigger(null);
        }
    }

    /**
     * Cancels the timeout and removes this listener from the LocationManager; safe to call when
     * neither was started.
     */
    private void stopLocationUpdates() {
        if(this.locationTimer != null) {
            this.locationTimer.cancel();
            this.locationTimer = null;
        }

        if(this.locationManager != null) {
            this.locationManager.removeUpdates(this);
        }
    }

    /**
     * The first non-null fix stops the updates and the timer, then sends the trigger with that
     * location.
     */
    public void onLocationChanged(Location location) {
        if(location != null) {
            this.stopLocationUpdates();
            this.sendPendingTrigger(location);
        }
    }

    /**
     * Provider status changes are not used; only location fixes matter.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }

    /**
     * The pending tag is sent once and then cleared, so a late second call from the timer or from
     * another fix does nothing.
     */
    private void sendPendingTrigger(Location location) {
        if(this.pendingTagId != null) {
            this.sendLocationTrigger(this.pendingTagId, location);
            this.pendingTagId = null;
        }
    }

    // ----- Dispatch utils -----

    private void dispatchSuccess(final APMErrorListener listener, final Object result, final Object extra) {
        // Posts the result to the handler's thread and calls the success method of the first
        // listener type that matches. A listener that implements several of these interfaces gets
        // only the first match in this order, and result and extra are cast to that type's
        // expected values.
        if (listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener instanceof APMGenerosityListListener) {
                        ((APMGenerosityListListener) listener).generosityListSuccess((APMGenerosities) result);
                    } else if (listener instanceof APMFrequenciesListener) {
                        ((APMFrequenciesListener) listener).frequenciesSuccess((APMFrequencies) result, (ArrayList<String>) extra);
                    } else if (listener instanceof APMGenerosityRemoveListener) {
                        ((APMGenerosityRemoveListener) listener).generosityRemoveSuccess((APMGenerosity) result);
                    } else if (listener instanceof APMGenerositySaveListener) {
                        ((APMGenerositySaveListener) listener).generositySaveSuccess((APMGenerosity) result);
                    } else if (listener instanceof APMGiftCheckAvailabilityListener) {
                        ((APMGiftCheckAvailabilityListener) listener).giftCheckAvailabilitySuccess((APMUser) result, (APMBurn) extra);
                    } else if (listener instanceof APMGiftListListener) {
                         ((APMGiftListListener) listener).giftListSuccess((APMGifts) result);
                    } else if (listener instanceof APMGetImageListener) {
                        ((APMGetImageListener) listener).getImageSuccess((byte[]) result);
                    } else if (listener instanceof APMPageListener) {
                        ((APMPageListener) listener).pageSuccess((APMPages) result);
                    } else if (listener instanceof APMUserConnectListener) {
                        ((APMUserConnectListener) listener).userConnectSuccess((APMUser) result);
                    } else if (listener instanceof APMUserCreateListener) {
                        ((APMUserCreateListener) listener).userCreateSuccess((APMUser) result);
                    } else if (listener instanceof APMUserHistoryBurnsListener) {
                        ((APMUserHistoryBurnsListener) listener).userHistoryBurnsSuccess((APMBurns) result);
                    } else if (listener instanceof APMUserHistoryEarnsListener) {
                        ((APMUserHistoryEarnsListener) listener).userHistoryEarnsSuccess((APMEarns) result);
                    } else if (listener instanceof APMUserLogoutListener) {
                        ((APMUserLogoutListener) listener).userLogoutSuccess();
                    } else if (listener instanceof APMUserRefreshListener) {
                        ((APMUserRefreshListener) listener).userRefreshSuccess((APMUser) result);
                    } else if (listener instanceof APMUserResetPasswordListener) {
                        ((APMUserResetPasswordListener) listener).userResetPasswordSuccess((String) result);
                    } else if (listener instanceof APMUserSaveListener) {
                        ((APMUserSaveListener) listener).userSaveSuccess((APMUser) result);
                    } else if (listener instanceof APMUserSavePasswordListener) {
                        ((APMUserSavePasswordListener) listener).userSavePasswordSuccess((APMUser) result);
                    } else if (listener instanceof APMUserUnsubscribeListener) {
                        ((APMUserUnsubscribeListener) listener).userUnsubscribeSuccess();
                    }
                }
            });
        }
    }

    /**
     * Every failure is posted to the handler thread, so listeners never receive it synchronously
     * from this method.
     */
    private void dispatchFailure(final APMErrorListener listener, final APMException error) {
        if (listener != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.failure(error);
                }
            });
        }
    }

    /**
     * A user who is missing or not connected fails the listener with ACCOUNT_NOT_CONNECTED through
     * the handler. The return value tells the caller whether to send the request.
     */
    public boolean checkUserConnected(APMErrorListener listener) {
        boolean connected = this.user != null && this.user.isConnected();
        if (!connected) {
            this.dispatchFailure(listener, new APMException(APMServicesConfig.APM_EXCEPTION_ACCOUNT_NOT_CONNECTED, "user not connected..."));
        }

        return connected;
    }

    // ----- Misc -----

    private void applyVersions(JSONObject globalJsonObj){
        // Updates the existing versions object in place and persists it; a malformed "versions"
        // value only prints a stack trace and keeps the old data.
        if(!globalJsonObj.isNull("versions")) {
            try {
                this.versions.initWithJSONObject(globalJsonObj.getJSONObject("versions"));
                CommonUtils.writeObject(this.context, "apps_miles_file_versions_sdk", this.versions, Context.MODE_PRIVATE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The "theme" value is read as a string and converted by CommonUtils.stringToMap. A null map
     * keeps the previous theme, and otherwise a new HashMap copy replaces it and is persisted.
     */
    private void applyTheme(JSONObject globalJsonObj) {
        if (!globalJsonObj.isNull("theme")) {
            // Retrieve & apply theme
            try {
                String themeString = globalJsonObj.getString("theme");
                HashMap themeMap = CommonUtils.stringToMap(themeString);
                if (themeMap != null) {
                    this.theme = new HashMap(themeMap);
                    CommonUtils.writeObject(this.context, "apps_miles_file_theme_sdk", this.theme, Context.MODE_PRIVATE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
