/*
 * Adds the text body itself to the shared text record attributes.
 */
package com.ibm.iif.util.persistence.dto;

public class TextDataDto extends TextAttributesDto {

    private String m_textData;

    public String getTextData() {
        return m_textData;
    }

    public void setTextData(String textData) {
        m_textData = textData;
    }
}
