package com.ibm.iif.service.servlet;

import com.ibm.iif.services.ServiceConstants;
import com.ibm.json.JSONError;
import com.ibm.json.JavaToJson;
import com.ibm.json.RESTHandler;
import com.ibm.json.URIMap;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handle REST URIs by directing the request to the implementation of a
 * REST Handler
 *
 * Implement a simple REST servlet that gets the parameters from the request and then calls the
 * appropriate handler specified in the mapper configuration by the uri mapping.
 *
 */

public abstract class BaseRestJsonServlet extends HttpServlet {

    private static Logger logger = Logger.getLogger(BaseRestJsonServlet.class
            .getName());
    private static final long serialVersionUID = 1L;

    /**
     * sc is filled lazily on first forward and reused afterwards.
     */
    protected ServletContext sc = null;
    protected RequestDispatcher rd = null;

    /**
     * This is a raw list of URIMap entries, filled once in init. getURIMap only reads it while
     * serving requests.
     */
    protected ArrayList urimapper;

    /**
     * Route URI to the relevant handler
     *
     * @param request
     * @return
     */
    public URIMap getURIMap(HttpServletRequest request) {
        URIMap found = null;
        Iterator<URIMap> i = urimapper.iterator();
        while (i.hasNext()) {
            URIMap um = i.next();
            // Matching is exact string equality on the path info, so no wildcards or prefixes
            // apply, and the first entry in config order wins. A null path info never matches,
            // which leads to the 404 reply.
            if (um.getUri().equals(request.getPathInfo())) {
                found = um;
                break;
            }
        }
        return found;
    }

    /**
     * Extract parameters from request
     *
     * @param request
     * @return
     */


    public Map getURIParams(HttpServletRequest request) {
    	Map params;
    	try{ 
        params = new HashMap();
    	Enumeration e = request.getParameterNames();
    	
    	if ( e != null )
    	{
    		while ( e.hasMoreElements()) 
    		{
    			Object nextElement = e.nextElement();
    	
    			if ( nextElement != null )
    			{
    				// getParameter returns only the first value of a multi-valued parameter; any
    				// further values are dropped.
    				String parm = request.getParameter(nextElement.toString());
    	
    				if ( parm != null )
    				{
    					params.put(nextElement.toString(), parm);
    				}
    			}
    		}
    	}

        // pick up user identity - use getUserPrincipal
        addUserName(request, params);
    
    	return params;
    	}
    	catch(Throwable t)
    	{
    		logger.severe("throw " + t);
    		t.printStackTrace();
    		throw new RuntimeException("BAAD"+t);
    	}
    }


    private void addUserName(HttpServletRequest request, Map params) {
        Principal ud = request.getUserPrincipal();

        String userName = ud == null ? "UNKNOWN" : ud.getName();
        if (logger.isLoggable(Level.FINE))
            logger.fine("user name for request is " + userName);

        if (params.get(ServiceConstants.USER_NAME_PARAM) != null)
            logger.warning("Attempt to specifiy user identity in request parameter "
                    + ServiceConstants.USER_NAME_PARAM
                    + "overriding with principal " + userName);
        // The principal name replaces any value already in the map. Unauthenticated requests get
        // "UNKNOWN", so the key is always present and non-empty.
        params
                .put(ServiceConstants.USER_NAME_PARAM,
                        userName);
    }

    /**
     * Main entry for request processing
     */

    public void process(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        // getSession() creates a session when none exists, so every request handled here gets one.
        HttpSession session = request.getSession();
        String requestType = request.getContentType();
        URIMap urimap = getURIMap(request);
        if (urimap != null) {
            // call the handler specified in the mapper config
            try {
                Object[] obj = executeHandler(urimap, request.getMethod(),
                        session, request);
                // Content type and OK status are set before the body is written. A failure while
                // writing still falls into the catch blocks below, which answer with a 500.
                response.setContentType(urimap.getType());
                response.setStatus(HttpServletResponse.SC_OK);
                // Only the exact type "text/json" is serialized as JSON. Every other configured
                // type is written as plain text and must yield exactly one object.
                if ("text/json".equals(urimap.getType()))
                    writeJSONObject(response, obj, urimap);
                else // assume ("text/xml".equals(urimap.getType()) )
                    writeTextXmlObject(response, obj, urimap);

            } catch (InvocationTargetException e) {
                e.printStackTrace();
                logger.severe("InvocationTarget Exception - Request not processed "
                        + e.getTargetException());
                // we return an error message
                JSONError jsonex = new JSONError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getTargetException().getMessage());
                logger.info("JSONError " + jsonex);
                writeJSONError(request, response, jsonex, requestType);
            } catch (Exception e) {
                e.printStackTrace();
                logger.severe("Request not processed " + e);
                // we return an error message
                writeJSONError(request, response, new JSONError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e
                                .getMessage()),
                        requestType);
            }

        } else {
            // we return an error message
            writeJSONError(request, response, new JSONError(HttpServletResponse.SC_NOT_FOUND,
                            "The request for " + request.getPathInfo()
                                    + " has failed"),
                    requestType);
        }

    }

    /**
     * HTTP Response to a JSON Error
     *
     * @param request
     *            http request
     * @param response
     *            send to client
     * @param error
     *            error object to send to clien
     * @param requestType
     * @throws ServletException
     * @throws IOException
     */
    protected void writeJSONError(HttpServletRequest request,
                                  HttpServletResponse response, JSONError error, String requestType)
            throws ServletException, IOException {

        if (logger.isLoggable(Level.FINE))
            logger.fine("Inside writeJSON Error" + error);
        PrintWriter o = response.getWriter();

        // we set the response content type to JSON
        response.setContentType("application/json");
        // The status comes from the error object, which is 500 or 404 as built in process.
        response.setStatus(error.getStatus());
        o.println(error.getError());
        o.flush();
    }


    /**
     * send object as a JSON serialized object
     *
     * @param response
     * @param obj
     * @param urimap
     * @throws ServletException
     * @throws IOException
     */
    protected void writeJSONObject(HttpServletResponse response, Object[] obj,
                                   URIMap urimap) throws ServletException, IOException {

        PrintWriter o = response.getWriter();
        String writtenObj = null;
        try {

            // use JavaToJson to do the serialization
            Object retObj = com.ibm.json.JavaToJson.serialize(obj);

            //	convert the object to a string
            if (retObj instanceof JSONObject) {
                // call serialize on the JSONOject
                // and print out the returned string
                ((JSONObject) retObj).serialize(o, true);
                if (logger.isLoggable(Level.FINEST))
                    logger.finest("return obj: " + retObj);
            } else if (retObj instanceof JSONArray) {
                // call serialize on the JSONOArray
                // and print out the returned string
                ((JSONArray) retObj).serialize(o, true);
                if (logger.isLoggable(Level.FINEST))
                    logger.finest("return array: " + retObj);
            } else {
                // assume primitive type
                o.print(retObj);
                if (logger.isLoggable(Level.FINEST))
                    logger.finest("return: " + retObj);
            }


        } catch (Exception ex) {
            logger.severe("JSON write failed " + ex + " cause " + ex.getCause());
            ex.printStackTrace(System.err);
            // Serialization failures surface as IOException, which process turns into a 500 JSON
            // error.
            throw new IOException("JSON write failed");

        }
    }

    /**
     * send object as-is
     *
     * @param response
     * @param obj
     * @param urimap
     * @throws ServletException
     * @throws IOException
     */
    protected void writeTextXmlObject(HttpServletResponse response, Object[] obj,
                                      URIMap urimap) throws ServletException, IOException {


        // Text output requires exactly one result object; zero or several are rejected.
        if (obj.length == 0) {
            logger.severe("no text data to return ");
            throw new IOException("no text data to return");
        }

        if (obj.length > 1) {
            logger.severe("more than one text data object to return ");
            throw new IOException("more than one text data object to return");
        }

        Object retObj = obj[0];
        PrintWriter o = response.getWriter();
        // PrintWriter.print(Object) writes String.valueOf, so a null result is written as "null".
        o.print(retObj);


    }


    /**
     * process a get request
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        process(request, response);
    }

    /**
     * process a post request
     *
     * @param request
     * @param response
     * @throws ServletException
     * @throws IOException
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {

        process(request, response);
    }


    /**
     * call the appropriate handler specified in the mapper configuration
     *
     * @param urimap
     * @param method
     * @param session
     * @param request
     * @return
     * @throws Exception
     */
    private Object[] executeHandler(URIMap urimap, String method,
                                    HttpSession session, HttpServletRequest request) throws Exception {

        Object[] obj = null;

        // A new handler instance is created for every request from the class named in config, so
        // per-request session and request fields are never shared. The class needs a public
        // no-argument constructor, which is what a null parameter array asks for.
        Class cls = this.getClass().getClassLoader().loadClass(
                urimap.getHandler());

        Class[] parms = null;
        Constructor cnst = cls.getConstructor(parms);
        if (null != cnst) {
            //		get an instance for the class specified in the mapper config
            Object[] pcnst = null;
            RESTHandler handler = (RESTHandler) cnst.newInstance(pcnst);
            // set the session and request members in the handler
            handler.setSession(session);
            handler.setRequest(request);
            // do we allow GET method on the handler
            if (logger.isLoggable(Level.FINE))
                logger.fine("request " + request.getPathInfo());
            if (method.equals("GET") || method.equals("HEAD")) {
                // this gets the parameters from the request into the
                //    params to pass to the handler
                obj = callServiceMethod(request, obj, cls, handler, getURIParams(request));

            }
            // do we allow the POST method on the handler
            else if (method.equals("POST")) {
                // this gets the parameters from the POST buffer into the
                //    params to pass to the handler
                Map params = preparePostData(request);
                if (logger.isLoggable(Level.FINE))
                    logger.fine("calling method, " + request + obj + ", " + cls + ", " + handler + ", " + params);
                obj = callServiceMethod(request, obj, cls, handler, params);


            } else if (method.equals("DELETE")) {
                // do we allow the DELETE method on the handler
                logger
                        .severe("No DELETE request implementation not available "
                                + request.getPathInfo());
                throw new Exception(
                        "DELETE request not supported,  not implemented "
                                + request.getPathInfo());
            }
        }
        return obj;
    }

    /**
     * call handler operation
     *
     * @param request
     * @param obj
     * @param cls
     * @param handler
     * @param params
     * @return
     * @throws Exception
     */
    private Object[] callServiceMethod(HttpServletRequest request, Object[] obj, Class cls, RESTHandler handler, Map params)
            throws Exception {

        if (logger.isLoggable(Level.FINE))
            logger.fine("request " + ((request == null) ? "null " : request.getPathInfo()));
        if (null == request)
            throw new Exception("Got null http request");
        // we take the part of the uri starting after the first slash
        // as the name of the method to call
        String methodname = request.getPathInfo().substring(1);
        if (logger.isLoggable(Level.FINE))
            logger.fine("methodName " + methodname);
        Method method = null;
        try {

            // get the method we want on the handler class
            method = cls.getDeclaredMethod(methodname, new Class[]{Map.class});
            if (logger.isLoggable(Level.FINE))
                logger.fine("invoking method with this signature: " + method);
            // call handler on the method with the param
            Object result = method.invoke(handler, new Object[]{params});

            // A single-element array is always returned, which satisfies writeTextXmlObject's
            // exactly-one rule.
            obj = new Object[1];
            obj[0] = result;
        } catch (NoSuchMethodException ex) {
            logger.severe("The rest-handler class must implement " + methodname);
            // method name not supportted - need to handle this at a diff level.
            throw new Exception("Method not implemented " + methodname);
        } catch (Exception ie) {
            // any problems - handler should throw back an InvocationTargettException
            logger.severe("Exception " + ie + "=" + ie.getCause());

            // The original exception is rethrown unchanged so an InvocationTargetException still
            // reaches process, where the handler's own message is unwrapped.
            throw ie;
        }
        return obj;
    }

    /**
     * get parameter into a map object
     *
     * @param request
     * @return
     * @throws IOException
     */
    protected Map preparePostData(HttpServletRequest request) throws IOException {
        if (logger.isLoggable(Level.FINE))
            logger.fine("path = " + request.getPathInfo());
        BufferedReader bufferread = request.getReader();
        // read it into another buffer

        StringBuffer buf = new StringBuffer();

        // readLine drops line terminators, so lines are joined without separators, e.g. "a\nb"
        // becomes "ab".
        String tr = bufferread.readLine();
        for (; tr != null; tr = bufferread.readLine())
            buf.append(tr);

        if (logger.isLoggable(Level.FINE))
            logger.fine("request =:" + buf + ":");
        Map params = new HashMap();
        // The whole POST body goes under "payload". Query parameters are not copied into the map
        // for POST.
        params.put("payload", buf.toString());
        // pick up user identity
        addUserName(request, params);
        return params;


    }

    protected String getTargetParam(HttpServletRequest request) {
        return request.getParameter("Target");
    }

    protected void forwardToPage(HttpServletRequest request, HttpServletResponse response, String target) throws ServletException, IOException {

        // If the ServletContext is null, get it from the ServletConfig object
        if (sc == null)
            sc = getServletContext();

        // The target is resolved relative to the context root and must begin with "/".
        RequestDispatcher rd = sc.getRequestDispatcher(target);
        rd.forward(request, response);

    }

    protected Object getSessionAttr(HttpServletRequest request, String attr) {
        HttpSession session = request.getSession();
        return session.getAttribute(attr);
    }

    protected void setSessionAttr(HttpServletRequest request, String name, Object obj) {
        HttpSession session = request.getSession();
        session.setAttribute(name, obj);
    }

    protected void processCommon(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    }

    public void init(ServletConfig config) throws ServletException {
        // This call must run first so getServletContext, used later by forwardToPage, has a config
        // to read from.
        super.init(config);
        // Failures are collected so both the missing-mapper and missing-bundle problems are logged
        // before the single ServletException.
        boolean bad = false;

        // Read the configuration which specifies the handler for each URI.
        // The config is fetched using the mapper parameter.
        String map = config.getInitParameter("mapper");
        if (null == map || map.equals("")) {
            logger.severe("The Mapper configuration for the Servlet is empty !!!");
            bad = true;
        }

        // the actual config is loaded by the subclass
        ResourceBundle mapperConfig = getMapperConfig(map);
        if (null != mapperConfig) {
            // "number.handlers" must parse as an int, or NumberFormatException ends init. Entries
            // must run contiguously from rest.1 to rest.N; a missing key throws
            // MissingResourceException.
            int noMappings = Integer.parseInt(mapperConfig.getString("number."
                    + "handlers"));

            // loop through extracting the uri, handler and type of each mapping
            this.urimapper = new ArrayList();

            // urimapping start from 1, these are read from the config
            for (int c = 1; c <= noMappings; c++) {
                URIMap urimap = new URIMap();
                urimap.setUri(mapperConfig.getString("rest." + c + ".uri"));
                urimap.setHandler(mapperConfig.getString("rest." + c
                        + ".handler"));
                urimap
                        .setType(mapperConfig.getString("rest." + c
                                + ".type"));
                this.urimapper.add(urimap);

            }
        } else {
            logger.severe("Problem Loading Mapper Properties");
            bad = true;
        }
        if (bad) {
            logger.severe("Servlet initialisation failed - services not available");
            // A ServletException from init keeps the container from putting this servlet into
            // service.
            throw new ServletException("*** Initialisation failure ***");
        }
    }

    /**
     * The subclass maps the "mapper" init parameter to a bundle. Returning null makes init fail.
     */
    protected abstract ResourceBundle getMapperConfig(String map);


}
