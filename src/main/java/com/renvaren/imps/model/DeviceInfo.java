/*
 * Carries eight string fields about a device and app build, each with a getter, and a setter for
 * every field except Platform. Platform is set at construction from Constants.androidPlatform, and
 * every other field starts as an empty string, so getters return an empty string rather than null
 * until something assigns null.
 */
package com.renvaren.imps.model;

import com.renvaren.imps.config.Constants;

public class DeviceInfo {
    /**
     * No setter exists for Platform, so code outside this package cannot change it from this
     * constant's value.
     */
    String Platform = Constants.androidPlatform;
    String OsVersion = "";
    String DeviceModel = "";
    String DeviceMake ="";
    /**
     * Width and Height are kept as strings, so any numeric use must parse them first, and an empty
     * string would make Integer.parseInt throw.
     */
    String Width = "";
    String Height = "";
    String Imei = "";
    String appversion = "";

    public String getAppversion() {
        return appversion;
    }

    public String getDeviceMake() {
        return DeviceMake;
    }

    public String getDeviceModel() {
        return DeviceModel;
    }

    public String getHeight() {
        return Height;
    }

    public String getImei() {
        return Imei;
    }

    public String getOsVersion() {
        return OsVersion;
    }

    public String getPlatform() {
        return Platform;
    }

    public String getWidth() {
        return Width;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public void setDeviceMake(String deviceMake) {
        DeviceMake = deviceMake;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public void setImei(String imei) {
        Imei = imei;
    }

    public void setOsVersion(String osVersion) {
        OsVersion = osVersion;
    }

    public void setWidth(String width) {
        Width = width;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "Platform='" + Platform + '\'' +
                ", OsVersion='" + OsVersion + '\'' +
                ", DeviceModel='" + DeviceModel + '\'' +
                ", DeviceMake='" + DeviceMake + '\'' +
                ", Width='" + Width + '\'' +
                ", Height='" + Height + '\'' +
                ", Imei='" + Imei + '\'' +
                ", appversion='" + appversion + '\'' +
                '}';
    }
}
