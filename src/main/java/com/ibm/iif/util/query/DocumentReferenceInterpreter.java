/*
 * Turns the JSON text returned by a document reference query into a flat map of connection
 * settings. The top-level array is walked down one fixed path: its first element, then the first
 * entry under instances, then the first associated instance, and finally all associated instances
 * nested below that, each of which is an artefact. The strict helpers return the one expected
 * node, warning when there are several, or throw NoSuchValueException when a level is missing.
 * Each artefact's details are reduced to a name/value pair. The Parameters value is parsed again
 * as JSON so that its keys join the result.
 */
package com.ibm.iif.util.query;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.swservices.exception.NoSuchValueException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocumentReferenceInterpreter {

    Logger m_log = Logger.getLogger(this.getClass().getName());

    public DocumentReferenceInterpreter() {
    }

    /**
     * Given the sample below, the result holds Address, Details and Parameters with the artefact
     * values. It also holds dburl, password, dbname, dbtype and username, copied out of the
     * Parameters JSON.
     */
    public HashMap<String,String> interpretDocumentReference(String result) throws NoSuchValueException {

        // The result holds the connection's credentials, so it is not logged.
        m_log.info("interpret document reference result");
        HashMap<String, String> returnValues = new HashMap<String, String>();

        /*
         * Sample result
         *
         * [{"Resource":"_0mRsw8TaEeOOXqd4yGyzUw", "instances": [{"CIM_ManagedElement.Name":
         * "jdbc/pa.portal.types.embedded.DS","associations":
         * {"associationInfo": "RSM", "associatedInstances": [{"davis_id": "copy-of-PDQuery-2",
         * "lastChange": "3/5/09 1:26:41 PM ", "resource":
         * "rsmid:CIMDocumentReference.7Msm8PWOEeO5Hdm17SipRw", "associations": {"associationInfo":
         * "RSM", "associatedInstances": [{"davis_id": "copy-of-PDQuery-2", "lastChange":
         * "3/5/09 1:26:41 PM ", "resource":
         * "rsmid:CIMDocumentArtefact.8w3-YPWUEeO5Hdm17SipRw", "details": [{"propertyURI":
         * "cim:RSM_IdentifiedObject.name", "value": "Parameters"}, {"propertyURI":
         * "cim:RSM_ResourceMemberPropertyValue.Value", "value": "{\n  \"dburl\" :
         * \"\",\n  \"password\" : null,\n  \"dbname\" : \"jdbc/pa.portal.types.embedded.DS\",\n
         * \"dbtype\" : \"JDBC\",\n  \"username\" : \"\"\n }"}, {"propertyURI":
         * "cim:RSM_IdentifiedObject.description", "value": " "}]}, {"davis_id": "copy-of-PDQuery-2",
         * "lastChange": "3/5/09 1:26:41 PM ", "resource":
         * "rsmid:CIMDocumentArtefact.8xBKYPWUEeO5Hdm17SipRw", "details": [{"propertyURI":
         * "cim:RSM_IdentifiedObject.name", "value": "Details"},
         * {  "propertyURI": "cim:RSM_IdentifiedObject.description", "value": "Details about the connection"},
         * {  "propertyURI": "cim:RSM_ResourceMemberPropertyValue.Value", "value": "
         *  databaseName=pa.portal.types.embedded;jdbcType=java.sql.Types;sid=pa.portal.types.embedded"
         * },
         * {  "propertyURI": "cim:RSM_DatabaseMetaData.databaseProductName", "value": "DB2/JCC"},
         * { "propertyURI": "cim:RSM_DatabaseMetaData.databaseProductVersion", "value": "SQL09014"},
         * { "propertyURI": "cim:RSM_DatabaseMetaData.MetaDataVersion", "value": "Infosphere Platform 8.1.0.000"}]},
         * {"davis_id": "copy-of-PDQuery-2", "lastChange": "3/5/09 1:26:41 PM ",
         * "resource": "rsmid:CIMDocumentArtefact.8w2xwPWUEeO5Hdm17SipRw", "details": [{"propertyURI": "cim:RSM_IdentifiedObject.name",
         * "value": "Address"}, {"propertyURI": "cim:RSM_IdentifiedObject.description", "value": "The connection url"},
         * {"propertyURI": "cim:RSM_ResourceMemberPropertyValue.Value", "value": "jdbc:db2:pa.portal.types.embedded"}]}]}}]}]}]
         */

        JSONArray arrayInstance = null;
        try {
            // The whole response must be a JSON array; an IOException from the parser is rethrown
            // as NoSuchValueException, the only checked exception this method declares.
            arrayInstance = JSONArray.parse(result);
        } catch (IOException io) {
            m_log.severe("failed to parse " + result  + io);
            throw new NoSuchValueException(this.getClass().getName(), "failed to parse result" +io);
        }
        // A null parse result is treated the same way as a parse error.
        if (arrayInstance == null) {
            m_log.severe("failed to parse " + result);
            throw new NoSuchValueException(this.getClass().getName(),
                                                          "failed to parse result");
        }
        if (arrayInstance.size() > 1) {
            m_log.warning("result of docref query contains " + arrayInstance.size() + " elements, using first");
        }
        // Only the first query result is used; an empty array gives null here and is rejected
        // below like any other missing data.
        JSONObject instance = arrayInstance.isEmpty() ? null : (JSONObject) arrayInstance.get(0);
        if (instance == null) {
            String msg = "failed to parse query result, no instances found";
            m_log.severe(msg);
            throw new NoSuchValueException(this.getClass().getName(),
                                                          msg);
        }

        // Descends to the first element of instances; the two-argument form throws if that array
        // is absent or empty.
        instance = getOnlyArrayInstance(instance, "instances");
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("got instance" + instance);
        }
        // The first associated instance is taken as the document reference; the three-argument
        // form first requires the associations object and then its associatedInstances array.
        JSONObject docRefInstance = getOnlyArrayInstance(instance, "associations", "associatedInstances");
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("got docRefInstance" + docRefInstance);
        }
        // Unlike the levels above, every associated instance is kept here, one per artefact such
        // as Address, Details or Parameters; an empty array is allowed and just yields no details.
        JSONArray docArtefactInstance = getArrayInstance(docRefInstance, "associations", "associatedInstances");
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("got docArtefactInstance" + docArtefactInstance);
        }

        /*
         * Each connection can contain up to three objects (e.g. JDBC has three sub-objects). Each
         * of those objects has a name (e.g. Details, Address) and a Value (and addition strings)
         * Walk the the arrays of values and put them into a map of name to value.
         */
        HashMap<String,String> details = new HashMap<String, String>();
        Iterator artefactIterator = docArtefactInstance.iterator();
        while (artefactIterator.hasNext()) {
            JSONObject instanceObject = (JSONObject)artefactIterator.next();
            if (m_log.isLoggable(Level.FINE)) {
                m_log.fine("got artefactObj" + docArtefactInstance);
            }
            // Each artefact adds at most one entry; if two artefacts carry the same name, the
            // later one overwrites the earlier in details.
            jsonArrayToHash(details, instanceObject, "details");

        }
        // Only these three names are copied into the result, and any other artefact name found in
        // details is dropped.
        String[] values = { "Address", "Details", "Parameters" };
        for (String value : values) {
            if (details.containsKey(value)) {
                if (returnValues.containsKey(value)) {
                    m_log.warning("two occurences of " + value + " ignoring second");
                } else {
                    returnValues.put(value, details.get(value));
                }
            }
        }

        // Parameters is read as a JSON object in string form, like the sample's dburl, dbname and
        // dbtype keys.
        String parameters = returnValues.get("Parameters");
        JSONObject jparam = null;
        try {
            jparam = JSONObject.parse(parameters);
        } catch (IOException io) {
            m_log.severe("failed to parse " + parameters  + io);
            throw new NoSuchValueException(this.getClass().getName(), "failed to parse" + parameters + io);
        }
        m_log.info(" parameter " + jparam.keySet());
        // Parameter keys are added after the three artefact names, so a key spelled Address,
        // Details or Parameters would replace that entry. Each value is cast to String, so a
        // number or other non-string JSON value raises ClassCastException.
        Iterator paramIterator = jparam.keySet().iterator();
        while (paramIterator.hasNext()) {
            String key =(String) paramIterator.next();
            returnValues.put(key , (String)jparam.get(key));
        }
        m_log.info("returning " + returnValues.keySet());

        return returnValues;
    }

    /**
     * This lenient lookup is used for details: a missing array becomes an empty one, so an
     * artefact without details contributes nothing instead of failing.
     */
    private JSONArray getArray(JSONObject parent, String aname) {
        JSONArray array = (JSONArray)parent.get(aname);
        if (array == null) {
            array = new JSONArray();
            String msg = "no instances of array " + aname;
            if (m_log.isLoggable(Level.FINE)) {
                m_log.fine(msg);
            }
        }
        return array;
    }

    /**
     * Descends two levels: parent.aname must be an object, and the two-argument overload then
     * returns the first element of its iname array, throwing if that array is absent or empty.
     */
    private JSONObject getOnlyArrayInstance(JSONObject parent, String aname, String iname) throws NoSuchValueException {
        JSONObject instance = (JSONObject)parent.get(aname);
        if (instance == null) {
            String msg = "failed to parse query result, no instances of object " + aname;
            m_log.severe(msg);
            throw new NoSuchValueException("getOnlyArrayInstance", msg);
        }
        instance = getOnlyArrayInstance(instance, iname);
        return instance;
    }

    /**
     * Works like the three-argument getOnlyArrayInstance but returns the whole array, which may be
     * empty; only a missing object or a missing array throws.
     */
    private JSONArray getArrayInstance(JSONObject parent, String aname, String iname) throws NoSuchValueException {
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("get array " + aname +"/" + iname + " from " + parent);
        }
        JSONObject instance = (JSONObject)parent.get(aname);
        if (instance == null) {
            String msg = "failed to parse query result, no instances of object " + aname;
            m_log.severe(msg);
            throw new NoSuchValueException("getArrayInstance", msg);
        }
        JSONArray array = (JSONArray)instance.get(iname);
        if (array == null) {
            String msg = "failed to parse query result, no instances of array " + iname;
            m_log.severe(msg);
            throw new NoSuchValueException("getArrayInstance", msg);
        }
        return array;
    }

    /**
     * Strict lookup of parent.aname as an array: an absent or empty array throws, more than one
     * element only logs a warning, and the first element is returned.
     */
    private JSONObject getOnlyArrayInstance(JSONObject parent, String aname) throws NoSuchValueException {

        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("get array from " + parent);
        }
        JSONArray array = (JSONArray)parent.get(aname);
        if (array == null) {
            String msg = "failed to parse query result, no instances of array " + aname;
            m_log.severe(msg);
            throw new NoSuchValueException("getOnlyArrayInstance", msg);
        }
        if (array.size() == 0) {
            String msg = "failed to parse query result, no instances found in array " + aname;
            m_log.severe(msg);
            throw new NoSuchValueException("getOnlyArrayInstance", msg);
        }
        if (array.size() > 1) {
            String msg =  "too many instances, " + array.size() + "found in array, using first";
            m_log.warning(msg);
        }
        return (JSONObject)array.get(0);
    }

    /**
     * Scans the details entries for two property URIs, one naming the artefact and one carrying
     * its value, and stores the pair in hash only when both were found. Entries with no
     * propertyURI or a null value are skipped, and other URIs such as description are ignored.
     */
    private void jsonArrayToHash(HashMap<String,String> hash, JSONObject parent, String arrayName) {
        JSONArray details = getArray(parent, arrayName);
        if (m_log.isLoggable(Level.FINE)) {
            m_log.fine("got parameterDetails" + details);
        }
        // These are declared outside the loop, so a later entry with the same URI overwrites an
        // earlier one and the last name and last value win.
        String valueName = null;
        String value= null;
        Iterator valueIterator = details.iterator();
        while (valueIterator.hasNext()) {
            JSONObject detail = (JSONObject)valueIterator.next();
            String propertyURI = (String)detail.get("propertyURI");
            String detailValue = (String)detail.get("value");
            if (propertyURI == null) {
                m_log.warning("no property id in " + detail);
                continue;
            }
            if (detailValue == null) {
                if (m_log.isLoggable(Level.FINE)) {
                    m_log.fine("ignoring null " + propertyURI + " in " + detail);
                }
                continue;
            }
            if ("cim:RSM_IdentifiedObject.name".equals(propertyURI)) {
                valueName = detailValue;
            } else if ("cim:RSM_ResourceMemberPropertyValue.Value".equals(propertyURI)) {
                value = detailValue;
            }
        }
        // For the sample's Address artefact, the name "Address" and the value
        // "jdbc:db2:pa.portal.types.embedded" are both set and put into hash; an artefact missing
        // either one is logged and left out.
        if (valueName == null) {
            m_log.warning("no property name in " + parent);
        } else if (value == null) {
            m_log.warning("no property value in " + parent);
        } else {
            if (m_log.isLoggable(Level.FINE)) {
                m_log.fine("return " + valueName + "=" + value);
            }
            hash.put(valueName, value);
        }

    }
}
