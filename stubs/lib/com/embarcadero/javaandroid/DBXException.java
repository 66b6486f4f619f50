package com.embarcadero.javaandroid;

/**
 * Stand-in for the DataSnap REST client's error: raised for a non-200 answer, an "error" body or
 * a failed connection.
 */
public class DBXException extends Exception {
    public DBXException(String message) {
        super(message);
    }
}
