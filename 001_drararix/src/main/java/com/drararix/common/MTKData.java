package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.dbhandler.enterprisedb.RedwoodBridge;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Column.DataType;
import com.drararix.schema.metadata.LargeBufferInputStream;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.io.InputStream;
import java.io.PipedOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Base class for copying table data. It reads a source result set and hands it out as delimited
 * text in chunks bounded by MaxBufferSize. The result set, pending-row and more-data state
 * persists between getTableData() calls on the same instance.
 */
public abstract class MTKData
{
	/**
	 * Integer columns with a precision up to this value are read as long, larger ones as
	 * BigDecimal.
	 */
	public static final int MAX_LONG_PRECISION = 18;					// Precision threshold for datatypes

    protected Connection dbConn = null;
    protected java.sql.Statement stmt = null;
    protected java.sql.ResultSet rs = null;

    protected boolean hasMoreData = false;
    protected boolean hasPendingRow = false;
    protected String lastTable = "";
    protected PreparedStatement dblinkOraCopyStmt = null;

    /**
     * Shared by all instances, and raised by getTableData() when a single row does not fit.
     */
    protected static int MaxBufferSize = (8 * 1024 * 1024);
    protected String sourceDBNamedCharSet = "UTF-8";
    boolean defaultAutoCommitMode = true;
    protected static final String DBLINK_ORA_CONN_NAME = "mtk_connection";

    /**
     * Insert records into the given table from the given data stream.
     * @param tableName - fully qualified name
     * @param inputData - data stream to add to existing table data
     * @param delimiterCharacter - character to use as delimiter between columns
     */
    public abstract void setTableData(final String tableName, InputStream inputData, char delimiterCharacter)
        throws Exception;

    /** override in subclasses as needed for meaningful asynchronous behavior checks */
    public void checkSetTableDataSuccess() throws Exception {}

    /** override in subclasses as needed for meaningful asynchronous behavior */
    public void joinLastThread() throws InterruptedException {}

    /**
     * Initiate transfer of table data directly from source server over DBLink.
     * Returns number of rows copied, if positive, or some error code if negative.
     *
     * @return      integer or enumerated negative code if error (&lt; 0)
     * @throws      SQLException        JDBC Error
     */
	public abstract int setTableDataViaDBLinkOra(final String targetTableFullName, String copyFromTableName,
                                                 String oraConnectionName, String dblinkSelectSql,
                                                 boolean useBinaryFormat) 
		throws SQLException;

   /**
     * Commits the current transaction when auto-commit is off.
     * @throws      SQLException        JDBC Error
     */
    public void commit() throws SQLException {
        // JDBC throws on commit() while auto-commit is on, so this is only called when it is off.
        if ( !dbConn.getAutoCommit() )
            dbConn.commit();
    }   // end commit()


    /**
     * Rolls back the current transaction when auto-commit is off.
     * @throws      SQLException        JDBC Error
     */
    public void rollback() throws SQLException {
        if ( !dbConn.getAutoCommit() )
            dbConn.rollback();
    }   // end rollback()

    /**
     * Keeps track of the last table for the length of getTableData query.
     *
     * @param lastTable
     */
    public void setLastTable(String lastTable) {
        this.lastTable = lastTable;
    }

    /**
     * Closes the open result set and statement and ignores SQLExceptions on close, and drops its
     * pending row. lastTable is left unchanged.
     */
    public void reset() {
        hasMoreData = false;
        hasPendingRow = false;
        try {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            rs = null;
            stmt = null;
        } catch (java.sql.SQLException e) {
        }
    } // end reset method

    /**
     * Marshals the table data rows into a character stream, delimiting columns
   * with the resepective character, and returns the resulting data stream
   * contained in a buffer.
     * @param sourceDBType - source database type relative to DATABASE_TYPE enum
      * @param targetDBType - target database type relative to DATABASE_TYPE enum
     * @param table - Table structure to match columns to data from source table
     * @param copyDelimeter - char used to delimit columns when copying data
     * @param escapeTabDelimiter - flag to denote transformation of tab delimiter characters into sequences
     * @return      resulting data stream
     * @throws      MTKException
     * @throws      IOException
     * @throws      SQLException        JDBC Error
     */
	public LargeBufferInputStream getTableData(
            DATABASE_TYPE sourceDBType,
            DATABASE_TYPE targetDBType,
            Table table,
            char copyDelimeter,
            boolean escapeTabDelimiter)
		throws MTKException, SQLException, IOException 
	{
        byte[] buffer = null;
        // Each chunk is sized from the current MaxBufferSize, which may have grown in earlier
        // calls.
        LargeBufferInputStream pis = new LargeBufferInputStream(MaxBufferSize);
        PipedOutputStream pos = new PipedOutputStream();
        pis.connect(pos);

        // Flag for whether to wrap string values in quotes
        boolean useQuotes = false;

        try
        {
            String lastField = null;
            Column column;

            if (!hasMoreData)
            {
                // With no unfinished result set, a second request for the table just read returns
                // null to signal that it is exhausted. setLastTable() controls this match, and
                // reset() does not clear it.
                if (lastTable.equals(table.getFullName()))
                    return null;

                getResultSet(sourceDBType, table);
                lastTable = table.getFullName();
            }

            // A row that did not fit in the previous buffer is marked pending and is re-read here
            // without advancing the cursor, so no row is skipped or read twice across calls.
            while (hasPendingRow || rs.next())
            {
                hasPendingRow = false;
                int rowLength = 0;
                int columnLength = 0;
                // The stream length at the start of the row, kept so a row that does not fit can
                // be cut off again.
                int streamLength = pis.getLength();
                boolean largeObjFlag = false;

                for(int i = 0; i < table.getColumns().size(); i++)
                {
                    // Reset per column, because BYTEA columns never fetch a string value.
                    largeObjFlag = false;
                    lastField = null;
                    column = table.getColumns().get(i);
                    switch (column.getDataType())
                    {
                        case BYTEA:
                            largeObjFlag = true;
                            break;
                        default:
                            lastField = getLastFieldValue(sourceDBType, targetDBType, table, copyDelimeter,
                                    escapeTabDelimiter, useQuotes, column, i, rs);
                            break;
                    }   // end switch

                    buffer = getBytes(targetDBType, column, rs, lastField, largeObjFlag);
                    // Every column counts 4 bytes more than its encoded value. A 10-byte value
                    // counts as 14 and a null column as 4.
                    columnLength = 4;

                    if (buffer != null)
                        columnLength += buffer.length;

                    // Only fields with a non-null string add to the row length used for growing
                    // the buffer. Null values and BYTEA columns are left out.
                    if (lastField != null)
                        rowLength += columnLength;

                    if (MaxBufferSize - pis.getLength() >= columnLength)
                    {
                        if (buffer != null)
                            pos.write(buffer);

                        // The delimiter is written only between columns, never after the last one.
                        if (i < table.getColumns().size() - 1)
                            pos.write(copyDelimeter);
                    }
                    else
                    {
                        // The buffer is full, so the stream is closed before it is either handed
                        // out or dropped.
                        pos.flush();
                        pos.close();
                        hasMoreData = true;

                        // Grows the shared buffer size to the row length plus 10%. For example, a
                        // 9,000,000-byte row raises it to 9,900,000. It only ever grows, and since
                        // it is static it also applies to later tables and instances.
                        if(MaxBufferSize < rowLength + (rowLength/10))
                            MaxBufferSize = rowLength + (rowLength/10);

                        hasPendingRow = true;

                        // When the buffer holds no complete row yet, a single row is larger than
                        // the buffer. The loop then breaks so the same row is retried in a new
                        // buffer sized from the grown MaxBufferSize.
                        if (pis.getNumRows() == 0)
                            break;

                        // Drops the bytes already written for the partial row, back to the length
                        // recorded at row start. The buffer then ends on a complete row, and the
                        // next call rewrites the pending row from its first column.
                        pis.truncateData(streamLength);
                        return pis;
                    }   // end if
                }   // end for

                // After the break for an oversized row, the old, closed buffer is dropped and a
                // larger one is opened. The while loop then retries the pending row.
                if (hasPendingRow)
                {
                    pis = new LargeBufferInputStream(MaxBufferSize);
                    pos = new PipedOutputStream();
                    pis.connect(pos);
                }
                else
                {
                    pos.write('\n');
                    pis.addRowNum();

                    // Ends this chunk early when the free space is less than the average row
                    // length so far. For example, with 8,388,608 bytes and 8,000,000 used over
                    // 1,000 rows, the free space is 388,608 against an average of 8,000, so
                    // reading continues. getNumRows() is at least 1 here, so there is no division
                    // by zero.
                    if (MaxBufferSize - pis.getLength() < pis.getLength() / pis.getNumRows())
                    {
                        pos.flush();
                        pos.close();
                        hasMoreData = true;
                        return pis;
                    }   // end if
                }   // end if
            }   // end while

            // All rows have been read, so the statement is closed, and the next call for a
            // different table opens a new result set.
            rs.close();
            stmt.close();
            hasMoreData = false;

            if((sourceDBType == DATABASE_TYPE.POSTGRESQL)
                || (sourceDBType == DATABASE_TYPE.ENTERPRISEDB))
            {
                if(dbConn != null)
                {
                    // Restores the auto-commit mode saved by getResultSet().
                    dbConn.setAutoCommit(defaultAutoCommitMode);
                }
            }

            // The final chunk may contain no rows if the previous chunk ended exactly on the last
            // row.
            pos.flush();
            pos.close();

            return pis;
        }   // end try
        catch(MTKException | java.io.IOException | java.sql.SQLException | RuntimeException e)
        {
            // Ensure that everything that needs to closed or cleaned up
            // is handled in case of some error condition.
            if(rs != null)
            {
                rs.close();
            }

            if(stmt != null)
            {
                stmt.close();
            }

            // In case of error, reset to default set at beginning and placed in defaultAutoCommitMode
            if((sourceDBType == DATABASE_TYPE.POSTGRESQL)
                || (sourceDBType == DATABASE_TYPE.ENTERPRISEDB))
            {
                if(dbConn != null)
                {
                    dbConn.setAutoCommit(defaultAutoCommitMode);
                }
            }

            // Rethrows the original exception after closing the result set and statement and
            // restoring auto-commit.
            throw e;
        }   // end catch

	}   // end getTableData()

    /**
     * Opens the result set holding the table data.
     * <p>
     * Oracle and SQL Server sources use the source specific select query of the
     * table, all other sources use the generic one.
     * <p>
     * For PostgreSQL and EnterpriseDB sources auto-commit is switched off and a
     * fetch size of 100 is used; the previous auto-commit mode is kept in
     * defaultAutoCommitMode.
     *
     * @param sourceDBType
     * @param table
     * @throws java.sql.SQLException
     */
    protected void getResultSet(DATABASE_TYPE sourceDBType, Table table)
        throws java.sql.SQLException
    {
        stmt = dbConn.createStatement();

        if((sourceDBType == DATABASE_TYPE.POSTGRESQL)
            || (sourceDBType == DATABASE_TYPE.ENTERPRISEDB))
        {
            defaultAutoCommitMode = dbConn.getAutoCommit();
            // Auto-commit is turned off here so the fetch size of 100 can stream rows. The
            // previous mode is restored when the data is exhausted or on error. The PostgreSQL
            // JDBC driver uses the fetch size only outside auto-commit.
            dbConn.setAutoCommit(false);
            stmt.setFetchSize(100);
        }   // end if

        // Oracle and SQL Server use the source-specific select statement of the table.
        rs = stmt.executeQuery((sourceDBType == DATABASE_TYPE.ORACLE)
                                || (sourceDBType == DATABASE_TYPE.SQLSERVER)
                                ? table.getSelectSQL(sourceDBType)
                                : table.getSelectSQL());

    }   // end getResultSet()

     /**
     * For currently processed column fetches its value from ResultSet and
     * returns a string regardless of type.
     *
     * @param sourceDBType - source database type
     * @param targetDBType - target database type
     * @param table - table needed for intelligent determinatin of modifications to apply in some cases
    * @param copyDelimeter - char used to delimit columns when copying data
    * @param escapeTabDelimiter - flag to denote transformation of tab delimiter characters into sequences
     * @param useQuotes - whether or not to wrap string values in quotes
     * @param column - Processed column.
     * @param i - Index of a column.
     * @param rs - ResultSet object.
     * @return String object - containing value of the column. Null in case the
     * column value is null.
     * @throws SQLException
     */
    public String getLastFieldValue(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType, Table table, char copyDelimeter, boolean escapeTabDelimiter, boolean useQuotes, Column column, int i,
        ResultSet rs) throws MTKException, SQLException {
            return getLastField(sourceDBType, targetDBType, table, copyDelimeter, escapeTabDelimiter, useQuotes, column, i, rs);
    }   // end getLastFieldValue()

    /**
     * For currently processed column fetches its value from ResultSet and
     * returns a string regardless of type.
     *
     * @param sourceDBType - source database type
     * @param targetDBType - target database type
     * @param table - table needed for intelligent determinatin of modifications to apply in some cases
     * @param copyDelimeter - char used to delimit columns when copying data
     * @param escapeTabDelimiter - flag to denote transformation of tab delimiter characters into sequences
     * @param useQuotes - whether or not to wrap string values in quotes
     * @param column - Processed column.
     * @param i - Index of a column.
     * @param rs - ResultSet object.
     * @return String object - containing value of the column. Null in case the
     * column value is null.
     * @throws SQLException
     */
    public static String getLastField(DATABASE_TYPE sourceDBType, DATABASE_TYPE targetDBType, Table table, char copyDelimeter, boolean escapeTabDelimiter, boolean useQuotes, Column column, int i,
        ResultSet rs) throws MTKException, SQLException {

            // Replacement sequences for newline and carriage return characters
            // (in actual input \n and \r)
            // Backslashes are doubled because these are regex replacement strings
            final String newLineSequence = "\\\\n";
            // The Java literal "\\\\r" is the regex replacement \\r, which inserts a backslash
            // followed by r.
            final String carriageReturnSequence = "\\\\r";
            final String columnTabDelimiter = "\\\\t";

            String lastField = null;

            switch (column.getDataType())
            {
                case JSON:
                case JSONB:
                case TEXT:
                case VARCHAR:
                case NVARCHAR:
                case XML:
                case ROWID:
                case NAME:

                    //Fetch string value from result set.
                    lastField = rs.getString(i+1);

                    //Streamline the string,
                    if (lastField != null)
                    {
                        // Replace or strip null characters
                        if(com.drararix.MigrationToolkit.replaceNullChar())
                        {
                            lastField = lastField.replace('\0', com.drararix.MigrationToolkit.nullReplacementChar());
                        }
                        else
                        {
                            lastField = lastField.replaceAll("\0", "");
                        }

                        // Escape backslashes, newlines, carriage returns and, if requested, tabs
                        lastField = lastField.replace("\\","\\\\");
                        lastField = lastField.replaceAll("\n", newLineSequence);
                        lastField = lastField.replaceAll("\r", carriageReturnSequence);

                        // Tabs are escaped only when requested and when the tab is the column
                        // delimiter.
                        if(escapeTabDelimiter && (copyDelimeter == '\t'))
                        {
                            lastField = lastField.replaceAll("\t", columnTabDelimiter);
                        }

                        if (useQuotes)
                        {
                            lastField = quoteLiteral(lastField);
                        }

                        // Grow the column storage size when the value is longer than it
                        if(lastField.length() > column.getStorageSize())
                        {
                            table.extendMaxRowSize( lastField.length() - column.getStorageSize() );
                            column.setStorageSize( lastField.length() );
                        }   // end if

                    }   // end if

                    break;

                case BOOLEAN:

                    // getBoolean returns false for SQL NULL. getBytes still emits the null marker,
                    // because wasNull() is checked there.
                    lastField = String.valueOf(rs.getBoolean(i + 1));

                    break;

                case SMALLSERIAL:
                case BIGSERIAL:
                case SERIAL:
                case OID:
                case NUMERIC:
                case BINARY_FLOAT:

                    if(column.isReal() ||
                        column.isBinaryFloat() )
                    {
                        // Read once only to test wasNull(), then read again for the value.
                        rs.getFloat(i + 1);

                        if (!rs.wasNull())
                        {
                            // A custom target data type turns the number into "false" for zero and
                            // "true" for anything else.
                            if(column.getTargetDBCustomDataType() != null)
                            {
                                lastField = rs.getFloat(i + 1) == 0
                                    ? "false"
                                    : "true";
                            }   // end if
                            else
                            {
                                lastField = new Float(rs.getFloat(i + 1)).toString();
                            }   // end if
                        }   // end if
                    }   // end if
                    else if(column.isDouble())
                    {
                        rs.getDouble(i + 1);

                        if (!rs.wasNull())
                        {
                            if(column.getTargetDBCustomDataType() != null)
                            {
                                lastField = rs.getDouble(i + 1) == 0
                                    ? "false"
                                    : "true";
                            }   // end if
                            else
                            {
                                lastField = new Double(rs.getDouble(i + 1)).toString();
                            }   // end if
                        }   // end if
                    }   // end if
                    else
                    {
                        rs.getBigDecimal(i + 1);

                        if (!rs.wasNull())
                        {
                            if(column.getTargetDBCustomDataType() != null)
                            {
                                // compareTo is used because BigDecimal.equals also compares scale,
                                // so 0.00 would not equal 0.
                                lastField = rs.getBigDecimal(i + 1).compareTo(BigDecimal.valueOf(0)) == 0
                                    ? "false"
                                    : "true";
                            }   // end if
                            else
                            {
                                lastField = rs.getBigDecimal(i + 1).toString();
                            }   // end if
                        }   // end if
                    }   // end if
                    break;

                case INTEGER:

                    // A precision of 0 or less, or above 18, goes through BigDecimal. Any 18-digit
                    // integer fits in a long, whose maximum is about 9.22e18.
                    int precision = column.getPrecision();

                    // Values with a precision up to MAX_LONG_PRECISION are read as long,
                    // all others as BigDecimal to prevent rounding off.
                    if((precision > 0) &&
                        (precision <= MAX_LONG_PRECISION))
                    {
                        rs.getLong(i + 1);

                        if (!rs.wasNull())
                        {
                            if(column.getTargetDBCustomDataType() != null)
                            {
                                lastField = rs.getLong(i + 1) == 0
                                    ? "false"
                                    : "true";
                            }   // end if
                            else
                            {
                                lastField = new Long(rs.getLong(i + 1)).toString();
                            }   // end if
                        }   // end if
                    }   // end if
                    else
                    {
                        rs.getBigDecimal(i + 1);

                        if (!rs.wasNull())
                        {
                            if(column.getTargetDBCustomDataType() != null)
                            {
                                lastField = rs.getBigDecimal(i + 1).compareTo(BigDecimal.valueOf(0)) == 0
                                    ? "false"
                                    : "true";
                            }   // end if
                            else
                            {
                                lastField = rs.getBigDecimal(i + 1).toString();
                            }   // end if
                        }   // end if
                    }   // end if

                    break;

                case FLOAT:

                    rs.getDouble(i + 1);

                    if (!rs.wasNull())
                    {
                        lastField = new Double(rs.getDouble(i + 1)).toString();
                    }   // end if

                    break;

                case TIME:

                    if (rs.getTime(i + 1) != null)
                    {
                        // For PostgreSQL-family source and target, the server's own text form is
                        // kept. Otherwise java.sql.Time.toString() gives hh:mm:ss without
                        // fractional seconds.
                        if(((sourceDBType == DATABASE_TYPE.POSTGRESQL)
                            || (sourceDBType == DATABASE_TYPE.ENTERPRISEDB))
                            && ((targetDBType == DATABASE_TYPE.POSTGRESQL)
                                || (targetDBType == DATABASE_TYPE.ENTERPRISEDB)))
                        {
                            lastField = rs.getString(i + 1);
                        }   // end if
                        else
                        {
                            lastField = rs.getTime(i + 1).toString();
                        }   // end if

                        if (useQuotes)
                        {
                            lastField = quoteLiteral(lastField);
                        }   // end if
                    }   // end if

                    break;

                case DATE:

                    if (rs.getTimestamp(i + 1) != null)
                    {
                        if(((sourceDBType == DATABASE_TYPE.POSTGRESQL)
                            || (sourceDBType == DATABASE_TYPE.ENTERPRISEDB)
                            || (sourceDBType == DATABASE_TYPE.ORACLE))
                            && ((targetDBType == DATABASE_TYPE.POSTGRESQL)
                                || (targetDBType == DATABASE_TYPE.ENTERPRISEDB)
                                || (targetDBType == DATABASE_TYPE.OFFLINE)))
                        {
                            lastField = rs.getString(i + 1);
                        }   // end if
                        else
                        {
                            // Timestamp.toString() gives the yyyy-mm-dd hh:mm:ss.fffffffff form.
                            lastField = rs.getTimestamp(i + 1).toString();
                        }   // end if

                        if (useQuotes)
                        {
                            lastField = quoteLiteral(lastField);
                        }   // end if
                    }   // end if

                    break;

                case TIMESTAMP:

                    if (rs.getTimestamp(i + 1) != null)
                    {
                        if(((sourceDBType == DATABASE_TYPE.POSTGRESQL)
                            || (sourceDBType == DATABASE_TYPE.ENTERPRISEDB))
                            && ((targetDBType == DATABASE_TYPE.POSTGRESQL)
                                || (targetDBType == DATABASE_TYPE.ENTERPRISEDB)
                                || (targetDBType == DATABASE_TYPE.SQLSERVER)
                                || (targetDBType == DATABASE_TYPE.OFFLINE)))
                        {
                            lastField = rs.getString(i + 1);
                        }   // end if
                        else
                        {
                            lastField = rs.getTimestamp(i + 1).toString();
                        }   // end if

                        if (useQuotes)
                        {
                            lastField = quoteLiteral(lastField);
                        }   // end if
                    }   // end if

                    break;

                case INTERVAL:

                    if (rs.getString(i + 1) != null)
                    {
                        if((sourceDBType == DATABASE_TYPE.ORACLE)
                            && ((targetDBType == DATABASE_TYPE.ENTERPRISEDB)
                            || (targetDBType == DATABASE_TYPE.POSTGRESQL)))
                        {
                            lastField = RedwoodBridge.getPGIntervalString(rs.getString(i + 1));
                        }   // end if
                        else
                        {
                            lastField = rs.getString(i + 1);
                        }   // end if
                    }   // end if

                    break;

                case MONEY:

                    lastField = rs.getString(i + 1);
                    break;

                case ARRAY:

                    if (rs.getArray(i + 1) != null)
                    {
                        // For BYTEA[] the escaping of \\x hex prefixes is doubled
                        if(column.getExDataType().equalsIgnoreCase("BYTEA[]"))
                            lastField = rs.getArray(i + 1).toString().replace("\\\\x", "\\\\\\\\x");
                        else
                            lastField = rs.getArray(i + 1).toString();
                    }   // end if

                    break;

                case GEOMETRIC:
                case NETWORKADDRESS:

                    lastField = rs.getString(i + 1);

                    break;

                case USERDEFINED:

                    lastField = rs.getString(i + 1);

                    break;
                    
                case RANGE_TYPES:
                case LSN: 
                case GUID:
                case TS_TYPES:
                    lastField = rs.getString(i+1); 
                    break; 

                case BITSTRING:

                    lastField = rs.getString(i + 1);
                    break;
                /* CLOB and NCLOB columns are rejected, STRUCT values are converted
                 * to the PG object format, a few special cases are read as strings
                 * and everything else is reported as not supported.
                 */
                default:

                    // CLOB and NCLOB columns reaching this point raise
                    // ERR_COLUMN_MARKED_FOR_BULK_INSERT instead of being copied.
                    if((rs.getMetaData().getColumnTypeName(i + 1)).equalsIgnoreCase("CLOB") ||
                        (rs.getMetaData().getColumnTypeName(i+1).equalsIgnoreCase("NCLOB")))
                    {
                        throw new MTKException("getLastField()",
                                ErrorCodes.Code.ERR_COLUMN_MARKED_FOR_BULK_INSERT.getKey(),
                                ErrorCodes.getMessage(ErrorCodes.Code.ERR_COLUMN_MARKED_FOR_BULK_INSERT));
                    }   // end if
                    else if(rs.getMetaData().getColumnType(i + 1) == java.sql.Types.STRUCT &&
                        !column.getDataTypeString().equalsIgnoreCase("SDO_GEOMETRY"))
                    {
                        lastField = RedwoodBridge.convertToPGObjectTypeFormat(rs.getObject(i + 1));
                    }   // end if
                    else
                    {
                        // With statistics generation on, BYTEA values are read as strings
                        if(com.drararix.MigrationToolkit.getInstance().getGenStats() &&
                            column.getDataType() == DataType.BYTEA)
                        {
                            lastField = rs.getString(i + 1);

                            if (useQuotes)
                            {
                                lastField = quoteLiteral(lastField);
                            }   // end if
                        }   // end if
                        else if(column.getDataTypeString().equalsIgnoreCase("SDO_GEOMETRY"))
                        {
                            // SDO_GEOMETRY values are not copied
                            lastField = null;
                        }   // end if
                        else if(column.getDataTypeString().equalsIgnoreCase("txid_snapshot"))
                        {
                            // allow conversion assuming string format matches
                            lastField = rs.getString(i + 1);
                        }   // end if
                        else
                        {
                            // Any column type not handled above fails the whole chunk with the
                            // source type name in the message.
                            throw new MTKException("getLastField()",
                                    ErrorCodes.Code.ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY.getKey(),
                                    ErrorCodes.getMessage(ErrorCodes.Code.ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY,
                                    new String[]{rs.getMetaData().getColumnTypeName(i + 1)}));
                        }   // end if
                    }   // end if
            }   // end switch

            return lastField;
        }   // end getLastField()

        /**
         * Converts string to bytes depending on column data type. Returns the "\N"
         * string when the value is null or the column is a large object, or null
         * for an NPS target in that case.
         * @param targetDBType - target database type
         * @param column - Current processed column.
         * @param rs - ResultSet object.
         * @param lastField - Referenced String.
         * @param largeObjFlag - whether column is a large object.
         * @return array of bytes.
         * @throws IOException
         * @throws SQLException
         */
        protected byte[] getBytes(DATABASE_TYPE targetDBType, Column column, ResultSet rs, String lastField, Boolean largeObjFlag)
                throws IOException, SQLException {
            // Relies on wasNull() from the last getter called in getLastField, so no other column
            // may be read in between. A null value or a large-object column yields the "\N" null
            // marker, except for an NPS target, where null is returned and nothing is written for
            // the column.
            if (!rs.wasNull() && !largeObjFlag && lastField != null) {
                // NVARCHAR values are always encoded as UTF-8
                if (column.getDataType() == DataType.NVARCHAR)
                    return lastField.getBytes("UTF-8");
                else
                    return lastField.getBytes(sourceDBNamedCharSet);
            } else if (targetDBType != DATABASE_TYPE.NPS) {
                return "\\N".getBytes();
            }

            return null;
        }   // end getBytes()

        /**
	 * Quotes the specified source string, suitable for defining a string data
	 * value that must be protected from embedded quotes and other special
	 * characters.
	 * @param  src the raw string data
	 * @return     a string literal, quoted and escaped if required.
	 */
        private static String quoteLiteral(String src)
        {
	    	// A null value passes through unquoted.
	    	if (src == null)
                {
                    return src;
                }   // end if

	        // These tests for special cases can/should be optimized
	        if (src.indexOf("'") < 0)
                {
                    // Without embedded single quotes, wrapping the value in quotes is enough.
                    return "'" + src + "'";
                }   // end if

	        // Embedded single quotes are doubled

	        StringBuilder target = new StringBuilder();
	        target.append("'");

	        for (int i = 0;i < src.length(); i++)
	        {
	            char c = src.charAt(i);

	            // Each single quote is doubled, so it's becomes 'it''s'.
	            if (c == '\'')
                    {
                        target.append("'");
                    }   // end if

	            target.append(c);

	        }   // end for

	        target.append("'");

	        return target.toString();

        }   // end quoteLiteral()


}   // end class MTKData
