/*
 * Typed form of one deposit account. SelectDepositSchemes builds lists of these from the server's
 * map through a Jackson round trip, binding accountNumber, brCode and formattedAccount by their
 * setter names. toString supplies the text for that screen's debug log.
 */
package com.renvaren.imps.model;

/**
 * The implicit no-argument constructor is what lets Jackson create instances before calling the
 * setters.
 */
public class DepositAccount
{
    String accountNumber;
    String brCode;
    String formattedAccount;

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
        return "DepositAccount{" +
                "accountNumber='" + accountNumber + '\'' +
                ", brCode='" + brCode + '\'' +
                ", formattedAccount='" + formattedAccount + '\'' +
                '}';
    }
}
