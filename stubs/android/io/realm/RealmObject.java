/*
 * Stand-in for Realm's io.realm.RealmObject: the base of stored models; copies a model field by
 * field for the in-memory store.
 */
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Unlike Realm's RealmObject, this stub gives models no instance methods such as isValid or
 * deleteFromRealm.
 */
public abstract class RealmObject {

    static <E extends RealmObject> E copy(E object) {
        try {
            @SuppressWarnings("unchecked")
            Class<E> type = (Class<E>) object.getClass();
            E copy = type.getDeclaredConstructor().newInstance();
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                field.setAccessible(true);
                field.set(copy, field.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't copy " + object.getClass().getName(), e);
        }
    }

    static Object fieldValue(RealmObject object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + fieldName, e);
        }
    }
}
