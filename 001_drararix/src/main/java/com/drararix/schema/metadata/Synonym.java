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

public class Synonym {
    public Synonym(String schemaName) {}
    public String getSchema() { return null; }
    public String getSynname() { return null; }
    public void setSynname(String name) {}
    public String getSynobjname() { return null; }
    public void setSynobjname(String name) {}
    public String getSynObjSchema() { return null; }
    public void setSynObjSchema(String schema) {}
    public String getDblink() { return null; }
    public void setDblink(String link) {}
    public void setSynowner(String owner) {}
    public void setTable_owner(String owner) {}
}
