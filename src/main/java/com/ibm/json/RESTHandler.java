package com.ibm.json;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Base of the handlers named in the mapper configuration. The servlet creates one per request
 * and hands it the session and the request before calling the mapped method.
 */
public class RESTHandler {

    protected HttpSession session = null;
    protected HttpServletRequest request = null;

    public void setSession(HttpSession session) {
        this.session = session;
    }

    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
