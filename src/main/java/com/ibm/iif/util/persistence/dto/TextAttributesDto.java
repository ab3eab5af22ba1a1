/*
 * Holds the metadata of one stored text record as plain mutable fields, with one getter and one
 * setter per field. There are no checks and no defaults beyond Java's own: null for the references
 * and 0 for the ints. TextDataDto extends this class to add the text body. The int status is read
 * as a TextStatus code, which TextConverter turns into a word.
 */
package com.ibm.iif.util.persistence.dto;

import java.util.Date;

public class TextAttributesDto {
    private String m_uid;
    private String m_ownerId;
    private Date m_lastUpdate;
    /**
     * TextConverter compares this value against the TextStatus codes, so any value outside 1 to 3,
     * including the default 0, prints as "unknown".
     */
    private int m_textStatus;
    private int m_textType;
    private int m_version;
    private String m_description;
    private String m_rsmDocumentReference;

    public String getDescription() {
        return m_description;
    }

    public void setDescription(String description) {
        m_description = description;
    }

    public Date getLastUpdate() {
        return m_lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        m_lastUpdate = lastUpdate;
    }

    public String getOwnerId() {
        return m_ownerId;
    }

    public void setOwnerId(String ownerId) {
        m_ownerId = ownerId;
    }

    public String getRsmDocumentReference() {
        return m_rsmDocumentReference;
    }

    public void setRsmDocumentReference(String rsmDocumentReference) {
        m_rsmDocumentReference = rsmDocumentReference;
    }

    public int getTextStatus() {
        return m_textStatus;
    }

    public void setTextStatus(int textStatus) {
        m_textStatus = textStatus;
    }

    public int getTextType() {
        return m_textType;
    }

    public void setTextType(int textType) {
        m_textType = textType;
    }

    public int getVersion() {
        return m_version;
    }

    public void setVersion(int version) {
        m_version = version;
    }

    public String getUid() {
        return m_uid;
    }

    public void setUid(String uid) {
        m_uid = uid;
    }

}
