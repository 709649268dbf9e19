package com.drararix.dbhandler.postgresql;

import com.drararix.MTKException;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKTransformDDL;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.View;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL Server to PostgreSQL DDL, for what dbhandler/sqlserver/MetaData reads: tables, constraints,
 * indexes and views. Column types arrive partly mapped already (sqlserver MetaData.toPGType) and are
 * finished here. T-SQL bodies (triggers, procedures, functions) and the other object kinds are not
 * supported (the inherited overloads throw UnsupportedOperationException).
 */
public class PGSQLServerTransformDDL extends MTKTransformDDL {

    /**
     * The head of a SQL Server view text: CREATE VIEW name [(columns)] [WITH options] AS. What comes
     * before it (comments) is dropped with it.
     */
    private static final Pattern VIEW_HEAD = Pattern.compile(
            "\\bCREATE\\s+VIEW\\s+(?:\"[^\"]*\"|[\\w$#@]+)(?:\\s*\\.\\s*(?:\"[^\"]*\"|[\\w$#@]+))*"
            + "\\s*(\\([^)]*\\))?\\s*(?:WITH\\s+[\\w\\s,]+?\\s+)?AS\\b\\s*",
            Pattern.CASE_INSENSITIVE);

    public PGSQLServerTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD) {
        super(sourceMD, targetMD);
    }

    /** CREATE TABLE plus a COMMENT ON COLUMN for each column that has a comment. */
    public String getCreateScript(Table table) throws MTKException {
        StringBuilder sql = new StringBuilder(super.getCreateScript(table)).append(";\n");
        ColumnList columns = table.getColumns();
        for (int i = 0; columns != null && i < columns.size(); i++) {
            Column column = columns.get(i);
            if (column.getComments() != null)
                sql.append("COMMENT ON COLUMN ").append(table.getTargetSchemaQualifiedName()).append(".").append(column.getName())
                    .append(" IS '").append(column.getComments().replace("'", "''")).append("';\n");
        }
        return sql.toString().replace("\0", "");
    }

    protected String getColumnLine(Column column) {
        String line = getIndent() + column.getName() + " ";
        String customType = getCustomColType(column.getTableName(), column.getName());
        String type = customType != null ? customType : getPGType(column);
        line += type;
        if (column.getDefaultClause() != null && column.getDefaultClause().trim().length() > 0 && !type.endsWith("serial"))
            line += " DEFAULT " + getPGDefault(column.getDefaultClause(), type);
        if (!column.isNullable())
            line += " NOT NULL";
        return line;
    }

    /** The PostgreSQL type for the column's SQL Server type (as sqlserver MetaData left it). */
    private String getPGType(Column column) {
        String type = column.getDataTypeString().trim().toUpperCase();
        int precision = column.getPrecision();
        if (type.endsWith(" IDENTITY")) {
            type = type.substring(0, type.length() - " IDENTITY".length()).trim();
            return type.startsWith("BIGINT") || type.startsWith("DECIMAL") || type.startsWith("NUMERIC") ? "bigserial" : "serial";
        }
        switch (type) {
            case "INT":
            case "INTEGER":
                return "integer";
            case "TINYINT":
            case "SMALLINT":
                return "smallint";
            case "BIT":
                return "boolean";
            case "DECIMAL":
            case "NUMERIC":
                return precision > 0 ? "numeric(" + precision + "," + Math.max(0, column.getScale()) + ")" : "numeric";
            case "MONEY":
                // smallmoney arrives as MONEY with precision 10
                return "numeric(" + (precision > 0 ? precision : 19) + ",4)";
            case "SMALLMONEY":
                return "numeric(10,4)";
            case "FLOAT":
                return precision > 0 && precision <= 24 ? "real" : "double precision";
            case "REAL":
            case "FLOAT(24)":
                return "real";
            case "DATETIME":
            case "DATETIME2":
            case "SMALLDATETIME":
            case "TIMESTAMP":
                return "timestamp";
            case "DATETIMEOFFSET":
                return "timestamp with time zone";
            case "UNIQUEIDENTIFIER":
                return "uuid";
            case "BINARY":
            case "VARBINARY":
            case "IMAGE":
            case "ROWVERSION":
                return "bytea";
            case "CHAR":
            case "NCHAR":
                return column.getLength() > 0 ? "char(" + column.getLength() + ")" : "char";
            case "VARCHAR":
            case "NVARCHAR":
                return column.getLength() > 0 ? "varchar(" + column.getLength() + ")" : "text";
            case "SYSNAME":
                return "varchar(128)";
            case "TEXT":
            case "NTEXT":
            case "VARCHAR(MAX)":
            case "NVARCHAR(MAX)":
                return "text";
            default:
                // date, time, bigint, xml, bytea, serial, bigserial and anything else: same name
                return type.toLowerCase();
        }
    }

    /**
     * A SQL Server default as PostgreSQL takes it: wrapping parentheses removed, N'..' without the
     * N, the current-time functions as CURRENT_TIMESTAMP, newid() as gen_random_uuid(), and a 0x..
     * binary constant as a bytea literal.
     */
    private static String getPGDefault(String value, String type) {
        value = value.trim();
        while (value.startsWith("(") && value.endsWith(")") && closingParen(value) == value.length() - 1)
            value = value.substring(1, value.length() - 1).trim();
        String lower = value.toLowerCase();
        if (lower.equals("getdate()") || lower.equals("now()") || lower.equals("sysdatetime()")
                || lower.equals("current_timestamp") || lower.equals("getutcdate()") || lower.equals("sysutcdatetime()")
                || lower.equals("sysdatetimeoffset()"))
            return "CURRENT_TIMESTAMP";
        if (lower.equals("newid()") || lower.equals("newsequentialid()"))
            return "gen_random_uuid()";
        if (value.startsWith("N'") && value.endsWith("'"))
            return value.substring(1);
        if (type.equals("bytea") && value.matches("'?0[xX][0-9A-Fa-f]*'?"))
            return "'\\x" + value.replace("'", "").substring(2) + "'";
        return value;
    }

    /** Index of the parenthesis that closes the one at index 0 (literals skipped); -1 if none. */
    private static int closingParen(String text) {
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'')
                quoted = !quoted;
            else if (!quoted && c == '(')
                depth++;
            else if (!quoted && c == ')' && --depth == 0)
                return i;
        }
        return -1;
    }

    /** PRIMARY KEY, UNIQUE, FOREIGN KEY (with its ON DELETE rule) or CHECK, as ALTER TABLE ADD. */
    public String getCreateScript(Constraint constraint) {
        StringBuilder sql = new StringBuilder("ALTER TABLE ").append(constraint.getTableName()).append(" ADD ");
        if (constraint.getName() != null)
            sql.append("CONSTRAINT ").append(constraint.getName(true)).append(" ");
        switch (constraint.getType()) {
            case MTKConstants.CONST_PRIMARY:
                sql.append("PRIMARY KEY (").append(columnNames(constraint.getColumns())).append(")");
                break;
            case MTKConstants.CONST_UNIQUE:
                sql.append("UNIQUE (").append(columnNames(constraint.getColumns())).append(")");
                break;
            case MTKConstants.CONST_CHECK:
                sql.append("CHECK (").append(toPGIdentifiers(constraint.getSearchCondition())).append(")");
                break;
            case MTKConstants.CONST_FOREIGN:
                sql.append("FOREIGN KEY (").append(columnNames(constraint.getColumns())).append(") REFERENCES ")
                    .append(constraint.getRefIntegritySchemaQualifiedTableName())
                    .append(" (").append(columnNames(constraint.getRefIntegrityColumns())).append(")");
                String rule = constraint.getDeleteRule();
                if (rule != null && rule.trim().length() > 0)
                    sql.append(" ON DELETE ").append(rule.trim().replace('_', ' ').toUpperCase());
                break;
            default:
                throw new UnsupportedOperationException("Constraint type " + constraint.getType() + " is not supported.");
        }
        return sql.append(";\n").toString();
    }

    public String getCreateScript(Index index) {
        Table table = (Table) index.getParent();
        return "CREATE " + (index.isUnique() ? "UNIQUE " : "") + "INDEX " + sqlName(index.getName()) + " ON "
            + table.getTargetSchemaQualifiedName() + " (" + columnNames(index.getColumns()) + ")"
            + (index.getIncludeColumns().size() > 0 ? " INCLUDE (" + columnNames(index.getIncludeColumns()) + ")" : "") + ";\n";
    }

    /**
     * The view's SQL Server text (a whole CREATE VIEW statement) with its head replaced by the
     * target name, [brackets] as double quotes and the source schema qualifiers as the target's.
     */
    public String getCreateScript(View view) {
        String text = toPGIdentifiers(view.getSQL()).trim();
        if (text.endsWith(";"))
            text = text.substring(0, text.length() - 1);
        Matcher head = VIEW_HEAD.matcher(text);
        String columns = "";
        if (head.find()) {
            columns = head.group(1) != null ? head.group(1) + " " : "";
            text = text.substring(head.end());
        }
        return "CREATE VIEW " + qualify(sqlName(view.getName())) + " " + columns + "AS\n"
            + replaceNames(text, getSourceToTargetNames()) + ";\n";
    }

    /**
     * A view or index name as sqlserver MetaData and Table name objects: quoted when it is not a plain
     * identifier (sqlserver MetaData.isCaseSensitive), so a plain name folds to lower case.
     */
    private String sqlName(String name) {
        if (name.length() > 1 && name.startsWith("\"") && name.endsWith("\""))
            return name;
        return sourceMD.isCaseSensitive(name) ? "\"" + name.replace("\"", "\"\"") + "\"" : name;
    }

    private static String columnNames(ColumnList columns) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; columns != null && i < columns.size(); i++) {
            if (i > 0)
                names.append(", ");
            names.append(columns.get(i).getName());
        }
        return names.toString();
    }

    /**
     * Turns SQL Server [name] identifiers into "name", lower-cased as sqlserver MetaData stores the
     * names of a case-insensitive database. Text in single quotes is left alone.
     */
    private static String toPGIdentifiers(String text) {
        if (text == null)
            return null;
        StringBuilder out = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
                out.append(c);
            } else if (!quoted && c == '[') {
                StringBuilder name = new StringBuilder();
                int j = i + 1;
                for (; j < text.length(); j++) {
                    if (text.charAt(j) == ']') {
                        if (j + 1 < text.length() && text.charAt(j + 1) == ']') {
                            name.append(']');
                            j++;
                            continue;
                        }
                        break;
                    }
                    name.append(text.charAt(j));
                }
                out.append('"').append(name.toString().toLowerCase().replace("\"", "\"\"")).append('"');
                i = j;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
