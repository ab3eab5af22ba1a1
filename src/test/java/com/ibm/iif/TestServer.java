/*
 * Runs an embedded Jetty on the loopback address with a session-enabled servlet context, plus a
 * static helper that sends one HTTP request and collects its status, content type, body and
 * session cookie. Tests add servlets to context before calling start, because start installs the
 * context as the server's handler. They then call against the base URL that start returns and shut
 * the server down with stop.
 */
package com.ibm.iif;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * An embedded Jetty on localhost for the servlet tests, and a plain HTTP client for it.
 */
public class TestServer {

    public final ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
    /**
     * Port 0 lets the system pick a free port, which start reads back from the first connector.
     */
    private final Server server = new Server(new InetSocketAddress("127.0.0.1", 0));

    /** Starts the server and gives its base URL. */
    public String start() throws Exception {
        server.setHandler(context);
        server.start();
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** The status, content type, body and session cookie of one reply. */
    public static class Reply {
        public int status;
        public String type;
        public String body;
        public String cookie;
    }

    public static Reply call(String method, String url, String body, String cookie) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (cookie != null) {
            connection.setRequestProperty("Cookie", cookie);
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.getOutputStream().write(body.getBytes("UTF-8"));
        }
        Reply reply = new Reply();
        reply.status = connection.getResponseCode();
        reply.type = connection.getContentType();
        String setCookie = connection.getHeaderField("Set-Cookie");
        // Keeps only the name=value part of the first Set-Cookie header, so a later call can send
        // it back as its Cookie header and rejoin the same session.
        reply.cookie = setCookie == null ? null : setCookie.split(";")[0];
        // HttpURLConnection throws from getInputStream on a status of 400 or more, so error
        // replies are read from the error stream.
        InputStream in = reply.status < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read blocks until at least one byte arrives and returns -1 at end of stream, so the loop
        // ends only when the body is exhausted.
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        reply.body = out.toString("UTF-8").trim();
        return reply;
    }
}
