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

public class Table extends com.drararix.schema.metadata.DBObject {
    public Table(Schema schema, String tableName, String targetSchemaName) {}
    public String getName() { return null; }
    public DBObject getParent() { return null; }
    public String getSchema() { return null; }
    public String getShortName() { return null; }
    public String getFullName(boolean flag) { return null; }
    public String getORACompatibleName() { return null; }
    public String getEDBCompatibleName() { return null; }
    public String getTargetSchemaName() { return null; }
    public String getTargetSchemaQualifiedName() { return null; }
    public String getTargetSchemaFullyQualifiedName(MTKConstants.DATABASE_TYPE src, MTKConstants.DATABASE_TYPE tgt, boolean flag) { return null; }
    public String getTargetTableName(MTKConstants.DATABASE_TYPE src, MTKConstants.DATABASE_TYPE tgt, boolean flag) { return null; }
    public String getSelectSQL() { return null; }
    public String getSelectSQL(MTKConstants.DATABASE_TYPE sourceDBType) { return null; }
    public String getComments() { return null; }
    public void setComments(String comments) {}
    public ColumnList getColumns() { return null; }
    public void addColumn(Column column) {}
    public boolean hasLargeObject() { return false; }
    public void extendMaxRowSize(int delta) {}
    public boolean isCreationFailure() { return false; }
    public void setCreationFailure(boolean failed) {}
    public void dataLoadFailed() {}
    public int getBatchFailureCount() { return 0; }
    public void resetBatchFailureCount() {}
    public void setHasCheckConst(boolean b) {}
    public boolean isParent() { return false; }
    public boolean isPartitioned() { return false; }
    public void setPartitioned(boolean b) {}
    public MTKConstants.TablePartitionType getPartitionType() { return null; }
    public void setPartitionType(MTKConstants.TablePartitionType type) {}
    public void setSubPartitionType(MTKConstants.TablePartitionType type) {}
    public ColumnList getPartitionKeyCols() { return null; }
    public void setPartitionKeyCols(ColumnList cols) {}
    public void setSubPartitionKeyCols(ColumnList cols) {}
    public List<Table.TablePartition> getPartitions() { return null; }
    public void addPartition(String partitionName, String highValue, String composite) {}
    public void addSubPartition(String subPartitionName, String highValue, String parentPartitionName) {}
    public void addSubPartitionTemplate(String subPartitionName, String highBound) {}
    public boolean isChildPartitionTable() { return false; }
    public Table getParentPartitionTable() { return null; }
    public String getParentPartitionTableName() { return null; }
    public static class TablePartition {
        public String getPartitionName() { return null; }
        public String getPartitionHighValue() { return null; }
    }
}
