package com.ibm.iif.util.persistence.dto;

/**
 * Defines all the types of text supported from the Registry store
 *
 */
public interface TextType {
    /**
     * Codes start at 1, so an int field left at its default of 0 is not a type.
     */
    public static final int PANDID_TYPE = 1;
    public static final int CONFIG_TYPE = 2;
    public static final int PREFERENCE_TYPE = 3;

}
