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

public interface IMTKConnection {
    public abstract Connection getConnection();
    public abstract void setAutoCommit(boolean autoCommit) throws SQLException;
    public abstract float getDatabaseProductVersionMojarMinor();
}
