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

public class DBLink {
    public DBLink() {}
    public void setOwner(String owner) {}
    public void setName(String name) {}
    public void setUserName(String userName) {}
    public void setHost(String host) {}
}
