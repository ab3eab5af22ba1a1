package com.ibm.iif.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/** 
 * Abstracts utilities for config managers and Constraints
 */
public class BaseConfig {
    private Logger m_log = Logger.getLogger(this.getClass().getName());
    /**
     * Node names that ignoreNode never logs; these are the DOM names for text nodes, such as
     * whitespace between elements, and for comments.
     */
    private static final List s_ignore = new ArrayList();
    
    static {
        s_ignore.add("#text");
        s_ignore.add("#comment");
    }
    
    /**
     * Write a message to the log for any nodes that are not handled
     */
    protected void ignoreNode(Node node) {
        String nodeName = node.getNodeName();
        if  (!s_ignore.contains(nodeName) ) {
            // Reads the parent's name, so the node is expected to have a parent.
            m_log.info ("ignore config " + nodeName + " in " + node.getParentNode().getNodeName() );
        }
    }
    
    /**
     * Get named attribute, return supplied default if absent.
     * Log if using default
     */
    protected String getNamedAttribute (Node node, String attName, String dflt) {
        String result = null;
        NamedNodeMap map = node.getAttributes();
        m_log.finest (node.getNodeName() + " map " + map);
        // getAttributes returns null for nodes other than elements; those fall through to the
        // default like a missing attribute.
        if (null != map) {
            m_log.finest (node.getNodeName() + " length " + map.getLength() );
            for (int i=0; i< map.getLength();i++) {
                m_log.finest (node.getNodeName() + "[" + i + "]=:" + map.item(i).getNodeName() +":"  );
            }
            Node attribute = map.getNamedItem(attName);
            if (null != attribute) {
                result = attribute.getNodeValue();
            }
        }
        // dflt may itself be null, as getNamedArrayAttribute passes it, so callers can detect
        // absence.
        if (null == result) {
            result = dflt;
            m_log.fine (node.getNodeName() + " does not have attribute :" + attName  + ": using default = " + result );
        } else {
            m_log.finest (node.getNodeName() + " attribute " + attName  + " = " + result );
        }
        return result;
    }
    /**
     * Get named array attribute, return a default if absent
     * Log if using default.
     */
    protected String[] getNamedArrayAttribute (Node node, String attName, String[] dflt) {
        String[] result = null;
        String tmp = getNamedAttribute(node, attName,null);
        if (null == tmp) {
            result = dflt;
            m_log.fine (node.getNodeName() + " does not have attribute :" + attName  + ": using default = " + result );
        } else {
            // No trimming and trailing empties are dropped: "a, b," gives "a" and " b", while an
            // empty attribute gives one empty string.
            result = tmp.split(",");
        }
        
        return result;
    }

    /**
     * Get named boolean attribute, return supplied default if absent.
     * Log if using default
     */
    protected boolean getNamedBooleanAttribute (Node node, String attName, boolean dflt) {
        boolean result = false;
        // The default goes through the same text check, so only "true" in any case is true; "yes"
        // or "1" give false.
        String resultstr = getNamedAttribute(node, attName, dflt+"");
        if("true".equalsIgnoreCase(resultstr))
            result = true;
        return result;
    }

    /**
     * Get named int attribute, return supplied default if absent.
     * Log if using default
     */
    protected int getNamedIntegerAttribute (Node node, String attName, int dflt) {
        int result = dflt;
        // A present value that is not numeric or out of int range, e.g. "12x", logs a warning and
        // yields dflt.
        String resultstr = getNamedAttribute(node, attName, dflt+"");
        try {
            result = Integer.parseInt(resultstr);
        } catch (NumberFormatException e) {
            m_log.warning("Invalid numeric config value " + resultstr + " for " + attName + " using default: " + dflt);
        }
        return result;
    }

    /**
     * Get named long attribute, return supplied default if absent.
     * Log if using default
     */
    protected long getNamedLongAttribute (Node node, String attName, long dflt) {
        long result = dflt;
        String resultstr = getNamedAttribute(node, attName, dflt+"");
        try {
            result = Long.parseLong(resultstr);
        } catch (NumberFormatException e) {
            m_log.warning("Invalid numeric config value " + resultstr + " for " + attName + " using default: " + dflt);
        }
        return result;
    }

    /**
     * Convert Node attributes to key value pairs
     */
    protected HashMap getNodeAttributesAsKeyValue(Node node) {
        HashMap result = new HashMap();
        NamedNodeMap map = node.getAttributes();
        m_log.finest (node.getNodeName() + " map " + map);
        if (null != map) {
            m_log.finest (node.getNodeName() + " length " + map.getLength() );
            for (int i=0; i< map.getLength();i++) {
                String key = map.item(i).getNodeName();
                String value = map.item(i).getNodeValue();
                m_log.finest (node.getNodeName() + "[" + i + "]=:" + map.item(i).getNodeName() +":" + map.item(i).getNodeValue() );
                // Attributes with a null value are left out of the map.
                if(value!=null)
                    result.put(key , value);
            }
        }
        return result;
    }

}
