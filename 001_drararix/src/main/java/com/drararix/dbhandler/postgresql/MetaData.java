package com.drararix.dbhandler.postgresql;

import com.drararix.MTKException;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the metadata of a PostgreSQL schema from pg_catalog (PostgreSQL 10 or later), and does the
 * target-side work on a PostgreSQL-family target: schema creation, and dropping and re-creating
 * constraints and indexes around a truncate-and-load.
 *
 * Names are read as stored; a name that needs double quotes (isCaseSensitive) is quoted in the
 * Table, Column, View, Trigger and Constraint objects. setSchema puts the schema first in the
 * session's search_path, so the definitions the server prints (views, defaults, triggers,
 * routines) name the schema's own objects without the schema: they are then created in the
 * target schema, which the target session also puts first in its search_path.
 */
public class MetaData extends com.drararix.common.MTKMetaData {

    protected IMTKConnection conn;
    protected Integer dbMajorVersion;
    protected Integer dbMinorVersion;

    /** Key prefix, in mapTableIndexesDefs, of the foreign keys disableTableConsts dropped. */
    private static final String FOREIGN_KEYS_KEY = "FOREIGN KEYS OF ";

    private boolean importViewAsTable = false;
    private Set<String> keywords = null;

    public MetaData(IMTKConnection conn) {
        this(conn, null, null, null);
    }

    public MetaData(IMTKConnection conn, String targetSchemaName, Integer dbMajorVersion, Integer dbMinorVersion) {
        this.conn = conn;
        if (conn != null) {
            this.dbConn = conn.getConnection();
        }
        this.targetSchemaName = targetSchemaName;
        this.dbMajorVersion = dbMajorVersion;
        this.dbMinorVersion = dbMinorVersion;
    }

    @Override
    public int getDBServerMajorVersion() {
        return dbMajorVersion != null ? dbMajorVersion : super.getDBServerMajorVersion();
    }

    @Override
    public int getDBServerMinorVersion() {
        return dbMinorVersion != null ? dbMinorVersion : super.getDBServerMinorVersion();
    }

    /**
     * Sets (and, with createIfAbsent, creates) the schema, then puts it first in the session's
     * search_path.
     */
    @Override
    public void setSchema(String schemaName, boolean createIfAbsent) throws SQLException {
        super.setSchema(schemaName, createIfAbsent);
        if (dbConn != null) {
            PreparedStatement ps = dbConn.prepareStatement(
                    "SELECT pg_catalog.set_config('search_path', ? || ', ' || pg_catalog.current_setting('search_path'), false)");
            try {
                ps.setString(1, quote(schemaName));
                ps.execute();
            } finally {
                ps.close();
            }
        }
    }

    @Override
    public boolean schemaExists(String schemaName) throws SQLException {
        PreparedStatement ps = dbConn.prepareStatement("SELECT 1 FROM pg_catalog.pg_namespace WHERE nspname = ?");
        try {
            ps.setString(1, schemaName);
            ResultSet rs = ps.executeQuery();
            try {
                return rs.next();
            } finally {
                rs.close();
            }
        } finally {
            ps.close();
        }
    }

    @Override
    public String[] getSchemas() throws SQLException {
        List<String> list = new ArrayList<String>();
        Statement stmt = dbConn.createStatement();
        try {
            ResultSet rs = stmt.executeQuery("SELECT nspname FROM pg_catalog.pg_namespace "
                    + "WHERE nspname !~ '^pg_' AND nspname <> 'information_schema' ORDER BY nspname");
            while (rs.next()) {
                list.add(rs.getString(1));
            }
            rs.close();
        } finally {
            stmt.close();
        }
        return list.toArray(new String[0]);
    }

    /**
     * Besides the base rule (anything but a lower-case simple identifier), a keyword the server
     * does not accept as a plain name is quoted too.
     */
    @Override
    public boolean isCaseSensitive(String identifierName) {
        if (super.isCaseSensitive(identifierName)) {
            return true;
        }
        if (keywords == null) {
            keywords = new HashSet<String>();
            if (dbConn != null) {
                try {
                    Statement stmt = dbConn.createStatement();
                    try {
                        ResultSet rs = stmt.executeQuery("SELECT word FROM pg_catalog.pg_get_keywords() WHERE catcode <> 'U'");
                        while (rs.next()) {
                            keywords.add(rs.getString(1));
                        }
                        rs.close();
                    } finally {
                        stmt.close();
                    }
                } catch (SQLException e) {
                    writeLog("Keyword list not read: " + e.getMessage());
                }
            }
        }
        return identifierName != null && keywords.contains(identifierName);
    }

    // ---- source side: tables and columns ----

    @Override
    public void getTables(String commaSepTableNames, boolean importViewAsTable) throws SQLException {
        this.importViewAsTable = importViewAsTable;
        super.getTables(commaSepTableNames, importViewAsTable);
    }

    /** Ordinary tables and partitioned parents (no partitions); views too when read as tables. */
    @Override
    protected void initTableStatement(String commaSepTableNames) throws SQLException {
        getTablesStr = "SELECT c.relname AS table_name, pg_catalog.obj_description(c.oid, 'pg_class') AS comments "
                + "FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "WHERE n.nspname = ? AND NOT c.relispartition AND c.relkind IN ('r', 'p'"
                + (importViewAsTable ? ", 'v', 'm')" : ")");
        getTables = prepare(getTablesStr, "c.relname", commaSepTableNames, 2, "c.relname");
    }

    @Override
    protected void initColumnStatement() throws SQLException {
        getColumnsStr = "SELECT a.attname AS column_name, pg_catalog.format_type(a.atttypid, "
                + "CASE WHEN a.atttypid IN (1042, 1043, 1700) THEN NULL ELSE a.atttypmod END) AS data_type, "
                + "CASE WHEN a.atttypid IN (1042, 1043) AND a.atttypmod > 4 THEN a.atttypmod - 4 ELSE 0 END AS data_length, "
                + "CASE WHEN a.atttypid = 1700 AND a.atttypmod > 4 THEN ((a.atttypmod - 4) >> 16) & 65535 ELSE 0 END AS data_precision, "
                + "CASE WHEN a.atttypid = 1700 AND a.atttypmod > 4 THEN (a.atttypmod - 4) & 65535 ELSE 0 END AS data_scale, "
                + "CASE WHEN a.attnotnull THEN 'N' ELSE 'Y' END AS nullable, "
                // an identity column takes its values from its sequence, migrated with the others
                + "COALESCE(pg_catalog.pg_get_expr(d.adbin, d.adrelid), CASE WHEN a.attidentity IN ('a', 'd') THEN pg_catalog.format("
                + "'nextval(%L::regclass)', pg_catalog.pg_get_serial_sequence(pg_catalog.format('%I.%I', n.nspname, c.relname), a.attname)"
                + "::pg_catalog.regclass::text) END) AS data_default, "
                + "pg_catalog.col_description(a.attrelid, a.attnum) AS comments "
                + "FROM pg_catalog.pg_attribute a "
                + "JOIN pg_catalog.pg_class c ON c.oid = a.attrelid "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "LEFT JOIN pg_catalog.pg_attrdef d ON d.adrelid = a.attrelid AND d.adnum = a.attnum "
                + "WHERE n.nspname = ? AND c.relname = ? AND a.attnum > 0 AND NOT a.attisdropped "
                + "ORDER BY a.attnum";
        getColumns = dbConn.prepareStatement(getColumnsStr);
    }

    @Override
    protected void getTables() throws SQLException {
        writeLog("Getting Table Definitions");
        getTables.setString(1, schema.getName());
        ResultSet rs = getTables.executeQuery();
        try {
            while (rs.next()) {
                Table table = getTable(rs.getString("table_name"));
                table.setComments(rs.getString("comments"));
                schema.addTable(table);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Builds a Table with its columns from the stored (unquoted) name. The type of a char, varchar
     * or numeric column is its name without modifiers (e.g. "character varying"), its length or
     * precision and scale coming separately (the transforms append them); other types keep their
     * modifiers (e.g. "timestamp(3) without time zone", "bit(8)", "character varying(20)[]").
     */
    @Override
    protected Table getTable(String tableName) throws SQLException {
        if (getColumns == null) {
            initColumnStatement();
        }
        getColumns.setString(1, schema.getName());
        getColumns.setString(2, tableName);
        Table table = new Table(schema, quote(tableName), targetSchemaName);
        ResultSet rs = getColumns.executeQuery();
        try {
            while (rs.next()) {
                String colName = rs.getString("column_name");
                boolean caseSensitive = isCaseSensitive(colName);
                Column column = new Column(table, quote(colName));
                column.addDetail(rs.getString("data_type"), rs.getInt("data_length"), rs.getInt("data_precision"),
                        rs.getInt("data_scale"), rs.getString("nullable"), caseSensitive,
                        rs.getString("data_default"), rs.getString("comments"), null);
                table.addColumn(column);
            }
        } finally {
            closeResultSet(rs);
        }
        return table;
    }

    // ---- source side: constraints and indexes ----

    /** Primary key, unique, foreign key and check constraints, columns in key order. */
    @Override
    protected void initConstraintStatement(String commaSepTableNames) throws SQLException {
        getConstraintsStr = "SELECT con.conname AS constraint_name, "
                + "CASE con.contype WHEN 'p' THEN 'P' WHEN 'u' THEN 'U' WHEN 'f' THEN 'R' ELSE 'C' END AS constraint_type, "
                + "c.relname AS table_name, pg_catalog.pg_get_expr(con.conbin, con.conrelid) AS search_condition, "
                + "CASE con.confdeltype WHEN 'c' THEN 'CASCADE' WHEN 'n' THEN 'SET NULL' WHEN 'd' THEN 'SET DEFAULT' "
                + "WHEN 'r' THEN 'RESTRICT' WHEN 'a' THEN 'NO ACTION' END AS delete_rule, "
                + "ARRAY(SELECT a.attname::text FROM unnest(con.conkey) WITH ORDINALITY k(num, pos) JOIN pg_catalog.pg_attribute a "
                + "ON a.attrelid = con.conrelid AND a.attnum = k.num ORDER BY k.pos) AS columns, "
                + "rc.relname AS r_table_name, "
                + "ARRAY(SELECT a.attname::text FROM unnest(con.confkey) WITH ORDINALITY k(num, pos) JOIN pg_catalog.pg_attribute a "
                + "ON a.attrelid = con.confrelid AND a.attnum = k.num ORDER BY k.pos) AS r_columns "
                + "FROM pg_catalog.pg_constraint con "
                + "JOIN pg_catalog.pg_class c ON c.oid = con.conrelid "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "LEFT JOIN pg_catalog.pg_class rc ON rc.oid = con.confrelid "
                + "WHERE n.nspname = ? AND con.contype IN ('p', 'u', 'f', 'c') AND NOT c.relispartition AND c.relkind IN ('r', 'p')";
        getConstraints = prepare(getConstraintsStr, "c.relname", commaSepTableNames, 2, "c.relname, con.contype DESC, con.conname");
    }

    /**
     * Reads the constraints (a PostgreSQL constraint name is unique per table only, so the columns
     * come with each row rather than from a lookup by name).
     */
    @Override
    protected void getConstraints() throws SQLException {
        writeLog("Getting Constraint Definitions");
        getConstraints.setString(1, schema.getName());
        Map<String, Table> tables = new HashMap<String, Table>();
        ResultSet rs = getConstraints.executeQuery();
        try {
            while (rs.next()) {
                String name = rs.getString("constraint_name");
                String tableName = rs.getString("table_name");
                Table table = tables.get(tableName);
                if (table == null) {
                    table = getTable(tableName);
                    tables.put(tableName, table);
                }
                Constraint constraint = new Constraint(table, name, isCaseSensitive(name));
                constraint.setType(rs.getString("constraint_type").charAt(0));
                constraint.setSearchCondition(rs.getString("search_condition"));
                constraint.setDeleteRule(rs.getString("delete_rule"));
                for (String col : (String[]) rs.getArray("columns").getArray()) {
                    constraint.addColumn(new Column(quote(col)));
                }
                if (rs.getString("r_table_name") != null) {
                    constraint.setRefIntegrityTable(quote(rs.getString("r_table_name")));
                    for (String col : (String[]) rs.getArray("r_columns").getArray()) {
                        constraint.addRefIntegrityColumn(new Column(quote(col)));
                    }
                }
                schema.addConstraint(constraint);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Indexes that do not back a primary key, unique or exclusion constraint. Each key column is
     * a column name or a parenthesized expression; the whole definition (order, predicate,
     * method) is kept as the index SQL.
     */
    @Override
    protected void initIndexeStatement(String commaSepTableNames) throws SQLException {
        String keyCount = getDBServerMajorVersion() >= 11 ? "i.indnkeyatts" : "i.indnatts";
        getIndexesStr = "SELECT ic.relname AS index_name, c.relname AS table_name, i.indisunique, "
                + "pg_catalog.format('%I.%I', n.nspname, c.relname) AS qualname, pg_catalog.quote_ident(c.relname) AS quotedname, "
                + "pg_catalog.pg_get_indexdef(i.indexrelid) AS index_def, "
                + "ARRAY(SELECT CASE WHEN i.indkey[k - 1] = 0 THEN '(' || pg_catalog.pg_get_indexdef(i.indexrelid, k, true) || ')' "
                + "ELSE pg_catalog.pg_get_indexdef(i.indexrelid, k, true) END FROM generate_series(1, " + keyCount + ") k ORDER BY k) AS columns "
                + "FROM pg_catalog.pg_index i "
                + "JOIN pg_catalog.pg_class ic ON ic.oid = i.indexrelid "
                + "JOIN pg_catalog.pg_class c ON c.oid = i.indrelid "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "WHERE n.nspname = ? AND NOT c.relispartition AND c.relkind IN ('r', 'p') "
                + "AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_constraint con WHERE con.conindid = i.indexrelid "
                + "AND con.conrelid = i.indrelid AND con.contype IN ('p', 'u', 'x'))";
        getIndexes = prepare(getIndexesStr, "c.relname", commaSepTableNames, 2, "c.relname, ic.relname");
    }

    @Override
    protected void getIndexes() throws SQLException {
        writeLog("Getting Index Definitions");
        getIndexes.setString(1, schema.getName());
        String owner = quote(targetSchemaName != null ? targetSchemaName : schema.getName());
        Map<String, Table> tables = new HashMap<String, Table>();
        ResultSet rs = getIndexes.executeQuery();
        try {
            while (rs.next()) {
                String tableName = rs.getString("table_name");
                Table table = tables.get(tableName);
                if (table == null) {
                    table = getTable(tableName);
                    tables.put(tableName, table);
                }
                Index index = new Index(table, quote(rs.getString("index_name")));
                index.setIndexTableOwner(owner);
                index.setUnique(rs.getBoolean("indisunique"));
                index.setSql(toTargetSchema(rs.getString("index_def"), rs.getString("qualname") + " USING ",
                        rs.getString("qualname"), rs.getString("quotedname")));
                for (String col : (String[]) rs.getArray("columns").getArray()) {
                    index.addColumn(new Column(col));
                }
                schema.addIndex(index);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    // ---- source side: views, sequences, triggers, routines ----

    @Override
    protected void initViewStatement(String commaSepViewNames) throws SQLException {
        getViewsStr = "SELECT c.relname AS view_name, pg_catalog.pg_get_viewdef(c.oid) AS text "
                + "FROM pg_catalog.pg_class c JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "WHERE n.nspname = ? AND c.relkind = 'v'";
        getViews = prepare(getViewsStr, "c.relname", commaSepViewNames, 2, "c.oid");
    }

    /** The view SQL is its query, without the trailing semicolon. */
    @Override
    protected void getViews() throws SQLException {
        writeLog("Getting View Definitions");
        getViews.setString(1, schema.getName());
        ResultSet rs = getViews.executeQuery();
        try {
            while (rs.next()) {
                View view = new View(quote(rs.getString("view_name")), schema.getName());
                view.setSQL(rs.getString("text").trim().replaceAll(";$", ""));
                schema.addView(view);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Sequences, identity-column ones included (the column's default names them). last_number is
     * the next value the sequence hands out (its start value when it has not been used or cannot
     * be read).
     */
    @Override
    protected void initSequenceStatement(String commaSepSequenceNames) throws SQLException {
        getSequencesStr = "SELECT c.relname AS sequence_name, s.seqmin AS min_value, s.seqmax AS max_value, "
                + "s.seqincrement AS increment_by, CASE WHEN s.seqcycle THEN 'Y' ELSE 'N' END AS cycle_flag, "
                + "s.seqcache AS cache_size, COALESCE(CASE WHEN pg_catalog.has_sequence_privilege(c.oid, 'SELECT,USAGE') "
                + "THEN pg_catalog.pg_sequence_last_value(c.oid)::numeric + s.seqincrement END, s.seqstart) AS last_number "
                + "FROM pg_catalog.pg_sequence s "
                + "JOIN pg_catalog.pg_class c ON c.oid = s.seqrelid "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "WHERE n.nspname = ?";
        getSequences = prepare(getSequencesStr, "c.relname", commaSepSequenceNames, 2, "c.relname");
    }

    @Override
    protected void getSequences() throws SQLException {
        writeLog("Getting Sequence Definitions");
        getSequences.setString(1, schema.getName());
        ResultSet rs = getSequences.executeQuery();
        try {
            while (rs.next()) {
                String name = rs.getString("sequence_name");
                Sequence sequence = new Sequence(name, schema.getName(), isCaseSensitive(name));
                sequence.setRange(rs.getBigDecimal("min_value").toString(), rs.getBigDecimal("max_value").toString());
                sequence.setIncrement(rs.getBigDecimal("increment_by").toString());
                sequence.setLastNumber(rs.getBigDecimal("last_number").toString());
                sequence.setCacheSize(rs.getLong("cache_size"));
                sequence.setCycleFlag(rs.getString("cycle_flag"));
                schema.addSequence(sequence);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * User triggers of the tables and views (the name list filters the tables). The trigger
     * function is read along when it lives in the same schema.
     */
    @Override
    protected void initTriggerStatement(String commaSepTableNames) throws SQLException {
        getTriggersStr = "SELECT t.tgname, t.tgtype, c.relname, pg_catalog.pg_get_triggerdef(t.oid) AS triggerdef, "
                + "CASE WHEN pn.oid = n.oid AND l.lanname <> 'internal' THEN pg_catalog.pg_get_functiondef(p.oid) END AS functiondef, "
                + "pg_catalog.format('%I.%I', pn.nspname, p.proname) AS qualname, pg_catalog.quote_ident(p.proname) AS quotedname, "
                + "pg_catalog.format('%I.%I', n.nspname, c.relname) AS qualtable, pg_catalog.quote_ident(c.relname) AS quotedtable, "
                + "pg_catalog.pg_get_userbyid(p.proowner) AS owner, pg_catalog.pg_get_userbyid(c.relowner) AS table_owner "
                + "FROM pg_catalog.pg_trigger t "
                + "JOIN pg_catalog.pg_class c ON c.oid = t.tgrelid "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "JOIN pg_catalog.pg_proc p ON p.oid = t.tgfoid "
                + "JOIN pg_catalog.pg_namespace pn ON pn.oid = p.pronamespace "
                + "JOIN pg_catalog.pg_language l ON l.oid = p.prolang "
                + "WHERE n.nspname = ? AND NOT t.tgisinternal AND NOT c.relispartition";
        getTriggers = prepare(getTriggersStr, "c.relname", commaSepTableNames, 2, "t.oid");
    }

    /**
     * The trigger body is the trigger function (if read) followed by the CREATE TRIGGER statement,
     * both naming the target schema.
     */
    @Override
    protected void getTriggers() throws SQLException {
        writeLog("Getting Trigger Definitions");
        getTriggers.setString(1, schema.getName());
        ResultSet rs = getTriggers.executeQuery();
        try {
            while (rs.next()) {
                String table = rs.getString("qualtable");
                String sql = toTargetSchema(rs.getString("triggerdef"), " ON " + table + " ", table, rs.getString("quotedtable")) + ";\n";
                String function = rs.getString("functiondef");
                if (function != null) {
                    String name = rs.getString("qualname");
                    sql = toTargetSchema(function, name + "(", name, rs.getString("quotedname")).trim() + ";\n" + sql;
                }
                Trigger trigger = new Trigger(quote(rs.getString("tgname")));
                trigger.setBody(sql);
                trigger.setOwnerName(rs.getString("owner"));
                trigger.setTableOwnerName(rs.getString("table_owner"));
                schema.addTrigger(trigger);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    /**
     * Decodes pg_trigger.tgtype: {timing ("BEFORE", "AFTER", "INSTEAD OF"), events ("INSERT OR
     * UPDATE", ...), " FOR EACH ROW" or " FOR EACH STATEMENT"}.
     */
    protected String[] getTriggerCondition(int tgType) {
        String timing = (tgType & 64) != 0 ? "INSTEAD OF" : ((tgType & 2) != 0 ? "BEFORE" : "AFTER");
        String[] eventNames = { "INSERT", "DELETE", "UPDATE", "TRUNCATE" };
        String events = "";
        for (int i = 0; i < eventNames.length; i++) {
            if ((tgType & (4 << i)) != 0) {
                events += (events.length() > 0 ? " OR " : "") + eventNames[i];
            }
        }
        return new String[] { timing, events, (tgType & 1) != 0 ? " FOR EACH ROW" : " FOR EACH STATEMENT" };
    }

    /**
     * Functions (kind 'f') and procedures (kind 'p', bound by the reader) of the schema, except
     * trigger functions, internal ones and those of an extension.
     */
    @Override
    protected void initProcStatement(String commaSepProcNames) throws SQLException {
        String kind = getDBServerMajorVersion() >= 11 ? "p.prokind"
                : "CASE WHEN p.proisagg THEN 'a' WHEN p.proiswindow THEN 'w' ELSE 'f' END";
        getProcsStr = "SELECT p.proname, pg_catalog.pg_get_functiondef(p.oid) AS definition, "
                + "pg_catalog.format('%I.%I', n.nspname, p.proname) AS qualname, pg_catalog.quote_ident(p.proname) AS quotedname "
                + "FROM pg_catalog.pg_proc p "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = p.pronamespace "
                + "JOIN pg_catalog.pg_language l ON l.oid = p.prolang "
                + "WHERE n.nspname = ? AND " + kind + " = ? AND l.lanname <> 'internal' "
                + "AND p.prorettype <> 'pg_catalog.trigger'::pg_catalog.regtype "
                + "AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_depend d WHERE d.classid = 'pg_catalog.pg_proc'::pg_catalog.regclass "
                + "AND d.objid = p.oid AND d.deptype = 'e')";
        getProcs = prepare(getProcsStr, "p.proname", commaSepProcNames, 3, "p.oid");
    }

    @Override
    protected void getProcedures() throws SQLException {
        writeLog("Getting Procedure Definitions");
        ResultSet rs = readRoutines("p");
        try {
            while (rs.next()) {
                String name = rs.getString("proname");
                Procedure proc = new Procedure(name, schema.getName(), isCaseSensitive(name));
                proc.setSQL(routineSQL(rs));
                schema.addProcedure(proc);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    @Override
    protected void getFunctions() throws SQLException {
        writeLog("Getting Function Definitions");
        ResultSet rs = readRoutines("f");
        try {
            while (rs.next()) {
                Function func = new Function(rs.getString("proname"), schema.getName());
                func.setSQL(routineSQL(rs));
                schema.addFunction(func);
            }
        } finally {
            closeResultSet(rs);
        }
    }

    private ResultSet readRoutines(String kind) throws SQLException {
        getProcs.setString(1, schema.getName());
        getProcs.setString(2, kind);
        return getProcs.executeQuery();
    }

    private String routineSQL(ResultSet rs) throws SQLException {
        String name = rs.getString("qualname");
        return toTargetSchema(rs.getString("definition"), name + "(", name, rs.getString("quotedname")).trim() + ";\n";
    }

    /**
     * The server's definitions (pg_get_functiondef, pg_get_triggerdef, pg_get_indexdef) name the
     * object or its table with the source schema: in the first occurrence of key, the target
     * schema (if known) takes its place in qualifiedName, else the name is left unqualified.
     */
    private String toTargetSchema(String definition, String key, String qualifiedName, String quotedName) {
        String name = (targetSchemaName != null ? quote(targetSchemaName) + "." : "") + quotedName;
        int at = definition.indexOf(key);
        return at < 0 ? definition
                : definition.substring(0, at) + key.replace(qualifiedName, name) + definition.substring(at + key.length());
    }

    // ---- target side: constraints and indexes around a truncate-and-load ----

    /**
     * PostgreSQL cannot disable a constraint, and TRUNCATE refuses a table that a foreign key
     * references: the foreign keys of the table and those referencing it are dropped (their
     * definitions are kept in mapTableIndexesDefs, which the loader threads share, for
     * enableTableConsts), and the table's user triggers are disabled so the load does not fire them.
     * A foreign key is re-added only if missing: a rolled-back load transaction brings it back.
     */
    @Override
    public void disableTableConsts(Table table) throws MTKException {
        String tableName = table.getTargetSchemaQualifiedName();
        // first, as its lock waits for another loader's transaction that dropped a foreign key here
        executeScript("ALTER TABLE " + tableName + " DISABLE TRIGGER USER");
        List<String[]> fks = query("SELECT pg_catalog.format('%I.%I', n.nspname, c.relname), pg_catalog.quote_ident(con.conname), "
                + "pg_catalog.format('DO $do$BEGIN IF NOT EXISTS (SELECT 1 FROM pg_catalog.pg_constraint WHERE conrelid = "
                + "%L::pg_catalog.regclass AND conname = %L) THEN ALTER TABLE %I.%I ADD CONSTRAINT %I %s; END IF; END$do$', "
                + "pg_catalog.format('%I.%I', n.nspname, c.relname), con.conname, n.nspname, c.relname, con.conname, "
                + "pg_catalog.pg_get_constraintdef(con.oid)) FROM pg_catalog.pg_constraint con "
                + "JOIN pg_catalog.pg_class c ON c.oid = con.conrelid JOIN pg_catalog.pg_namespace n ON n.oid = c.relnamespace "
                + "WHERE con.contype = 'f' "
                + "AND pg_catalog.to_regclass(?) IN (con.conrelid, con.confrelid) ORDER BY con.oid", tableName);
        String key = FOREIGN_KEYS_KEY + tableName;
        for (String[] fk : fks) {
            executeScript("ALTER TABLE " + fk[0] + " DROP CONSTRAINT " + fk[1]);
            save(key, fk[2]);
        }
    }

    /** Enables the user triggers again and re-creates the foreign keys disableTableConsts dropped. */
    @Override
    public void enableTableConsts(Table table) throws MTKException {
        executeScript("ALTER TABLE " + table.getTargetSchemaQualifiedName() + " ENABLE TRIGGER USER");
        runSaved(FOREIGN_KEYS_KEY + table.getTargetSchemaQualifiedName());
    }

    /**
     * Drops the indexes that back no constraint and keeps their definitions (CREATE INDEX IF NOT
     * EXISTS) in mapTableIndexesDefs under the table's target qualified name.
     */
    @Override
    public void disableTableIndexesDefs(Table table) throws MTKException {
        String tableName = table.getTargetSchemaQualifiedName();
        List<String[]> indexes = query("SELECT pg_catalog.format('%I.%I', n.nspname, ic.relname), pg_catalog.pg_get_indexdef(i.indexrelid) "
                + "FROM pg_catalog.pg_index i JOIN pg_catalog.pg_class ic ON ic.oid = i.indexrelid "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = ic.relnamespace "
                + "WHERE i.indrelid = pg_catalog.to_regclass(?) AND NOT EXISTS (SELECT 1 FROM pg_catalog.pg_constraint con "
                + "WHERE con.conindid = i.indexrelid AND con.conrelid = i.indrelid AND con.contype IN ('p', 'u', 'x'))", tableName);
        for (String[] index : indexes) {
            executeScript("DROP INDEX " + index[0]);
            save(tableName, index[1].replaceFirst("INDEX ", "INDEX IF NOT EXISTS "));
        }
    }

    /** Re-creates the indexes disableTableIndexesDefs dropped (by any loader thread). */
    @Override
    public void enableTableIndexesDefs(Table table) throws MTKException {
        runSaved(table.getTargetSchemaQualifiedName());
    }

    /**
     * After a load: each sequence that a column of the table owns (serial, identity) goes on after
     * the column's highest value; an empty table leaves it as it is (setval ignores a NULL).
     */
    public void setSequencesAfterLoad(Table table) throws MTKException {
        for (String[] setval : query("SELECT pg_catalog.format('SELECT pg_catalog.setval(%L, max(%I)) FROM %s', "
                + "pg_catalog.format('%I.%I', n.nspname, s.relname), a.attname, d.refobjid::pg_catalog.regclass) "
                + "FROM pg_catalog.pg_depend d JOIN pg_catalog.pg_class s ON s.oid = d.objid AND s.relkind = 'S' "
                + "JOIN pg_catalog.pg_namespace n ON n.oid = s.relnamespace "
                + "JOIN pg_catalog.pg_attribute a ON a.attrelid = d.refobjid AND a.attnum = d.refobjsubid "
                + "WHERE d.classid = 'pg_catalog.pg_class'::pg_catalog.regclass AND d.refobjid = pg_catalog.to_regclass(?) "
                + "AND d.deptype IN ('a', 'i')", table.getTargetSchemaQualifiedName())) {
            executeScript(setval[0]);
        }
    }

    /**
     * Drops the primary key, unique and check constraints (not the foreign keys) and the other
     * indexes of the table; they are re-created afterwards from the source definitions.
     */
    @Override
    public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException {
        dropConstraints(table, "pucx");
        String tableName = table.getTargetSchemaQualifiedName();
        for (String[] index : query("SELECT pg_catalog.format('%I.%I', n.nspname, ic.relname) FROM pg_catalog.pg_index i "
                + "JOIN pg_catalog.pg_class ic ON ic.oid = i.indexrelid JOIN pg_catalog.pg_namespace n ON n.oid = ic.relnamespace "
                + "WHERE i.indrelid = pg_catalog.to_regclass(?)", tableName)) {
            executeScript("DROP INDEX " + index[0]);
        }
    }

    @Override
    public void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, MTKConstants.TABLE_CONSTRAINT_TYPE constType)
            throws MTKException {
        switch (constType) {
            case PRIMARY_KEY:
                dropConstraints(table, "p");
                break;
            case CHECK:
                dropConstraints(table, "c");
                break;
            case FOREIGN_KEY:
                dropConstraints(table, "f");
                break;
            case UNIQUE:
                dropConstraints(table, "u");
                break;
        }
    }

    /** Drops the table's constraints whose pg_constraint type is one of the letters of types. */
    private void dropConstraints(Table table, String types) throws MTKException {
        String tableName = table.getTargetSchemaQualifiedName();
        for (String[] con : query("SELECT pg_catalog.quote_ident(conname), contype FROM pg_catalog.pg_constraint "
                + "WHERE conrelid = pg_catalog.to_regclass(?) AND pg_catalog.strpos(?, contype::text) > 0", tableName, types)) {
            if (con[1].equals("c")) {
                table.setHasCheckConst(true);
            }
            executeScript("ALTER TABLE " + tableName + " DROP CONSTRAINT " + con[0]);
        }
    }

    /** Keeps a definition under key, once (a retried load drops the same objects again). */
    private void save(String key, String definition) {
        List<String> list = mapTableIndexesDefs.get(key);
        if (list == null) {
            list = new ArrayList<String>();
            mapTableIndexesDefs.put(key, list);
        }
        if (!list.contains(definition)) {
            list.add(definition);
        }
    }

    /** Runs and forgets the definitions saved under key; all are tried, the first failure is thrown. */
    private void runSaved(String key) throws MTKException {
        List<String> list = mapTableIndexesDefs.remove(key);
        MTKException failure = null;
        for (int i = 0; list != null && i < list.size(); i++) {
            try {
                executeScript(list.get(i));
            } catch (MTKException e) {
                failure = failure != null ? failure : e;
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    // ---- helpers ----

    /** Rows of a query, each column as a string. */
    private List<String[]> query(String sql, String... params) throws MTKException {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            PreparedStatement ps = dbConn.prepareStatement(sql);
            try {
                for (int i = 0; i < params.length; i++) {
                    ps.setString(i + 1, params[i]);
                }
                ResultSet rs = ps.executeQuery();
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
                rs.close();
            } finally {
                ps.close();
            }
        } catch (SQLException e) {
            throw new MTKException(e);
        }
        return rows;
    }

    /**
     * Prepares a reader statement. A name list ('A','B' as the loaders pass it; double quotes
     * around a name are removed) adds "AND nameColumn = ANY(?)", bound here as parameter
     * filterParam; the reader binds the schema name (and any other parameter) before each run.
     */
    private PreparedStatement prepare(String sql, String nameColumn, String commaSepNames, int filterParam, String orderBy)
            throws SQLException {
        String[] names = null;
        if (commaSepNames != null) {
            names = removeSingleQuotes(commaSepNames).split(",");
            for (int i = 0; i < names.length; i++) {
                String name = names[i].trim();
                if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\"")) {
                    name = name.substring(1, name.length() - 1).replace("\"\"", "\"");
                }
                names[i] = name;
            }
            sql += " AND " + nameColumn + "::text = ANY(?)";
        }
        PreparedStatement ps = dbConn.prepareStatement(sql + " ORDER BY " + orderBy);
        if (names != null) {
            ps.setArray(filterParam, dbConn.createArrayOf("text", names));
        }
        return ps;
    }

    /** The name in double quotes when isCaseSensitive says it needs them. */
    private String quote(String name) {
        return isCaseSensitive(name) ? "\"" + name.replace("\"", "\"\"") + "\"" : name;
    }
}
