/*
 * Data holder for a bill-payment category: an int code plus four string fields, with getters,
 * setters and a toString. Biller nests one of these as its category.
 */
package com.renvaren.imps.model;

public class BillPaymentCategory
{
    /**
     * Being a primitive int, the code reads 0 until it is set.
     */
    int catCode;
    String catType;
    String activeYn;
    String uri;
    String createDate;

    public String getActiveYn() {
        return activeYn;
    }

    public int getCatCode() {
        return catCode;
    }

    public String getCatType() {
        return catType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getUri() {
        return uri;
    }

    public void setActiveYn(String activeYn) {
        this.activeYn = activeYn;
    }

    public void setCatCode(int catCode) {
        this.catCode = catCode;
    }

    public void setCatType(String catType) {
        this.catType = catType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        // Prints catCode inside quotes like the string fields, and leaves out createDate.
        return "BillPaymentCategory{" +
                "catCode='" + catCode + '\'' +
                ", catType='" + catType + '\'' +
                ", activeYn='" + activeYn + '\'' +
                ", uri='" + uri + '\'' +
                '}';
    }
}
