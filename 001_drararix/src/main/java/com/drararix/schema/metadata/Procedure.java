/*
 * Holds a stored procedure's name, schema and SQL text, plus a case-sensitivity flag fixed at
 * construction. The default constructor leaves the name and schema null and the flag false.
 */
package com.drararix.schema.metadata;

public class Procedure extends DBObject
{
    private String	procName = null;
    private String	sql = "";
    private String	schemaName = null;
    private boolean	caseSensitive = false;

    public Procedure()
    {
    }

    public Procedure(	String	name,
                         String	schemaName,
                         boolean	caseSensitive )
    {
        this.procName = name;
        this.schemaName = schemaName;
        this.caseSensitive = caseSensitive;
    }

    public String getName()
    {
        return( procName );
    }

    /**
     * Appends each chunk to sql, which starts empty, so the full text is every call's chunk joined
     * in call order.
     */
    public void setSQL(	String	text )
    {
        sql += text;
    }

    public String getSQL()
    {
        return( sql );
    }

    public boolean isCaseSensitive()
    {
        return( caseSensitive );
    }

    public DBObject getParent()
    {
        return( null );
    }

    public String getSchema()
    {
        return( schemaName );
    }
}
