/*
 * Describes a tracked action: a name, a class ID, parallel lists of tag labels and properties
 * matched by index, and optional deeplink URLs. Every constructor funnels into init, which
 * replaces a null property list with an empty one. tagIDForLabel and tagIDMax build tag IDs by
 * appending non-empty properties to the name with a "#$#" separator, and isValid checks the three
 * required fields.
 */
package com.evrara.apmservices.model;

import android.util.Log;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

public class APMAction implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String actionName;
	private ArrayList<String> properties;
	private ArrayList<String> tagLabels;
	private String classID;
    private ArrayList<String> deeplinkUrls;

    /**
     * Uses the action name itself as the only tag label and the global class ID, and the
     * properties end up as an empty list.
     */
    public APMAction (String actionName){
        ArrayList<String> tagLabels = new ArrayList<String>();
        tagLabels.add(actionName);
        init(actionName,tagLabels,null,APMServicesConfig.APM_CLASS_ID_GLOBAL);
    }

	public APMAction (String actionName, String tagLabel, String classID){
        ArrayList<String> tagLabels = new ArrayList<String>();
        tagLabels.add(tagLabel);
		init(actionName,tagLabels,null,classID);
	}	
	
	public APMAction (String actionName, String tagLabel, String property, String classID){
        ArrayList<String> tagLabels = new ArrayList<String>();
        tagLabels.add(tagLabel);
		ArrayList<String> properties = new ArrayList<String>();
		properties.add(property);
		init(actionName,tagLabels,properties,classID);
	}

	
	/**
	 * The arrays are copied into new lists, and Collections.addAll throws NullPointerException if
	 * either array is null.
	 */
	public APMAction (String actionName, String[] tagLabels, String[] properties, String classID){
        ArrayList<String> arrTagLabels = new ArrayList<String>();
        Collections.addAll(arrTagLabels, tagLabels);

        ArrayList<String> arrProperties = new ArrayList<String>();
        Collections.addAll(arrProperties, properties);

		init(actionName,arrTagLabels,arrProperties,classID);
	}

	
	/**
	 * The lists are stored as given, not copied, so later changes the caller makes to them show
	 * through here.
	 */
	public APMAction(String actionName, ArrayList<String> tagLabels, ArrayList<String> properties, String classID){
		init(actionName,tagLabels,properties,classID);
	}
	
	
	private void init(String actionName, ArrayList<String> tagLabels, ArrayList<String> properties, String classID){
		
		// Guarantees a non-null property list, so getProperties and both tag-ID builders never see
		// null properties after construction.
		if (properties == null) properties = new ArrayList<String>();

		this.actionName = actionName;
		this.tagLabels = tagLabels;
		this.properties = properties;
		this.classID = classID;

	}

    /**
     * Replaces any earlier URLs with a one-element list.
     */
    public void setDeeplinkUrl(String deeplinkUrl){

        this.deeplinkUrls = new ArrayList<String>();
        deeplinkUrls.add(deeplinkUrl);
    }
	
	public void setDeeplinkUrls(String[] deeplinkUrls){

        this.deeplinkUrls = new ArrayList<String>();
        Collections.addAll(this.deeplinkUrls, deeplinkUrls);
	}
	
	/**
	 * Stored by reference, and a null argument clears the URLs.
	 */
	public void setDeeplinkUrls(ArrayList<String> deeplinkUrls){
		this.deeplinkUrls = deeplinkUrls;
	}
    
	public ArrayList<String> getDeeplinkUrls(){
		return deeplinkUrls;
	}

	/**
	 * Walks the properties in index order, appending each non-empty property whose tag label at
	 * the same index is also non-empty, and stops right after the entry whose label equals
	 * tagLabel. For example, with name "buy", properties [a, b, c] and labels [x, y, z], asking
	 * for "y" gives "buy#$#a#$#b". A label that is never found yields every qualifying property,
	 * and tagLabels must be at least as long as properties, or get(i) throws.
	 */
	public String tagIDForLabel(String tagLabel){
		String tagID = actionName;
		String property = null;
		String candidate = null;
		
		if(properties != null && tagLabels != null){
			
			for (int i = 0; i < properties.size(); i++) {
				
				property = properties.get(i);
				
				if(property != null && !property.equals("")){
					
					candidate = tagLabels.get(i);
					
					if(candidate != null && !candidate.equals("")){
						tagID = tagID+"#$#"+property;
						
						if(tagLabel != null && candidate != null && candidate.equals(tagLabel)){
							break;
						}
					}
				}
			}
		}
		
		return tagID;
	}
	
	/**
	 * Appends every non-empty property regardless of tag labels, so with name "buy" and properties
	 * [a, "", c] it returns "buy#$#a#$#c".
	 */
	public String tagIDMax(){
		
		String tagID = actionName;
		String property = null;
		
		if(properties != null){
			
			for (int i = 0; i < properties.size(); i++) {
				
				property = properties.get(i);
				
				if(property != null && !property.equals("")){
					
					tagID = tagID+"#$#"+property;
					
				}
			}
		}
		
		return tagID;
	}
	
	public String getActionName() {
		return actionName;
	}
	
	public String getClassID() {
		return classID;
	}

	public ArrayList<String> getTagLabels() {
		return tagLabels;
	}
	
	public ArrayList<String> getProperties() {
		return properties;
	}
	
	/**
	 * Checks run in order and log only the first failure; properties and deeplink URLs are not
	 * checked.
	 */
	public boolean isValid(){
		
		if(actionName == null || actionName.equals("")){
			CommonUtils.log("actionName is nil or empty", Log.WARN);
			return false;
		}
		else if(classID == null || classID.equals("")){
			CommonUtils.log("classID is nil or empty", Log.WARN);
			return false;
		}
		else if(tagLabels == null || tagLabels.size() <= 0){
			CommonUtils.log("tagLabels is nil or empty", Log.WARN);
			return false;
		}
		
		return true;
	}
	
	
	
	@Override
	public String toString(){
		String string = "";
		string += "ActionName : "+actionName+"\n";
		string += "ClassID : "+classID+"\n";
		string += "TagLabels : "+tagLabels+"\n"; 
		string += "Properties : "+properties+"\n";
		return string;
	}
	
}
