package com.drararix.schema.metadata;

// SKELETON (generated, to be replaced)
import java.sql.*;
import java.util.*;
import java.io.*;
import com.drararix.*;
import com.drararix.common.*;
import com.drararix.common.MTKConstants.*;
import com.drararix.schema.metadata.*;
import com.drararix.schema.metadata.Package;
import com.drararix.schema.metadata.DataType;

public class User {
    public User() {}
    public String getName() { return null; }
    public void setName(String name) {}
    public String getProfile() { return null; }
    public void setProfile(String profile) {}
    public boolean hasProfile() { return false; }
    public boolean isDba() { return false; }
    public void setDba(boolean dba) {}
}
