/*
 * Reads a configuration as text from a URL that a service locator resolves for the given label;
 * creating and saving are refused with InvalidRequestException. getConfig asks getPropertyStream
 * to turn the label into a JNDI name, look up its URL and open a stream, then reads that stream
 * line by line into one string. Failures to open or read become TransientException, and the stream
 * is closed in every case once it has been opened.
 */
package com.ibm.iif.config;

import com.ibm.iif.util.Constants;
import com.ibm.swservices.exception.InvalidRequestException;
import com.ibm.swservices.exception.NoRecordException;
import com.ibm.swservices.exception.TransientException;
import com.ibm.swservices.locator.ServiceLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Get config from the previously defined configuration infrastructure.
 */
public class FileConfigWorker 
    implements IConfigManager {
    private Logger m_log = Logger.getLogger(this.getClass().getName());
    
    /**
     * Not supported for file configuration.
     * @throws InvalidRequestException always
     */
    public String createConfig(String id, String rbmConfig, String desc) 
    throws InvalidRequestException, TransientException {
        throw new InvalidRequestException("Not implemented");
    }
    
    private String writeConfig (String id, String data) 
    throws InvalidRequestException, TransientException {
        throw new InvalidRequestException("Not implemented");
    }
    
    /**
     * Turns the label into a JNDI name with Constants, asks the locator for its URL and opens a
     * connection; an IOException from opening is logged and rethrown as TransientException.
     */
    private InputStream getPropertyStream(String label)
    throws TransientException {
        ServiceLocator locator = new ServiceLocator();
        
        URL url = locator.getUrl(Constants.getJndiForLabel(label));
        m_log.info("reading configuration " + label + " from " + url.getPath());
        try {
            URLConnection connection = url.openConnection();
            return connection.getInputStream();
        } catch (IOException e) {
            m_log.severe("failed to read config " + url.getPath());
            throw new TransientException("failed to read config " + url.getPath());
        }
    }
    
    public String getConfig(String pairId) 
    throws InvalidRequestException, NoRecordException, TransientException {
        // The guard avoids building the message string when FINE logging is off.
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("get config " + pairId);
        }
        InputStream fis = getPropertyStream(pairId);

        InputStreamReader isr;
        try {
            isr = new InputStreamReader (fis);
            BufferedReader br = new BufferedReader (isr);
            StringBuffer bufc = new StringBuffer();
            String currLine;
            // Reads until readLine returns null and appends CRLF after each line, so the source's
            // line endings are all rewritten: "a\nb" becomes "a\r\nb\r\n".
            do {
                currLine = br.readLine();
                if (currLine != null) {
                    bufc.append(currLine);
                    bufc.append("\r\n");
                }
            } while (currLine != null);
            
            String fileconfig = bufc.toString();
            
            if (m_log.isLoggable(Level.FINE)) {
                m_log.fine("read config " + fileconfig );
            }
            // An empty source is only logged; the empty string is still returned.
            if (fileconfig.length() == 0) {
                m_log.warning("Empty config" + pairId);
            }
            return fileconfig;
        } catch (Exception e) {
            m_log.severe("Failed to read config for " + pairId +" " + e);
            throw new TransientException ("Failed to read config " + pairId, e);
        } finally {
            // A failure on close is swallowed so it cannot replace the returned text or the
            // exception already thrown.
            try {
                fis.close();
            } catch (IOException e) {
                // the config has already been read, or has already failed
            }
        }
    }
    
    /**
     * Not supported for file configuration.
     * @throws InvalidRequestException always
     */
    public void saveConfig(String pairid,String updateData) 
    throws InvalidRequestException, NoRecordException, TransientException {
        throw new InvalidRequestException("Not implemented");
    }
}
