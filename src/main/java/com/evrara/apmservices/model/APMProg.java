/*
 * Holds program status read from a web service response: whether the program is active, an off
 * period in hours and a time-to-live in seconds. Parsing turns the off period and time-to-live
 * into absolute wall-clock end times. It also pushes the partner level into the APMServicesImpl
 * singleton and SdkPreferences and sets the stored sandbox flag, so it changes shared SDK state
 * beyond this object. isOffDurationElapsed and isProgTTLElapsed later compare the current time
 * with those end times, and -1 means no limit.
 */
package com.evrara.apmservices.model;

import android.content.Context;

import com.evrara.apmservices.sdk.APMServicesImpl;
import com.evrara.apmservices.utils.CommonUtils;
import com.evrara.apmservices.utils.JsonOptions;
import com.evrara.apmservices.utils.SandboxState;
import com.evrara.apmservices.utils.SdkPreferences;

import java.io.Serializable;

import org.json.JSONObject;

public class APMProg implements Serializable {
    private static final long serialVersionUID = 1L;

    private Boolean isActive;
    private String progInfoMsg;
    private int partnerLevel;

    private Integer offDuration;
    /**
     * Absolute time in ms since the epoch, or -1 for no off period; it is not transient, so it
     * survives serialization as a fixed instant rather than as a duration.
     */
    private long offDurationEndDate;
    private Integer progTTL;
    private long progTTLEndDate;

    /*
     * default language
     */
    private String defaultLanguage;

    public void initWithJSONObject(Context context, JSONObject p_jsonObject) {
        if (p_jsonObject != null) {
            try {
                if (((String) p_jsonObject.get("isActive")).equals("1"))
                    this.isActive = true;
                else
                    this.isActive = false;
            } catch (Exception e) {
                // A missing, non-string or unreadable value counts as inactive.
                this.isActive = false;
            }
            try { this.progInfoMsg = (String) p_jsonObject.get("progInfoMsg"); } catch (Exception e) {}
            // If the key is missing or not a numeric string, offDurationEndDate keeps its old
            // value, 0 on a fresh object, which isOffDurationElapsed treats as already past.
            try {
                this.offDuration = Integer.parseInt((String) p_jsonObject.get("offDuration"));
                if (offDuration > 0) {
                    // offDuration is in hours: 2 gives 2*60*60 = 7200 seconds, times 1000L =
                    // 7,200,000 ms after now.
                    this.offDurationEndDate = System.currentTimeMillis() + ((offDuration * 60 * 60) * 1000L);
                } else {
                    this.offDurationEndDate = -1;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // This is a cast, not a parse, so progTTL must be a JSON number; a string such as
                // "60" throws and leaves progTTLEndDate unchanged.
                this.progTTL = (Integer) p_jsonObject.get("progTTL");
                // Unlike offDuration, 0 is accepted here and gives an end time of now.
                if (progTTL > -1) {
                    // progTTL is in seconds: 60 gives 60,000 ms after now.
                    this.progTTLEndDate = System.currentTimeMillis() + ((progTTL) * 1000L);
                } else {
                    this.progTTLEndDate = -1;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Falls back to level 3 when the value is absent or malformed, and the result,
            // including that default, is written to the shared singleton and preferences.
            try { this.partnerLevel = Integer.parseInt((String) p_jsonObject.get("partnerLevel")); } catch (Exception e) { this.partnerLevel = 3; }
            APMServicesImpl.getInstance().partnerLevel = this.partnerLevel;
            SdkPreferences.getInstance().setPartnerLevel(this.partnerLevel);

            this.defaultLanguage = JsonOptions.optString(p_jsonObject, "defaultLanguage", null);

            // Only the string "1" enables the stored sandbox; any other value or a read failure
            // stores false.
            try { if (((String) p_jsonObject.get("debugMode")).equals("1"))
                SandboxState.getInstance().setStoredSandbox(true);
            else
                SandboxState.getInstance().setStoredSandbox(false);
            } catch (Exception e) { SandboxState.getInstance().setStoredSandbox(false); }
        }
    }

    /**
     * Returns false while no response has been parsed yet.
     */
    public Boolean isActive() {
        return isActive != null ? isActive : false;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * True when there is no off period (-1) or the current time is past the end. For example, an
     * end time 5,000 ms ahead returns false and, only while the sandbox is active, logs
     * "remaining: 5 seconds".
     */
    public boolean isOffDurationElapsed() {
        if (offDurationEndDate > -1) {
            if (SandboxState.getInstance().isActive()) {
                long remainingTime = (offDurationEndDate - System.currentTimeMillis()) / 1000;
                CommonUtils.log("SDK sleeping, remaining: " + remainingTime + " seconds");
            }

            if (System.currentTimeMillis() > offDurationEndDate) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * True when there is no TTL (-1) or the current time is past progTTLEndDate; a fresh object
     * with end time 0 counts as elapsed.
     */
    public boolean isProgTTLElapsed() {
        if (progTTLEndDate > -1) {
            if (System.currentTimeMillis() > progTTLEndDate) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public String getProgInfoMsg() {
        return progInfoMsg;
    }

    public void setProgInfoMsg(String progInfoMsg) {
        this.progInfoMsg = progInfoMsg;
    }

    public int getPartnerLevel() {
        return partnerLevel;
    }

    public void setPartnerLevel(int part) {
        this.partnerLevel = part;
    }


    public Integer getOffDuration() {
        return offDuration;
    }

    /**
     * Changing the raw value does not recompute offDurationEndDate, and only that end date is read
     * by the elapsed check.
     */
    public void setOffDuration(Integer offDuration) {
        this.offDuration = offDuration;
    }

    public long getOffDurationEndDate() {
        return offDurationEndDate;
    }

    public void setOffDurationEndDate(long offDurationEndDate) {
        this.offDurationEndDate = offDurationEndDate;
    }

    public Integer getProgTTL() {
        return progTTL;
    }

    public void setProgTTL(Integer progTTL) {
        this.progTTL = progTTL;
    }

    public long getProgTTLEndDate() {
        return progTTLEndDate;
    }

    public void setProgTTLEndDate(long progTTLEndDate) {
        this.progTTLEndDate = progTTLEndDate;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }
}
