/*
 * Reads procedures, functions, triggers, packages, synonyms, object types and table partition
 * layouts from a PostgreSQL-based server's catalogs, overriding the PostgreSQL metadata reader's
 * catalog queries. Each init*Statement method builds SQL text for the server version at hand and
 * prepares it into an inherited statement field. The matching get* method then binds the current
 * schema name, walks the rows and adds the built objects to the shared schema model. For tables,
 * getTables first fills the schema's child-to-parent partition map, and getTable then reads
 * partition type, key columns and partitions through statements that are prepared once and rebound
 * for each table.
 */
package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.commons.db.DBUtils;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Array;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides methods for reading the metadata from the Enterprise database.
 *
 */
public class MetaData extends com.drararix.dbhandler.postgresql.MetaData {

    /*
     * Partition metadata query strings for catalog
     */
    private final String PARTITION_TYPE_QUERY
            = "SELECT partitioning_type, partition_count, partitioning_key_count, "
            + "subpartitioning_type, subpartitioning_key_count "
            + "FROM all_part_tables "
            + "WHERE CASE WHEN substring(schema_name for 1) = '\"' "
            + "THEN schema_name = ? "
            + "ELSE lower(schema_name) = ? END "
            + "AND CASE WHEN substring(table_name for 1) = '\"' "
            + "THEN table_name = ? "
            + "ELSE lower(table_name) = ? END ";

    /**
     * Every partition query with four placeholders uses the same matching rule. A catalog name
     * that begins with a double quote is compared exactly, and any other name is lowered first, so
     * the caller binds the schema name twice and then the table name twice. For example, a stored
     * table name SALES matches a bound "sales", while a stored quoted name must be bound character
     * for character, quotes included. Returned column names follow the same rule: lowered unless
     * quoted, in key position order.
     */
    private final String PARTITION_KEY_COLS_QUERY
            = "SELECT CASE WHEN substring(column_name for 1) = '\"' "
            + "THEN column_name ELSE lower(column_name) END AS column_name "
            + "FROM all_part_key_columns "
            + "WHERE object_type LIKE 'TABLE%' "
            + "AND CASE WHEN substring(schema_name for 1) = '\"' "
            + "THEN schema_name = ? ELSE lower(schema_name) = ? END "
            + "AND CASE WHEN substring(name for 1) = '\"' "
            + "THEN name = ? ELSE lower(name) = ? END "
            + "ORDER BY column_position";

    /**
     * Same shape and matching as the partition key query, but it reads the sub-partition key
     * columns from all_subpart_key_columns, ordered by their position in the key.
     */
    private final String SUB_PARTITION_KEY_COLS_QUERY
            = "SELECT CASE WHEN substring(column_name for 1) = '\"' "
            + "THEN column_name ELSE lower(column_name) END AS column_name "
            + "FROM all_subpart_key_columns "
            + "WHERE object_type LIKE 'TABLE%' "
            + "AND CASE WHEN substring(schema_name for 1) = '\"' "
            + "THEN schema_name = ? ELSE lower(schema_name) = ? END "
            + "AND CASE WHEN substring(name for 1) = '\"' "
            + "THEN name = ? ELSE lower(name) = ? END "
            + "ORDER BY column_position";

    /*
     * Partition metadata query strings for PPAS release before 9.3
     */
    private final String PARTITION_KEY_COLS_QUERY_PREAS93
            = "SELECT column_name FROM all_part_key_columns "
            + "WHERE object_type LIKE 'TABLE%' AND schema = ? AND name = ? "
            + "ORDER BY column_position";

    /**
     * Like the pre-9.3 partition key query, it binds the schema and the table name once each and
     * compares them as given, with no quote or case handling.
     */
    private final String SUB_PARTITION_KEY_COLS_QUERY_PREAS93
            = "SELECT column_name FROM all_subpart_key_columns "
            + "WHERE object_type LIKE 'TABLE%' AND schema = ? AND name = ? "
            + "ORDER BY column_position";

    /**
     * Lists one table's partitions in partition_position order with name, high_value bound text,
     * tablespace and composite flag. loadTableChildPartitions passes the name, high_value and
     * composite to Table.addPartition.
     */
    private final String TABLE_PARTITIONS_QUERY
            = "SELECT CASE WHEN substring(partition_name for 1) = '\"' "
            + "THEN partition_name ELSE lower(partition_name) END "
            + "AS partition_name , high_value, tablespace_name, composite "
            + "FROM all_tab_partitions "
            + "WHERE CASE WHEN substring(schema_name for 1) = '\"' "
            + "THEN schema_name = ? "
            + "ELSE lower(schema_name) = ? END "
            + "AND CASE WHEN substring(table_name for 1) = '\"' "
            + "THEN table_name = ? "
            + "ELSE lower(table_name) = ? END "
            + "ORDER BY partition_position";

    /**
     * Lists the sub-partitions of every partition of one table in subpartition_position order.
     * Each row carries its parent partition name, so loadTableChildSubPartitions can attach it to
     * the right partition.
     */
    private final String TABLE_SUB_PARTITIONS_QUERY
            = "SELECT CASE WHEN substring(PARTITION_NAME for 1) = '\"' "
            + "THEN PARTITION_NAME ELSE lower(PARTITION_NAME) END "
            + "AS PARTITION_NAME , CASE WHEN substring(SUBPARTITION_NAME for 1) = '\"' "
            + "THEN SUBPARTITION_NAME ELSE lower(SUBPARTITION_NAME) END "
            + "AS SUBPARTITION_NAME , HIGH_VALUE FROM ALL_TAB_SUBPARTITIONS "
            + "WHERE CASE WHEN substring(schema_name for 1) = '\"' "
            + "THEN schema_name = ? ELSE lower(schema_name) = ? END "
            + "AND CASE WHEN substring(table_name for 1) = '\"' "
            + "THEN table_name = ? ELSE lower(table_name) = ? END "
            + "ORDER BY subpartition_position";

    // query to load all child partition tables of the schema
    private final String ALL_CHILD_PARTITION_TABLES_QUERY
            = "SELECT backing_table FROM all_tab_partitions WHERE schema_name = ? "
            + " UNION "
            + " SELECT backing_table FROM all_tab_subpartitions WHERE schema_name = ? ";

    /**
     * These statements are prepared the first time a table needs them, kept on this object and
     * rebound on each later call. partitionKeyColsPS is different: it is prepared and closed anew
     * on every call to loadTableChildPartitions.
     */
    private PreparedStatement tablePartitionsPS = null;
    private PreparedStatement tableSubPartitionsPS = null;
    /**
     * partitionTypePS and subPartitionTypePS both run PARTITION_TYPE_QUERY, each as its own
     * statement.
     */
    private PreparedStatement partitionTypePS = null;
    private PreparedStatement subPartitionTypePS = null;
    private PreparedStatement partitionKeyColsPS = null;
    private PreparedStatement subPartitionKeyColsPS = null;

    /**
     * Delegates to the superclass. The catalog statements are prepared later by the init* methods.
     */
    public MetaData(IMTKConnection conn) {
        super(conn);
    }

    /**
     * Passes the target schema name and the server version numbers through to the superclass
     * constructor.
     */
    public MetaData(IMTKConnection conn,  String targetSchemaName, Integer dbMajorVersion, Integer dbMinorVersion) {
        super(conn, targetSchemaName, dbMajorVersion, dbMinorVersion);
    }

    /**
     * Prepares the statement which fetches stored procedures and functions
     * of a schema from pg_proc.
     */
    @Override
    protected void initProcStatement(String commaSepProcNames) throws SQLException {
        // Builds the pg_proc query shared by getProcedures and getFunctions. Its two placeholders
        // are the namespace name and the protype flag, which those methods set to "1" for
        // procedures and "0" for functions. Trigger-returning routines and internal-language
        // routines are left out.
        String prosigCol = "'' AS prosig";
        String defVals = "pg_get_expr(proargdefaults,'pg_proc'::regclass) as defvals";

        // The major version is read from JDBC metadata on each call. Below 9, the stored prosig
        // signature text is selected and defaults are left blank. From 9 on, no signature is read
        // and argument defaults come from pg_get_expr, so the loaders rebuild each header through
        // getFullProSource.
        int edbServerVersion = conn.getConnection().getMetaData().getDatabaseMajorVersion();

        // before 9.0, read the prosig column and fetch no default values
        if (edbServerVersion < 9) {
            prosigCol = "prosig";
            defVals = "'' AS defvals";
        }

        getProcsStr = "select  nspname,proname, pronargs,proargtypes,proargmodes,proargnames," + prosigCol + "," + defVals + ",prosrc,"
                 + "typ.typname as rettypename, lan.lanname,proargmodes, proallargtypes, proretset, protype, provolatile,probin,proisstrict from pg_proc proc "
                 + "JOIN pg_language lan on lan.oid = proc.prolang "
                 + "  JOIN pg_type typ on typ.oid = proc.prorettype "
                 + "  JOIN pg_namespace nsp on nsp.oid=pronamespace "
                 + "  WHERE nspname = ? "
                 + "  and typ.typname <> 'trigger' and protype=? and lanname not in ('internal') ";

        // The name list is pasted verbatim into the IN clause, so it must already be valid SQL
        // list syntax. A null or blank list leaves every routine of the schema in scope.
        if (commaSepProcNames != null && commaSepProcNames.trim().length() > 0) {
            getProcsStr += "AND proname IN (" + commaSepProcNames + ")";
        }

        getProcsStr += " ORDER BY proc.oid";
        // The statement is stored in the inherited getProcs field, so getProcedures and
        // getFunctions need this method to have run first.
        getProcs = conn.getConnection().prepareStatement(getProcsStr);
    }

    /**
     * Collects the backing table of every partition and sub-partition in the schema into the
     * schema's child partition list, with UNION dropping duplicate names. The list is created only
     * on the first row, so a schema without partitions passes null rather than an empty list to
     * setAllChildPartitionTables.
     */
    @Deprecated
    private void loadAllChildPartitionTables() throws SQLException {
        PreparedStatement psAllChildPartitionTables = null;
        ResultSet rsAllChildPartitionTables = null;
        ArrayList<String> listChildPartitionTables = null;

        try {
            psAllChildPartitionTables = conn.getConnection().prepareStatement(ALL_CHILD_PARTITION_TABLES_QUERY);
            // Both halves of the UNION filter on schema_name, so the name is bound twice and
            // compared exactly.
            psAllChildPartitionTables.setString(1, schema.getName());
            psAllChildPartitionTables.setString(2, schema.getName());
            rsAllChildPartitionTables = psAllChildPartitionTables.executeQuery();

            while (rsAllChildPartitionTables.next()) {
                if (listChildPartitionTables == null) {
                    listChildPartitionTables = new ArrayList<String>();
                }
                listChildPartitionTables.add(rsAllChildPartitionTables.getString("backing_table"));
            }

            schema.setAllChildPartitionTables(listChildPartitionTables);
        } finally {
            if (rsAllChildPartitionTables != null) {
                rsAllChildPartitionTables.close();
            }

            if (psAllChildPartitionTables != null) {
                psAllChildPartitionTables.close();
            }
        }
    }

    /**
     * Load parent-child mapping for all partition tables at schema level
     * and add all parent-child mappings into the partition map of the schema.
     *
     * @throws SQLException
     */
    private void loadParentChildPartitionMapping() throws SQLException {
        // Builds a map from each child partition's backing table to its parent table, with both
        // sides written as "schema.name", and hands it to the schema. In both halves of the UNION,
        // the schema_name comparison is exact for a case-sensitive schema and lowered otherwise.
        PreparedStatement st = null;
        ResultSet rs = null;
        Map<String, String> partitionTableMap = new HashMap<String, String>();

        StringBuilder query = new StringBuilder();
        query.append("SELECT backing_table, schema_name, table_name FROM  all_tab_partitions ");
        if (schema.isCaseSensitive()) {
            query.append("WHERE schema_name = ?");
        } else {
            query.append("WHERE lower(schema_name) = ?");
        }
        query.append(" UNION ");
        query.append("SELECT backing_table, schema_name, table_name FROM  all_tab_subpartitions ");
        if (schema.isCaseSensitive()) {
            query.append("WHERE schema_name = ?");
        } else {
            query.append("WHERE lower(schema_name) = ?");
        }

        try {

            st = conn.getConnection().prepareStatement(query.toString());
            // One bind for each half of the UNION.
            st.setString(1, schema.getName());
            st.setString(2, schema.getName());

            rs = st.executeQuery();

            // Each backing table loses a leading "schema." prefix, and both names are lowered
            // unless they start with a double quote. For schema hr, a row with backing_table
            // "hr.EMP_P1" and table_name "EMP" yields the entry "hr.emp_p1" to "hr.emp". A later
            // row with the same key overwrites the earlier one in the HashMap.
            while (rs.next()) {
                String schemaName = schema.getName();
                String backingTable = rs.getString(1);
                if (backingTable.startsWith(schemaName + ".")) {
                    backingTable = backingTable.replaceFirst(schemaName + ".", "");
                }

                if (!backingTable.startsWith("\"")) {
                    backingTable = backingTable.toLowerCase();
                }

                String tableName = rs.getString(3);
                if (!tableName.startsWith("\"")) {
                    tableName = tableName.toLowerCase();
                }

                partitionTableMap.put(schemaName+ "." + backingTable, schemaName + "." + tableName);
            }

            // set parent-child table mapping to schema
            schema.setPartitionTableMap(partitionTableMap);
        } finally {
            if (st != null) {
                st.close();
            }
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Fills the partition map before super.getTables() runs, and only when
     * isSourceDBInPPASRedwoodMode() is true. The version test parses the first three characters of
     * the product version: "9.5.3" gives 9.5 and passes, "9.0.1" gives 9.0 and fails, and "10.4"
     * gives "10.", which parses as 10.0 and passes.
     */
    @Override
    protected void getTables() throws SQLException {

        // if it is EDB-PPAS and source version is above 9.0
        if (MigrationToolkit.getInstance().isSourceDBInPPASRedwoodMode()
                && Float.parseFloat(
                        conn.getConnection().getMetaData().getDatabaseProductVersion().substring(0, 3)) > 9.0) {

            loadParentChildPartitionMapping();
        }

        super.getTables();
    }

    /**
     * Get stored procedures implemented in this schema.
     */
    @Override
    protected void getProcedures() throws SQLException {
        // Binds the schema name and protype "1", so only procedures come back from the getProcs
        // statement prepared by initProcStatement.
        getProcs.setString(1, schema.getName());
        getProcs.setString(2, "1");

        ResultSet rs = getProcs.executeQuery();
        try {
            while (rs.next()) {

                String sql = "";
                String language = rs.getString("lanname");
                String prosig = rs.getString("prosig");
                String prosrc = rs.getString("prosrc");

                // Prepare the final SQL for the entire function
                if (prosig != null && prosig.trim().length() != 0) {
                    sql = "CREATE OR REPLACE PROCEDURE " + rs.getString("proname");
                    String idPtrn = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\"][^\"]*[\"])+)" ;
                    String regEx =  "\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?PROCEDURE\\s+"
                                    + "("+idPtrn+"([.]"+idPtrn+")*)" + "(.*)";
                    Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                    // Newlines become spaces first because "." in the pattern does not match line
                    // breaks. A signature the pattern cannot match aborts the whole load with
                    // SQLException.
                    Matcher m = p.matcher(prosig.replace('\n', ' '));
                    boolean matches = m.matches();

                    if(!matches){
                        throw new SQLException("Unhandled SQL signature");
                    }
                    sql += m.group(m.groupCount());
                    sql = sql.trim() + "\n" + prosrc;
                } else {
                    // Without a signature, the header is rebuilt from the pg_proc argument arrays.
                    // proallargtypes is read only when it is non-null, and a procedure passes no
                    // return type and no volatility.
                    sql = getFullProSource(true, rs.getString("proname"), null, false,
                            rs.getArray("proargnames"), rs.getString("proargtypes"), (rs.getString("proallargtypes") == null ? null : rs.getArray("proallargtypes")),
                            rs.getArray("proargmodes"), rs.getString("defvals"), prosrc, language, null, rs.getBoolean("proisstrict"), rs.getString("probin"));
                }

                // Rows that yield blank SQL are dropped. Each kept row becomes a Procedure named
                // by proname in the current schema.
                if ((sql != null) && (sql.trim().length() > 0))
                {
                    Procedure p = new Procedure(rs.getString("proname"), schema.getName(), true);
                    p.setSQL(sql);
                    schema.addProcedure(p);
                }
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Helper method. Prepares SQL for a function.
     *
     * @param isProc Is it a procedure or a function?
     * @param proname Object name
     * @param rettypename Return type
     * @param proretset Does the function return a set?
     * @param proargnames Argument names
     * @param proargtypes Argument types
     * @param proallargtypes Type oids of all arguments, including OUT arguments
     * @param proargmodes Argument modes: IN, OUT or INOUT
     * @param defvals Default values for arguments
     * @param prosrc Body
     * @param language Code language
     * @return SQL for the function
     */
    private String getFullProSource(boolean isProc, String proname, String rettypename, boolean proretset,
            Array proargnames, String proargtypes, Array proallargtypes, Array proargmodes, String defvals,
            String prosrc, String language, String volatileAttribute, boolean proisstrict, String probin) throws SQLException {

        // Builds a complete CREATE OR REPLACE statement from pg_proc fields. This statement turns
        // each argument type oid into its display name with pg_catalog.format_type and runs once
        // per argument. It is closed at the end and also before the unknown-type exception.
        PreparedStatement typeStmt = conn.getConnection().prepareStatement(
                "SELECT pg_catalog.format_type(pg_type.oid, typtypmod) AS type_name "
                + "     FROM pg_catalog.pg_type "
                + "     JOIN pg_catalog.pg_namespace ON (pg_namespace.oid = typnamespace) "
                + "     WHERE pg_type.oid = ?");

        // Worked example: a plpgsql function add with names [a, b], type oids "23 23" resolving to
        // integer, no modes, return type int4 and volatility immutable becomes "CREATE OR REPLACE
        // FUNCTION add(a  integer, b  integer)". That is followed by a line break and "RETURNS
        // int4 AS $$ body $$ LANGUAGE 'plpgsql' immutable ;".
        String funcSql = "CREATE OR REPLACE " + (isProc ? "PROCEDURE" : "FUNCTION") + " ";
        funcSql += proname;

        String returnType = rettypename;

        // Only functions carry a return type, and a set-returning one is prefixed, so int4 becomes
        // "SETOF int4".
        if (!isProc) {
            if (proretset) {
                returnType = "SETOF " + returnType;
            }
        }

        // Names stay an empty array when pg_proc has none, so every argument is then written
        // without a name.
        String[] argnames = new String[0];
        if (proargnames != null) {
            argnames = (String[])proargnames.getArray();
        }

        // proargtypes is a space-separated oid list of input arguments only. When proallargtypes
        // is present it replaces that list, because it also holds OUT argument oids and lines up
        // with proargmodes and proargnames.
        String[] argTypes = (proargtypes == null || proargtypes.trim().length() == 0 ? new String[0] : proargtypes.split("\\s+"));
        if (proallargtypes != null) {
            Long[] array = (Long[])proallargtypes.getArray();
            argTypes = new String[array.length];
            for (int i = 0; i < argTypes.length; i++) {
                argTypes[i] = array[i].toString();
            }
        }

        String[] modes = null;
        if (proargmodes != null) {
            modes = (String[])proargmodes.getArray();
        }
        // An empty mode array means every argument is treated as an input, which the checks below
        // express as modes.length <= i.
        if (modes == null) {
            modes = new String[0];
        }

        // pg_get_expr returns all defaults as one string. DBUtils.split receives the comma as
        // separator and the single quote as quote character. Without defaults the array stays null
        // and no argument gets a default clause.
        String[] defauls = null;
        if (defvals != null && defvals.trim().length() > 0) {
            defauls = DBUtils.split(defvals, ',', '\'');
        }

        // the defaults belong to the last defauls.length input (IN, INOUT, VARIADIC) arguments
        int inputsLeft = 0;
        // Counts input arguments (modes i, b, v, or no mode at all) so that the next loop can pair
        // each default with its argument.
        for (int i = 0; i < argTypes.length; i++) {
            if (modes.length <= i || "ibv".indexOf(modes[i].charAt(0)) >= 0) {
                inputsLeft++;
            }
        }

        // A lone blank type entry counts as no arguments. A procedure without arguments gets no
        // parentheses, while a function gets "()".
        int size = argTypes.length;
        if ((argTypes.length == 1) && (argTypes[0].equals(""))) {
            size = 0;
        }
        if (size > 0) {
            funcSql += "(";
            for (int i = 0; i < argTypes.length; i++) {
                String defval;
                boolean isInput = modes.length <= i || "ibv".indexOf(modes[i].charAt(0)) >= 0;
                // d counts up through the defaults array. With three inputs and two defaults,
                // inputsLeft starts at 3: the first input gets d = 2 - 3 = -1 (no default), the
                // second gets d = 0 and the third gets d = 1, so defaults attach to the trailing
                // inputs. OUT arguments get d = -1 and use up no default.
                int d = isInput && defauls != null ? defauls.length - inputsLeft-- : -1;
                if (defauls != null) {
                    if (d >= 0 && defauls[d] != null && defauls[d].length() > 0) {
                        // A default entry of "-" is written as no default at all.
                        if (defauls[d].trim().equals("-")) {
                            defval = "";
                        } else {
                            defval = " default " + defauls[d];
                        }
                    } else {
                        defval = "";
                    }
                } else {
                    defval = "";
                }
                if (i > 0) {
                    funcSql += ", ";
                }

                // The oid is parsed as an int and looked up. An oid with no pg_type row ends the
                // build with SQLException.
                typeStmt.setInt(1, Integer.parseInt(argTypes[i]));
                ResultSet typeRs = typeStmt.executeQuery();
                String type = "";
                if (typeRs.next()) {
                    type = typeRs.getString(1);
                } else {
                    typeStmt.close();
                    throw new SQLException("Unable to identify argument types");
                }
                typeRs.close();

                String mode = "";
                // Mode letters i, o and b map to IN, OUT and INOUT. Any other letter, and an
                // argument without a mode, leave the keyword empty. For example, name a, mode i,
                // type integer and default 5 produce "a IN integer default 5".
                if (modes.length > i) {
                    // parameter mode "b" is the same as INOUT
                    switch (modes[i].charAt(0)) {
                        case 'i':
                            mode = "IN";break;
                        case 'o':
                            mode = "OUT";break;
                        case 'b':
                            mode = "INOUT";break;
                    }
                }
                // Names are optional for each argument. A null or absent name emits only mode,
                // type and default.
                if (argnames.length > i && argnames[i] != null) {
                    funcSql += argnames[i] + " ";
                }
                funcSql += mode + " " + type + defval;
            }
            funcSql += ")";
        } else if (!isProc) {
            funcSql += "()";
        }

        // For C-language functions, probin (the library file) and prosrc (the link symbol) go
        // after AS, and STRICT is added when proisstrict is set. Other function languages embed
        // prosrc between $$ markers, followed by the quoted language and the volatility word.
        // Procedures append their trimmed body after AS.
        if (!isProc && language.equalsIgnoreCase("c")) {
            funcSql += "\nRETURNS " + returnType + " AS " + "'" + probin + "'"
                    + ",'" + prosrc + "'" + " LANGUAGE " + language;

            if (proisstrict) {
                funcSql += " STRICT";
            }
        } else if (!isProc) {
            funcSql += "\nRETURNS " + returnType + " AS $$ " + prosrc + " $$ LANGUAGE '" + language + "' ";
            funcSql += volatileAttribute + " ";
        } else {
            funcSql += "\nAS\n" + prosrc.trim();
        }

        // The terminator is added only when the trimmed text lacks one, so a body already ending
        // in ";" is left as is.
        if (!funcSql.trim().endsWith(";")) {
            funcSql += ";";
        }

        typeStmt.close();
        return funcSql;
    }

    /**
     * Picks up functions defined in this schema.
     * Note that both PROCEDURE and FUNCTION objects are managed by pg_catalog.pg_proc
     * We therefore fetch them both and then split them into appropriate buckets.
     */
    @Override
    protected void getFunctions() throws SQLException {
        // Same flow as getProcedures, with protype "0" selecting functions. The provolatile
        // letters i and s become immutable and stable, and any other letter becomes volatile.
        getProcs.setString(1, schema.getName());
        getProcs.setString(2, "0");       // to return FUNCTIONS

        ResultSet rs = getProcs.executeQuery();
        try{
            while (rs.next()) {
                String sql = "";
                String language = rs.getString("lanname");
                String prosig = rs.getString("prosig");
                String prosrc = rs.getString("prosrc");
                String probin = rs.getString("probin");
                String volatileAttribute = rs.getString("provolatile");
                if (volatileAttribute.equalsIgnoreCase("i")) {
                    volatileAttribute = "immutable";
                } else if (volatileAttribute.equalsIgnoreCase("s")) {
                    volatileAttribute = "stable";
                } else {
                    volatileAttribute = "volatile";
                }

                // With a stored signature, the header is rebuilt with the same pattern as for
                // procedures, keyed on FUNCTION. The tail before the first "RETURN" is the
                // argument list, and OUT keywords are removed from it so it can name the function
                // in ALTER FUNCTION. For function f with tail "(a IN int, b OUT int) RETURN int",
                // the target becomes "f(a IN int, b  int) ".
                if (prosig != null && prosig.trim().length() != 0) {

                    sql = "CREATE OR REPLACE FUNCTION " + rs.getString("proname");
                    String idPtrn = "(([_a-zA-Z][_0-9a-zA-Z]*)|(['][^']*['])+|([\"][^\"]*[\"])+)" ;
                    String regEx =  "\\s*CREATE\\s+(OR\\s+REPLACE\\s+)?FUNCTION\\s+"
                                    + "("+idPtrn+"([.]"+idPtrn+")*)" + "(.*)" ;
                    Pattern p = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);
                    Matcher m = p.matcher(prosig.replace('\n', ' '));
                    boolean matches = m.matches();
                    String funcNameWithArgs = null;

                    if(!matches){
                        throw new SQLException("Unhandled SQL signature");
                    }
                    sql += m.group(m.groupCount());

                    // The split is case-sensitive, so a lower-case "return" leaves the whole tail
                    // in tempArr[0]. A tail that starts with RETURN leaves funcNameWithArgs null,
                    // and no ALTER is added.
                    String[] tempArr = m.group(m.groupCount()).split("RETURN");
                    if (tempArr != null && tempArr[0].length() > 0) {
                        funcNameWithArgs = rs.getString("proname") + tempArr[0];
                        // remove OUT keyword from argument list
                        // so we make use of this to alter function attribute
                        funcNameWithArgs = funcNameWithArgs.replaceAll("\\bOUT\\b", "");
                    }

                    // The body follows the header on a new line; the stored prosrc is used
                    // unchanged.
                    sql = sql.trim() + "\n" + prosrc;

                    // alter function so the function attribute will be set
                    if (!volatileAttribute.equalsIgnoreCase("volatile")
                            && funcNameWithArgs != null) {
                        sql += ";\nALTER FUNCTION "
                                + funcNameWithArgs + " " + volatileAttribute + ";\n";
                    }
                } else {

                    // Without a signature, getFullProSource writes the volatility word into the
                    // header itself.
                    sql = getFullProSource(false, rs.getString("proname"), rs.getString("rettypename"),
                                           rs.getBoolean("proretset"), rs.getArray("proargnames"),
                                           rs.getString("proargtypes"),
                                           (rs.getString("proallargtypes") == null ? null : rs.getArray("proallargtypes")),
                                           rs.getArray("proargmodes"), rs.getString("defvals"), prosrc, language, volatileAttribute, rs.getBoolean("proisstrict"), probin);
                }

                // Blank results are dropped. The rest become Function objects in the current
                // schema.
                if ((sql != null) && (sql.trim().length() > 0))
                {
                    Function f = new Function(rs.getString("proname"), schema.getName());
                    f.setSQL(sql);
                    schema.addFunction(f);
                }
            }
        } finally {
            closeResultSet(rs);
        }
    }


    /**
     * Gets SQL query which can be used to fetch all Private Synonyms defined
     * on the user's schema.
     * User is the `schema' for MySQL/PG/EnterpriseDB
     */
    @Override
    protected void initAllPrivateSynonymStatement() throws SQLException {
        // When DBUtils.isEDB84OrGreater is true, the query joins pg_namespace, reads synlink,
        // filters on the schema at its single placeholder and orders by oid. Otherwise it reads
        // every synonym with no placeholder and orders by name. That is why getAllPrivateSynonyms
        // binds the schema only in the first case.
        boolean isEDB84 = DBUtils.isEDB84OrGreater(dbConn);

        if (isEDB84) {
            getAllPrivateSynonymStr = "select synname, nsp.nspname as synnamespace, "
                                    + "pg_get_userbyid(synowner) as synowner, synobjschema,"
                                    + "synobjname, synlink "
                                    + " from pg_synonym s "
                                    + "LEFT OUTER JOIN pg_namespace nsp on nsp.oid=s.synnamespace"
                                    + " WHERE nsp.nspname = ? ";
        } else {
            getAllPrivateSynonymStr = "select synname, pg_get_userbyid(synowner) as synowner, "
                                    + "synobjschema,synobjname "
                                    + " from pg_synonym s ";
        }

        if (isEDB84) {
            getAllPrivateSynonymStr += " ORDER BY s.oid";
        } else {
            getAllPrivateSynonymStr += " ORDER BY synname";
        }
        // The statement goes into the inherited getAllPrivateSynonyms field used by
        // getAllPrivateSynonyms.
        getAllPrivateSynonyms = conn.getConnection().prepareStatement(getAllPrivateSynonymStr);
    }

    /**
     * Gets SQL query which can be used to fetch all Public Synonyms defined
     * on the user's schema.
     * User is the `schema' for MySQL/PG/EnterpriseDB
     */
    @Override
    protected void initAllPublicSynonymStatement() throws SQLException {
        // Same shape as the private query, but the namespace is fixed to public. The statement has
        // no placeholder on either branch, so getAllPublicSynonyms binds nothing.
        boolean isEDB84 = DBUtils.isEDB84OrGreater(dbConn);

        if (isEDB84) {
            getAllPublicSynonymStr = "select synname, nsp.nspname as synnamespace, "
                                    + "pg_get_userbyid(synowner) as synowner, synobjschema,"
                                    + "synobjname, synlink "
                                    + " from pg_synonym s "
                                    + "LEFT OUTER JOIN pg_namespace nsp on nsp.oid=s.synnamespace"
                                    + " WHERE nsp.nspname = 'public' ";
        } else {
            getAllPublicSynonymStr = "select synname, pg_get_userbyid(synowner) as synowner, "
                                    + "synobjschema,synobjname "
                                    + " from pg_synonym s ";
        }

        if (isEDB84) {
            getAllPublicSynonymStr += " ORDER BY s.oid";
        } else {
            getAllPublicSynonymStr += " ORDER BY synname";
        }
        getAllPublicSynonyms = conn.getConnection().prepareStatement(getAllPublicSynonymStr);
    }

    /**
     * Any caller gets an unchecked UnsupportedOperationException instead of a prepared statement.
     */
    @Override
    protected void initInvalidObjectsStatement() throws SQLException{
        throw new UnsupportedOperationException("Not supported yet.");
    }


    /**
     * Gets SQL query which can be used to fetch the Synonyms defined
     * on the user's schema.
     * User is the `schema' for MySQL/PG/EnterpriseDB
     */
    @Override
    protected void initSynonymStatement(String commaSepSynNames) throws SQLException {
        // Same two query shapes as the private synonym query, filtered by the schema at one
        // placeholder when DBUtils.isEDB84OrGreater is true.
        boolean isEDB84 = DBUtils.isEDB84OrGreater(dbConn);

        if (isEDB84) {
            getSynonymStr = "select synname, nsp.nspname as synnamespace, "
                          + "pg_get_userbyid(synowner) as synowner, synobjschema,"
                          + "synobjname, synlink "
                          + " from pg_synonym s "
                          + "LEFT OUTER JOIN pg_namespace nsp on nsp.oid=s.synnamespace"
                          + " WHERE nsp.nspname = ? ";
        } else {
            getSynonymStr = "select synname, pg_get_userbyid(synowner) as synowner, "
                          + "synobjschema,synobjname "
                          + " from pg_synonym s ";
        }

        if (commaSepSynNames != null && commaSepSynNames.trim().length() > 0) {
            // The optional name list is added with AND when the namespace filter already supplies
            // a WHERE, and with WHERE otherwise. For example, the list 's1','s2' on the older
            // shape gives "from pg_synonym s  WHERE synname IN ('s1','s2') ORDER BY synname".
            getSynonymStr += (isEDB84 ? " AND" : " WHERE") + " synname IN (" + commaSepSynNames + ")";
        }

        if (isEDB84) {
            getSynonymStr += " ORDER BY s.oid";
        } else {
            getSynonymStr += " ORDER BY synname";
        }

        getSynonyms = conn.getConnection().prepareStatement(getSynonymStr);
    }

    @Override
    protected void getPublicSynonyms() throws SQLException {
        // Runs the getSynonyms statement from initSynonymStatement, binding the schema only when
        // that query has its namespace placeholder.
        boolean isEDB84 = DBUtils.isEDB84OrGreater(dbConn);
        if (isEDB84) {
           getSynonyms.setString(1, schema.getName());
        }
        ResultSet rs = getSynonyms.executeQuery();
        try {
            while (rs.next()) {
                // Each row becomes a Synonym tied to the current schema. synlink is read only
                // where the query selects it, so the older shape never touches that column.
                Synonym syn = new Synonym(schema.getName());
                if (isEDB84) {
                    syn.setDblink(rs.getString("synlink"));
                }
                syn.setSynname(rs.getString("synname"));
                syn.setSynobjname(rs.getString("synobjname"));
                syn.setSynowner(rs.getString("synowner"));
                syn.setSynObjSchema(rs.getString("synobjschema"));
                schema.addSynonym(syn);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Method for loading ALL public synonyms of the db
     * @throws SQLException
     */
    @Override
    protected void getAllPublicSynonyms() throws SQLException {
        // Runs the statement prepared by initAllPublicSynonymStatement with nothing to bind, and
        // adds each returned synonym to the current schema.
        boolean isEDB84 = DBUtils.isEDB84OrGreater(dbConn);
        ResultSet rs = getAllPublicSynonyms.executeQuery();
        try {
            while (rs.next()) {
                Synonym syn = new Synonym(schema.getName());
                if (isEDB84) {
                    syn.setDblink(rs.getString("synlink"));
                }
                syn.setSynname(rs.getString("synname"));
                syn.setSynobjname(rs.getString("synobjname"));
                syn.setSynowner(rs.getString("synowner"));
                syn.setSynObjSchema(rs.getString("synobjschema"));
                schema.addSynonym(syn);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Method for loading ALL private synonyms
     * @throws SQLException
     */
    @Override
    protected void getAllPrivateSynonyms() throws SQLException {
        // The placeholder exists only in the query shape used when DBUtils.isEDB84OrGreater is
        // true.
        boolean isEDB84 = DBUtils.isEDB84OrGreater(dbConn);
        if (isEDB84) {
           getAllPrivateSynonyms.setString(1, schema.getName());
        }
        ResultSet rs = getAllPrivateSynonyms.executeQuery();
        try {
            while (rs.next()) {
                Synonym syn = new Synonym(schema.getName());
                if (isEDB84) {
                    syn.setDblink(rs.getString("synlink"));
                }
                syn.setSynname(rs.getString("synname"));
                syn.setSynobjname(rs.getString("synobjname"));
                syn.setSynowner(rs.getString("synowner"));
                syn.setSynObjSchema(rs.getString("synobjschema"));
                schema.addSynonym(syn);
            }
        } finally {
            closeResultSet(rs);
        }
    }

     /**
     * Gets SQL query which can be used to fetch all Triggers defined
     * on the user's schema.
     */
    @Override
    protected void initTriggerStatement(String commaSepTableNames) throws SQLException{

         // Joins each trigger to its function, language, table and both namespaces, filtered by
         // the table's namespace at the one placeholder. action_condition extracts the WHEN
         // expression from pg_get_triggerdef with a regex, but only when the current role has
         // USAGE on the table owner; otherwise it is null. The Java text "\\\\(" becomes "\\("
         // inside the E'' string and "\(" in the regex, a literal parenthesis.
         getTriggersStr = "select pr.proname, pr.prosrc, "
                        + "lan.lanname,tg.tgname, tg.tgtype, c.relname, "
                        + "pg_get_userbyid(pr.proowner) as OWNER, "
                        + "pg_get_userbyid(c.relowner) as TABLE_OWNER, "
                        + "provolatile, "
                        + " CAST(CASE WHEN pg_has_role(c.relowner, 'USAGE')THEN "
                        + "(SELECT m[1] FROM regexp_matches(pg_get_triggerdef(tg.oid), "
                        + "E'.{35,} +WHEN \\\\((.+)\\\\) EXECUTE (?:PROCEDURE|FUNCTION)') AS rm(m) LIMIT 1) "
                        + "ELSE null END "
                        + "AS character varying) AS action_condition, "
                        + " pnsp.nspname as procschemaname "
                        + " from pg_proc  pr "
                        + " JOIN pg_trigger tg ON tg.tgfoid = pr.oid "
                        + " JOIN pg_language lan on lan.oid = pr.prolang "
                        + " LEFT OUTER JOIN pg_class c on tg.tgrelid = c.oid "
                        + " LEFT OUTER JOIN pg_namespace nsp on nsp.oid=c.relnamespace "
                        + " LEFT OUTER JOIN pg_namespace pnsp on pnsp.oid=pr.pronamespace "
                        + " WHERE nsp.nspname = ?";
        // On server major version 9 and later, rows flagged by tgisinternal are dropped; on
        // earlier servers, rows flagged by tgisconstraint are dropped.
        if (getDBServerMajorVersion() >= 9) {
            getTriggersStr += " AND tg.tgisinternal = false ";
        } else {
            getTriggersStr += " AND tg.tgisconstraint = false ";
        }

        // Table names go verbatim into the relname IN clause, so they must already be valid SQL
        // list syntax.
        if(commaSepTableNames != null && commaSepTableNames.trim().length() > 0){
            getTriggersStr += " AND c.relname in ("+ commaSepTableNames +")";
        }

        getTriggersStr += " ORDER BY tg.oid";

        getTriggers = conn.getConnection().prepareStatement(getTriggersStr);

    }

    /**
     * Method for loading Triggers.
     * edbspl triggers are built as CREATE OR REPLACE TRIGGER statements;
     * plpgsql triggers are built as a trigger function followed by CREATE TRIGGER.
     */
    @Override
    protected void getTriggers() throws SQLException {
        // Binds the schema name and reads the trigger rows, one per trigger.
        getTriggers.setString(1, schema.getName());
        ResultSet rs = getTriggers.executeQuery();
        try {
            while (rs.next()) {

                // replaceAll treats this text as a regex. It removes the return block only where
                // tabs and spacing are exactly as written here.
                String replace = "\tIF DELETING = TRUE THEN RETURN OLD;"
                               + "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t"
                               + "ELSE RETURN NEW; END IF;";
                String tgProcSrc = "";
                // getTriggerCondition turns tgtype into three parts. The first two go on the line
                // before ON, and the third follows the table name.
                String[] triggerCond = super.getTriggerCondition(rs.getInt("tgtype"));
                String languageName = rs.getString("lanname");
                String whenActionCondition = rs.getString("action_condition");
                String sql = "";


                // An edbspl trigger becomes a single CREATE OR REPLACE TRIGGER statement carrying
                // the cleaned body. Bodies that contain the wrapped marker are skipped entirely.
                if (languageName.equalsIgnoreCase("edbspl")) {
                    tgProcSrc = rs.getString("prosrc");
                    tgProcSrc = tgProcSrc.replaceAll(replace, "");
                    if (tgProcSrc.contains("$__EDBwrapped__$")) {
                        continue; //Exclude wrapped Trigger body(Oracle)
                    } else { 
                        sql = "CREATE OR REPLACE TRIGGER " + DBUtils.quoteIdentifier(rs.getString("tgname"))
                            + "\n" + triggerCond[0] + " " + triggerCond[1] + "\n" + "ON "
                            + DBUtils.quoteIdentifier(rs.getString("relname")) + triggerCond[2] + "\n" + tgProcSrc;
                    }
                } else if (languageName.equalsIgnoreCase("plpgsql")) {
                    // A plpgsql trigger becomes two statements: its function, qualified by the
                    // function's own schema and given a $$-quoted body, and then CREATE TRIGGER.
                    // That statement carries an optional WHEN condition and ends with EXECUTE
                    // PROCEDURE on the same qualified name. Names pass through
                    // DBUtils.quoteIdentifier.
                    String triggerFunctionName = DBUtils.quoteIdentifier(rs.getString("procschemaname"))
                            + "." + DBUtils.quoteIdentifier(rs.getString("proname"));
                    String fSql = "CREATE OR REPLACE FUNCTION "
                            + triggerFunctionName + "() returns trigger as $$\n"
                            + rs.getString("prosrc") + "$$\n language 'plpgsql'";
                    
                    sql = fSql + ";\n"
                            + "CREATE TRIGGER " + DBUtils.quoteIdentifier(rs.getString("tgname")) + "\n"
                            + triggerCond[0] + " " + triggerCond[1] + "\n" + "ON "
                            + DBUtils.quoteIdentifier(rs.getString("relname")) + triggerCond[2];

                    // The WHEN clause is added only when the catalog regex found a condition and
                    // the role check let it run.
                    if (whenActionCondition != null && !whenActionCondition.isEmpty()) {
                        sql += "\n WHEN " + whenActionCondition;
                    }

                    sql += " \n EXECUTE PROCEDURE " + triggerFunctionName + "();";
                }



                // Triggers in other languages leave sql empty and are not added. Owner and table
                // owner come from pg_get_userbyid on the function and the table.
                if ((sql != null) && (sql.length() > 0)) {
                    Trigger tr = new Trigger(rs.getString("tgname"));
                    tr.setBody(sql);
                    tr.setOwnerName(rs.getString("OWNER"));
                    tr.setTableOwnerName(rs.getString("TABLE_OWNER"));
                    schema.addTrigger(tr);
                }
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Gets SQL query which can be used to fetch all Packages defined
     * on the user's schema.
     * @throws SQLException
     */
    @Override
    protected void initPackageStatement(String commaSepPackageNames) throws SQLException {
        // Reads package header and body source from edb_package for the namespace at the
        // placeholder. An optional name list is pasted verbatim into pkgname IN.
        getPackagesStr = "select pkgname, pkgheadsrc, pkgbodysrc from edb_package p"
                       + " JOIN pg_namespace ns ON ns.oid=p.pkgnamespace"
                       + " WHERE ns.nspname=? ";

        if (commaSepPackageNames != null && commaSepPackageNames.trim().length() > 0) {
            getPackagesStr += " AND pkgname IN (" + commaSepPackageNames + ")";
        }

        getPackages = conn.getConnection().prepareStatement(getPackagesStr);

    }

    /**
     * Method for loading Package definitions and attributes.
     * Packages have a separate header and body.
     * @throws SQLException
     */
    @Override
    protected void getPackages() throws SQLException {
        // Binds the schema name and walks one row per package.
        getPackages.setString(1, schema.getName());
        ResultSet rs = getPackages.executeQuery();
        try {
            while (rs.next()) {
                String body = rs.getString("pkgbodysrc");
                // A body starting with the wrapped marker skips the whole package, header
                // included. A null body still adds the package, with only its header.
                if (body != null && body.trim().startsWith("$__EDBwrapped__$")) {
                    continue; // Exclude wrapped Package body
                }

                com.drararix.schema.metadata.Package p = new com.drararix.schema.metadata.Package(rs.getString("pkgname"),
                        schema.getName());
                p.setHeaderSQL(rs.getString("pkgheadsrc"));
                p.setBodySQL(body);
                schema.addPackage(p);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    @Override
    public String[] getSchemas() throws SQLException {
    	// Lists top-level namespaces (nspparent = 0) in oid order, leaving out the named system
    	// schemas. The underscore is also the LIKE escape character, so "pg__%" means "pg" plus a
    	// literal underscore plus anything: pg_temp_1 is excluded, while pgdata is kept.
    	String excludes = "'sys','dbo','information_schema'," +
    			"'pgagent','dbms_job_procedure'";

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.getConnection().createStatement();
            rs = stmt.executeQuery("select nspname from pg_namespace where nspname not in (" +
                excludes
                + ") and NOT nspname like 'pg__%' ESCAPE '_' AND nspparent=0 order by oid");
            ArrayList<String> list = new ArrayList<String>();
            while (rs.next()) {
                list.add(rs.getString(1));
            }
            return list.toArray(new String[0]);
        } finally {
            // Close failures are swallowed, so they cannot replace the returned array or an
            // exception already in flight.
            try {
                 if (rs != null) {
                     rs.close();
                 }
                 if (stmt != null) {
                     stmt.close();
                 }
            } catch (SQLException ex) {
                //Ignore
            }
        }
    }

    /**
     * Checks if the dblink_ora library is installed in the current database.
     * The following function are required to be installed:
     * 1) dblink_ora_connect, 2) dblink_ora_copy, 3) dblink_ora_disconnect.
     *
     * @return true if the dblink_ora library is installed, else false.
     */
    public boolean isDBLinkOraInstalled()
    {
        // Counts pg_proc rows in any schema named dblink_ora_connect, dblink_ora_copy or
        // dblink_ora_disconnect, and returns true at three or more. Any SQLException during the
        // check yields false. The check runs on dbConn rather than conn.getConnection().
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = dbConn.createStatement();
            StringBuilder query = new StringBuilder();
            query.append("SELECT COUNT(a.oid) ")
                    .append("FROM pg_proc a ")
                    .append("WHERE a.proname IN ('dblink_ora_connect', 'dblink_ora_copy', 'dblink_ora_disconnect')");
            rs = stmt.executeQuery(query.toString());
            int count = 0;
            if (rs.next()) {
                count = rs.getInt(1);
            }

            // If all 3 functions are installed, then return true
            if (count >= 3) {
                return true;
            }

            return false;
        }
        catch (SQLException ex) {
            return false;
        }
        finally {
            try {
                 if (rs != null) {
                     rs.close();
                 }
                 if (stmt != null) {
                     stmt.close();
                 }
            } catch (SQLException ex) {
                //Ignore
            }
        }
    }

    @Override
    public int getDBServerMajorVersion() {
        // Asks the driver only while dbMajorVersion is null. getConnectionClass finds the driver
        // connection class, the live connection is cast to it, and getServerMajorVersion is called
        // by reflection. The result is cached in dbMajorVersion. Failures are logged with the
        // general error code, using the cause's message for InvocationTargetException, and leave
        // the field unchanged.
        if (conn != null && dbMajorVersion == null) {
            try {
                Class klass = getConnectionClass();
                Method m = conn.getConnection().getClass().asSubclass(klass).getMethod("getServerMajorVersion");
                dbMajorVersion = (Integer)m.invoke(conn.getConnection());
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                    | IllegalArgumentException | MTKException ex) {
                Utility.getLogger().error(
                        ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
            } catch (InvocationTargetException ex) {
                if (ex.getCause() != null) {
                    Utility.getLogger().error(
                            ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getCause().getMessage());
                } else {
                    Utility.getLogger().error(
                            ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
                }
            }

        }
        return dbMajorVersion;
    }

    @Override
    public int getDBServerMinorVersion() {
        // Mirrors getDBServerMajorVersion for the minor version, calling getServerMinorVersion and
        // caching the result in dbMinorVersion.
        if (conn != null && dbMinorVersion == null) {
            try {
                Class klass = getConnectionClass();
                Method m = conn.getConnection().getClass().asSubclass(klass).getMethod("getServerMinorVersion");
                dbMinorVersion = (Integer)m.invoke(conn.getConnection());
            } catch (NoSuchMethodException | SecurityException |
                    IllegalAccessException | IllegalArgumentException | MTKException ex) {
                Utility.getLogger().error(
                        ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
            } catch (InvocationTargetException ex) {
                if (ex.getCause() != null) {
                    Utility.getLogger().error(
                            ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getCause().getMessage());
                } else {
                    Utility.getLogger().error(
                            ErrorCodes.Code.GENERAL_ERROR.getMTKCode() + ex.getMessage());
                }
            }

        }
        return dbMinorVersion;
    }

    /**
     * Reads a single Table from the database, along with the associated
     * Objects:
     * 1. Columns
     * 2. Indexes
     * 3. Primary Keys
     * 4. Foreign Keys
     * And sets these additional objects on the Table object.
     *
     * Specific to EDB-PPAS. Specially partitions tables
     * @param tableName Name of the table
     */
    @Override
    protected Table getTable(String tableName) throws SQLException {

        // load the table from super class
        Table table = super.getTable(tableName);

        // if source DB type is EDB-PPAS and release is above 9.0
        if (MigrationToolkit.getInstance().isSourceDBInPPASRedwoodMode()
                && Float.parseFloat(conn.getConnection().getMetaData().getDatabaseProductVersion().substring(0, 3)) > 9.0) {

            // check if the table is valid partition table
            // for list partition table and the parent table
            // additional steps are needed to extract parent-child partition info
            schema.checkParentChildPartitionMapping(table);

            // load the partition info if it is parent partition table
            if (!table.isChildPartitionTable()) {
                // A table that is not a child partition is treated as a possible parent.
                // loadTableChildPartitions changes it only when all_part_tables has a row for it.
                loadTableChildPartitions(table);
            // load missing partition info if it is child partition table without loaded parent
            } else if (table.getParentPartitionTable() == null) {
                // A child whose parent table is not loaded gets its parent's partitioning type and
                // its own partition entry, found by its name.
                loadTableChildPartitionByName(table);
            }
        }

        return table;
    }

    /**
     * Reads one table's sub-partition layout. It marks the table partitioned and maps
     * subpartitioning_type LIST, RANGE or HASH onto the table; any other value leaves the type
     * unset. It then loads the sub-partition key columns and adds every sub-partition with its
     * high value and parent partition name. When all_part_tables has no row for the table, nothing
     * changes.
     */
    private void loadTableChildSubPartitions(Table table) throws SQLException {

        ResultSet rs = null;
        if (subPartitionTypePS == null) {
            subPartitionTypePS = conn.getConnection().prepareStatement(PARTITION_TYPE_QUERY);
        }

        subPartitionTypePS.setString(1, schema.getName());
        subPartitionTypePS.setString(2, schema.getName());
        subPartitionTypePS.setString(3, table.getName());
        subPartitionTypePS.setString(4, table.getName());

        rs = subPartitionTypePS.executeQuery();
        try {
            //There will be only one row in the rs.
            if (rs.next()) {
                table.setPartitioned(true);
                String subPartitionType = rs.getString("subpartitioning_type");

                if (subPartitionType.equalsIgnoreCase("LIST")) {
                    table.setSubPartitionType(MTKConstants.TablePartitionType.LIST);
                } else if (subPartitionType.equalsIgnoreCase("RANGE")) {
                    table.setSubPartitionType(MTKConstants.TablePartitionType.RANGE);
                } else if (subPartitionType.equalsIgnoreCase("HASH")) {
                    table.setSubPartitionType(MTKConstants.TablePartitionType.HASH);
                }
                // The type rows are closed before rs is reused, because the finally block only
                // closes the last result set assigned.
                rs.close();

                // The version picks both the query text and the bind shape. The statement is
                // prepared once with the query chosen on the first call, and later calls repeat
                // the same comparison to choose the matching binds.
                boolean isAS93OrLater = getDBServerMajorMinorVersion() >= Float.parseFloat("9.3");
                if (subPartitionKeyColsPS == null) {
                    if (isAS93OrLater) {
                        subPartitionKeyColsPS = conn.getConnection().prepareStatement(SUB_PARTITION_KEY_COLS_QUERY);
                    } else {
                        subPartitionKeyColsPS = conn.getConnection().prepareStatement(SUB_PARTITION_KEY_COLS_QUERY_PREAS93);
                    }
                }

                // bind the current table on every call, the statement is reused
                if (isAS93OrLater) {
                    subPartitionKeyColsPS.setString(1, schema.getName());
                    subPartitionKeyColsPS.setString(2, schema.getName());
                    subPartitionKeyColsPS.setString(3, table.getName());
                    subPartitionKeyColsPS.setString(4, table.getName());
                } else {
                    subPartitionKeyColsPS.setString(1, schema.getName());
                    subPartitionKeyColsPS.setString(2, table.getName());
                }

                rs = subPartitionKeyColsPS.executeQuery();
                ColumnList tableColList = table.getColumns();
                ColumnList tableSubPartitionKeyColList = new ColumnList();

                while (rs.next()) {
                    // Key columns are looked up by name in the table's already loaded columns. The
                    // catalog names, lowered unless quoted, must therefore match those column
                    // names.
                    tableSubPartitionKeyColList.add(tableColList.get(rs.getString(1)));
                }

                table.setSubPartitionKeyCols(tableSubPartitionKeyColList);
                rs.close();

                if (tableSubPartitionsPS == null) {
                    tableSubPartitionsPS = conn.getConnection().prepareStatement(TABLE_SUB_PARTITIONS_QUERY);
                }

                tableSubPartitionsPS.setString(1, schema.getName());
                tableSubPartitionsPS.setString(2, schema.getName());
                tableSubPartitionsPS.setString(3, table.getName());
                tableSubPartitionsPS.setString(4, table.getName());

                // Rows arrive in subpartition_position order, so sub-partitions are added in their
                // defined order.
                rs = tableSubPartitionsPS.executeQuery();
                while (rs.next()) {
                    table.addSubPartition(rs.getString("SUBPARTITION_NAME"),
                                          rs.getString("HIGH_VALUE"),
                                          rs.getString("PARTITION_NAME"));
                }
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Loads list, range, hash individual partition definition for a given table.
     *
     * @param table the table to load partition info
     * @throws SQLException if cannot load partition metadata
     */
    private void loadTableChildPartitions(Table table) throws SQLException {
        {
            // subPartitionKeyCount stays 0 when the catalog column is null, which later skips
            // sub-partition loading. For example, a range table with list sub-partitions on one
            // key column gives count 1 and type LIST, so loadTableChildSubPartitions runs.
            int subPartitionKeyCount = 0;
            ResultSet rs = null;
            if (partitionTypePS == null) {
                partitionTypePS = conn.getConnection().prepareStatement(PARTITION_TYPE_QUERY);
            }

            partitionTypePS.setString(1, schema.getName());
            partitionTypePS.setString(2, schema.getName());
            partitionTypePS.setString(3, table.getName());
            partitionTypePS.setString(4, table.getName());

            rs = partitionTypePS.executeQuery();
            try {
                //There will be only one row in the rs.
                if (rs.next()) {
                    // Only a table with a row in all_part_tables is marked partitioned. Without a
                    // row, the table is left as super.getTable built it.
                    table.setPartitioned(true);
                    String partitionType = rs.getString("PARTITIONING_TYPE");
                    String subPartitionType = rs.getString("SUBPARTITIONING_TYPE");
                    subPartitionKeyCount = Integer.valueOf(
                            rs.getString("subpartitioning_key_count") == null ? "0" : rs.getString("subpartitioning_key_count"));

                    if (partitionType.equalsIgnoreCase("LIST")) {
                        table.setPartitionType(MTKConstants.TablePartitionType.LIST);
                    } else if (partitionType.equalsIgnoreCase("RANGE")) {
                        table.setPartitionType(MTKConstants.TablePartitionType.RANGE);
                    } else if (partitionType.equalsIgnoreCase("HASH")) {
                        table.setPartitionType(MTKConstants.TablePartitionType.HASH);
                    }
                    // Closed before rs is reassigned, because the finally block only closes the
                    // last result set.
                    rs.close();

                    // Servers at 9.3 or later use the four-parameter quote-aware query, and older
                    // ones the two-parameter exact query. This statement is prepared fresh and
                    // closed on every call, unlike the other cached ones.
                    if (getDBServerMajorMinorVersion() >= 9.3f) {
                        partitionKeyColsPS = conn.getConnection().prepareStatement(PARTITION_KEY_COLS_QUERY);
                        partitionKeyColsPS.setString(1, schema.getName());
                        partitionKeyColsPS.setString(2, schema.getName());
                        partitionKeyColsPS.setString(3, table.getName());
                        partitionKeyColsPS.setString(4, table.getName());
                    } else {
                        partitionKeyColsPS = conn.getConnection().prepareStatement(PARTITION_KEY_COLS_QUERY_PREAS93);
                        partitionKeyColsPS.setString(1, schema.getName());
                        partitionKeyColsPS.setString(2, table.getName());
                    }

                    rs = partitionKeyColsPS.executeQuery();
                    ColumnList tableColList = table.getColumns();
                    ColumnList tablePartitionKeyColList = new ColumnList();
                    while (rs.next()) {
                        String keyColumn = rs.getString(1);

                        tablePartitionKeyColList.add(tableColList.get(keyColumn));
                    }

                    // An empty key list is still set when the catalog returns no key rows.
                    table.setPartitionKeyCols(tablePartitionKeyColList);
                    rs.close();
                    partitionKeyColsPS.close();

                    if (tablePartitionsPS == null) {
                        tablePartitionsPS = conn.getConnection().prepareStatement(TABLE_PARTITIONS_QUERY);
                    }

                    tablePartitionsPS.setString(1, schema.getName());
                    tablePartitionsPS.setString(2, schema.getName());
                    tablePartitionsPS.setString(3, table.getName());
                    tablePartitionsPS.setString(4, table.getName());

                    rs = tablePartitionsPS.executeQuery();

                    // Partitions are added in partition_position order, each with its high_value
                    // and composite flag.
                    while (rs.next()) {
                        table.addPartition(rs.getString("partition_name"),
                                           rs.getString("high_value"),
                                           rs.getString("composite"));
                    }


                    // get subpartitions if it is enabled
                    if ((subPartitionKeyCount > 0) && !subPartitionType.equalsIgnoreCase("NONE")) {
                        loadTableChildSubPartitions(table);
                    }

                }
            } finally {
                if (rs != null) {
                    rs.close();
                }
            }
        }
    }

    /**
     * Gets partition information for a child partition table whose parent
     * partition table is not loaded, and adds it to the Table object passed.
     *
     * @param childTable the child table which is missing master table info
     * @throws SQLException
     */
    private void loadTableChildPartitionByName(Table childTable) throws SQLException {

        // For a child partition table, reads the parent's partitioning type from all_part_tables
        // using the parent name. It then takes the all_tab_partitions row whose backing_table
        // matches the child's own name and adds it as the child's partition.
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String partitionType, subPartitionType;
        int subPartitionKeyCount;

        String partitionTypeQuery = "SELECT partitioning_type, partition_count, "
                + "subpartitioning_type, subpartitioning_key_count "
                + "FROM all_part_tables "
                + "WHERE CASE WHEN substring(schema_name for 1) = '\"' "
                + "THEN schema_name = ? ELSE lower(schema_name) = ? END "
                + "AND CASE WHEN substring(table_name for 1) = '\"' "
                + "THEN table_name = ? ELSE lower(table_name) = ? END ";

        // backing_table is cast to text so that substring and lower can apply. The child name is
        // bound twice to cover quoted and unquoted stored names.
        String partitionInfoQuery = "SELECT CASE WHEN substring(partition_name for 1) = '\"' "
                + "THEN partition_name ELSE lower(partition_name) END AS partition_name , high_value, composite "
                + "FROM all_tab_partitions "
                + "WHERE CASE WHEN substring(backing_table::pg_catalog.text for 1) = '\"' "
                + "THEN backing_table::pg_catalog.text = ? "
                + "ELSE lower(backing_table::pg_catalog.text) = ? END ";

        try {
            // Both the schema and the parent name are bound twice, following the same quote-aware
            // matching as the class-level partition queries.
            stmt = conn.getConnection().prepareStatement(partitionTypeQuery);
            stmt.setString(1, schema.getName());
            stmt.setString(2, schema.getName());
            stmt.setString(3, childTable.getParentPartitionTableName());
            stmt.setString(4, childTable.getParentPartitionTableName());
            // execute query which can get/set parent partition info
            rs = stmt.executeQuery();

            // These defaults hold when the parent has no row: type NONE and count 0 skip
            // sub-partition loading, and the partition type stays unset.
            subPartitionType = "NONE";
            subPartitionKeyCount = 0;

            if (rs.next()) {
                partitionType = rs.getString("PARTITIONING_TYPE");
                subPartitionType = rs.getString("SUBPARTITIONING_TYPE");
                subPartitionKeyCount = Integer.valueOf(
                        rs.getString("subpartitioning_key_count") == null ? "0" : rs.getString("subpartitioning_key_count"));

                if (partitionType.equalsIgnoreCase("LIST")) {
                    childTable.setPartitionType(MTKConstants.TablePartitionType.LIST);
                } else if (partitionType.equalsIgnoreCase("RANGE")) {
                    childTable.setPartitionType(MTKConstants.TablePartitionType.RANGE);
                } else if (partitionType.equalsIgnoreCase("HASH")) {
                    childTable.setPartitionType(MTKConstants.TablePartitionType.HASH);
                }

                rs.close();
                stmt.clearWarnings();
            }
            // The first statement is closed before stmt is reassigned, because the finally block
            // only sees the second one.
            stmt.close();

            // execute query which can get/set partition info
            stmt = conn.getConnection().prepareStatement(partitionInfoQuery);
            stmt.setString(1, childTable.getName());
            stmt.setString(2, childTable.getName());
            rs = stmt.executeQuery();
            // Only the first matching row is added, giving the child at most one partition entry.
            if (rs.next()) {
                // add one partition for the table
                childTable.addPartition(
                        rs.getString("partition_name"),
                        rs.getString("high_value"),
                        rs.getString("composite"));
            }

            // get subpartitions if it is enabled
            if ((subPartitionKeyCount > 0) && !subPartitionType.equalsIgnoreCase("NONE")) {
                // loadTableChildSubPartitions looks up the child table by its own name, not by the
                // parent's.
                loadTableChildSubPartitions(childTable);
            }
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
        }
    }

    /**
     * Gets SQL query which can be used to fetch all Object Types defined
     * on the user's schema.
     * User is the `schema' for MySQL/PG/EnterpriseDB
     */
    @Override
    protected void initObjectTypeStatement(String typeNames) throws SQLException {
        // the schema column is named schema_name after 9.1 and schemaname before;
        // the #SCHEMA_NAME# placeholder is replaced below
        getObjectTypesStr = "SELECT s.name, s.line, s.text,t.typecode "
                + "FROM all_source s, all_types t, all_objects o "
                + "WHERE s.type = 'TYPE' "
                + "AND o.object_type = 'TYPE' "
                + "AND s.#SCHEMA_NAME# = ? "
                + "AND s.#SCHEMA_NAME# = t.schema_name "
                + "AND s.name  = t.type_name "
                + "AND s.#SCHEMA_NAME# = o.#SCHEMA_NAME# "
                + "AND s.name  = o.object_name "
                + "AND o.status = 'VALID' "
                + "UNION ALL "
                + "SELECT s.name, s.line, s.text, t.typecode "
                + "FROM all_source s, all_types t, all_objects o "
                + "WHERE s.type  = 'TYPE BODY' "
                + "AND o.object_type = 'TYPE BODY' "
                + "AND s.#SCHEMA_NAME# = ? "
                + "AND s.#SCHEMA_NAME# = t.schema_name "
                + "AND s.name  = t.type_name "
                + "AND s.#SCHEMA_NAME# = o.#SCHEMA_NAME# "
                + "AND s.name  = o.object_name "
                + "AND o.status = 'VALID' ";

        // Versions above 9.1 use schema_name, and 9.1 or below use schemaname. For 9.2, every
        // #SCHEMA_NAME# becomes schema_name. Each UNION half takes the schema name at one
        // placeholder, and only objects with status VALID are read.
        if (conn.getDatabaseProductVersionMojarMinor()
                > 9.1f) {
            getObjectTypesStr = getObjectTypesStr.replaceAll("#SCHEMA_NAME#", "schema_name");
        } else {
            getObjectTypesStr = getObjectTypesStr.replaceAll("#SCHEMA_NAME#", "schemaname");
        }

        getObjectTypes = conn.getConnection().prepareStatement(getObjectTypesStr);
    }

    /**
     * Creates ObjectType definition and attached to schema list
     * The all_source of edb contains both Type specification
     * and Type Body; consecutive rows of the same name form one ObjectType.
     */
    @Override
    protected void getObjectTypes() throws SQLException{
        writeLog("Getting Object Type Definitions...");
        ResultSet rs = null;
        try {
            // The schema name is bound upper-cased unless the schema is case-sensitive, so hr is
            // bound as HR. Both UNION halves receive the same value.
            String schemaName = (schema.isCaseSensitive()) ? schema.getName() : schema.getName().toUpperCase();
            getObjectTypes.setString(1, schemaName);
            getObjectTypes.setString(2, schemaName);
            rs = getObjectTypes.executeQuery();

            ObjectType objType = null;
            String lastObjTypeName = "";
            while(rs.next()){
                String objTypeName = rs.getString("name"),
                        body = rs.getString("text");

                // strip time zone qualifiers from timestamp types
                if (body.contains(" timestamp ")) {
                    // Only lines containing " timestamp " are changed. For example, " ts timestamp
                    // with time zone," becomes " ts timestamp,".
                    body = body.replace(" with time zone", "").replace(" without time zone", "");
                }

                // Rows are grouped by consecutive name. A new name adds the previous ObjectType to
                // the schema and starts another with this row's typecode, so the first row always
                // opens one. Each row's text then goes to setBody of the current type.
                if(lastObjTypeName.compareTo(objTypeName) != 0){
                    if(objType != null)
                        schema.addObjectType(objType);
                    objType = new ObjectType(objTypeName);
                    objType.setDetails(schema, rs.getString("typecode"));
                    lastObjTypeName = objTypeName;
                }
                if(objType != null)
                    objType.setBody(body);
            }
            // The last open type is added after the loop. With no rows, nothing is added.
            if(objType != null)
                schema.addObjectType(objType);
        }finally{
            if (rs != null) {
                rs.close();
            }
        }
    }

    /**
     * Passes two driver connection class names to findClass. getDBServerMajorVersion and
     * getDBServerMinorVersion cast the live connection to the class it returns before calling the
     * version methods reflectively.
     */
    private Class getConnectionClass() throws MTKException {
        return findClass("org.postgresql.jdbc.PgConnection", "org.postgresql.jdbc2.AbstractJdbc2Connection");
    }
}
