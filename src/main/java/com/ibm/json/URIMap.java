package com.ibm.json;

/**
 * One mapping from the mapper configuration: the path info of a request, the class of the
 * handler that serves it and the content type of its reply.
 */
public class URIMap {

    private String m_uri;
    private String m_handler;
    private String m_type;

    public String getUri() {
        return m_uri;
    }

    public void setUri(String uri) {
        m_uri = uri;
    }

    public String getHandler() {
        return m_handler;
    }

    public void setHandler(String handler) {
        m_handler = handler;
    }

    public String getType() {
        return m_type;
    }

    public void setType(String type) {
        m_type = type;
    }
}
