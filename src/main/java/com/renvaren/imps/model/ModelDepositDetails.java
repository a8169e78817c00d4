/*
 * Holds details for one receipt as a mix of String and boxed Double fields, with plain getters and
 * setters and a toString over all eight. The numeric fields start at 0.0 and receiptNo starts
 * empty, while the three date strings start null, so a new object reports zero amounts but no
 * dates.
 */
package com.renvaren.imps.model;

public class ModelDepositDetails {
    private String receiptNo= "";
    private String dateOfReceipt=null;
    /**
     * This is a boxed Double rather than a double, so a setter can store null, and code that
     * unboxes the getter's result in arithmetic would then throw NullPointerException.
     */
    private Double balance = 0.0;
    private Double interestRate= 0.0;
    private Double maturityAmt= 0.0;
    private String maturityDate=null;
    private Double lienAmount= 0.0;
    /**
     * The three date fields are plain strings with no parsing, so their format is whatever the
     * caller set.
     */
    private String asOfDate=null;


    public String getAsOfDate() {
        return asOfDate;
    }

    public Double getBalance() {
        return balance;
    }

    public String getDateOfReceipt() {
        return dateOfReceipt;
    }

    public Double getInterestRate() {
        return interestRate;
    }

    public Double getLienAmount() {
        return lienAmount;
    }

    public Double getMaturityAmt() {
        return maturityAmt;
    }

    public String getMaturityDate() {
        return maturityDate;
    }

    public String getReceiptNo() {
        return receiptNo;
    }

    public void setAsOfDate(String asOfDate) {
        this.asOfDate = asOfDate;
    }

    public void setBalance(Double balance) {
        this.balance = balance;
    }

    public void setDateOfReceipt(String dateOfReceipt) {
        this.dateOfReceipt = dateOfReceipt;
    }

    public void setInterestRate(Double interestRate) {
        this.interestRate = interestRate;
    }

    public void setLienAmount(Double lienAmount) {
        this.lienAmount = lienAmount;
    }

    public void setMaturityAmt(Double maturityAmt) {
        this.maturityAmt = maturityAmt;
    }

    public void setMaturityDate(String maturityDate) {
        this.maturityDate = maturityDate;
    }

    public void setReceiptNo(String receiptNo) {
        this.receiptNo = receiptNo;
    }

    @Override
    public String toString() {
        // Double fields print unquoted, so a new object shows balance=0.0, while null dates print
        // inside quotes as the text null.
        return "ModelDepositDetails{" +
                "receiptNo='" + receiptNo + '\'' +
                ", dateOfReceipt='" + dateOfReceipt + '\'' +
                ", balance=" + balance +
                ", interestRate=" + interestRate +
                ", maturityAmt=" + maturityAmt +
                ", maturityDate='" + maturityDate + '\'' +
                ", lienAmount=" + lienAmount +
                ", asOfDate='" + asOfDate + '\'' +
                '}';
    }
}
