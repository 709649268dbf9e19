/*
 * Holds one database user read from the source: a name, an optional profile and a DBA flag, all
 * set through setters after the no-argument constructor.
 */
package com.drararix.schema.metadata;

/** A database user: its name, password profile and whether it has DBA rights. */
public class User {

    private String name = null;
    private String profile = null;
    private boolean dba = false;

    public User() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public boolean hasProfile() {
        // An empty string counts as no profile, the same as null.
        return profile != null && profile.length() > 0;
    }

    public boolean isDba() {
        return dba;
    }

    public void setDba(boolean dba) {
        this.dba = dba;
    }
}
