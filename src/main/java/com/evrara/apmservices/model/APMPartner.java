package com.evrara.apmservices.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Partner read from a web service JSON object. The Bitmap and load-state fields are transient, so
 * after deserialization they are null, 0 and false, while imageMedia is serialized.
 */
public class APMPartner implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String apmScheme;			//	Partner application scheme url
	private String partnerUrl;			//	Partner web site url
	private String content;					//	Partner description
	private Integer maxGenerosity;	//	Maximum generosity allowed by partner
    private String media;			//  Media of the partner
	
	/**
	 * Raw image bytes are kept so the image survives serialization, since Bitmap itself is not
	 * Serializable.
	 */
	private byte[] imageMedia;
	private transient Bitmap bitmapMedia;
	private transient int countImageMediaLoad = 0;
	private transient boolean isImageMediaLoading = false;

	private Integer partnerID;		//	Integer ID for a partner
	private String partnerLabel;		//	Partner label
	private String storeID;

	/**
	 * Reads the partner attributes from a JSON object.
	 * @param p_jsonObject - a json object of web service json response value
	 */
	public void initWithJSONObject(JSONObject p_jsonObject) {
		// Each key is read in its own try, so a bad or missing key leaves only that field
		// unchanged. A null object changes nothing.
		if (p_jsonObject != null)
		{
			try { this.apmScheme = (String) p_jsonObject.get("apmScheme"); } catch (Exception e) {}
			try { this.partnerUrl = (String) p_jsonObject.get("partnerUrl"); } catch (Exception e) {}
			try { this.content = (String) p_jsonObject.get("content"); } catch (Exception e) {}
			// Numeric values must come as strings: "50" parses, while the JSON number 50 or a
			// non-numeric string leaves maxGenerosity unchanged (null on a new object). The same
			// applies to partnerID.
			try { this.maxGenerosity = Integer.parseInt((String) p_jsonObject.get("maxGenerosity")); } catch (Exception e) {}
			try { this.media = (String) p_jsonObject.get("media"); } catch (Exception e) {}
			try { this.partnerID = Integer.parseInt((String) p_jsonObject.get("partnerID")); } catch (Exception e) {}
			try { this.partnerLabel = (String) p_jsonObject.get("partnerLabel"); } catch (Exception e) {}
			// storeID is kept as a string and is not parsed.
			try { this.storeID = (String) p_jsonObject.get("storeID"); } catch (Exception e) {}
		}
	}

	/**
	 * @return the apmScheme
	 */
	public String getApmScheme() {
		return apmScheme;
	}

	/**
	 * @param apmScheme the apmScheme to set
	 */
	public void setApmScheme(String apmScheme) {
		this.apmScheme = apmScheme;
	}

	/**
	 * @return the partnerUrl
	 */
	public String getPartnerUrl() {
		return partnerUrl;
	}

	/**
	 * @param partnerUrl the partnerUrl to set
	 */
	public void setPartnerUrl(String partnerUrl) {
		this.partnerUrl = partnerUrl;
	}

	/**
	 * @return the content
	 */
	public String getContent() {
		return content;
	}

	/**
	 * @param content the content to set
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * @return the maxGenerosity
	 */
	public Integer getMaxGenerosity() {
		return maxGenerosity;
	}

	/**
	 * @param maxGenerosity the maxGenerosity to set
	 */
	public void setMaxGenerosity(Integer maxGenerosity) {
		this.maxGenerosity = maxGenerosity;
	}
	
	/**
	 * @return the partnerID
	 */
	public Integer getPartnerID() {
		return partnerID;
	}

	/**
	 * @param partnerID the partnerID to set
	 */
	public void setPartnerID(Integer partnerID) {
		this.partnerID = partnerID;
	}

	/**
	 * @return the partnerLabel
	 */
	public String getPartnerLabel() {
		return partnerLabel;
	}

	/**
	 * @param partnerLabel the partnerLabel to set
	 */
	public void setPartnerLabel(String partnerLabel) {
		this.partnerLabel = partnerLabel;
	}

	/**
	 * @return the storeID
	 */
	public String getStoreID() {
		return storeID;
	}

	/**
	 * @param storeID the storeID to set
	 */
	public void setStoreID(String storeID) {
		this.storeID = storeID;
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

}
