/*
 * Models one earn entry read from a JSON object: ID, date, partner label, label and value. Each
 * key is read in its own try, so a missing or mistyped key leaves only that field unchanged. The
 * date is parsed and formatted with the dd/MM/yyyy pattern, and toString prints every field on its
 * own line.
 */
package com.evrara.apmservices.model;

import com.evrara.apmservices.utils.CommonUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class APMEarn implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Integer earnID;
	private Date earnDate;
	private String partnerLabel;
	private String label;
	private Integer value;
	
	public APMEarn()
	{
		
	}
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			// "earnID":"12" parses to 12. A JSON number fails the String cast and leaves earnID
			// unchanged.
			try{this.earnID = Integer.parseInt((String) json.get("earnID"));				}catch (Exception e) {}
			try{this.setEarnDateString((String) json.get("earnDate"));						}catch (Exception e) {}
			try{this.partnerLabel = (String) json.get("partnerLabel");						}catch (Exception e) {}
			// Label and value come from the keys "earnLabel" and "earnValue", not "label" and
			// "value".
			try{this.label = (String) json.get("earnLabel");								}catch (Exception e) {}
			try{this.value = Integer.parseInt((String) json.get("earnValue"));				}catch (Exception e) {}
		}
	}
	
	public Date getEarnDate() {
		return earnDate;
	}
	/**
	 * Returns null when no date is set.
	 */
	public String getEarnDateString() {
		String date = null;
		
		if(earnDate != null)
			date =  CommonUtils.formatDate(earnDate,"dd/MM/yyyy");
		
		return date;
	}
	public void setEarnDateString(String date) {
		
		this.earnDate =  CommonUtils.parseDate(date,"dd/MM/yyyy");
	}	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public Integer getValue() {
		return value;
	}
	public void setValue(Integer value) {
		this.value = value;
	}
	
	public String getPartnerLabel() {
		return partnerLabel;
	}

	public void setPartnerLabel(String partnerLabel) {
		this.partnerLabel = partnerLabel;
	}

	/**
	 * The date is printed with Date.toString, not in the dd/MM/yyyy form used by
	 * getEarnDateString.
	 */
	@Override
	public String toString() {
        return  "earnID : "+ earnID +
                "\nearnDate : " + earnDate +
                "\npartnerLabel : " + partnerLabel +
                "\nlabel : " + label +
                "\nvalue : " + value;
	}
	
	

}
