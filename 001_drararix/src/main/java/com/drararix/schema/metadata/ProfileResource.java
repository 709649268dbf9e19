/*
 * Stores one resource limit of a profile: the profile's name, the resource's name and type, and
 * the limit as text. Only the resource name and limit reach the DDL, through toDDL, which Profile
 * calls for each of its resources.
 */
package com.drararix.schema.metadata;

public class ProfileResource extends DBObject
{
    private String  profile;
    private String  resourceName;
    private String  resourceType;
    private String  limit;

    public ProfileResource()
    {
        super();
    }

    public String getProfile()
    {
        return profile;
    }

    public void setProfile( String profile )
    {
        this.profile = profile;
    }

    public String getResourceName()
    {
        return resourceName;
    }

    public void setResourceName( String resourceName )
    {
        this.resourceName = resourceName;
    }

    public String getResourceType()
    {
        return resourceType;
    }

    public void setResourceType( String resourceType )
    {
        this.resourceType = resourceType;
    }

    public String getLimit()
    {
        return limit;
    }

    public void setLimit( String limit )
    {
        this.limit = limit;
    }

    /**
     * Joins name and limit with a space; resourceName "R" and limit "5" give "R 5". Type and
     * profile play no part, and an unset field prints as "null".
     */
    public String toDDL()
    {
        return resourceName + " " + limit;
    }

    /**
     * Has no name of its own, so getName yields null.
     */
    @Override
    public String getName()
    {
        return null;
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
}
