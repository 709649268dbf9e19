/*
 * Models a profile as a name, an ordered list of resource limits and optional verify functions.
 * toCreateStatement and toAlterStatement render these as one DDL text, differing only in the
 * leading keyword.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

public class Profile extends DBObject
{
    private String                  profileName;

    /**
     * Resources keep insertion order, which is the order their limits appear in the DDL.
     */
    private List<ProfileResource>   resources   = new ArrayList<ProfileResource>( 7 );

    /**
     * Stays null until addVerifyFunction first runs, so a profile without functions emits no extra
     * lines.
     */
    private List<String>            verifyFunctions = null;

    public Profile()
    {
        super();
    }

    public String getProfileName()
    {
        return profileName;
    }

    public void setProfileName( String profileName )
    {
        this.profileName = profileName;
    }

    public void addResource( ProfileResource resource )
    {
        resources.add( resource );
    }

    public ProfileResource getResource( int idx )
    {
        return resources.get( idx );
    }

    public List<ProfileResource> getResources()
    {
        return resources;
    }

    public String toCreateStatement()
    {
        return toDDL( "CREATE" );
    }

    public String toAlterStatement()
    {
        return toDDL( "ALTER" );
    }

    /**
     * Builds the statement in three steps: a line for each verify function, the PROFILE header and
     * the resource lines. For example, with function "F", name "P" and one resource "R" limited to
     * "5", ALTER gives "ALTER F", then "ALTER PROFILE P LIMIT", then an indented "R 5;".
     */
    private String toDDL( String type )
    {
        // A null keyword falls back to CREATE.
        if( type == null )
            type = "CREATE";

        StringBuilder   ddl = new StringBuilder();

        // Reads the field directly rather than through getVerifyFunctions, so rendering never
        // creates the list.
        if( verifyFunctions != null && verifyFunctions.size() > 0 )
        {
            for( String function : verifyFunctions )
            {
                ddl.append( type ).append( " " ).append( function ).append( "\n" );
            }
        }

        ddl.append( type ).append( " PROFILE " ).append( profileName ).append( " LIMIT" );

        for( ProfileResource resource : resources )
        {
            ddl.append( "\n    " ).append( resource.toDDL() );
        }

        // The semicolon closes the whole statement after the last resource, or after LIMIT if
        // there are none.
        ddl.append( ";" );

        return ddl.toString();
    }

    @Override
    public String getName()
    {
        return getProfileName();
    }

    @Override
    public DBObject getParent()
    {
        return null;
    }

    @Override
    public String getSchema()
    {
        return null;
    }

    /**
     * Creates the list on first use, so only adding a function allocates it.
     */
    private List<String> getVerifyFunctions()
    {
        if( verifyFunctions == null )
            verifyFunctions = new ArrayList<String>( 5 );

        return verifyFunctions;
    }

    public void addVerifyFunction( String verifyFunction )
    {
        getVerifyFunctions().add( verifyFunction );
    }
}
