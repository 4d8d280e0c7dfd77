/*
 * Models one category read from a JSON object: a numeric ID and a label. Each key is read on its
 * own, and failures are ignored.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

public class APMCategory implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Integer categID;
	private String categoryLabel;
	
	public APMCategory()
	{
		
	}
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			// The ID must arrive as a numeric string such as "7". A JSON number or non-numeric
			// text leaves categID unchanged.
			try{this.categID = Integer.parseInt((String) json.get("categID"));				}catch (Exception e) {}
			try{this.categoryLabel = (String) json.get("categoryLabel");					}catch (Exception e) {}		
		}
	}

	public Integer getCategID() {
		return categID;
	}

	public void setCategID(Integer categID) {
		this.categID = categID;
	}

	public String getCategoryLabel() {
		return categoryLabel;
	}

	public void setCategoryLabel(String categoryLabel) {
		this.categoryLabel = categoryLabel;
	}	
}
