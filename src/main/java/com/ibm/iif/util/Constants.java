package com.ibm.iif.util;

import com.ibm.iif.config.DbStoreConfigWorker;
import com.ibm.iif.config.FileConfigWorker;

/**
 * Shared constants for configuration lookup.
 */
public class Constants {
	public static final Class<FileConfigWorker> FILE_CONFIG_WORKER = com.ibm.iif.config.FileConfigWorker.class;
	public static final Class<DbStoreConfigWorker> DB_CONFIG_WORKER = com.ibm.iif.config.DbStoreConfigWorker.class;
	public static final String CONFIG_JNDI_ROOT = "java:comp/env/config/";
	public static final String CONFIG_JNDI_TAIL = "Config";
	public static final String PANDID_NAME = "PandidVisualizer";
	public static final String RSM_NAME = "Rsm";
	/**
	 * Resolves to "java:comp/env/config/RsmConfig"; getJndiForLabel("Rsm") yields the same path.
	 */
	public static final String RSM_JNDI_FILE = CONFIG_JNDI_ROOT + RSM_NAME + CONFIG_JNDI_TAIL;
	public static final String PANDID_JNDI_FILE = CONFIG_JNDI_ROOT + PANDID_NAME + CONFIG_JNDI_TAIL;
	public static final String USE_DATABASE = "/USEDB";

	/**
	 * Returns the JNDI lookup path for a configuration with a given label.
	 * @param label - the label for the configuration
	 * @return The JNDI lookup path in web.xml
	 */
	public static String getJndiForLabel(String label) {
		// A null label is concatenated as the text "null", giving
		// "java:comp/env/config/nullConfig".
		return CONFIG_JNDI_ROOT + label + CONFIG_JNDI_TAIL;
	}
}
