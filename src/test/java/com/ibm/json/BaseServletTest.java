/*
 * Runs a BaseServlet subclass and a plain target servlet in the embedded Jetty to check how
 * BaseServlet dispatches. GET and POST are both expected to run processCommon before process, and
 * a Target parameter is expected to forward the same request to the named page. setViewingGroup is
 * expected to keep the group in the session under view_groupname, and a later request sees it only
 * if it sends the session cookie back.
 */
package com.ibm.json;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.iif.TestServer;
import com.ibm.iif.TestServer.Reply;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class BaseServletTest {

    /** A page servlet as a web application writes one. */
    public static class PageServlet extends BaseServlet {
        protected void processCommon(HttpServletRequest req, HttpServletResponse res) {
            req.setAttribute("common", "ran");
        }

        protected void process(HttpServletRequest req, HttpServletResponse res)
                throws ServletException, IOException {
            if (getTargetParam(req) != null) {
                // A forward passes on the same request, so the target servlet sees the attribute
                // that processCommon set.
                forwardToPage(req, res, getTargetParam(req));
                return;
            }
            if (req.getParameter("group") != null) {
                setViewingGroup(req, req.getParameter("group"));
            }
            res.getWriter().print(req.getMethod() + " " + req.getAttribute("common") + " "
                    + getSessionAttr(req, "view_groupname"));
        }
    }

    public static class TargetServlet extends HttpServlet {
        protected void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
            res.getWriter().print("target " + req.getAttribute("common"));
        }
    }

    private static final TestServer server = new TestServer();
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        server.context.addServlet(PageServlet.class, "/page");
        server.context.addServlet(TargetServlet.class, "/target");
        base = server.start();
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void requestsRunCommonThenProcess() throws Exception {
        assertEquals("GET ran null", TestServer.call("GET", base + "/page", null, null).body);
        assertEquals("POST ran null", TestServer.call("POST", base + "/page", "x", null).body);
        // The test expects getTargetParam to read the parameter named Target, with a capital T.
        assertEquals("target ran", TestServer.call("GET", base + "/page?Target=/target", null, null).body);
    }

    @Test
    void viewingGroupStaysInSession() throws Exception {
        Reply first = TestServer.call("GET", base + "/page?group=north", null, null);
        assertEquals("GET ran north", first.body);
        // Sending the first reply's cookie rejoins its session, so the group is still set; a
        // request without a cookie gets a new session and sees none.
        assertEquals("GET ran north", TestServer.call("GET", base + "/page", null, first.cookie).body);
        assertEquals("GET ran null", TestServer.call("GET", base + "/page", null, null).body);
    }
}
