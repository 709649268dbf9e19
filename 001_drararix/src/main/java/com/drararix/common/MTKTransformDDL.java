package com.drararix.common;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.MTKConstants.TablePartitionType;
import com.drararix.commons.db.DBUtils;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DBLink;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.MaterializedView;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Table.TablePartition;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;

import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the target DDL for source schema objects. A script may hold several statements separated
 * by ";\n"; MTKMetaData.executeScript cuts it only at MTKMetaData.SCRIPT_BLOCK_DELIMITER ("GO/\n")
 * and sends each block whole. getCreateScript(Table) and getCreateScript(View) return one
 * statement without its terminator, because the subclasses append to it (a partition clause) and
 * then end it; the other scripts built here end with ";\n".
 * An object kind a transform does not support throws UnsupportedOperationException.
 */
public abstract class MTKTransformDDL {

    private static final BigInteger BIGINT_MAX = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger BIGINT_MIN = BigInteger.valueOf(Long.MIN_VALUE);

    protected MTKMetaData sourceMD;
    protected MTKMetaData targetMD;

    public MTKTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD) {
        this.sourceMD = sourceMD;
        this.targetMD = targetMD;
    }

    /**
     * One column definition, indent included. The primary key is not part of the table script: the
     * constraint scripts add it after the data load.
     */
    protected abstract String getColumnLine(Column column);

    /** CREATE TABLE with one getColumnLine per column, without a terminator. */
    public String getCreateScript(Table table) throws MTKException {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table.getTargetSchemaQualifiedName()).append(" (\n");
        ColumnList columns = table.getColumns();
        for (int i = 0; columns != null && i < columns.size(); i++) {
            if (i > 0)
                sql.append(",\n");
            sql.append(getColumnLine(columns.get(i)));
        }
        return sql.append("\n)").toString();
    }

    /** CREATE VIEW name [(aliases)] AS text, without a terminator. */
    public String getCreateScript(View view) {
        return "CREATE VIEW " + getViewHead(view) + replaceNames(view.getSQL(), getSourceToTargetNames());
    }

    /** CREATE MATERIALIZED VIEW; a view built DEFERRED is created WITH NO DATA. */
    public String getCreateScript(MaterializedView view) {
        String sql = "CREATE MATERIALIZED VIEW " + getViewHead(view) + replaceNames(view.getSQL(), getSourceToTargetNames());
        if ("DEFERRED".equalsIgnoreCase(view.getBuildMode()))
            sql += "\nWITH NO DATA";
        return sql + ";\n";
    }

    private String getViewHead(View view) {
        String head = qualify(view.getName()) + " ";
        if (view.getColumnAliasList() != null && view.getColumnAliasList().length() > 0)
            head += "(" + view.getColumnAliasList() + ") ";
        return head + "AS\n";
    }

    /**
     * CREATE SEQUENCE starting at the source's last number. Bounds beyond the bigint range (Oracle's
     * default 28-digit MAXVALUE) are cut to it, and a cache size below 1 becomes 1.
     */
    public String getCreateScript(Sequence sequence) {
        String name = sequence.getName();
        if (sequence.isCaseSensitive() && !name.startsWith("\""))
            name = "\"" + name.replace("\"", "\"\"") + "\"";
        BigInteger min = toBigint(sequence.getMinValue());
        BigInteger max = toBigint(sequence.getMaxValue());
        BigInteger start = toBigint(sequence.getLastNumber());
        StringBuilder sql = new StringBuilder("CREATE SEQUENCE ").append(qualify(name));
        if (sequence.getIncrement() != null)
            sql.append(" INCREMENT BY ").append(toBigint(sequence.getIncrement()));
        if (min != null)
            sql.append(" MINVALUE ").append(min);
        if (max != null)
            sql.append(" MAXVALUE ").append(max);
        if (start != null && (min == null || start.compareTo(min) >= 0) && (max == null || start.compareTo(max) <= 0))
            sql.append(" START WITH ").append(start);
        sql.append(" CACHE ").append(Math.max(1L, sequence.getCacheSize()));
        sql.append("Y".equalsIgnoreCase(sequence.getCycleFlag()) ? " CYCLE" : " NO CYCLE");
        return sql.append(";\n").toString();
    }

    private static BigInteger toBigint(String value) {
        if (value == null || value.trim().length() == 0)
            return null;
        BigInteger n = new java.math.BigDecimal(value.trim()).toBigInteger();
        return n.max(BIGINT_MIN).min(BIGINT_MAX);
    }

    public String getCreateScript(Constraint constraint) {
        throw unsupported("Constraint");
    }

    public String getCreateScript(Index index) {
        throw unsupported("Index");
    }

    public String getCreateScript(Trigger trigger) {
        throw unsupported("Trigger");
    }

    public String getCreateScript(Procedure proc) {
        throw unsupported("Procedure");
    }

    public String getCreateScript(Function func) {
        throw unsupported("Function");
    }

    public String getCreateScript(Synonym syn) {
        throw unsupported("Synonym");
    }

    public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack) {
        throw unsupported("Package");
    }

    public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack) {
        throw unsupported("Package");
    }

    public String getCreateScript(ObjectType objectType) {
        throw unsupported("Object Type");
    }

    public String getCreateScript(User user) {
        throw unsupported("User");
    }

    public String getCreateScript(Role role) {
        throw unsupported("Role");
    }

    public String getCreateScript(Grant grant) {
        throw unsupported("Grant");
    }

    public String getCreateScript(Profile profile) {
        throw unsupported("Profile");
    }

    public String getCreateScript(DBLink dbLink) {
        throw unsupported("Database link");
    }

    public String getCreateScript(Rule rule) {
        throw unsupported("Rule");
    }

    public String getCreateScript(Group group) {
        throw unsupported("Group");
    }

    public String getCreateScript(Domain domain) {
        throw unsupported("Domain");
    }

    public String getCreateScript(DataType type) {
        throw unsupported("Data type");
    }

    private UnsupportedOperationException unsupported(String kind) {
        return new UnsupportedOperationException(kind + " migration is not supported by " + getClass().getSimpleName() + ".");
    }

    protected String getIndent() {
        return "    ";
    }

    /** The target type a -customColTypeMapping entry gives the column; null when none. */
    protected String getCustomColType(String tableName, String columnName) {
        MigrationToolkit mtk = MigrationToolkit.getInstance();
        if (mtk == null || tableName == null || columnName == null)
            return null;
        return mtk.getColumnCustomTypeName(tableName, columnName);
    }

    /**
     * The Oracle-style partition clause of a partitioned table, to follow its CREATE TABLE
     * statement: PARTITION BY RANGE|LIST|HASH (keys) [SUBPARTITION BY ...] (PARTITION p VALUES ...,
     * ...). For a child partition table (isChildPartition) only its own PARTITION entries, for
     * ALTER TABLE parent ADD. No terminator.
     */
    protected String getOraPartitionTableDDL(Table table, boolean isChildPartition) {
        StringBuilder sql = new StringBuilder();
        List<TablePartition> partitions = table.getPartitions();
        if (isChildPartition) {
            for (int i = 0; partitions != null && i < partitions.size(); i++) {
                if (i > 0)
                    sql.append(", ");
                appendPartition(sql, "PARTITION", table.getPartitionType(), table.getSubPartitionType(), partitions.get(i), "");
            }
            return sql.toString();
        }
        sql.append("\nPARTITION BY ").append(table.getPartitionType()).append(" (").append(columnNames(table.getPartitionKeyCols())).append(")");
        if (table.getSubPartitionType() != null && table.getSubPartitionKeyCols() != null)
            sql.append("\nSUBPARTITION BY ").append(table.getSubPartitionType()).append(" (")
                .append(columnNames(table.getSubPartitionKeyCols())).append(")");
        sql.append("\n(");
        for (int i = 0; partitions != null && i < partitions.size(); i++) {
            sql.append(i > 0 ? ",\n" : "\n").append(getIndent());
            appendPartition(sql, "PARTITION", table.getPartitionType(), table.getSubPartitionType(), partitions.get(i), getIndent());
        }
        return sql.append("\n)").toString();
    }

    private void appendPartition(StringBuilder sql, String keyword, TablePartitionType type, TablePartitionType subType,
                                 TablePartition partition, String indent) {
        sql.append(keyword).append(" ").append(partition.getPartitionName());
        String value = partition.getPartitionHighValue();
        if (type == TablePartitionType.RANGE && value != null)
            sql.append(" VALUES LESS THAN (").append(value).append(")");
        else if (type == TablePartitionType.LIST && value != null)
            sql.append(" VALUES (").append(value).append(")");
        List<TablePartition> subPartitions = partition.getSubPartitions();
        if (subType != null && subPartitions != null && !subPartitions.isEmpty()) {
            sql.append("\n").append(indent).append("(");
            for (int i = 0; i < subPartitions.size(); i++) {
                sql.append(i > 0 ? ",\n" : "\n").append(indent).append(getIndent());
                appendPartition(sql, "SUBPARTITION", subType, null, subPartitions.get(i), indent + getIndent());
            }
            sql.append("\n").append(indent).append(")");
        }
    }

    private static String columnNames(ColumnList columns) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; columns != null && i < columns.size(); i++) {
            if (columns.get(i) == null)
                continue;
            if (names.length() > 0)
                names.append(", ");
            names.append(columns.get(i).getName());
        }
        return names.toString();
    }

    /**
     * Replaces each source schema qualifier in the text (key, quoted or not, any case, followed by
     * '.') by its target form (value). Text inside single quotes is left alone.
     */
    protected String replaceNames(String sql, Map<String,String> names) {
        if (sql == null || names == null)
            return sql;
        for (Map.Entry<String,String> entry : names.entrySet()) {
            String src = Pattern.quote(entry.getKey());
            Pattern pattern = Pattern.compile("'(?:[^']|'')*'|(?<![\\w$#\"])(?:\"" + src + "\"|" + src + ")(?=\\s*\\.)",
                    Pattern.CASE_INSENSITIVE);
            Matcher m = pattern.matcher(sql);
            StringBuffer out = new StringBuffer();
            while (m.find())
                m.appendReplacement(out, Matcher.quoteReplacement(m.group().startsWith("'") ? m.group() : entry.getValue()));
            m.appendTail(out);
            sql = out.toString();
        }
        return sql;
    }

    /** Source schema name (as stored) to the target schema name as written in SQL. */
    protected Map<String,String> getSourceToTargetNames() {
        Map<String,String> names = new LinkedHashMap<String,String>();
        String target = getTargetSchemaName();
        if (sourceMD != null && sourceMD.getSchema() != null && sourceMD.getSchema().getName() != null && target != null)
            names.put(unquote(sourceMD.getSchema().getName()), DBUtils.quoteIdentifier(target));
        return names;
    }

    /** The target schema name as given (no quotes). */
    private String getTargetSchemaName() {
        String name = sourceMD != null ? sourceMD.targetSchemaName : null;
        if (name == null && targetMD != null && targetMD.getSchema() != null)
            name = targetMD.getSchema().getName();
        return name != null ? unquote(name) : null;
    }

    /**
     * The object name (as it is to be written) qualified by the target schema, which is written as
     * Table.getTargetSchemaQualifiedName writes it.
     */
    protected String qualify(String name) {
        String schema = getTargetSchemaName();
        return schema != null ? DBUtils.quoteIdentifier(schema) + "." + name : name;
    }

    private static String unquote(String name) {
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
            return name.substring(1, name.length() - 1).replace("\"\"", "\"");
        return name;
    }
}
