/*
 * Holds a device status read from the "deviceStatus" key. The status starts at the not-set value.
 */
package com.evrara.apmservices.model;

import com.evrara.apmservices.configuration.APMServicesConfig;

import java.io.Serializable;

import org.json.JSONObject;

public class APMDevice implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer deviceStatus = APMServicesConfig.APM_DEVICE_STATUS_NOT_SET;

    public APMDevice(){}

    public void initWithJSONObject(JSONObject json) {
        if(json != null) {
            // Unlike the other models, the status is read with getInt, which accepts a number or a
            // numeric string. Any failure resets the status to not-set instead of keeping the
            // earlier value.
            try{deviceStatus = json.getInt("deviceStatus");} catch(Exception e){deviceStatus = APMServicesConfig.APM_DEVICE_STATUS_NOT_SET;}
        }
    }

    public Integer getDeviceStatus() { return deviceStatus; }
    public void setDeviceStatus(Integer deviceStatus) {this.deviceStatus = deviceStatus;}
}
