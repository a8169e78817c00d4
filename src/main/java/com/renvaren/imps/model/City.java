package com.renvaren.imps.model;

/**
 * A city of the ATM and branch locator.
 */
public class City {
    String code;
    String city;

    public String getCode() {
        return code;
    }

    public String getCity() {
        return city;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
