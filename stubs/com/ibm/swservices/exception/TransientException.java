/*
 * Stand-in for an exception of the maker's service library, which no registry serves.
 */
package com.ibm.swservices.exception;

/**
 * A failure that may pass: a resource that could not be reached or an operation that failed.
 */
public class TransientException extends Exception {

    public TransientException(String message) {
        super(message);
    }

    public TransientException(String message, Throwable cause) {
        super(message, cause);
    }
}
