// Stand-in for the SQL Server metadata functions (OBJECT_ID, OBJECT_NAME, ...) used for tests and tries; not the real SQL Server.
package com.drararix.stubs;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Static methods behind the H2 aliases in stubs/sqlserver/sqlserver-standin.sql.
 * They read the stand-in catalog tables in schema sys; H2 passes the calling session's connection.
 * Name comparisons follow the sys name columns, which are case-insensitive.
 */
public class SqlServerCatalogFunctions
{
    public static String dbName(Connection conn) throws SQLException
    {
        return conn.getCatalog();
    }

    // OBJECT_ID('[schema].[name]'), 'schema.name' or 'name' (schema dbo)
    public static Integer objectId(Connection conn, String name) throws SQLException
    {
        if (name == null)
            return null;

        String[] parts = name.split("\\.");
        String objectName = unbracket(parts[parts.length - 1]);
        String schemaName = parts.length > 1 ? unbracket(parts[parts.length - 2]) : "dbo";

        return toInteger(first(conn, "SELECT o.object_id FROM sys.objects o JOIN sys.schemas s ON s.schema_id = o.schema_id "
            + "WHERE s.name = ? AND o.name = ?", schemaName, objectName));
    }

    public static String objectName(Connection conn, Integer objectId) throws SQLException
    {
        return (String) first(conn, "SELECT name FROM sys.objects WHERE object_id = ?", objectId);
    }

    public static Integer schemaId(Connection conn, String schemaName) throws SQLException
    {
        return toInteger(first(conn, "SELECT schema_id FROM sys.schemas WHERE name = ?", schemaName));
    }

    public static String schemaName(Connection conn, Integer schemaId) throws SQLException
    {
        return (String) first(conn, "SELECT name FROM sys.schemas WHERE schema_id = ?", schemaId);
    }

    public static String colName(Connection conn, Integer objectId, Integer columnId) throws SQLException
    {
        return (String) first(conn, "SELECT name FROM sys.columns WHERE object_id = ? AND column_id = ?", objectId, columnId);
    }

    // The trigger properties only; NULL for other objects and properties, as on SQL Server.
    public static Integer objectProperty(Connection conn, Integer objectId, String property) throws SQLException
    {
        if ("ExecIsTriggerDisabled".equalsIgnoreCase(property))
            return toInteger(first(conn, "SELECT is_disabled FROM sys.triggers WHERE object_id = ?", objectId));
        if ("ExecIsInsteadOfTrigger".equalsIgnoreCase(property))
            return toInteger(first(conn, "SELECT is_instead_of_trigger FROM sys.triggers WHERE object_id = ?", objectId));

        String event = null;

        if ("ExecIsInsertTrigger".equalsIgnoreCase(property))
            event = "INSERT";
        else if ("ExecIsUpdateTrigger".equalsIgnoreCase(property))
            event = "UPDATE";
        else if ("ExecIsDeleteTrigger".equalsIgnoreCase(property))
            event = "DELETE";
        else
            return null;

        return toInteger(first(conn, "SELECT CASE WHEN EXISTS (SELECT 1 FROM sys.trigger_events e WHERE e.object_id = t.object_id "
            + "AND e.type_desc = ?) THEN 1 ELSE 0 END FROM sys.triggers t WHERE t.object_id = ?", event, objectId));
    }

    private static String unbracket(String name)
    {
        name = name.trim();

        if (name.startsWith("[") && name.endsWith("]"))
            name = name.substring(1, name.length() - 1);

        return name;
    }

    private static Integer toInteger(Object value)
    {
        return value == null ? null : ((Number) value).intValue();
    }

    // First column of the first row, or null
    private static Object first(Connection conn, String sql, Object... params) throws SQLException
    {
        try (PreparedStatement ps = conn.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);

            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getObject(1) : null;
            }
        }
    }
}
