/*
 * Builds a list of generosities, either from the "generosities" array of a JSON object or from a
 * bare JSON array. Both paths parse each element with APMGenerosity.initWithJSONObject. On failure
 * they stop, keep what was added and print the stack trace.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMGenerosities extends ArrayList<APMGenerosity> implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public APMGenerosities()
	{
		
	}
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			try {
				JSONArray arrayJson = json.getJSONArray("generosities");

				for(int i = 0 ; i < arrayJson.length(); i++)
				{
					APMGenerosity generosity = new APMGenerosity();
					generosity.initWithJSONObject(arrayJson.getJSONObject(i));
					this.add(generosity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * A null array throws NullPointerException at length(). The catch below handles it and leaves
	 * the list unchanged.
	 */
	public void initWithJSONArray(JSONArray arrayJson)
	{
		try {
			for(int i = 0 ; i < arrayJson.length(); i++)
			{
				APMGenerosity generosity = new APMGenerosity();
				generosity.initWithJSONObject(arrayJson.getJSONObject(i));
				this.add(generosity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
