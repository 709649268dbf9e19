package com.drararix.dbhandler.enterprisedb;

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

public class RedwoodBridge {
    public static String getPGIntervalString(String oraInterval) { return null; }
    public static String convertToPGObjectTypeFormat(Object struct) { return null; }
}
