package com.drararix;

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

public class Utility {
    public static org.apache.log4j.Logger getLogger() { return null; }
    public static void logBadSQL(MTKException e) {}
    public static String[] parseOracleURL(String url) { return null; }
    public static String bytesToHexString(Blob b) throws SQLException { return null; }
    public static boolean isValidOracleIdentifier(String name) { return false; }
    public static boolean isValidEDBIdentifier(String name) { return false; }
    public static boolean hasValidEDBIdentifierPattern(String name) { return false; }
    public static boolean isOraSQLReservedWords(String word) { return false; }
    public static String removeEnclosingQuotes(String name) { return null; }
}
