package com.ibm.iif.config;

import com.ibm.iif.util.Constants;
import com.ibm.swservices.exception.TransientException;
import com.ibm.swservices.locator.ServiceLocator;

import java.util.logging.Logger;

/**
 * Provide the implementation that decides how to read the configuration
 * for the current run. 
 */
public class WorkerFinder {
    static Logger m_log = Logger.getLogger(WorkerFinder.class.getName());
    
    /**
     * Decide which worker class to use, instantiate
     * and return it.
     */
    public static IConfigManager getWorker(String pairId)
    throws TransientException {
        Class clazz = getWorkerClass(pairId);
        m_log.info("Config worker " + clazz.getName()  );
        try {
            // Needs an accessible no-argument constructor; a failure to construct, or a class that
            // is not an IConfigManager, becomes a TransientException.
            return (IConfigManager) clazz.newInstance();
        } catch (Exception e) {
            m_log.severe ("failed to load worker " + clazz.getName()  + ", " + e );
            throw new TransientException ("Failed to load " + clazz.getName());
        }
    }
    
    /**
     * Look up the jndi URL for the label. If its path is /USEDB, use db,
     * else use file. If the lookup fails, fall back to db
     */
    private static Class getWorkerClass(String pairId) {
        ServiceLocator locator = new ServiceLocator();
        
        try {
            String fileKey = Constants.getJndiForLabel(pairId);
            m_log.info("checking for file reference " + fileKey );
            
            // Only the exact path USE_DATABASE selects the database; any other bound URL selects the
            // file worker.
            if( Constants.USE_DATABASE.equals(locator.getUrl(fileKey).getPath())) {
                m_log.info(pairId + " not setup with File, try db") ;
                return Constants.DB_CONFIG_WORKER; 
            }
            m_log.info(pairId + " found references, using file config ") ;
            return Constants.FILE_CONFIG_WORKER; 

        } catch (TransientException e) {
            m_log.info(pairId + " not setup with File config:" + e.getMessage() +", try db") ;
            return Constants.DB_CONFIG_WORKER; 
        }
    }
}
