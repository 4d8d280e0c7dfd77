/*
 * Holds one gift entry read from a web service JSON object, plus the image state used to show it.
 * initWithJSONObject fills most fields from string values, each read on its own, so a missing or
 * malformed key leaves only that field untouched. Nature and accessibility are reassigned on every
 * parse through JsonOptions. The raw image bytes are serialized with the gift, while the decoded
 * Bitmap, the load counter and the loading flag are transient and change only through their
 * setters.
 */
package com.evrara.apmservices.model;

import android.graphics.Bitmap;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.JsonOptions;

import java.io.Serializable;

import org.json.JSONObject;

public class APMGift implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private Integer giftID;		//	Integer ID for a gift
	private String partnerLabel;	//	Partner label for a gift
	private String label;			//	Label for a gift
	private String content;			//	Content of a gift
	private String media;			//	Media for a gift
	
	private byte[] imageMedia;
	/**
	 * Transient, so it is not written when the gift is serialized; a deserialized gift has a null
	 * bitmap while imageMedia survives.
	 */
	private transient Bitmap bitmapMedia;
	/**
	 * Field initializers do not run on deserialization, so after a round trip this count and the
	 * loading flag take the Java defaults 0 and false, which match their initial values here.
	 */
	private transient int countImageMediaLoad = 0;
	private transient boolean isImageMediaLoading = false;
	
	private Integer value;			//	Value for a gift
	private Integer type;
	private String code;
	private String conditions;
	private boolean isEnought;		//	true when the "isEnough" flag is "1"
	private Integer quantity;
	private Integer total;

	private String confirmMessage;	//	Confirmation message

	/**
	 * Value used until initWithJSONObject runs; parsing reassigns it even when the key is absent,
	 * passing this same constant to optInt.
	 */
	private Integer nature = APMServicesConfig.APM_GIFT_NATURE_POINTS;
	private Integer accessibility = 0;	//	1: accessible
	
	public APMGift () {	}
	
	/**
	 * A null object leaves every field unchanged. Otherwise get throws if the key is missing, the
	 * cast fails if the value is not a JSON string, and parseInt throws on non-numeric text; the
	 * empty catch keeps the prior value. So {"giftID": 12}, a number, leaves giftID null, while
	 * {"giftID": "12"} sets it to 12.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject) {
		if (p_jsonObject != null)
		{
			try { this.giftID = Integer.parseInt((String) p_jsonObject.get("giftID")); } catch (Exception e) {}
			try { this.partnerLabel = (String) p_jsonObject.get("partnerLabel"); } catch (Exception e) {}
			try { this.label = (String) p_jsonObject.get("label"); } catch (Exception e) {}
			try { this.content = (String) p_jsonObject.get("content"); } catch (Exception e) {}
			try { this.media = (String) p_jsonObject.get("media"); } catch (Exception e) {}
			try { this.value = Integer.parseInt((String) p_jsonObject.get("value")); } catch (Exception e) {}
			try { this.type = Integer.parseInt((String) p_jsonObject.get("type")); } catch (Exception e) {}
			try { this.code = (String) p_jsonObject.get("code"); } catch (Exception e) {}
			try { this.conditions = (String) p_jsonObject.get("conditions"); } catch (Exception e) {}
			// Any present string other than "1", such as "0" or "true", yields false; a missing
			// key keeps the previous flag.
			try { if (((String) p_jsonObject.get("isEnough")).equals("1")) this.isEnought = true; else this.isEnought = false; } catch (Exception e) {}
			try { this.quantity = Integer.parseInt((String) p_jsonObject.get("quantity")); } catch (Exception e) {}
			try { this.total = Integer.parseInt((String) p_jsonObject.get("total")); } catch (Exception e) {}
			try { this.confirmMessage = (String) p_jsonObject.get("confirmMessage"); } catch (Exception e) {}
			
			// Outside any try, so these two fields are reassigned on every non-null parse, with
			// the third argument passed as the default.
			this.nature = JsonOptions.optInt(p_jsonObject, "nature", APMServicesConfig.APM_GIFT_NATURE_POINTS);
			this.accessibility = JsonOptions.optInt(p_jsonObject, "accessibility", 0);
		}
	}
	
	public Integer getGiftID() {
		return giftID;
	}

	public void setGiftID(Integer giftID) {
		this.giftID = giftID;
	}

	public String getPartnerLabel() {
		return partnerLabel;
	}

	public void setPartnerLabel(String partnerLabel) {
		this.partnerLabel = partnerLabel;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getValue() {
		return value;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getConditions() {
		return conditions;
	}

	public void setConditions(String conditions) {
		this.conditions = conditions;
	}

	public boolean isEnought() {
		return isEnought;
	}

	public void setIsEnought(boolean isEnought) {
		this.isEnought = isEnought;
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getTotal() {
		return total;
	}

	public void setTotal(Integer total) {
		this.total = total;
	}
	

	public String getMedia() {
		return media;
	}

	public void setMedia(String media) {
		this.media = media;
	}
	
	public byte[] getImageMedia() {
		return imageMedia;
	}

	public void setImageMedia(byte[] imageMedia) {
		this.imageMedia = imageMedia;
	}

	public Bitmap getBitmapMedia() {
		return (bitmapMedia);
	}

	public void setBitmapMedia(Bitmap bitmapMedia) {
		this.bitmapMedia = bitmapMedia;
	}

	public int getCountImageMediaLoad() {
		return (countImageMediaLoad);
	}

	public void setCountImageMediaLoad(int countImageMediaLoad) {
		this.countImageMediaLoad = countImageMediaLoad;
	}

	public boolean isImageMediaLoading() {
		return (isImageMediaLoading);
	}

	public void setIsImageMediaLoading(boolean isImageMediaLoading) {
		this.isImageMediaLoading = isImageMediaLoading;
	}

	public String getConfirmMessage() {
		return confirmMessage;
	}

	public Integer getNature() {
		return nature;
	}

	public void setNature(Integer nature) {
		this.nature = nature;
	}

	public Integer getAccessibility() {
		return accessibility;
	}

	public void setAccessibility(Integer accessibility) {
		this.accessibility = accessibility;
	}
	
	/**
	 * Unboxes accessibility for the comparison, so this is true only for exactly 1, and a null
	 * stored through setAccessibility throws NullPointerException here.
	 */
	public boolean isAccessible() {
		return (accessibility == 1 ? true : false);
	}

}
