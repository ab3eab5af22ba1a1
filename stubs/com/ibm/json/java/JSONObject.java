/*
 * Stand-in for the JSON object of the maker's JSON library, which no registry serves: the members
 * that this library calls. Parsing and writing are handed on to json-simple.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONValue;
import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * A JSON object held as a map from member names to values.
 */
public class JSONObject extends HashMap {

    /**
     * Makes the parser build JSONObject and JSONArray for the objects and arrays it reads.
     */
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        public Map createObjectContainer() {
            return new JSONObject();
        }

        public List creatArrayContainer() {
            return new JSONArray();
        }
    };

    /**
     * Parses JSON text of any kind; text that is missing or not JSON throws IOException.
     */
    static Object parseText(String text) throws IOException {
        if (text == null) {
            throw new IOException("no JSON text");
        }
        try {
            return new JSONParser().parse(text, CONTAINERS);
        } catch (ParseException e) {
            throw new IOException("bad JSON text: " + e);
        }
    }

    /**
     * Parses the text of a JSON object.
     */
    public static JSONObject parse(String text) throws IOException {
        Object value = parseText(text);
        if (!(value instanceof JSONObject)) {
            throw new IOException("not a JSON object: " + text);
        }
        return (JSONObject) value;
    }

    /**
     * Writes this object as JSON text. The text is compact whatever verbose asks.
     */
    public void serialize(Writer out, boolean verbose) throws IOException {
        JSONValue.writeJSONString(this, out);
    }
}
