/*
 * Holds a named package with its schema name and two SQL texts, header and body. Each text starts
 * empty and grows by appending chunks.
 */
package com.drararix.schema.metadata;

public class Package extends DBObject
{
    private String	packageName = null;
    private String	headerSQL = "";
    private String	bodySQL = "";
    private String	schemaName = "";

    /**
     * Leaves the name null and the schema name empty.
     */
    public Package() { }

    public Package(	String	packName,
                     String	schemaName )
    {
        this.packageName = packName;
        this.schemaName = schemaName;
    }

    public String getName()
    {
        return( packageName );
    }

    /**
     * Appends to the header and skips null chunks, so "A", null, "B" gives "AB"; setBodySQL
     * follows the same rule for the body.
     */
    public void setHeaderSQL( String text )
    {
        if( text != null )
            headerSQL += text;
    }

    public String getHeaderSQL()
    {
        return( headerSQL );
    }

    public void setBodySQL( String text )
    {
        if( text != null )
            bodySQL += text;
    }

    public String getBodySQL()
    {
        return( bodySQL );
    }

    public DBObject getParent()
    {
        return( null );
    }

    public String getSchema()
    {
        return schemaName;
    }
}
