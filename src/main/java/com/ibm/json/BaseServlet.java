package com.ibm.json;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** Base servlet that hands GET and POST requests to a common processing step
*    and then to the subclass, with helpers for forwarding to pages and
*    for session attributes.
*/
public abstract class BaseServlet extends HttpServlet {



   protected ServletContext sc = null;
   protected RequestDispatcher rd = null;

   /**
    * GET and POST take the same path: the shared processCommon step first, then the subclass's
    * process.
    */
   public void doGet(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {

        // Cached so forwardToPage can reuse it without another lookup.
        this.sc = getServletContext();
        processCommon(req, res);
        process(req, res);
   }

   public void doPost(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {

        this.sc = getServletContext();
        processCommon(req, res);
        process(req, res);
   }


   /**
    * Returns null when the request carries no Target parameter.
    */
   protected String getTargetParam(HttpServletRequest req)
   {
         return req.getParameter("Target");
   }

   /**
    * jsp is a path resolved by the servlet context. The response must not be committed yet, or
    * forward throws IllegalStateException.
    */
   protected void forwardToPage(HttpServletRequest req, HttpServletResponse res, String jsp)
               throws ServletException, IOException {

       // Covers calls that did not go through doGet or doPost first.
       if (this.sc == null) {
           this.sc = getServletContext();
       }
       RequestDispatcher rd = this.sc.getRequestDispatcher(jsp);
       rd.forward(req, res);
   }


   /**
    * processing shared by all requests, run before process
    */
   protected void processCommon(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException {
   }

   protected abstract void process(HttpServletRequest req, HttpServletResponse res)
               throws ServletException, IOException;


   /**
    * set the title to be used in the viewing or reporting pages
    */
   protected void setViewingGroup(HttpServletRequest req, String groupName) throws ServletException {

      // Kept in the session under view_groupname, so it lasts across the same user's requests
      // until replaced.
      setSessionAttr(req, "view_groupname", groupName);
   }

   /**
    * set the report to be viewed
    */
   protected void setViewingReport(HttpServletRequest req, String reportName) throws ServletException {

      setSessionAttr(req, "view_reportname", reportName);
   }


   /**
    * get an attribute from the session
    */
   protected Object getSessionAttr(HttpServletRequest req, String tag) {

      // getSession() creates a session when none exists, so even a read can start one.
      HttpSession session = req.getSession();

      return session.getAttribute(tag);
   }


   /**
    * put an attribute in the session
    */
   protected void setSessionAttr(HttpServletRequest req, String tag, Object val) {

      HttpSession session = req.getSession();

      session.setAttribute(tag, val);
   }
}
