/*
 * Realm-stored notification with a title, a message, an image path and a date, plus the date's
 * millisecond value kept as a separate field.
 */
package com.renvaren.imps.db;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Realm model for a stored notification.
 */
public class DatabaseNotification extends RealmObject {

    private long timeMillis;
    private String title;
    private String msg;
    private String img;
    private Date date;

    /**
     * Realm needs this public no-argument constructor to create managed objects.
     */
    public DatabaseNotification() {
    }

    public DatabaseNotification(String title, String msg, String imgPath, Date date) {
        // Taken from date, so a null date throws NullPointerException here before any field is
        // set.
        setTimeMillis(date.getTime());//First timeMillis
        this.title = title;
        this.msg = msg;
        this.img = imgPath;
        this.date = date;

    }

    public String getTitle() {
        return title;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getMsg() {
        return msg;
    }

    public String getImg() {
        return img;
    }

    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "DatabaseNotification{" +
                ", title='" + title + '\'' +
                ", msg='" + msg + '\'' +
                ", img='" + img + '\'' +
                ", date=" + date +
                '}';
    }
}
