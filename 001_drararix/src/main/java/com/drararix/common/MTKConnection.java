/*
 * Opens one JDBC connection through DriverManager in the constructor and hands it to callers, with
 * auto-commit control and a server version reading built on it.
 */
package com.drararix.common;

import com.drararix.MTKException;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A JDBC connection opened through DriverManager.
 */
public class MTKConnection implements IMTKConnection {

    private final Connection conn;

    public MTKConnection(String url, String user, String password) throws MTKException {
        try {
            conn = DriverManager.getConnection(url, user, password);
        } catch (SQLException e) {
            // A failed connect becomes an MTKException whose message names the URL and user, with
            // the SQLException kept as its cause.
            throw new MTKException("MTKConnection()", null,
                    "Cannot connect to " + url + " as " + user + ": " + e.getMessage(), e);
        }
    }

    public Connection getConnection() {
        return conn;
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        conn.setAutoCommit(autoCommit);
    }

    public float getDatabaseProductVersionMojarMinor() {
        try {
            DatabaseMetaData md = conn.getMetaData();
            // Major 15 and minor 4 give the text 15.4 and the float 15.4; any metadata or parsing
            // failure returns 0 instead.
            return Float.parseFloat(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
        } catch (SQLException | RuntimeException e) {
            return 0f;
        }
    }
}
