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

public abstract class MTKMetaData {
    public MTKMetaData() {}
    public static String offlineMigrationSchemaDDLFilePath;
    public static Class getStatementClass() throws MTKException { return null; }
    protected static Class findClass(String className, String altClassName) throws MTKException { return null; }
    protected Connection dbConn;
    protected Schema schema;
    protected String targetSchemaName;
    protected Map<String,List<String>> mapTableIndexesDefs;
    protected String getTablesStr;
    protected PreparedStatement getTables;
    protected String getColumnsStr;
    protected PreparedStatement getColumns;
    protected String getViewsStr;
    protected PreparedStatement getViews;
    protected String getMaterializedViewsStr;
    protected PreparedStatement getMaterializedViews;
    protected String getSequencesStr;
    protected PreparedStatement getSequences;
    protected String getProcsStr;
    protected PreparedStatement getProcs;
    protected String getPackagesStr;
    protected PreparedStatement getPackages;
    protected String getConstraintsStr;
    protected PreparedStatement getConstraints;
    protected String getConstraintColumnsStr;
    protected PreparedStatement getConstraintColumns;
    protected String getIndexesStr;
    protected PreparedStatement getIndexes;
    protected String getIndexColumnsStr;
    protected PreparedStatement getIndexColumns;
    protected String getTriggersStr;
    protected PreparedStatement getTriggers;
    protected String getSynonymStr;
    protected PreparedStatement getSynonyms;
    protected String getAllPublicSynonymStr;
    protected PreparedStatement getAllPublicSynonyms;
    protected String getAllPrivateSynonymStr;
    protected PreparedStatement getAllPrivateSynonyms;
    protected String getInvalidObjectStr;
    protected PreparedStatement getInvalidObjects;
    protected String getObjectTypesStr;
    protected PreparedStatement getObjectTypes;
    protected String getTablesObjectTypeNamesStr;
    protected PreparedStatement getTablesObjectTypeNames;
    protected String getDBLinksStr;
    protected PreparedStatement getDBLinks;
    protected String getRolesStr;
    protected PreparedStatement getRoles;
    protected String getUsersStr;
    protected PreparedStatement getUsers;
    protected String getProfilesStr;
    protected PreparedStatement getProfiles;
    protected String getGrantsStr;
    protected PreparedStatement getGrants;
    public Map<String,List<String>> getMapTableIndexesDefs() { return null; }
    public void setMapTableIndexesDefs(Map<String,List<String>> map) {}
    public void setSchema(String schemaName, boolean flag) throws SQLException {}
    public Schema getSchema() { return null; }
    public float getDBServerMajorMinorVersion() { return 0; }
    public void executeScript(String sql) throws MTKException {}
    protected void writeLog(String message) {}
    protected String filterCaseSensitive(String text) { return null; }
    protected String removeSingleQuotes(String commaSepNames) { return null; }
    protected void closeResultSet(ResultSet rs) {}
    public void getTables(String commaSepTableNames, boolean importViewAsTable) throws SQLException {}
    protected void getConstraints() throws SQLException {}
    public void getConstraints(String commaSepTableNames) throws SQLException {}
    public void getIndexes(String commaSepTableNames) throws SQLException {}
    protected void getInvalidObjects() throws SQLException {}
    protected void initTableStatement(String commaSepTableNames) throws SQLException {}
    protected void getTables() throws SQLException {}
    protected void initColumnStatement() throws SQLException {}
    protected Table getTable(String tableName) throws SQLException { return null; }
    protected void initViewStatement(String commaSepViewNames) throws SQLException {}
    protected void getViews() throws SQLException {}
    protected void initConstraintStatement(String commaSepTableNames) throws SQLException {}
    protected void initIndexeStatement(String commaSepTableNames) throws SQLException {}
    protected void getIndexes() throws SQLException {}
    protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException {}
    public boolean isCaseSensitive(String identifierName) { return false; }
    public boolean supportsSynonyms() { return false; }
    public String getVersion() throws SQLException { return null; }
    protected void initSynonymStatement(String commaSepSynNames) throws SQLException {}
    protected void initAllPublicSynonymStatement() throws SQLException {}
    protected void initInvalidObjectsStatement() throws SQLException {}
    protected void initAllPrivateSynonymStatement() throws SQLException {}
    protected void initSequenceStatement(String commaSepSequenceNames) throws SQLException {}
    protected void initProcStatement(String commaSepProcNames) throws SQLException {}
    protected void initPackageStatement(String commaSepPackageNames) throws SQLException {}
    protected void initTriggerStatement(String commaSepTableNames) throws SQLException {}
    protected void getPublicSynonyms() throws SQLException {}
    protected void getAllPublicSynonyms() throws SQLException {}
    protected void getAllPrivateSynonyms() throws SQLException {}
    protected void getTriggers() throws SQLException {}
    protected void getSequences() throws SQLException {}
    protected void getPackages() throws SQLException {}
    protected void getProcedures() throws SQLException {}
    protected void getFunctions() throws SQLException {}
    public boolean schemaExists(String schemaName) throws SQLException { return false; }
    public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException {}
    public void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, MTKConstants.TABLE_CONSTRAINT_TYPE constType) throws MTKException {}
    public String[] getSchemas() throws SQLException { return null; }
    protected void initDBLinkStatement() throws SQLException {}
    protected void getDBLinks() throws SQLException {}
    protected void getRoles() throws SQLException {}
    protected void getUsers() throws SQLException {}
    protected void initRoleStatement(String commaSepRoleNames) throws SQLException {}
    protected void initUserStatement(String commaSepUserNames) throws SQLException {}
    protected void initGrantStatement(String commaSepUserNames) throws SQLException {}
    protected void getGrants() throws SQLException {}
    public int getDBServerMajorVersion() { return 0; }
    public int getDBServerMinorVersion() { return 0; }
    protected void initRulesStatement(String commaSepRuleNames) throws SQLException {}
    protected void getRules() throws SQLException {}
    protected void initGroupsStatement(String commaSepGroupNames) throws SQLException {}
    protected void getGroups() throws SQLException {}
    public String getDatabaseName() { return null; }
    protected void initDomainsStatement(String commaSepDomainNames) throws SQLException {}
    protected void getDomains() throws SQLException {}
    protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException {}
    protected void getCustomDataTypes() throws SQLException {}
    protected void loadTablePrivileges(String commSepTableNames) throws SQLException {}
    protected void setShadowTableTriggersStateImpl(Table table, boolean enable) {}
    protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException { return null; }
    protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException {}
    protected void getProfileResources() throws SQLException {}
    protected void initObjectTypeStatement(String typeNames) throws SQLException {}
    protected void getObjectTypes() throws SQLException {}
}
