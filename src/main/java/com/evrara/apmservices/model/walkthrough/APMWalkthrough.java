/*
 * Describes one walkthrough: a page id, text, threshold, display delay, audience target, clearable
 * flag and online status, read from a JSON object. viewedAt and count are never read from JSON;
 * they change only through their setters. isViewed, isViewableForUser and isOnline combine these
 * fields with the current time, the user's connection state and configuration constants to answer
 * display questions, and log each result.
 */
package com.evrara.apmservices.model.walkthrough;

import com.evrara.apmservices.configuration.APMServicesConfig;
import com.evrara.apmservices.model.APMUser;
import com.evrara.apmservices.utils.CommonUtils;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONObject;

/**
 * <h1>APMWalkthrough</h1>
 */
@SuppressWarnings("serial")
public class APMWalkthrough implements Serializable {
    private static final long serialVersionUID = 1L;

    private int identifiant;
    private String label;
    private String content;
    private int threshold;
    private int delay;
    private int target;
    private boolean clearable;
    private int status;

    /**
     * Time of the last view; null means not viewed, which makes isViewed return false.
     */
    private Date viewedAt;
    private int count;

    public APMWalkthrough() {
        identifiant = -1;
        label = null;
        content = null;
        threshold = -1;
        delay = -1;
        target = APMServicesConfig.APM_WALKTHROUGH_TARGET_BOTH;
        clearable = false;
        status = APMServicesConfig.APM_WALKTHROUGH_STATUS_OFFLINE;

        viewedAt = null;
        count = 0;
    }

    public void initWithJSONObject(JSONObject json) {
        // Unlike a failed read that simply skips, each failed field here is reset to its default,
        // so a new call fully overwrites earlier values. Every value must be a JSON string; a JSON
        // number fails the String cast and falls back.
        if (json != null) {
            try {
                // The identifier comes from the "pageId" key.
                identifiant = Integer.parseInt((String) json.get("pageId"));
            } catch (Exception e) {
                identifiant = -1;
            }
            try {
                label = (String) json.get("label");
            } catch (Exception e) {
                label = null;
            }
            try {
                content = (String) json.get("content");
            } catch (Exception e) {
                content = null;
            }
            try {
                threshold = Integer.parseInt((String) json.get("threshold"));
            } catch (Exception e) {
                threshold = -1;
            }
            try {
                delay = Integer.parseInt((String) json.get("delay"));
            } catch (Exception e) {
                delay = -1;
            }
            try {
                // The audience target comes from the "isConnected" key and falls back to the
                // both-audiences constant.
                target = Integer.parseInt((String) json.get("isConnected"));
            } catch (Exception e) {
                target = APMServicesConfig.APM_WALKTHROUGH_TARGET_BOTH;
            }
            try {
                // Only the exact string "1" gives true; "0", "true" or any other string gives
                // false, and a missing key prints a stack trace before falling back.
                clearable = ((String) json.get("isClearable")).equals("1") ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
                clearable = false;
            }
            try {
                status = Integer.parseInt((String) json.get("status"));
            } catch (Exception e) {
                status = APMServicesConfig.APM_WALKTHROUGH_STATUS_OFFLINE;
            }
        }
    }

    public boolean isViewed() {
        boolean viewed = false;
        if (viewedAt != null) {
            Date currentDate = new Date();
            // Elapsed whole seconds since the view are compared to delay: viewed 30 seconds ago
            // with delay 60 gives 30 < 60, so true. With the default delay of -1, any non-negative
            // elapsed time gives false.
            long time = (currentDate.getTime() - viewedAt.getTime())/1000;
            CommonUtils.log("time : " + time + " and delay : " +delay);
            if(time < delay)
                viewed = true;
        }
        return viewed;
    }

    public boolean isViewableForUser(APMUser user) {
        CommonUtils.log("target : " + this.target);
        boolean viewable = false;

        // A null user counts as not connected: only-connected then fails and only-not-connected
        // succeeds.
        if (target == APMServicesConfig.APM_WALKTHROUGH_TARGET_ONLY_CONNECTED && user != null && user.isConnected()){
            viewable = true;
        }else if(target == APMServicesConfig.APM_WALKTHROUGH_TARGET_ONLY_NOT_CONNECTED && (user == null || (user != null && !user.isConnected()))){
            viewable = true;
        }else if(target == APMServicesConfig.APM_WALKTHROUGH_TARGET_BOTH){
            viewable = true;
        }

        if (viewable)
            CommonUtils.log("walkthrough IS viewable for this user");
        else
            CommonUtils.log("walkthrough IS NOT viewable for this user");

        return viewable;
    }

    public boolean isOnline(){
        boolean online = false;

        // Only the online constant counts; any other status, including a parse fallback, is
        // offline.
        if(status == APMServicesConfig.APM_WALKTHROUGH_STATUS_ONLINE)
            online = true;

        if(online)
            CommonUtils.log("walkthrough is ONLINE");
        else
            CommonUtils.log("walkthrough is OFFLINE");

        return online;
    }

    public int getIdentifiant() {
        return identifiant;
    }

    public void setIdentifiant(int identifiant) {
        this.identifiant = identifiant;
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

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getTarget() {
        return target;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public boolean isClearable() {
        return clearable;
    }

    public void setClearable(boolean clearable) {
        this.clearable = clearable;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getViewedAt() {
        return viewedAt;
    }

    public void setViewedAt(Date viewedAt) {
        this.viewedAt = viewedAt;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
