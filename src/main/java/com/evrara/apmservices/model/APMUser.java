/*
 * Serializable user model, filled and later refreshed by merging JSON replies field by field in
 * initWithJSONObject. Keys a reply omits keep their earlier values, so repeated merges build on
 * each other. The counters start at 0 rather than null. isConnected looks only at the token.
 * Segment comparison turns both sides into text, so maps whose values differ only in type compare
 * equal.
 */
package com.evrara.apmservices.model;

import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * User account read from a web service JSON object (or from the host's JSON, which uses the same
 * keys). A user counts as connected once it has a non-empty token.
 */
public class APMUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userToken;			//	Session token, sent as Bearer
	private String email;
	private String password;
	private String firstName;
	private String lastName;
	private String mobileNumber;
	private Integer gender;				//	1: Mme, 2: M (APMServicesConfig)
	private Date birthDate;
	private String town;
	private String facebookID;
	private String partnerClientID;		//	User ID in the partner's own system
	private HashMap segments;			//	Partner segments, sent back with each request
	private boolean isAdmin;			//	true when the "isAdmin" flag is "1"

	/**
	 * Counters start at 0 so their getters return a number before any reply, and each later merge
	 * falls back to the current value.
	 */
	private Integer status = 0;			//	Identifiant of the user's status
	private Integer userBalance = 0;
	private Integer userObsoleteBalance = 0;
	private Integer totalEarn = 0;

	public APMUser() { }

	/**
	 * Merges a reply into this user: each key is read in its own try, so a missing key, a value of
	 * another type or an unparsable value leaves only that field unchanged. Text numbers must
	 * arrive as strings ("gender"); the balances, status and total earn accept a number or a
	 * string. The birth date is "dd/MM/yyyy". A null object changes nothing.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject) {
		if (p_jsonObject != null)
		{
			try { this.userToken = (String) p_jsonObject.get("userToken"); } catch (Exception e) {}
			try { this.email = (String) p_jsonObject.get("email"); } catch (Exception e) {}
			try { this.password = (String) p_jsonObject.get("pwd"); } catch (Exception e) {}
			try { this.firstName = (String) p_jsonObject.get("firstName"); } catch (Exception e) {}
			try { this.lastName = (String) p_jsonObject.get("lastName"); } catch (Exception e) {}
			try { this.mobileNumber = (String) p_jsonObject.get("mobileNumber"); } catch (Exception e) {}
			try { this.gender = Integer.parseInt((String) p_jsonObject.get("gender")); } catch (Exception e) {}
			// A missing key throws and keeps the old date, but parseDate returns null for text
			// that does not match, and that null is assigned; e.g. "1990-12-31" leaves birthDate
			// null.
			try { this.birthDate = CommonUtils.parseDate((String) p_jsonObject.get("birthdate"), "dd/MM/yyyy"); } catch (Exception e) {}
			try { this.town = (String) p_jsonObject.get("town"); } catch (Exception e) {}
			try { this.facebookID = (String) p_jsonObject.get("fbID"); } catch (Exception e) {}
			try { this.partnerClientID = (String) p_jsonObject.get("partnerClientID"); } catch (Exception e) {}
			// An object, or a string holding one
			try { this.segments = CommonUtils.stringToMap(p_jsonObject.get("segments").toString()); } catch (Exception e) {}
			// Only the string "1" gives true and "0" gives false; a missing key or the number 1
			// fails the cast and leaves the flag as it was.
			try { this.isAdmin = ((String) p_jsonObject.get("isAdmin")).equals("1"); } catch (Exception e) {}

			// The current value is passed as the fallback, so a reply without "status" keeps the
			// status from an earlier merge.
			this.status = JsonOptions.optInt(p_jsonObject, "status", this.status);
			this.userBalance = JsonOptions.optInt(p_jsonObject, "userBalance", this.userBalance);
			this.userObsoleteBalance = JsonOptions.optInt(p_jsonObject, "userObsoleteBalance", this.userObsoleteBalance);
			this.totalEarn = JsonOptions.optInt(p_jsonObject, "totalEarn", this.totalEarn);
		}
	}

	public boolean isConnected() {
		// null and an empty token both count as not connected, so setting either one ends the
		// connection as far as this check is concerned.
		return userToken != null && !userToken.equals("");
	}

	/**
	 * Compares the segments as text, so {"age":30} matches the stored {"age":"30"}. No segments
	 * and an empty map are the same.
	 */
	public boolean isSameSegments(HashMap otherSegments) {
		HashMap mine = segments != null ? segments : new HashMap();
		HashMap others = otherSegments != null ? otherSegments : new HashMap();
		// Equal sizes plus every key of the other map present here with the same text means equal;
		// e.g. mine {age:"30"} against {age:30} compares "30" with "30".
		if (mine.size() != others.size())
			return false;
		for (Object key : others.keySet()) {
			// String.valueOf turns a null value into "null", so a null value matches only another
			// null or the text "null".
			if (!mine.containsKey(key) || !String.valueOf(mine.get(key)).equals(String.valueOf(others.get(key))))
				return false;
		}
		return true;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public Integer getGender() {
		return gender;
	}

	/**
	 * The gender as sent in requests, null when unknown.
	 */
	public String getGenderString() {
		return gender != null ? gender.toString() : null;
	}

	public Date getBirthDate() {
		return birthDate;
	}

	/**
	 * "dd/MM/yyyy", null when no date is set.
	 */
	public String getBirthDateString() {
		return CommonUtils.formatDate(birthDate, "dd/MM/yyyy");
	}

	public String getTown() {
		return town;
	}

	public String getFacebookID() {
		return facebookID;
	}

	public String getPartnerClientID() {
		return partnerClientID;
	}

	public void setPartnerClientID(String partnerClientID) {
		this.partnerClientID = partnerClientID;
	}

	public HashMap getSegments() {
		return segments;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getUserBalance() {
		return userBalance;
	}

	public void setUserBalance(Integer userBalance) {
		this.userBalance = userBalance;
	}

	public Integer getUserObsoleteBalance() {
		return userObsoleteBalance;
	}

	public void setUserObsoleteBalance(Integer userObsoleteBalance) {
		this.userObsoleteBalance = userObsoleteBalance;
	}

	public Integer getTotalEarn() {
		return totalEarn;
	}

	public void setTotalEarn(Integer totalEarn) {
		this.totalEarn = totalEarn;
	}
}
