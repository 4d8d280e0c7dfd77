/*
 * Lazily created singleton over one SharedPreferences file holding the partner level and three
 * flags. init binds the file; each getter then reads its key with a fixed default, and each setter
 * writes the key with apply.
 */
package com.evrara.apmservices.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Services settings kept in the "shared_preference_apmservices" preferences. init must be called
 * before any getter or setter.
 */
public class SdkPreferences {

	/**
	 * Package-private so that DataVersionChecker keeps its dataVersion key in this same file.
	 */
	static final String PREFERENCES_NAME = "shared_preference_apmservices";

	private static SdkPreferences instance;
	private SharedPreferences preferences;

	public static SdkPreferences getInstance(){
		if(instance == null) {
			instance = new SdkPreferences();
		}
		return instance;
	}

	public void init(Context context) {
		// Until this runs, preferences is null and every getter or setter throws
		// NullPointerException.
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * 3 (premium) until a program reply sets it.
	 */
	public int getPartnerLevel() {
		// A level set by setPartnerLevel replaces this default from then on.
		return preferences.getInt("partnerLevel", 3);
	}

	public void setPartnerLevel(int partnerLevel) {
		// apply writes to disk in the background, but getters on the same SharedPreferences see
		// the new value at once.
		preferences.edit().putInt("partnerLevel", partnerLevel).apply();
	}

	public boolean isServicesOnError() {
		// Reads false while the key has never been written.
		return preferences.getBoolean("servicesOnError", false);
	}

	public void setServicesOnError(boolean servicesOnError) {
		preferences.edit().putBoolean("servicesOnError", servicesOnError).apply();
	}

	public boolean isServerDebugMode() {
		return preferences.getBoolean("serverDebugMode", false);
	}

	public void setServerDebugMode(boolean serverDebugMode) {
		preferences.edit().putBoolean("serverDebugMode", serverDebugMode).apply();
	}

	/**
	 * True once the how-it-works screen was shown.
	 */
	public boolean isHowWorks() {
		return preferences.getBoolean("howWorks", false);
	}

	public void setHowWorks(boolean howWorks) {
		preferences.edit().putBoolean("howWorks", howWorks).apply();
	}
}
