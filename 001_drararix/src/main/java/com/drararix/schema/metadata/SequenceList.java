/*
 * Collects Sequence entries in an untyped ArrayList that add creates on first use, so size reports
 * 0 before any add.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class SequenceList
{
    private ArrayList list = null;

    public SequenceList()
    {
    }

    public SequenceList(	ArrayList		list )
    {
        this.list = list;
    }

    public void add( Sequence	seq )
    {
        if( list == null )
            list = new ArrayList();

        list.add( seq );
    }

    public int size()
    {
        return( list != null ? list.size() : 0 );
    }

    /**
     * Needs a list that exists, from add or the constructor, with a Sequence at that index.
     */
    public Sequence get( int index )
    {
        return( (Sequence)list.get( index ));
    }
}
