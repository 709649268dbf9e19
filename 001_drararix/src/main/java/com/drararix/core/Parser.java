package com.drararix.core;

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

public class Parser {
    public static int parseDoubleQuotes(char[] query, int offset) { return 0; }
    public static int parseSingleQuotes(char[] query, int offset, boolean standardConformingStrings) { return 0; }
    public static int parseLineComment(char[] query, int offset) { return 0; }
    public static int parseBlockComment(char[] query, int offset) { return 0; }
}
