/*
 * Holds ObjectType rows in an untyped list that is created on the first add, so an empty instance
 * reports size zero.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class ObjectTypeList
{
    private ArrayList list = null;

    public ObjectTypeList()
    {
    }

    public ObjectTypeList(	ArrayList		list )
    {
        this.list = list;
    }

    public void add( ObjectType	row )
    {
        if( list == null )
            list = new ArrayList();

        list.add( row );
    }

    public int size()
    {
        return( list != null ? list.size() : 0 );
    }

    public ObjectType	get( int	index )
    {
        // Elements are cast to ObjectType on read, and index must be below size().
        return( (ObjectType)list.get( index ));
    }
}
