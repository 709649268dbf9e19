package com.drararix.common;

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

public class ErrorCodes {
    public static String getMessage(ErrorCodes.Code code) { return null; }
    public static String getMessage(ErrorCodes.Code code, Object[] params) { return null; }
    public static String getMessage(ErrorCodes.Code code, Object[] params, boolean flag) { return null; }
    public static enum Code {
        GENERAL_ERROR, ERR_COLUMN_MARKED_FOR_BULK_INSERT, ERR_COLUMN_TYPE_NOT_SUPPORTED_COPY, ERR_CONNECT_DBLINKORA_MODULE, ERR_CREATING_TABLE, ERR_DATA_LOADING, ERR_ENCODING_MESSAGE, ERR_LOADING_DATA_IN_TABLE, ERR_TABLE_CREATION_FAIL, ERR_UNKNOWN_PROFILE_CANNNOT_BE_MIGRATED, WRN_PROFILE_PASSWORD_VERIFY_FUNCTION_MUST_BE_EXPLICITLY_MIGRATED;
        public String getKey() { return null; }
        public String getMTKCode() { return null; }
    }
}
