package com.drararix.schema.metadata;

import com.drararix.common.MTKConstants;

/**
 * A table constraint: type 'P' (primary key), 'U' (unique), 'R' (foreign key) or 'C' (check), as
 * MTKConstants.CONST_* give them.
 */
public class Constraint {

    private final Table table;
    private String name;
    private final boolean caseSensitive;
    private char type;
    private final ColumnList columns = new ColumnList();
    private String searchCondition = null;
    private String deleteRule = null;
    private String refIntegrityTable = null;
    private final ColumnList refIntegrityColumns = new ColumnList();

    /**
     * @param table the constrained table
     * @param name the name as the source stores it (unquoted); null lets the target name it
     * @param caseSensitive the name needs double quotes on the target
     */
    public Constraint(Table table, String name, boolean caseSensitive) {
        this.table = table;
        this.name = name;
        this.caseSensitive = caseSensitive;
    }

    public Table getTable() {
        return table;
    }

    /** The name as the source stores it. */
    public String getName() {
        return name;
    }

    /** With quoted true, the name as scripts write it: double-quoted when case-sensitive. */
    public String getName(boolean quoted) {
        return quoted && caseSensitive && name != null && !Table.isQuoted(name) ? Table.quote(name) : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public char getType() {
        return type;
    }

    public void setType(char type) {
        this.type = type;
    }

    /** The constrained table by its target schema-qualified name, e.g. ora_app.EMP. */
    public String getTableName() {
        return table != null ? table.getTargetSchemaQualifiedName() : null;
    }

    public ColumnList getColumns() {
        return columns;
    }

    public void addColumn(Column column) {
        columns.add(column);
    }

    public String getSearchCondition() {
        return searchCondition;
    }

    public void setSearchCondition(String cond) {
        searchCondition = cond;
    }

    /** The ON DELETE rule; NO ACTION for a foreign key the source gave none. */
    public String getDeleteRule() {
        return deleteRule == null && type == MTKConstants.CONST_FOREIGN ? "NO ACTION" : deleteRule;
    }

    public void setDeleteRule(String rule) {
        deleteRule = rule;
    }

    /** The referenced table, named as Table.getName() names it (quoted when it needs quotes). */
    public void setRefIntegrityTable(String tableName) {
        refIntegrityTable = tableName;
    }

    public ColumnList getRefIntegrityColumns() {
        return refIntegrityColumns;
    }

    public void addRefIntegrityColumn(Column column) {
        refIntegrityColumns.add(column);
    }

    /** The referenced table qualified by the target schema of the constrained table. */
    public String getRefIntegritySchemaQualifiedTableName() {
        if (refIntegrityTable == null)
            return null;
        String ref = Table.quoteIfNeeded(refIntegrityTable);
        if (table == null)
            return ref;
        return table.getQuotedTargetSchemaName() + "." + ref;
    }
}
