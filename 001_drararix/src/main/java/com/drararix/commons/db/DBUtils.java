package com.drararix.commons.db;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Helpers for PostgreSQL-family SQL text and servers.
 */
public class DBUtils {

    /** PostgreSQL's reserved key words (pg_get_keywords() categories R and T). */
    private static final Set<String> RESERVED_WORDS = new HashSet<String>(Arrays.asList(
        "ALL", "ANALYSE", "ANALYZE", "AND", "ANY", "ARRAY", "AS", "ASC", "ASYMMETRIC",
        "AUTHORIZATION", "BINARY", "BOTH", "CASE", "CAST", "CHECK", "COLLATE", "COLLATION", "COLUMN",
        "CONCURRENTLY", "CONSTRAINT", "CREATE", "CROSS", "CURRENT_CATALOG", "CURRENT_DATE",
        "CURRENT_ROLE", "CURRENT_SCHEMA", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRENT_USER",
        "DEFAULT", "DEFERRABLE", "DESC", "DISTINCT", "DO", "ELSE", "END", "EXCEPT", "FALSE", "FETCH",
        "FOR", "FOREIGN", "FREEZE", "FROM", "FULL", "GRANT", "GROUP", "HAVING", "ILIKE", "IN",
        "INITIALLY", "INNER", "INTERSECT", "INTO", "IS", "ISNULL", "JOIN", "LATERAL", "LEADING",
        "LEFT", "LIKE", "LIMIT", "LOCALTIME", "LOCALTIMESTAMP", "NATURAL", "NOT", "NOTNULL", "NULL",
        "OFFSET", "ON", "ONLY", "OR", "ORDER", "OUTER", "OVERLAPS", "PLACING", "PRIMARY",
        "REFERENCES", "RETURNING", "RIGHT", "SELECT", "SESSION_USER", "SIMILAR", "SOME", "SYMMETRIC",
        "SYSTEM_USER", "TABLE", "TABLESAMPLE", "THEN", "TO", "TRAILING", "TRUE", "UNION", "UNIQUE",
        "USER", "USING", "VARIADIC", "VERBOSE", "WHEN", "WHERE", "WINDOW", "WITH"));

    /** True for a PostgreSQL reserved key word (any case). */
    public static boolean isReservedWord(String word) {
        return word != null && RESERVED_WORDS.contains(word.toUpperCase());
    }

    /**
     * The name as a PostgreSQL identifier: unchanged when it is a lower-case simple identifier
     * that is not a reserved word, otherwise double-quoted with embedded quotes doubled.
     */
    public static String quoteIdentifier(String name) {
        if (name == null)
            return null;
        if (name.matches("[a-z_][a-z0-9_$]*") && !isReservedWord(name))
            return name;
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Splits str at every delimiter that is not inside a quoted part (a doubled quote inside
     * one stays part of it). The parts keep their quotes and are trimmed, e.g.
     * "'a,b'::text, 1" gives ['a,b'::text] and [1].
     */
    public static String[] split(String str, char delimiter, char quote) {
        if (str == null)
            return null;
        List<String> parts = new ArrayList<String>();
        boolean inQuotes = false;
        int start = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == quote) {
                inQuotes = !inQuotes;
            } else if (c == delimiter && !inQuotes) {
                parts.add(str.substring(start, i).trim());
                start = i + 1;
            }
        }
        parts.add(str.substring(start).trim());
        return parts.toArray(new String[0]);
    }

    /**
     * True when the server is an EnterpriseDB server of version 8.4 or later: the driver's
     * product name or the server's version() text names EnterpriseDB. A PostgreSQL server gives
     * false.
     */
    public static boolean isEDB84OrGreater(Connection conn) throws SQLException {
        DatabaseMetaData md = conn.getMetaData();
        String product = md.getDatabaseProductName();
        boolean edb = product != null && product.toLowerCase().contains("enterprisedb");
        if (!edb) {
            // unqualified, so the function is looked up through the search path
            try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery("SELECT version()")) {
                edb = rs.next() && rs.getString(1) != null && rs.getString(1).toLowerCase().contains("enterprisedb");
            }
        }
        if (!edb)
            return false;
        int major = md.getDatabaseMajorVersion();
        return major > 8 || (major == 8 && md.getDatabaseMinorVersion() >= 4);
    }
}
