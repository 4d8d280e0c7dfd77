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
 * The APM service SDK interface.
 */
public interface APMServices {

    /**
     * Init APMServices
     *
     * @param partnerId Partner id
     * @param partnerSecret Partner secret
     */
    void initApp(String partnerId, String partnerSecret);

    /**
     * Init APMServices
     *
     * @param partnerId Partner id
     * @param partnerSecret Partner secret
     * @param appId App id
     */
    void initApp(String partnerId, String partnerSecret, String appId);

    /**
     * App on Create
     * Always call it in onCreate app Activity
     *
     * @param savedInstanceState savedInstanceState
     * @param intent AppintentActivity
     */
    void onCreate(Bundle savedInstanceState, Intent intent);

    /**
     * App on Resume
     * Always call it in onResume all activity
     *
     * @param intent AppIntent Activity
     */
    void onResume(Intent intent);

    /**
     * App on Resume
     * Optionnal must be called if needed
     *
     * @param intent AppIntent Activity
     * @param classID Id of the class registred on server
     */
    void onResume(Intent intent, String classID);

    /**
     * Get new intent if this Activity is in SingleTop mode
     *
     * @param newIntent New intent receveved
     */
    void onNewIntent(Intent newIntent);

    /**
     * Received al result from other activitiy
     *
     * @param requestCode Request code of activity
     * @param resultCode Result Code of activity
     * @param data Intent Data of activity
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * App on Pause
     * Always call it in onPause app Activity
     */
    void onPause();

    /**
     * Register action on SDK
     *
     * @param action Action to register
     */
    void registerAction(APMAction action);

    /**
     * Remove action on SDK
     *
     * @param actionName Action name
     */
    void removeAction(String actionName);

    /**
     * Getter
     *
     * @param classId classId
     */
    HashMap getActionsForClassId(String classId);

    /**
     * Sets the classID the SDK is aware of
     *
     * @param classID classID
     */
    void selectClassID(String classID);

    /**
     * Trigger event on a specific action
     *
     * @param actionName Action name
     */
    void triggerAction(String actionName);

    /**
     * @deprecated
     */
    @Deprecated
    void triggerAuto();

    /**
     * @deprecated
     */
    @Deprecated
    void triggerAuto(String actionName);

    /**
     * Setter
     *
     * @param appId appId
     */
    void setAppId(String appId);

    /**
     * Getter
     */
    String getAppId();

    /**
     * Setter
     *
     * @param partnerId partnerId
     */
    void setPartnerId(String partnerId);

    /**
     * Getter
     */
    String getPartnerId();

    /**
     * Setter
     *
     * @param partnerSecret partnerSecret
     */
    void setPartnerSecret(String partnerSecret);

    /**
     * Getter
     */
    String getPartnerSecret();

    /**
     * Setter
     *
     * @param context context
     */
    void setContext(Context context);

    /**
     * Getter
     */
    Context getContext();

    /**
     * Getter
     */
    boolean isDebugMode();

    /**
     * Setter
     *
     * @param debugMode debugMode
     */
    void setDebugMode(boolean debugMode);

    /**
     * Getter
     */
    String getBaseUrl();

    /**
     * Setter
     *
     * @param baseUrl baseUrl
     */
    void setBaseUrl(String baseUrl);

    /**
     * Getter
     */
    String getApmVersionName();

    /**
     * Setter
     *
     * @param apmVersionName apmVersionName
     */
    void setApmVersionName(String apmVersionName);

    /**
     * Getter
     */
    String getApmVersionCode();

    /**
     * Setter
     *
     * @param apmVersionCode apmVersionCode
     */
    void setApmVersionCode(String apmVersionCode);

    /**
     * Getter
     */
    boolean isGeolocEnabled();

    /**
     * Setter
     *
     * @param geolocEnabled geolocEnabled
     */
    void setGeolocEnabled(boolean geolocEnabled);

    /**
     * Getter
     */
    APMUser getUser();

    /**
     * Setter
     *
     * @param user user
     */
    void setUser(APMUser user);

    /**
     * Getter
     */
    APMProg getProg();

    /**
     * Getter
     */
    APMGenerosity getGenerosity();

    /**
     * Getter
     */
    APMGenerosities getGenerosities();

    /**
     * Getter
     */
    APMGift getGift();

    /**
     * Getter
     */
    APMDevice getDevice();

    /**
     * Getter
     */
    boolean isInitialLevel();

    /**
     * Allows to get the listener to the SDK's activity
     */
    APMServicesListener getServicesListener();

    /**
     * Allows to set a listener to the SDK's activity
     *
     * @param listener Listener to SDK callbacks
     */
    void setServicesListener(APMServicesListener listener);

    /**
     * Getter
     */
    APMFrequencies getFrequencies();

    /**
     * Getter
     */
    ArrayList<String> getValues();

    /**
     * Getter
     */
    APMUserStatuses getStatus();

    /**
     * Setter
     *
     * @param status status
     */
    void setStatus(APMUserStatuses status);

    /**
     * Getter
     */
    boolean isSdkLifeCycleEnabled();

    /**
     * Setter
     *
     * @param sdkLifeCycleEnabled sdkLifeCycleEnabled
     */
    void setSdkLifeCycleEnabled(boolean sdkLifeCycleEnabled);

    /**
     * Getter
     */
    boolean sdkIsLoading();

    /**
     * Getter
     */
    String getClassId();

    /**
     * Getter that allows theme colors to be exposed to other modules
     */
    HashMap getTheme();

    /**
     * Getter that allows to know if the services encountered an error
     */
    boolean servicesIsOnError();

    /**
     * Getter that allows to know if the services are disabled
     */
    boolean servicesIsDisabled();
}
