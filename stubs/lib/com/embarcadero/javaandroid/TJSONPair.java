package com.embarcadero.javaandroid;

/**
 * Stand-in for the DataSnap REST client's name/value pair of a JSON object.
 */
public class TJSONPair {
    public String name;
    public TJSONValue value;

    public TJSONPair(String name, TJSONValue value) {
        this.name = name;
        this.value = value;
    }
}
