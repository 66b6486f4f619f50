package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DataSnap REST client's JSON object: pairs in insertion order, names matched
 * case-sensitively.
 */
public class TJSONObject extends TJSONValue {
    private final ArrayList<TJSONPair> pairs = new ArrayList<TJSONPair>();

    public TJSONObject addPairs(String name, TJSONValue value) {
        pairs.add(new TJSONPair(name, value));
        return this;
    }

    public TJSONObject addPairs(String name, String value) {
        return addPairs(name, value == null ? new TJSONNull() : new TJSONString(value));
    }

    public TJSONObject addPairs(String name, int value) {
        return addPairs(name, new TJSONNumber(value));
    }

    public TJSONObject addPairs(String name, double value) {
        return addPairs(name, new TJSONNumber(value));
    }

    /** The pair of that name, or null. */
    public TJSONPair get(String name) {
        for (TJSONPair p : pairs)
            if (p.name.equals(name)) return p;
        return null;
    }

    public List<TJSONPair> getPairs() {
        return pairs;
    }

    /** The number of that name as an Integer; null when absent. */
    public Integer getInt(String name) {
        TJSONPair p = get(name);
        return p == null || p.value instanceof TJSONNull ? null : ((TJSONNumber) p.value).getValue().intValue();
    }

    public JsonElement asJsonElement() {
        return objectOf(pairs);
    }
}
