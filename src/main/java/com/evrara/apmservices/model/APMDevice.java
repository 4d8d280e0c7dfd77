package com.evrara.apmservices.model;

import java.io.Serializable;

import org.json.JSONObject;

public class APMDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer deviceStatus = -1;

    public APMDevice(){}

    public void initWithJSONObject(JSONObject json) {
        if(json != null) {
            // -1 means the status was missing or unreadable. A null json also keeps -1, from the
            // field initializer.
            try{deviceStatus = json.getInt("deviceStatus");} catch(Exception e){deviceStatus = -1;}
        }
    }

    public Integer getDeviceStatus() { return deviceStatus; }
    public void setDeviceStatus(Integer deviceStatus) {this.deviceStatus = deviceStatus;}
}
