/*
 * Feeds DocumentReferenceInterpreter query results built from nested resources, instances,
 * associations and artefacts, and checks the map it returns. artefact builds one artefact whose
 * name and value are given as properties in its details, and result wraps artefacts in the nesting
 * that the interpreter walks. Each artefact name is expected to map to its value, and the
 * Parameters value is expected to be parsed as JSON whose keys are added to the map. A missing
 * level or unreadable text is expected to raise NoSuchValueException, and parameter values are
 * expected to stay out of the log.
 */
package com.ibm.iif.util.query;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.swservices.exception.NoSuchValueException;

import java.util.HashMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

public class DocumentReferenceInterpreterTest {

    private static String artefact(String name, String value) {
        return "{'details':[{'propertyURI':'cim:RSM_IdentifiedObject.name','value':'" + name + "'},"
                + "{'propertyURI':'cim:RSM_IdentifiedObject.description','value':'about " + name + "'},"
                + "{'propertyURI':'cim:RSM_ResourceMemberPropertyValue.Value','value':'" + value + "'}]}";
    }

    private static String result(String artefacts) {
        // Single quotes are swapped for double quotes over the whole text, so a quote inside a
        // value must be written as an escaped single quote, which becomes an escaped double quote
        // in the JSON.
        return ("[{'Resource':'_0mRsw','instances':[{'associations':{'associationInfo':'RSM','associatedInstances':"
                + "[{'resource':'rsmid:CIMDocumentReference.7M','associations':{'associatedInstances':["
                + artefacts + "]}}]}}]}]").replace('\'', '"');
    }

    private final DocumentReferenceInterpreter interpreter = new DocumentReferenceInterpreter();

    @Test
    void sampleGivesArtefactsAndParameters() throws Exception {
        String parameters = "{\\'dbname\\' : \\'jdbc/pa.DS\\', \\'password\\' : null}";
        HashMap<String, String> values = interpreter.interpretDocumentReference(result(
                artefact("Parameters", parameters) + "," + artefact("Details", "databaseName=pa")
                + "," + artefact("Address", "jdbc:db2:pa")));
        assertEquals("jdbc:db2:pa", values.get("Address"));
        assertEquals("databaseName=pa", values.get("Details"));
        // Once read, the Parameters value is plain JSON text, and its keys dbname and password
        // join the three artefact names, five entries in all; the null password still gets a key.
        assertEquals("{\"dbname\" : \"jdbc/pa.DS\", \"password\" : null}", values.get("Parameters"));
        assertEquals("jdbc/pa.DS", values.get("dbname"));
        assertTrue(values.containsKey("password"));
        assertEquals(5, values.size());
    }

    @Test
    void missingLevelOrBadTextIsNoSuchValue() {
        String noArtefacts = "[{'instances':[{'associations':{'associatedInstances':[{'resource':'r'}]}}]}]";
        assertThrows(NoSuchValueException.class,
                () -> interpreter.interpretDocumentReference(noArtefacts.replace('\'', '"')));
        assertThrows(NoSuchValueException.class,
                () -> interpreter.interpretDocumentReference("[{\"instances\":[]}]"));
        assertThrows(NoSuchValueException.class,
                () -> interpreter.interpretDocumentReference("not json"));
        assertThrows(NoSuchValueException.class,
                () -> interpreter.interpretDocumentReference(result(artefact("Parameters", "not json"))));
        assertThrows(NoSuchValueException.class, () -> interpreter.interpretDocumentReference("[]"));
        // Address alone, without a Parameters artefact, is also expected to fail.
        assertThrows(NoSuchValueException.class,
                () -> interpreter.interpretDocumentReference(result(artefact("Address", "jdbc:db2:pa"))));
    }

    @Test
    void credentialsStayOutOfTheLog() throws Exception {
        final StringBuilder logged = new StringBuilder();
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                logged.append(record.getMessage()).append('\n');
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // A handler added to the interpreter's own logger captures its messages for the check
        // after the call.
        Logger log = Logger.getLogger(DocumentReferenceInterpreter.class.getName());
        log.addHandler(handler);
        try {
            HashMap<String, String> values = interpreter.interpretDocumentReference(result(artefact("Parameters",
                    "{\\'username\\' : \\'ann\\', \\'password\\' : \\'s3cret\\'}")));
            assertEquals("s3cret", values.get("password"));
        } finally {
            log.removeHandler(handler);
        }
        assertFalse(logged.toString().contains("s3cret"), logged.toString());
    }
}
