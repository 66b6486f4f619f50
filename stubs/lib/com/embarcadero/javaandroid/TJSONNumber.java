package com.embarcadero.javaandroid;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Stand-in for the DataSnap REST client's JSON number. A whole value prints without decimals.
 */
public class TJSONNumber extends TJSONValue {
    private final Double value;

    public TJSONNumber(double value) {
        this.value = value;
    }

    public Double getValue() {
        return value;
    }

    public JsonElement asJsonElement() {
        if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 1e15)
            return new JsonPrimitive(value.longValue());
        return new JsonPrimitive(value);
    }
}
