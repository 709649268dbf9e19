/*
 * Turns migration metadata objects into PostgreSQL DDL text: tables with their column types
 * remapped, constraints, indexes, views, table and column comments, roles, users, grants and
 * profiles, while several other object kinds are rejected with UnsupportedOperationException. For
 * a partitioned table, getCreateScript(Table) either appends an Oracle-style partition clause to
 * the CREATE TABLE or follows it with one inheriting child table per partition and an insert
 * trigger that routes each row to its child, both built from constructPartitionClause. Checks of
 * whether this object is an EDBTransformDDL switch the text between two dialects, such as :NEW.
 * versus NEW. and an inline trigger body versus a trigger function. SPLIT_DELIMETER goes between
 * statements that form separate script blocks, and constraint and index text passes through
 * replaceNames with the source-to-target name map.
 */
package com.drararix.dbhandler.postgresql;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKConstants.DATABASE_TYPE;
import com.drararix.common.MTKConstants.TablePartitionType;
import com.drararix.common.MTKMetaData;
import com.drararix.common.MTKTransformDDL;
import com.drararix.dbhandler.enterprisedb.EDBTransformDDL;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DataType;
import com.drararix.schema.metadata.Domain;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Group;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Rule;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Table.TablePartition;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;

public class PGTransformDDL extends MTKTransformDDL {

    /**
     * Marker taken from MTKMetaData and inserted between statements of one generated script so
     * that they form separate blocks.
     */
    private static final String SPLIT_DELIMETER = MTKMetaData.SCRIPT_BLOCK_DELIMITER;

    /**
     * Passes both metadata objects to MTKTransformDDL; the targetMD read below for the server
     * version is a field of that base class.
     */
    public PGTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD){
        super(sourceMD, targetMD);
    }

    /**
     * Builds the full table script in order: base CREATE TABLE, its terminator, any partition DDL,
     * a final semicolon, then COMMENT ON statements for the columns and the table. With Oracle
     * syntax the base statement is left open so the partition clause continues it; otherwise it is
     * closed first. Tables listed by MigrationToolkit.isMemberOfPartitionTableList and
     * EDBTransformDDL instances get no partition DDL here.
     */
    public String getCreateScript(Table table) throws MTKException {
        String sql = "";

        // Read once so the same choice drives both the terminator and the partition branch below.
        boolean  useOraPartitionSyntax = MigrationToolkit.getInstance().getUseOraPartitionSyntax();

        sql = super.getCreateScript(table);

        // Skipped with Oracle syntax, since the partition clause appended later must follow the
        // column list inside the same statement.
        if(!useOraPartitionSyntax)
            sql += ";\n";

        // check if table is partitioned and proceed if partition create DDL's needs to be generated
        // (EDBTransformDDL adds the server's own partition clause itself)
        if (table.isPartitioned() && !MigrationToolkit.isMemberOfPartitionTableList(table) && !(this instanceof EDBTransformDDL)) {
            // the Oracle partition clause continues the CREATE TABLE statement
            if (!(this instanceof EDBTransformDDL) && !useOraPartitionSyntax) {
                // Separates the closed CREATE TABLE from the child tables and trigger that follow
                // it.
                sql += SPLIT_DELIMETER;
            }
            if(useOraPartitionSyntax)
                sql += getOraPartitionTableDDL(table, false);
            else
                sql += getPartitionTableDDL(table);
        }
        // With Oracle syntax this is the semicolon that finally closes the CREATE TABLE together
        // with its partition clause.
        sql += ";\n";

        // Column and table comments come after the table statement, as COMMENT ON needs the table
        // to exist.
        sql += getColumnsComments(table);

        sql += getTableComments(table);

        // Work around for removing NULL characters
        sql = sql.replaceAll("\0", "");

        return sql;
    }

    /**
     * Builds one column definition as indent, name, type, optional length or precision, DEFAULT
     * and NOT NULL. A custom type registered for this table and column replaces the whole type
     * mapping, including the length and precision suffixes, but DEFAULT and NOT NULL are still
     * added after it. The type chain is tested top to bottom and the first matching branch wins,
     * so a column flagged as text never reaches the BYTEA branch.
     */
    protected String getColumnLine(Column column){
        String columnDef = "";

        String colName = column.getName();

        // A name containing '#' that is not case-sensitive is quoted and lower-cased, so EMP#NO
        // becomes "emp#no"; other names are emitted as given.
        if(!column.isCaseSensitive() && colName.indexOf('#') >= 0)
            colName = "\"" + colName.toLowerCase() + "\"";

        columnDef += getIndent() + colName;

        String customType;
        // The lookup uses column.getName(), the raw name, not the possibly quoted colName built
        // above.
        if((customType = super.getCustomColType(column.getTableName(), column.getName())) != null){
            columnDef += " " + customType;
        } else {

            // ROWID values are kept as plain text, so the column becomes a VARCHAR with no size
            // unless the length branch below adds one.
            if(column.isRowID())
                columnDef += " " + "VARCHAR";
            else if(column.isInterval())
                columnDef += " " + "INTERVAL";
            else if(column.isTimeStamp()) {
                columnDef += " " + column.getDataTypeString().replaceAll("LOCAL", "");
                // remove the word "LOCAL", to handle "TIMESTAMP
                // WITH
                // LOCAL TIME ZONE" Oracle datatypes
            }
            else if(column.isNumeric() && column.getDataTypeString().equalsIgnoreCase("NUMBER"))
                columnDef += " " + "NUMERIC";
            else if(column.isNumeric() && column.getDataTypeString().equalsIgnoreCase("DEC"))
                columnDef += " " + "DECIMAL";
            else if(column.isVarchar() && ((column.getDataTypeString().equalsIgnoreCase("VARCHAR2")) || (column.getDataTypeString().equalsIgnoreCase("CHAR VARYING"))))
                columnDef += " " + "VARCHAR";
            else if(column.isText())
                columnDef += " " + "TEXT";
            else if (column.isLargeObject()) {
                // Any column the metadata flags as a large object becomes BYTEA, whatever its
                // source type string, unless an earlier branch matched first.
                columnDef += " " + "BYTEA";
            }
            // an Oracle DATE holds the time of day as well
            else if (column.getDataType() == Column.DataType.DATE && MigrationToolkit.getInstance().getSourceDBType() == DATABASE_TYPE.ORACLE)
                columnDef += " " + "TIMESTAMP(0)";
            else
                columnDef += " " + column.getDataTypeString();


            // The length suffix depends on the data type enum, not on the type string chosen
            // above, so a VARCHAR2 column of length 50 becomes VARCHAR(50).
            if(column.getDataType() == Column.DataType.VARCHAR || column.getDataType() == Column.DataType.NVARCHAR)
                columnDef += "(" + column.getLength() + ")";

            // Precision is written only when above zero, and scale only when above zero:
            // NUMBER(10,2) gives NUMERIC(10,2), NUMBER(10,0) gives NUMERIC(10), and a NUMBER with
            // precision 0 stays plain NUMERIC.
            if( (column.getDataType() == Column.DataType.INTEGER  || column.getDataType() == Column.DataType.NUMERIC) &&
                    (column.getPrecision() > 0))
            {
                columnDef += "(" + column.getPrecision();
                if(column.getScale() > 0)
                    columnDef += "," + column.getScale();
                columnDef += ")";
            }
        }

        // Oracle's SYSDATE is not a PostgreSQL function
        if (column.getDefaultClause() != null)
            columnDef += " DEFAULT " + column.getDefaultClause().replaceAll("(?i)\\bSYSDATE\\b", "LOCALTIMESTAMP(0)");

        // Added last so NOT NULL follows any DEFAULT clause in the definition.
        if (!column.isNullable())
            columnDef += " NOT NULL";

        return columnDef;
    }

    /**
     * Like the other throwing overloads in this class, callers must not send this object kind here
     * or must catch UnsupportedOperationException.
     */
    public String getCreateScript(Procedure proc){
        throw new UnsupportedOperationException("Procedure migration from Oracle to Postgres is not supported.");
    }

    public String getCreateScript(Function func){
        throw new UnsupportedOperationException("Function migration from Oracle to Postgres is not supported.");
    };

    /**
     * PostgreSQL views have no WITH READ ONLY clause, so that text is blanked wherever it appears,
     * case-sensitively and even inside the view query, before the statement is terminated.
     */
    public String getCreateScript(View view){
        String sql = super.getCreateScript(view);

        sql = sql.replaceAll("WITH READ ONLY", " ");
        sql += ";\n";
        return sql;
    }


    public String getCreateScript(Synonym syn){
        throw new UnsupportedOperationException("Public Synonym migration from Oracle to Postgres is not supported.");
    }

    public String getCreateScript(Trigger trigger){
        throw new UnsupportedOperationException("Trigger migration from Oracle to Postgres is not supported.");
    }


    /**
     * Emits ALTER TABLE ... ADD CONSTRAINT for primary key, unique, check and foreign key types;
     * each type is tested on its own and any other type yields an empty string. Column lists are
     * joined with ", ", so a key on A and B gives PRIMARY KEY (A, B). The constrained table name
     * is used unqualified, while the table a foreign key references is schema-qualified.
     */
    public String getCreateScript(Constraint constraint){
        String sql = "";
        String constTableName = constraint.getTableName();

        if(constraint.getType() == MTKConstants.CONST_PRIMARY){
            sql += "ALTER TABLE "+ constTableName + " ADD CONSTRAINT "+ constraint.getName(true) + " PRIMARY KEY (";
            for (int i = 0; i < constraint.getColumns().size(); i++){
                sql += constraint.getColumns().get(i).getName();
                if (i < (constraint.getColumns().size() -1))
                    sql += ", " ;
            }
            sql += ");\n";
        }

        if(constraint.getType() == MTKConstants.CONST_UNIQUE){
            sql += "ALTER TABLE "+ constTableName + " ADD CONSTRAINT "+ constraint.getName(true) + " UNIQUE (";
            for (int i = 0; i < constraint.getColumns().size(); i++){
                sql += constraint.getColumns().get(i).getName();
                if (i < (constraint.getColumns().size() -1))
                    sql += ", " ;
            }
            sql += ");\n";
        }

        // A check whose condition ends with IS NOT NULL produces no statement; the match is a
        // case-sensitive suffix test on the whole condition, so any condition with that ending is
        // skipped, compound or not.
        if (constraint.getType() == MTKConstants.CONST_CHECK && !constraint.getSearchCondition().endsWith("IS NOT NULL")) {
            sql += "ALTER TABLE " + constTableName + " ADD CONSTRAINT " + constraint.getName(true) + " CHECK (" + constraint.getSearchCondition();
            sql += ");\n";
        }

        if(constraint.getType() == MTKConstants.CONST_FOREIGN){
            sql += "ALTER TABLE "+ constTableName + " ADD CONSTRAINT "+ constraint.getName(true) + " FOREIGN KEY (";
            for (int i = 0; i < constraint.getColumns().size(); i++){
                sql += constraint.getColumns().get(i).getName();
                if (i < (constraint.getColumns().size() -1))
                    sql += ", " ;
            }
            // The referenced columns are listed in the order the constraint holds them, pairing by
            // position with the local columns listed above.
            sql += ") REFERENCES " + constraint.getRefIntegritySchemaQualifiedTableName() + " (";
            for (int i = 0; i < constraint.getRefIntegrityColumns().size(); i++){
                sql += constraint.getRefIntegrityColumns().get(i).getName();
                if (i < (constraint.getRefIntegrityColumns().size() -1))
                    sql += ", " ;
            }
            // The delete rule is inserted as the metadata gives it, e.g. ON DELETE CASCADE.
            sql += ") ON DELETE "+ constraint.getDeleteRule() + ";\n";
        }
        // The finished statement text, not the individual names, is passed through replaceNames
        // with the source-to-target map.
        return replaceNames(sql, getSourceToTargetNames());

    }


    /**
     * When the metadata carries the index's own SQL, it is returned as is apart from name
     * replacement; otherwise a plain column-list index is built on owner.table using the index
     * table owner. Without UNIQUE the text reads "CREATE  INDEX" with two spaces, which SQL
     * accepts. Only column names are listed, with no sort order, predicate or method.
     */
    public String getCreateScript(Index index){
        // a PostgreSQL-family source gives the whole definition (order, predicate, expressions, method)
        if (index.getSql() != null)
            return replaceNames(index.getSql() + ";\n", getSourceToTargetNames());
        String sql = "";
        String un_text = "";
        if (index.isUnique())
            un_text = "UNIQUE";
        String indexTableName = index.getTableName();
        sql += "CREATE " + un_text + " INDEX " + index.getName() +
                " ON " + index.getIndexTableOwner() + "." + indexTableName + " (";
        for (int i = 0; i < index.getColumns().size(); i++){
            sql += index.getColumns().get(i).getName();
            if (i < (index.getColumns().size() -1))
                sql += ", " ;
        }
        sql += ");\n";
        return replaceNames(sql, getSourceToTargetNames());
    }

    public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack){
        throw new UnsupportedOperationException("Package migration from Oracle to Postgres is not supported.");
    }

    public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack){
        throw new UnsupportedOperationException("Package migration from Oracle to Postgres is not supported.");
    }

    /**
     * Emits one COMMENT ON COLUMN per column with a non-null comment, using an E'' escape string.
     * Backslashes are doubled first so they stay literal, then each quote is escaped: doubled for
     * servers above 9.0, backslash-escaped otherwise. For the comment it's a\b the newer form
     * gives E'it''s a\\b' and the older E'it\'s a\\b'. The order matters: escaping quotes first
     * would let the backslash added before each quote be doubled too. A null column list gives an
     * empty string.
     */
    protected String getColumnsComments(Table table){
        String sql = "";

        if(table.getColumns() != null) {
            for (int i = 0; i < table.getColumns().size(); i++) {
                if (table.getColumns().get(i).getComments() != null) {
                    sql += "COMMENT ON COLUMN " + table.getTargetSchemaQualifiedName() + "." +
                            table.getColumns().get(i).getName() + " IS E'";

                    // The version is compared as a float, so 9.0 takes the backslash form and 9.1
                    // or later the doubled-quote form.
                    if (targetMD.getDBServerMajorMinorVersion() > 9.0f) {
                        sql += table.getColumns().get(i).getComments().replace("\\", "\\\\").replaceAll("'", "''") + "';\n";
                    } else {
                        sql += table.getColumns().get(i).getComments().replace("\\", "\\\\").replaceAll("'", "\\\\'") + "';\n";
                    }
                }
            }
        }
        return sql;
    }

    /**
     * Same escaping as getColumnsComments, applied to the table comment; a null comment gives an
     * empty string.
     */
    protected String getTableComments(Table table){
        String sql = "";
        if (table.getComments() != null) {
            sql += "COMMENT ON TABLE " + table.getTargetSchemaQualifiedName() + " IS E'";

            if (targetMD.getDBServerMajorMinorVersion() > 9.0f) {
                sql += table.getComments().replace("\\", "\\\\").replaceAll("'", "''") + "';\n";
            } else {
                // For EDB AS 9.0 versions, '\' is used for escaping special characters
                sql += table.getComments().replace("\\", "\\\\").replaceAll("'", "\\\\'") + "';\n";
            }
        }
        return sql;
    }

    /**
     * A role is created without login rights and gains SUPERUSER when the source marks it DBA,
     * e.g. "Create role R with NOLOGIN SUPERUSER ;".
     */
    public String getCreateScript(Role role){
        String sql = "";

        sql += "Create role " + role.getRoleName() + " with NOLOGIN";
        if (role.isDba())
            sql += " SUPERUSER ";
        sql += ";";

        return sql;
    }

    /**
     * A user is created with login rights, with SUPERUSER first when DBA, e.g. "CREATE USER U WITH
     * SUPERUSER LOGIN;". The profile statement is added only when the user has a profile and
     * profile import is switched on.
     */
    public String getCreateScript(User user){
        String sql = "";

        sql += "CREATE USER " + user.getName() + " WITH ";
        if (user.isDba())
            sql += "SUPERUSER ";
        sql += "LOGIN;";

        if(user.hasProfile() && MigrationToolkit.getInstance().isImportProfiles())
            sql += "\nALTER USER " + user.getName() + " PROFILE " + user.getProfile() + ";";

        return sql;
    }


    /**
     * Emits one child table per partition in list order, each followed by the delimiter except in
     * the EDB dialect, then the routing trigger built from the same partition list.
     */
    protected String getPartitionTableDDL(Table table){
        StringBuilder partitionTableDDL = new StringBuilder();

        for(TablePartition tablePartition : table.getPartitions()){
            partitionTableDDL.append(constructPartitionTableSQL(table.getPartitionType(), tablePartition, table.getPartitionKeyCols(), table.getName()));
            if (!(this instanceof EDBTransformDDL)) {
                partitionTableDDL.append(SPLIT_DELIMETER);
            }
        }

        partitionTableDDL.append(constructPartitionTriggerSQL(table));

        return partitionTableDDL.toString();
    }

    /**
     * Builds the child table as tableName_partitionName inheriting the parent, with a CHECK
     * holding the partition condition without row prefixes. For RANGE partitioning of SALES on
     * AMT, partition P1 with high value 100 gives CREATE TABLE SALES_P1 ( CHECK (AMT < 100))
     * INHERITS (SALES); the range check holds only the upper bound.
     */
    private String constructPartitionTableSQL(TablePartitionType tablePartitionType, TablePartition tablePartition, ColumnList partitionKeyColsList, String tableName){
        StringBuilder partitionTableSQL = new StringBuilder();

        partitionTableSQL.append("CREATE TABLE ").append(tableName).append("_");
        partitionTableSQL.append(tablePartition.getPartitionName()).append(" (");

        // A RANGE partition with MAXVALUE has no upper bound and gets no CHECK; a DEFAULT
        // partition yields an empty condition and so no CHECK either. For RANGE the high value
        // must be non-null, as it is compared here.
        if( (tablePartitionType != TablePartitionType.RANGE) ||
                !tablePartition.getPartitionHighValue().equalsIgnoreCase("MAXVALUE")) {
            String condition = constructPartitionClause(tablePartitionType,
                    tablePartition, partitionKeyColsList, false, false);
            if(!condition.equals("")){
                partitionTableSQL.append( " CHECK (").append(condition).append(")");
            }
        }
        partitionTableSQL.append(") INHERITS (").append(tableName).append( ");\n");

        return partitionTableSQL.toString();
    }

    /**
     * Builds a BEFORE INSERT row trigger that sends each new row to a child table through an
     * IF/ELSIF chain over the partitions in list order. The EDB dialect writes the body inline
     * with :NEW. and DBMS_OUTPUT; the other writes a PL/pgSQL function plus a separate CREATE
     * TRIGGER, with NEW. and RAISE NOTICE. For ranges P1 < 10, P2 < 20 and PMAX (MAXVALUE) on K
     * the body reads IF K < 10 THEN insert into P1, ELSIF K < 20 THEN insert into P2, ELSE insert
     * into PMAX, END IF.
     */
    private String constructPartitionTriggerSQL(Table table){
        StringBuilder partitionTriggerSQL = new StringBuilder();
        String tableName = table.getName();

        if (this instanceof EDBTransformDDL) {
            partitionTriggerSQL.append("CREATE OR REPLACE TRIGGER ").append(tableName).append("_PART_TRIG \n");
            partitionTriggerSQL.append(" BEFORE INSERT\nON ").append(tableName).append("\n FOR EACH ROW\nBEGIN\n");

            // The column list and the matching :NEW. value list are built once, in table column
            // order, and reused in every INSERT branch.
            ColumnList tableColList = table.getColumns();
            StringBuilder tableColListStr = new StringBuilder();
            StringBuilder tableColValListStr = new StringBuilder();

            for(int i=0; i<tableColList.size(); i++){
                if(i>0){
                    tableColListStr.append(",");
                    tableColValListStr.append(",");
                }
                tableColListStr.append(tableColList.get(i).getName());
                tableColValListStr.append(":NEW.").append(tableColList.get(i).getName());
            }

            short partitionCount = 0;
            boolean maxValuePartition = false;
            boolean defaultCase = false;
            TablePartition defaultTablePartition = null;
            int totalPartitions = table.getPartitions().size();

            for(TablePartition tablePartition : table.getPartitions()){
                partitionCount ++;
                String partitionHighValue = tablePartition.getPartitionHighValue();
                // An unquoted DEFAULT high value marks the catch-all partition: it gets no branch
                // in the chain and is remembered for the block after the loop.
                if ((partitionHighValue != null) && (partitionHighValue.indexOf("'") == -1) && partitionHighValue.equalsIgnoreCase("DEFAULT")) {
                    defaultCase = true;
                    defaultTablePartition = tablePartition;
                } else {
                    if( (table.getPartitionType() == TablePartitionType.RANGE) &&
                            tablePartition.getPartitionHighValue().equalsIgnoreCase("MAXVALUE")){
                        maxValuePartition = true;
                    }

                    // Check applies for both MAXVALUE partition and 1st partition in the sequence
                    if(partitionCount==1){
                        // A lone MAXVALUE partition needs no condition, so no IF is opened and the
                        // insert runs unconditionally.
                        if( !(maxValuePartition && (totalPartitions == 1))) {
                            partitionTriggerSQL.append("\tIF ");
                        }
                    }else if(maxValuePartition){
                        partitionTriggerSQL.append("\tELSE");
                    }else{
                        partitionTriggerSQL.append("\tELSIF ");
                    }

                    // This part of the blob will apply only for a maxValue part.. Hence the IF is missing
                    if(maxValuePartition){
                        partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").
                                append(tablePartition.getPartitionName()).append(" (");
                    }else {
                        partitionTriggerSQL.append(constructPartitionClause(table.getPartitionType(), tablePartition,
                                table.getPartitionKeyCols(), false, true));

                        partitionTriggerSQL.append("\n\tTHEN\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").
                                append(tablePartition.getPartitionName()).append(" (");
                    }

                    partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                    partitionTriggerSQL.append(tableColValListStr).append(");\n");

                    if(maxValuePartition){
                        // END IF is written only when an IF was opened, which needs more than one
                        // partition.
                        if(totalPartitions > 1){
                            partitionTriggerSQL.append("\n\tEND IF;\n");
                        }
                    }else if (partitionCount == table.getPartitions().size()) {
                        // The last conditional partition closes the chain; a row matching no
                        // partition only produces a message and, since the trigger returns NULL,
                        // is stored nowhere.
                        partitionTriggerSQL.append("\n\tELSE\n" + "\t\tDBMS_OUTPUT.PUT_LINE('Partition key does not map to a partition.');\n" + "\tEND IF;\n");
                    }
                }
            }

            // When a DEFAULT partition comes last, the branch before it left the chain open and
            // this block closes it with an ELSE into the default child; a DEFAULT partition alone
            // gives a plain insert.
            if (defaultCase) {
                if (totalPartitions > 1)
                    partitionTriggerSQL.append("\n\tELSE\n");

                partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").
                        append(defaultTablePartition.getPartitionName()).append(" (");

                partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                partitionTriggerSQL.append(tableColValListStr).append(");\n");

                if (totalPartitions > 1)
                    partitionTriggerSQL.append("\n\tEND IF;\n");
            }

            // Returning NULL from a BEFORE row trigger cancels the insert into the parent table,
            // so each row is kept only in the child it was routed to.
            partitionTriggerSQL.append("\n\tRETURN NULL;\nEND;\n");
        } else {
            // PL/pgSQL dialect: the same chain with NEW. references, wrapped in a dollar-quoted
            // trigger function.
            partitionTriggerSQL.append("CREATE OR REPLACE FUNCTION ").append(tableName).append("_PART_TRIG_FUNC() RETURNS TRIGGER as $$ \n").
                append("BEGIN \n");

            ColumnList tableColList = table.getColumns();
            StringBuilder tableColListStr = new StringBuilder();
            StringBuilder tableColValListStr = new StringBuilder();

            for (int i = 0; i < tableColList.size(); i++) {
                if (i > 0) {
                    tableColListStr.append(",");
                    tableColValListStr.append(",");
                }
                tableColListStr.append(tableColList.get(i).getName());
                tableColValListStr.append("NEW.").append(tableColList.get(i).getName());
            }

            short partitionCount = 0;
            boolean maxValuePartition = false;
            boolean defaultCase = false;
            TablePartition defaultTablePartition = null;
            int totalPartitions = table.getPartitions().size();

            for (TablePartition tablePartition : table.getPartitions()) {
                partitionCount++;
                String partitionHighValue = tablePartition.getPartitionHighValue();
                if ((partitionHighValue != null) && (partitionHighValue.indexOf("'") == -1) && partitionHighValue.equalsIgnoreCase("DEFAULT")) {
                    defaultCase = true;
                    defaultTablePartition = tablePartition;
                } else {
                    if ((table.getPartitionType() == TablePartitionType.RANGE) &&
                            tablePartition.getPartitionHighValue().equalsIgnoreCase("MAXVALUE")) {
                        maxValuePartition = true;
                    }

                    // Check applies for both MAXVALUE partition and 1st partition in the sequence
                    if (partitionCount == 1) {
                        if (!(maxValuePartition && (totalPartitions == 1))) {
                            partitionTriggerSQL.append("\tIF ");
                        }
                    } else if (maxValuePartition) {
                        partitionTriggerSQL.append("\tELSE");
                    } else {
                        partitionTriggerSQL.append("\tELSIF ");
                    }

                    // This part of the blob will apply only for a maxValue part.. Hence the IF is missing
                    if (maxValuePartition) {
                        partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").
                                append(tablePartition.getPartitionName()).append(" (");
                    } else {
                        partitionTriggerSQL.append(constructPartitionClause(table.getPartitionType(), tablePartition,
                                table.getPartitionKeyCols(), false, true));

                        partitionTriggerSQL.append("\n\tTHEN\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").
                                append(tablePartition.getPartitionName()).append(" (");
                    }

                    partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                    partitionTriggerSQL.append(tableColValListStr).append(");\n");

                    if (maxValuePartition) {
                        if (totalPartitions > 1) {
                            partitionTriggerSQL.append("\n\tEND IF;\n");
                        }
                    } else if (partitionCount == table.getPartitions().size()) {
                        // RAISE NOTICE takes the place of DBMS_OUTPUT here; an unmatched row is
                        // still dropped because of the RETURN NULL below.
                        partitionTriggerSQL.append("\n\tELSE\n\t\tRAISE NOTICE 'Partition key does not map to a partition.';\n\tEND IF;\n");
                    }
                }
            }

            if (defaultCase) {
                if (totalPartitions > 1)
                    partitionTriggerSQL.append("\n\tELSE\n");

                partitionTriggerSQL.append("\n\t\tINSERT INTO ").append(table.getTargetSchemaQualifiedName()).append("_").
                        append(defaultTablePartition.getPartitionName()).append(" (");

                partitionTriggerSQL.append(tableColListStr).append(")\n\t\tVALUES (");
                partitionTriggerSQL.append(tableColValListStr).append(");\n");

                if (totalPartitions > 1)
                    partitionTriggerSQL.append("\n\tEND IF;\n");
            }

            partitionTriggerSQL.append("\n\tRETURN NULL;\nEND;");
            partitionTriggerSQL.append("$$ LANGUAGE PLPGSQL;\n");
            // The delimiter splits the function from the CREATE TRIGGER, which must come after it
            // because the trigger executes tableName_PART_TRIG_FUNC().
            partitionTriggerSQL.append(SPLIT_DELIMETER);
            partitionTriggerSQL.append("CREATE TRIGGER ").append(tableName).append("_PART_TRIG \n");
            partitionTriggerSQL.append(" BEFORE INSERT \n ON ").append(tableName).append("\n FOR EACH ROW EXECUTE PROCEDURE ").
                append(tableName).append("_PART_TRIG_FUNC();\n");
            partitionTriggerSQL.append(SPLIT_DELIMETER);
        }
        return partitionTriggerSQL.toString();
    }

    /**
     * Builds a rule-based router: one rule discards inserts whose first partition key is not among
     * all the high values joined by commas, then one rule per partition redirects matching inserts
     * into its child with INSERT ... VALUES(NEW.col, ...). For LIST partitions P1 ('A','B') and P2
     * ('C') on K the first rule reads WHERE K NOT IN ('A','B','C') DO INSTEAD NOTHING.
     */
    private String constructPartitionRulesSQL(Table table){
        StringBuilder partitionRulesSQL = new StringBuilder();
        String tableName = table.getName();

        partitionRulesSQL.append("CREATE OR REPLACE RULE ").append(tableName).append("_validate_rule AS\n ON INSERT TO ").
                append(tableName).append("\nWHERE ").append(table.getPartitionKeyCols().get(0).getName()).append(" NOT IN (");
        int count = 0;
        for(TablePartition tablePartition : table.getPartitions()){
            if(++count >1)
                partitionRulesSQL.append(",");
            partitionRulesSQL.append(tablePartition.getPartitionHighValue());
        }
        partitionRulesSQL.append(")\nDO INSTEAD\nNOTHING;\n");

        for(TablePartition tablePartition : table.getPartitions()){
            partitionRulesSQL.append("CREATE OR REPLACE RULE ").append(tableName).append("_").
                    append(tablePartition.getPartitionName()).append("_rule AS\n ON INSERT TO ").
                    append(tableName).append("\nWHERE ").
                    append(constructPartitionClause(table.getPartitionType(), tablePartition,
                            table.getPartitionKeyCols(), false, false)).
                    append("\nDO INSTEAD\nINSERT INTO ").append(tableName).
                    append("_").append(tablePartition.getPartitionName()).append(" VALUES(");

            ColumnList tableColList = table.getColumns();
            for(int i=0; i<tableColList.size(); i++){
                if(i>0)
                    partitionRulesSQL.append(",");
                partitionRulesSQL.append("NEW.").append(tableColList.get(i).getName());
            }
            partitionRulesSQL.append(");\n");
        }

        return partitionRulesSQL.toString();
    }

    /**
     * Returns the condition text for one partition, or an empty string for DEFAULT. LIST uses only
     * the first key column, as col IN (values), or NOT IN when negate is set; RANGE ignores
     * negate. prependNew prefixes each column with the row reference of the current dialect. For
     * RANGE keys A, B, C with high values 10, 20, 30 the result is A < 10 OR (A = 10 AND B < 20)
     * OR (A = 10 AND B = 20 AND C < 30), a column-by-column comparison against the upper bound.
     */
    private String constructPartitionClause(TablePartitionType tablePartitionType, TablePartition tablePartition,
                                            ColumnList partitionKeyColsList, boolean negate, boolean prependNew){
        StringBuilder partitionCriteria = new StringBuilder();
        String partitionValue = tablePartition.getPartitionHighValue();
        String NEW_CLAUSE = (this instanceof EDBTransformDDL) ? ":NEW." : "NEW.";

        // To handle default partition for all sources for both plpgsql functions & triggger(for EPAS)
        if ((partitionValue != null) && (partitionValue.indexOf("'") == -1) && partitionValue.equalsIgnoreCase("DEFAULT"))
            return "";

        if(tablePartitionType == TablePartitionType.LIST){
            Column col = partitionKeyColsList.get(0);

            if(prependNew)
                partitionCriteria.append(NEW_CLAUSE);
            partitionCriteria.append(col.getName());

            if(negate)
                partitionCriteria.append(" NOT IN (");
            else
                partitionCriteria.append(" IN (");

            // TO_DATE list values are split into separate calls, each loses its third argument,
            // and they are rejoined with commas, so TO_DATE(x, f, n) becomes TO_DATE(x, f).
            if(partitionValue.startsWith("TO_DATE")){
                String[] arrPartitionValue = trimToDateNLSArgument(splitToIndividualFuncs(partitionValue));
                partitionValue = arrPartitionValue[0];
                for(int index=1; index<arrPartitionValue.length; index++){
                    partitionValue += "," + arrPartitionValue[index];
                }
            }
            partitionCriteria.append(partitionValue).append(")");
        }else if(tablePartitionType == TablePartitionType.RANGE){
            String arrPartitionValue[] = null;
            // High values are split into one item per key column: into separate calls when the
            // text is a function expression, on commas when there are several key columns, and
            // otherwise kept whole.
            if(isFuncExpression(partitionValue)){
                arrPartitionValue = splitToIndividualFuncs(partitionValue);
                if(partitionValue.startsWith("TO_DATE")){
                    arrPartitionValue = trimToDateNLSArgument(arrPartitionValue);
                }
            }else if(partitionKeyColsList.size() > 1){
                arrPartitionValue = partitionValue.split(",");
            }else{
                arrPartitionValue = new String[1];
                arrPartitionValue[0] = partitionValue;
            }

            StringBuilder colLessThanCriteria = new StringBuilder();
            StringBuilder colEqualityCriteria = null;
            Column col = null;
            for(int index=0; index<partitionKeyColsList.size(); index++){
                if(index>0){
                    if(index == 1){
                        colEqualityCriteria = new StringBuilder();
                    }else{
                        colEqualityCriteria.append(" AND ");
                    }
                    if(prependNew)
                        colEqualityCriteria.append(NEW_CLAUSE);
                    // col still holds the previous key column here, so this adds equality on each
                    // earlier column before col is advanced below.
                    colEqualityCriteria.append(col.getName()).append(" = ").append(arrPartitionValue[index-1]);
                }

                col = partitionKeyColsList.get(index);
                if(prependNew)
                    colLessThanCriteria.append(NEW_CLAUSE);
                colLessThanCriteria.append(col.getName());
                colLessThanCriteria.append(" < ");

                // A TO_DATE piece that does not end in ')' gets one appended before it is
                // compared.
                if(!arrPartitionValue[index].endsWith(")") && arrPartitionValue[index].contains("TO_DATE")){
                    colLessThanCriteria.append(arrPartitionValue[index] + ")");
                }else {
                    colLessThanCriteria.append(arrPartitionValue[index]);
                }

                if(index == 0)
                    partitionCriteria.append(colLessThanCriteria);
                else
                    partitionCriteria.append(" OR (").append(colEqualityCriteria).append(" AND ").append(colLessThanCriteria).append(")");
                // Reset so the next key column starts a fresh less-than term.
                colLessThanCriteria.setLength(0);
            }
        }

        return partitionCriteria.toString();
    }

    /**
     * True only when the whole string is a name of at least two characters starting with a letter,
     * optional spaces, then text from '(' to a final ')'; TO_DATE(...) matches, while MAXVALUE,
     * 100 and F(1) do not.
     */
    protected boolean isFuncExpression(String funcsCSVString){
        return funcsCSVString.matches("[A-Za-z]([a-zA-Z0-9_#$])+\\s*\\(.*\\)");
    }

    /**
     * Splits text such as TO_DATE(a, f), TO_DATE(b, f) at each comma followed by the same function
     * name, then restores the name on every piece after the first, giving TO_DATE(a, f) and
     * TO_DATE(b, f). The name is everything before the first '('; text that is not a function
     * expression comes back as a one-item array.
     */
    protected String[] splitToIndividualFuncs(String funcsCSVString){
        if(isFuncExpression(funcsCSVString)){
            int startParenthesisIndex = funcsCSVString.indexOf('(');
            String funcName = funcsCSVString.substring(0, startParenthesisIndex);

            String[] arrFuncExpr = funcsCSVString.split(",\\s*"+funcName);

            for(int index=0; index<arrFuncExpr.length; index++){
                if(index > 0){
                    arrFuncExpr[index] = funcName + arrFuncExpr[index];
                }
            }

            return arrFuncExpr;
        }else{
            return new String[]{funcsCSVString};
        }
    }

    /**
     * Drops the third argument when a comma split gives exactly three pieces, so TO_DATE(x, f, n)
     * becomes TO_DATE(x, f). With any other count, such as a format holding a comma, the text is
     * returned unchanged.
     */
    protected String trimToDateNLSArgument(String toDateString){
        String[] arguments = toDateString.split(",");
        if(arguments.length == 3){
            toDateString = arguments[0]+","+arguments[1]+")";
        }
        return toDateString;
    }

    /**
     * Trims each element in place and returns the same array.
     */
    protected String[] trimToDateNLSArgument(String[] arrToDateString){
        for(int index=0; index<arrToDateString.length; index++) {
            arrToDateString[index] = trimToDateNLSArgument(arrToDateString[index]);
        }
        return arrToDateString;
    }

    /**
     * Object privileges become GRANT priv ON owner.object TO grantee plus GRANT USAGE on the
     * owner's schema, since PostgreSQL needs schema usage to reach the object; the owner is
     * lower-cased in both, the object name is not. Any other grant writes the object name directly
     * as the granted item.
     */
    public String getCreateScript(Grant grant){
        String sql = "GRANT ";

        if (grant.getPrivilegeType() == Grant.PRIV_TYPE.OBJECT) {
            sql += grant.getPrivilege() + " ON " + grant.getOwner().toLowerCase() + "." + grant.getObjectName();
            sql += " TO " + grant.getGrantee() + ";\n";
            sql += "GRANT USAGE ON SCHEMA " + grant.getOwner().toLowerCase() + " TO " + grant.getGrantee() + ";";
        } else {
            sql += grant.getObjectName() + " TO " + grant.getGrantee() + ";\n";
        }

        return sql;
    }

    @Override
    public String getCreateScript(ObjectType objectType) {
        throw new UnsupportedOperationException("Object Type migration from Oracle to Postgres is not supported.");
    }

    /**
     * Rule, Group, Domain and DataType objects are likewise rejected by this class.
     */
    @Override
    public String getCreateScript(Rule rule) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getCreateScript(Group group) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getCreateScript(Domain domain) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getCreateScript(DataType type) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The profile builds its own statement; nothing is transformed here.
     */
    @Override
    public String getCreateScript(Profile profile){
        return profile.toCreateStatement();
    }

}
