package com.ibm.iif.util.persistence.dto;

/**
 * Defines all the types of text status available in Reg Store
 *
 */
public interface TextStatus {
    /**
     * Codes start at 1, so an int field left at its default of 0 matches no status.
     */
    public static final int RELEASED_STATUS = 1;
    public static final int EDITED_STATUS = 2;
    public static final int ARCHIVED_STATUS =3;

}
