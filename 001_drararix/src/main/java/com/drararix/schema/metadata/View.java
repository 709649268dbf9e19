package com.drararix.schema.metadata;

/** A view: its name (quoted by the reader when needed), its query text and column alias list. */
public class View extends DBObject {

    private String name = null;
    private String schemaName = null;
    private String sql = null;
    private String columnAliasList = null;

    public View() {
    }

    public View(String viewName, String schemaName) {
        this.name = viewName;
        this.schemaName = schemaName;
    }

    public String getName() {
        return name;
    }

    public DBObject getParent() {
        return null;
    }

    public String getSchema() {
        return schemaName;
    }

    public void setSQL(String sql) {
        this.sql = sql;
    }

    public String getSQL() {
        return sql;
    }

    /** The comma-separated column names the view is created with, e.g. EMPNO,"Ename". */
    public void setColumnAliasList(String list) {
        columnAliasList = list;
    }

    /** The column alias list; null when not set. */
    public String getColumnAliasList() {
        return columnAliasList;
    }
}
