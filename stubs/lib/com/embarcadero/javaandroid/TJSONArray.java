/*
 * Ordered TJSONValue items, serialized through a Gson array.
 */
package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;

import java.util.ArrayList;

/**
 * Stand-in for the DataSnap REST client's JSON array.
 */
public class TJSONArray extends TJSONValue {
    private final ArrayList<TJSONValue> values = new ArrayList<TJSONValue>();

    public TJSONArray add(TJSONValue value) {
        values.add(value);
        return this;
    }

    public int size() {
        return values.size();
    }

    public TJSONValue get(int index) {
        return values.get(index);
    }

    public JsonElement asJsonElement() {
        return arrayOf(values);
    }
}
