/*
 * from walks a Gson tree into matching TJSONValue subclasses, and asJsonElement walks back.
 * toString therefore yields JSON text, except on TJSONString, which gives its raw text.
 */
package com.embarcadero.javaandroid;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

/**
 * Stand-in for the DataSnap REST client's JSON value (Embarcadero's Java/Android connector, which
 * no registry serves). Values convert to and from Gson trees for the wire.
 */
public abstract class TJSONValue {

    public abstract JsonElement asJsonElement();

    @Override
    public String toString() {
        return asJsonElement().toString();
    }

    public static TJSONValue parse(String text) {
        return from(JsonParser.parseString(text));
    }

    public static TJSONValue from(JsonElement e) {
        if (e == null || e.isJsonNull()) return new TJSONNull();
        if (e.isJsonArray()) {
            TJSONArray a = new TJSONArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(from(x));
            return a;
        }
        if (e.isJsonObject()) {
            TJSONObject o = new TJSONObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.addPairs(x.getKey(), from(x.getValue()));
            return o;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return new TJSONBoolean(p.getAsBoolean());
        // Every JSON number, whole or not, is held as a double here.
        if (p.isNumber()) return new TJSONNumber(p.getAsDouble());
        return new TJSONString(p.getAsString());
    }

    /** JSON null. */
    public static class TJSONNull extends TJSONValue {
        public JsonElement asJsonElement() { return JsonNull.INSTANCE; }
    }

    /** JSON true/false. */
    public static class TJSONBoolean extends TJSONValue {
        private final boolean value;
        public TJSONBoolean(boolean value) { this.value = value; }
        public boolean getValue() { return value; }
        public JsonElement asJsonElement() { return new JsonPrimitive(value); }
    }

    /** JSON string; toString gives the plain text. */
    public static class TJSONString extends TJSONValue {
        private final String value;
        public TJSONString(String value) { this.value = value; }
        public String getValue() { return value; }
        public JsonElement asJsonElement() { return new JsonPrimitive(value); }
        @Override public String toString() { return value; }
    }

    static JsonArray arrayOf(Iterable<TJSONValue> values) {
        JsonArray a = new JsonArray();
        for (TJSONValue v : values) a.add(v.asJsonElement());
        return a;
    }

    static JsonObject objectOf(Iterable<TJSONPair> pairs) {
        JsonObject o = new JsonObject();
        for (TJSONPair p : pairs) o.add(p.name, p.value.asJsonElement());
        return o;
    }
}
