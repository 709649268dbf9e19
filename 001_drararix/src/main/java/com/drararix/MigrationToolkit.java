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

public class MigrationToolkit {
    public static int batchSize;
    public static int cpBatchSize;
    public static int lobBatchSize;
    public static boolean escapeKeywords;
    public MTKFactory mtkFactory;
    public MTKTransformDDL tddl;
    public Properties propRepStats;
    public String targetSchema;
    public boolean flagGenStats;
    public boolean flagRecreateConsts;
    public boolean enableConstBeforeDataLoad;
    public static MigrationToolkit getInstance() { return null; }
    public static void logMessage(String message) {}
    public static void logMessage(MTKException e, org.apache.log4j.Level level) {}
    public static void incrementFailureCount() {}
    public static boolean isMemberOfPartitionTableList(Table table) { return false; }
    public static boolean isUseOraCase() { return false; }
    public static boolean replaceNullChar() { return false; }
    public static char nullReplacementChar() { return '\0'; }
    public static String getNZOptionValue(String option) { return null; }
    public static Hashtable<String,String> getNZOptions() { return null; }
    public IMTKConnection createNewSourceConnection() throws MTKException { return null; }
    public IMTKConnection createNewTargetConnection() throws MTKException { return null; }
    public MTKMetaData createTargetMetaData(IMTKConnection conn) throws MTKException { return null; }
    public MTKMetaData getTargetMD() { return null; }
    public boolean offlineMigration() { return false; }
    public boolean connectDBLinkOra(MTKData targetData) throws SQLException, MTKException { return false; }
    public void startExportedSnapshotSession(IMTKConnection conn) throws SQLException {}
    public void endExportedSnapshotSession(IMTKConnection conn) throws SQLException {}
    public void configPGGUCs(String targetSchema, MTKConstants.DATABASE_TYPE targetDBType, MTKMetaData targetMD) throws SQLException {}
    public void disableTableContraints(Table table, MTKMetaData targetMD) throws MTKException {}
    public void enableTableContraints(String tableName, MTKMetaData targetMD, Table table) throws MTKException {}
    public void disableTableIndexes(Table table, MTKMetaData targetMD) throws MTKException {}
    public void disableTableIndexes(String tableName, MTKMetaData targetMD) throws MTKException {}
    public void dropTableConstsAndIndexes(Table table, MTKMetaData targetMD) throws MTKException {}
    public void displayTableDataLoadSummary(String tableName, double time, long rows, double sizeKBytes) {}
    public boolean getUseOraPartitionSyntax() { return false; }
    public boolean getGenStats() { return false; }
    public boolean hasXDBMMRMode() { return false; }
    public boolean hasXDBWALMode() { return false; }
    public boolean hasXDBAddTableContext() { return false; }
    public boolean hasReplicationContext() { return false; }
    public boolean isSourceDBInPPASRedwoodMode() { return false; }
    public boolean isTargetDBInPPASPGMode() { return false; }
    public MTKConstants.DATABASE_TYPE getTargetDBType() { return null; }
    public String getColumnCustomTypeName(String tableName, String columnName) { return null; }
    public boolean isImportAllProfiles() { return false; }
    public boolean isImportProfiles() { return false; }
    public boolean useSingleDataFile() { return false; }
    public String[] getProfileNames() { return null; }
    public String[] getUserNames() { return null; }
    public String getCommaSepObjectNames(String[] names) { return null; }
}
