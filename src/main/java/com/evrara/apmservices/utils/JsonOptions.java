/*
 * Reads typed values from a JSONObject with a fallback, returning the caller's default when the
 * key is absent or the value cannot be read as the wanted type; every exception is printed and
 * swallowed. optModels turns a JSON array into the list wrapper that matches a model class.
 */
package com.evrara.apmservices.utils;

import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGenerosity;
import com.evrara.apmservices.model.APMGift;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.model.howworks.APMHowWorks;
import com.evrara.apmservices.model.howworks.APMListHowWorks;
import com.evrara.apmservices.model.status.APMUserStatus;
import com.evrara.apmservices.model.status.APMUserStatuses;
import com.evrara.apmservices.model.walkthrough.APMWalkthrough;
import com.evrara.apmservices.model.walkthrough.APMWalkthroughs;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonOptions {
	
	public static boolean optBoolean(JSONObject jsonObject, String key, boolean bDefaultValue) {
		boolean bResult = bDefaultValue;
		// The key's presence is checked first, so a missing key returns the default without an
		// exception.
		if (jsonObject.has(key)) {
			try {
				Object oResult = jsonObject.get(key);
				if (oResult != null) { 
					// "1", 1 and true are all true.
					String sResult = oResult.toString();
					// Any other present value, such as 0, "yes" or false, gives false rather than
					// the default.
					bResult = sResult.equals("1") || sResult.equals("true");
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bResult;
	}
	
	public static int optInt(JSONObject jsonObject, String key, int iDefaultValue) {
		int iResult = iDefaultValue;
		if (jsonObject.has(key)) {
			try {
				Object oResult = jsonObject.get(key);
				if (oResult != null) { 
					// Strings are parsed, e.g. "42" gives 42, and numbers are truncated, e.g. 3.9
					// gives 3. A non-numeric string or a non-number value throws and leaves the
					// default.
					if (oResult instanceof String) {
						String sResult = (String) oResult;
						iResult = Integer.parseInt(sResult);
					}
					else {
						iResult = ((Number) oResult).intValue();
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return iResult;
	}
	
	public static double optDouble(JSONObject jsonObject, String key, double dDefaultValue) {
		double dResult = dDefaultValue;
		if (jsonObject.has(key)) {
			try {
				Object oResult = jsonObject.get(key);
				if (oResult != null) { 
					// The value is expected as a string, e.g. "2.5" gives 2.5; a failed cast or
					// parse leaves the default.
					String sResult = (String) oResult;
					dResult = Double.parseDouble(sResult);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return dResult;
	}
	
	public static Object optObject(JSONObject jsonObject, String key, Object oDefaultValue) {
		Object oResult = oDefaultValue;
		if (jsonObject.has(key)) {
			try {
				// Returns the raw stored value of whatever type, so callers must cast it
				// themselves.
				oResult = jsonObject.get(key);
				if (oResult == null) {
					oResult = oDefaultValue;
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return oResult;
	}
	
	
	public static String optString(JSONObject jsonObject, String key, String sDefaultValue) {
		String sResult = sDefaultValue;
		if (jsonObject.has(key)) {
			try {
				Object oResult = jsonObject.get(key);
				if (oResult != null) { 
					// Non-string values such as numbers or booleans keep the default rather than
					// being converted.
					if (oResult instanceof String) {
						sResult = (String) oResult;
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sResult;
	}
	
	
	public static Object optModels(JSONObject jsonObject, String key, Object oDefaultValue, Class<?> cls) {
		Object oResult = oDefaultValue;
		if (jsonObject.has(key)) {
			try {
				Object oValue = jsonObject.get(key);
				if (oValue != null) {
					// A value that is not a JSONArray fails the cast and the default is returned.
					JSONArray jsonArray = (JSONArray) oValue;
					// The class is matched by simple name: APMGenerosity gives APMGenerosities,
					// APMGift gives APMGifts, APMHowWorks gives APMListHowWorks, APMWalkthrough
					// gives APMWalkthroughs and APMUserStatus gives APMUserStatuses. Any other
					// class leaves the default.
					if (cls.getSimpleName().equals(APMGenerosity.class.getSimpleName())) {
						APMGenerosities listModel = new APMGenerosities();
						listModel.initWithJSONArray(jsonArray);
						oResult = listModel;
					}
					else if (cls.getSimpleName().equals(APMGift.class.getSimpleName())) {
						APMGifts listModel = new APMGifts();
						listModel.initWithJSONArray(jsonArray);
						oResult = listModel;
					}
					else if (cls.getSimpleName().equals(APMHowWorks.class.getSimpleName())) {
						APMListHowWorks listModel = new APMListHowWorks();
						listModel.initWithJSONArray(jsonArray);
						oResult = listModel;
					}
					else if (cls.getSimpleName().equals(APMWalkthrough.class.getSimpleName())) {
						APMWalkthroughs listModel = new APMWalkthroughs();
						listModel.initWithJSONArray(jsonArray);
						oResult = listModel;
					}
					else if (cls.getSimpleName().equals(APMUserStatus.class.getSimpleName())) {
						APMUserStatuses listModel = new APMUserStatuses();
						listModel.initWithJSONArray(jsonArray);
						oResult = listModel;
					}
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		return oResult;
	}

}
