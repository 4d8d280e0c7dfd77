/*
 * Holds one entry read from a JSON object: label and content text, a numeric type, nested actions
 * and gifts, and a target number. The no-argument constructor sets sentinel values, then
 * initWithJSONObject overwrites them field by field. Each field is read in its own try block, so a
 * missing or badly typed key leaves only that field unchanged.
 */
package com.evrara.apmservices.model.howworks;

import com.evrara.apmservices.model.APMGenerosities;
import com.evrara.apmservices.model.APMGifts;
import com.evrara.apmservices.utils.JsonOptions;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <h1>APMHowWorks</h1>
 */
public class APMHowWorks implements Serializable {
    private static final long serialVersionUID = 1L;

    private String label;
    private String content;
    private Integer type;
    private APMGenerosities actions;
    private APMGifts gifts;
    private int target;

    /**
     * Constructor
     */
    public APMHowWorks() {
        label = null;
        content = null;
        type = -1;
        actions = null;
        gifts = null;
        target = -1;
    }

    /**
     * inititialize object with JSONObject
     *
     * @param json jsonobject
     */
    public void initWithJSONObject(JSONObject json) {

        // A null object leaves every field at its constructor value: null text, null actions and
        // gifts, and -1 for type and target.
        if (json != null) {
            try {
                label = (String) json.get("label");
            } catch (Exception e) {
            }
            try {
                content = (String) json.get("content");
            } catch (Exception e) {
            }
            try {
                // The value must be a JSON string such as "3", which gives 3; a JSON number fails
                // the String cast, so type stays at its earlier value.
                type = Integer.parseInt((String) json.get("type"));
            } catch (Exception e) {
            }
            try {
                // The field is replaced with a new instance before parsing, so when "actions" is
                // absent it is still non-null but not filled from the JSON.
                actions = new APMGenerosities();
                actions.initWithJSONArray(json.getJSONArray("actions"));
            } catch (Exception e) {
            }
            try {
                gifts = new APMGifts();
                gifts.initWithJSONArray(json.getJSONArray("gifts"));
            } catch (Exception e) {
            }

            // Target comes from the "isConnected" key, with -1 passed as the fallback.
            target = JsonOptions.optInt(json, "isConnected", -1);
        }
    }

    // ----------GETTERS--------------

    public String getLabel() {
        return label;
    }

    public String getContent() {
        return content;
    }

    public Integer getType() {
        return type;
    }

    public APMGenerosities getActions() {
        return actions;
    }

    public APMGifts getGifts() {
        return gifts;
    }

    public int getTarget() {
        return target;
    }

    // --------SETTERS-------------

    public void setLabel(String label) {
        this.label = label;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setActions(APMGenerosities actions) {
        this.actions = actions;
    }

    public void setGifts(APMGifts gifts) {
        this.gifts = gifts;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return "APMHowWorks{" +
                "label='" + label + '\'' +
                ", content='" + content + '\'' +
                ", type=" + type +
                ", actions=" + actions +
                ", gifts=" + gifts +
                ", target=" + target +
                '}';
    }
}
