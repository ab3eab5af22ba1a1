/*
 * Supplies data-manager subclasses with a logger named after the runtime class, one JNDI name for
 * their JDBC data source, and a helper that closes JDBC resources, logging any close failure
 * instead of throwing it.
 */
package com.ibm.iif.util.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Logger;

/**
 *  Common base for data managers: holds the JDBC data source name
 *  and closes JDBC resources.
 * 
 */

public class BaseDataManager {
	/**
	 * Our logger.
	 */
	protected Logger m_log = Logger.getLogger(this.getClass().getName());

	protected static String jdbcJndi = "java:comp/env/jdbc/iif" ;

	/**
	 * Closes the result set, then the statement, then the connection; null arguments are skipped,
	 * and each close has its own try, so one failure does not stop the rest.
	 */
	protected void tidy(Connection conn, PreparedStatement statement, ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				m_log.severe("Failed to close resultSet" + e);
			}
		}

		if (statement != null) {
			try {
				statement.close();
			} catch (Exception e) {
				m_log.severe("Failed to close statement " + e);
			}
		}

		if (conn != null) {
			try {
				conn.close();
			} catch (Exception e) {
				m_log.severe("Failed to close connection" + e);
			}
		}
	}
}
