package com.ibm.iif.util.persistence;

import com.ibm.iif.util.persistence.dto.TextAttributesDto;
import com.ibm.iif.util.persistence.dto.TextDataDto;
import com.ibm.iif.util.persistence.dto.TextStatus;
import com.ibm.swservices.exception.InvalidRequestException;
import com.ibm.swservices.exception.NoRecordException;
import com.ibm.swservices.exception.TransientException;
import com.ibm.swservices.locator.ServiceLocator;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 *  Handles the basic CRUD operations for the text stored in the text table.
 *  The table contains the Text UID, type, version, owner and status as well as the text itself.
 *  Each record relates to a single version of the text.
 *  Reads and updates only deal with the latest version
 * 
 */

public class TextDataManager  extends BaseDataManager {

	/**
	 * VERSION is always 1 for a new text; later versions are added by SAVE_SQL.
	 */
	private static String INSERT_SQL =  // create a new first record for the text data
		"INSERT INTO STATOIL.MANAGED_TEXT "  +
		"(UID, TYPE, VERSION, DATA, OWNER, " +
		"STATUS, LASTUPDATE, DESCRIPTION )" +
		"VALUES(?, ?, 1, ?, ?, ?, ?, ? )" ;
	
	
	/**
	 * UID and TYPE appear twice, once for the outer row and once for the MAX(VERSION) subquery, so
	 * callers bind four parameters.
	 */
	private static String GET_SQL =  // retrieve data for latest version of the text
		"SELECT " +
		"UID, TYPE, VERSION, DATA, OWNER,  " +
		"STATUS, LASTUPDATE, DESCRIPTION " +
		"FROM STATOIL.MANAGED_TEXT  "+
		"WHERE  " +
		"UID = ? AND TYPE = ? "+
		"AND VERSION = "+ 
		  "(SELECT MAX(VERSION) FROM STATOIL.MANAGED_TEXT" +
		  " WHERE UID = ? and TYPE = ? ) "  ;
	
/**
 * Creates a clean copy of all attributes and increments the version.
 */

	private static String SAVE_SQL =  // insert data for new version of this text
			"INSERT INTO STATOIL.MANAGED_TEXT "  +
			"(UID, TYPE, VERSION, DATA, OWNER, " +
			"STATUS, LASTUPDATE, DESCRIPTION )" +
			"VALUES(?, ?, (select MAX(VERSION)+1 " +
			"FROM STATOIL.MANAGED_TEXT WHERE UID = ? and TYPE = ?), ?, ?, ?, ?, ? )" ;

   /**
    * Shadows the inherited m_log. Both are named from the same class, so methods here and tidy log
    * to the same logger.
    */
   private Logger m_log = Logger.getLogger(this.getClass().getName());
	
   /**
    * Create a new text record.
    *
    * @param textAttributes - attributes excluding the text data for the text to be recorded
    * @param text - the text to be stored as the first version of the supplied attributes
 * @return - the UID identifier for the new record.
 * @throws InvalidRequestException
 * @throws TransientException
    */
	public String createTextData(TextAttributesDto textAttributes, String text) throws InvalidRequestException, TransientException {
		// A null textAttributes throws NullPointerException here, before any database work, and it
		// is not wrapped.
		m_log.info("createTextData for " 
				+ textAttributes.getUid() + "/" 
				+ textAttributes.getTextType() + "/" 
				+ textAttributes.getTextStatus());
		insertTextData(textAttributes, text);

		// The returned UID is the one the caller supplied; this class does not generate it.
		return textAttributes.getUid();
	}

	/**
	 * Read the data with the largest version number
	 * @param uid
	 * @param textType
	 * @return
	 * @throws NoRecordException
	 * @throws InvalidRequestException
	 * @throws TransientException
	 */
	public TextDataDto getTextData(String uid, int textType) throws InvalidRequestException, NoRecordException, TransientException {
		m_log.info("getTextData for " + uid + "/" + textType);

		ServiceLocator servLoc = new ServiceLocator();
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		TextDataDto textData = null;

	    try {
	    	DataSource ds = servLoc.getDataSource(jdbcJndi);
	    	conn = ds.getConnection();
	    	statement = conn.prepareStatement(GET_SQL);
	    	statement.setString(1, uid); // statement of form "... WHERE uid=?"
	        statement.setInt(2, textType); // statement of form "... WHERE textType=?"
	        // Parameters 3 and 4 repeat UID and TYPE for the MAX(VERSION) subquery.
	        statement.setString(3, uid); // statement of form "... WHERE uid=?"
	        statement.setInt(4, textType); // statement of form "... WHERE textType=?"
  	        rs = statement.executeQuery();
	        if (!(rs.next())) {
				m_log.info("No results for " + uid + "/" + textType);
				throw new NoRecordException("No record for " + uid + "/" + textType);
	        }
            // Reads the current row, so it must follow the successful rs.next() above.
            textData = getTextDataFromResult(rs);
            // ensure not two for latest version
            if (rs.next()) { // returns false if there is no next row
    			m_log.info("More than one result for " + uid + "/" + textType);
    			// This TransientException is caught by the generic handler below and rethrown
    			// wrapped in another TransientException.
    			throw new TransientException("Cannot identify unique record for " + uid + "/" + textType);
            }
			return textData;
		} catch (NoRecordException e) {
			m_log.fine("No record for " + uid + "/" + textType);
 		    throw new NoRecordException("Failed to get " + uid + "/" + textType);
		} catch (SQLException e) {
			m_log.severe("get failed, " + e );
		    throw new TransientException("Failed to get ", e);
		}  catch (Exception e) {
			m_log.severe("Exception while getting " + e );
		    throw new TransientException("Failed to get ", e);
		} finally {
			tidy(conn, statement, rs);
		}
		
	}

	private TextDataDto getTextDataFromResult(ResultSet rs) throws SQLException{
		TextDataDto textData = new TextDataDto();
		fillTextAttributesFromResult(textData, rs);	
		textData.setTextData(rs.getString("DATA"));
		return textData;
	}
	
	private void fillTextAttributesFromResult(TextAttributesDto textAttributes, ResultSet rs)
			throws SQLException {
		textAttributes.setUid(rs.getString("UID"));
		textAttributes.setTextType(rs.getInt("TYPE"));
		textAttributes.setVersion(rs.getInt("VERSION"));
		textAttributes.setDescription(rs.getString("DESCRIPTION"));
		// A null LASTUPDATE throws NullPointerException here, which getTextData reports as a
		// TransientException.
		textAttributes.setLastUpdate(new Date(rs.getTimestamp("LASTUPDATE").getTime()));
		textAttributes.setTextStatus(rs.getInt("STATUS"));
		textAttributes.setOwnerId(rs.getString("OWNER"));

	}
	
	/**
	 * Inserts the data with a new version number version+1
	 * @param dto
	 * @throws NoRecordException
	 * @throws InvalidRequestException
	 * @throws TransientException
	 */
	public void saveTextData(TextDataDto dto) throws InvalidRequestException, NoRecordException, TransientException {
		m_log.info("saveTextData");
		ServiceLocator servLoc = new ServiceLocator();
		Connection conn = null;
		PreparedStatement statement = null;

	    try {
	    	DataSource ds = servLoc.getDataSource(jdbcJndi);
	    	conn = ds.getConnection();
	    	// The new VERSION is one above the current maximum for this UID and TYPE. If the
	    	// latest version is 3, the row is written as version 4. Earlier versions are kept.
	    	statement = conn.prepareStatement(SAVE_SQL);
	    	statement.setString(1, dto.getUid()); // UID column value
	        statement.setInt(2, dto.getTextType()); // TYPE column value
	    	statement.setString(3, dto.getUid()); // statement of form "... WHERE uid=?"
	        statement.setInt(4, dto.getTextType()); // statement of form "... WHERE textType=?"
	        // Parameters 5 to 9 fill DATA, OWNER, STATUS, LASTUPDATE and DESCRIPTION, after the
	        // two subquery parameters.
	        statement.setString(5, dto.getTextData()); 
	        statement.setString(6, dto.getOwnerId());
	        // Status is always written as released; any status held in dto is ignored.
	        statement.setInt(7, TextStatus.RELEASED_STATUS);
	        statement.setTimestamp(8,new Timestamp(new java.util.Date().getTime()));
	        statement.setString(9, dto.getDescription()); 
	        
	        int rowsProcessed = statement.executeUpdate();
	        // Any count other than exactly one inserted row is reported as a TransientException
	        // through the generic handler.
	        if (rowsProcessed != 1) {
	        	m_log.severe("save failed, " + rowsProcessed + " rows processed");
	        	throw new Exception("save processed " + rowsProcessed + " rows ");
	        }
	        m_log.info("insert  " + rowsProcessed + " rows for " + dto.getUid() + " type " + dto.getTextType() ); 
	    	
		} catch (SQLException e) {
			m_log.severe("save failed, " + e );
		    throw new TransientException("Failed to save ", e);
		}  catch (Exception e) {
			m_log.severe("Exception while saving " + e );
		    throw new TransientException("Failed to create ", e);
		} finally {
			// No result set to close, since executeUpdate does not open one.
			tidy(conn, statement, null);
		}
	}

	private void insertTextData(TextAttributesDto textAttributes, String text) throws TransientException {
		ServiceLocator servLoc = new ServiceLocator();
		Connection conn = null;
		PreparedStatement statement = null;
		
		try {
			DataSource ds = servLoc.getDataSource(jdbcJndi);
			conn = ds.getConnection();
			statement = conn.prepareStatement(INSERT_SQL);
			statement.setString(1, textAttributes.getUid()); 
			statement.setInt(2, textAttributes.getTextType());
			statement.setString(3, text);
			statement.setString(4, textAttributes.getOwnerId()); 
			statement.setInt(5, TextStatus.RELEASED_STATUS);
			statement.setTimestamp(6,new Timestamp(new java.util.Date().getTime()));
			statement.setString(7, textAttributes.getDescription()); 
			
			int rowsCreated = statement.executeUpdate();
			// Only zero rows counts as a failure here, whereas saveTextData requires exactly one.
			if (rowsCreated == 0) {
				m_log.severe("creation failed, zero rows created");
				throw new Exception("zero rows created");
			} 
		} catch (SQLException e) {
			m_log.severe("creation failed, " + e );
			throw new TransientException("Failed to create ", e);
		}  catch (Exception e) {
			m_log.severe("Exception while creating " + e );
			throw new TransientException("Failed to create ", e);
		} finally {
			tidy(conn, statement, null);
		}
	}

}
