/*
 * Models one generosity read from JSON. It can report whether the generosity is active and whether
 * it is playable yet. Most keys are read in separate try blocks that keep the old value on
 * failure. triggedAt, offset, type and deeplink URL instead get a default when absent. isPlayable
 * compares the seconds elapsed since triggedAt with offset.
 */
package com.evrara.apmservices.model;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class APMGenerosity implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private Integer generosityID;
	private String generosityMsg;
	private Integer generosityValue;
	private Integer generosityFrequence;
	private String tagID;
	private String tagLabel;
	/**
	 * Not read from JSON; it is set only through setActionName.
	 */
	private String actionName;
	private String classID;
	/**
	 * Filled from the JSON key "generosityPlafond".
	 */
	private Integer generosityCeiling;

	/**
	 * Parsed with dd/MM/yyyy, so it carries no time of day.
	 */
	private Date triggedAt;
	/**
	 * -1 means no offset. isPlayable treats any value of 0 or below as no delay.
	 */
	private double offset = -1;
	private int generosityType = APMServicesConfig.APM_GENEROSITY_TYPE_SUGGESTED;
	private String deeplinkUrl;

	public APMGenerosity()
	{
		super();
	}
	
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			try{this.generosityID = Integer.parseInt((String) json.get("generosityID"));			}catch (Exception e) {}
			try{this.generosityMsg = (String) json.get("generosityMsg");								}catch (Exception e) {}
			try{this.generosityValue = Integer.parseInt((String) json.get("generosityValue"));		}catch (Exception e) {}
			try{this.generosityFrequence = Integer.parseInt((String) json.get("generosityFrequence"));}catch (Exception e) {}
			try{this.tagID = (String) json.get("tagID");												}catch (Exception e) {}
			try{this.tagLabel = (String) json.get("tagLabel");										}catch (Exception e) {}
			try{this.classID = (String) json.get("classID");											}catch (Exception e) {}
			// Like the other integer keys, this expects a numeric string. A JSON number leaves the
			// field unchanged.
			try{this.generosityCeiling = Integer.parseInt((String) json.get("generosityPlafond"));	}catch (Exception e) {}
			
			// A missing or non-string "triggedAt" clears the date to null rather than keeping an
			// earlier value.
			Object triggedAtValue = JsonOptions.optObject(json,"triggedAt",null);
				if(triggedAtValue != null && triggedAtValue instanceof String)
				{
					String dateStr = (String) triggedAtValue;
					this.triggedAt = CommonUtils.parseDate(dateStr,"dd/MM/yyyy");
				}
				else
				{
					this.triggedAt = null;
				}

			// Offset is compared in seconds by isPlayable.
			this.offset = JsonOptions.optDouble(json,"generosityOffset",-1d);
			this.generosityType = JsonOptions.optInt(json,"generosityType",APMServicesConfig.APM_GENEROSITY_TYPE_SUGGESTED);
			this.deeplinkUrl = JsonOptions.optString(json,"generosityUrl",null);

		}		
	}
	
	/**
	 * True only when both value and frequency are set; a value with no frequency counts as
	 * inactive.
	 */
	public boolean isActived()
	{
		if(getGenerosityValue() != null && getGenerosityFrequence() != null) return true;
		else return false;
	}
	
	/**
	 * Returns true when there is no trigger date or the offset is 0 or below. Otherwise it waits:
	 * with offset 3600 and a trigger 30 minutes ago, ecart is 1800 and the result is false; after
	 * an hour it is true. A trigger date in the future gives a negative ecart and false.
	 */
	public boolean isPlayable()
	{
		if(triggedAt != null && offset > 0)
		{
			// Seconds elapsed since the generosity was triggered
			long ecart= (Calendar.getInstance().getTime().getTime() - triggedAt.getTime())/1000;
			if(ecart >= offset) return true;
			else return false;
		}
		
		return true;
	}

	public Integer getGenerosityID() {
		return generosityID;
	}
	public void setGenerosityID(Integer generosityID) {
		this.generosityID = generosityID;
	}
	public String getGenerosityMsg() {
		return generosityMsg;
	}
	public void setGenerosityMsg(String generosityMsg) {
		this.generosityMsg = generosityMsg;
	}
	public Integer getGenerosityValue() {
		return generosityValue;
	}
	public void setGenerosityValue(Integer generosityValue) {
		this.generosityValue = generosityValue;
	}
	public Integer getGenerosityFrequence() {
		return generosityFrequence;
	}
	public void setGenerosityFrequence(Integer generosityFrequence) {
		this.generosityFrequence = generosityFrequence;
	}
	public String getTagID() {
		return tagID;
	}
	public void setTagID(String tagID) {
		this.tagID = tagID;
	}
	public String getTagLabel() {
		return tagLabel;
	}
	public void setTagLabel(String tagLabel) {
		this.tagLabel = tagLabel;
	}
	public String getActionName() {
		return actionName;
	}
	public void setActionName(String actionName) {
		this.actionName = actionName;
	}
	public String getClassID() {
		return classID;
	}
	public void setClassID(String classID) {
		this.classID = classID;
	}
	public Integer getGenerosityCeiling() {
		return generosityCeiling;
	}
	public void setGenerosityCeiling(Integer generosityCeiling) {
		this.generosityCeiling = generosityCeiling;
	}
	public Date getTriggedAt() {
		return triggedAt;
	}

	public void setTriggedAt(Date triggedAt) {
		this.triggedAt = triggedAt;
	}

	public String getGenerosityDeeplinkUrl() {
		return deeplinkUrl;
	}
	public void setGenerosityDeeplinkUrl(String deeplinkUrl) {
		this.deeplinkUrl = deeplinkUrl;
	}

	public double getOffset() {
		return offset;
	}

	public void setOffset(double offset) {
		this.offset = offset;
	}

	public int getGenerosityType() {
		return generosityType;
	}

	public void setGenerosityType(int generosityType) {
		this.generosityType = generosityType;
	}

	/**
	 * generosityType is not included in the output.
	 */
	@Override
	public String toString() {
		return "APMGenerosity{" +
				"generosityID=" + generosityID +
				", generosityMsg='" + generosityMsg + '\'' +
				", generosityValue=" + generosityValue +
				", generosityFrequence=" + generosityFrequence +
				", tagID='" + tagID + '\'' +
				", tagLabel='" + tagLabel + '\'' +
				", actionName='" + actionName + '\'' +
				", classID='" + classID + '\'' +
				", generosityCeiling=" + generosityCeiling +
				", triggedAt=" + triggedAt +
				", offset=" + offset +
				", deeplinkUrl='" + deeplinkUrl + '\'' +
				'}';
	}
}
