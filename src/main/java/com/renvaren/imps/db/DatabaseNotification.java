package com.renvaren.imps.db;

import io.realm.RealmObject;
import io.realm.DatabaseNotificationRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Date;

/**
 * Realm model for a stored notification. Field access goes through the accessors of interface
 * DatabaseNotificationRealmProxyInterface.
 */
public class DatabaseNotification extends RealmObject implements DatabaseNotificationRealmProxyInterface {

    private long timeMillis;
    private String title;
    private String msg;
    private String img;
    private Date date;

    public DatabaseNotification() {
        // Realm proxy context injection
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * date must not be null. date.getTime() runs first, so a null date throws before any field is
     * set.
     */
    public DatabaseNotification(String title, String msg, String imgPath, Date date) {
        // Realm proxy context injection
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // timeMillis copies the date as epoch milliseconds, so the two always agree when built
        // here.
        setTimeMillis(date.getTime());//First timeMillis
        realmSet$title(title);
        realmSet$msg(msg);
        realmSet$img(imgPath);
        realmSet$date(date);

    }

    /**
     * Getters call the interface accessors rather than reading fields, so an overriding subclass's
     * accessors are used.
     */
    public String getTitle() {
        return realmGet$title();
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getMsg() {
        return realmGet$msg();
    }

    public String getImg() {
        return realmGet$img();
    }

    public Date getDate() {
        return realmGet$date();
    }

    /**
     * This is the only reader of timeMillis; there is no getTimeMillis.
     */
    @Override
    public long realmGet$timeMillis() {
        return timeMillis;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$msg() {
        return msg;
    }

    @Override
    public String realmGet$img() {
        return img;
    }

    @Override
    public  void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$date(Date date) {
        this.date = date;
    }

    @Override
    public void realmSet$msg(String msg) {
        this.msg = msg;
    }

    @Override
    public void realmSet$img(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        return "DatabaseNotification{" +
                ", title='" + realmGet$title() + '\'' +
                ", msg='" + realmGet$msg() + '\'' +
                ", img='" + realmGet$img() + '\'' +
                ", date=" + realmGet$date() +
                '}';
    }
}
