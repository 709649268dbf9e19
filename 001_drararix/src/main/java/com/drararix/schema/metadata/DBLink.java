package com.drararix.schema.metadata;

/** A database link: owner, name, the remote user and the host (connect string). */
public class DBLink {

    private String owner = null;
    private String name = null;
    private String userName = null;
    private String host = null;

    public DBLink() {
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setHost(String host) {
        this.host = host;
    }
}
