package com.drararix.schema.metadata;

import com.drararix.MTKException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A table column (or a column reference of a constraint or index). The name is kept as the reader
 * gives it; getName() double-quotes it when the reader marked it case-sensitive and did not quote
 * it itself (SQL Server), so the DDL and the constraint and index scripts write the same name.
 */
public class Column {

    /**
     * The kind of data, which decides how the data paths read and write a value. OTHER is a type
     * the COPY path has no case for (Oracle object types, SDO_GEOMETRY, txid_snapshot, ...); MTKData
     * handles or rejects those in its default branch.
     */
    public static enum DataType {
        VARCHAR, NVARCHAR, TEXT, JSON, JSONB, XML, ROWID, NAME, BOOLEAN, INTEGER, NUMERIC, FLOAT, BINARY_FLOAT,
        SMALLSERIAL, SERIAL, BIGSERIAL, OID, TIME, DATE, TIMESTAMP, INTERVAL, MONEY, BYTEA, ARRAY, GEOMETRIC,
        NETWORKADDRESS, USERDEFINED, RANGE_TYPES, LSN, GUID, TS_TYPES, BITSTRING, OTHER
    }

    /** Source type names (upper case, sizes removed) by data type. */
    private static final Map<String, DataType> TYPES = new HashMap<String, DataType>();

    static {
        put(DataType.VARCHAR, "VARCHAR2", "VARCHAR", "CHARACTER VARYING", "CHAR VARYING", "CHAR", "CHARACTER", "BPCHAR",
                "\"CHAR\"");
        put(DataType.NVARCHAR, "NVARCHAR2", "NVARCHAR", "NCHAR", "NCHAR VARYING", "NATIONAL CHARACTER",
                "NATIONAL CHARACTER VARYING", "NATIONAL CHAR", "NATIONAL CHAR VARYING", "SYSNAME");
        put(DataType.TEXT, "TEXT", "NTEXT", "CLOB", "NCLOB", "LONG", "CITEXT");
        put(DataType.JSON, "JSON");
        put(DataType.JSONB, "JSONB");
        put(DataType.XML, "XML", "XMLTYPE");
        put(DataType.ROWID, "ROWID", "UROWID");
        put(DataType.NAME, "NAME");
        put(DataType.BOOLEAN, "BOOLEAN", "BOOL");
        put(DataType.INTEGER, "INTEGER", "INT", "INT2", "INT4", "INT8", "SMALLINT", "BIGINT", "TINYINT");
        put(DataType.NUMERIC, "NUMBER", "NUMERIC", "DECIMAL", "DEC", "REAL", "FLOAT4");
        put(DataType.FLOAT, "FLOAT", "DOUBLE PRECISION", "DOUBLE", "FLOAT8", "BINARY_DOUBLE");
        put(DataType.BINARY_FLOAT, "BINARY_FLOAT");
        put(DataType.SMALLSERIAL, "SMALLSERIAL", "SERIAL2");
        put(DataType.SERIAL, "SERIAL", "SERIAL4");
        put(DataType.BIGSERIAL, "BIGSERIAL", "SERIAL8");
        put(DataType.OID, "OID");
        put(DataType.TIME, "TIME", "TIME WITHOUT TIME ZONE", "TIME WITH TIME ZONE", "TIMETZ");
        put(DataType.DATE, "DATE");
        put(DataType.TIMESTAMP, "TIMESTAMP", "TIMESTAMP WITHOUT TIME ZONE", "TIMESTAMP WITH TIME ZONE",
                "TIMESTAMP WITH LOCAL TIME ZONE", "TIMESTAMPTZ", "DATETIME", "DATETIME2", "SMALLDATETIME", "DATETIMEOFFSET");
        put(DataType.MONEY, "MONEY", "SMALLMONEY");
        put(DataType.BYTEA, "BYTEA", "BLOB", "RAW", "LONG RAW", "BFILE", "BINARY", "VARBINARY", "IMAGE", "ROWVERSION");
        put(DataType.ARRAY, "ARRAY");
        put(DataType.GEOMETRIC, "POINT", "LINE", "LSEG", "BOX", "PATH", "POLYGON", "CIRCLE");
        put(DataType.NETWORKADDRESS, "INET", "CIDR", "MACADDR", "MACADDR8");
        put(DataType.USERDEFINED, "USER-DEFINED");
        put(DataType.RANGE_TYPES, "INT4RANGE", "INT8RANGE", "NUMRANGE", "TSRANGE", "TSTZRANGE", "DATERANGE",
                "INT4MULTIRANGE", "INT8MULTIRANGE", "NUMMULTIRANGE", "TSMULTIRANGE", "TSTZMULTIRANGE", "DATEMULTIRANGE");
        put(DataType.LSN, "PG_LSN");
        put(DataType.GUID, "UNIQUEIDENTIFIER", "UUID");
        put(DataType.TS_TYPES, "TSVECTOR", "TSQUERY");
        put(DataType.BITSTRING, "BIT", "BIT VARYING", "VARBIT");
        put(DataType.OTHER, "SDO_GEOMETRY", "ANYDATA", "TXID_SNAPSHOT", "SQL_VARIANT", "HIERARCHYID", "GEOMETRY", "GEOGRAPHY");
    }

    private static final Set<String> EXACT_NUMBERS = new HashSet<String>(Arrays.asList("NUMBER", "NUMERIC", "DECIMAL", "DEC"));
    private static final Set<String> WHOLE_NUMBERS = new HashSet<String>(Arrays.asList("INTEGER", "INT", "INT2", "INT4",
            "INT8", "SMALLINT", "BIGINT", "TINYINT", "SMALLSERIAL", "SERIAL2", "SERIAL", "SERIAL4", "BIGSERIAL", "SERIAL8"));
    private static final Set<String> CHAR_LOBS = new HashSet<String>(Arrays.asList("CLOB", "NCLOB", "LONG"));

    private static void put(DataType type, String... names) {
        for (String name : names)
            TYPES.put(name, type);
    }

    private Table table = null;
    private final String name;
    private String dataTypeString = null;
    private DataType dataType = null;
    private String exDataType = null;
    private int length = 0;
    private int precision = 0;
    private int scale = 0;
    private boolean nullable = true;
    private boolean caseSensitive = false;
    private String defaultClause = null;
    private String comments = null;
    private int storageSize = 0;
    private DataType targetDBCustomDataType = null;

    public Column(String name) {
        this.name = name;
    }

    public Column(Table table, String name) {
        this.table = table;
        this.name = name;
    }

    /**
     * The data type for a source type name, in any case, with or without sizes: e.g. VARCHAR2,
     * TIMESTAMP(6) WITH TIME ZONE, INTERVAL DAY(2) TO SECOND(6), nvarchar, INT identity, double
     * precision, integer[]. Throws MTKException for a name it does not know (user-defined types).
     */
    public static DataType getDataType(String typeName) throws MTKException {
        String base = baseName(typeName);
        if (base.endsWith("[]") || base.startsWith("_"))
            return DataType.ARRAY;
        if (base.startsWith("INTERVAL"))
            return DataType.INTERVAL;
        DataType type = TYPES.get(base);
        if (type == null)
            throw new MTKException("Unknown data type: " + typeName);
        return type;
    }

    /** Upper case, sizes "(..)" and a SQL Server " identity" suffix removed, blanks collapsed. */
    private static String baseName(String typeName) {
        if (typeName == null)
            return "";
        String base = typeName.toUpperCase().replaceAll("\\([^)]*\\)", " ").replaceAll("\\s+", " ").trim();
        return base.endsWith(" IDENTITY") ? base.substring(0, base.length() - " IDENTITY".length()) : base;
    }

    /**
     * Sets the column's details as the source reads them.
     * @param dataType source type name (the type text the transforms write)
     * @param length character length (or size)
     * @param precision numeric precision, 0 when none
     * @param scale numeric scale
     * @param nullable Y/YES when nulls are allowed (N/NO otherwise; null means allowed)
     * @param caseSensitive the name needs double quotes on the target
     * @param defaultClause default expression, null when none
     * @param comments column comment, null when none
     * @param exDataType extended type name (e.g. BYTEA[] for an array); null to derive it from dataType
     */
    public void addDetail(String dataType, int length, int precision, int scale, String nullable, boolean caseSensitive,
                          String defaultClause, String comments, String exDataType) {
        this.dataTypeString = dataType != null ? dataType.trim() : null;
        this.length = length;
        this.precision = precision;
        this.scale = scale;
        this.nullable = nullable == null || nullable.trim().toUpperCase().startsWith("Y");
        this.caseSensitive = caseSensitive;
        this.defaultClause = defaultClause;
        this.comments = comments;
        this.exDataType = exDataType;
        this.storageSize = Math.max(length, 0);
        try {
            this.dataType = getDataType(dataTypeString);
        } catch (MTKException e) {
            // a user-defined type: Oracle reports object type names in upper case (read as STRUCT
            // by the data path), PostgreSQL enum/composite/domain names in lower case (read as text)
            this.dataType = dataTypeString != null && dataTypeString.equals(dataTypeString.toUpperCase())
                    ? DataType.OTHER : DataType.USERDEFINED;
        }
        if (this.dataType == DataType.NUMERIC && EXACT_NUMBERS.contains(baseName(dataTypeString)) && precision > 0 && scale == 0)
            this.dataType = DataType.INTEGER;       // NUMBER(p,0): a whole number read as long up to 18 digits
        else if ((this.dataType == DataType.VARCHAR || this.dataType == DataType.NVARCHAR) && length <= 0)
            this.dataType = DataType.TEXT;          // no length (PostgreSQL varchar, SQL Server varchar(max))
    }

    /** The name as scripts write it: double-quoted when case-sensitive. */
    public String getName() {
        return caseSensitive && !Table.isQuoted(name) ? Table.quote(name) : name;
    }

    /** The name without quotes, as the source dictionary stores it. */
    public String getRawName() {
        return Table.unquote(name);
    }

    public String getTableName() {
        return table != null ? table.getName() : null;
    }

    public DataType getDataType() {
        return dataType;
    }

    /** The source type text as the reader gave it, e.g. VARCHAR2 or TIMESTAMP(6). */
    public String getDataTypeString() {
        return dataTypeString;
    }

    /** The extended type name in upper case, e.g. BYTEA[] for a PostgreSQL bytea array. */
    public String getExDataType() {
        if (exDataType != null)
            return exDataType;
        if (dataTypeString == null)
            return "";
        return dataTypeString.startsWith("_") ? dataTypeString.substring(1).toUpperCase() + "[]" : dataTypeString.toUpperCase();
    }

    public String getDefaultClause() {
        return defaultClause;
    }

    public String getComments() {
        return comments;
    }

    public int getLength() {
        return length;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    /** The longest value length seen (starts at the declared length). */
    public int getStorageSize() {
        return storageSize;
    }

    public void setStorageSize(int size) {
        storageSize = size;
    }

    /** The type a user mapping gives the target column (BOOLEAN for a number read as true/false); null when none. */
    public DataType getTargetDBCustomDataType() {
        return targetDBCustomDataType;
    }

    public void setTargetDBCustomDataType(DataType type) {
        targetDBCustomDataType = type;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean cs) {
        caseSensitive = cs;
    }

    public boolean isNullable() {
        return nullable;
    }

    /** REAL / FLOAT4 (read as float). */
    public boolean isReal() {
        String base = baseName(dataTypeString);
        return base.equals("REAL") || base.equals("FLOAT4");
    }

    public boolean isDouble() {
        String base = baseName(dataTypeString);
        return base.equals("DOUBLE PRECISION") || base.equals("DOUBLE") || base.equals("FLOAT8") || base.equals("BINARY_DOUBLE");
    }

    public boolean isBinaryFloat() {
        return baseName(dataTypeString).equals("BINARY_FLOAT");
    }

    /** An integer type that takes no precision (INT, BIGINT, SERIAL, ...), unlike NUMBER(p,0). */
    public boolean isWholeNumberType() {
        return WHOLE_NUMBERS.contains(baseName(dataTypeString));
    }

    /** NUMBER, NUMERIC, DECIMAL or DEC (with or without scale). */
    public boolean isNumeric() {
        return EXACT_NUMBERS.contains(baseName(dataTypeString));
    }

    public boolean isVarchar() {
        return dataType == DataType.VARCHAR;
    }

    public boolean isText() {
        return dataType == DataType.TEXT;
    }

    public boolean isTimeStamp() {
        return dataType == DataType.TIMESTAMP;
    }

    public boolean isInterval() {
        return dataType == DataType.INTERVAL;
    }

    public boolean isRowID() {
        return dataType == DataType.ROWID;
    }

    /** Binary data (BYTEA, BLOB, RAW, VARBINARY, ...) or a character LOB (CLOB, NCLOB, LONG). */
    public boolean isLargeObject() {
        return dataType == DataType.BYTEA || CHAR_LOBS.contains(baseName(dataTypeString));
    }
}
