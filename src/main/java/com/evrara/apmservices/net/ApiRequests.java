package com.evrara.apmservices.net;

import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.configuration.RequestStack;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.versions.APMVersions;
import com.evrara.apmservices.sdk.APMServicesImpl;
import com.evrara.apmservices.utils.CommonUtils;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rest Api : list of requests
 */
public class ApiRequests {

	/**
	 * Performs metho user/checkCredentials
	 * @param login
	 * @param password
	 * @param facebookId
	 * @param partnerClientId
	 * @param segments
	 * @param listener
	 */
	public static void checkCredentialsFields(String login, String password, String facebookId, String partnerClientId, HashMap segments, ApiCallback listener) {
		// A null argument leaves its key out of the map rather than sending an empty value. Every
		// builder in this class follows the same rule.
		HashMap params = new HashMap();
		if (login != null)
			params.put("login", login);
		if (password != null)
			params.put("pwd", password);
		if (facebookId != null)
			params.put("fbID", facebookId);
		if (partnerClientId != null)
			params.put("partnerClientID", partnerClientId);
		if (segments != null) {
			// Segments go out as one JSON string under "segments". If the conversion yields null,
			// the key is dropped and the request is still sent.
			String strSegments = CommonUtils.mapToJson(segments);
			if (strSegments != null)
				params.put("segments", strSegments);
		}
		checkCredentials(params, listener);
	}

	/**
	 * Starts a Rest Api to check user credentials
	 * @param queryParams
	 * @param listener
	 */
	public static void checkCredentials(HashMap queryParams, ApiCallback listener) {
		// This goes through sendRequest. A second call is rejected with -102 while a task with
		// function id 1 is still in RequestStack.requests.
		sendRequest(1, "user/checkcredentials", queryParams, null, listener);
	}

	/**
	 * Performs metho user/create
	 * @param firstName
	 * @param lastName
	 * @param email
	 * @param password
	 * @param facebookId
	 * @param partnerClientId
	 * @param segments
	 * @param listener
	 */
	public static void createUser(String firstName, String lastName, String email, String password, String facebookId, String partnerClientId, HashMap segments, ApiCallback listener) {
		HashMap params = new HashMap();
		if (firstName != null)
			params.put("firstName", firstName);
		if (lastName != null)
			params.put("lastName", lastName);
		if (email != null)
			params.put("email", email);
		if (password != null)
			params.put("pwd", password);
		if (facebookId != null)
			params.put("fbID", facebookId);
		if (partnerClientId != null)
			params.put("partnerClientID", partnerClientId);
		if (segments != null) {
			String strSegments = CommonUtils.mapToJson(segments);
			if (strSegments != null)
				params.put("segments", strSegments);
		}
		createUserRequest(params, listener);
	}

	/**
	 * Starts a Rest Api to create a user
	 * @param queryParams
	 * @param listener
	 */
	public static void createUserRequest(HashMap queryParams, ApiCallback listener) {
		// This is blocking like every sendRequest call, so only one user/create per function id
		// can be in the stack at a time.
		sendRequest(2, "user/create", queryParams, null, listener);
	}

	/**
	 * Performs metho user/edit
	 * @param userToken
	 * @param listener
	 */
	public static void editUser(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		// This is non-blocking, so several user/edit calls may run at once. That differs from
		// calls made through sendRequest.
		executeRequest(8, "user/edit", params, userToken, listener, 20000, false);
	}

	/**
	 * Performs metho user/save
	 * @param userToken
	 * @param firstName
	 * @param lastName
	 * @param phone
	 * @param gender
	 * @param birthdate
	 * @param town
	 * @param facebookId
	 * @param partnerClientId
	 * @param segments
	 * @param listener
	 */
	public static void saveUserFields(String userToken, String firstName, String lastName, String phone, String gender, String birthdate, String town, String facebookId, String partnerClientId, HashMap segments, ApiCallback listener) {
		HashMap params = new HashMap();
		if (firstName != null)
			params.put("firstName", firstName);
		if (lastName != null)
			params.put("lastName", lastName);
		if (phone != null)
			params.put("mobileNumber", phone);
		if (gender != null)
			params.put("gender", gender);
		if (birthdate != null)
			params.put("birthdate", birthdate);
		if (town != null)
			params.put("town", town);
		if (facebookId != null)
			params.put("fbID", facebookId);
		if (partnerClientId != null)
			params.put("partnerClientID", partnerClientId);
		if (segments != null) {
			String strSegments = CommonUtils.mapToJson(segments);
			if (strSegments != null)
				params.put("segments", strSegments);
		}
		saveUser(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save a user
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void saveUser(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(9, "user/save", queryParams, userToken, listener);
	}

	/**
	 * Performs metho user/historyearn
	 * @param userToken
	 * @param listener
	 */
	public static void historyEarns(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		// This is non-blocking, like the other direct executeRequest calls, so repeated history
		// loads are never rejected with -102.
		executeRequest(10, "user/historyearns", params, userToken, listener, 20000, false);
	}

	/**
	 * Performs metho user/historyburn
	 * @param userToken
	 * @param listener
	 */
	public static void historyBurns(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		executeRequest(11, "user/historyburns", params, userToken, listener, 20000, false);
	}

	/**
	 * Performs metho user/setadhesion
	 * @param userToken
	 * @param listener
	 */
	public static void setAdhesion(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		// The token is sent twice: once as a parameter and once as request.userToken.
		if (userToken != null)
			params.put("userToken", userToken);
		sendRequest(4, "user/setadhesion", params, userToken, listener);
	}

	/**
	 * Performs metho user/savepwd
	 * @param userToken
	 * @param oldPassword
	 * @param newPassword
	 * @param confirmPassword
	 * @param listener
	 */
	public static void savePassword(String userToken, String oldPassword, String newPassword, String confirmPassword, ApiCallback listener) {
		HashMap params = new HashMap();
		if (oldPassword != null)
			params.put("oldPwd", oldPassword);
		if (newPassword != null)
			params.put("newPwd", newPassword);
		if (confirmPassword != null)
			params.put("confirmPwd", confirmPassword);
		savePasswordRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save a password
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void savePasswordRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(12, "user/savepwd", queryParams, userToken, listener);
	}

	/**
	 * Performs metho user/renewpwd
	 * @param login
	 * @param listener
	 */
	public static void renewPassword(String login, ApiCallback listener) {
		HashMap params = new HashMap();
		if (login != null)
			params.put("login", login);
		renewPasswordRequest(params, listener);
	}

	/**
	 * Starts a Rest Api to renew a password
	 * @param queryParams
	 * @param listener
	 */
	public static void renewPasswordRequest(HashMap queryParams, ApiCallback listener) {
		sendRequest(13, "user/renewpwd", queryParams, null, listener);
	}

	/**
	 * Performs metho user/checktoken
	 * @param userToken
	 * @param listener
	 */
	public static void checkToken(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		if (userToken != null)
			params.put("userToken", userToken);
		// As with setAdhesion, the token appears both in the parameters and on the request itself.
		sendRequest(14, "user/checktoken", params, userToken, listener);
	}

	/**
	 * Performs metho user/checkFacebookCredentials
	 * @param facebookId
	 * @param partnerClientId
	 * @param segments
	 * @param listener
	 */
	public static void checkFacebookCredentials(String facebookId, String partnerClientId, HashMap segments, ApiCallback listener) {
		HashMap params = new HashMap();
		if (facebookId != null)
			params.put("fbID", facebookId);
		if (partnerClientId != null)
			params.put("partnerClientID", partnerClientId);
		if (segments != null) {
			String strSegments = CommonUtils.mapToJson(segments);
			if (strSegments != null)
				params.put("segments", strSegments);
		}
		checkFacebookRequest(params, listener);
	}

	/**
	 * Starts a Rest Api to check facebook id
	 * @param queryParams
	 * @param listener
	 */
	public static void checkFacebookRequest(HashMap queryParams, ApiCallback listener) {
		sendRequest(7, "user/checkfbcredentials", queryParams, null, listener);
	}

	/**
	 * Performs metho user/history
	 * @param userToken
	 * @param listener
	 */
	public static void getHistory(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		sendRequest(16, "user/history", params, userToken, listener);
	}

	/**
	 * Performs metho user/displaysettings
	 * @param userToken
	 * @param listener
	 */
	public static void getDisplaySettings(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		sendRequest(17, "user/displaysettings", params, userToken, listener);
	}

	/**
	 * Performs metho user/savesettings
	 * @param userToken
	 * @param isNotifPush
	 * @param isNotifMail
	 * @param isNotifSms
	 * @param phone
	 * @param listener
	 */
	public static void saveSettings(String userToken, Boolean isNotifPush, Boolean isNotifMail, Boolean isNotifSms, String phone, ApiCallback listener) {
		HashMap params = new HashMap();
		// These three keys are always put, even when an argument is null. The value sent is
		// whatever boolToFlag returns for it.
		params.put("isNotifPush", CommonUtils.boolToFlag(isNotifPush));
		params.put("isNotifMail", CommonUtils.boolToFlag(isNotifMail));
		params.put("isNotifSMS", CommonUtils.boolToFlag(isNotifSms));
		if (phone != null)
			params.put("mobileNumber", phone);
		saveSettingsRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save user settings
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void saveSettingsRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(18, "user/savesettings", queryParams, userToken, listener);
	}

	/**
	 * Performs metho user/contact
	 * @param userToken
	 * @param comment
	 * @param listener
	 */
	public static void contactSupport(String userToken, String comment, ApiCallback listener) {
		HashMap params = new HashMap();
		if (comment != null)
			params.put("comment", comment);
		contactRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save a contact request
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void contactRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(19, "user/contact", queryParams, userToken, listener);
	}

	/**
	 * Performs metho user/evaluate
	 * 
	 * @param userToken
	 * @param note
	 * @param comment
	 * @param listener
	 */
	public static void evaluate(String userToken, String note, String comment, ApiCallback listener) {
		HashMap params = new HashMap();
		if (comment != null)
			params.put("comment", comment);
		if (note != null)
			params.put("note", note);
		evaluateRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save an evaluation
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void evaluateRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(5, "user/evaluate", queryParams, userToken, listener);
	}

	/**
	 * Performs metho user/savepushtoken
	 * @param userToken
	 * @param pushToken
	 * @param listener
	 */
	public static void savePushToken(String userToken, String pushToken, ApiCallback listener) {
		HashMap params = new HashMap();
		if (pushToken != null)
			params.put("pushToken", pushToken);
		savePushTokenRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save pushtoken
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void savePushTokenRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(6, "user/savepushtoken", queryParams, userToken, listener);
	}

	/**
	 * Performs metho user/clientCheckCredentials
	 * @param login
	 * @param password
	 * @param firstName
	 * @param lastName
	 * @param facebookId
	 * @param partnerClientId
	 * @param oldClientId
	 * @param segments
	 * @param listener
	 */
	public static void clientCheckCredentials(String login, String password, String firstName, String lastName, String facebookId, String partnerClientId, String oldClientId, HashMap segments, ApiCallback listener) {
		HashMap params = new HashMap();
		if (login != null)
			params.put("login", login);
		if (password != null)
			params.put("pwd", password);
		if (firstName != null)
			params.put("firstName", firstName);
		if (lastName != null)
			params.put("lastName", lastName);
		if (partnerClientId != null)
			params.put("partnerClientID", partnerClientId);
		if (oldClientId != null)
			params.put("oldClientID", oldClientId);
		if (facebookId != null)
			params.put("fbID", facebookId);
		if (segments != null) {
			String strSegments = CommonUtils.mapToJson(segments);
			if (strSegments != null)
				params.put("segments", strSegments);
		}
		clientCheckCredentialsRequest(params, listener);
	}

	/**
	 * Starts a Rest Api to create client user
	 * @param queryParams
	 * @param listener
	 */
	public static void clientCheckCredentialsRequest(HashMap queryParams, ApiCallback listener) {
		sendRequest(42, "user/clientcheckcredentials", queryParams, null, listener);
	}

	/**
	 * Performs metho user/clientsave
	 * @param userToken
	 * @param email
	 * @param firstName
	 * @param lastName
	 * @param phone
	 * @param gender
	 * @param birthdate
	 * @param town
	 * @param facebookId
	 * @param partnerClientId
	 * @param segments
	 * @param listener
	 */
	public static void clientSaveUser(String userToken, String email, String firstName, String lastName, String phone, String gender, String birthdate, String town, String facebookId, String partnerClientId, HashMap segments, ApiCallback listener) {
		HashMap params = new HashMap();
		if (email != null)
			params.put("email", email);
		if (firstName != null)
			params.put("firstName", firstName);
		if (lastName != null)
			params.put("lastName", lastName);
		if (phone != null)
			params.put("mobileNumber", phone);
		if (gender != null)
			params.put("gender", gender);
		if (birthdate != null)
			params.put("birthdate", birthdate);
		if (town != null)
			params.put("town", town);
		if (facebookId != null)
			params.put("fbID", facebookId);
		if (partnerClientId != null)
			params.put("partnerClientID", partnerClientId);
		if (segments != null) {
			String strSegments = CommonUtils.mapToJson(segments);
			if (strSegments != null)
				params.put("segments", strSegments);
		}
		clientSaveRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save client user
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void clientSaveRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(43, "user/clientsave", queryParams, userToken, listener);
	}

	/**
	 * Performs metho user/unsubscribe
	 * @param userToken
	 * @param comment
	 * @param listener
	 */
	public static void unsubscribe(String userToken, String comment, ApiCallback listener) {
		HashMap params = new HashMap();
		if (comment != null)
			params.put("comment", comment);
		unsubscribeRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to unsubscribe the user
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void unsubscribeRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(45, "user/unsubscribe", queryParams, userToken, listener);
	}

	/**
	 * Performs metho partner/getprog
	 * @param partnerId
	 * @param partnerSecret
	 * @param versions
	 * @param listener
	 */
	public static void getPartnerProgram(String partnerId, String partnerSecret, APMVersions versions, ApiCallback listener) {
		HashMap params = new HashMap();
		if (partnerId != null)
			params.put("partnerID", partnerId);
		if (partnerSecret != null)
			params.put("partnerSecret", partnerSecret);
		if (versions != null) {
			// Versions are sent only when they serialize to a non-empty string. A null or empty
			// result leaves the key out.
			String versionsJson = versions.getVersionsJsonToStr();
			if (versionsJson != null && versionsJson.length() > 0)
				params.put("versions", versionsJson);
		}
		getPartnerProgramRequest(params, listener);
	}

	/**
	 * Starts a Rest Api to get the partner program
	 * @param queryParams
	 * @param listener
	 */
	public static void getPartnerProgramRequest(HashMap queryParams, ApiCallback listener) {
		sendRequest(20, "partner/getprog", queryParams, null, listener);
	}

	/**
	 * Performs metho partner/initialcheckstore
	 * @param partnerId
	 * @param partnerSecret
	 * @param userToken
	 * @param partnerClientId
	 * @param login
	 * @param classId
	 * @param tagId
	 * @param gmtDate
	 * @param location
	 * @param generosity
	 * @param filterMode
	 * @param versions
	 * @param listener
	 */
	public static void initialCheckStore(String partnerId, String partnerSecret, String userToken, String partnerClientId,  String login, String classId, String tagId, 
			String gmtDate, Location location, APMGenerosity generosity, int filterMode, APMVersions versions, ApiCallback listener) {
		HashMap params = new HashMap();
		if (partnerId != null)
			params.put("partnerID", partnerId);
		if (partnerSecret != null)
			params.put("partnerSecret", partnerSecret);
		if (partnerClientId != null)
			params.put("partnerClientID", partnerClientId);
		if (login != null)
			params.put("login", login);
		if (classId != null)
			params.put("classID", classId);
		if (tagId != null)
			params.put("tagID", tagId);
		if (gmtDate != null)
			params.put("gmtDate", gmtDate);

		// Coordinates become strings before going into the JSON. For example, latitude 1.5 and
		// longitude -2.25 give {"lat":"1.5","long":"-2.25"}. If building the JSON throws, the
		// localisation key is left out and the request still proceeds.
		if (location != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("lat", location.getLatitude()+"");
				jsonObj.put("long", location.getLongitude()+"");
				params.put("localisation", jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// With filterMode 1, getNextTag is omitted entirely. Any other mode sends "true" when a
		// generosity is given and "false" otherwise.
		if (filterMode != 1) {
			if (generosity != null)
				params.put("getNextTag", "true");
			else
				params.put("getNextTag", "false");
		}

		if (versions != null) {
			String versionsJson = versions.getVersionsJsonToStr();
			if (versionsJson != null && versionsJson.length() > 0)
				params.put("versions", versionsJson);
		}

		// The token is not put into params here. initialCheckStoreRequest adds it.
		initialCheckStoreRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to perform initial check store
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void initialCheckStoreRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		// This writes into the caller's map, so a map passed in directly comes back with userToken
		// added. A null map or a null token skips the step.
		if (queryParams != null && userToken != null)
			queryParams.put("userToken", userToken);

		sendRequest(34, "partner/initialcheckstore", queryParams, userToken, listener);
	}

	/**
	 * Performs metho generosity/store
	 * @param userToken
	 * @param partnerId
	 * @param tagId
	 * @param gmtDate
	 * @param location
	 * @param listener
	 */
	public static void storeGenerosity(String userToken, String partnerId, String tagId, String gmtDate, Location location, ApiCallback listener) {
		HashMap params = new HashMap();
		if (partnerId != null)
			params.put("partnerID", partnerId);
		if (tagId != null)
			params.put("tagID", tagId);
		if (gmtDate != null)
			params.put("gmtDate", gmtDate);

		// This follows the same rule as initialCheckStore: values are stringified, and the key is
		// dropped if the JSON fails.
		if (location != null) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("lat", location.getLatitude()+"");
				jsonObj.put("long", location.getLongitude()+"");
				params.put("localisation", jsonObj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		storeGenerosityRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to store generosity
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void storeGenerosityRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		// This is non-blocking, so repeated store calls with function id 22 all go out.
		executeRequest(22, "generosity/store", queryParams, userToken, listener, 20000, false);
	}

	/**
	 * Performs metho generosity/list
	 * @param userToken
	 * @param classId
	 * @param listener
	 */
	public static void listGenerosity(String userToken, String classId, ApiCallback listener) {
		HashMap params = new HashMap();
		if (classId != null)
			params.put("classID", classId);
		listGenerosityRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to list the generosities
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void listGenerosityRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		executeRequest(23, "generosity/list", queryParams, userToken, listener, 20000, false);
	}

	/**
	 * Performs metho generosity/listparam
	 * @param userToken
	 * @param listener
	 */
	public static void listGenerosityParams(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		sendRequest(24, "generosity/listparam", params, userToken, listener);
	}

	/**
	 * Performs metho generosity/save
	 * @param userToken
	 * @param gen
	 * @param listener
	 */
	public static void saveGenerosity(String userToken, APMGenerosity gen, ApiCallback listener) {
		HashMap params = new HashMap();
		// A null generosity still sends generosity/save, just with no parameters.
		if (gen != null) {
			if (gen.getTagID() != null)
				params.put("tagID", gen.getTagID());
			if (gen.getClassID() != null)
				params.put("classID", gen.getClassID());
			// Numeric fields are sent as strings; for example, a value of 5 becomes "5".
			if (gen.getGenerosityValue() != null)
				params.put("generosityValue", gen.getGenerosityValue()+"");
			if (gen.getTagLabel() != null)
				params.put("tagLabel", gen.getTagLabel());
			if (gen.getGenerosityFrequence() != null)
				params.put("generosityFrequence", gen.getGenerosityFrequence()+"");
			// The ceiling goes out under the key "generosityPlafond", and the deeplink below goes
			// under "generosityUrl".
			if (gen.getGenerosityCeiling() != null)
				params.put("generosityPlafond", gen.getGenerosityCeiling()+"");
			if (gen.getGenerosityDeeplinkUrl() != null)
				params.put("generosityUrl", gen.getGenerosityDeeplinkUrl());
		}
		saveGenerosityRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to save a generosity
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void saveGenerosityRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(25, "generosity/save", queryParams, userToken, listener);
	}

	/**
	 * Performs metho generosity/remove
	 * @param userToken
	 * @param gen
	 * @param listener
	 */
	public static void removeGenerosity(String userToken, APMGenerosity gen, ApiCallback listener) {
		HashMap params = new HashMap();
		// A null generosity sends generosity/remove with an empty map.
		if (gen != null) {
			if (gen.getTagID() != null)
				params.put("tagID", gen.getTagID());
			if (gen.getClassID() != null)
				params.put("classID", gen.getClassID());
		}
		removeGenerosityRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to remove a generosity
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void removeGenerosityRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(26, "generosity/remove", queryParams, userToken, listener);
	}

	/**
	 * Performs metho gift/categorylist
	 * @param userToken
	 * @param listener
	 */
	public static void giftCategoryList(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		sendRequest(32, "gift/categorylist", params, userToken, listener);
	}

	/**
	 * Performs metho gift/list
	 * @param userToken
	 * @param categId
	 * @param amount
	 * @param partnerId
	 * @param listener
	 */
	public static void listGifts(String userToken, String categId, String amount, String partnerId, ApiCallback listener) {
		HashMap params = new HashMap();
		if (categId != null)
			params.put("categID", categId);
		if (amount != null)
			params.put("amount", amount);
		if (partnerId != null)
			params.put("partnerID", partnerId);

		listGiftsRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to list gifts
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void listGiftsRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		executeRequest(30, "gift/list", queryParams, userToken, listener, 20000, false);
	}

	/**
	 * Performs metho gift/checkavailability
	 * @param userToken
	 * @param giftId
	 * @param listener
	 */
	public static void checkGiftAvailability(String userToken, String giftId, ApiCallback listener) {
		HashMap params = new HashMap();
		if (giftId != null)
			params.put("giftID", giftId);
		checkGiftAvailabilityRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to check availability
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void checkGiftAvailabilityRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		sendRequest(31, "gift/checkavailability", queryParams, userToken, listener);
	}

	/**
	 * Performs metho gift/view
	 * @param userToken
	 * @param giftId
	 * @param listener
	 */
	public static void viewGift(String userToken, Integer giftId, ApiCallback listener) {
		HashMap params = new HashMap();
		// The Integer is turned into text, so 42 is sent as "42". A null id omits giftID.
		if (giftId != null)
			params.put("giftID", giftId+"");
		viewGiftRequest(userToken, params, listener);
	}

	/**
	 * Starts a Rest Api to get the view gift
	 * @param userToken
	 * @param queryParams
	 * @param listener
	 */
	public static void viewGiftRequest(String userToken, HashMap queryParams, ApiCallback listener) {
		executeRequest(33, "gift/view", queryParams, userToken, listener, 20000, false);
	}

	/**
	 * Requests a static page (1 to 10); other values send nothing
	 * @param pageType
	 * @param listener
	 */
	public static void openPage(int pageType, ApiCallback listener) {
		HashMap params = new HashMap();

		// Each page type has its own function id. Different pages may load together, but the same
		// page requested twice while pending is rejected with -102. A pageType outside 1–10 sends
		// no request and never calls the listener.
		if (pageType == APMServicesConfig.APM_SHOW_PAGE_CNIL)
			sendRequest(36, "page/cnil", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_CGU)
			sendRequest(37, "page/cgu", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_MENTIONS)
			sendRequest(38, "page/mention", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_HELPER)
			sendRequest(39, "page/helper", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_TUTO)
			sendRequest(40, "page/tutorial", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_INTERSTITIAL)
			sendRequest(41, "page/interstitial", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_APP_ONBOARDING)
			sendRequest(47, "page/apponboarding", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_APP_MENTION)
			sendRequest(48, "page/appmention", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_APP_TUTORIAL)
			sendRequest(49, "page/apptutorial", params, null, listener);
		else if (pageType == APMServicesConfig.APM_SHOW_PAGE_APP_INTERSTITIAL)
			sendRequest(50, "page/appinterstitial", params, null, listener);
	}

	/**
	 * Displays statistic for generosity
	 * @param userToken
	 * @param generosityId
	 * @param tagId
	 * @param listener
	 */
	public static void displayGenerosityStat(String userToken, String generosityId, String tagId, ApiCallback listener) {
		HashMap params = new HashMap();
		if (generosityId != null)
			params.put("generosityID", generosityId);
		if (tagId != null)
			params.put("tagID", tagId);
		// Statistics go through postRequest: function -1, no duplicate check, and the parameters
		// are logged first.
		postRequest("statistic/generositydisplay", params, userToken, listener);
	}

	/**
	 * Displays statistic for gift
	 * @param userToken
	 * @param giftId
	 * @param giftLabel
	 * @param listener
	 */
	public static void displayGiftStat(String userToken, String giftId, String giftLabel, ApiCallback listener) {
		HashMap params = new HashMap();
		if (giftId != null)
			params.put("giftID", giftId);
		if (giftLabel != null)
			params.put("giftLabel", giftLabel);
		postRequest("statistic/giftdisplay", params, userToken, listener);
	}

	/**
	 * Performs a post Rest Api request
	 * @param method
	 * @param queryParams
	 * @param userToken
	 * @param listener
	 */
	public static void postRequest(String method, HashMap queryParams, String userToken, ApiCallback listener) {
		// This logs the full parameter map together with the method name.
		CommonUtils.log(method + " : " + queryParams);
		executeRequest(-1, method, queryParams, userToken, listener, 20000, false);
	}

	/**
	 * Gets the store list
	 * @param userToken
	 * @param listener
	 */
	public static void listStores(String userToken, ApiCallback listener) {
		HashMap params = new HashMap();
		sendRequest(46, "store/list", params, userToken, listener);
	}

	/**
	 * Requests an APM services url
	 * @param url
	 * @param listener
	 */
	public static void requestUrl(String url, ApiCallback listener) {
		// This sends the url as given with output format 0, so the listener receives the response
		// unparsed. No duplicate check applies.
		sendRawRequest(-1, url, null, listener);
	}

	/**
	 * Starts a Rest Api request
	 * @param function
	 * @param method
	 * @param queryParams
	 * @param userToken
	 * @param listener
	 */
	private static void sendRequest(int function, String method, HashMap queryParams, String userToken, ApiCallback listener) {
		// Every call routed here gets a 20000 ms timeout and the duplicate check on function id.
		executeRequest(function, method, queryParams, userToken, listener, 20000, true);
	}

	/**
	 * Prepares and executes a Rest Api request
	 * @param function
	 * @param method
	 * @param queryParams
	 * @param userToken
	 * @param listener
	 * @param timeout
	 * @param blocking
	 */
	private static void executeRequest(int function, String method, HashMap queryParams, String userToken, ApiCallback listener, int timeout, boolean blocking) {
		ApiRequest request = new ApiRequest();

		request.function = function;
		request.method = method;
		request.listener = listener;
		request.timeOut = timeout;
		// handleResponse only acts on formatOut 0 or 2. With 2, the body is parsed into a
		// JSONObject before onSuccess.
		request.formatIn = 3; // format IN
		request.formatOut = 2; // format OUT
		// No separator is added between the base url and the version, so the base url must end
		// with one. For method user/edit, the url ends in 2.0/user/edit.
		request.url = APMServicesImpl.getInstance().getBaseUrl() + APMServicesConfig.APM_API_VERSION + "/" + method;
		request.userToken = userToken;
		request.sendMode = 2;

		// The network is checked before the duplicate check, so an offline call reports -100 even
		// if the same function is already in the stack.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.log("no internet connection");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_NO_NETWORK, "no internet connection");
			return;
		}

		// Matching uses the function id only. Two calls with different parameters but the same id
		// still block each other.
		if (blocking && hasPendingRequest(function)) {
			CommonUtils.log("function is already loading...");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_SERVICE_LOADING, "function is already loading...");
			return;
		}

		// inData is set only after both checks pass. A request handed to onError by those checks
		// therefore carries null inData.
		request.inData = queryParams; // in map key/value

		executeTask(request);
	}

	/**
	 * Starts a rest Url request
	 * @param function
	 * @param url
	 * @param userToken
	 * @param listener
	 */
	private static void sendRawRequest(int function, String url, String userToken, ApiCallback listener) {
		sendUrlRequest(function, url, userToken, listener, 0);
	}

	/**
	 * This variant uses a direct url: method stays null, formatIn stays 0, and sendMode is 1
	 * instead of 2.
	 */
	private static void sendUrlRequest(int function, String url, String userToken, ApiCallback listener, int format) {
		ApiRequest request = new ApiRequest();

		request.function = function;
		request.listener = listener;
		request.timeOut = 20000;
		request.formatOut = format; // format out

		request.url = url; // direct url
		request.userToken = userToken;
		request.sendMode = 1;

		// A null or empty url fails with -108 before the network is checked.
		if (request.url == null || request.url.equals("")) {
			CommonUtils.log("url http invalid...");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_URL_HTTP_INVALID, "url http invalid...");

			return;
		}

		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.log("no internet connection");
			notifyError(request, APMServicesConfig.APM_EXCEPTION_NO_NETWORK, "no internet connection");
			return;
		}

		executeTask(request);
	}

	private static void executeTask(ApiRequest request) {
		ApiRequestTask task = new ApiRequestTask();
		// From API 11, AsyncTask.execute runs tasks one after another. The thread-pool executor
		// lets requests run in parallel instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request); 
		} else {
			task.execute(request); 
		}
	}

	/**
	 * Triggers an error to the listener
	 * @param request
	 * @param error_code
	 * @param error_message
	 */
	public static void notifyError(ApiRequest request, int error_code, String error_message) {
		// Without a listener, errors are dropped silently.
		if (request.listener != null)
			request.listener.onError(request, new APMException(error_code, error_message));
	}

	/**
	 * This dispatches a finished request to its listener. Nothing happens when the listener is
	 * null. A formatOut other than 0 or 2 never reaches the listener at all.
	 */
	public static void handleResponse(ApiRequest request) {
		if (request.listener != null) {
			// Any HTTP status other than 200 becomes the error code itself; for example, a 404 is
			// reported as error 404.
			if (request.responseCode != HttpURLConnection.HTTP_OK)
				notifyError(request, request.responseCode, "an unknown error occured");
			else {
				if (request.formatOut == 0) {
					try {
						// Exceptions thrown by onSuccess are caught and printed here.
						request.listener.onSuccess(request);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (request.formatOut == 2) {    
					JSONObject output = null;
					try {
						// outData must be a String holding a JSON object. Anything else, including
						// null, ends in error -101.
						output = new JSONObject((String)request.outData);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (output == null) {
						notifyError(request, APMServicesConfig.APM_EXCEPTION_UNKNOWN_ERROR, "an unknown error occured");
					} else {
						int errorCode = APMServicesConfig.APM_EXCEPTION_NO_ERROR;
						try {
							// A missing or non-integer errorCode counts as 0, which is treated as
							// success. A missing errorMsg stays null.
							errorCode = output.getInt("errorCode");
						} catch (Exception e) {
						}

						String errorMsg = null;
						try {
							errorMsg = (String)output.get("errorMsg");
						} catch (Exception e) {
						}

						if (errorCode == APMServicesConfig.APM_EXCEPTION_NO_ERROR) {
							// Listeners then read outData as the parsed JSONObject, not as the
							// original string.
							request.outData = output;
							request.listener.onSuccess(request);	// ok !
						} else {
							notifyError(request, errorCode, errorMsg);
						}
					}
				}
			}
		}
	}

	/**
	 * This reports whether any task in RequestStack.requests carries the same function id. Null
	 * tasks and tasks without a request are skipped.
	 */
	private static boolean hasPendingRequest(int function) {
		for (int i = 0; i < RequestStack.requests.size(); i++) {
			ApiRequestTask task = RequestStack.requests.get(i);

			if (task != null && task.request != null) {
				if (task.request.function == function)
					return true;
			}
		}

		return false;
	}
}
