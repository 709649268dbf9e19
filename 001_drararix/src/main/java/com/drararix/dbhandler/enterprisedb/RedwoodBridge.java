package com.drararix.dbhandler.enterprisedb;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns Oracle values into the text PostgreSQL-family servers read: intervals and object type
 * (STRUCT) values.
 */
public class RedwoodBridge {

    /** INTERVAL DAY TO SECOND text, e.g. "+02 03:04:05.000000". */
    private static final Pattern DAY_TO_SECOND = Pattern.compile("\\s*([+-])?(\\d+)\\s+(\\d+:\\d+:\\d+(?:\\.\\d*)?)\\s*");

    /** INTERVAL YEAR TO MONTH text, e.g. "+01-06". */
    private static final Pattern YEAR_TO_MONTH = Pattern.compile("\\s*([+-])?(\\d+)-(\\d+)\\s*");

    /**
     * Oracle interval text in PostgreSQL form: "+02 03:04:05.000000" gives
     * "2 days 03:04:05.000000", "+01-06" gives "1 years 6 mons". A negative Oracle interval
     * negates every part ("-01-06" gives "-1 years -6 mons"). Other text is returned unchanged.
     */
    public static String getPGIntervalString(String oraInterval) {
        if (oraInterval == null)
            return null;
        Matcher m = DAY_TO_SECOND.matcher(oraInterval);
        if (m.matches()) {
            String sign = "-".equals(m.group(1)) ? "-" : "";
            return sign + Long.parseLong(m.group(2)) + " days " + sign + m.group(3);
        }
        m = YEAR_TO_MONTH.matcher(oraInterval);
        if (m.matches()) {
            String sign = "-".equals(m.group(1)) ? "-" : "";
            return sign + Long.parseLong(m.group(2)) + " years " + sign + Long.parseLong(m.group(3)) + " mons";
        }
        return oraInterval;
    }

    /**
     * An object type value (java.sql.Struct) as a PostgreSQL row literal ready for COPY text, e.g.
     * (1,"a b",) for 1, 'a b', NULL. Backslashes, newlines, carriage returns and tabs are escaped
     * for the COPY text format. Other values give their text; null gives null.
     */
    public static String convertToPGObjectTypeFormat(Object struct) {
        String row = toPGRowLiteral(struct);
        if (row == null)
            return null;
        return row.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t");
    }

    /**
     * An object type value as a PostgreSQL row literal: attributes in order, NULL as an empty
     * field, and a value that is empty or holds a comma, quote, parenthesis, backslash or white
     * space in double quotes (quotes and backslashes inside doubled). Nested object values become
     * nested row literals; binary values become \x hex. Null gives null.
     */
    public static String toPGRowLiteral(Object struct) {
        if (struct == null)
            return null;
        try {
            return attributeText(struct);
        } catch (SQLException e) {
            throw new IllegalStateException("Reading an object type value failed: " + e.getMessage(), e);
        }
    }

    private static String attributeText(Object value) throws SQLException {
        if (value instanceof Struct) {
            StringBuilder sb = new StringBuilder("(");
            Object[] attrs = ((Struct) value).getAttributes();
            for (int i = 0; i < attrs.length; i++) {
                if (i > 0)
                    sb.append(',');
                if (attrs[i] != null)
                    sb.append(quoteField(attributeText(attrs[i])));
            }
            return sb.append(')').toString();
        }
        if (value instanceof Clob) {
            Clob c = (Clob) value;
            return c.getSubString(1, (int) c.length());
        }
        byte[] bytes = null;
        if (value instanceof Blob) {
            Blob b = (Blob) value;
            bytes = b.getBytes(1, (int) b.length());
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        }
        if (bytes != null) {
            StringBuilder sb = new StringBuilder("\\x");
            for (byte x : bytes)
                sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
            return sb.toString();
        }
        return value.toString();
    }

    private static String quoteField(String text) {
        boolean quote = text.isEmpty();
        for (int i = 0; i < text.length() && !quote; i++) {
            char c = text.charAt(i);
            quote = c == ',' || c == '"' || c == '(' || c == ')' || c == '\\' || Character.isWhitespace(c);
        }
        if (!quote)
            return text;
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\"\"") + "\"";
    }
}
