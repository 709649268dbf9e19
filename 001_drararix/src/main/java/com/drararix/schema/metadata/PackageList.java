/*
 * Collects Package entries in an untyped ArrayList that add creates on first use, so size reports
 * 0 before any add.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class PackageList
{
    private ArrayList list = null;

    public PackageList()
    {
    }

    public PackageList(	ArrayList	list )
    {
        this.list = list;
    }

    public void add( Package	pack )
    {
        if( list == null )
            list = new ArrayList();

        list.add( pack );
    }

    public int size()
    {
        return( list != null ? list.size() : 0 );
    }

    /**
     * Needs a list that exists, from add or the constructor, with a Package at that index.
     */
    public Package get(	int		index )
    {
        return( (Package)list.get( index ));
    }
}
