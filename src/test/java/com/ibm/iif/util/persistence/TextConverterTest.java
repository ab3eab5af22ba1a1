/*
 * Checks that TextConverter maps each status name to its TextStatus code and back again, that
 * names are matched case-sensitively on the way in, and that an unknown code gives the name
 * "unknown".
 */
package com.ibm.iif.util.persistence;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.iif.util.persistence.dto.TextConverter;
import com.ibm.iif.util.persistence.dto.TextStatus;

import org.junit.jupiter.api.Test;

public class TextConverterTest {

    @Test
    void namesAndCodes() throws Exception {
        String[] names = {"released", "editing", "archived"};
        int[] codes = {TextStatus.RELEASED_STATUS, TextStatus.EDITED_STATUS, TextStatus.ARCHIVED_STATUS};
        for (int i = 0; i < names.length; i++) {
            assertEquals(codes[i], TextConverter.convertStatusString(names[i]).intValue());
            assertEquals(names[i], TextConverter.getStatusString(codes[i]));
        }
        assertThrows(Exception.class, () -> TextConverter.convertStatusString("Released"));
        assertEquals("unknown", TextConverter.getStatusString(0));
    }
}
