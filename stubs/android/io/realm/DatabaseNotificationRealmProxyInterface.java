/*
 * Stand-in for the accessor interface that Realm's annotation processor generates for the app's
 * DatabaseNotification model.
 */
package io.realm;

import java.util.Date;

public interface DatabaseNotificationRealmProxyInterface {
    long realmGet$timeMillis();

    Date realmGet$date();

    String realmGet$title();

    String realmGet$msg();

    String realmGet$img();

    void realmSet$title(String value);

    void realmSet$date(Date value);

    void realmSet$msg(String value);

    void realmSet$img(String value);
}
