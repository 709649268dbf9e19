/*
 * Writes a table's source rows as INSERT statements into a SQL file instead of loading them into a
 * live target. setTableData ignores the batch size and always uses the row-by-row safe-mode path.
 * That path opens the output file, runs the table's SELECT on the source connection and builds one
 * INSERT per row. A switch on each column's JDBC type decides how the value is rendered. The
 * finally block closes both the statement and the stream whether the loop ends normally or fails.
 */
package com.drararix.common;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Table;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;

import oracle.sql.CLOB;
import oracle.sql.ROWID;
import oracle.sql.TIMESTAMP;
import oracle.sql.TIMESTAMPTZ;

public class MTKOfflineBridge extends MTKBridge {

    public MTKOfflineBridge(IMTKConnection srcConn) {
        // Only a source connection is kept; the second argument is null because rows go to a file
        // rather than to a target connection.
        super(srcConn, null);
    }

    @Override
    public long setTableData(Table table, int batchSize, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, IOException {
        // Batching has no meaning for file output, so every row goes through the safe-mode loop.
        return setTableDataInSafeMode(table, sourceDBType, targetDBType);
    }

    @Override
    public long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, IOException {
        long rowCount = 0;

        OutputStream stream = null;
        Statement srcStatement = null;

        // The Java pattern and the pgDateFormat to_timestamp pattern name the same fields in the
        // same order, so a formatted TIMESTAMP reads back exactly as the same instant.
        String lineSep = System.getProperty("line.separator");
        String dateFormat = "dd MMM yyyy HH:mm:ss.SSS";
        String pgDateFormat = "DD Mon YYYY HH24:MI:SS.MS";
        SimpleDateFormat dtFmt = new SimpleDateFormat(dateFormat);

        // This pattern matches java.sql.Timestamp.toString, which yields yyyy-mm-dd hh:mm:ss
        // followed by fractional seconds.
        String pgTsTzFormat = "YYYY-MM-DD HH24:MI:SS.MS";

        try {
            // Double quotes are stripped from the names so that they never appear in the data file
            // name, which carries the target schema like the DDL script and the COPY files.
            stream = openStream(table.getTargetSchemaName().replaceAll("\"", ""), table.getEDBCompatibleName().replaceAll("\"", ""));

            // The prefix is built once and copied at the start of each row, so every statement
            // names the schema-qualified target table.
            String insertStrPrefix = "INSERT INTO " + table.getTargetSchemaQualifiedName() + " VALUES (";
            srcStatement = srcConn.getConnection().createStatement();
            ResultSet rs = srcStatement.executeQuery(table.getSelectSQL());
            ResultSetMetaData rsmd = rs.getMetaData();

            while (rs.next()) // for each row explicitly in 'SAFE MODE'
            {
                String insertStr = insertStrPrefix;
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    // wasNull must be checked after getObject, because it reports on the last
                    // value read; a null column becomes the bare word null.
                    Object val = rs.getObject(i);
                    if (!rs.wasNull()) {
                        // The table's column list is indexed from zero while JDBC columns start at
                        // one, so its order must match the SELECT's column order.
                        Column column = table.getColumns().get(i - 1);
                        int columnType = rsmd.getColumnType(i);
                        switch (columnType) {
                            case oracle.jdbc.OracleTypes.TIMESTAMPTZ:
                            case Types.DATE:
                            case Types.TIMESTAMP:
                                // Oracle TIMESTAMP values are formatted with dtFmt and wrapped in
                                // to_timestamp, and TIMESTAMPTZ goes through Timestamp.toString;
                                // every other date value is written as a quoted literal.
                                if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE) {
                                    if (val instanceof TIMESTAMP) {
                                        java.util.Date d = ((TIMESTAMP) val).timestampValue();
                                        String dt = dtFmt.format(d);
                                        insertStr += "to_timestamp('" + dt + "','" + pgDateFormat + "')";
                                    } else if (val instanceof TIMESTAMPTZ) {
                                        insertStr += "to_timestamp('" + rs.getTimestamp(i).toString() + "','" + pgTsTzFormat + "')";
                                    } else {
                                        insertStr += quoteLiteral(val.toString());
                                    }
                                } else {
                                    insertStr += quoteLiteral(val.toString());
                                }
                                break;
                            case Types.BIT:
                            case Types.BIGINT:
                            case Types.NUMERIC:
                            case Types.DECIMAL:
                            case Types.INTEGER:
                            case Types.SMALLINT:
                            case Types.FLOAT:
                            case Types.DOUBLE:
                                // When the target column is boolean, a numeric "0" becomes false
                                // and any other text becomes true, so "1", "5" and "0.0" all give
                                // true.
                                if (column.getTargetDBCustomDataType() == Column.DataType.BOOLEAN) {
                                    insertStr += val.toString().equals("0") ? "false" : "true";
                                } else {
                                    insertStr += val.toString();
                                }
                                break;
                            case Types.BOOLEAN:
                                // The value's toString gives true or false, which is written
                                // unquoted.
                                insertStr += val.toString();
                                break;
                            case Types.OTHER:
                                if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE) {
                                    // An Oracle ROWID is read back with getString, so its text
                                    // form is quoted rather than the object's toString.
                                    if (val instanceof ROWID) {
                                        insertStr += quoteLiteral(rs.getString(i));
                                    } else {
                                        insertStr += quoteLiteral(val.toString());
                                    }
                                } else {
                                    insertStr += quoteLiteral(val.toString());
                                }
                                break;
                            case Types.BLOB:
                                Blob b = (Blob) val;
                                // The BLOB bytes become a hex string, and DECODE(..., 'hex') turns
                                // them back into binary when the script runs.
                                insertStr += "DECODE(" + quoteLiteral(Utility.bytesToHexString(b)) + ", 'hex')";
                                break;
                            case Types.CLOB:
                                if (sourceDBType == MTKConstants.DATABASE_TYPE.ORACLE) {
                                    if (val instanceof java.sql.Clob) {
                                        // An Oracle CLOB's content is fetched as a string with
                                        // getString before quoting.
                                        insertStr += quoteLiteral(rs.getString(i));
                                    } else {
                                        insertStr += quoteLiteral(val.toString());
                                    }
                                } else {
                                    insertStr += quoteLiteral(val.toString());
                                }
                                break;
                            default:
                                if (val instanceof byte[]) // binary values (bytea, RAW, varbinary) go out as hex, like BLOBs
                                    insertStr += "DECODE(" + quoteLiteral(Utility.bytesToHexString(
                                        new javax.sql.rowset.serial.SerialBlob((byte[]) val))) + ", 'hex')";
                                else
                                    insertStr += quoteLiteral(val.toString());
                        }
                    } else {
                        insertStr += " null ";
                    }
                    // The separator is added only between columns, so three values give v1 , v2 ,
                    // v3 with nothing after the last one.
                    if (i < rsmd.getColumnCount())
                        insertStr += " , ";
                }
                insertStr += ");";
                stream.write(insertStr.getBytes(java.nio.charset.StandardCharsets.UTF_8));
                // Each INSERT ends with ");" and is followed by the platform line separator,
                // giving one statement per line.
                stream.write(lineSep.getBytes());
                // Counts only rows whose statement was fully written, and that count is returned.
                rowCount++;
            }
        } catch (IOException | SQLException | RuntimeException exp) {
            // The trace is printed and the same exception is rethrown, so the caller still sees
            // the failure once the finally block has run.
            exp.printStackTrace();
            throw (exp);
        } finally {
            if (srcStatement != null) {
                try {
                    // A failure while closing is ignored so that it cannot replace the result or
                    // the exception already in flight.
                    srcStatement.close();
                } catch (SQLException e) {
                }
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                }
            }
        }
        return rowCount;
    }

    /**
     * Both files go under MTKMetaData.offlineMigrationSchemaDDLFilePath with the schema name
     * lower-cased; schema HR and table Emp give mtk_hr_Emp_data.sql, or mtk_hr_data.sql in
     * single-file mode.
     */
    private OutputStream openStream(String schemaName, String tableName) throws FileNotFoundException {


        // In single-file mode the schema-wide file is opened for append, so every table adds to
        // it (MigrationToolkit starts it afresh each run). A per-table file is overwritten each
        // time; its name keeps the case of a case-sensitive table, like the COPY files.
        if(MigrationToolkit.getInstance().useSingleDataFile())
            return new FileOutputStream(MTKMetaData.offlineMigrationSchemaDDLFilePath
                + File.separator + "mtk_" +
                schemaName.toLowerCase() +  "_data.sql", true);
        else
            return new FileOutputStream(MTKMetaData.offlineMigrationSchemaDDLFilePath
                + File.separator + "mtk_" +
                schemaName.toLowerCase() + "_" + tableName + "_data.sql");
    }


}
