/*
 * Defines a custom log4j level named SQL with value 4990; both toLevel overloads ignore their
 * arguments and always return that level.
 */
package com.drararix.common;

import org.apache.log4j.Level;

public class SQLLevel extends org.apache.log4j.Level {
    public static final SQLLevel SQL = new SQLLevel(4990,"SQL",0);

    public SQLLevel(int level, String levelStr, int syslogEquivalent) {
        super(level, levelStr, syslogEquivalent);
    }

    public static SQLLevel toLevel(int val, Level defaultLevel) {
        return SQL;
    }
    public static SQLLevel toLevel(String sArg, Level defaultLevel) {
        return SQL;
    }
}
