/*
 * Groups three strings, accountNumber, brCode and formattedAccount, which can be filled either
 * through the three-argument constructor or through the setters after the no-argument one.
 */
package com.renvaren.imps.model;

public class LoanAccount {
    String accountNumber;
    String brCode;
    String formattedAccount;

    /**
     * Leaves all three fields null, so each getter returns null until its setter runs.
     */
    public LoanAccount(){

    }
    /**
     * Stores the arguments as given, in field order, with no check that formattedAccount matches
     * accountNumber.
     */
    public LoanAccount(String accountNumber,String brCode, String formattedAccount){
        this.accountNumber = accountNumber;
        this.brCode = brCode;
        this.formattedAccount = formattedAccount;
    }
    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBrCode() {
        return brCode;
    }

    public String getFormattedAccount() {
        return formattedAccount;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setBrCode(String brCode) {
        this.brCode = brCode;
    }

    public void setFormattedAccount(String formattedAccount) {
        this.formattedAccount = formattedAccount;
    }

    @Override
    public String toString() {
        return "LoanAccount{" +
                "accountNumber='" + accountNumber + '\'' +
                ", brCode='" + brCode + '\'' +
                ", formattedAccount='" + formattedAccount + '\'' +
                '}';
    }
}
