package com.drararix.schema.metadata;

/** A synonym: its name and schema, and the object (schema, name, db link) it stands for. */
public class Synonym {

    private final String schemaName;
    private String synname = null;
    private String synobjname = null;
    private String synObjSchema = null;
    private String dblink = null;
    private String synowner = null;
    private String tableOwner = null;

    /** @param schemaName the synonym's schema (null for an unqualified synonym) */
    public Synonym(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getName() {
        return synname;
    }

    public String getSchema() {
        return schemaName;
    }

    public String getSynname() {
        return synname;
    }

    public void setSynname(String name) {
        synname = name;
    }

    /** The name of the object the synonym stands for (Oracle: name@dblink for a remote one). */
    public String getSynobjname() {
        return synobjname;
    }

    public void setSynobjname(String name) {
        synobjname = name;
    }

    public String getSynObjSchema() {
        return synObjSchema;
    }

    public void setSynObjSchema(String schema) {
        synObjSchema = schema;
    }

    public String getDblink() {
        return dblink;
    }

    public void setDblink(String link) {
        dblink = link;
    }

    public void setSynowner(String owner) {
        synowner = owner;
    }

    public void setTable_owner(String owner) {
        tableOwner = owner;
    }
}
