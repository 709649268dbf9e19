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

public abstract class MTKTransformDDL {
    protected MTKMetaData targetMD;
    public MTKTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD) {}
    public String getCreateScript(Table table) throws MTKException { return null; }
    public String getCreateScript(View view) { return null; }
    public String getCreateScript(ObjectType objectType) { return null; }
    public String getCreateScript(Rule rule) { return null; }
    public String getCreateScript(Group group) { return null; }
    public String getCreateScript(Domain domain) { return null; }
    public String getCreateScript(DataType type) { return null; }
    public String getCreateScript(Profile profile) { return null; }
    protected String getIndent() { return null; }
    protected String getCustomColType(String tableName, String columnName) { return null; }
    protected String getOraPartitionTableDDL(Table table, boolean isChildPartition) { return null; }
    protected String replaceNames(String sql, Map<String,String> names) { return null; }
    protected Map<String,String> getSourceToTargetNames() { return null; }
}
