/*
 * Static entry point and pass-through facade for the SDK. sharedInstance(Context) creates the
 * single APMServicesImpl held in APMServicesImpl.sInstance on first use, and later calls only swap
 * in the new Context. sharedInstance() returns whatever is stored, which is null before the first
 * call with a context. Each instance method forwards its call unchanged to that stored object, so
 * the facade keeps no state of its own. Every instance method therefore needs
 * sharedInstance(Context) to have run first, or it throws NullPointerException.
 */
package com.evrara.apmservices.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrara.apmservices.model.APMAction;
import com.evrara.apmservices.model.APMDevice;
import com.evrara.apmservices.model.APMFrequencies;
import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMProg;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.model.status.APMUserStatuses;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sharedInstance methods return the stored APMServicesImpl itself, not an object of this
 * class, so callers using that result skip these forwarders.
 */
public class APMServicesPublic implements APMServices {

    /**
     * Get the API's instance.
     * @param context context
     * @return APMServices : public API's instance.
     */
    public static APMServices sharedInstance(Context context) {
        // The first call with a context builds the instance; calling with no context first leaves
        // sInstance null.
        if(APMServicesImpl.sInstance == null) {
            APMServicesImpl.sInstance = new APMServicesImpl(context);
        } else {
            // Later calls keep the existing instance and its state, replacing only the Context it
            // holds.
            APMServicesImpl.sInstance.setContext(context);
        }
        return APMServicesImpl.sInstance;
    }

    /**
     * Get the API's instance
     * @return APMServices : public API's instance.
     */
    public static APMServices sharedInstance() {
        // Does not create anything, so it returns null until sharedInstance(Context) has run once.
        return APMServicesImpl.sInstance;
    }

    /**
     * Init APMServices
     * @param partnerId Partner id
     * @param partnerSecret Partner secret
     */
    @Override
    public void initApp(String partnerId, String partnerSecret) {
        // Forwarded unchanged; no argument checks are made at this level.
        APMServicesImpl.sInstance.initApp(partnerId, partnerSecret);
    }

    @Override
    public void initApp(String partnerId, String partnerSecret, String appId) {
        // The three-argument form also passes appId, which the impl handles under its own
        // overload.
        APMServicesImpl.sInstance.initApp(partnerId, partnerSecret, appId);
    }

    /**
     * App on Create
     * always call it in onCreate app Activity
     * @param savedInstanceState savedInstanceState
     * @param intent intent
     */
    @Override
    public void onCreate(Bundle savedInstanceState, Intent intent) {
        // Forwarded unchanged; Android passes a null savedInstanceState when the activity is
        // created fresh.
        APMServicesImpl.sInstance.onCreate(savedInstanceState, intent);
    }

    /**
     * App on Resume
     * always call it in onResume all Activity
     * @param intent intent
     */
    @Override
    public void onResume(Intent intent) {
        // The single-argument form passes no class id; the two-argument form below adds one.
        APMServicesImpl.sInstance.onResume(intent);
    }

    /**
     * App on Resume
     * @param intent AppInten Activity
     * @param classID Id of class
     */
    @Override
    public void onResume(Intent intent, String classID) {
        APMServicesImpl.sInstance.onResume(intent, classID);
    }

    /**
     * App onNew intent
     * @param intent New intent received
     */
    @Override
    public void onNewIntent(Intent intent) {
        APMServicesImpl.sInstance.onNewIntent(intent);
    }

    /**
     * Received al result from other activitiy
     * @param requestCode Request code of activity
     * @param resultCode Result Code of activity
     * @param data Intent Data of activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        APMServicesImpl.sInstance.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * App on Pause
     * always call it in onPause app Activity
     */
    @Override
    public void onPause() {
        APMServicesImpl.sInstance.onPause();
    }

    /**
     * Register action on SDK
     * @param action Action to register
     */
    @Override
    public void registerAction(APMAction action) {
        // Registration and removal both go to the impl, which holds the actions.
        APMServicesImpl.sInstance.registerAction(action);
    }

    /**
     * Remove action on SDK
     * @param actionName action name
     */
    @Override
    public void removeAction(String actionName) {
        APMServicesImpl.sInstance.removeAction(actionName);
    }

    @Override
    public HashMap getActionsForClassId(String classId) {
        // Returns the impl's raw HashMap as is; its key and value types are not fixed by this
        // signature.
        return APMServicesImpl.sInstance.getActionsForClassId(classId);
    }

    @Override
    public void selectClassID(String classID) {
        APMServicesImpl.sInstance.selectClassID(classID);
    }

    /**
     * Trigger event on a specific action
     * @param actionName Action name
     */
    @Override
    public void triggerAction(String actionName) {
        APMServicesImpl.sInstance.triggerAction(actionName);
    }

    @Override
    @Deprecated
    public void triggerAuto() {
        // Both deprecated trigger forms still forward, so existing callers keep working.
        APMServicesImpl.sInstance.triggerAuto();
    }

    @Override
    @Deprecated
    public void triggerAuto(String actionName) {
        APMServicesImpl.sInstance.triggerAuto(actionName);
    }

    @Override
    public void setAppId(String appId) {
        // ApiRequestTask sends the value returned by APMServicesImpl.getInstance().getAppId() as
        // its appID header.
        APMServicesImpl.sInstance.setAppId(appId);
    }

    @Override
    public String getAppId() {
        return APMServicesImpl.sInstance.getAppId();
    }

    @Override
    public void setPartnerId(String partnerId) {
        // ApiRequestTask adds a partnerID header only when the impl's getPartnerId returns a
        // non-null value.
        APMServicesImpl.sInstance.setPartnerId(partnerId);
    }

    @Override
    public String getPartnerId() {
        return APMServicesImpl.sInstance.getPartnerId();
    }

    @Override
    public void setPartnerSecret(String partnerSecret) {
        APMServicesImpl.sInstance.setPartnerSecret(partnerSecret);
    }

    @Override
    public String getPartnerSecret() {
        return APMServicesImpl.sInstance.getPartnerSecret();
    }

    @Override
    public void setContext(Context context) {
        // Same effect as calling sharedInstance(Context) once the instance exists. ApiRequestTask
        // reads the stored context for the language and package-version headers.
        APMServicesImpl.sInstance.setContext(context);
    }

    @Override
    public Context getContext() {
        return APMServicesImpl.sInstance.getContext();
    }

    @Override
    public boolean isDebugMode() {
        return APMServicesImpl.sInstance.isDebugMode();
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        APMServicesImpl.sInstance.setDebugMode(debugMode);
    }

    @Override
    public String getBaseUrl() {
        return APMServicesImpl.sInstance.getBaseUrl();
    }

    @Override
    public void setBaseUrl(String baseUrl) {
        APMServicesImpl.sInstance.setBaseUrl(baseUrl);
    }

    @Override
    public String getApmVersionName() {
        return APMServicesImpl.sInstance.getApmVersionName();
    }

    @Override
    public void setApmVersionName(String apmVersionName) {
        // ApiRequestTask sends the impl's version name and code as the apmVersionName and
        // apmVersionCode headers, skipping either one when it is null.
        APMServicesImpl.sInstance.setApmVersionName(apmVersionName);
    }

    @Override
    public String getApmVersionCode() {
        return APMServicesImpl.sInstance.getApmVersionCode();
    }

    @Override
    public void setApmVersionCode(String apmVersionCode) {
        APMServicesImpl.sInstance.setApmVersionCode(apmVersionCode);
    }

    @Override
    public boolean isGeolocEnabled() {
        return APMServicesImpl.sInstance.isGeolocEnabled();
    }

    @Override
    public void setGeolocEnabled(boolean geolocEnabled) {
        APMServicesImpl.sInstance.setGeolocEnabled(geolocEnabled);
    }

    @Override
    public boolean isInitialLevel() {
        return APMServicesImpl.sInstance.isInitialLevel();
    }

    @Override
    public APMUser getUser() {
        return APMServicesImpl.sInstance.getUser();
    }

    @Override
    public void setUser(APMUser user) {
        // The user's segments, when present, are what ApiRequestTask serializes into its segments
        // header.
        APMServicesImpl.sInstance.setUser(user);
    }

    @Override
    public APMProg getProg() {
        return APMServicesImpl.sInstance.getProg();
    }

    @Override
    public APMGenerosity getGenerosity() {
        return APMServicesImpl.sInstance.getGenerosity();
    }

    @Override
    public APMGenerosities getGenerosities() {
        return APMServicesImpl.sInstance.getGenerosities();
    }

    @Override
    public APMGift getGift() {
        return APMServicesImpl.sInstance.getGift();
    }

    @Override
    public APMDevice getDevice() {
        return APMServicesImpl.sInstance.getDevice();
    }

    @Override
    public APMServicesListener getServicesListener() {
        return APMServicesImpl.sInstance.getServicesListener();
    }

    @Override
    public void setServicesListener(APMServicesListener servicesListener) {
        // The listener is stored by the impl; this facade keeps no copy of it.
        APMServicesImpl.sInstance.setServicesListener(servicesListener);
    }

    @Override
    public APMFrequencies getFrequencies() {
        return APMServicesImpl.sInstance.getFrequencies();
    }

    @Override
    public ArrayList<String> getValues() {
        return APMServicesImpl.sInstance.getValues();
    }

    @Override
    public APMUserStatuses getStatus() {
        return APMServicesImpl.sInstance.getStatus();
    }

    @Override
    public void setStatus(APMUserStatuses status) {
        // Status is read and written on the impl, so a value set here is what getStatus returns
        // afterwards from either object.
        APMServicesImpl.sInstance.setStatus(status);
    }

    @Override
    public boolean isSdkLifeCycleEnabled() {
        return APMServicesImpl.sInstance.isSdkLifeCycleEnabled();
    }

    @Override
    public void setSdkLifeCycleEnabled(boolean sdkLifeCycleEnabled) {
        APMServicesImpl.sInstance.setSdkLifeCycleEnabled(sdkLifeCycleEnabled);
    }

    @Override
    public boolean sdkIsLoading() {
        return APMServicesImpl.sInstance.sdkIsLoading();
    }

    @Override
    public String getClassId() {
        return APMServicesImpl.sInstance.getClassId();
    }

    @Override
    public HashMap getTheme() {
        return APMServicesImpl.sInstance.getTheme();
    }

    @Override
    public boolean servicesIsOnError() {
        return APMServicesImpl.sInstance.servicesIsOnError();
    }

    @Override
    public boolean servicesIsDisabled() {
        // Like every forwarder here, this reads sInstance at call time, so it follows whichever
        // instance is stored then.
        return APMServicesImpl.sInstance.servicesIsDisabled();
    }

}
