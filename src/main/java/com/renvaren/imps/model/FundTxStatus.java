/*
 * Holds seven independent string fields, each with a plain getter and setter, and a toString that
 * lists them in declaration order. No field has a default, so each getter returns null until its
 * setter is called.
 */
package com.renvaren.imps.model;

public class FundTxStatus {
    String smsAlert ;
    String message ;
    /**
     * Kept as a String rather than a boolean, so callers must compare its text, and nothing here
     * checks or limits what it holds.
     */
    String errorPresentYN ;
    /**
     * result and res are separate fields with separate accessors, so setting one leaves the other
     * unchanged.
     */
    String result ;
    String res ;
    String invalidOTPpopupmsg ;
    /**
     * Stored as text like every other field here, with no parsing or range check, so a malformed
     * number is kept exactly as given.
     */
    String dailyLimit ;

    public String getDailyLimit() {
        return dailyLimit;
    }

    public String getErrorPresentYN() {
        return errorPresentYN;
    }

    public String getInvalidOTPpopupmsg() {
        return invalidOTPpopupmsg;
    }

    public String getMessage() {
        return message;
    }

    public String getRes() {
        return res;
    }

    public String getResult() {
        return result;
    }

    public String getSmsAlert() {
        return smsAlert;
    }

    public void setDailyLimit(String dailyLimit) {
        this.dailyLimit = dailyLimit;
    }

    public void setErrorPresentYN(String errorPresentYN) {
        this.errorPresentYN = errorPresentYN;
    }

    public void setInvalidOTPpopupmsg(String invalidOTPpopupmsg) {
        this.invalidOTPpopupmsg = invalidOTPpopupmsg;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setSmsAlert(String smsAlert) {
        this.smsAlert = smsAlert;
    }

    @Override
    public String toString() {
        return "FundTxStatus{" +
                "smsAlert='" + smsAlert + '\'' +
                ", message='" + message + '\'' +
                ", errorPresentYN='" + errorPresentYN + '\'' +
                ", result='" + result + '\'' +
                ", res='" + res + '\'' +
                ", invalidOTPpopupmsg='" + invalidOTPpopupmsg + '\'' +
                ", dailyLimit='" + dailyLimit + '\'' +
                '}';
    }
}
