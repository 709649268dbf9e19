/*
 * Holds a named rule within a schema, plus the table it applies to and its definition text. Both
 * of those start null until their setters run.
 */
package com.drararix.schema.metadata;

public class Rule extends DBObject
{
    private String	name = null;
    private String	schemaName = null;
    private String	table = null;
    private String	definition = null;

    /**
     * The schema comes first here, the reverse of the name-then-schema order in the procedure and
     * package constructors.
     */
    public Rule(	String		schema,
                     String		name )
    {
        this.name = name;
        this.schemaName = schema;
    }

    public String getName()
    {
        return( name );
    }

    public DBObject getParent()
    {
        return( null );
    }

    public String getSchema()
    {
        return( schemaName );
    }

    public String getTable()
    {
        return( table );
    }

    public void setTable(	String	table )
    {
        this.table = table;
    }

    public void setDefinition(	String	definition )
    {
        this.definition = definition;
    }

    public String getDefinition()
    {
        return( definition );
    }
}
