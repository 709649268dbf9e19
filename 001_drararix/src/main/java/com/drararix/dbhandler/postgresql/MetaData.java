package com.drararix.dbhandler.postgresql;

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

public class MetaData extends com.drararix.common.MTKMetaData {
    protected IMTKConnection conn;
    protected Integer dbMajorVersion;
    protected Integer dbMinorVersion;
    public MetaData(IMTKConnection conn) {}
    public MetaData(IMTKConnection conn, String targetSchemaName, Integer dbMajorVersion, Integer dbMinorVersion) {}
    protected void getTables() throws SQLException {}
    protected Table getTable(String tableName) throws SQLException { return null; }
    protected String[] getTriggerCondition(int tgType) { return null; }
}
