package com.drararix.common;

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

public class MTKConstants {
    public static final char CONST_PRIMARY = '\0';
    public static final char CONST_FOREIGN = '\0';
    public static final char CONST_UNIQUE = '\0';
    public static final char CONST_CHECK = '\0';
    public static enum DATABASE_TYPE {
        ORACLE, SQLSERVER, POSTGRESQL, ENTERPRISEDB, NPS, OFFLINE;
        public String getString() { return null; }
    }
    public static enum TablePartitionType {
        LIST, RANGE, HASH;
    }
    public static enum TABLE_CONSTRAINT_TYPE {
        PRIMARY_KEY, CHECK, FOREIGN_KEY, UNIQUE;
    }
}
