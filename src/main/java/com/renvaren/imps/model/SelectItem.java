package com.renvaren.imps.model;

/**
 * One row of the picker: the code handed back to the caller and the value shown.
 */
public class SelectItem {
    String code;
    String value;

    public SelectItem(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "SelectItem{" +
                "code='" + code + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
