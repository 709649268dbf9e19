package com.drararix.dbhandler.enterprisedb;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.commons.db.DBUtils;
import com.drararix.dbhandler.postgresql.PGTransformDDL;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;

public class EDBTransformDDL extends PGTransformDDL
{
   public EDBTransformDDL(MTKMetaData sourceMD, MTKMetaData targetMD)
   {
        super(sourceMD, targetMD);
   }

   /**
    * Builds one column definition. For example, NUMERIC with precision 10 and scale 2 gets
    * "(10,2)", with scale 0 it gets "(10)", and with precision 0 it gets no size clause.
    */
   protected String getColumnLine(Column column)
   {
        String colDef = "";
        String colName = column.getName();

        // unless case sensitivity is kept, a name containing '#' is quoted in lower case
        if (!column.isCaseSensitive() && colName.indexOf('#') >= 0)
        {
            colName = "\"" + colName.toLowerCase() + "\"";
        }
        colDef += getIndent() + colName + " " + column.getDataTypeString();

        // A length of 0 or less means no length clause is written.
        if ((column.getDataType() == Column.DataType.VARCHAR || column.getDataType() == Column.DataType.NVARCHAR) &&
            column.getLength() > 0)
        {
            colDef += "(" + column.getLength() + ")";
        }
        else if (((column.getDataType() == Column.DataType.INTEGER && !column.isWholeNumberType()) ||
            (column.getDataType() == Column.DataType.NUMERIC && !column.isReal())) &&
            column.getPrecision() > 0)
        {
            colDef += "(" + column.getPrecision();
            if (column.getScale() > 0)
                colDef += "," + column.getScale();
            colDef += ")";
        }

        if (column.getDefaultClause() != null)
            colDef += " DEFAULT " + column.getDefaultClause();

        if (!column.isNullable())
            colDef += " NOT NULL";

        return colDef;
    }

    public String getCreateScript(Table table) throws MTKException
    {
        // Outside a replication context, a child partition is only created through its parent's
        // partition clause.
        if (table.isChildPartitionTable() && !MigrationToolkit.getInstance().hasReplicationContext())
            throw new MTKException("A Child Partition table can not be migrated explicitly.");

        String sql = super.getCreateScript(table);
        if (table.isPartitioned() && !MigrationToolkit.isMemberOfPartitionTableList(table))
        {
            int index = 0;
            String rest = ";\n";
            // The partition clause joins the CREATE statement: it goes before the first ";\n",
            // which ends that statement, and the COMMENT statements after it are kept. A match at
            // index 0 is left alone.
            if((index = sql.indexOf(";\n")) > 0) {
                rest = sql.substring(index);
                sql = sql.substring(0,index);
            }
            sql += getOraPartitionTableDDL(table, false) + rest; /* add partition clause for partitioned table */
        }
        else if(table.isChildPartitionTable() && table.getParentPartitionTable() == null)
        {
            // child partition: add it to its parent table
            sql = "ALTER TABLE " + table.getParentPartitionTableName() + " ADD ";
            // The parent's CREATE script from super is discarded, so only the ALTER TABLE is
            // returned.
            sql += getOraPartitionTableDDL(table, true) + ";\n";
        }
        return sql;
    }

    public String getCreateScript(Trigger trigger)
    {
        // Triggers, procedures, functions and packages are returned exactly as stored, without any
        // transformation; from an Oracle source, whose dictionary keeps no CREATE head, it is added.
        if (createHead().isEmpty())
            return trigger.getBody();
        return createHead() + "TRIGGER " + trigger.getDescription()
            + (trigger.hasWhenClause() ? "WHEN (" + trigger.getWhenClauseDef() + ")\n" : "") + trigger.getBody();
    }

    /** "CREATE OR REPLACE " for an Oracle source, whose text starts at "PROCEDURE name"; else "". */
    private static String createHead()
    {
        return MigrationToolkit.getInstance().getSourceDBType() == MTKConstants.DATABASE_TYPE.ORACLE ? "CREATE OR REPLACE " : "";
    }

    public String getCreateScript(Synonym syn)
    {
        String sql = "CREATE OR REPLACE SYNONYM ";
        // With no schema, the synonym name and its target are written unqualified.
        if( syn.getSchema() != null)
            sql += DBUtils.quoteIdentifier(syn.getSchema()) + ".";
        sql += DBUtils.quoteIdentifier(syn.getSynname()) + "\n";
        sql += getIndent() + " FOR ";
        if( syn.getSynObjSchema() != null)
            sql += DBUtils.quoteIdentifier(syn.getSynObjSchema()) + ".";
        sql += DBUtils.quoteIdentifier(syn.getSynobjname()) + ";\n";
        return sql;
    }


    public String getCreateScript(Procedure proc)
    {
        return createHead() + proc.getSQL();
    }

    public String getCreateScript(Function func)
    {
        return createHead() + func.getSQL();
    }

    public String getCreateScriptPackageSpec(com.drararix.schema.metadata.Package pack)
    {
        return createHead() + pack.getHeaderSQL();
    }

    public String getCreateScriptPackageBody(com.drararix.schema.metadata.Package pack)
    {
        return createHead() + pack.getBodySQL();
    }
}
