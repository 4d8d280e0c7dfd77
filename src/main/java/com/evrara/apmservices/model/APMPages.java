/*
 * List of APMPage read from the "pages" array of a response object, one new page per element, kept
 * in array order.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMPages extends ArrayList<APMPage> implements Serializable {

	private static final long serialVersionUID = 1L;

	public APMPages() { }
	
	/**
	 * A null object or a missing "pages" key adds nothing; entries are appended to any existing
	 * contents, and a failure midway keeps the pages added so far.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject) {
		if (p_jsonObject != null)
		{
			try 
			{
				JSONArray pagesData = p_jsonObject.getJSONArray("pages");
		      for (int i = 0; i < pagesData.length(); i++) 
		      {
		    	  APMPage page = new APMPage();
		    	  page.initWithJSONObject(pagesData.getJSONObject(i));
		    	  this.add(page);
		      }
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}			
		}
	}
}
