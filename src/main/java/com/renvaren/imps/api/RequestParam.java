/*
 * Request body that Jackson serializes through its getters into the JSON ApiClient posts: a
 * service name, a device id and a list of key-value parameters.
 */
package com.renvaren.imps.api;

import com.renvaren.imps.model.KeyValueModel;

import java.util.ArrayList;
import java.util.List;

public class RequestParam {
    private String service;
    private String deviceId;
    /**
     * Starts empty so an unset list serializes as an empty array, though setParams may still store
     * null.
     */
    private List<KeyValueModel> params = new ArrayList<>();

    public void setService(String service) {
        this.service = service;
    }

    public void setParams(List<KeyValueModel> params) {
        this.params = params;
    }

    public String getService() {
        return service;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public List<KeyValueModel> getParams() {
        return params;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        return "RequestParam{" +
                "service='" + service + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", params=" + params +
                '}';
    }
}
