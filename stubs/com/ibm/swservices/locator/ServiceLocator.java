/*
 * Stand-in for the service locator of the maker's service library, which no registry serves:
 * real lookups in the JNDI that the container, or a test, provides.
 */
package com.ibm.swservices.locator;

import com.ibm.swservices.exception.TransientException;

import java.net.URL;
import java.util.logging.Logger;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Looks up resources bound in JNDI by name.
 */
public class ServiceLocator {
    private Logger m_log = Logger.getLogger(this.getClass().getName());

    public URL getUrl(String jndiName) throws TransientException {
        return (URL) lookup(jndiName);
    }

    public DataSource getDataSource(String jndiName) throws TransientException {
        return (DataSource) lookup(jndiName);
    }

    /**
     * A name that cannot be looked up throws TransientException.
     */
    private Object lookup(String jndiName) throws TransientException {
        try {
            return new InitialContext().lookup(jndiName);
        } catch (Exception e) {
            m_log.fine("lookup failed for " + jndiName + ", " + e);
            throw new TransientException("Cannot look up " + jndiName, e);
        }
    }
}
