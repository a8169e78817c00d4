package com.renvaren.imps.db;

import io.realm.RealmObject;
import io.realm.c;
import io.realm.internal.m;

import java.util.Date;

/**
 * Realm model for a stored notification. Field access goes through the accessors of interface c.
 */
public class DatabaseNotification extends RealmObject implements c {

    private long timeMillis;
    private String title;
    private String msg;
    private String img;
    private Date date;

    public DatabaseNotification() {
        // Realm proxy context injection
        if (this instanceof m) {
            ((m) this).j();
        }
    }

    /**
     * date must not be null. date.getTime() runs first, so a null date throws before any field is
     * set.
     */
    public DatabaseNotification(String title, String msg, String imgPath, Date date) {
        // Realm proxy context injection
        if (this instanceof m) {
            ((m) this).j();
        }
        // timeMillis copies the date as epoch milliseconds, so the two always agree when built
        // here.
        setTimeMillis(date.getTime());//First timeMillis
        a(title);
        b(msg);
        c(imgPath);
        a(date);

    }

    /**
     * Getters call the interface accessors rather than reading fields, so an overriding subclass's
     * accessors are used.
     */
    public String getTitle() {
        return g();
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public String getMsg() {
        return h();
    }

    public String getImg() {
        return i();
    }

    public Date getDate() {
        return f();
    }

    /**
     * This is the only reader of timeMillis; there is no getTimeMillis.
     */
    @Override
    public long e() {
        return timeMillis;
    }

    @Override
    public Date f() {
        return date;
    }

    @Override
    public String g() {
        return title;
    }

    @Override
    public String h() {
        return msg;
    }

    @Override
    public String i() {
        return img;
    }

    @Override
    public  void a(String title) {
        this.title = title;
    }

    @Override
    public void a(Date date) {
        this.date = date;
    }

    @Override
    public void b(String msg) {
        this.msg = msg;
    }

    @Override
    public void c(String img) {
        this.img = img;
    }

    @Override
    public String toString() {
        return "DatabaseNotification{" +
                ", title='" + g() + '\'' +
                ", msg='" + h() + '\'' +
                ", img='" + i() + '\'' +
                ", date=" + f() +
                '}';
    }
}
