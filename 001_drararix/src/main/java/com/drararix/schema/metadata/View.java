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

public class View extends com.drararix.schema.metadata.DBObject {
    public View() {}
    public View(String viewName, String schemaName) {}
    public String getName() { return null; }
    public DBObject getParent() { return null; }
    public String getSchema() { return null; }
    public void setSQL(String sql) {}
    public void setColumnAliasList(String list) {}
}
