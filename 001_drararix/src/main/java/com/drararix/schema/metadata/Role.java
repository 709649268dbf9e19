/*
 * Describes a role by name, with flags for password requirement and DBA rights and an SQL text.
 * None of them belongs to a schema or a parent. Both flags start false and the SQL text starts
 * empty.
 */
package com.drararix.schema.metadata;

public class Role extends DBObject
{
    private String	  roleName = null;
    private boolean	passwordRequired;
    private boolean   dba = false;

    private String    sql   = "";

    public String getSQL()
    {
        return sql;
    }

    /**
     * Replaces the whole text, unlike the appending setters on the procedure and package types.
     */
    public void setSQL( String sql )
    {
        this.sql = sql;
    }

    public boolean isPasswordRequired()
    {
        return passwordRequired;
    }

    public void setPasswordRequired( boolean passwordRequired )
    {
        this.passwordRequired = passwordRequired;
    }

    /**
     * Delegates to getName, so both getters always agree.
     */
    public String getRoleName()
    {
        return( getName() );
    }

    public void setRoleName( String name )
    {
        this.roleName = name;
    }

    public String getName()
    {
        return( roleName );
    }

    public DBObject getParent()
    {
        return( null );
    }

    public String getSchema()
    {
        return( null );
    }

    public boolean isDba()
    {
        return dba;
    }

    public void setDba( boolean dba )
    {
        this.dba = dba;
    }
}
