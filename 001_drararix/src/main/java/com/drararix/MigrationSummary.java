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

public class MigrationSummary {
    public void alertNewTable(Table table) {}
    public void alertSuccessTable(Table table) {}
    public void alertFailTable(Table table) {}
}
