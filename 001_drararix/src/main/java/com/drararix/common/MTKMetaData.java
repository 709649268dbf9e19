package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.Utility;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Schema;
import com.drararix.schema.metadata.Table;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the database-specific metadata readers and target-side helpers. Each public loader
 * calls the matching init*Statement hook, which prepares the statement fields below, then the
 * get* hook, which reads the rows into the schema. A hook a subclass does not implement throws
 * UnsupportedOperationException: that kind of object is not supported for that database.
 */
public abstract class MTKMetaData {
    /** Folder of the offline output files; null when the migration is not offline. */
    public static String offlineMigrationSchemaDDLFilePath;

    /**
     * Separates blocks in a DDL script (PGTransformDDL puts it around plpgsql bodies). Each block
     * goes to the driver whole, so the ';'-separated statements in it run in one round trip.
     */
    public static final String SCRIPT_BLOCK_DELIMITER = "GO/\n";

    /** Server version assumed for an offline (connection-less) PostgreSQL target. */
    private static final int OFFLINE_SERVER_MAJOR_VERSION = 15;

    /** A single-quoted literal (left alone) or a double-quoted identifier (group 1). */
    private static final Pattern QUOTED_TEXT = Pattern.compile("'[^']*+(?:''[^']*+)*+'|\"([^\"]+)\"");

    protected Connection dbConn;
    protected Schema schema;
    protected String targetSchemaName;
    /** Set once this object has written to the offline DDL file; the first write starts it afresh. */
    private boolean ddlFileStarted;
    /** Target index definitions saved before a drop, keyed by target qualified table name. */
    protected Map<String, List<String>> mapTableIndexesDefs = Collections.synchronizedMap(new HashMap<String, List<String>>());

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

    public MTKMetaData() {
    }

    public Connection getConnection() {
        return dbConn;
    }

    public Map<String, List<String>> getMapTableIndexesDefs() {
        return mapTableIndexesDefs;
    }

    public void setMapTableIndexesDefs(Map<String, List<String>> map) {
        mapTableIndexesDefs = map;
    }

    /**
     * Sets the schema the loaders read (name as given). With createIfAbsent and a connection, the
     * schema is created when schemaExists says it is missing; offline it is only recorded.
     */
    public void setSchema(String schemaName, boolean createIfAbsent) throws SQLException {
        schema = new Schema(schemaName, isCaseSensitive(schemaName));
        if (createIfAbsent && dbConn != null && !schemaExists(schemaName)) {
            Statement stmt = dbConn.createStatement();
            try {
                stmt.execute("CREATE SCHEMA " + quoteIfCaseSensitive(schemaName));
            } finally {
                stmt.close();
            }
        }
    }

    public Schema getSchema() {
        return schema;
    }

    // ---- public loaders: a null or blank name list means all objects ----

    /** Loads the tables with their columns; importViewAsTable is handled by the subclasses. */
    public void getTables(String commaSepTableNames, boolean importViewAsTable) throws SQLException {
        initTableStatement(nullIfBlank(commaSepTableNames));
        initColumnStatement();
        getTables();
    }

    public void getConstraints(String commaSepTableNames) throws SQLException {
        initConstraintStatement(nullIfBlank(commaSepTableNames));
        getConstraints();
    }

    public void getIndexes(String commaSepTableNames) throws SQLException {
        initIndexeStatement(nullIfBlank(commaSepTableNames));
        getIndexes();
    }

    public void getViews(String commaSepViewNames) throws SQLException {
        initViewStatement(nullIfBlank(commaSepViewNames));
        getViews();
    }

    public void getSequences(String commaSepSequenceNames) throws SQLException {
        initSequenceStatement(nullIfBlank(commaSepSequenceNames));
        getSequences();
    }

    public void getTriggers(String commaSepTableNames) throws SQLException {
        initTriggerStatement(nullIfBlank(commaSepTableNames));
        getTriggers();
    }

    public void getProcedures(String commaSepProcNames) throws SQLException {
        initProcStatement(nullIfBlank(commaSepProcNames));
        getProcedures();
    }

    public void getFunctions(String commaSepFuncNames) throws SQLException {
        initProcStatement(nullIfBlank(commaSepFuncNames));
        getFunctions();
    }

    public void getPackages(String commaSepPackageNames) throws SQLException {
        initPackageStatement(nullIfBlank(commaSepPackageNames));
        getPackages();
    }

    /** Public synonyms and those of the schema. */
    public void getSynonyms(String commaSepSynNames) throws SQLException {
        initSynonymStatement(nullIfBlank(commaSepSynNames));
        getPublicSynonyms();
    }

    public void getObjectTypes(String commaSepTypeNames) throws SQLException {
        initObjectTypeStatement(nullIfBlank(commaSepTypeNames));
        getObjectTypes();
    }

    public void getDBLinks(String ignored) throws SQLException {
        initDBLinkStatement();
        getDBLinks();
    }

    public void getRoles(String commaSepRoleNames) throws SQLException {
        initRoleStatement(nullIfBlank(commaSepRoleNames));
        getRoles();
    }

    public void getUsers(String commaSepUserNames) throws SQLException {
        initUserStatement(nullIfBlank(commaSepUserNames));
        getUsers();
    }

    public void getGrants(String commaSepUserNames) throws SQLException {
        initGrantStatement(nullIfBlank(commaSepUserNames));
        getGrants();
    }

    public void getProfiles(String commaSepProfileNames) throws SQLException {
        initProfileStatement(nullIfBlank(commaSepProfileNames), schema.getName());
        getProfileResources();
    }

    /**
     * Reads the rows of the prepared getConstraints statement (parameters already bound) into
     * the schema. Column labels: constraint_name, constraint_type (P, U, R, C), table_name,
     * search_condition, r_constraint_name, delete_rule, r_owner, read in that select order (the
     * Oracle driver wants its LONG search_condition read in order). The columns come from
     * getConstraintColumns (column_name, table_name) after setConstraintColumnsPSParams; for a
     * foreign key the same statement, bound to (r_owner, r_constraint_name), gives the referenced
     * table and columns. Recycle-bin tables (BIN$...) are skipped as in the other readers.
     */
    protected void getConstraints() throws SQLException {
        writeLog("Getting Constraint Definitions");
        Map<String, Table> tables = new HashMap<String, Table>();
        ResultSet rs = null;
        try {
            rs = getConstraints.executeQuery();
            while (rs.next()) {
                String name = rs.getString("constraint_name");
                String type = rs.getString("constraint_type");
                String tableName = rs.getString("table_name");
                String condition = rs.getString("search_condition");
                String refName = rs.getString("r_constraint_name");
                String deleteRule = rs.getString("delete_rule");
                String refOwner = rs.getString("r_owner");
                if (tableName.startsWith("BIN$")) {
                    continue;
                }
                Table table = tables.get(tableName);
                if (table == null) {
                    table = getTable(tableName);
                    tables.put(tableName, table);
                }
                Constraint constraint = new Constraint(table, name, isCaseSensitive(name));
                constraint.setType(type.charAt(0));
                if (condition != null) {
                    constraint.setSearchCondition(filterCaseSensitive(condition));
                }
                constraint.setDeleteRule(deleteRule);
                setConstraintColumnsPSParams(constraint);
                readConstraintColumns(constraint, false);
                if (refName != null) {
                    getConstraintColumns.setString(1, refOwner != null ? refOwner : schema.getName());
                    getConstraintColumns.setString(2, refName);
                    readConstraintColumns(constraint, true);
                }
                schema.addConstraint(constraint);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    private void readConstraintColumns(Constraint constraint, boolean referenced) throws SQLException {
        ResultSet rs = getConstraintColumns.executeQuery();
        try {
            while (rs.next()) {
                Column column = new Column(quoteIfCaseSensitive(rs.getString("column_name")));
                if (referenced) {
                    constraint.setRefIntegrityTable(quoteIfCaseSensitive(rs.getString("table_name")));
                    constraint.addRefIntegrityColumn(column);
                } else {
                    constraint.addColumn(column);
                }
            }
        } finally {
            rs.close();
        }
    }

    // ---- scripts ----

    /**
     * Runs a script on the connection. The script is cut at each SCRIPT_BLOCK_DELIMITER ("GO/\n");
     * each block, with leading and trailing blanks and semicolons removed, goes whole to
     * Statement.execute (the PostgreSQL driver runs its ';'-separated statements in order, and
     * leaves dollar-quoted bodies intact). Blocks left empty are skipped. The first failure stops
     * the rest and is thrown with the block's SQL in the message.
     * Offline (no connection and offlineMigrationSchemaDDLFilePath set), each block is appended,
     * ended by ";" and a newline, to mtk_&lt;schema name lower-case, quotes removed&gt;_ddl.sql in that
     * folder, a file psql -f can load.
     */
    public void executeScript(String sql) throws MTKException {
        if (sql == null) {
            return;
        }
        List<String> blocks = new ArrayList<String>();
        for (String block : sql.split(SCRIPT_BLOCK_DELIMITER)) {
            block = trimStatement(block);
            if (block.length() > 0) {
                blocks.add(block);
            }
        }
        if (dbConn == null && offlineMigrationSchemaDDLFilePath != null) {
            appendToDDLFile(blocks);
            return;
        }
        if (blocks.isEmpty()) {
            return;
        }
        Statement stmt = null;
        String current = null;
        try {
            stmt = dbConn.createStatement();
            for (String block : blocks) {
                current = block;
                stmt.execute(block);
            }
        } catch (SQLException se) {
            throw new MTKException("MTKMetaData.executeScript()", ErrorCodes.Code.GENERAL_ERROR.getKey(),
                    se.getMessage() + "\nSQL: " + current, se);
        } finally {
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (SQLException se) {
                    // nothing to do
                }
            }
        }
    }

    private void appendToDDLFile(List<String> blocks) throws MTKException {
        String name = schema != null ? schema.getName() : targetSchemaName;
        if (name == null) {
            throw new MTKException("No target schema set for the offline DDL file.");
        }
        StringBuilder text = new StringBuilder();
        for (String block : blocks) {
            text.append(block).append(";\n");
        }
        String fileName = "mtk_" + name.replace("\"", "").toLowerCase() + "_ddl.sql";
        synchronized (MTKMetaData.class) {
            try {
                Files.write(Paths.get(offlineMigrationSchemaDDLFilePath, fileName), text.toString().getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, ddlFileStarted ? StandardOpenOption.APPEND : StandardOpenOption.TRUNCATE_EXISTING);
                ddlFileStarted = true;
            } catch (IOException e) {
                throw new MTKException(e);
            }
        }
    }

    private static String trimStatement(String s) {
        int begin = 0, end = s.length();
        while (begin < end && (Character.isWhitespace(s.charAt(begin)) || s.charAt(begin) == ';')) {
            begin++;
        }
        while (end > begin && (Character.isWhitespace(s.charAt(end - 1)) || s.charAt(end - 1) == ';')) {
            end--;
        }
        return s.substring(begin, end);
    }

    // ---- helpers for the subclasses ----

    protected void writeLog(String message) {
        Utility.getLogger().info(message);
    }

    /**
     * Unquotes the double-quoted identifiers in source text (view, routine and check text) that
     * isCaseSensitive says need no quotes, e.g. "EMPNO" becomes EMPNO for Oracle, so the target
     * folds them as it folds the migrated names. Single-quoted literals are left alone.
     */
    protected String filterCaseSensitive(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = QUOTED_TEXT.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String identifier = m.group(1);
            String replacement = (identifier != null && !isCaseSensitive(identifier)) ? identifier : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** 'A', 'B' -> A,B: each item trimmed, its enclosing single quotes removed, '' unescaped. */
    protected String removeSingleQuotes(String commaSepNames) {
        if (commaSepNames == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String name : commaSepNames.split(",")) {
            name = name.trim();
            if (name.length() > 1 && name.startsWith("'") && name.endsWith("'")) {
                name = name.substring(1, name.length() - 1).replace("''", "'");
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(name);
        }
        return sb.toString();
    }

    protected void closeResultSet(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // nothing to do
            }
        }
    }

    private String quoteIfCaseSensitive(String name) {
        return isCaseSensitive(name) ? "\"" + name.replace("\"", "\"\"") + "\"" : name;
    }

    private static String nullIfBlank(String names) {
        return (names == null || names.trim().length() == 0) ? null : names;
    }

    /** The JDBC Statement class of the PostgreSQL driver. */
    public static Class getStatementClass() throws MTKException {
        return findClass("org.postgresql.jdbc.PgStatement", "org.postgresql.jdbc2.AbstractJdbc2Statement");
    }

    /** The first of the two classes that can be loaded. */
    protected static Class findClass(String className, String altClassName) throws MTKException {
        for (String name : new String[] { className, altClassName }) {
            try {
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // try the next one
            }
        }
        throw new MTKException("Neither " + className + " nor " + altClassName + " can be loaded.");
    }

    // ---- server information (defaults from DatabaseMetaData) ----

    /** major.minor, e.g. 9.3 or 15.4; an offline target counts as PostgreSQL 15.0. */
    public float getDBServerMajorMinorVersion() {
        if (dbConn == null) {
            return OFFLINE_SERVER_MAJOR_VERSION;
        }
        try {
            DatabaseMetaData md = dbConn.getMetaData();
            return Float.parseFloat(md.getDatabaseMajorVersion() + "." + md.getDatabaseMinorVersion());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getDBServerMajorVersion() {
        try {
            return dbConn == null ? OFFLINE_SERVER_MAJOR_VERSION : dbConn.getMetaData().getDatabaseMajorVersion();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getDBServerMinorVersion() {
        try {
            return dbConn == null ? 0 : dbConn.getMetaData().getDatabaseMinorVersion();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getVersion() throws SQLException {
        return dbConn == null ? "" : dbConn.getMetaData().getDatabaseProductVersion();
    }

    public String getDatabaseName() {
        throw unsupported("database name");
    }

    /** True when the name needs double quotes on a PostgreSQL-family server. */
    public boolean isCaseSensitive(String identifierName) {
        return identifierName != null && !identifierName.matches("[a-z_][a-z0-9_$]*");
    }

    public boolean supportsSynonyms() {
        return false;
    }

    public String[] getSchemas() throws SQLException {
        List<String> names = new ArrayList<String>();
        ResultSet rs = dbConn.getMetaData().getSchemas();
        try {
            while (rs.next()) {
                names.add(rs.getString("TABLE_SCHEM"));
            }
        } finally {
            rs.close();
        }
        return names.toArray(new String[0]);
    }

    public boolean schemaExists(String schemaName) throws SQLException {
        return Arrays.asList(getSchemas()).contains(schemaName);
    }

    // ---- target-side operations around a truncate-and-load (server-specific) ----

    public void disableTableConsts(Table table) throws MTKException {
        throw unsupported("disabling constraints");
    }

    public void enableTableConsts(Table table) throws MTKException {
        throw unsupported("enabling constraints");
    }

    public void disableTableIndexesDefs(Table table) throws MTKException {
        throw unsupported("disabling indexes");
    }

    public void enableTableIndexesDefs(Table table) throws MTKException {
        throw unsupported("enabling indexes");
    }

    public void disableTableConstsAndIndexes(Table table) throws MTKException {
        disableTableConsts(table);
        disableTableIndexesDefs(table);
    }

    public void enableTableConstsAndIndexes(Table table) throws MTKException {
        enableTableConsts(table);
        enableTableIndexesDefs(table);
    }

    public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException {
        throw unsupported("dropping constraints and indexes");
    }

    public void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, MTKConstants.TABLE_CONSTRAINT_TYPE constType) throws MTKException {
        throw unsupported("dropping constraints");
    }

    // ---- hooks: a subclass implements those its database supports ----

    private UnsupportedOperationException unsupported(String what) {
        return new UnsupportedOperationException(what + " is not supported by " + getClass().getName());
    }

    protected void initTableStatement(String commaSepTableNames) throws SQLException {
        throw unsupported("tables");
    }

    /** Optional: a reader whose getTable needs no separate column statement keeps this no-op. */
    protected void initColumnStatement() throws SQLException {
    }

    protected void getTables() throws SQLException {
        throw unsupported("tables");
    }

    protected Table getTable(String tableName) throws SQLException {
        throw unsupported("tables");
    }

    protected void initViewStatement(String commaSepViewNames) throws SQLException {
        throw unsupported("views");
    }

    protected void getViews() throws SQLException {
        throw unsupported("views");
    }

    protected void initConstraintStatement(String commaSepTableNames) throws SQLException {
        throw unsupported("constraints");
    }

    protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException {
        throw unsupported("constraints");
    }

    protected void initIndexeStatement(String commaSepTableNames) throws SQLException {
        throw unsupported("indexes");
    }

    protected void getIndexes() throws SQLException {
        throw unsupported("indexes");
    }

    protected void initSequenceStatement(String commaSepSequenceNames) throws SQLException {
        throw unsupported("sequences");
    }

    protected void getSequences() throws SQLException {
        throw unsupported("sequences");
    }

    protected void initTriggerStatement(String commaSepTableNames) throws SQLException {
        throw unsupported("triggers");
    }

    protected void getTriggers() throws SQLException {
        throw unsupported("triggers");
    }

    protected void initProcStatement(String commaSepProcNames) throws SQLException {
        throw unsupported("procedures and functions");
    }

    protected void getProcedures() throws SQLException {
        throw unsupported("procedures");
    }

    protected void getFunctions() throws SQLException {
        throw unsupported("functions");
    }

    protected void initPackageStatement(String commaSepPackageNames) throws SQLException {
        throw unsupported("packages");
    }

    protected void getPackages() throws SQLException {
        throw unsupported("packages");
    }

    protected void initSynonymStatement(String commaSepSynNames) throws SQLException {
        throw unsupported("synonyms");
    }

    protected void getPublicSynonyms() throws SQLException {
        throw unsupported("synonyms");
    }

    protected void initAllPublicSynonymStatement() throws SQLException {
        throw unsupported("public synonyms");
    }

    protected void getAllPublicSynonyms() throws SQLException {
        throw unsupported("public synonyms");
    }

    protected void initAllPrivateSynonymStatement() throws SQLException {
        throw unsupported("private synonyms");
    }

    protected void getAllPrivateSynonyms() throws SQLException {
        throw unsupported("private synonyms");
    }

    protected void initInvalidObjectsStatement() throws SQLException {
        throw unsupported("invalid objects");
    }

    protected void getInvalidObjects() throws SQLException {
        throw unsupported("invalid objects");
    }

    protected void initObjectTypeStatement(String typeNames) throws SQLException {
        throw unsupported("object types");
    }

    protected void getObjectTypes() throws SQLException {
        throw unsupported("object types");
    }

    protected void initDBLinkStatement() throws SQLException {
        throw unsupported("database links");
    }

    protected void getDBLinks() throws SQLException {
        throw unsupported("database links");
    }

    protected void initRoleStatement(String commaSepRoleNames) throws SQLException {
        throw unsupported("roles");
    }

    protected void getRoles() throws SQLException {
        throw unsupported("roles");
    }

    protected void initUserStatement(String commaSepUserNames) throws SQLException {
        throw unsupported("users");
    }

    protected void getUsers() throws SQLException {
        throw unsupported("users");
    }

    protected void initGrantStatement(String commaSepUserNames) throws SQLException {
        throw unsupported("grants");
    }

    protected void getGrants() throws SQLException {
        throw unsupported("grants");
    }

    protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException {
        throw unsupported("profiles");
    }

    protected void getProfileResources() throws SQLException {
        throw unsupported("profiles");
    }

    protected void initRulesStatement(String commaSepRuleNames) throws SQLException {
        throw unsupported("rules");
    }

    protected void getRules() throws SQLException {
        throw unsupported("rules");
    }

    protected void initGroupsStatement(String commaSepGroupNames) throws SQLException {
        throw unsupported("groups");
    }

    protected void getGroups() throws SQLException {
        throw unsupported("groups");
    }

    protected void initDomainsStatement(String commaSepDomainNames) throws SQLException {
        throw unsupported("domains");
    }

    protected void getDomains() throws SQLException {
        throw unsupported("domains");
    }

    protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException {
        throw unsupported("custom data types");
    }

    protected void getCustomDataTypes() throws SQLException {
        throw unsupported("custom data types");
    }

    protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException {
        throw unsupported("custom data types");
    }

    protected void loadTablePrivileges(String commSepTableNames) throws SQLException {
        throw unsupported("table privileges");
    }

    protected void setShadowTableTriggersStateImpl(Table table, boolean enable) {
        throw unsupported("shadow table triggers");
    }
}
