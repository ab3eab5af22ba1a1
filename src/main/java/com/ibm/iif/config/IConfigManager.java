package com.ibm.iif.config;

/**
 * Get config from the previously defined configuration infrastructure.
 */
public interface IConfigManager {
    /**
     * Get Config from the defined data store.
     * An initial configuration must have been created in advance of
     * retrieving the config
     * 
     * A string version of the config is returned, but this is generally
     * passed to a DOM parser to reconstitute as a document graph
     * 
     * @param pairId - the id that identifies the config
     * @return the configuration for the id required
     * @throws Exception if all necessary params are not passed
     *          or any error is encountered
     */
    public String getConfig(String pairId) 
    throws Exception;

    /**
     * Creates a new record in the configuration store
     * @param id the id that identifies the config to create
     * @param rbmConfig the configuration to save
     * @param desc description of config for tooling, maybe null
     * @return id from config store
     * @throws Exception if all necessary params are not passed
     *          or any error is encountered
     */
    public String createConfig(String id, String rbmConfig, String desc) 
    throws Exception;

    /**
     * Saves the config back to the created repository
     * 
     * @param id ID of config to save
     * @param rbmConfig the config to save
     * @throws Exception if all necessary params are not passed
     *          or any error is encountered
    */
    public void saveConfig(String id,String rbmConfig) 
    throws Exception;
}
