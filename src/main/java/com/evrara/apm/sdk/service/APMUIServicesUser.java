/*
 * Static shortcuts that forward user connect, logout and save requests to the SDK. Each call is
 * guarded by APMImpl.isVersionApiEnough(). When that check fails, the call is dropped silently and
 * the listener is never called back. Connect and logout go through the context-bound APMImpl
 * instance. Saving goes straight to APMServicesUser and needs no SDK instance, so the context
 * passed to the JSON save overload is not used.
 */
package com.evrara.apm.sdk.service;

import android.content.Context;

import com.evrara.apm.sdk.APMImpl;
import com.evrara.apmservices.sdk.user.APMServicesUser;
import com.evrara.apmservices.sdk.user.APMUserConnectListener;
import com.evrara.apmservices.sdk.user.APMUserLogoutListener;
import com.evrara.apmservices.sdk.user.APMUserSaveListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Provides shortcuts to easy use of user sdk services.
 * 
 */
public class APMUIServicesUser {
    /**
     * Connect a user.
     * 
     * @param context
     *            Application context.
     * @param firstname
     *            User first name.
     * @param lastname
     *            User last name.
     * @param email
     *            User email.
     * @param password
     *            User password.
     * @param facebookId
     *            User facebook ID.
     * @param partnerClientId
     *            User specific ID.
     * @param oldClientId
     *            Previous client ID of the user.
     * @param segments
     *            Map of user's segments with segment name as key and value as value.
     * @param userConnectListener
     *            Listener notified of the connection result.
     */
    public static void userClientConnect(Context context, String firstname, String lastname, String email, 
            String password, String facebookId, String partnerClientId, String oldClientId, HashMap segments, 
            APMUserConnectListener userConnectListener) {
        // When the version check fails, nothing is sent and userConnectListener gets no callback,
        // so callers must not wait on it for that case.
        if (APMImpl.isVersionApiEnough()) {
            // All fields and the raw segments map are handed on unchanged. Any checking of null or
            // empty values happens in the instance method, not here.
            APMImpl.sharedInstancePrivate(context).userClientConnect(firstname, lastname, email, password, 
                    facebookId, partnerClientId, oldClientId, segments, userConnectListener);
        }
    }

    /**
     * Connect a user.
     * 
     * @param context
     *            Application context.
     * @param user
     *            A {@link JSONObject} containing the user's properties.
     * @param connectListener
     *            Listener notified of the connection result.
     */
    public static void userClientConnect(Context context, JSONObject user, APMUserConnectListener connectListener) {
        if (APMImpl.isVersionApiEnough()) {
            // The JSON overload passes the whole object through; which properties are read is
            // decided by the instance method.
            APMImpl.sharedInstancePrivate(context).userClientConnect(user, connectListener);
        }
    }

    /**
     * Logout current user.
     * 
     * @param context
     *            Application context.
     * @param userLogoutListener
     *            Signature of the method to call as the result of the logout.
     */
    public static void userLogout(Context context, APMUserLogoutListener userLogoutListener) {
        if (APMImpl.isVersionApiEnough()) {
            // Logout and the badge refresh run back to back in this call. The refresh does not
            // wait for userLogoutListener to report a result.
            APMImpl.sharedInstancePrivate(context).userLogout(userLogoutListener);
            APMImpl.sharedInstancePrivate(context).refreshBadge();
        }
    }

    /**
     * Save user information.
     * 
     * @param email
     *            User email.
     * @param firstname
     *            User first name.
     * @param lastname
     *            User last name.
     * @param mobile
     *            User mobile phone number.
     * @param gender
     *            User gender.
     * @param birthday
     *            User birthday.
     * @param city
     *            User city.
     * @param facebookId
     *            User facebook ID.
     * @param partnerClientId
     *            User specific ID.
     * @param segments
     *            Map of user's segments with segment name as key and value as value.
     * @param userSaveListener
     *            Signature of the method to call as the result of userClientSave method.
     */
    public static void userClientSave(String email, String firstname, String lastname, String mobile, 
            String gender, String birthday, String city, String facebookId, String partnerClientId, 
            HashMap segments, APMUserSaveListener userSaveListener) {
        if (APMImpl.isVersionApiEnough()) {
            // Unlike connect, saving bypasses the APMImpl instance and calls the static user
            // service directly, so no context is needed.
            APMServicesUser.userClientSave(email, firstname, lastname, mobile, gender, birthday, city, facebookId, 
                    partnerClientId, segments, userSaveListener);
        }
    }

    /**
     * Save user information.
     * 
     * @param context
     *            Application context.
     * @param user
     *            A {@link JSONObject} containing the user's properties.
     * @param userSaveListener
     *            Signature of the method to call as the result of userClientSave method.
     */
    public static void userClientSave(Context context, JSONObject user, APMUserSaveListener userSaveListener) {
        if (APMImpl.isVersionApiEnough()) {
            // The context argument is ignored; only the JSON object and listener reach the save
            // service.
            APMServicesUser.userClientSave(user, userSaveListener);
        }
    }
}
