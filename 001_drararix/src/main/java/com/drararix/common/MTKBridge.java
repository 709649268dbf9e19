package com.drararix.common;

// SKELETON (generated, to be replaced)
import java.sql.*;
import java.util.*;
import java.io.*;
import com.drararix.*;
import com.drararix.common.*;
import com.drararix.common.MTKConstants.*;
import com.drararix.schema.metadata.*;
import com.drararix.schema.metadata.Package;
import com.drararix.schema.metadata.DataType;

public abstract class MTKBridge {
    protected IMTKConnection srcConn;
    public MTKBridge(IMTKConnection srcConn, IMTKConnection targetConn) {}
    public long setTableData(Table table, int batchSize, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, java.io.IOException { return 0; }
    public long setTableDataInSafeMode(Table table, MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType) throws SQLException, java.io.IOException { return 0; }
    public long getLastMigratedDataSize() { return 0; }
    protected static String quoteIdentifier(String src) { return null; }
}
