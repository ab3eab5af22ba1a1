/*
 * Stand-in for the JSON array of the maker's JSON library, which no registry serves: the members
 * that this library calls. Parsing and writing are handed on to json-simple.
 */
package com.ibm.json.java;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import org.json.simple.JSONValue;

/**
 * A JSON array held as a list of values.
 */
public class JSONArray extends ArrayList {

    /**
     * Parses the text of a JSON array.
     */
    public static JSONArray parse(String text) throws IOException {
        Object value = JSONObject.parseText(text);
        if (!(value instanceof JSONArray)) {
            throw new IOException("not a JSON array: " + text);
        }
        return (JSONArray) value;
    }

    /**
     * Writes this array as JSON text. The text is compact whatever verbose asks.
     */
    public void serialize(Writer out, boolean verbose) throws IOException {
        JSONValue.writeJSONString(this, out);
    }
}
