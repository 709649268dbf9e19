package com.drararix.common;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * A database connection of the toolkit.
 */
public interface IMTKConnection {

    /** The JDBC connection itself (the driver's own class, not a proxy). */
    Connection getConnection();

    void setAutoCommit(boolean autoCommit) throws SQLException;

    /** The server version as major.minor, e.g. 9.1 or 15.4; 0 when it cannot be read. */
    float getDatabaseProductVersionMojarMinor();
}
