// Stand-in for the SQL Server JDBC driver used for tests and tries; not the real SQL Server driver.
package com.drararix.stubs;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

/**
 * URL: jdbc:sqlserver-standin:&lt;H2 URL without "jdbc:h2:"&gt;[;SCRIPT=&lt;file&gt;], for example
 * jdbc:sqlserver-standin:mem:shop;MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE;SCHEMA_SEARCH_PATH=sys;DB_CLOSE_DELAY=-1;SCRIPT=stubs/sqlserver/sqlserver-standin.sql
 * Every call goes to H2; DatabaseMetaData reports SQL Server 2019 (version 15), so callers take their 2005+ catalog branch.
 * SCRIPT is not an H2 setting: that script runs once, on the first connection that finds no sys schema in the database.
 */
public class SqlServerStandInDriver implements Driver
{
    public static final String URL_PREFIX = "jdbc:sqlserver-standin:";

    static
    {
        try
        {
            DriverManager.registerDriver(new SqlServerStandInDriver());
        }
        catch (SQLException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException
    {
        if (!acceptsURL(url))
            return null;

        String script = null;
        List<String> h2Parts = new ArrayList<String>();

        for (String part : url.substring(URL_PREFIX.length()).split(";"))
        {
            if (part.regionMatches(true, 0, "SCRIPT=", 0, 7))
                script = part.substring(7);
            else
                h2Parts.add(part);
        }

        Connection conn = new org.h2.Driver().connect("jdbc:h2:" + String.join(";", h2Parts), info);

        if (script != null)
            runScriptOnce(conn, script);

        return wrap(conn);
    }

    private static synchronized void runScriptOnce(Connection conn, String script) throws SQLException
    {
        try (ResultSet rs = conn.getMetaData().getSchemas())
        {
            while (rs.next())
            {
                if (rs.getString("TABLE_SCHEM").equalsIgnoreCase("sys"))
                    return;
            }
        }

        try (Reader in = new FileReader(script, StandardCharsets.UTF_8))
        {
            RunScript.execute(conn, in);
        }
        catch (IOException e)
        {
            throw new SQLException("Cannot read " + script, e);
        }
    }

    private static Connection wrap(Connection conn)
    {
        return (Connection) Proxy.newProxyInstance(SqlServerStandInDriver.class.getClassLoader(),
            new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                if (method.getName().equals("getMetaData"))
                    return wrap((DatabaseMetaData) call(conn, method, args), (Connection) proxy);

                return call(conn, method, args);
            });
    }

    private static DatabaseMetaData wrap(DatabaseMetaData metaData, Connection proxyConn)
    {
        return (DatabaseMetaData) Proxy.newProxyInstance(SqlServerStandInDriver.class.getClassLoader(),
            new Class<?>[] {DatabaseMetaData.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                // These are fixed values in this stub, whatever H2 is. The real SQL Server driver
                // reports the product version of the server it is connected to.
                case "getDatabaseProductName":
                    return "Microsoft SQL Server";
                case "getDatabaseProductVersion":
                    return "15.00.2000";
                case "getDatabaseMajorVersion":
                    return 15;
                case "getDatabaseMinorVersion":
                    return 0;
                case "getConnection":
                    return proxyConn;
                default:
                    return call(metaData, method, args);
                }
            });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable
    {
        try
        {
            return method.invoke(target, args);
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause();
        }
    }

    @Override
    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        // Empty in this stub; the real driver lists the connection properties it supports.
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion()
    {
        return 1;
    }

    @Override
    public int getMinorVersion()
    {
        return 0;
    }

    @Override
    public boolean jdbcCompliant()
    {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException
    {
        // Throws in this stub; the real driver returns its parent java.util.logging logger.
        throw new SQLFeatureNotSupportedException();
    }
}
