/*
 * Models one burn entry read from a JSON object and turns it into a display label or an Android
 * view action. initWithJSONObject fills the fields one key at a time. A missing or wrongly typed
 * key leaves only that field unchanged. getLabelFormated joins the date, value and partner label.
 * use starts an ACTION_VIEW intent for URL-type burns with a non-empty code. The bitmaps, the
 * image load counter and the loading flag are transient, so serialization drops them.
 */
package com.evrara.apmservices.model;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

public class APMBurn implements Serializable {

	private static final long serialVersionUID = 1L;
	private Integer burnID;
    private Date burnDate;
    private String partnerLabel;
    private String label;
    private Integer value;
    private Integer type;
    private String code;
    private String storeID;
    private String apmScheme;
    private String urlScheme;
    private String conditions;
	private String media;
	/**
	 * Raw image bytes are serialized with the object, while the decoded bitmap below is not.
	 */
	private byte[] imageMedia;
	private transient Bitmap bitmapMedia;
	/**
	 * Counter and flag are changed only through their setters. After deserialization they come
	 * back as 0 and false, because field initializers do not run for a deserialized Serializable
	 * object.
	 */
	private transient int countImageMediaLoad = 0;
	private transient boolean isImageMediaLoading = false;
	private transient Bitmap barcode;
	/**
	 * Starts as the points nature. initWithJSONObject overwrites it whenever the JSON is non-null.
	 */
	private Integer nature = APMServicesConfig.APM_GIFT_NATURE_POINTS;

	public APMBurn()
	{

	}

	/**
	 * Integer fields expect JSON strings. "burnID":"42" gives 42, but a JSON number fails the
	 * String cast and the swallowed exception leaves burnID as it was. A null json changes
	 * nothing.
	 */
	public void initWithJSONObject(JSONObject json)
	{
		if(json != null)
		{
			try{this.burnID = Integer.parseInt((String) json.get("burnID"));			}catch (Exception e) {}
			// The date must be a string in dd/MM/yyyy form, parsed through CommonUtils.parseDate.
			try{this.setBurnDateString((String) json.get("burnDate"));						}catch (Exception e) {}
			try{this.partnerLabel = (String) json.get("partnerLabel");					}catch (Exception e) {}
			try{this.label = (String) json.get("label");									}catch (Exception e) {}
			try{this.value = Integer.parseInt((String) json.get("value"));				}catch (Exception e) {}
			try{this.type = Integer.parseInt((String) json.get("type"));					}catch (Exception e) {}
			try{this.code = (String) json.get("code");										}catch (Exception e) {}
			try{this.storeID = (String) json.get("storeID"); 								}catch (Exception e) {}
			try{this.apmScheme = (String) json.get("apmScheme"); 							}catch (Exception e) {}
			// The JSON key is "burnUrlScheme", not "urlScheme".
			try{this.urlScheme = (String) json.get("burnUrlScheme");						}catch (Exception e) {}
			try{this.media = (String) json.get("media");									}catch (Exception e) {}
			try{this.conditions = (String) json.get("conditions");							}catch (Exception e) {}
			// Not wrapped in try like the lines above. The points nature is passed as the default.
			this.nature = JsonOptions.optInt(json,"nature",APMServicesConfig.APM_GIFT_NATURE_POINTS);
		}
	}

	/**
	 * With a date string D, value 50 and partner label P, the result is "D - 50 - P". Null parts
	 * are skipped along with their separator, and all three null gives "".
	 */
	public String getLabelFormated()
	{
		String result = "";
		if(burnDate != null) result += getBurnDateString();
		if(value != null)
		{
			if(!result.equals("")) result += " - ";
			result += value+"";
		}
		if(partnerLabel != null)
		{
			if(!result.equals("")) result += " - ";
			result += partnerLabel;
		}

		return result;
	}

	public void use(Activity activity)
	{
		// A burn with no type, or an empty or null code, does nothing.
		if(getType() == null) return;
		// Only the URL type with a non-null, non-empty code leads to any action.
		if(getType() == APMServicesConfig.APM_GIFT_TYPE_URL && (getCode() != null && !getCode().equals("")))
		{
			if(urlScheme != null && !urlScheme.equals(""))
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Scheme and code are joined with no separator: scheme S and code C give the URI S
				// followed by C.
				intent.setData(Uri.parse(urlScheme + code));

				// Nothing handles the scheme URL: fall back to the raw code
				if(!CommonUtils.canHandleIntent(activity, intent))
				{
					intent.setData(Uri.parse(code));

					// If the bare code cannot be handled either, nothing is started and no error
					// is raised.
					if(CommonUtils.canHandleIntent(activity, intent)) activity.startActivity(intent);
				}
				else activity.startActivity(intent);
			}
			else
			{
				// No scheme: open the code directly
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(code));
				if(CommonUtils.canHandleIntent(activity, intent)) activity.startActivity(intent);
			}
		}
		else if(getType() == APMServicesConfig.APM_GIFT_TYPE_OBJECT)
		{
		}
		else if(getType() == APMServicesConfig.APM_GIFT_TYPE_EMAIL)
		{
		}
	}

	public Integer getBurnID() {
		return burnID;
	}
	public void setBurnID(Integer burnID) {
		this.burnID = burnID;
	}

	public Date getBurnDate() {
		return burnDate;
	}
	/**
	 * Returns null when no date is set.
	 */
	public String getBurnDateString() {
		String date = null;

		if(burnDate != null)
			date =  CommonUtils.formatDate(burnDate,"dd/MM/yyyy");

		return date;
	}
	public void setBurnDateString(String burnDate) {
		
		this.burnDate =  CommonUtils.parseDate(burnDate,"dd/MM/yyyy");
	}
	public void setBurnDate(Date burnDate) {
		
		this.burnDate = burnDate;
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

	public String getStoreID() {
		return storeID;
	}
	public void setStoreID(String storeID) {
		this.storeID = storeID;
	}
	public String getApmScheme() {
		return apmScheme;
	}
	public void setApmScheme(String apmScheme) {
		this.apmScheme = apmScheme;
	}
	public String getUrlScheme() {
		return urlScheme;
	}
	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme;
	}
	public String getMedia() {
		return media;
	}
	public void setMedia(String media) {
		this.media = media;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public byte[] getImageMedia() {
		return imageMedia;
	}
	public void setImageMedia(byte[] imageMedia) {
		this.imageMedia = imageMedia;
	}
	public Bitmap getBitmapMedia() {
		return bitmapMedia;
	}
	public void setBitmapMedia(Bitmap bitmapMedia) {
		this.bitmapMedia = bitmapMedia;
	}
	public int getCountImageMediaLoad() {
		return countImageMediaLoad;
	}
	public void setCountImageMediaLoad(int countImageMediaLoad) {
		this.countImageMediaLoad = countImageMediaLoad;
	}
	public boolean isImageMediaLoading() {
		return isImageMediaLoading;
	}
	public void setIsImageMediaLoading(boolean isImageMediaLoading) {
		this.isImageMediaLoading = isImageMediaLoading;
	}

	public Bitmap getBarcode() {
		return barcode;
	}
	public void setBarcode(Bitmap barcode) {
		this.barcode = barcode;
	}
	public Integer getNature() {
		return nature;
	}
	public void setNature(Integer nature) {
		this.nature = nature;
	}
}
