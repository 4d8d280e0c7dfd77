/*
 * Holds one frequency: a label and an offset read from JSON, plus a position. The position is not
 * read here; it is set by the caller, which APMFrequencies does from the JSON key.
 */
package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

public class APMFrequency implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Integer position;
	private String label;
	private String offset;
	
	public APMFrequency()
	{
		
	}
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			try{this.label = (String) json.get("label");			}catch (Exception e) {}
			try{this.offset = (String) json.get("offset");			}catch (Exception e) {}		
		}
	}

	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}

	public String getLabel() {
		return label;
	}	
	
	
}
