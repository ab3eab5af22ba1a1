package com.ibm.iif.legal;

/**
 * Holds the copyright notice as a constant.
 */
public class CopyRight {
    /**
     * A compile-time constant, so its text is inlined into classes that use it.
     */
    public static final String COPYRIGHT = "(C) Copyright Example Corporation 2007, 2008.";
}
