package com.drararix.schema.metadata;

/** A stored function; its source text may arrive in several pieces, which setSQL appends. */
public class Function extends DBObject {

    private final String name;
    private final String schemaName;
    private String sql = "";

    public Function(String name, String schemaName) {
        this.name = name;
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

    /** Appends a piece of the source text. */
    public void setSQL(String sql) {
        this.sql += sql;
    }

    public String getSQL() {
        return sql;
    }
}
