package com.drararix;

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

public class MTKException extends java.lang.Exception {
    public MTKException(String message) {}
    public MTKException(Throwable cause) {}
    public MTKException(String location, String key, String message) {}
    public MTKException(String location, String key, String message, Throwable cause) {}
}
