/*
 * Data holder for one biller. It nests its BillPaymentCategory, keeps the maximum bill amount as a
 * BigDecimal, and holds the remaining fields as strings plus an int id. toString lists the fields
 * in its own order and embeds the category's own toString.
 */
package com.renvaren.imps.model;

import java.math.BigDecimal;

public class Biller {

    private String billergroup;
    /**
     * A primitive int, so it reads 0 until set.
     */
    private int billerid;
    private String billertype;
    /**
     * Nested object, printed by toString through BillPaymentCategory.toString; it is null when
     * never set, and then prints as null.
     */
    private BillPaymentCategory category;
    private String formattedName;
    private String imagePath;
    /**
     * BigDecimal keeps the amount exact, with no binary rounding, and stays null until set.
     */
    private BigDecimal maxBillAmount;
    private String operator;
    private String operatorName;
    /**
     * Held as a string, not a boolean, so callers compare its text.
     */
    private String partialPay;

    public String getBillergroup() {
        return billergroup;
    }

    public int getBillerid() {
        return billerid;
    }

    public String getBillertype() {
        return billertype;
    }

    public BillPaymentCategory getCategory() {
        return category;
    }

    public String getFormattedName() {
        return formattedName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public BigDecimal getMaxBillAmount() {
        return maxBillAmount;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getPartialPay() {
        return partialPay;
    }

    public void setBillergroup(String billergroup) {
        this.billergroup = billergroup;
    }

    public void setBillerid(int billerid) {
        this.billerid = billerid;
    }

    public void setBillertype(String billertype) {
        this.billertype = billertype;
    }

    public void setCategory(BillPaymentCategory category) {
        this.category = category;
    }

    public void setFormattedName(String formattedName) {
        this.formattedName = formattedName;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setMaxBillAmount(BigDecimal maxBillAmount) {
        this.maxBillAmount = maxBillAmount;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setPartialPay(String partialPay) {
        this.partialPay = partialPay;
    }

    @Override
    public String toString() {
        // The order here differs from the field order: the id comes first and the amount last.
        return "Biller{" +
                "billerid=" + billerid +
                ", category=" + category +
                ", operator='" + operator + '\'' +
                ", operatorName='" + operatorName + '\'' +
                ", imagePath='" + imagePath + '\'' +
                ", billertype='" + billertype + '\'' +
                ", formattedName='" + formattedName + '\'' +
                ", billergroup='" + billergroup + '\'' +
                ", partialPay='" + partialPay + '\'' +
                ", maxBillAmount=" + maxBillAmount +
                '}';
    }
}
