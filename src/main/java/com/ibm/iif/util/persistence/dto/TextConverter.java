/*
 * Translates a text status in both directions between the int codes of TextStatus and the words
 * "editing", "released" and "archived". Parsing a word is strict and throws on anything else,
 * while formatting a code is lenient and falls back to "unknown".
 */
package com.ibm.iif.util.persistence.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class TextConverter {
    private static Logger s_log = Logger.getLogger(TextConverter.class.getName());

    /**
     * This code-to-word table is filled once in the static block, and it must stay in step with
     * the word chain in convertStatusString.
     */
    private static Map statusLookup = new HashMap();
    static {
        statusLookup.put(new Integer(TextStatus.EDITED_STATUS), "editing");
        statusLookup.put(new Integer(TextStatus.RELEASED_STATUS), "released");
        statusLookup.put(new Integer(TextStatus.ARCHIVED_STATUS), "archived");
    }

    /**
     * Matching is exact and case sensitive, so "Released" or null fall through to the throwing
     * branch.
     */
    public static Integer convertStatusString(String statusString) throws Exception {
        Integer result;
        if ("editing".equals(statusString)) {
            result = new Integer(TextStatus.EDITED_STATUS);
        } else if ("released".equals(statusString)) {
            result = new Integer(TextStatus.RELEASED_STATUS);
        } else if ("archived".equals(statusString)) {
            result = new Integer(TextStatus.ARCHIVED_STATUS);
        } else {
            s_log.info("Bad status " + statusString);
            throw new Exception("Invalid status " + statusString);
        }
        return result;
    }

    public static String getStatusString(int status) {
        // For example, 2 maps to "editing", while 0 or 7 finds no entry and yields "unknown".
        String result = (String)statusLookup.get(new Integer(status));
        if (result == null) {
            result = "unknown";
        }
        return result;
    }
}
