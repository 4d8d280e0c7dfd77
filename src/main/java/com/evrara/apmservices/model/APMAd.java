/*
 * Holds one ad parsed from JSON: ID, label, content, and two media references, each paired with
 * image bytes that serialize and a transient decoded bitmap, load counter and loading flag.
 * initWithJSONObject reads each key in its own try block, so a missing or mistyped key leaves only
 * that field unchanged. The remaining members are plain accessors, and nothing here changes the
 * counters or flags except their setters.
 */
package com.evrara.apmservices.model;

import android.graphics.Bitmap;

import java.io.Serializable;

import org.json.JSONObject;

public class APMAd implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The adID */
	private Integer adID;

	/** The label */
	private String label;

	/** The media */
	private String media;

    /**
     * Raw bytes survive serialization, while the bitmap below is transient and comes back null
     * after deserializing.
     */
    private byte[] imageMedia;

    transient private Bitmap bitmapMedia;

    /**
     * Transient, so after deserialization the counter is 0 and the flag false, whatever they held
     * before.
     */
    transient private int countImageMediaLoad = 0;

    transient private boolean isImageMediaLoading = false;

    /** The largeMedia */
    private String largeMedia;

    private byte[] imageLargeMedia;

    transient private Bitmap bitmapLargeMedia;

    transient private int countImageLargeMediaLoad = 0;

    transient private boolean isImageLargeMediaLoading = false;

	/** The content */
	private String content;
	
	/**
	 * A null object leaves every field untouched, and calling this again overwrites only the keys
	 * that parse.
	 */
	public void initWithJSONObject(JSONObject p_jsonObject){

		if (p_jsonObject != null){
			
			try {
				// adID must arrive as a JSON string of digits: "42" gives 42, while a numeric 42
				// fails the String cast and text such as "x" fails parseInt, and either failure
				// leaves adID unchanged.
				this.adID = Integer.parseInt((String) p_jsonObject.get("adID"));
			} catch (Exception e) {
				
			}
			try {
				// JSONObject.get throws when the key is absent, and a non-string value, including
				// JSON null, fails the cast; both are swallowed, so the field keeps its earlier
				// value.
				this.label = (String) p_jsonObject.get("label");
			} catch (Exception e) {
				
			}
			try {
				this.media = (String) p_jsonObject.get("media");
			} catch (Exception e) {
				
			}
            try {
                this.largeMedia = (String) p_jsonObject.get("largeMedia");
            } catch (Exception e) {

            }
			try {
				this.content =(String) p_jsonObject.get("content");
			} catch (Exception e) {
				
				
			}
		}
	}

    // -- Getters and Setters --

	public Integer getAdID() {
		return adID;
	}
	
    public void setAdID(Integer adID) {
		this.adID = adID;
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
	 
	public String getMedia(){
		return media;
	}
	
	public void setMedia(String media){
		this.media = media;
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

    public String getLargeMedia() {
        return largeMedia;
    }

    public void setLargeMedia(String largeMedia) {
        this.largeMedia = largeMedia;
    }

    public byte[] getImageLargeMedia() {
        return imageLargeMedia;
    }

    public void setImageLargeMedia(byte[] imageLargeMedia) {
        this.imageLargeMedia = imageLargeMedia;
    }

    public Bitmap getBitmapLargeMedia() {
        return bitmapLargeMedia;
    }

    public void setBitmapLargeMedia(Bitmap bitmapLargeMedia) {
        this.bitmapLargeMedia = bitmapLargeMedia;
    }

    public int getCountImageLargeMediaLoad() {
        return countImageLargeMediaLoad;
    }

    public void setCountImageLargeMediaLoad(int countImageLargeMediaLoad) {
        this.countImageLargeMediaLoad = countImageLargeMediaLoad;
    }

    public boolean isImageLargeMediaLoading() {
        return isImageLargeMediaLoading;
    }

    public void setIsImageLargeMediaLoading(boolean isImageLargeMediaLoading) {
        this.isImageLargeMediaLoading = isImageLargeMediaLoading;
    }



}
