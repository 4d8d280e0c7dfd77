/*
 * User account services: connecting, creating and saving users, passwords, history, support
 * messages, notification settings, token checks, Facebook login and push tokens. Most account
 * actions are passed unchanged to the shared APMServicesImpl singleton, while the rest build their
 * own request through ApiRequests. Of those direct requests, all but the Facebook connect first
 * require checkUserConnected to succeed and then send the token of the user the singleton holds.
 * Several responses update that same APMUser object in place and write it to the private file
 * apps_miles_file_user_sdk_2, so the singleton's user and its backup stay in step. Listeners in
 * the directly built requests are called without null checks.
 */
package com.evrara.apmservices.sdk.user;

import android.content.Context;

import com.evrara.apmservices.model.APMBurns;
import com.evrara.apmservices.model.APMEarns;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.net.APMException;
import com.evrara.apmservices.net.ApiCallback;
import com.evrara.apmservices.net.ApiRequest;
import com.evrara.apmservices.net.ApiRequests;
import com.evrara.apmservices.sdk.APMServicesImpl;
import com.evrara.apmservices.utils.AppContext;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;

import java.util.HashMap;

import org.json.JSONObject;

public class APMServicesUser {
    /**
     * segments is a raw HashMap passed on unchanged alongside the credentials.
     */
    public static void userConnect(String email, String password, HashMap segments, APMUserConnectListener listener) {
        APMServicesImpl.getInstance()
               .connectWithCredentials(email, password, segments, listener);
    }

    /**
     * Of the two userClientConnect overloads, this one hands a ready-made JSON user object to
     * connectWithJson. The other passes individual fields to connectClient.
     */
    public static void userClientConnect(JSONObject user, APMUserConnectListener listener) {
        APMServicesImpl.getInstance()
               .connectWithJson(user, listener);
    }

    public static void userClientConnect(String firstname, String lastname, String email, String password,
                                  String facebookId, String partnerClientId, String oldClientId, HashMap segments,
                                  APMUserConnectListener listener) {
        APMServicesImpl.getInstance()
               .connectClient(firstname, lastname, email, password, facebookId, partnerClientId, oldClientId, segments, listener);
    }

    public static void userLogout(APMUserLogoutListener listener) {
        APMServicesImpl.getInstance()
               .logout(listener);
    }

    /**
     * userCreate takes no partnerClientId or oldClientId, unlike the client connect overload; all
     * its fields go to createUser in the order given.
     */
    public static void userCreate(String firstname, String lastname, String email, String password, String facebookId, HashMap segments, APMUserCreateListener listener) {
        APMServicesImpl.getInstance()
               .createUser(firstname, lastname, email, password, facebookId, segments, listener);
    }

    public static void userSave(String firstname, String lastname, String mobile, String gender, String birthday,
                                String city, String facebookId, HashMap segments, APMUserSaveListener listener) {
        APMServicesImpl.getInstance()
               .saveProfile(firstname, lastname, mobile, gender, birthday, city, facebookId, segments, listener);
    }

    public static void userClientSave(JSONObject user, APMUserSaveListener listener) {
        APMServicesImpl.getInstance()
               .saveUserFromJson(user, listener);
    }

    /**
     * Field order differs from userSave: email comes first here and partnerClientId precedes
     * segments. Arguments are forwarded to saveClientUser in exactly this order.
     */
    public static void userClientSave(String email, String firstname, String lastname, String mobile,
                               String gender, String birthday, String city, String facebookId,
                               String partnerClientId, HashMap segments, APMUserSaveListener listener) {
        APMServicesImpl.getInstance()
               .saveClientUser(email, firstname, lastname, mobile, gender, birthday, city, facebookId, partnerClientId, segments, listener);
    }

    /**
     * No comparison of newPassword and confirmPassword is made here; all three strings are
     * forwarded to changePassword as given.
     */
    public static void userSavePassword(String oldPassword, String newPassword, String confirmPassword, APMUserSavePasswordListener listener) {
        APMServicesImpl.getInstance()
               .changePassword(oldPassword, newPassword, confirmPassword, listener);
    }


    public static void userRefresh(APMUserRefreshListener listener) {
        APMServicesImpl.getInstance()
               .refreshUser(listener);
    }

    public static void userResetPassword(String email, APMUserResetPasswordListener listener) {
        APMServicesImpl.getInstance()
               .resetPassword(email, listener);
    }


    //region History

    public static void userHistory(final HistoryListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        // user is captured once before the request, so the callback updates the object the
        // singleton held at call time.
        final APMUser user = servicesImpl.getUser();

        ApiRequests.getHistory(user.getUserToken(), new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                // -1 is the default when a key is absent, and the checks below skip the update in
                // that case, while 0 is a valid balance. For example, a response with userBalance
                // 120 and no userObsoleteBalance sets only the balance to 120.
                int userBalance = JsonOptions.optInt(json, "userBalance", -1);
                int obsoleteBalance = JsonOptions.optInt(json, "userObsoleteBalance", -1);

                // Update user
                if (userBalance > -1) {
                    user.setUserBalance(userBalance);
                }
                if (obsoleteBalance > -1) {
                    user.setUserObsoleteBalance(obsoleteBalance);
                }

                // Backup user
                CommonUtils.writeObject(AppContext.getInstance().getContext(), "apps_miles_file_user_sdk_2", user, Context.MODE_PRIVATE);

                // Build data object
                APMEarns earns = new APMEarns();
                // The whole response is passed to both APMEarns and APMBurns, each reading its own
                // part. The user backup is written before these models are built and before the
                // listener is called.
                earns.initWithJSONObject((JSONObject)request.outData);

                // Build data object
                APMBurns burns = new APMBurns();
                burns.initWithJSONObject((JSONObject)request.outData);

                // Call callback
                listener.onHistoryLoaded(user, earns, burns);
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }

    /**
     * Burns and earns histories are delegated to the singleton separately, whereas userHistory
     * requests both in one call.
     */
    public static void userHistoryBurns(APMUserHistoryBurnsListener listener) {
        APMServicesImpl.getInstance().getBurnsHistory(listener);
    }

    public static void userHistoryEarns(APMUserHistoryEarnsListener listener) {
        APMServicesImpl.getInstance().getEarnsHistory(listener);
    }

    public static void userUnsubscribe(String comment, APMUserUnsubscribeListener listener) {
        APMServicesImpl.getInstance().unsubscribe(comment, listener);
    }

    //endregion

    //region Contact support

    public static void userContact(String comment, final ContactListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        ApiRequests.contactSupport(servicesImpl.getUser().getUserToken(), comment, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                // status is null when the response has no status key and reaches the listener as
                // is, so callers must accept null.
                String status = JsonOptions.optString(json, "status", null);

                // Call callback
                listener.onContactSent(status);
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }

    public static void userEvaluate(String note, String comment, final EvaluateListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        // note travels as a String alongside the comment. As in userContact, only the status field
        // of the response is read.
        ApiRequests.evaluate(servicesImpl.getUser().getUserToken(), note, comment, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                String status = JsonOptions.optString(json, "status", null);

                // Call callback
                listener.onEvaluationSent(status);
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }

    //endregion

    //region Settings

    public static void userGetSettings(final SettingsListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        ApiRequests.getDisplaySettings(servicesImpl.getUser().getUserToken(), new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                // Each flag defaults to false when its key is absent, so a sparse response reads
                // as all notifications off.
                boolean push = JsonOptions.optBoolean(json, "isNotifPush", false);
                boolean mail = JsonOptions.optBoolean(json, "isNotifMail", false);
                boolean sms = JsonOptions.optBoolean(json, "isNotifSMS", false);

                // Call callback
                listener.onSettingsLoaded(push, mail, sms);
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }

    /**
     * These parameters are final because the callback reads them later: sms and phone decide
     * whether the stored mobile number changes.
     */
    public static void userSaveSettings(final boolean push, final boolean mail, final boolean sms, final String phone,
                                 final SaveSettingsListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        final APMUser user = servicesImpl.getUser();

        ApiRequests.saveSettings(user.getUserToken(), push, mail, sms, phone, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Save notifSMSNumber
                if (sms && phone != null && !phone.equals("")) {
                    // The mobile number is stored only after the server accepted the save, and
                    // only when SMS is enabled with a non-empty phone. For example, sms true with
                    // phone "" leaves the number unchanged and skips the backup write.
                    user.setMobileNumber(phone);

                    // Save user
                    CommonUtils.writeObject(AppContext.getInstance().getContext(), "apps_miles_file_user_sdk_2", user, Context.MODE_PRIVATE);
                }

                // Call callback
                listener.onSettingsSaved();
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }

    //endregion

    public static void userCheckToken(final UserListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        final APMUser user = servicesImpl.getUser();

        ApiRequests.checkToken(user.getUserToken(), new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;
                // isAdmin is always set, falling back to false when the key is absent. status and
                // userBalance use -1 as a missing marker and are updated only when 0 or above.
                boolean isAdmin = JsonOptions.optBoolean(json, "isAdmin", false);
                int status = JsonOptions.optInt(json, "status", -1);
                int userBalance = JsonOptions.optInt(json, "userBalance", -1);

                // Update user
                user.setIsAdmin(isAdmin);
                if (status > -1) {
                    user.setStatus(status);
                }
                if (userBalance > -1) {
                    user.setUserBalance(userBalance);
                }

                // Backup user
                CommonUtils.writeObject(AppContext.getInstance().getContext(), "apps_miles_file_user_sdk_2", user, Context.MODE_PRIVATE);

                // Call callback
                listener.onUserLoaded(user);
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }

    /**
     * No connection check runs, since this call establishes a user rather than needing one. email
     * is final because the callback sets it on the new user after JSON init, overriding any email
     * the response carried.
     */
    public static void userFBConnect(final String email, final String facebookId, String partnerClientId, HashMap segments,
                              final FacebookConnectListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        // Only facebookId, partnerClientId and segments are sent; email is never part of this
        // request.
        ApiRequests.checkFacebookCredentials(facebookId, partnerClientId, segments, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Get json
                JSONObject json = (JSONObject)request.outData;

                // Get user object
                APMUser user = new APMUser();
                // The fresh user then becomes the singleton's user through setUser, so later calls
                // here that read getUser() use its token. It is backed up to the same file
                // afterwards.
                user.initWithJSONObject(json);
                user.setEmail(email);

                // Save user
                servicesImpl.setUser(user);

                // Backup user
                CommonUtils.writeObject(AppContext.getInstance().getContext(), "apps_miles_file_user_sdk_2", user, Context.MODE_PRIVATE);

                // Call callback
                listener.onFacebookUserLoaded(user);
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }

    /**
     * The response is ignored; onPushTokenSaved only signals that the request completed.
     */
    public static void userSavePushToken(String pushToken, final PushTokenListener listener) {
        final APMServicesImpl servicesImpl = APMServicesImpl.getInstance();

        if (!servicesImpl.checkUserConnected(listener)) {
            return;
        }

        ApiRequests.savePushToken(servicesImpl.getUser().getUserToken(), pushToken, new ApiCallback() {
            @Override
            public void onResponse(ApiRequest request) {
                // Call callback
                listener.onPushTokenSaved();
            }

            @Override
            public void onFailure(ApiRequest request, APMException e) {
                // Call callback
                listener.failure(e);
            }
        });
    }
}
