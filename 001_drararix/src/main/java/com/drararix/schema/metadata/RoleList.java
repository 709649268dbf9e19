/*
 * Collects Role entries in an untyped ArrayList that add creates on first use, so size reports 0
 * before any add.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class RoleList
{
    private ArrayList	list = null;

    public RoleList() { }

    public void add( Role	role )
    {
        if( list == null )
            list = new ArrayList();

        list.add( role );
    }

    public int size()
    {
        return( list != null ? list.size() : 0 );
    }

    /**
     * Needs at least one prior add, since the list is otherwise null.
     */
    public Role get( int		index )
    {
        return( (Role)list.get( index ));
    }
}
