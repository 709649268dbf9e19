package com.drararix.common;

import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Moves a table's rows from the source connection to a target row by row or in batches (the
 * safe, failed-fast and large-object paths of DataLoader). Subclasses decide where the rows go.
 */
public abstract class MTKBridge {

    protected IMTKConnection srcConn;
    /** The target connection; null for an offline target. */
    protected IMTKConnection targetConn;
    /** Approximate size in bytes of the data of the last table moved. */
    protected long lastMigratedDataSize = 0;

    public MTKBridge(IMTKConnection srcConn, IMTKConnection targetConn) {
        this.srcConn = srcConn;
        this.targetConn = targetConn;
    }

    /** Moves the table's rows in batches of batchSize; returns the number of rows moved. */
    public abstract long setTableData(Table table, int batchSize, MTKConstants.DATABASE_TYPE sourceDBType,
            MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, IOException;

    /** Moves the table's rows one at a time; returns the number of rows moved. */
    public abstract long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType,
            MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, IOException;

    /** Approximate size in bytes of the data of the last table moved. */
    public long getLastMigratedDataSize() {
        return lastMigratedDataSize;
    }

    /**
     * The value as an SQL string literal: in single quotes, with embedded single quotes doubled
     * ("it's" gives 'it''s'). A null value is returned as null.
     */
    protected static String quoteLiteral(String src) {
        if (src == null)
            return null;
        return "'" + src.replace("'", "''") + "'";
    }
}
