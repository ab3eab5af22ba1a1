/*
 * Exercises WorkerFinder and the two configuration workers against the JNDI map of
 * MapContextFactory. A label bound to a readable file URL is expected to get a FileConfigWorker,
 * which reads the URL and refuses saves. A label bound to file:/USEDB, or not bound at all, is
 * expected to get a DbStoreConfigWorker backed by the in-memory database. Each label is looked up
 * under java:comp/env/config/ followed by the label and Config.
 */
package com.ibm.iif.config;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.iif.MapContextFactory;
import com.ibm.swservices.exception.InvalidRequestException;
import com.ibm.swservices.exception.NoRecordException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class ConfigTest {

    @BeforeAll
    static void bind() throws Exception {
        File file = File.createTempFile("rsm", ".xml");
        file.deleteOnExit();
        FileWriter out = new FileWriter(file);
        // The test below expects every line to come back ending in CRLF, including a line end
        // added after the last line, so the reader is expected to rewrite line breaks.
        out.write("<rsm>\n<a/></rsm>");
        out.close();
        MapContextFactory.BOUND.put("java:comp/env/config/RsmConfig", file.toURI().toURL());
        // The test below expects this URL to send the label to the database worker instead of
        // reading a file.
        MapContextFactory.BOUND.put("java:comp/env/config/PandidVisualizerConfig", new URL("file:/USEDB"));
    }

    @Test
    void fileLabelIsReadFromItsUrl() throws Exception {
        IConfigManager worker = WorkerFinder.getWorker("Rsm");
        assertTrue(worker instanceof FileConfigWorker);
        assertEquals("<rsm>\r\n<a/></rsm>\r\n", worker.getConfig("Rsm"));
        assertThrows(InvalidRequestException.class, () -> worker.saveConfig("Rsm", "<rsm/>"));
    }

    @Test
    void fileSourceIsClosedAfterReading() throws Exception {
        final boolean[] closed = {false};
        // This URL's own handler serves the text from memory and records when its stream is
        // closed, so the test can check that the worker closes the stream it opens.
        MapContextFactory.BOUND.put("java:comp/env/config/ClosedConfig", new URL(null, "closed:/rsm",
                new URLStreamHandler() {
                    protected URLConnection openConnection(URL url) {
                        return new URLConnection(url) {
                            public void connect() {
                            }

                            public InputStream getInputStream() {
                                return new ByteArrayInputStream("<rsm/>".getBytes()) {
                                    public void close() {
                                        closed[0] = true;
                                    }
                                };
                            }
                        };
                    }
                }));
        assertEquals("<rsm/>\r\n", WorkerFinder.getWorker("Closed").getConfig("Closed"));
        assertTrue(closed[0]);
    }

    @Test
    void databaseLabelIsCreatedReadAndSaved() throws Exception {
        IConfigManager worker = WorkerFinder.getWorker("PandidVisualizer");
        assertTrue(worker instanceof DbStoreConfigWorker);
        assertEquals("PandidVisualizer", worker.createConfig("PandidVisualizer", "<p>1</p>", null));
        assertEquals("<p>1</p>", worker.getConfig("PandidVisualizer"));
        worker.saveConfig("PandidVisualizer", "<p>2</p>");
        assertEquals("<p>2</p>", worker.getConfig("PandidVisualizer"));
    }

    @Test
    void unboundLabelUsesDatabaseAndRejectsBadRequests() throws Exception {
        IConfigManager worker = WorkerFinder.getWorker("Unbound");
        assertTrue(worker instanceof DbStoreConfigWorker);
        // An empty label is expected to be rejected before anything is stored.
        assertThrows(InvalidRequestException.class, () -> worker.createConfig("", "<x/>", null));
        assertThrows(NoRecordException.class, () -> worker.getConfig("Unbound"));
        assertThrows(NoRecordException.class, () -> worker.saveConfig("Unbound", "<x/>"));
    }
}
