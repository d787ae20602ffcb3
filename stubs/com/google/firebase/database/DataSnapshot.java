// Stand-in for com.google.firebase.database.DataSnapshot: getValue(Class) is
// a new instance with the node's values set into its fields of the same names.
package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    /**
     * Only String and int fields are filled, and the others keep their defaults, unlike the
     * library, which also maps longs, booleans and nested objects.
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof JSONObject)) {
            return null;
        }
        JSONObject node = (JSONObject) value;
        try {
            T result = type.newInstance();
            for (Field field : type.getDeclaredFields()) {
                Object v = node.opt(field.getName());
                if (v == null || v == JSONObject.NULL) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> t = field.getType();
                if (t == String.class) {
                    field.set(result, String.valueOf(v));
                } else if (t == int.class || t == Integer.class) {
                    field.set(result, ((Number) v).intValue());
                }
            }
            return result;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
