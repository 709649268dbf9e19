/*
 * Adds two load paths for this target on top of the PostgreSQL data handler. setTableData streams
 * rows in through COPY FROM STDIN on a background thread, allowing only one such copy at a time,
 * and reports a failed copy on the next call. The dblink_ora path is a fixed sequence:
 * connectDBlinkOra opens the link named mtk_connection, setTableDataViaDBLinkOra runs
 * dblink_ora_copy through the statement prepared in the constructor, and disConnectDBlinkOra
 * closes that statement and the link. Row-count notices from the copy function are logged through
 * a listener.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.NoticeListener;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKMetaData;
import com.drararix.i18n.ResourceHandler;

import org.postgresql.PGConnection;
import org.postgresql.copy.CopyManager;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The Data class represent specific implementations for the Postgres Plus Advanced Server (PPAS)
 * database related operations such as connecting to the database and working with database specific data types.
 */
public class Data extends com.drararix.dbhandler.postgresql.Data {

    /**
     * The six parameters are the link name, source query, target schema, target table, truncate
     * flag and feedback row count.
     */
    private static final String DBLINK_ORA_COPY_SQL = "SELECT dblink_ora_copy(?,?,?,?,?,?)";

    /**
     * The number of rows copied for the feedback count.
     */
    private static final int DBLINK_ORA_COPY_FEEDBACK_COUNT = 5000;

    /**
     * Class constructor. It sets the connection to the target database.
     *
     * @param conn a matching connection to the target database.
     */
    public Data(IMTKConnection conn, int cpBatchSize) {
        super(conn, cpBatchSize);
        try {
            // The statement is prepared once here and reused for every dblink copy until
            // disConnectDBlinkOra closes it.
            dblinkOraCopyStmt = dbConn.prepareStatement(DBLINK_ORA_COPY_SQL);
            NoticeListener nl = new NoticeListener() {
                public void noticeReceived(SQLWarning warn) {
                    // A notice of "Row: 0" is skipped; otherwise the text after the colon is
                    // logged, so "Row: 5000" logs 5000.
                    if (!warn.getMessage().equalsIgnoreCase("Row: 0")) {
                        /* log the notice if the number of rows is greater than 0 */
                        String[] arrMsg = warn.getMessage().split(":");
                        Utility.getLogger().info(ResourceHandler.getValue("INFO_MIGRATED_ROWS", new String[]{arrMsg[1].trim()}));
                    }
                }
            };
            try {
                Class klass = MTKMetaData.getStatementClass();
                // addNoticeListener is found by reflection on the statement viewed as a subclass
                // of MTKMetaData.getStatementClass; if that fails, the error is logged and
                // construction continues without a listener.
                Method m = dblinkOraCopyStmt.getClass().asSubclass(klass).getMethod("addNoticeListener", NoticeListener.class);
                m.invoke(dblinkOraCopyStmt, nl);
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                    | IllegalArgumentException | MTKException ex) {
                Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
            } catch (InvocationTargetException ex) {
                if(ex.getCause() != null) {
                    // The cause's message is preferred because it carries the error thrown inside
                    // addNoticeListener.
                    Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getCause().getMessage());
                } else {
                    Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
                }
            }
        } catch (SQLException ex) {
            // If preparing the statement fails, the message is printed and dblinkOraCopyStmt stays
            // unset.
            System.out.println(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
        }

    }

    /**
     * copy data from STDIN
     *
     * @param tableName
     * @param pis
     * @throws Exception
     */
    @Override
    public void setTableData(final String tableName, final InputStream pis, final char copyDelimiter) throws Exception {
        synchronized (this) {
            // Holding the lock while waiting for the previous copy keeps a second COPY from
            // starting on the shared connection.
            joinLastThread();
            if (exception != null) {
                // An error stored by the previous copy thread is thrown once here and cleared, so
                // it is reported on the call after the one that started the failed copy.
                Exception ex = exception;
                exception = null;
                throw ex;
            }
            t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PGConnection copyConn = (PGConnection) conn.getConnection();
                        CopyManager copy = copyConn.getCopyAPI();
                        // copyIn reads the input stream to its end and loads it using the given
                        // one-character delimiter.
                        copy.copyIn("COPY " + tableName + " FROM STDIN WITH DELIMITER AS '" + copyDelimiter + "'", pis);
                        MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
                        // XDB properties are updated only when MMR mode, WAL mode and the
                        // add-table context are all active.
                        if(mtkInstance.hasXDBMMRMode()) {
                            if (mtkInstance.hasXDBWALMode()) {
                                if (mtkInstance.hasXDBAddTableContext()) {
                                    updateXDBProperties(tableName);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Exceptions cannot leave the thread, so they are stored and rethrown by
                        // the next setTableData call.
                        exception = ex;
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Executes the dblink_ora_copy procedure on the target database to migrate the data from the source database.
     *
     * @param tableQuery
     * @param targetSchema
     * @param targetTable
     */
    @Override
    public int setTableDataViaDBLinkOra(String tableName, String tableQuery, String targetSchema, String targetTable, boolean truncate)
            throws SQLException {
        int rowCount = 0;
        ResultSet resultSet = null;
        // An all-lower-case name has its quotes stripped, so "emp" becomes emp; a mixed-case name
        // such as "Emp" keeps its quotes.
        targetTable = targetTable.toLowerCase().equals(targetTable) ? targetTable.replaceAll("\"", "") : targetTable;
        try {
            dblinkOraCopyStmt.setString(1, "mtk_connection");
            dblinkOraCopyStmt.setString(2, tableQuery);
            dblinkOraCopyStmt.setString(3, targetSchema);
            dblinkOraCopyStmt.setString(4, targetTable);
            dblinkOraCopyStmt.setBoolean(5, truncate);
            dblinkOraCopyStmt.setInt(6, DBLINK_ORA_COPY_FEEDBACK_COUNT);
            resultSet = dblinkOraCopyStmt.executeQuery();
            if (resultSet.next()) {
                try {
                    // The copy function's first column holds the row count as text; text that does
                    // not parse is logged and the method returns 0.
                    rowCount = Integer.parseInt(resultSet.getString(1));
                    Utility.getLogger().info(ResourceHandler.getValue("INFO_MIGRATED_ROWS",
                            new String[]{String.valueOf(rowCount)}));
                } catch (NumberFormatException e) {
                    Utility.getLogger().error(ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + e.getMessage());
                }
            }
            // Parameters are cleared so the shared statement carries no values into the next
            // table's call.
            dblinkOraCopyStmt.clearParameters();
            return rowCount;
        }
        finally {
            if(resultSet!=null) {
                resultSet.close();
            }
        }
    }

    public boolean connectDBlinkOra(String srcDBURL, String userName, String password)
            throws SQLException, MTKException {
        ResultSet resultSet = null;
        String conSql = "SELECT dblink_ora_connect(?,?,?,?,?,?,?)";
        PreparedStatement conStmt = null;
        try {
            // url[1] is parsed as an int for the sixth argument, so a non-numeric value throws
            // NumberFormatException.
            String[] url = Utility.parseOracleURL(srcDBURL);
            conStmt = dbConn.prepareStatement(conSql);
            // The link name must be the same mtk_connection used by the copy and disconnect calls.
            conStmt.setString(1, "mtk_connection");
            conStmt.setString(2, url[0]);
            conStmt.setString(3, url[2]);
            conStmt.setString(4, userName);
            conStmt.setString(5, password);
            conStmt.setInt(6, Integer.parseInt(url[1]));
            conStmt.setBoolean(7, false);
            resultSet = conStmt.executeQuery();
            if (resultSet.next()) {
                String status = resultSet.getString(1);
                // Returns true when the status is null or anything other than "ok", ignoring case,
                // and false when it is "ok" or no row comes back.
                if(status == null || !status.equalsIgnoreCase("ok"))
                return true;
            }
            return false;
        } finally {
            if(resultSet != null) {
                resultSet.close();
            }
            if(conStmt != null) {
                conStmt.close();
            }
        }
    }

    public void disConnectDBlinkOra() throws SQLException
    {
        Connection con = conn.getConnection();
        Statement conStmt = null;
        try {
            if(dblinkOraCopyStmt != null) {
                // The prepared copy statement is closed before the link it uses is dropped.
                dblinkOraCopyStmt.close();
            }
            conStmt = con.createStatement();
            conStmt.execute("SELECT dblink_ora_disconnect('mtk_connection')");
        } finally {
            if (conStmt != null) {
                conStmt.close();
            }
        }
    }
}
