/*
 * Base for REST handlers that reads the caller's user name from the parameter map, where the
 * servlet stores the request principal's name, or UNKNOWN, under USER_NAME_PARAM.
 */
package com.ibm.iif.services;

import com.ibm.json.RESTHandler;
import com.ibm.swservices.exception.TransientException;

import java.util.Map;
import java.util.logging.Logger;

public class BaseRestHandler extends RESTHandler {
	
	protected Logger m_log = Logger.getLogger(getClass().getName());
	protected static Logger s_log = Logger.getLogger(BaseRestHandler.class.getName());
	

	/**
	 * Get user identity parameter
	 * @param parms
	 * @return 
	 * @throws TransientException 
	 */
	protected String getUserName(Map parms) throws TransientException
	{
		String identity = (String)parms.get(ServiceConstants.USER_NAME_PARAM);
		// Null and empty both count as absent, so callers get a TransientException rather than a
		// blank identity.
		if ( identity != null && identity.length() > 0)
		{
			return identity;
		}
		else
		{
    		m_log.severe("No identity supplied ");
			throw new TransientException("No user identity available");
		}

	}
}
