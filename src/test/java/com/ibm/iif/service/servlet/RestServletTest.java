package com.ibm.iif.service.servlet;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.iif.TestServer;
import com.ibm.iif.TestServer.Reply;
import com.ibm.iif.services.BaseRestHandler;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.swservices.exception.TransientException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class RestServletTest {

    /** The servlet as a web application declares it. */
    public static class TestRestServlet extends BaseRestJsonServlet {
        protected ResourceBundle getMapperConfig(String map) {
            // ResourceBundle.getBundle throws NullPointerException on a null name, so returning
            // null lets initWithoutMapperFails see how the servlet reacts to a missing bundle.
            return map == null ? null : ResourceBundle.getBundle(map);
        }
    }

    /** A handler named in testmapper.properties. */
    public static class EchoHandler extends BaseRestHandler {
        public Object echo(Map params) {
            return params;
        }

        public Object text(Map params) {
            return "<t>" + params.get("a") + "</t>";
        }

        public Object post(Map params) throws TransientException {
            // The tests expect getUserName to give UNKNOWN for these anonymous calls.
            return getUserName(params) + ":" + params.get("payload");
        }

        public Object fail(Map params) throws TransientException {
            throw new TransientException("broken");
        }
    }

    private static final TestServer server = new TestServer();
    private static String base;

    @BeforeAll
    static void start() throws Exception {
        ServletHolder holder = new ServletHolder(new TestRestServlet());
        holder.setInitParameter("mapper", "testmapper");
        server.context.addServlet(holder, "/rest/*");
        base = server.start() + "/rest";
    }

    @AfterAll
    static void stop() throws Exception {
        server.stop();
    }

    @Test
    void getReachesHandlerWithParameters() throws Exception {
        Reply reply = TestServer.call("GET", base + "/echo?a=1&userName=eve", null, null);
        assertEquals(200, reply.status);
        assertTrue(reply.type.startsWith("text/json"), reply.type);
        JSONObject params = (JSONObject) JSONArray.parse(reply.body).get(0);
        assertEquals("1", params.get("a"));
        // A userName sent by the client is expected to be replaced by UNKNOWN, and the map is
        // expected to hold only a and userName.
        assertEquals("UNKNOWN", params.get("userName"));
        assertEquals(2, params.size());

        reply = TestServer.call("GET", base + "/text?a=2", null, null);
        assertEquals(200, reply.status);
        // The text method's result is expected as the bare string, not wrapped in a JSON array.
        assertEquals("<t>2</t>", reply.body);
    }

    @Test
    void postBodyIsPayload() throws Exception {
        Reply reply = TestServer.call("POST", base + "/post?a=1", "{\"k\":\n1}", null);
        assertEquals(200, reply.status);
        // The payload is expected to arrive as the body's JSON with the line break inside it
        // removed.
        assertEquals("UNKNOWN:{\"k\":1}", JSONArray.parse(reply.body).get(0));
    }

    @Test
    void errorsAnswerJson() throws Exception {
        Reply reply = TestServer.call("GET", base + "/nowhere", null, null);
        assertEquals(404, reply.status);
        assertTrue(reply.type.startsWith("application/json"), reply.type);
        JSONObject error = JSONObject.parse(reply.body);
        // The parser gives JSON numbers as Long, hence 404L.
        assertEquals(404L, error.get("status"));
        assertTrue(((String) error.get("message")).contains("/nowhere"));

        reply = TestServer.call("GET", base + "/fail", null, null);
        assertEquals(500, reply.status);
        assertEquals("broken", JSONObject.parse(reply.body).get("message"));

        reply = TestServer.call("GET", base + "/absent", null, null);
        assertEquals(500, reply.status);
        assertEquals("Method not implemented absent", JSONObject.parse(reply.body).get("message"));
    }

    @Test
    void initWithoutMapperFails() {
        // A proxy whose every method returns null stands for a configuration with no init
        // parameters, so the mapper parameter is missing.
        final ServletConfig config = (ServletConfig) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ServletConfig.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        assertThrows(ServletException.class, () -> new TestRestServlet().init(config));
    }
}
