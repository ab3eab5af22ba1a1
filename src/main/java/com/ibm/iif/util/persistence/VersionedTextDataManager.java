/*
 * Stores versioned text documents as rows of IIF.MANAGED_TEXT, one row for each uid, type and
 * version, each with an owner and an integer status. Every public method gets its own connection
 * from the data source named by jdbcJndi, runs one prepared statement and passes connection and
 * statement to tidy in finally, so calls share no state beyond the inherited logger and JNDI name.
 * A document moves through the status literals in the SQL: getTextDataForEdit copies the owner's
 * newest released row into a new row one version higher, saveTextData rewrites that status 2 row,
 * and publishDocument turns it to 1 or abandonEdit deletes it. archiveDocument moves released rows
 * to 3. SQL and unexpected failures come out as TransientException.
 */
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
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

public class VersionedTextDataManager extends BaseDataManager 
{
	
	/**
	 * The column order fixes the parameter indexes used by insertTextData: 1 uid, 2 type, 3
	 * version, 4 data, 5 owner, 6 status, 7 last update, 8 description.
	 */
	private static String INSERT_SQL =
		"INSERT INTO IIF.MANAGED_TEXT ("
		+ "IIF_UID, IIF_TYPE, IIF_VERSION, IIF_DATA, IIF_OWNER, IIF_STATUS, IIF_LASTUPDATE, IIF_DESCRIPTION )"
		+ "VALUES(?, ?, ?, ?, ?, ?, ?, ? )";
  
  	/**
  	 * Picks the highest version that has the given status, not the highest version overall, so
  	 * uid, type and status are bound twice: once for the outer row and once for the subquery.
  	 * Example: versions 1 (status 3), 2 (status 1) and 3 (status 2) queried with status 1 return
  	 * version 2.
  	 */
  	private static String GET_SQL =
  		"SELECT IIF_UID, IIF_TYPE, IIF_VERSION, IIF_DATA, IIF_OWNER,  IIF_STATUS, IIF_LASTUPDATE, IIF_DESCRIPTION " 
  		+ "FROM IIF.MANAGED_TEXT  WHERE  IIF_UID = ? AND IIF_TYPE = ? AND IIF_STATUS = ? AND IIF_VERSION = "
  		+ "(SELECT MAX(IIF_VERSION) FROM IIF.MANAGED_TEXT WHERE IIF_UID = ? and IIF_TYPE = ? and IIF_STATUS = ?) ";

  	/**
  	 * The subquery takes the highest version for the uid and type whatever its status, so a row is
  	 * found only when that newest version is itself in the given status and owned by the given
  	 * owner. Once an edit row with a higher version exists, this query returns nothing.
  	 */
  	private static String GET_EDITABLE_SQL =
  		"SELECT IIF_UID, IIF_TYPE, IIF_VERSION, IIF_DATA, IIF_OWNER,  IIF_STATUS, IIF_LASTUPDATE, IIF_DESCRIPTION " 
  		+ "FROM IIF.MANAGED_TEXT  WHERE  IIF_UID = ? AND IIF_TYPE = ? AND IIF_STATUS = ? AND IIF_OWNER = ? "
  		+ " AND IIF_VERSION = (SELECT MAX(IIF_VERSION) FROM IIF.MANAGED_TEXT  WHERE IIF_UID = ? and IIF_TYPE = ?  ) ";
    	
	/**
	 * Matches only a row still in status 2 and does not check the owner. The new status is a
	 * parameter, so a save can also move the row out of status 2, after which further saves of
	 * that version match no row.
	 */
	private static String SAVE_DATA_SQL = 
		"UPDATE IIF.MANAGED_TEXT SET IIF_DATA = ?, IIF_STATUS = ? WHERE IIF_UID = ? and IIF_TYPE=? and IIF_VERSION=? and IIF_STATUS=2";


	/**
	 * Moves one status 2 row of the given owner to status 1; a row at another status, or owned by
	 * someone else, is not matched.
	 */
	private static String RELEASE_DATA_SQL = 
		"UPDATE IIF.MANAGED_TEXT SET IIF_STATUS = 1 "
		+ "WHERE IIF_UID = ? and IIF_TYPE=? and IIF_VERSION=? and IIF_OWNER=? and IIF_STATUS=2";

	/**
	 * Deletes rather than updates, so the previous version, if released, becomes the newest again
	 * and GET_EDITABLE_SQL can find it for a later edit.
	 */
	private static String ABANDON_EDIT_SQL = 
		"DELETE FROM IIF.MANAGED_TEXT WHERE IIF_UID = ? and IIF_TYPE= ? and IIF_VERSION=? and IIF_OWNER = ? and IIF_STATUS=2";

	/**
	 * The NOT IN subquery checks only the uid and status 2, not the type or owner, so a status 2
	 * row of the same uid under any type stops the update.
	 */
	private static String ARCHIVE_PANDID_SQL =
		"UPDATE  IIF.MANAGED_TEXT " 
		+ " SET IIF_STATUS = 3 "
		+ " WHERE IIF_UID = ? and IIF_TYPE= ? and IIF_OWNER = ? and IIF_STATUS=1 and IIF_UID NOT IN "
		+ " ( select S.IIF_UID from IIF.MANAGED_TEXT S "
		+ "WHERE  S.IIF_UID = ? and S.IIF_STATUS = 2 )  ";
	
	/**
	 * For each uid and type of the owner, returns the highest version that is not in status 3,
	 * whether released or in edit; rows are sorted by description, then status.
	 */
	private static String LIST_FOR_OWNER_SQL =
		"SELECT IIF_UID, IIF_TYPE, IIF_VERSION, IIF_OWNER, IIF_STATUS, IIF_LASTUPDATE, IIF_DESCRIPTION " 
  		+ " FROM IIF.MANAGED_TEXT R "
  		+ " WHERE IIF_OWNER = ? and IIF_TYPE = ? and IIF_STATUS != 3 and IIF_VERSION ="
  		+ " (  SELECT MAX(M.IIF_VERSION) from IIF.MANAGED_TEXT M "
  		+ " WHERE M.IIF_UID = R.IIF_UID and M.IIF_TYPE = R.IIF_TYPE and M.IIF_STATUS != 3 )"
  		+ " ORDER BY IIF_DESCRIPTION,IIF_STATUS ";
 
	/**
	 * Lists documents of other owners, giving for each uid and type only the highest version in
	 * status 1, so a newer edit row does not hide the released one.
	 */
	private static String LIST_NOT_OWNED_SQL =
		"SELECT IIF_UID, IIF_TYPE, IIF_VERSION, IIF_OWNER, IIF_STATUS, IIF_LASTUPDATE, IIF_DESCRIPTION " 
	  		+ " FROM IIF.MANAGED_TEXT R "
	  		+ " WHERE IIF_OWNER <> ? and IIF_TYPE = ? and IIF_STATUS = 1 " 
	  		+ " and IIF_VERSION = (  SELECT MAX(M.IIF_VERSION) from IIF.MANAGED_TEXT M "
	  		+ " WHERE M.IIF_UID = R.IIF_UID and M.IIF_TYPE = R.IIF_TYPE and M.IIF_STATUS = 1 )"
	  		+ " ORDER BY IIF_DESCRIPTION ";
	
  	/**
  	 * Same as GET_SQL with an owner filter on the outer row only; the subquery still takes the
  	 * highest version with that status across all owners, so if another owner holds that version
  	 * nothing is returned.
  	 */
  	private static String GET_FOR_OWNER_SQL =
  		"SELECT IIF_UID, IIF_TYPE, IIF_VERSION, IIF_DATA, IIF_OWNER,  IIF_STATUS, IIF_LASTUPDATE, IIF_DESCRIPTION " 
  		+ "FROM IIF.MANAGED_TEXT  WHERE  IIF_UID = ? AND IIF_TYPE = ? AND IIF_STATUS = ? AND IIF_OWNER = ? AND IIF_VERSION = "
  		+ "(SELECT MAX(IIF_VERSION) FROM IIF.MANAGED_TEXT WHERE IIF_UID = ? and IIF_TYPE = ? and IIF_STATUS = ?) ";
		
	/**
	 * Gives a new document a uid made from the clock's millisecond count as a decimal string, e.g.
	 * 1234567890123 becomes "1234567890123", and writes it into attrs before inserting, so the
	 * caller's object carries the uid afterwards. Type, version, status, owner, description and
	 * last update are inserted as the caller set them.
	 */
	public String createTextData( TextAttributesDto attrs, String textData ) 
			throws InvalidRequestException, TransientException {

		attrs.setUid( new Long( new Date().getTime()).toString());

		if ( m_log.isLoggable( Level.FINE ))
			m_log.fine("createTextData for " + attrs.getUid() + "/" + attrs.getTextType() + "/" + attrs.getTextStatus() );

		insertTextData( attrs, textData );

		return attrs.getUid();
	}


	/**
	 * Returns the newest version of a document that has the given status. No row gives a
	 * NoRecordException, rethrown with a new message; a second matching row, an SQL error or any
	 * other failure ends as a TransientException.
	 */
	public TextDataDto getTextData( String uid, int textType, int textStatus ) 
			throws InvalidRequestException, NoRecordException, TransientException {
		
		if ( m_log.isLoggable( Level.FINE ))
			m_log.fine("getTextData for " + uid + "/" + textType + "/" + textStatus );

		ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			stmt = conn.prepareStatement(GET_SQL);
			stmt.setString(1, uid);
			stmt.setInt(2, textType);
			stmt.setInt(3, textStatus);
			// Parameters 4 to 6 repeat 1 to 3 for the MAX(IIF_VERSION) subquery.
			stmt.setString(4, uid);
			stmt.setInt(5, textType);
			stmt.setInt(6, textStatus);
			res = stmt.executeQuery();

			if (! res.next()) {
				if ( m_log.isLoggable( Level.FINE ))
					m_log.fine("No results for " + uid + "/"+ textType + "/"+ textStatus );
				throw new NoRecordException("No record for " + uid + "/"+ textType + "/"+ textStatus );
			}

			TextDataDto data = getTextDataFromResult( res );

			// Log any unexpected multiple results
			if (res.next()) {
				m_log.warning("More than one result for " + uid + "/"+ textStatus );
				throw new TransientException("Cannot identify unique record for "+ uid + "/"+ textStatus );
			}
			return data;

		} catch (NoRecordException e) {
			if ( m_log.isLoggable( Level.FINE ))
				m_log.fine("No record for " + uid + "/"+ textType + "/" + textStatus );
			throw new NoRecordException("Failed to get " + uid + "/"+ textType + "/" + textStatus);

		} catch (SQLException e) {
			m_log.severe("get failed, " + e);
			throw new TransientException("Failed to get ", e);

		} catch (Exception e) {
			m_log.severe("Exception while getting " + e);
			throw new TransientException("Failed to get ", e);
		}

		finally {
			tidy(conn, stmt, res);
		}

	}


	/**
	 * Works like getTextData, but the outer row must also belong to ownerId; parameters 5 to 7
	 * feed the subquery, which has no owner filter.
	 */
	public TextDataDto getTextDataForOwner( String uid, int textType, int textStatus, String ownerId ) 
			throws InvalidRequestException, NoRecordException, TransientException {
		
		if ( m_log.isLoggable( Level.FINE ))
			m_log.fine("getTextData for " + uid + "/" + textType + "/" + textStatus + "/" + ownerId );

		ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			stmt = conn.prepareStatement(GET_FOR_OWNER_SQL);
			stmt.setString(1, uid);
			stmt.setInt(2, textType);
			stmt.setInt(3, textStatus);
			stmt.setString(4, ownerId);
			stmt.setString(5, uid);
			stmt.setInt(6, textType);
			stmt.setInt(7, textStatus);
			res = stmt.executeQuery();

			if (! res.next()) {
				if ( m_log.isLoggable( Level.FINE ))
					m_log.fine("No results for " + uid + "/"+ textType + "/"+ textStatus + "/" + ownerId );
				throw new NoRecordException("No record for " + uid + "/"+ textType + "/"+ textStatus + "/" + ownerId );
			}

			TextDataDto data = getTextDataFromResult( res );

			// Log any unexpected multiple results
			if (res.next()) {
				m_log.warning("More than one result for " + uid + "/"+ textStatus );
				throw new TransientException("Cannot identify unique record for "+ uid + "/"+ textStatus );
			}
			return data;

		} catch (NoRecordException e) {
			if ( m_log.isLoggable( Level.FINE ))
				m_log.fine("No record for " + uid + "/"+ textType + "/" + textStatus );
			throw new NoRecordException("Failed to get " + uid + "/"+ textType + "/" + textStatus);

		} catch (SQLException e) {
			m_log.severe("get failed, " + e);
			throw new TransientException("Failed to get ", e);

		} catch (Exception e) {
			m_log.severe("Exception while getting " + e);
			throw new TransientException("Failed to get ", e);
		}

		finally {
			tidy(conn, stmt, res);
		}

	}


	/**
	 * Builds a full DTO with the text body on top of the attribute columns, so the result set must
	 * include IIF_DATA, which the list queries do not select.
	 */
	private TextDataDto getTextDataFromResult( ResultSet res ) throws SQLException {

		TextDataDto tdd = new TextDataDto();
		fillTextAttributesFromResult( tdd, res );
		tdd.setTextData(res.getString( "IIF_DATA" ));

		return tdd;
	}

	/**
	 * Reads the row at the cursor's current position, so callers must first call next() and get
	 * true. The timestamp is copied into a java.util.Date; a null IIF_LASTUPDATE throws a
	 * NullPointerException, which the callers' last catch turns into a TransientException.
	 */
	private void fillTextAttributesFromResult( TextAttributesDto tdd, ResultSet res ) throws SQLException {

		tdd.setUid( res.getString( "IIF_UID" ));
		tdd.setTextType( res.getInt( "IIF_TYPE" ));
		tdd.setVersion( res.getInt( "IIF_VERSION" ));
		tdd.setDescription(res.getString( "IIF_DESCRIPTION" ));
		tdd.setLastUpdate( new Date( res.getTimestamp( "IIF_LASTUPDATE" ).getTime()));
		tdd.setTextStatus( res.getInt( "IIF_STATUS" ));
		tdd.setOwnerId( res.getString( "IIF_OWNER" ));
	}


	/**
	 * This updates an existing document to save the text data
	 */
	public void saveTextData( 	final TextDataDto textDataDto, final int newTextStatus ) 
			throws InvalidRequestException,  NoRecordException, TransientException {

		// Writes the body and the new status into the row picked by the DTO's uid, type and
		// version. Any count other than exactly one updated row, including zero when the row is
		// not in status 2, is raised as a plain Exception and leaves this method as a
		// TransientException, not a NoRecordException.
		if ( m_log.isLoggable( Level.FINE )) 
			m_log.fine("saveTextData");
		
		final ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			stmt = conn.prepareStatement(SAVE_DATA_SQL);
			stmt.setString( 1, textDataDto.getTextData() );
			stmt.setInt( 2, newTextStatus );
			stmt.setString( 3, textDataDto.getUid() );
			stmt.setInt( 4, textDataDto.getTextType());
			stmt.setInt( 5, textDataDto.getVersion());

			int rowCount = stmt.executeUpdate();
			if (rowCount != 1) {
				m_log.severe("save failed, " + rowCount + " rows processed" );
				throw new Exception("save processed "+ rowCount +" rows ");
			}
			else if ( m_log.isLoggable( Level.FINE )) {
				m_log.fine("updated " + rowCount + " rows for " + textDataDto.getUid() + " to status " + newTextStatus );
			}
		} 

		catch (SQLException e) {
			m_log.severe("save failed, " + e);
			throw new TransientException("Failed to save ", e);
		}

		catch (Exception e) {
			m_log.severe("Exception while saving " + e);
			throw new TransientException("Failed to create ", e);
		}

		finally {
			tidy(conn, stmt, null);
		}
	}

	/**
	 * Starts an edit by reading the owner's released row only when it is the newest version, then
	 * storing a copy as a new row with EDITED_STATUS, version plus one and the current time.
	 * Example: released versions 1 and 2 give a new row at version 3; a second call then finds
	 * version 3 not released and gets a NoRecordException, so only one open edit per document is
	 * kept. The returned DTO is the one inserted.
	 */
	public TextDataDto getTextDataForEdit( String uid, int textType, String owner )
			throws InvalidRequestException, NoRecordException, TransientException {
		
		if ( m_log.isLoggable( Level.FINE ))
			m_log.fine("getTextDataForEdit " + uid + "/" + textType + "/" + owner );

		ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			conn = (locator.getDataSource( jdbcJndi ) ).getConnection();
			stmt = conn.prepareStatement(GET_EDITABLE_SQL);
			stmt.setString(1, uid);
			stmt.setInt(2, textType);
			stmt.setInt(3, TextStatus.RELEASED_STATUS );
			stmt.setString(4, owner);
			stmt.setString(5, uid);
			stmt.setInt(6, textType);
			res = stmt.executeQuery();

			// The NoRecordException thrown here reaches the caller as it is.
			if (! res.next()) {
				if ( m_log.isLoggable( Level.FINE ))
					m_log.fine("No results for released " + uid );
				throw new NoRecordException("No record for released" + uid );
			}

			TextDataDto data = getTextDataFromResult( res );
			data.setTextStatus( TextStatus.EDITED_STATUS );
			data.setVersion( data.getVersion() + 1);
			data.setLastUpdate( new Date());

			// Log any unexpected multiple results
			if (res.next()) {
				m_log.warning("More than one result for " + uid + "/"+ TextStatus.RELEASED_STATUS );
				throw new TransientException("Cannot identify unique record for "+ uid + "/"+ TextStatus.RELEASED_STATUS );
			}

			// The insert gets a second connection inside insertTextData while this query's
			// connection is still open.
			insertTextData( data );
			return data;

		} catch (NoRecordException e) {
			throw e;

		} catch (SQLException e) {
			m_log.severe("get failed, " + e);
			throw new TransientException("Failed to get ", e);

		} catch (Exception e) {
			m_log.severe("Exception while getting " + e);
			throw new TransientException("Failed to get ", e);
		}

		finally {
			tidy(conn, stmt, null);
		}
	}

	/**
	 * Inserts a DTO, using its own text body as the IIF_DATA value.
	 */
	private void insertTextData( final TextDataDto data ) throws TransientException {

		insertTextData( data, data.getTextData() );
	}

	/**
	 * Shared insert for new documents and new edit versions, adding one row per call. A zero row
	 * count is turned into an exception and, like any SQL error, reported as a TransientException.
	 */
	private void insertTextData( final TextAttributesDto attrs, String textData ) throws TransientException {

		final ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			stmt = conn.prepareStatement(INSERT_SQL);
			stmt.setString( 1, attrs.getUid() );
			stmt.setInt( 2, attrs.getTextType());
			stmt.setInt( 3, attrs.getVersion());
			stmt.setString( 4, textData );
			stmt.setString( 5, attrs.getOwnerId() );
			stmt.setInt( 6, attrs.getTextStatus() );
			// getLastUpdate must be non-null; its millisecond value becomes the SQL timestamp.
			stmt.setTimestamp( 7, new Timestamp( attrs.getLastUpdate().getTime() ));
			stmt.setString( 8, attrs.getDescription() );

			int rowCount = stmt.executeUpdate();
			if (rowCount == 0) {
				m_log.severe("creation failed, zero rows created" );
				throw new Exception("zero rows created");
			}
		}

		catch (SQLException e) {
			m_log.severe("creation failed, " + e);
			throw new TransientException("Failed to create ", e);
		}

		catch (Exception e) {
			m_log.severe("Exception while creating " + e);
			throw new TransientException("Failed to create ", e);
		}

		finally {
			tidy(conn, stmt, null);
		}
	}
	
	/*
	 * abandon edit only works if the status is at edit
	 */
	public void abandonEdit( String uid, int textType, int version, String owner )
			throws NoRecordException, TransientException {

		// Removes the owner's status 2 row of the given version. Exactly one row must be deleted;
		// zero, when that version is not in status 2 or belongs to another owner, is reported as a
		// TransientException rather than a NoRecordException.
		if ( m_log.isLoggable( Level.FINE )){
			m_log.fine("abandonEdit " + uid + "/" + textType + "/" + version + "/" + owner );
		}
		
		final ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			stmt = conn.prepareStatement(ABANDON_EDIT_SQL);
			stmt.setString( 1, uid );
			stmt.setInt( 2, textType);
			stmt.setInt( 3, version);
			stmt.setString( 4, owner );
			
			int rowCount = stmt.executeUpdate();
			if (rowCount != 1) {
				m_log.severe("abandon failed, " + rowCount + " rows processes" );
				throw new Exception("no edit abandoned");
			}
			else if ( m_log.isLoggable( Level.FINE ))
				m_log.fine("abandon edit " + rowCount + " rows" + " for " + uid );
		}

		catch (SQLException e) {
			m_log.severe("abandon failed, " + e);
			throw new TransientException("Failed to abandon ", e);
		}

		catch (Exception e) {
			m_log.severe("Exception while abandoning " + e);
			throw new TransientException("Failed to abandon ", e);
		}

		finally {
			tidy(conn, stmt, null);
		}
		

	}
	
	/**
	 * Lists attributes only, without the text body. isOwned true lists the requester's documents
	 * not in status 3; false lists the newest released documents of everyone else. Both queries
	 * take the requester and the type as their only two parameters.
	 */
	public TextAttributesDto[] listTextData( String requesterId, boolean isOwned, int textType) 
			throws TransientException {
		
		if ( m_log.isLoggable( Level.FINE )){
			m_log.fine("listTextData " + requesterId + ", " + isOwned + ", " + textType );
		}
		
		ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet res = null;

		try {
			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			stmt = conn.prepareStatement( isOwned ? LIST_FOR_OWNER_SQL : LIST_NOT_OWNED_SQL);
			stmt.setString(1, requesterId);
			stmt.setInt(2, textType);
 
			res = stmt.executeQuery();

			List<TextAttributesDto> lst = new ArrayList<TextAttributesDto>();
			int rowCount = 0;
			
			while( res.next() ) {
				TextAttributesDto data = new TextAttributesDto();
				fillTextAttributesFromResult( data, res );
				lst.add( data );
				rowCount ++;
			}

			// The array is sized from the counted rows, so toArray fills it in place; no rows
			// gives an empty array, never null.
			TextAttributesDto[] da = new TextAttributesDto[ rowCount ];
			if ( rowCount > 0 ) {
				lst.toArray( da );
			}
			return da;
		}

		catch (SQLException e) {
			m_log.severe("get failed, " + e);
			throw new TransientException("Failed to get ", e);
		}

		catch (Exception e) {
			m_log.severe("Exception while getting " + e);
			throw new TransientException("Failed to get ", e);
		}

		finally {
			tidy(conn, stmt, null);
		}

	}
	

	public void setRsmDocRef( String uid, String rsmDocRef )
			throws InvalidRequestException, NoRecordException, TransientException {
		
		m_log.warning("not implemented setRsmDocRef");
		
	}
	
	// change status to archive, only if owner, released and no edit is in progress
	public void archiveDocument( String uid, int textType, String owner )
			throws NoRecordException, TransientException {

		// Archives every status 1 row of the document for this owner in one update, unless a
		// status 2 row of the uid exists. A zero count is raised as a plain Exception and reported
		// as a TransientException, never as a NoRecordException.
		if ( m_log.isLoggable( Level.FINE )){
			m_log.fine("archiveDocument " + uid + "/" + textType + "/" + "/" + owner );
		}
		
		final ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;

		try {
			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			// Every released row of the document is archived, so one or more rows change. Zero
			// rows means the caller is not the owner, nothing is released, or an edit is open.
			stmt = conn.prepareStatement(ARCHIVE_PANDID_SQL);
			stmt.setString( 1, uid );
			stmt.setInt( 2, textType);
			stmt.setString( 3, owner );
			stmt.setString( 4, uid );
			
			int rowCount = stmt.executeUpdate();
			if (rowCount == 0) {
				if ( m_log.isLoggable( Level.FINE )){
					m_log.fine("archive failed, " + rowCount + " rows processed" );
				}
				throw new Exception("archive not possible, maybe not owner");
			}
			else if ( m_log.isLoggable( Level.FINE ))
				m_log.fine("archive " + rowCount + " rows" + " for " + uid );
		}

		catch (SQLException e) {
			m_log.severe("archive failed, " + e);
			throw new TransientException("Failed to abandon ", e);
		}

		catch (Exception e) {
			m_log.severe("Exception while archive " + e);
			throw new TransientException("Failed to archive ", e);
		}

		finally {
			tidy(conn, stmt, null);
		}
		

	}

	
	/**
	 * This updates an existing document to release
	 */
	public void publishDocument( final String uid, final int textType, final int version, String owner ) 
			throws Exception {

		// Releases an edit: exactly one status 2 row of the given version and owner must move to
		// status 1. Any other count, like an SQL error, leaves as a TransientException. Older
		// released versions keep status 1, and the get queries then pick the newest one by
		// version.
		if ( m_log.isLoggable( Level.FINE )) 
			m_log.fine("publishDocument");
		
		final ServiceLocator locator = new ServiceLocator();
		Connection conn = null;
		PreparedStatement stmt = null;

		try {

			conn = (locator.getDataSource( jdbcJndi )).getConnection();
			stmt = conn.prepareStatement(RELEASE_DATA_SQL);
			stmt.setString( 1, uid );
			stmt.setInt( 2, textType);
			stmt.setInt( 3, version);
			stmt.setString( 4, owner );
			
			int rowCount = stmt.executeUpdate();
			if (rowCount != 1) {
				m_log.severe("creation failed, zero rows created" );
				throw new Exception("zero rows created");
			}
			else if ( m_log.isLoggable( Level.FINE )) {
				m_log.fine("updated " + rowCount + " rows for " + uid + " type " + textType + 
						" version " + version + " owner " + owner);
			}
		} 

		catch (SQLException e) {
			m_log.severe("save failed, " + e);
			throw new TransientException("Failed to save ", e);
		}

		catch (Exception e) {
			m_log.severe("Exception while saving " + e);
			throw new TransientException("Failed to create ", e);
		}

		finally {
			tidy(conn, stmt, null);
		}
	}


}
