/*
 * Holds four strings: a period in months, a period in days, a rate and a description. The setters
 * store values without parsing or checks, so the rate and the periods stay text until a caller
 * converts them.
 */
package com.renvaren.imps.model;

/**
 * A deposit interest rate for one period.
 */
public class InterestRate {
    String month;
    String days;
    String interestRate;
    String desc;

    public String getMonth() {
        return month;
    }

    public String getDays() {
        return days;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public String getDesc() {
        return desc;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
