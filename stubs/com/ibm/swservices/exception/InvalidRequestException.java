/*
 * Stand-in for an exception of the maker's service library, which no registry serves.
 */
package com.ibm.swservices.exception;

public class InvalidRequestException extends Exception {

    public InvalidRequestException(String message) {
        super(message);
    }
}
