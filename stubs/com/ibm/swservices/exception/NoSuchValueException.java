/*
 * Stand-in for an exception of the maker's service library, which no registry serves.
 */
package com.ibm.swservices.exception;

/**
 * A value that was looked for and not found; source names where it was looked for.
 */
public class NoSuchValueException extends Exception {

    public NoSuchValueException(String source, String message) {
        super(source + ": " + message);
    }
}
