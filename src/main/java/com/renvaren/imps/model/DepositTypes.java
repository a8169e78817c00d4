/*
 * Holds a pair of strings, tdType and tdValue, with a getter and setter for each and a toString
 * that prints both values in quotes.
 */
package com.renvaren.imps.model;

public class DepositTypes {
    /**
     * Both fields start null until their setters run.
     */
    String tdType;
    String tdValue;

    public String getTdType() {
        return tdType;
    }

    public String getTdValue() {
        return tdValue;
    }

    public void setTdType(String tdType) {
        this.tdType = tdType;
    }

    public void setTdValue(String tdValue) {
        this.tdValue = tdValue;
    }

    @Override
    public String toString() {
        return "DepositTypes{" +
                "tdType='" + tdType + '\'' +
                ", tdValue='" + tdValue + '\'' +
                '}';
    }
}
