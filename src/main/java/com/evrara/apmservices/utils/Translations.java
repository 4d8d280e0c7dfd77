/*
 * Resolves display strings from per-language maps received from the server, falling back to the
 * app's string resources and finally to the key itself. parseTranslations builds and persists the
 * maps, and loadTranslations reads them back from the same file. selectLanguage must run after
 * either one to pick the map that getLocalizedString reads. All of them use the context held by
 * AppContext, so it must be set first.
 */
package com.evrara.apmservices.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.TypedValue;

import com.evrara.apmservices.model.APMProg;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Translations {
	
	private static Translations instance;
	
	/**
	 * Maps each language code to a key/value map; null until loaded or parsed.
	 */
	private HashMap<String, HashMap> translations;
	/**
	 * Map chosen by selectLanguage; while it is null, every lookup goes straight to resources.
	 */
	private HashMap<String, String> currentLanguage;
	
	public static Translations getInstance(){
		if(instance == null) {
			instance = new Translations();
		}
		return instance;
	}
	
	@SuppressWarnings("unchecked")
	public void loadTranslations() {
		// Translations
		translations = (HashMap<String, HashMap>) CommonUtils.readObject(AppContext.getInstance().getContext(), "apps_miles_file_traductions_sdk");
	}
	
	public String getLocalizedString(String key) {
		String localizedString = null;
			
		if (currentLanguage != null) {
			String serverString = currentLanguage.get(key);
			if (serverString != null) {
				localizedString = serverString;
				CommonUtils.log("BO localized key : [" + key + "], value : [" + localizedString + "]", Log.INFO);
			}
		}
			
		if (localizedString == null) {
			String resourceString = null;

			try {
				Context context = AppContext.getInstance().getContext();

				Resources resources = context.getResources();

				// look up the string resource of the application by its key name
				int id = resources.getIdentifier(key, "string", context.getPackageName());

				TypedValue value = new TypedValue();
				// Resolving references follows a string that points at another resource to its
				// final id.
				resources.getValue(id, value, true);

				resourceString = resources.getString(value.resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (resourceString != null) {
				localizedString = resourceString;
				CommonUtils.log("LOCAL localized key : [" + key + "], value : [" + localizedString + "]", Log.INFO);
			}
		}
			
		if (localizedString == null) {
			CommonUtils.log("No value for key : " + key, Log.ERROR, true);
			// Returning the key means callers never receive null.
			localizedString = key;
		}
			
		return localizedString;
	}
	
	public void parseTranslations(JSONObject jsonTranslations) {
		if (jsonTranslations.isNull("traductions") == false) {
			try {
				// The traductions field holds a string encoding a map of language codes to
				// strings, and each of those is parsed again into a key/value map; languages that
				// fail to parse are skipped.
				HashMap<String, String> hashmapTranslations = CommonUtils.stringToMap(jsonTranslations.getString("traductions"));
				if (hashmapTranslations != null) {
					HashMap<String, HashMap> hashmapAllTranslations = new HashMap<String, HashMap>();
					
					Set<String> listKeyLanguages = hashmapTranslations.keySet();
					for (String languageKey : listKeyLanguages) {
						HashMap<String, String> currentHashmap = CommonUtils.stringToMap(hashmapTranslations.get(languageKey));
						if (currentHashmap != null) {
							hashmapAllTranslations.put(languageKey, currentHashmap);
						}
					}
					// The existing translations and the saved file are replaced only when at least
					// one language parsed; currentLanguage is not changed here.
					if (hashmapAllTranslations.size() > 0) {
						// Save this for further uses
						this.translations = hashmapAllTranslations;
						
						CommonUtils.writeObject(AppContext.getInstance().getContext(), "apps_miles_file_traductions_sdk", this.translations, Context.MODE_PRIVATE);
					}
				}
			} 
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void selectLanguage(APMProg currentProg) {
		// Load proper string map
		if (translations != null) {
			HashMap<String, String> wantedLanguageStrings = null;
			
			// Langue du téléphone
			String phoneLanguage = CommonUtils.getLanguage(AppContext.getInstance().getContext());
			if (phoneLanguage != null) {
				// The phone language is lowercased, but the program default below is matched as
				// given.
				phoneLanguage = phoneLanguage.toLowerCase();
				if (translations.containsKey(phoneLanguage) == true) {
					CommonUtils.log("Get BO languages with phone's language : " + phoneLanguage, Log.DEBUG, true);
					wantedLanguageStrings = translations.get(phoneLanguage);
				}
			}

			// Langue par défaut du programme
			if (wantedLanguageStrings == null && currentProg != null) {
				String sDefaultLanguage = currentProg.getDefaultLanguage();
				if (sDefaultLanguage != null && translations.containsKey(sDefaultLanguage) == true) {
					CommonUtils.log("Get BO languages with default language : " + sDefaultLanguage, Log.DEBUG, true);
					wantedLanguageStrings = translations.get(sDefaultLanguage);
				}
			}
			
			if (wantedLanguageStrings == null) {
				CommonUtils.log("Get BO languages with \"" + "fr" + "\"", Log.WARN, true);
				// The last resort is the fr map; if that is also missing, currentLanguage becomes
				// null.
				wantedLanguageStrings = translations.get("fr");
			}
			this.currentLanguage = wantedLanguageStrings;
		}
	}

}
