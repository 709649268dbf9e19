package com.drararix.common;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads table data from an Oracle or SQL Server source for the COPY path (getTableData of
 * MTKData). Such a database is never a data target here, so the writing methods are unsupported.
 */
public class MTKSourceData extends MTKData {

    /** cpBatchSize is the COPY chunk size in megabytes; 0 keeps the current size. */
    public MTKSourceData(IMTKConnection conn, int cpBatchSize) {
        dbConn = conn.getConnection();
        if (cpBatchSize != 0)
            MaxBufferSize = 1024 * 1024 * cpBatchSize;
    }

    @Override
    public void setTableData(String tableName, InputStream inputData, char delimiterCharacter) {
        throw new UnsupportedOperationException("Loading data into a source-only database is not supported");
    }

    @Override
    public int setTableDataViaDBLinkOra(String targetTableFullName, String copyFromTableName,
            String oraConnectionName, String dblinkSelectSql, boolean useBinaryFormat) throws SQLException {
        throw new UnsupportedOperationException("Loading data into a source-only database is not supported");
    }
}
