/*
 * Stand-in for an exception of the maker's service library, which no registry serves.
 */
package com.ibm.swservices.exception;

public class NoRecordException extends Exception {

    public NoRecordException(String message) {
        super(message);
    }
}
