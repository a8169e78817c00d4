/*
 * Data holder for a card with string fields for name, number, masked number, response and error
 * message. It also has a list of further Card objects, so a single instance can carry a whole set
 * of cards. toString prints every field and the list's elements.
 */
package com.renvaren.imps.model;

import java.util.ArrayList;

public class Card
{
    String name;
    String cardNo;
    String maskCardNo;
    String response;
    String errorMsg;
    /**
     * Holds instances of this same class; toString prints each element through Card.toString.
     */
    private ArrayList<Card> cardlist;

    /**
     * Returns the number exactly as stored; the masked form is kept separately in maskCardNo.
     */
    public String getCardNo() {
        return cardNo;
    }

    public ArrayList<Card> getCardlist() {
        return cardlist;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getMaskCardNo() {
        return maskCardNo;
    }

    public String getName() {
        return name;
    }

    public String getResponse() {
        return response;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setCardlist(ArrayList<Card> cardlist) {
        this.cardlist = cardlist;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setMaskCardNo(String maskCardNo) {
        this.maskCardNo = maskCardNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return "Card{" +
                "name='" + name + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", maskCardNo='" + maskCardNo + '\'' +
                ", response='" + response + '\'' +
                ", errorMsg='" + errorMsg + '\'' +
                ", cardlist=" + cardlist +
                '}';
    }
}
