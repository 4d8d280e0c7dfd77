/*
 * Builds the category list from the JSON array under the key "categorie", one APMCategory per
 * element. Any failure stops the loop, keeps the categories already added and prints the stack
 * trace.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class APMCategories extends ArrayList<APMCategory> implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public APMCategories()
	{
		
	}	
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			try {
                JSONArray arrayJson = json.getJSONArray("categorie");
					
					for(int i = 0 ; i < arrayJson.length(); i++)
					{
						APMCategory category = new APMCategory();
						category.initWithJSONObject(arrayJson.getJSONObject(i));
						this.add(category);
					}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}		
	}
}
