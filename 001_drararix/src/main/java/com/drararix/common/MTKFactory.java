package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.dbhandler.enterprisedb.NZData;
import com.drararix.dbhandler.enterprisedb.OfflineData;

/**
 * Creates the data readers/writers and the row bridges for the database types of a migration.
 */
public class MTKFactory {

    public MTKFactory() {
    }

    /**
     * The MTKData for a database: the COPY writer of a PostgreSQL-family or NPS target, the file
     * writer of an offline target (conn is null then), or the reader of an Oracle/SQL Server
     * source.
     */
    public MTKData createMTKData(MTKConstants.DATABASE_TYPE dbType, IMTKConnection conn, int cpBatchSize) throws MTKException {
        switch (dbType) {
            case POSTGRESQL:
                return new com.drararix.dbhandler.postgresql.Data(conn, cpBatchSize);
            case ENTERPRISEDB:
                return new com.drararix.dbhandler.enterprisedb.Data(conn, cpBatchSize);
            case NPS:
                return new NZData(conn, cpBatchSize);
            case OFFLINE:
                return new OfflineData();
            case ORACLE:
            case SQLSERVER:
                return new MTKSourceData(conn, cpBatchSize);
            default:
                throw new MTKException("createMTKData()", null, "No data handler for database type " + dbType);
        }
    }

    /**
     * The bridge for the safe and batched paths: INSERT scripts for an offline target, INSERT
     * statements on the target connection for a PostgreSQL-family or NPS target.
     */
    public MTKBridge createMTKBridge(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType,
            IMTKConnection srcConn, IMTKConnection targetConn) throws MTKException {
        switch (targetDBType) {
            case OFFLINE:
                return new MTKOfflineBridge(srcConn);
            case POSTGRESQL:
            case ENTERPRISEDB:
            case NPS:
                return new MTKInsertBridge(srcConn, targetConn);
            default:
                throw new MTKException("createMTKBridge()", null,
                        "Loading data into " + targetDBType.getString() + " is not supported");
        }
    }
}
