package com.renvaren.imps.model;

/**
 * A state of the ATM and branch locator.
 */
public class State {
    String code;
    String state;

    public String getCode() {
        return code;
    }

    public String getState() {
        return state;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setState(String state) {
        this.state = state;
    }
}
