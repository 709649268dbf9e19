/*
 * Collects Rule entries in an untyped ArrayList that add creates on first use, so size reports 0
 * before any add.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

public class RuleList
{
    private ArrayList	list = null;

    public RuleList() { }

    public void add( Rule	rule )
    {
        if( list == null )
            list = new ArrayList();

        list.add( rule );
    }

    public int size()
    {
        return( list != null ? list.size() : 0 );
    }

    /**
     * Needs at least one prior add, since the list is otherwise null.
     */
    public Rule get( int index )
    {
        return( (Rule)list.get( index ));
    }
}
