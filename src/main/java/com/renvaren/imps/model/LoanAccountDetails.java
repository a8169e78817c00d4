/*
 * Holds ten string fields about one account, each with a getter and setter, and a toString that
 * prints all ten in declaration order. Nothing is defaulted, validated or derived: dates, amounts
 * and balance are all stored as the text they were given, and each getter returns null until its
 * setter is called.
 */
package com.renvaren.imps.model;

public class LoanAccountDetails {
    String lbrCode ;
    String accountNo ;
    /**
     * sansactionDate and totalSansactionLimit share this spelling across their getters, setters
     * and toString labels, so a rename must touch each of them.
     */
    String sansactionDate ;
    String totalSansactionLimit ;
    /**
     * instlAmt, totalSansactionLimit and balance are strings, so any arithmetic on them needs
     * parsing first, and a null or empty value would make Double.parseDouble throw.
     */
    String instlAmt ;
    String expDate ;
    String accStatus ;
    /**
     * customerno and accountNo are independent fields, and setting one never changes the other.
     */
    String customerno ;
    String longName ;
    String balance ;

    public String getAccStatus() {
        return accStatus;
    }

    public String getAccountNo() {
        return accountNo;
    }

    public String getBalance() {
        return balance;
    }

    public String getCustomerno() {
        return customerno;
    }

    public String getExpDate() {
        return expDate;
    }

    public String getInstlAmt() {
        return instlAmt;
    }

    public String getLbrCode() {
        return lbrCode;
    }

    public String getLongName() {
        return longName;
    }

    public String getSansactionDate() {
        return sansactionDate;
    }

    public String getTotalSansactionLimit() {
        return totalSansactionLimit;
    }

    public void setAccStatus(String accStatus) {
        this.accStatus = accStatus;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public void setCustomerno(String customerno) {
        this.customerno = customerno;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setInstlAmt(String instlAmt) {
        this.instlAmt = instlAmt;
    }

    public void setLbrCode(String lbrCode) {
        this.lbrCode = lbrCode;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public void setSansactionDate(String sansactionDate) {
        this.sansactionDate = sansactionDate;
    }

    public void setTotalSansactionLimit(String totalSansactionLimit) {
        this.totalSansactionLimit = totalSansactionLimit;
    }

    @Override
    public String toString() {
        return "LoanAccountDetails{" +
                "lbrCode='" + lbrCode + '\'' +
                ", accountNo='" + accountNo + '\'' +
                ", sansactionDate='" + sansactionDate + '\'' +
                ", totalSansactionLimit='" + totalSansactionLimit + '\'' +
                ", instlAmt='" + instlAmt + '\'' +
                ", expDate='" + expDate + '\'' +
                ", accStatus='" + accStatus + '\'' +
                ", customerno='" + customerno + '\'' +
                ", longName='" + longName + '\'' +
                ", balance='" + balance + '\'' +
                '}';
    }
}
