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

public class LargeBufferInputStream extends java.io.PipedInputStream {
    public LargeBufferInputStream(int bufferSize) {}
    public int getLength() { return 0; }
    public int getNumRows() { return 0; }
    public void addRowNum() {}
    public void truncateData(int length) {}
}
