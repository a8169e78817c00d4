/*
 * A plain data holder for an account name, a clear balance and an actual balance, all kept as
 * strings. Nothing is parsed or checked, so the balances stay in whatever text form they were set
 * with.
 */
package com.renvaren.imps.model;

/**
 * An account's balances, as the bank's balance enquiry returns them.
 */
public class BalanceInfo {
    String accName;
    String accClearBalance;
    String accActualBalance;

    public String getAccName() {
        return accName;
    }

    public String getAccClearBalance() {
        return accClearBalance;
    }

    public String getAccActualBalance() {
        return accActualBalance;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public void setAccClearBalance(String accClearBalance) {
        this.accClearBalance = accClearBalance;
    }

    public void setAccActualBalance(String accActualBalance) {
        this.accActualBalance = accActualBalance;
    }
}
