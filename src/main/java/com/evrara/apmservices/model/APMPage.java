/*
 * Serializable model of a static page with a title and an HTML body. It is filled from JSON by
 * casting each value to String, so a value of another type is skipped, not converted.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Static page (terms, help, tutorial...) read from an element of the "pages" array.
 */
public class APMPage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String label;		//	Title of the page
	private String content;		//	HTML content of the page

	public APMPage() { }

	/**
	 * A missing or non-string key leaves its field unchanged. A null object changes nothing.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject) {
		if (p_jsonObject != null)
		{
			// get throws for a missing key and the cast throws for a non-string; the empty catch
			// swallows both, so the field keeps its previous value.
			try { this.label = (String) p_jsonObject.get("label"); } catch (Exception e) {}
			try { this.content = (String) p_jsonObject.get("content"); } catch (Exception e) {}
		}
	}

	public String getLabel() {
		return label;
	}

	public String getContent() {
		return content;
	}
}
