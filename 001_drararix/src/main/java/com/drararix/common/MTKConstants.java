package com.drararix.common;

/**
 * Constants shared by the toolkit: database kinds, partition kinds and constraint kinds.
 */
public class MTKConstants {

    /** Constraint type codes as Constraint.getType() returns them. */
    public static final char CONST_PRIMARY = 'P';
    public static final char CONST_FOREIGN = 'R';
    public static final char CONST_UNIQUE = 'U';
    public static final char CONST_CHECK = 'C';

    public static enum DATABASE_TYPE {
        ORACLE("oracle", "Oracle"),
        SQLSERVER("sqlserver", "SQL Server"),
        POSTGRESQL("postgresql", "PostgreSQL"),
        ENTERPRISEDB("enterprisedb", "EnterpriseDB"),
        NPS("nps", "NPS"),
        OFFLINE("offline", "Offline");

        private final String word;
        private final String displayName;

        DATABASE_TYPE(String word, String displayName) {
            this.word = word;
            this.displayName = displayName;
        }

        /** The display name, e.g. "SQL Server". */
        public String getString() {
            return displayName;
        }

        /**
         * The type named by a command-line word (oracle, sqlserver, postgresql, enterprisedb, nps,
         * offline; any case); null when the word is unknown or null.
         */
        public static DATABASE_TYPE fromString(String s) {
            if (s == null)
                return null;
            for (DATABASE_TYPE type : values()) {
                if (type.word.equalsIgnoreCase(s.trim()))
                    return type;
            }
            return null;
        }
    }

    public static enum TablePartitionType {
        LIST, RANGE, HASH
    }

    public static enum TABLE_CONSTRAINT_TYPE {
        PRIMARY_KEY, CHECK, FOREIGN_KEY, UNIQUE
    }
}
