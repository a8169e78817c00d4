/*
 * Holds nine string fields: amount bounds, tenure bounds with their types, a code, a value and a
 * product type. The fields are public and also have getters and setters, so callers can read or
 * write them either way with the same effect. Nothing checks that minimums are below maximums or
 * that amounts and tenures are numeric.
 */
package com.renvaren.imps.model;

public class Schemes {
    /**
     * minAmount and maxAmount are strings, so comparing them as text misorders numbers of
     * different lengths; for example, 5000 sorts after 10000. Parse them before any range check.
     */
    public  String minAmount;
    public String code;
    public String maxTenure;
    public String maxTenureType;
    public String minTenureType;
    public String minTenure;
    public String maxAmount;
    public String value;
    public String productType;

    public String getCode() {
        return code;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public String getMaxTenure() {
        return maxTenure;
    }

    public String getMaxTenureType() {
        return maxTenureType;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public String getMinTenure() {
        return minTenure;
    }

    public String getMinTenureType() {
        return minTenureType;
    }

    public String getProductType() {
        return productType;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public void setMaxTenure(String maxTenure) {
        this.maxTenure = maxTenure;
    }

    public void setMaxTenureType(String maxTenureType) {
        this.maxTenureType = maxTenureType;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public void setMinTenure(String minTenure) {
        this.minTenure = minTenure;
    }

    public void setMinTenureType(String minTenureType) {
        this.minTenureType = minTenureType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Uses a bracketed form with no quotes around values, so a null field prints as null and
        // an empty one leaves nothing after its equals sign.
        return "Schemes [minAmount=" + minAmount + ", code=" + code + ", maxTenure=" + maxTenure + ", maxTenureType="
                + maxTenureType + ", minTenureType=" + minTenureType + ", minTenure=" + minTenure + ", maxAmount="
                + maxAmount + ", value=" + value + ", productType=" + productType + "]";
    }
}
