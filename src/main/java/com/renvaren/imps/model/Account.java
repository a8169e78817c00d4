/*
 * Plain holder for one account record with seven string fields. The fields are filled either all
 * at once by the full constructor or one by one through setters, and toString prints all seven for
 * logging.
 */
package com.renvaren.imps.model;

public class Account {
    private String mmid;
    private String accCode;
    private String mobNo;
    private String formattedAccount;
    /**
     * The accessors keep this same spelling, getBrachCode and setBrachCode, so callers must use it
     * as written.
     */
    private String brachCode;
    private String name;
    private String custNo;


    /**
     * Leaves every field null until a setter is called.
     */
    public Account() {
    }

    /**
     * All seven arguments are positional Strings in the order mmid, accCode, mobNo,
     * formattedAccount, brachCode, name, custNo. Swapping two still compiles, so callers must keep
     * this order.
     */
    public Account(String mmid, String accCode, String mobNo, String formattedAccount,
                   String brachCode, String name, String custNo) {
        this.mmid = mmid;
        this.accCode = accCode;
        this.mobNo = mobNo;
        this.formattedAccount = formattedAccount;
        this.brachCode = brachCode;
        this.name = name;
        this.custNo = custNo;
    }

    public String getAccCode() {
        return accCode;
    }

    public String getBrachCode() {
        return brachCode;
    }

    public String getCustNo() {
        return custNo;
    }

    public String getFormattedAccount() {
        return formattedAccount;
    }

    public String getMmid() {
        return mmid;
    }

    public String getMobNo() {
        return mobNo;
    }

    public String getName() {
        return name;
    }

    public void setAccCode(String accCode) {
        this.accCode = accCode;
    }

    public void setBrachCode(String brachCode) {
        this.brachCode = brachCode;
    }

    public void setCustNo(String custNo) {
        this.custNo = custNo;
    }

    public void setFormattedAccount(String formattedAccount) {
        this.formattedAccount = formattedAccount;
    }

    public void setMmid(String mmid) {
        this.mmid = mmid;
    }

    public void setMobNo(String mobNo) {
        this.mobNo = mobNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Account{" +
                "mmid='" + mmid + '\'' +
                ", accCode='" + accCode + '\'' +
                ", mobNo='" + mobNo + '\'' +
                ", formattedAccount='" + formattedAccount + '\'' +
                ", brachCode='" + brachCode + '\'' +
                ", name='" + name + '\'' +
                ", custNo='" + custNo + '\'' +
                '}';
    }
}
