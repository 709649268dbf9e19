/*
 * Collects Procedure entries in an untyped ArrayList that add creates on first use, so size
 * reports 0 before any add.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class ProcedureList
{
    private ArrayList list = null;

    public ProcedureList()
    {
    }

    public ProcedureList(	ArrayList	list )
    {
        this.list = list;
    }

    public void add( Procedure	proc )
    {
        if( list == null )
            list = new ArrayList();

        list.add( proc );
    }

    public int size()
    {
        return( list != null ? list.size() : 0 );
    }

    /**
     * Needs a list that exists, from add or the constructor, with a Procedure at that index.
     */
    public Procedure get(	int		index )
    {
        return( (Procedure)list.get( index ));
    }
}
