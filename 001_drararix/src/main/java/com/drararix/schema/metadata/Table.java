package com.drararix.schema.metadata;

import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKConstants.TablePartitionType;
import com.drararix.commons.db.DBUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A source table with its columns, partitions and load state.
 * <p>
 * Naming rule. The name is kept as the source reader gives it, double-quoted when it needs quotes
 * (Oracle and PostgreSQL readers quote case-sensitive names themselves). An unquoted name that is
 * not a plain identifier (for example SQL Server's "order details") is quoted here, by the same
 * test sqlserver MetaData.isCaseSensitive uses. getName() is the name the DDL writes: unquoted
 * names (EMP, orders) fold to lower case on a PostgreSQL-family target, quoted ones keep their case.
 * The target schema name is taken literally: unquoted when it is a plain lower-case identifier.
 * <ul>
 * <li>getTargetSchemaQualifiedName(): target schema + "." + getName(), e.g. ora_app.EMP; the
 * CREATE TABLE and the INSERT scripts use it.</li>
 * <li>getTargetTableName / getTargetSchemaFullyQualifiedName: the same table by its exact name in
 * the target catalog (e.g. ora_app.emp), quoted only where needed, or always when the flag is
 * true (e.g. "ora_app"."emp"); COPY, TRUNCATE and the dblink copy use them.</li>
 * </ul>
 * The data SELECT (getSelectSQL) runs on the source and names the table and its columns by their
 * exact source names, always quoted.
 */
public class Table extends DBObject {

    private final Schema schema;
    private final String name;
    private final String targetSchemaName;
    private String comments = null;
    private final ColumnList columns = new ColumnList();
    private int maxRowSize = 0;

    private boolean creationFailure = false;
    private boolean dataLoadFailed = false;
    private int batchFailureCount = 0;
    private boolean hasCheckConst = false;

    private boolean partitioned = false;
    private TablePartitionType partitionType = null;
    private TablePartitionType subPartitionType = null;
    private ColumnList partitionKeyCols = null;
    private ColumnList subPartitionKeyCols = null;
    private final List<TablePartition> partitions = new ArrayList<TablePartition>();
    private final List<TablePartition> subPartitionTemplates = new ArrayList<TablePartition>();
    private boolean parent = false;
    private Table parentPartitionTable = null;
    private String parentPartitionTableName = null;

    /** A partition or subpartition: its name and its bound (high value) as the source gives it. */
    public static class TablePartition {
        private final String partitionName;
        private final String highValue;
        private final List<TablePartition> subPartitions = new ArrayList<TablePartition>();

        public TablePartition(String partitionName, String highValue) {
            this.partitionName = partitionName;
            this.highValue = highValue;
        }

        public String getPartitionName() {
            return partitionName;
        }

        public String getPartitionHighValue() {
            return highValue;
        }

        /** The subpartitions added for this partition; empty when none. */
        public List<TablePartition> getSubPartitions() {
            return subPartitions;
        }
    }

    public Table(Schema schema, String tableName, String targetSchemaName) {
        this.schema = schema;
        this.name = quoteIfNeeded(tableName);
        this.targetSchemaName = targetSchemaName;
    }

    /** The name as the DDL writes it: double-quoted when it needs quotes. */
    public String getName() {
        return name;
    }

    public DBObject getParent() {
        return null;
    }

    /** The source schema name. */
    public String getSchema() {
        return schema != null ? schema.getName() : null;
    }

    /** The name without quotes, as the source dictionary stores it. */
    public String getShortName() {
        return unquote(name);
    }

    /** With quoted true, the schema-qualified name as the data SELECT names it on the source. */
    public String getFullName(boolean quoted) {
        return quoted ? getSourceQualifiedName('"', '"') : getFullName();
    }

    /** The name as Oracle stores it: quoted names as they are, others in upper case. */
    public String getORACompatibleName() {
        return isQuoted(name) ? name : name.toUpperCase();
    }

    /** The name as PostgreSQL/EDB stores it: quoted names as they are, others in lower case. */
    public String getEDBCompatibleName() {
        return isQuoted(name) ? name : name.toLowerCase();
    }

    /** The target schema name as given (the source schema name when none was given). */
    public String getTargetSchemaName() {
        return targetSchemaName != null ? targetSchemaName : getSchema();
    }

    /** Target schema + "." + getName(), e.g. ora_app.EMP or ora_app."MixedCase". */
    public String getTargetSchemaQualifiedName() {
        return getQuotedTargetSchemaName() + "." + name;
    }

    /** The target schema name as SQL writes it: unquoted only when a plain lower-case identifier. */
    String getQuotedTargetSchemaName() {
        return targetName(getTargetSchemaName(), true, DATABASE_TYPE.POSTGRESQL, false);
    }

    /**
     * The table by its exact target name, schema-qualified: e.g. ora_app.emp, or with quoted true
     * "ora_app"."emp". src is not needed: the stored name already tells whether it keeps its case.
     */
    public String getTargetSchemaFullyQualifiedName(DATABASE_TYPE src, DATABASE_TYPE tgt, boolean quoted) {
        return targetName(getTargetSchemaName(), true, tgt, quoted) + "." + getTargetTableName(src, tgt, quoted);
    }

    /**
     * The exact name the target catalog has for the table: an unquoted name folded to the target's
     * case (lower for PostgreSQL-family and offline targets, upper for Oracle), a quoted one as it is.
     * It is quoted where the target needs it, or always when quoted is true.
     */
    public String getTargetTableName(DATABASE_TYPE src, DATABASE_TYPE tgt, boolean quoted) {
        return targetName(name, isQuoted(name), tgt, quoted);
    }

    private static String targetName(String stored, boolean keepCase, DATABASE_TYPE tgt, boolean quoted) {
        String exact = unquote(stored);
        if (!keepCase)
            exact = tgt == DATABASE_TYPE.ORACLE ? exact.toUpperCase() : tgt == DATABASE_TYPE.SQLSERVER ? exact : exact.toLowerCase();
        if (quoted || (keepCase && (tgt == DATABASE_TYPE.ORACLE || tgt == DATABASE_TYPE.SQLSERVER)))
            return quote(exact);
        if (tgt == DATABASE_TYPE.ORACLE || tgt == DATABASE_TYPE.SQLSERVER)
            return exact;
        return DBUtils.quoteIdentifier(exact);
    }

    /** The data SELECT for a source whose type is not known: identifiers in double quotes. */
    public String getSelectSQL() {
        return getSelectSQL(null);
    }

    /**
     * The data SELECT run on the source: every column in order, by its exact source name, from the
     * schema-qualified table; [brackets] for SQL Server, double quotes otherwise. An Oracle XMLTYPE
     * column is read as a CLOB.
     */
    public String getSelectSQL(DATABASE_TYPE sourceDBType) {
        char open = sourceDBType == DATABASE_TYPE.SQLSERVER ? '[' : '"';
        char close = sourceDBType == DATABASE_TYPE.SQLSERVER ? ']' : '"';
        StringBuilder sql = new StringBuilder("SELECT ");
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            String col = quote(column.getRawName(), open, close);
            if (i > 0)
                sql.append(", ");
            if ("XMLTYPE".equalsIgnoreCase(column.getDataTypeString()))
                sql.append("XMLSERIALIZE(CONTENT ").append(col).append(" AS CLOB) ").append(col);
            else
                sql.append(col);
        }
        if (columns.size() == 0)
            sql.append("*");
        return sql.append(" FROM ").append(getSourceQualifiedName(open, close)).toString();
    }

    /** Source schema + table. The schema is quoted only if case-sensitive (it comes from the user). */
    private String getSourceQualifiedName(char open, char close) {
        String table = quote(unquote(name), open, close);
        String schemaName = getSchema();
        if (schemaName == null)
            return table;
        if (open == '[' || isQuoted(schemaName) || schema.isCaseSensitive())
            schemaName = quote(unquote(schemaName), open, close);
        return schemaName + "." + table;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public ColumnList getColumns() {
        return columns;
    }

    public void addColumn(Column column) {
        columns.add(column);
        maxRowSize += column.getStorageSize();
    }

    /** True when a column holds large objects (binary, CLOB, LONG), which the COPY path cannot write. */
    public boolean hasLargeObject() {
        for (int i = 0; i < columns.size(); i++) {
            if (columns.get(i).isLargeObject())
                return true;
        }
        return false;
    }

    /** The sum of the columns' storage sizes, grown as longer values are read. */
    public int getMaxRowSize() {
        return maxRowSize;
    }

    public void extendMaxRowSize(int delta) {
        maxRowSize += delta;
    }

    public boolean isCreationFailure() {
        return creationFailure;
    }

    public void setCreationFailure(boolean failed) {
        creationFailure = failed;
    }

    /** Marks the fast (COPY) load of the table as failed. */
    public void dataLoadFailed() {
        dataLoadFailed = true;
    }

    public boolean isDataLoadFailed() {
        return dataLoadFailed;
    }

    public synchronized int getBatchFailureCount() {
        return batchFailureCount;
    }

    public synchronized void incrementBatchFailureCount() {
        batchFailureCount++;
    }

    public synchronized void resetBatchFailureCount() {
        batchFailureCount = 0;
    }

    public boolean hasCheckConst() {
        return hasCheckConst;
    }

    public void setHasCheckConst(boolean b) {
        hasCheckConst = b;
    }

    /** True when child partition tables of this table were read (Schema.checkParentChildPartitionMapping). */
    public boolean isParent() {
        return parent;
    }

    public boolean isPartitioned() {
        return partitioned;
    }

    public void setPartitioned(boolean b) {
        partitioned = b;
    }

    public TablePartitionType getPartitionType() {
        return partitionType;
    }

    public void setPartitionType(TablePartitionType type) {
        partitionType = type;
    }

    /** The subpartition type; null when none. */
    public TablePartitionType getSubPartitionType() {
        return subPartitionType;
    }

    public void setSubPartitionType(TablePartitionType type) {
        subPartitionType = type;
    }

    public ColumnList getPartitionKeyCols() {
        return partitionKeyCols;
    }

    public void setPartitionKeyCols(ColumnList cols) {
        partitionKeyCols = cols;
    }

    /** The subpartition key columns; null when none. */
    public ColumnList getSubPartitionKeyCols() {
        return subPartitionKeyCols;
    }

    public void setSubPartitionKeyCols(ColumnList cols) {
        subPartitionKeyCols = cols;
    }

    /** The partitions in the order they were added. */
    public List<TablePartition> getPartitions() {
        return partitions;
    }

    /** composite (YES/NO) is not kept: the subpartitions themselves tell it. */
    public void addPartition(String partitionName, String highValue, String composite) {
        partitions.add(new TablePartition(partitionName, highValue));
    }

    /** Adds a subpartition to the partition named parentPartitionName; ignored when there is none. */
    public void addSubPartition(String subPartitionName, String highValue, String parentPartitionName) {
        for (TablePartition partition : partitions) {
            if (partition.getPartitionName().equals(parentPartitionName)) {
                partition.getSubPartitions().add(new TablePartition(subPartitionName, highValue));
                return;
            }
        }
    }

    public void addSubPartitionTemplate(String subPartitionName, String highBound) {
        subPartitionTemplates.add(new TablePartition(subPartitionName, highBound));
    }

    /** The Oracle subpartition template entries; empty when none. */
    public List<TablePartition> getSubPartitionTemplates() {
        return subPartitionTemplates;
    }

    public boolean isChildPartitionTable() {
        return parentPartitionTableName != null;
    }

    /** The parent partition table when it was read before this child; null otherwise. */
    public Table getParentPartitionTable() {
        return parentPartitionTable;
    }

    /** The parent's name (as the source stores it) for a child partition table; null otherwise. */
    public String getParentPartitionTableName() {
        return parentPartitionTableName;
    }

    /** Links this child partition table to its parent (the parent Table may be null). */
    void setParentPartition(String parentName, Table parentTable) {
        parentPartitionTableName = parentName;
        parentPartitionTable = parentTable;
        if (parentTable != null)
            parentTable.parent = true;
    }

    // ---- name helpers shared with Column and Constraint ----

    /**
     * The name double-quoted unless it is quoted already or is a plain identifier (as
     * sqlserver MetaData.isCaseSensitive decides: with -escapeKeywords a key word is not plain).
     */
    static String quoteIfNeeded(String name) {
        if (name == null || isQuoted(name))
            return name;
        boolean plain = MigrationToolkit.escapeKeywords ? Utility.isValidEDBIdentifier(name)
                : Utility.hasValidEDBIdentifierPattern(name);
        return plain ? name : quote(name);
    }

    static boolean isQuoted(String name) {
        return name != null && name.length() > 1 && name.startsWith("\"") && name.endsWith("\"");
    }

    /** "a""b" gives a"b; an unquoted name is returned unchanged. */
    static String unquote(String name) {
        return isQuoted(name) ? name.substring(1, name.length() - 1).replace("\"\"", "\"") : name;
    }

    static String quote(String rawName) {
        return quote(rawName, '"', '"');
    }

    private static String quote(String rawName, char open, char close) {
        return open + rawName.replace(String.valueOf(close), String.valueOf(close) + close) + close;
    }
}
