package com.drararix.schema.metadata;

// SKELETON (generated, to be replaced)
import java.sql.*;
import java.util.*;
import java.io.*;
import com.drararix.*;
import com.drararix.common.*;
import com.drararix.common.MTKConstants.*;
import com.drararix.schema.metadata.*;
import com.drararix.schema.metadata.Package;
import com.drararix.schema.metadata.DataType;

public class Column {
    public Column(String name) {}
    public Column(Table table, String name) {}
    public static Column.DataType getDataType(String typeName) throws MTKException { return null; }
    public void addDetail(String dataType, int length, int precision, int scale, String nullable, boolean caseSensitive, String defaultClause, String comments, String ninth) {}
    public String getName() { return null; }
    public String getTableName() { return null; }
    public Column.DataType getDataType() { return null; }
    public String getDataTypeString() { return null; }
    public String getExDataType() { return null; }
    public String getDefaultClause() { return null; }
    public String getComments() { return null; }
    public int getLength() { return 0; }
    public int getPrecision() { return 0; }
    public int getScale() { return 0; }
    public int getStorageSize() { return 0; }
    public void setStorageSize(int size) {}
    public Column.DataType getTargetDBCustomDataType() { return null; }
    public void setTargetDBCustomDataType(Column.DataType type) {}
    public boolean isCaseSensitive() { return false; }
    public void setCaseSensitive(boolean cs) {}
    public boolean isNullable() { return false; }
    public boolean isReal() { return false; }
    public boolean isDouble() { return false; }
    public boolean isBinaryFloat() { return false; }
    public boolean isWholeNumberType() { return false; }
    public boolean isNumeric() { return false; }
    public boolean isVarchar() { return false; }
    public boolean isText() { return false; }
    public boolean isTimeStamp() { return false; }
    public boolean isInterval() { return false; }
    public boolean isRowID() { return false; }
    public boolean isLargeObject() { return false; }
    public static enum DataType {
        VARCHAR, NVARCHAR, TEXT, JSON, JSONB, XML, ROWID, NAME, BOOLEAN, INTEGER, NUMERIC, FLOAT, BINARY_FLOAT, SMALLSERIAL, SERIAL, BIGSERIAL, OID, TIME, DATE, TIMESTAMP, INTERVAL, MONEY, BYTEA, ARRAY, GEOMETRIC, NETWORKADDRESS, USERDEFINED, RANGE_TYPES, LSN, GUID, TS_TYPES, BITSTRING;
    }
}
