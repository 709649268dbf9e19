package com.drararix.schema.metadata;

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

public class Constraint {
    public Constraint(Table table, String name, boolean caseSensitive) {}
    public String getName() { return null; }
    public String getName(boolean flag) { return null; }
    public void setName(String name) {}
    public char getType() { return '\0'; }
    public void setType(char type) {}
    public String getTableName() { return null; }
    public ColumnList getColumns() { return null; }
    public void addColumn(Column column) {}
    public String getSearchCondition() { return null; }
    public void setSearchCondition(String cond) {}
    public String getDeleteRule() { return null; }
    public void setDeleteRule(String rule) {}
    public void setRefIntegrityTable(String tableName) {}
    public ColumnList getRefIntegrityColumns() { return null; }
    public void addRefIntegrityColumn(Column column) {}
    public String getRefIntegritySchemaQualifiedTableName() { return null; }
}
