package com.drararix.commons.db;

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

public class DBUtils {
    public static String quoteIdentifier(String name) { return null; }
    public static String[] split(String str, char delimiter, char quote) { return null; }
    public static boolean isEDB84OrGreater(Connection conn) throws SQLException { return false; }
}
