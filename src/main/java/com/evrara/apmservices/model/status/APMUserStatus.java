/*
 * Serializable loyalty status with an id, a label, an HTML description, a picto code point and the
 * total-earn threshold. The constructor leaves -1 as the id until a parsable statusID arrives, and
 * each JSON key is read in its own try.
 */
package com.evrara.apmservices.model.status;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * <h1>APMUserStatus</h1>
 * A loyalty status, reached once the user's total earn is at least its step.
 */
public class APMUserStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private int identifiant;
    private String label;
    private String desc;
    private String illus;
    private int step;

    public APMUserStatus() {
        // -1 means no id read yet; a step of 0 means any total earn reaches the status.
        identifiant = -1;
        label = null;
        desc = null;
        illus = null;
        step = 0;
    }

    /**
     * Numbers must arrive as JSON strings ("statusID", "step"). A missing key or a value of another
     * type leaves its field unchanged.
     */
    public void initWithJSONObject(JSONObject json) {
        if (json != null) {
            try {
                // A JSON number fails the String cast, so "statusID": 3 keeps -1, while "3" gives
                // 3.
                identifiant = Integer.parseInt((String) json.get("statusID"));
            } catch (Exception e) {
            }
            try {
                label = (String) json.get("label");
            } catch (Exception e) {
            }
            try {
                // HTML text
                desc = (String) json.get("desc");
            } catch (Exception e) {
            }
            try {
                // Hexadecimal code point of the status picto, e.g. "e900"
                illus = (String) json.get("illus");
            } catch (Exception e) {
            }
            // A failed parse keeps the previous step, e.g. "" or "1 000" both throw
            // NumberFormatException.
            try {
                // Total earn from which the status is reached
                step = Integer.parseInt((String) json.get("step"));
            } catch (Exception e) {
            }
        }
    }

    // ----------GETTERS--------------

    public int getIdentifiant() {
        return identifiant;
    }

    public String getLabel() {
        return label;
    }

    public String getDesc() {
        return desc;
    }

    public String getIllus() {
        return illus;
    }

    public int getStep() {
        return step;
    }
}
