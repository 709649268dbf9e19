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

public class MTKFactory {
    public MTKData createMTKData(MTKConstants.DATABASE_TYPE dbType, IMTKConnection conn, int cpBatchSize) throws MTKException { return null; }
    public MTKBridge createMTKBridge(MTKConstants.DATABASE_TYPE sourceDBType, MTKConstants.DATABASE_TYPE targetDBType, IMTKConnection srcConn, IMTKConnection targetConn) throws MTKException { return null; }
}
