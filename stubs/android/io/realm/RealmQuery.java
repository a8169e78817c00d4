/*
 * Stand-in for Realm's io.realm.RealmQuery: a query over the in-memory store's objects of one
 * class.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    /** The objects ordered by the named field; nulls come first in ascending order. */
    public RealmResults<E> findAllSorted(final String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(objects);
        Comparator<E> byField = new Comparator<E>() {
            @Override
            @SuppressWarnings({"unchecked", "rawtypes"})
            public int compare(E left, E right) {
                Comparable a = (Comparable) RealmObject.fieldValue(left, fieldName);
                Comparable b = (Comparable) RealmObject.fieldValue(right, fieldName);
                if (a == null || b == null) return a == b ? 0 : (a == null ? -1 : 1);
                return a.compareTo(b);
            }
        };
        Collections.sort(sorted, sortOrder == Sort.DESCENDING ? Collections.reverseOrder(byField) : byField);
        return new RealmResults<>(sorted);
    }
}
