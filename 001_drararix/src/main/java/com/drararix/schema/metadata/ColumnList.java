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

public class ColumnList {
    public ColumnList() {}
    public void add(Column column) {}
    public int size() { return 0; }
    public Column get(int index) { return null; }
    public Column get(String columnName) { return null; }
}
