/*
 * Describes a named database type whose kind is OBJECT or COLLECTION, starting as OBJECT. Its
 * source text starts empty and grows through repeated setBody calls. setDetails records the owning
 * Schema, which getSchema reads back.
 */
package com.drararix.schema.metadata;

public class ObjectType extends DBObject
{
    public static enum TYPE
    {
        OBJECT, COLLECTION;

        /**
         * Spells out each constant, so the text matches the strings that setDetails accepts.
         */
        public String toString()
        {
            String	value = null;

            switch( this )
            {
                case OBJECT:
                    value = "OBJECT";
                    break;

                case COLLECTION:
                    value = "COLLECTION";
                    break;
            }

            return( value );
        }
    }

    private String			name = null;
    private ObjectType.TYPE	type = ObjectType.TYPE.OBJECT;
    private Schema			parentSchema = null;
    private String			body = "";

    public ObjectType(	String	name )
    {
        this.name = name;
    }

    public String getName()
    {
        return( name );
    }

    public void setType( ObjectType.TYPE newType )
    {
        type = newType;
    }

    public ObjectType.TYPE getType()
    {
        return( type );
    }

    public void setDetails(	Schema	schema,
                             String 	type )
    {
        parentSchema = schema;

        // Matching ignores case, so "collection" selects COLLECTION; any other string leaves the
        // current type unchanged, and a null string throws NullPointerException.
        if( type.equalsIgnoreCase( "OBJECT" ) )
            this.type = ObjectType.TYPE.OBJECT;
        else
        {
            if( type.equalsIgnoreCase( "COLLECTION" ) )
                this.type = ObjectType.TYPE.COLLECTION;
        }
    }

    public void replaceBody( String newBody )
    {
        body = newBody;
    }

    /**
     * Appends rather than assigns, so calls with "A" then "B" leave body as "AB"; replaceBody is
     * the way to start over.
     */
    public void setBody( String source )
    {
        body += source;
    }

    public String getBody()
    {
        return( body );
    }

    public DBObject getParent()
    {
        return( null );
    }

    /**
     * Yields null until setDetails has supplied a schema.
     */
    public String getSchema()
    {
        return( parentSchema != null ? parentSchema.getName() : null );
    }
}
