package com.drararix;

import com.drararix.commons.db.DBUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * Static helpers: the toolkit logger, Oracle URL parsing, hex encoding and identifier checks.
 */
public class Utility {

    private static final Logger LOGGER = initLogger();

    /** A simple (unquoted) Oracle identifier; case is checked by the callers. */
    private static final Pattern ORACLE_IDENTIFIER = Pattern.compile("[A-Za-z][A-Za-z0-9_$#]{0,127}");

    /** A PostgreSQL identifier that needs no quotes apart from case folding. */
    private static final Pattern EDB_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_$]{0,62}");

    /** Oracle SQL reserved words (they cannot be used as unquoted identifiers). */
    private static final Set<String> ORACLE_RESERVED_WORDS = new HashSet<String>(Arrays.asList(
        "ACCESS", "ADD", "ALL", "ALTER", "AND", "ANY", "AS", "ASC", "AUDIT", "BETWEEN", "BY",
        "CHAR", "CHECK", "CLUSTER", "COLUMN", "COLUMN_VALUE", "COMMENT", "COMPRESS", "CONNECT",
        "CREATE", "CURRENT", "DATE", "DECIMAL", "DEFAULT", "DELETE", "DESC", "DISTINCT", "DROP",
        "ELSE", "EXCLUSIVE", "EXISTS", "FILE", "FLOAT", "FOR", "FROM", "GRANT", "GROUP", "HAVING",
        "IDENTIFIED", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INSERT", "INTEGER",
        "INTERSECT", "INTO", "IS", "LEVEL", "LIKE", "LOCK", "LONG", "MAXEXTENTS", "MINUS",
        "MLSLABEL", "MODE", "MODIFY", "NESTED_TABLE_ID", "NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT",
        "NULL", "NUMBER", "OF", "OFFLINE", "ON", "ONLINE", "OPTION", "OR", "ORDER", "PCTFREE",
        "PRIOR", "PUBLIC", "RAW", "RENAME", "RESOURCE", "REVOKE", "ROW", "ROWID", "ROWNUM", "ROWS",
        "SELECT", "SESSION", "SET", "SHARE", "SIZE", "SMALLINT", "START", "SUCCESSFUL", "SYNONYM",
        "SYSDATE", "TABLE", "THEN", "TO", "TRIGGER", "UID", "UNION", "UNIQUE", "UPDATE", "USER",
        "VALIDATE", "VALUES", "VARCHAR", "VARCHAR2", "VIEW", "WHENEVER", "WHERE", "WITH"));

    private static Logger initLogger() {
        // log4j reads log4j.properties from the classpath on first use; without any
        // configuration, messages still go to the console.
        if (!Logger.getRootLogger().getAllAppenders().hasMoreElements())
            BasicConfigurator.configure();
        return Logger.getLogger("com.drararix");
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    /**
     * Logs where a statement failed and what the database said: the exception's location, key and
     * message, then the SQL state and text of every SQLException behind it.
     */
    public static void logBadSQL(MTKException e) {
        StringBuilder sb = new StringBuilder("Failed statement");
        if (e.getLocation() != null)
            sb.append(" in ").append(e.getLocation());
        if (e.getKey() != null)
            sb.append(" [").append(e.getKey()).append(']');
        LOGGER.error(sb.append(": ").append(e.getMessage()).toString());
        for (Throwable t = e.getCause(); t != null && t != t.getCause(); t = t.getCause()) {
            if (t instanceof SQLException) {
                for (SQLException s = (SQLException) t; s != null; s = s.getNextException())
                    LOGGER.error("SQL state " + s.getSQLState() + ": " + s.getMessage());
            } else if (t.getMessage() != null) {
                LOGGER.error("Cause: " + t.getMessage());
            }
        }
    }

    /**
     * Splits an Oracle JDBC URL into {host, port, SID or service name}. Accepted forms (after the
     * '@'): host:port:SID, host:port/service, //host:port/service, host/service (port 1521), and
     * a (DESCRIPTION=...) connect descriptor with HOST, PORT and SERVICE_NAME or SID.
     */
    public static String[] parseOracleURL(String url) {
        int at = url == null ? -1 : url.lastIndexOf('@');
        if (at < 0)
            throw new IllegalArgumentException("Not an Oracle JDBC URL (no '@'): " + url);
        String rest = url.substring(at + 1).trim();
        if (rest.startsWith("(")) {
            String host = descriptorValue(rest, "HOST");
            String port = descriptorValue(rest, "PORT");
            String service = descriptorValue(rest, "SERVICE_NAME");
            if (service == null)
                service = descriptorValue(rest, "SID");
            if (host == null || service == null)
                throw new IllegalArgumentException("No HOST or SERVICE_NAME/SID in the Oracle URL: " + url);
            return new String[] { host, port == null ? "1521" : port, service };
        }
        if (rest.startsWith("//"))
            rest = rest.substring(2);
        if (rest.indexOf('?') >= 0)
            rest = rest.substring(0, rest.indexOf('?'));
        Matcher m = Pattern.compile("([^:/]+)(?::(\\d+))?[:/](.+)").matcher(rest);
        if (!m.matches())
            throw new IllegalArgumentException("Unrecognised Oracle JDBC URL: " + url);
        return new String[] { m.group(1), m.group(2) == null ? "1521" : m.group(2), m.group(3) };
    }

    private static String descriptorValue(String descriptor, String name) {
        Matcher m = Pattern.compile("\\(\\s*" + name + "\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE)
                .matcher(descriptor);
        return m.find() ? m.group(1) : null;
    }

    /** The BLOB's bytes as lower-case hex digits, e.g. "0aff"; null for a null BLOB. */
    public static String bytesToHexString(Blob b) throws SQLException {
        if (b == null)
            return null;
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[8192];
        try (InputStream in = b.getBinaryStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++)
                    sb.append(Character.forDigit((buf[i] >> 4) & 0xf, 16)).append(Character.forDigit(buf[i] & 0xf, 16));
            }
        } catch (IOException e) {
            throw new SQLException("Reading the BLOB failed: " + e.getMessage(), e);
        }
        return sb.toString();
    }

    /**
     * True for a name Oracle accepts without quotes: a letter, then letters, digits, '_', '$' or
     * '#', at most 128 characters. Case is not checked.
     */
    public static boolean isValidOracleIdentifier(String name) {
        return name != null && ORACLE_IDENTIFIER.matcher(name).matches();
    }

    /**
     * True for a name PostgreSQL/EDB accepts without quotes (see hasValidEDBIdentifierPattern)
     * that is also not a reserved key word.
     */
    public static boolean isValidEDBIdentifier(String name) {
        return hasValidEDBIdentifierPattern(name) && !DBUtils.isReservedWord(name);
    }

    /**
     * True when the name has the form of an unquoted PostgreSQL/EDB identifier: a letter or '_',
     * then letters, digits, '_' or '$', at most 63 characters. Case is not checked (the server
     * folds it) and key words are not checked.
     */
    public static boolean hasValidEDBIdentifierPattern(String name) {
        return name != null && EDB_IDENTIFIER.matcher(name).matches();
    }

    /** True for an Oracle SQL reserved word (any case). */
    public static boolean isOraSQLReservedWords(String word) {
        return word != null && ORACLE_RESERVED_WORDS.contains(word.toUpperCase());
    }

    /** "EMP" (with the double quotes) gives EMP; any other text is returned unchanged. */
    public static String removeEnclosingQuotes(String name) {
        if (name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\""))
            return name.substring(1, name.length() - 1);
        return name;
    }
}
