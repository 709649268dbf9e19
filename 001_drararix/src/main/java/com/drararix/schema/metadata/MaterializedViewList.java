/*
 * Collects MaterializedView rows in an untyped ArrayList that add creates on first use, so size
 * reports 0 until a row exists.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class MaterializedViewList
{
    private ArrayList list = null;

    public MaterializedViewList()
    {
    }

    public MaterializedViewList(	ArrayList		list)
    {
        this.list = list;
    }

    public void add( MaterializedView	row )
    {
        if( list == null )
            list = new ArrayList();

        list.add( row );
    }

    public int size()
    {
        return list != null ? list.size() : 0;
    }

    /**
     * The list must exist, either from an add or from the constructor, and every element must be a
     * MaterializedView for the cast to hold.
     */
    public MaterializedView get( int index )
    {
        return (MaterializedView)list.get( index );
    }
}
