package com.ibm.json;

import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.io.StringWriter;

/**
 * An error reply: the HTTP status and a message, written to the client as a JSON object.
 */
public class JSONError {

    private int m_status;
    private String m_message;

    public JSONError(int status, String message) {
        m_status = status;
        m_message = message;
    }

    public int getStatus() {
        return m_status;
    }

    /**
     * The error as the text of a JSON object with its status and message.
     */
    public String getError() throws IOException {
        JSONObject error = new JSONObject();
        error.put("status", new Integer(m_status));
        error.put("message", m_message);
        StringWriter out = new StringWriter();
        error.serialize(out, false);
        return out.toString();
    }
}
