package com.ibm.iif.example;

import com.ibm.iif.config.WorkerFinder;
import com.ibm.iif.services.BaseRestHandler;
import com.ibm.json.java.JSONObject;

import java.util.Map;

/**
 * Reads, creates and saves configurations by label, through the worker that WorkerFinder picks.
 */
public class ConfigHandler extends BaseRestHandler {

    /**
     * The configuration of ?label=..., as it is stored.
     */
    public Object getConfig(Map params) throws Exception {
        String label = (String) params.get("label");
        return WorkerFinder.getWorker(label).getConfig(label);
    }

    /**
     * Creates a configuration from the payload {"label": ..., "config": ...}.
     */
    public Object createConfig(Map params) throws Exception {
        JSONObject payload = JSONObject.parse((String) params.get("payload"));
        String label = (String) payload.get("label");
        return WorkerFinder.getWorker(label).createConfig(label, (String) payload.get("config"), null);
    }

    /**
     * Saves a new text for a configuration from the payload {"label": ..., "config": ...}.
     */
    public void saveConfig(Map params) throws Exception {
        JSONObject payload = JSONObject.parse((String) params.get("payload"));
        String label = (String) payload.get("label");
        WorkerFinder.getWorker(label).saveConfig(label, (String) payload.get("config"));
    }
}
