/*
 * Holds the parameter-map key under which the caller's user name travels.
 */
package com.ibm.iif.services;

public class ServiceConstants {

    public static final String USER_NAME_PARAM = "userName";

}
