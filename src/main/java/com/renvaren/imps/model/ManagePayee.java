/*
 * Holds fifteen private string fields for one payee, reachable only through their getters and
 * setters, and a toString that lists every field. Getters return exactly what the setter stored,
 * with no trimming, format check or default, so each returns null until set. The toString order
 * differs from the declaration order, starting with limit and ending with benPhone, so text built
 * from it does not follow the field list.
 */
package com.renvaren.imps.model;

public class ManagePayee {
    private String aadharCardNo;
    private String accno;
    private String benAdd;
    private String benBank;
    private String benBranch;
    private String benEmail;
    private String benIFSC;
    private String benName;
    private String benPhone;
    /**
     * benmmid and benmobno have a lowercase second word, so their accessors are getBenmmid and
     * getBenmobno, unlike getBenName or getBenIFSC.
     */
    private String benmmid;
    /**
     * benmobno and benPhone are two separate fields, and nothing here keeps them in step.
     */
    private String benmobno;
    /**
     * limit is text, not a number, so comparing two limits as strings orders them by characters;
     * for example, 900 sorts after 1000.
     */
    private String limit;
    private String nickName;
    /**
     * Like limit, seq is held as text, so sorting payees by seq as strings puts 10 before 9.
     */
    private String seq;
    /**
     * status is stored as given, and nothing here limits it to a fixed set of values.
     */
    private String status;

    public String getAadharCardNo() {
        return aadharCardNo;
    }

    public String getAccno() {
        return accno;
    }

    public String getBenAdd() {
        return benAdd;
    }

    public String getBenBank() {
        return benBank;
    }

    public String getBenBranch() {
        return benBranch;
    }

    public String getBenEmail() {
        return benEmail;
    }

    public String getBenIFSC() {
        return benIFSC;
    }

    public String getBenName() {
        return benName;
    }

    public String getBenPhone() {
        return benPhone;
    }

    public String getBenmmid() {
        return benmmid;
    }

    public String getBenmobno() {
        return benmobno;
    }

    public String getLimit() {
        return limit;
    }

    public String getNickName() {
        return nickName;
    }

    public String getSeq() {
        return seq;
    }

    public String getStatus() {
        return status;
    }

    public void setAadharCardNo(String aadharCardNo) {
        this.aadharCardNo = aadharCardNo;
    }

    public void setAccno(String accno) {
        this.accno = accno;
    }

    public void setBenAdd(String benAdd) {
        this.benAdd = benAdd;
    }

    public void setBenBank(String benBank) {
        this.benBank = benBank;
    }

    public void setBenBranch(String benBranch) {
        this.benBranch = benBranch;
    }

    public void setBenEmail(String benEmail) {
        this.benEmail = benEmail;
    }

    public void setBenIFSC(String benIFSC) {
        this.benIFSC = benIFSC;
    }

    public void setBenName(String benName) {
        this.benName = benName;
    }

    public void setBenPhone(String benPhone) {
        this.benPhone = benPhone;
    }

    public void setBenmmid(String benmmid) {
        this.benmmid = benmmid;
    }

    public void setBenmobno(String benmobno) {
        this.benmobno = benmobno;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "ManagePayee{" +
                "limit='" + limit + '\'' +
                ", benBank='" + benBank + '\'' +
                ", benmmid='" + benmmid + '\'' +
                ", status='" + status + '\'' +
                ", accno='" + accno + '\'' +
                ", benIFSC='" + benIFSC + '\'' +
                ", nickName='" + nickName + '\'' +
                ", benEmail='" + benEmail + '\'' +
                ", aadharCardNo='" + aadharCardNo + '\'' +
                ", benBranch='" + benBranch + '\'' +
                ", benName='" + benName + '\'' +
                ", benAdd='" + benAdd + '\'' +
                ", benmobno='" + benmobno + '\'' +
                ", seq='" + seq + '\'' +
                ", benPhone='" + benPhone + '\'' +
                '}';
    }
}
