/*
 * Stand-in for Realm's io.realm.RealmConfiguration: the in-memory store keeps no schema and no
 * file, so there is nothing to migrate or delete.
 */
package io.realm;

public class RealmConfiguration {

    public static class Builder {

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
