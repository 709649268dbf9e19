/*
 * Holds Profile objects in a list that getList creates on first use; add, size and get all go
 * through getList, so none of them sees a null list.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

public class ProfileList
{
    private List<Profile>   list    = null;

    public ProfileList()
    {
        super();
    }

    public void add( Profile profile )
    {
        getList().add( profile );
    }

    public int size()
    {
        return getList().size();
    }

    public Profile get( int index )
    {
        return getList().get( index );
    }

    /**
     * Returns the live list, so changes made by callers show up in size and get.
     */
    public List<Profile> getList()
    {
        if( list == null )
            list = new ArrayList<Profile>();

        return list;
    }
}
