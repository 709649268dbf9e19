package com.drararix.dbhandler.postgresql;

import com.drararix.MigrationToolkit;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKData;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.postgresql.copy.CopyManager;

/**
 * Send data from the migration toolkit to a PostgreSQL database.
 */
public class Data extends MTKData {

	// The database connection.
	protected IMTKConnection conn = null;

	/**
	 * t is the last load thread. exception holds its failure, which is thrown by the next
	 * setTableData or checkSetTableDataSuccess call and then cleared.
	 */
	protected Thread t = null;
	protected Exception exception = null;

    /**
     * The class constructor.
     */
	public Data(IMTKConnection conn, int cpBatchSize) {
		this.conn = conn;

		dbConn = conn.getConnection();
		// cpBatchSize is in megabytes: 8 gives 8,388,608 bytes. A value of 0 keeps the MTKData
		// default.
		if(cpBatchSize != 0)
			MaxBufferSize = 1024 * 1024 * cpBatchSize; 
    }
	
    /**
     * The implementation of the PostgreSQL-specific method for loading the data.
     */
    public void setTableData(final String tableName, final InputStream pis,
            final char copyDelimiter) throws Exception {
        // wait for the previous load to finish before starting the next one
        synchronized (this) {
            // Only one load runs at a time. If the previous load failed, its error is thrown here,
            // no new load starts, and this call's stream is not read.
            joinLastThread();
            if (this.exception != null) {
                Exception ex = this.exception;
                this.exception = null;
                throw ex;
            } else {
                t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Copy the data to the server.
                            org.postgresql.PGConnection copyConn = (org.postgresql.PGConnection) conn.getConnection();
                            CopyManager copy = copyConn.getCopyAPI();
                            // copyIn reads pis to its end. The table name and delimiter go into
                            // the SQL text as given; for example, ',' gives "WITH DELIMITER AS
                            // ','".
                            copy.copyIn("COPY " + tableName + " FROM STDIN WITH DELIMITER AS '" + copyDelimiter + "'", pis);
                            MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
                            // If XDB/MM and WAL Mode, then update rrep_properties table
                            if (mtkInstance.hasXDBMMRMode() && mtkInstance.hasXDBWALMode()
                                    && mtkInstance.hasXDBAddTableContext()) 
                            {
                                updateXDBProperties(tableName);
                            }
                        } catch (Exception ex) {
                            Data.this.exception = ex;
                        }
                    }
                });
                t.start();
            }
        }
    }
    
    public void joinLastThread() throws InterruptedException {
        if (t != null) {
            t.join();
        }
    }

	/**
	 * Loading data via an Oracle DB link is not supported for PostgreSQL targets.
	 */
	public int setTableDataViaDBLinkOra(String tableName
	                                   ,String tableQuery
	                                   ,String targetSchema
	                                   ,String targetTable
	                                   ,boolean truncate)  throws SQLException {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
    /**
     * updateXDBProperties
     *
     * This method handles updating _edb_replicator_pub.rrep_properties
     * when cluster is setup in XDB/MM mode and doing direct data movement
     *
     */
    protected void updateXDBProperties(String tableName) throws SQLException {

        PreparedStatement propStmt = null;
        // Stores the table name under key add_table_snapshot. No row changes if that key is
        // absent.
        String propSQL = "UPDATE _edb_replicator_pub.rrep_properties SET value = ? WHERE key = 'add_table_snapshot'";
        try {
            propStmt = dbConn.prepareStatement(propSQL);
            propStmt.setString(1, tableName);
            propStmt.executeUpdate();
        } finally {
            if (propStmt != null) {
                propStmt.close();
            }
        }
    }
    
    /**
     * Call after the last setTableData to wait for the final load and surface its error. Because
     * the error is cleared, a second call returns normally.
     */
    public void checkSetTableDataSuccess() throws Exception {
        joinLastThread();
        if (this.exception != null) {
            Exception ex = this.exception;
            this.exception = null;
            throw ex;
        }
    }
}
