/*
 * Holds one transaction's date, narrative, transDRCR value and amount as strings, each with a
 * getter and a setter. No field is parsed or checked, so formatting the date and amount and
 * interpreting transDRCR are left to whatever code displays the item.
 */
package com.renvaren.imps.model;

/**
 * One transaction of an account's mini statement.
 */
public class MiniStatementItem {
    String transDate;
    String transNarrative;
    String transDRCR;
    String transAmount;

    public String getTransDate() {
        return transDate;
    }

    public String getTransNarrative() {
        return transNarrative;
    }

    public String getTransDRCR() {
        return transDRCR;
    }

    public String getTransAmount() {
        return transAmount;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public void setTransNarrative(String transNarrative) {
        this.transNarrative = transNarrative;
    }

    public void setTransDRCR(String transDRCR) {
        this.transDRCR = transDRCR;
    }

    public void setTransAmount(String transAmount) {
        this.transAmount = transAmount;
    }
}
