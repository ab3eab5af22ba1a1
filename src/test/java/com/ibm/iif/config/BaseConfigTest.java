/*
 * Checks the attribute readers that a BaseConfig subclass inherits, using one parsed XML element.
 * Each reader returns the attribute as a string, int, long, boolean or string array, or returns
 * the given default when the attribute is absent or fails to convert.
 */
package com.ibm.iif.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Node;

public class BaseConfigTest {

    /** A configuration reader as the library's callers write one. */
    static class ShapeConfig extends BaseConfig {
    }

    @Test
    void attributesWithDefaults() throws Exception {
        Node node = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(
                        "<shape n='12' big='9876543210' bad='12x' flag='TRUE' list='a, b,'/>".getBytes("UTF-8")))
                .getDocumentElement();
        ShapeConfig config = new ShapeConfig();

        assertEquals("12", config.getNamedAttribute(node, "n", "d"));
        assertEquals("d", config.getNamedAttribute(node, "none", "d"));
        assertEquals(12, config.getNamedIntegerAttribute(node, "n", 1));
        assertEquals(1, config.getNamedIntegerAttribute(node, "bad", 1));
        assertEquals(7, config.getNamedIntegerAttribute(node, "none", 7));
        // 9876543210 is beyond int range, so it only fits because this reader parses a long.
        assertEquals(9876543210L, config.getNamedLongAttribute(node, "big", 1L));
        assertEquals(1L, config.getNamedLongAttribute(node, "bad", 1L));
        assertTrue(config.getNamedBooleanAttribute(node, "flag", false));
        // A value that is not a boolean word is expected to read as false, not to fall back to the
        // default true.
        assertFalse(config.getNamedBooleanAttribute(node, "n", true));
        assertTrue(config.getNamedBooleanAttribute(node, "none", true));
        // The expected split is on commas without trimming: the leading space of " b" stays, and
        // the empty piece after the final comma is dropped, as String.split does.
        assertArrayEquals(new String[] {"a", " b"}, config.getNamedArrayAttribute(node, "list", null));
        String[] dflt = {"x"};
        assertSame(dflt, config.getNamedArrayAttribute(node, "none", dflt));

        HashMap attributes = config.getNodeAttributesAsKeyValue(node);
        assertEquals(5, attributes.size());
        assertEquals("a, b,", attributes.get("list"));
    }
}
