/*
 * Reads a SQL Server schema into the toolkit's metadata model and rewrites types, defaults and
 * check conditions for a PostgreSQL-style target; it can also drop a table's constraints and
 * indexes through executeScript. Each init…Statement method builds catalog SQL, using sys.* views
 * when the driver reports major version 9 or more, and leaves a prepared statement or name filter
 * in fields that its get… partner reads, so the init call must come first. The table, constraint
 * and index readers share commaSepTableNames and walk every base table when it is empty. getTable
 * needs the statement from initColumnStatement, and the collation flag read in the constructor
 * decides lowercasing everywhere.
 */
package com.drararix.dbhandler.sqlserver;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.ConstraintList;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.FunctionList;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.IndexList;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.ProcedureList;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.View;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;

public class MetaData extends MTKMetaData
{
    /**
     * Separator that executeScript splits a script on: a newline followed by a semicolon. A script
     * with one statement, a newline, a semicolon and a second statement runs as two statements,
     * while a semicolon inside a line stays part of its statement. The field is public, static and
     * not final, so any assignment to it changes how every later script is split.
     */
    public static String SQL_STATEMENT_DELIMITER = "\n;";

    /**
     * Wrapped connection given to the constructor; the view, procedure, trigger, synonym, unique,
     * check and drop statements are prepared on conn.getConnection(), the others on the inherited
     * dbConn that the constructor takes from it.
     */
    private IMTKConnection conn = null;
    /**
     * Driver metadata read only by isVersion2005OrGreater, so every version branch here depends on
     * it; it is set only when the constructor receives a non-null connection.
     */
    private DatabaseMetaData metaData = null;
    private String getTableColumnsStr = "";
    /**
     * Prepared once by initColumnStatement and reused by every getTable call with a new
     * "[schema].[table]" parameter, so getTable cannot run before initColumnStatement.
     */
    private PreparedStatement getTableColumns = null;    
    /**
     * Table filter shared by the table, constraint and index readers, and overwritten by each of
     * initTableStatement, initConstraintStatement and initIndexeStatement. Null or empty means the
     * whole schema; otherwise the string is split on commas and each part is used untrimmed as a
     * table name.
     */
    private String commaSepTableNames = null;

    private Boolean isCaseSensitiveDBCollation = false;	//if server has a case-sensitive collation	–or a binary collation (like "Latin_General_BIN")

    
    /**
     * Prepared on the first dropTableConsts call and reused with cleared parameters afterwards;
     * dropTableConsts does not close it.
     */
    protected PreparedStatement psConsts = null;
    /**
     * Lists a table's constraints as name plus sys.objects type code; any type_desc ending in
     * CONSTRAINT qualifies, such as PRIMARY_KEY_CONSTRAINT, CHECK_CONSTRAINT or
     * DEFAULT_CONSTRAINT. Parameter 1 is the schema name and parameter 2 the parent table name,
     * both compared as plain text rather than resolved through OBJECT_ID.
     */
    protected final String sqlConsts = "SELECT OBJECT_NAME(OBJECT_ID) AS NameofConstraint" +
                                                       ", type AS ConstraintType "+
                                                 "FROM sys.objects "+
                                                 "WHERE type_desc LIKE '%CONSTRAINT'  " +
                                                 "and SCHEMA_NAME(schema_id) = ? " +
                                                 "and OBJECT_NAME(parent_object_id) = ? ";

    /**
     * Prepared lazily by dropTableIndexesDefs and reused; that method is synchronized because it
     * clears, rebinds and runs this one shared statement.
     */
    protected PreparedStatement psIndexesDefs = null;
    /**
     * Returns the distinct name and type description of each index of one table, with parameter 1
     * the schema and parameter 2 the table name. The inner join to sys.index_columns keeps only
     * indexes that have columns, so a heap's row in sys.indexes never appears, while indexes
     * behind primary keys and unique constraints do.
     */
    protected final String sqlIndexesDefs = "select distinct I.name as IndexName, I.type_desc as IndexType " +
    										" from sys.tables as T inner " + 
    										" join sys.indexes as I on T.[object_id] = I.[object_id] " + 
    										" inner join sys.index_columns as IC on IC.[object_id] = I.[object_id] and IC.[index_id] = I.[index_id] " + 
    										" inner join sys.all_columns as AC on IC.[object_id] = AC.[object_id] and IC.[column_id] = AC.[column_id] " + 
    										" inner join sys.objects as so on t.object_id = so.object_id and I.object_id = T.object_id " + 
    										" where SCHEMA_NAME(so.schema_id) = ? " + 
    										" and   so.name = ? ";
    
    /**
     * Reads the driver metadata and the database collation once, at construction; both stay fixed
     * for the object's life. With a null connection neither is read, metaData stays null and the
     * collation flag stays false.
     */
    public MetaData(IMTKConnection conn) throws SQLException
    {
        this.conn = conn;

        if(this.conn != null)
        {
            dbConn = conn.getConnection();
            metaData = dbConn.getMetaData();
            
            isCaseSensitiveDBCollation = hasCaseSensitiveDBCollation();
        }
    }

    /**
     * Same as the one-argument form, then records the target schema name that getTable hands to
     * every Table it builds.
     */
    public MetaData(IMTKConnection conn, String targetSchemaName) throws SQLException
    {
        this(conn);
        this.targetSchemaName = targetSchemaName;
    }

    /**
     * Does nothing, so no invalid objects are reported for this source; the matching statement
     * initializer throws instead.
     */
    @Override
    protected void getInvalidObjects() throws SQLException
    {
    }

    @Override
    protected void initTableStatement(String commaSepTableNames) throws SQLException
    {
        // The same statement serves base tables in getTables, getConstraints and getIndexes and
        // views in getViewsAsTables, with only the table type parameter changing, so all of them
        // need this call first. The NOT IN list keeps the four named system objects out of every
        // listing.
        this.getTablesStr = "select TABLE_NAME from information_schema.tables where TABLE_NAME NOT IN ('sysconstraints', 'syssegments', 'dtproperties', 'sysdiagrams') ";
        getTablesStr += "AND table_catalog = ? AND table_schema = ? AND table_type = ?";
        getTables = dbConn.prepareStatement(getTablesStr);

        // Keeps the removeSingleQuotes result for getTables; null or an empty string there makes
        // getTables list the whole schema.
        this.commaSepTableNames = removeSingleQuotes(commaSepTableNames);
    }
    
    /**
     * Reads tables through the inherited getTables with the list passed through
     * removeSingleQuotes, then, when views are imported as tables, prepares the view statement and
     * adds views through getViewsAsTables.
     */
    @Override
    public void getTables(String commaSepTableNames, boolean importViewAsTable) throws SQLException
    {
    	super.getTables(removeSingleQuotes(commaSepTableNames), importViewAsTable);
    	
    	if(importViewAsTable)
    	{
    		// The list as received, not the removeSingleQuotes result, is used because
    		// initViewStatement splices it straight into an IN (...) clause, which needs SQL
    		// string literals such as 'v1','v2'.
    		initViewStatement(commaSepTableNames);
    		getViewsAsTables();
    	}
    }
    
    /**
     * Relies on initTableStatement having prepared getTables and set commaSepTableNames. Each view
     * row goes through getTable like a table would, and a null result, meaning no columns were
     * found for the name, is skipped rather than added.
     */
    private void getViewsAsTables() throws SQLException
    {
    	writeLog("Getting View Definitions");
    	
    	// Listed views were read with the tables (getTable reads a view's columns too); without a list every view is read
    	if(this.commaSepTableNames == null)
    	{
	        ResultSet rs = null;
	
	        try
	        {
	            getTables.setString(1, dbConn.getCatalog());
	            getTables.setString(2, schema.getName());
	            // Only this third parameter differs from the base-table listing, so view names
	            // come back from information_schema.tables the same way table names do.
	            getTables.setString(3, "VIEW");
	            
	            rs = getTables.executeQuery();
	
	            if (rs != null)
	            {
	                while (rs.next())
	                {
		                    Table table = getTable(rs.getString(1));
		                    
		                    if(table != null)
		                        schema.addTable(table);
	                }
	            }
	        }
	        catch (SQLException exp)
	        {
	            throw processException(exp);
	        }
	        finally
	        {
	            if(rs != null)
	                rs.close();
	        }
    	}
    }

    /**
     * Builds the Table for each listed name, or for every BASE TABLE row of the current catalog
     * and schema when no list is set. getTable returns null when OBJECT_ID resolves no columns for
     * a name, for example a misspelt list entry, and such names are skipped without an error.
     */
    @Override
    protected void getTables() throws SQLException
    {
        writeLog("Getting Table Definitions");
        Table table = null;

        if ((this.commaSepTableNames != null) && (this.commaSepTableNames.length() > 0))
        {
            // Parts are neither trimmed nor re-quoted: "a,b" yields a and b, while "a, b" yields "
            // b", which getTable then looks up as "[schema].[ b]".
            String tableNames[] = commaSepTableNames.split(",");

            for (String name : tableNames)
            {
                table = getTable(name);

                if(table != null)
                    schema.addTable(table);
            }
        }
        else
        {
            ResultSet rs = null;

            try
            {
                // Parameter order is catalog, schema, table type, matching the three placeholders
                // appended in initTableStatement.
                getTables.setString(1, dbConn.getCatalog());
                getTables.setString(2, schema.getName());
                getTables.setString(3, "BASE TABLE");
                rs = getTables.executeQuery();
                String tableName;

                if (rs != null)
                {
                    while (rs.next())
                    {
                        tableName = rs.getString(1);
                        table = getTable(tableName);

                        if(table != null)
                            schema.addTable(table);
                    }
                }
            }
            catch (SQLException exp)
            {
                throw processException(exp);
            }
            finally
            {
                if(rs != null)
                    rs.close();
            }
        }
    }

    /**
     * Prepares the per-table column query: sys.columns with sys.types, the MS_Description extended
     * property as REMARKS and syscomments text as COLUMN_DEF on newer catalogs, and syscolumns,
     * sysproperties and systypes otherwise. Both forms return the same aliases so getTable can
     * read either, except is_identity, which is a bit in the newer form and the text YES or NO in
     * the older.
     */
    @Override
    protected void initColumnStatement() throws SQLException
    {
        //prepared statement returns the definition for specified table
        if (isVersion2005OrGreater())
        {
            // COLUMN_SIZE takes precision when it is non-zero and max_length otherwise:
            // decimal(10,2) gives 10, varchar(50) gives 50, nvarchar(50) gives 100 because
            // max_length counts bytes, and a (max) column gives -1. Rows follow column_id so
            // columns keep their table order, and joining sys.types on user_type_id reports an
            // alias type under its own name.
            getTableColumnsStr =    "SELECT cols.name AS COLUMN_NAME, types.name AS TYPE_NAME, " +
                                    "CASE cols.precision WHEN 0 THEN cols.max_length ELSE cols.precision END " +
                                    "AS COLUMN_SIZE, cols.scale AS DECIMAL_DIGITS, " +
                                    "props.[value] AS REMARKS, CASE cols.is_nullable WHEN 0 THEN 'NO' WHEN 1 THEN 'YES' " +
                                    "END AS IS_NULLABLE, defvalue.text AS COLUMN_DEF, cols.is_identity " +
                                    "FROM sys.columns cols LEFT OUTER JOIN sys.extended_properties props ON " +
                                    "(props.class=1 AND cols.object_id=props.major_id AND cols.column_id=props.minor_id AND props.name='MS_Description') " +
                                    "LEFT OUTER JOIN syscomments defvalue " +
                                    "ON (cols.default_object_id = defvalue.id), sys.types types " +
                                    "WHERE cols.object_id=object_id(?) AND cols.user_type_id=types.user_type_id " +
                                    "ORDER BY cols.column_id";
        }
        else
        {
            // Older form of the same query, where xprec, length and xscale play the roles of
            // precision, max_length and scale, and columnproperty turns IsIdentity into YES or NO.
            getTableColumnsStr = "SELECT cols.name AS COLUMN_NAME, types.name AS TYPE_NAME, " +
                                 "CASE cols.xprec WHEN 0 THEN cols.length ELSE cols.xprec END " +
                                 "AS COLUMN_SIZE, cols.xscale AS DECIMAL_DIGITS, " +
                                 "props.value AS REMARKS, CASE cols.isnullable WHEN 0 THEN 'NO' WHEN 1 THEN 'YES' " +
                                 "END AS IS_NULLABLE, defvalue.text AS COLUMN_DEF, CASE columnproperty(cols.id,cols.name,'IsIdentity') " +
                                 "WHEN 1 THEN 'YES' ELSE 'NO' END AS is_identity " +
                                 "FROM syscolumns cols LEFT OUTER JOIN sysproperties props ON " +
                                 "(cols.id=props.id AND cols.colid=props.smallid) " +
                                 "LEFT OUTER JOIN syscomments defvalue ON (cols.cdefault = defvalue.id) " +
                                 ", systypes types " +
                                 "WHERE cols.id=object_id(?) AND cols.xusertype=types.xusertype " +
                                 "ORDER BY cols.colid";
        }

        getTableColumns = dbConn.prepareStatement(getTableColumnsStr);
    }

    /**
     * Reads one table's columns and returns a new Table, or null when the query yields no rows.
     * Unless the collation is case-sensitive the name is lowercased first, and that form is both
     * the lookup text and the Table's name. Every call re-queries the server, so the constraint,
     * index and trigger readers that call it receive a fresh Table each time, not the one stored
     * in the schema.
     */
    @Override
    protected Table getTable(String tableName) throws SQLException
    {
    	if(!isCaseSensitiveDBCollation)
    		tableName = tableName.toLowerCase();
    	
        // Brackets let OBJECT_ID resolve names containing spaces, dots or keywords; schema dbo and
        // table order details become "[dbo].[order details]".
        getTableColumns.setString(1, "[" + schema.getName() + "].[" + tableName + "]");
        ResultSet rs = getTableColumns.executeQuery();
        // Created lazily on the first row, so a name OBJECT_ID cannot resolve leaves it null for
        // the caller to skip.
        Table table = null;
        String defaultValue = "";
        String colName = "";
        String typeName = "";
        
        try
        {
	        String tableColumnsFilterList = null;
	        String[] arrFilteredColumns = null;
	        
	        // Columns listed in the filter are skipped
	        if((tableColumnsFilterList = schema.getTableColumnsFilter(tableName)) != null)
	        {
	        	// The filter is looked up by the possibly lowercased table name and compared with
	        	// column names ignoring case, so a filter "notes,blob" drops columns Notes and
	        	// BLOB.
	        	arrFilteredColumns = tableColumnsFilterList.split(",");	        	
	        }
	        
	        while (rs.next())
	        {
	            if(table == null)
	                table = new Table(schema, tableName, this.targetSchemaName);
	
	            colName = rs.getString("COLUMN_NAME");
	            boolean skipCol = false;
	            
	            if(arrFilteredColumns != null)
	            {
	            	for(String filteredColName: arrFilteredColumns)
	            	{
	            		if(colName.equalsIgnoreCase(filteredColName))
	            		{
	            			skipCol = true;
	            			break;
	            		}
	            	}
	            }
	            
	            if(skipCol)
	            	continue;
	
	            boolean isIdentity = false;
	            
	            // The version test decides how is_identity is read, because the newer query
	            // returns a bit and the older one returns YES or NO text; reading the wrong way
	            // would fail on that column.
	            if(isVersion2005OrGreater())
	                isIdentity = rs.getBoolean("is_identity");
	            else
	                isIdentity = rs.getString("is_identity").equalsIgnoreCase("YES");
	
	            // Lowercasing comes after the filter check and before the Column is built, so
	            // under a case-insensitive collation a column OrderId is stored and passed to
	            // isCaseSensitive as orderid.
	            if(!isCaseSensitiveDBCollation)
	            	colName = colName.toLowerCase();
	            
	            Column column = new Column(table, colName);	           
	            // Uppercased here, so later checks see names such as NVARCHAR; the mapping methods
	            // compare ignoring case, and the " identity" suffix added below stays lowercase.
	            typeName = rs.getString("TYPE_NAME").toUpperCase();
	            int columnSize = rs.getInt("COLUMN_SIZE");
	
	            //Attempt to cleanup the default definition of extra parenthesis
	            defaultValue = rs.getString("COLUMN_DEF");
	
	            if(defaultValue != null && defaultValue.trim().length() > 0)
	            {
	                // Traces: "((0))" loses two pairs and becomes 0; "(getdate())" does not start
	                // with two parentheses, so one pair goes, giving getdate() and then now();
	                // "(N'abc')" becomes N'abc' and, for an nvarchar column, 'abc'. Only one layer
	                // is removed, so "(((1)))" becomes (1).
	                if(defaultValue.startsWith("((") && defaultValue.endsWith("))"))
	                    defaultValue = defaultValue.substring(2, defaultValue.length() - 2);
	                else if(defaultValue.startsWith("(") && defaultValue.endsWith(")"))
	                    defaultValue = defaultValue.substring(1, defaultValue.length() - 1);
	
	                // Defaults of these three types are wrapped in single quotes unless already
	                // quoted: a smallmoney default "((100))" becomes 100 above and then '100'
	                // here.
	                if(!defaultValue.startsWith("'") &&
	                    ("smallmoney".equalsIgnoreCase(typeName) || "varbinary".equalsIgnoreCase(typeName)
	                        || "binary".equalsIgnoreCase(typeName)))
	                    defaultValue = "'" + defaultValue + "'";
	
	                //getdate() is mapped to now()
	                if (defaultValue.equalsIgnoreCase("getdate()"))
	                    defaultValue = "now()";
	                else if(typeName.equalsIgnoreCase("nvarchar") && defaultValue.startsWith("N'") && defaultValue.endsWith("'"))
	                    defaultValue = defaultValue.substring(1);
	            }
	
	            // nvarchar and nchar sizes arrive in bytes and are halved to characters, so 100
	            // becomes 50; the -1 of a (max) column fails the positive test and stays -1, which
	            // the mapping methods turn into text or CLOB. The type mapping below receives the
	            // halved size.
	            if((typeName.equalsIgnoreCase("nvarchar") || typeName.equalsIgnoreCase("nchar")) && columnSize > 0)
	                columnSize /= 2;
	            else if(typeName.equalsIgnoreCase("bit"))
	            {
	                // Bit defaults other than 0 or 1 are treated as 1
	                if(defaultValue != null)
	                {
	                    // A bit default "((1))" ends as '1' and "((0))" as '0'; a column with no
	                    // default keeps null and gets no quotes.
	                    if(!defaultValue.equals("0") && !defaultValue.equals("1"))
	                        defaultValue = "1";
	
	                    defaultValue = "'" + defaultValue + "'";
	                }
	            }
	
	            //need to put identity as part of column type
	            if(isIdentity)
	                typeName += " identity";
	
	            /*
	             * Figure out what the equivalent target type should be
	             */
	            if(MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.POSTGRESQL ||
	                MigrationToolkit.getInstance().isTargetDBInPPASPGMode())
	                typeName = toPGType(typeName, columnSize);
	            else if(MigrationToolkit.getInstance().getTargetDBType() == MTKConstants.DATABASE_TYPE.ENTERPRISEDB)
	                typeName = toEDBType(typeName, columnSize);
	
	            // The mapping above runs only for a PostgreSQL target, the PG-mode flag, or the
	            // ENTERPRISEDB target type; any other target keeps the source name, such as
	            // NVARCHAR or INT identity. The same columnSize goes into both size positions,
	            // DECIMAL_DIGITS carries the scale from the query, and REMARKS carries the column
	            // description.
	            column.addDetail(typeName, columnSize, columnSize,
	                rs.getInt("DECIMAL_DIGITS"),
	                rs.getString("IS_NULLABLE"),
	                isCaseSensitive(colName),
	                defaultValue,
	                rs.getString("REMARKS"),
	                null);
	
	            table.addColumn(column);
	        }
        }
        finally
        {
        	if(rs != null)
        		rs.close();
        }

        return table;
    }

    // Query that returns the definitions for views
    @Override
    protected void initViewStatement(String commaSepViewNames) throws SQLException
    {
        // On newer catalogs rows are ordered by create_date and syscomments colid, so the chunks
        // of a long definition arrive in order for getViews to join; the older form orders by
        // crdate only.
        if(isVersion2005OrGreater())
        {
            getViewsStr = "select obj.name As view_name," +
                          "c.text As view_definition " +
                          " FROM sys.objects obj " +
                          " INNER JOIN sys.schemas sch ON obj.schema_id=sch.schema_id " +
                          " INNER JOIN sys.syscomments c ON obj.object_id=c.id " +
                          " WHERE UPPER(obj.type) = 'V' " +
						  " AND obj.NAME NOT IN ('sysconstraints', 'syssegments', 'dtproperties', 'sysdiagrams') " +
                          " AND sch.name = ?";
            // The names are spliced into the SQL text, so they must already be quoted literals
            // such as 'v1','v2'; null or a blank string selects every view of the schema.
            if ((commaSepViewNames != null) && (commaSepViewNames.trim().length() >0))
            {
                getViewsStr += " AND obj.name IN (" + commaSepViewNames + ") ";
            }

            getViewsStr += " ORDER BY CREATE_DATE, c.colid";
        }
        else
        {
            getViewsStr = "select name as view_name," +
                          "c.text as view_definition" +
                          " from sysobjects obj " +
                          " INNER JOIN syscomments c ON obj.id=c.id " +
                          " WHERE UPPER(obj.type) = 'V' " +
						  " AND obj.NAME NOT IN ('sysconstraints', 'syssegments', 'dtproperties', 'sysdiagrams') " +
                          " AND user_name(obj.uid) = ? ";
            
            if ((commaSepViewNames != null) && (commaSepViewNames.trim().length() >0))
            {
                getViewsStr += " AND obj.name IN (" + commaSepViewNames + ") ";
            }

            getViewsStr += " ORDER BY CRDATE";
        }

        getViews = conn.getConnection().prepareStatement(getViewsStr);
    }

    /**
     * Each row either starts a new View or appends its text to the View already read under the
     * same name. Under a case-insensitive collation the name is lowercased before matching, so all
     * chunks of one view meet the same key.
     */
    @Override
    protected void getViews() throws SQLException
    {
        writeLog("Getting View Definitions");
        ResultSet rs = null;

        try
        {
            getViews.setString(1, schema.getName());
            rs = getViews.executeQuery();
            String viewName = "";
            
            while (rs.next())
            {
                viewName = rs.getString("VIEW_NAME");
                
                if(!isCaseSensitiveDBCollation)
                	viewName = viewName.toLowerCase();
                
                // A definition over 4,000 characters comes in several rows: they make one view
                View view = null;
                
                // Scans every view read so far for each row and does not stop at a match, so the
                // last View with that name is the one extended; the work grows with the square of
                // the number of views.
                for (View read : schema.getViews())
                {
                    if (read.getName().equals(viewName))
                        view = read;
                }
                
                if (view != null)
                {
                    view.setSQL(view.getSQL() + rs.getString("view_definition"));
                    continue;
                }
                
                view = new View(viewName, this.getSchema().getName());
                view.setSQL(rs.getString("view_definition"));
                schema.addView(view);
            }
        }
        finally
        {
            if(rs != null)
                rs.close();
        }
    }

    /**
     * Only records the table list; the constraint queries are built per table in
     * getTableConstraints.
     */
    @Override
    protected void initConstraintStatement(String commaSepTableNames) throws SQLException
    {
        this.commaSepTableNames = removeSingleQuotes(commaSepTableNames);
    }

    /**
     * Reads every constraint kind for each listed table, or for every base table when no list is
     * set, then makes names unique across the schema. The unfiltered branch reuses the getTables
     * statement, so initTableStatement must have run on this object.
     */
    @Override
    protected void getConstraints() throws SQLException
    {
        writeLog("Getting Constraint Definitions");
        String tableName = "";

        if (this.commaSepTableNames != null && this.commaSepTableNames.length() > 0)
        {
            String tableNames[] = this.commaSepTableNames.split(",");
            
            for (String name : tableNames)
                getTableConstraints(name);
        }
        else
        {
            getTables.setString(1, dbConn.getCatalog());
            getTables.setString(2, schema.getName());
            getTables.setString(3, "BASE TABLE");
            ResultSet rs = getTables.executeQuery();

            try
            {
                if (rs != null)
                {
                    while (rs.next())
                    {
                        tableName = rs.getString("TABLE_NAME");
                        getTableConstraints(tableName);
                    }
                }
            }
            finally
            {
            	if(rs != null)
            		rs.close();
            }
        }

        ConstraintList list = schema.getConstraints();

        // In SQL server,There could be more constraints with same name,
        // so handle them and make it unique in PG database.
        // The same thing applies for Index as well.
        if (list != null && (list.size() > 0))
        {
            Constraint constraint = null;
            ArrayList<String> cnames = new ArrayList<String>();
            
            for (int i =0; i < list.size(); i++)
            {
                constraint = list.get(i);
                
                // Names PRIMARY and "PRIMARY" are recorded but never cleared, so several such
                // primary keys all keep that name.
                if(constraint.getName().equalsIgnoreCase("PRIMARY")
                    || constraint.getName().equalsIgnoreCase("\"PRIMARY\"")) // It handles multiple primary keys
                {
                    cnames.add(constraint.getName());
                    continue;
                }

                // The first occurrence keeps its name and later ones get null: check ck_x on table
                // a and check ck_x on table b leave a's named ck_x and b's nameless. The test is
                // case-exact, so CK_X and ck_x both keep their names.
                if (cnames.contains(constraint.getName()))
                    constraint.setName(null);
                else
                    cnames.add(constraint.getName());
            }
        }
    } 

    /**
     * Reads one table's constraints in four passes, primary key, foreign keys, unique and check,
     * each with a statement prepared and closed here. Rows are grouped by name through cache,
     * which is cleared between passes so the same name in two kinds gives two constraints.
     * pkConstraintName holds the last primary key name seen and lets the unique and check passes
     * skip rows with that name.
     */
    private void getTableConstraints(String tableName) throws SQLException
    {
        Constraint constraint = null;
        Hashtable<String, Constraint> cache = new Hashtable<String, Constraint>();
        ResultSet rs;
        String pkConstraintName = "";

        String colName = null;

        /*
         * Translate SQL Server primary key information
         */
        String primaryKeyStr = "";
        PreparedStatement primaryKey = null;

        if(!isVersion2005OrGreater())
        {
            primaryKeyStr = "SELECT sk.name as PK_NAME" +
                            ",so.name TABLE_NAME, sc.name as COLUMN_NAME " + 
                            " FROM syscolumns sc " +
                            "    INNER JOIN sysobjects so ON sc.id = so.id " +
                            "    INNER JOIN sysobjects sk ON sk.parent_obj=so.id and UPPER(sK.xtype)='PK' " +
                            " WHERE sc.id IN (SELECT [id] " +
                            "                  FROM sysobjects " +
                            "                 WHERE id= so.id) " +
                            " AND sc.colid IN (SELECT SIK.colid " +
                            "                   FROM sysindexkeys SIK " +
                            "                   JOIN sysobjects SOi ON SIK.[id] = SOi.[id] " +
                            "                   WHERE SIK.indid = 1 " +
                            "                    AND SOi.id = so.id) " +
                            "  AND so.id=object_id(?) ORDER BY PK_NAME ASC";
        }
        else
        {
            primaryKeyStr = "SELECT i.name AS PK_NAME, c.name AS COLUMN_NAME "
                            + "FROM sys.indexes AS i INNER JOIN "
                            + "sys.index_columns AS ic ON i.object_id = ic.object_id "
                            + "AND i.index_id = ic.index_id "
                            + "INNER JOIN sys.columns AS c ON ic.object_id = c.object_id "
                            + "AND c.column_id = ic.column_id "
                            + "WHERE i.is_primary_key = 1 "
                            + "AND i.object_id = OBJECT_ID(?) "
                            + "ORDER BY PK_NAME, key_ordinal ASC";
        }

        primaryKey = dbConn.prepareStatement(primaryKeyStr);
        primaryKey.setString(1, "[" + schema.getName() + "]" + "." + "[" + tableName + "]");

        rs = primaryKey.executeQuery();
        
        if(rs != null)
        {	
        	String pkOriginalName = null;
        	String pkName = null;
        	
	        try
	        {
	            while (rs.next())
	            {
	            	pkOriginalName = rs.getString("PK_NAME");
	            	
	            	if(!isCaseSensitiveDBCollation)
	            		pkOriginalName = pkOriginalName.toLowerCase();	            		            		
	            	
	            	pkName = pkOriginalName;
	            	
	                if (pkOriginalName == null)
	                    pkName = "PRIMARY";
	
	                if (!cache.containsKey(pkName))
	                {
	                    // The first row of a key creates the constraint and registers it with the
	                    // schema; later rows only add columns, in key_ordinal order on newer
	                    // catalogs, so a key on (a, b) lists a then b.
	                    constraint = new Constraint(getTable(tableName), pkName, isCaseSensitive(pkName));
	                    constraint.setType(MTKConstants.CONST_PRIMARY);
	                    cache.put(pkName, constraint);
	                    schema.addConstraint(constraint);
	                }
	                else
	                    constraint = cache.get(pkName);
	
	                pkConstraintName = pkName;
	                colName = rs.getString("COLUMN_NAME");
                    
	                if(!isCaseSensitiveDBCollation)
	            		colName = colName.toLowerCase();
	                
                    // Names flagged by isCaseSensitive are wrapped in double quotes here, because
                    // Column receives the plain string; a flagged name X becomes "X".
                    if(isCaseSensitive(colName))
                        colName = "\"" + colName + "\"";
                    
                    constraint.addColumn(new Column(colName));                    
	            }
	        }
	        finally
	        {        	
	            if(rs != null)
	            	rs.close();	            	
	            primaryKey.close();
	        }
        }

        /*
         * Translate SQL Server foreign key information
         */
        cache.clear();

        String foreignKeyStr = "";

        if (isVersion2005OrGreater())
        {
            // The CASE expressions turn the catalog's NO_ACTION, SET_NULL and SET_DEFAULT into the
            // spaced forms NO ACTION, SET NULL and SET DEFAULT; disabled foreign keys are left
            // out.
            foreignKeyStr = "SELECT f.name AS FK_NAME, " +
                            "OBJECT_NAME(f.parent_object_id) AS FKTABLE_NAME, " +
                            "COL_NAME(fc.parent_object_id," +
                            " fc.parent_column_id) AS FKCOLUMN_NAME, " +
                            "OBJECT_NAME " +
                            "(f.referenced_object_id) AS PKTABLE_NAME, " +
                            "COL_NAME(fc.referenced_object_id, " +
                            "fc.referenced_column_id) AS PKCOLUMN_NAME " +
                            ",CASE delete_referential_action_desc " +
                            "WHEN 'CASCADE' THEN 'CASCADE' " +
                            "WHEN 'NO_ACTION' THEN 'NO ACTION' " +
                            "WHEN 'SET_NULL' THEN 'SET NULL' WHEN 'SET_DEFAULT' THEN 'SET DEFAULT' END " +
                            "as DELETE_RULE " +
                            ",CASE update_referential_action_desc " +
                            "WHEN 'CASCADE' THEN 'CASCADE' " +
                            "WHEN 'NO_ACTION' THEN 'NO ACTION' END as " +
                            "UPDATE_RULE" + " FROM sys.foreign_keys AS f " +
                            "INNER JOIN sys.foreign_key_columns AS fc " +
                            "ON f.object_id = fc.constraint_object_id" +
                            " WHERE is_disabled=0 AND f.parent_object_id = OBJECT_ID(?) ORDER BY FK_NAME";
        }
        else
        {
            foreignKeyStr = "SELECT object_name(f.constid) AS FK_NAME, " +
                            "OBJECT_NAME(f.fkeyid) AS FKTABLE_NAME, " +
                            "COL_NAME(f.fkeyid, f.fkey) AS FKCOLUMN_NAME, " +
                            "OBJECT_NAME (f.rkeyid) AS PKTABLE_NAME, " +
                            "COL_NAME(f.rkeyid, f.rkey) AS PKCOLUMN_NAME, " +
                            "CASE objectproperty(f.constid, " +
                            "'CnstIsDeleteCascade') WHEN 1 THEN 'CASCADE' " +
                            "WHEN 0 THEN 'NO ACTION' END as DELETE_RULE, " +
                            "CASE objectproperty(f.constid, " +
                            "'CnstIsUpdateCascade') WHEN 1 THEN 'CASCADE' " +
                            "WHEN 0 THEN 'NO ACTION' END as UPDATE_RULE " +
                            "FROM sysforeignkeys AS f " +
                            "WHERE f.fkeyid = OBJECT_ID(?) ORDER BY FK_NAME ";
        }

        PreparedStatement foreignKey =
            dbConn.prepareStatement(foreignKeyStr);

        foreignKey.setString(1, "[" + schema.getName() + "]"
            + "." + "[" + tableName + "]");

        rs = foreignKey.executeQuery();
        
        if(rs != null)
        {
	        try
	        {
	        	String keyName = null;
	        	String tempTableName = null;
	        	
	            while (rs.next())
	            {
	            	keyName = rs.getString("FK_NAME");
	            	
	            	if(!isCaseSensitiveDBCollation)
	            		keyName = keyName.toLowerCase();	            		            		

	                if (!cache.containsKey(keyName))
	                {
	                	tempTableName = rs.getString("FKTABLE_NAME");
	                	
	                	if(!isCaseSensitiveDBCollation)
	                		tempTableName = tempTableName.toLowerCase();	                		                     
	                	
	                    // The constraint's Table is read from FKTABLE_NAME, the table being
	                    // processed, and the delete rule is taken from the first row of each key,
	                    // since every row of one key belongs to the same foreign key.
	                    constraint = new Constraint(getTable(tempTableName), keyName, isCaseSensitive(keyName));
	                    constraint.setType(MTKConstants.CONST_FOREIGN);
	                    constraint.setDeleteRule(rs.getString("DELETE_RULE"));
	                    cache.put(keyName, constraint);
	                    schema.addConstraint(constraint);
	                }
	                else
	                    constraint = cache.get(keyName);
	
	                colName = rs.getString("FKCOLUMN_NAME");
	                if(!isCaseSensitiveDBCollation)
	            		colName = colName.toLowerCase();
	                
	                if(isCaseSensitive(colName))
	                    colName = "\"" + colName + "\"";
	
	                // Each row pairs a referencing column with the referenced column in the same
	                // position, so a two-column key adds two entries to each list in matching
	                // order.
	                constraint.addColumn(new Column(colName));
	
	                colName = rs.getString("PKCOLUMN_NAME");
	                if(!isCaseSensitiveDBCollation)
	            		colName = colName.toLowerCase();
	                
	                if(isCaseSensitive(colName))
	                    colName = "\"" + colName + "\"";
	
	                String pkTableName = rs.getString("PKTABLE_NAME");
	                if(!isCaseSensitiveDBCollation)
	                	pkTableName = pkTableName.toLowerCase();
	                // Set again on every row of the key; all rows of one foreign key name the same
	                // referenced table.
	                constraint.setRefIntegrityTable(pkTableName);
	
	                constraint.addRefIntegrityColumn(new Column(colName));
	            }
	        }
	        finally
	        {
	            if(rs != null)
	                rs.close();
	            if(foreignKey != null)
	            	foreignKey.close();
	        }
        }

        /*
         * Translate SQL Server unique key (index) information
         */
        cache.clear();

        if(isVersion2005OrGreater())
        {
            // Takes unique-constraint indexes only, excluding the primary key, with columns in
            // key_ordinal order; plain unique indexes are read by getTableIndexes instead.
            getConstraintsStr =     "SELECT i.name AS " +  "CONSTRAINT_NAME, c.name AS COLUMN_NAME FROM " +
                                    "sys.indexes AS i INNER JOIN sys.index_columns AS ic ON " +
                                    "i.object_id = ic.object_id AND i.index_id = ic.index_id INNER JOIN " +
                                    "sys.columns AS c ON " +
                                    "ic.object_id = c.object_id AND c.column_id = ic.column_id " +
                                    "WHERE i.is_primary_key <> 1 AND " +
                                    "is_unique = 1 AND is_unique_constraint = 1 AND i.object_id = OBJECT_ID(?) " +
                                    "ORDER BY CONSTRAINT_NAME, key_ordinal ASC";
        }
        else
        {
            getConstraintsStr =     " SELECT so.name as " +  "CONSTRAINT_NAME,c.NAME AS COLUMN_NAME from sysobjects so " +
                                    " INNER JOIN sysindexkeys AS ic ON so.parent_obj = ic.id " +
                                    " INNER JOIN syscolumns AS c ON ic.id = c.id AND c.colid = ic.colid " +
                                    " WHERE UPPER(so.xtype)='UQ' AND parent_obj=object_id(?) " +
                                    " ORDER BY CONSTRAINT_NAME, keyno ASC";
        }

        PreparedStatement stmt = conn.getConnection().prepareStatement(getConstraintsStr);
        stmt.setString(1,  "[" + schema.getName() + "]" + "." + "[" + tableName + "]");
        rs = stmt.executeQuery();

        if(rs != null)
        {
	        try
	        {
	        	String keyName = null;
	        	
	            while (rs.next())
	            {
	            	keyName = rs.getString("CONSTRAINT_NAME");
	            	
	            	if(!isCaseSensitiveDBCollation)
	            		keyName = keyName.toLowerCase();	            		            		
	            	
	                // A row whose name matches the primary key read above is skipped, so that key
	                // is not added a second time as a unique constraint.
	                if (keyName.equalsIgnoreCase(pkConstraintName))
	                    continue;
	
	                colName = rs.getString("COLUMN_NAME");
	                if(!isCaseSensitiveDBCollation)
	            		colName = colName.toLowerCase();
	
	                if (!cache.containsKey(keyName))
	                {
	                    constraint = new Constraint(getTable(tableName), keyName, isCaseSensitive(keyName));
	                    constraint.setType(MTKConstants.CONST_UNIQUE);
	                    cache.put(keyName, constraint);
	                    schema.addConstraint(constraint);
	                }
	                else
	                    constraint = cache.get(keyName);
	
	                if(isCaseSensitive(colName))
	                    colName = "\"" + colName + "\"";
	
	                constraint.addColumn(new Column(colName));
	            }
	        }
	        finally
	        {
	            if(rs != null)
	                rs.close();
	            stmt.close();
	        }
        }

        cache.clear();

        //Same query works good for both version 2005 and lower
        getConstraintsStr = "SELECT so.name AS CONSTRAINT_NAME, " +
                            "cols.name as COLUMN_NAME, " +
                            "const.text AS CONSTRAINT_CONDITION " +
                            "FROM syscomments const " +
                            "INNER JOIN sysobjects so ON const.id = so.id " +
                            "INNER JOIN sysconstraints sc ON sc.constid = so.id " +
                            "LEFT OUTER JOIN syscolumns cols ON cols.id = so.parent_obj AND cols.colid = sc.colid " +
                            "WHERE so.xtype  = 'C' AND so.parent_obj = OBJECT_ID(?)";

        stmt = conn.getConnection().prepareStatement(getConstraintsStr);

        if(!isCaseSensitiveDBCollation)
        	tableName = tableName.toLowerCase();
        
        stmt.setString(1, "[" + schema.getName() + "]" + "." + "[" + tableName + "]");
        rs = stmt.executeQuery();

        if(rs != null)
        {
	        try
	        {
	        	String keyName = null;
	        	String searchCondition = "";
	        	// Prefix stripped from each condition: the schema name plus a dot, lowercased
	        	// under a case-insensitive collation like the rest of the parsed text. replaceAll
	        	// treats it as a regular expression; with schema dbo, "([a]>dbo.f(1))" parses to
	        	// ("a">dbo.f(1)) and then becomes ("a"> f(1)).
	        	String tempOwnerName = schema.getName() + ".";
	        	
	        	if(!isCaseSensitiveDBCollation)
	            	tempOwnerName = tempOwnerName.toLowerCase();
	        	
	            while (rs.next())
	            {
	            	keyName = rs.getString("CONSTRAINT_NAME");
	            	
	            	if(!isCaseSensitiveDBCollation)
	            		keyName = keyName.toLowerCase();	            		            		
	            	
	                if (keyName.equalsIgnoreCase(pkConstraintName))
	                    continue;
	
	                colName = rs.getString("COLUMN_NAME");
	                if(!isCaseSensitiveDBCollation && colName != null)
	            		colName = colName.toLowerCase();
	                
	                // In SQL-Server,Check constraints looks like ([cag_id]>(0) and [cag_id]<(10)) 
	                // It requires some changes to make it compatible with PG.
	                searchCondition = rs.getString("CONSTRAINT_CONDITION");
	
	                searchCondition = parseCheckConstraintClause(searchCondition);
                                
                    //Strip the owner prefix from the condition
                    searchCondition = searchCondition.replaceAll(tempOwnerName, " ");
	
	                // The search condition is stored from the first row of each name; later rows
	                // with the same name only add their column.
	                if (!cache.containsKey(keyName))
	                {
	                    constraint = new Constraint(getTable(tableName), keyName, isCaseSensitive(keyName));
	                    constraint.setType(MTKConstants.CONST_CHECK);
	                    constraint.setSearchCondition(searchCondition);
	                    cache.put(keyName, constraint);
	                    schema.addConstraint(constraint);
	                }
	                else
	                    constraint = cache.get(keyName);
	
	                // A table-level check has no column
	                if(colName == null)
	                    continue;
	
	                if(isCaseSensitive(colName))
	                    colName = "\"" + colName + "\"";
	
	                constraint.addColumn(new Column(colName));
	            }
	        }	        
	        finally
	        {
	            if(rs != null)
	                rs.close();
	            stmt.close();
	        }
        }

        cache.clear();
        cache = null;
    }

    @Override
    protected void initIndexeStatement(String commaSepTableNames) throws SQLException
    {
        this.commaSepTableNames = removeSingleQuotes(commaSepTableNames);
    }

    /**
     * Reads indexes table by table in the same way getConstraints reads constraints, then renames
     * duplicates across the schema by appending a counter.
     */
    @Override
    protected void getIndexes() throws SQLException
    {
        writeLog("Getting Index Definitions");
        
        if (this.commaSepTableNames != null && this.commaSepTableNames.length() > 0)
        {
            String tableNames[] = this.commaSepTableNames.split(",");
            
            for (String name : tableNames)
                getTableIndexes(name);
        }
        else
        {
            getTables.setString(1, dbConn.getCatalog());
            getTables.setString(2, schema.getName());
            getTables.setString(3, "BASE TABLE");
            ResultSet rs = getTables.executeQuery();
            String tableName = "";

            try
            {
                if (rs != null)
                    while (rs.next())
                    {
                        tableName = rs.getString("TABLE_NAME");
                        getTableIndexes(tableName);
                    }
            }
            finally
            {
                if(rs != null)
                    rs.close();
            }
        }

        IndexList list = schema.getIndexes();
        
        if (list != null && list.size() > 0)
        {
            Index index = null;
            String name = null;
            ArrayList<String> indexNames = new ArrayList<String>();
            int indexCount[] = new int[list.size()];
            
            for (int i =0; i < list.size(); i++)
            {
                index = list.get(i);
                name = index.getName();
                
                // Three indexes named ix_a become ix_a, ix_a1 and ix_a2. indexCount has one slot
                // per index in the list, which bounds the number of distinct names, so indexOf
                // always lands inside the array.
                if (indexNames.contains(name))
                {
                	//Append a counter to duplicate index names
                    indexCount[indexNames.indexOf(name)]++;
                    index.setName(name + indexCount[indexNames.indexOf(name)]);
                }
                else
                {
                    indexNames.add(name);
                    indexCount[indexNames.indexOf(name)] = 0;
                }
            }
        }
    }

    /**
     * Reads one table's indexes that back neither a primary key nor a unique constraint, grouping
     * rows by index name through cache with columns in key order. The statement is prepared into
     * the inherited getIndexes field on each call and closed at the end, so nothing carries over
     * between tables.
     */
    private void getTableIndexes(String tableName) throws SQLException
    {
        Hashtable<String, Index> cache = new Hashtable<String, Index>();
        Index index = null;
        String indexName = null;
        String colName = null;
        boolean isUnique = false;
        Column column = null;
        ResultSet rs = null;

        if(!isCaseSensitiveDBCollation)
        	tableName = tableName.toLowerCase();
        
        if (isVersion2005OrGreater())
        {
            getIndexesStr = "SELECT i.name AS INDEX_NAME, c.name AS COLUMN_NAME, IS_UNIQUE, ic.is_included_column AS IS_INCLUDED " +
                            "FROM sys.indexes AS i INNER JOIN " +
                            "sys.index_columns AS ic ON i.object_id = ic.object_id AND i.index_id = ic.index_id " +
                            "INNER JOIN sys.columns AS c ON ic.object_id = c.object_id AND c.column_id = ic.column_id " +
                            "WHERE i.is_primary_key <> 1 AND is_unique_constraint <> 1 AND i.object_id = OBJECT_ID(?) " +
                            "ORDER BY INDEX_NAME, key_ordinal ASC";
        }
        else
        {
            //version < 2005
            getIndexesStr = "SELECT i.name AS INDEX_NAME, c.name AS COLUMN_NAME, "+
                            "indexproperty(i.id, i.name, 'IsUnique') as IS_UNIQUE "+
                            "FROM sysindexes AS i "+
                            "     INNER JOIN sysindexkeys AS ic "+
                            "        ON i.id = ic.id AND i.indid = ic.indid "+
                            "     INNER JOIN syscolumns AS c "+
                            "        ON ic.id = c.id AND c.colid = ic.colid "+
                            " WHERE i.id = OBJECT_ID(?) "+
                            " AND not exists (select 1 from sysconstraints AS sc "+
                            "    join sysobjects AS so "+
                            "        ON so.id = sc.constid AND so.name=i.name "+
                            "    where sc.colid = 0) "+
                            "ORDER BY INDEX_NAME, keyno ASC ";
        }

        getIndexes = dbConn.prepareStatement(getIndexesStr);
        getIndexes.setString(1, "[" + schema.getName() + "]" + "." + "[" + tableName + "]");
        rs = getIndexes.executeQuery();

        if(rs != null)
        {
	        try
	        {
	            while(rs.next())
	            {
	            	indexName = rs.getString("INDEX_NAME");
	            	
	                if(!isCaseSensitiveDBCollation)
	                	indexName = indexName.toLowerCase();
	                
	                if(!cache.containsKey(indexName))
	                {
	                    index = new Index(getTable(tableName), indexName);
	                    
	                    // Uniqueness comes from the first row of each index and is compared as the
	                    // text 1; any other text, including 0, gives a non-unique index.
	                    if(rs.getString("IS_UNIQUE").equalsIgnoreCase("1"))
	                        isUnique = true;
	                    else
	                        isUnique = false;
	
	                    index.setUnique(isUnique);
	                    cache.put(indexName, index);
	                    schema.addIndex(index);
	                }
	                else
	                    index = cache.get(indexName);
	
	                colName = rs.getString("COLUMN_NAME");
	                if(!isCaseSensitiveDBCollation)
	            		colName = colName.toLowerCase();
	                
	                column = new Column(colName);
	                column.setCaseSensitive(isCaseSensitive(colName));
	                
	                // The version test short-circuits before IS_INCLUDED is read, since the older
	                // query has no such column. On newer servers an index on (a) INCLUDE (b) gets
	                // a as key column and b as include column.
	                if(isVersion2005OrGreater() && rs.getInt("IS_INCLUDED") == 1)
	                    index.getIncludeColumns().add(column);
	                else
	                    index.addColumn(column);
	            }
	        }
	        finally
	        {
	            if(rs != null)
	                rs.close();
	            getIndexes.close();
	        }
        }

        cache.clear();
        cache = null;
    }

    /**
     * Does nothing; constraint columns are filled directly from the catalog rows in
     * getTableConstraints.
     */
    @Override
    protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException
    {
    }

    /**
     * Maps an uppercased SQL Server type name, possibly with " identity" appended by getTable, to
     * a target name; unmatched names such as DATETIME or INT are returned unchanged. Branches are
     * tried in order and the first match wins.
     */
    private String toEDBType(String typeName, int columnSize)
    {
        if (typeName.equalsIgnoreCase("varchar(max)")
            || typeName.equalsIgnoreCase("nvarchar(max)")
            || typeName.equalsIgnoreCase("varchar") && columnSize == -1
            || typeName.equalsIgnoreCase("nvarchar") && columnSize == -1
            || typeName.equalsIgnoreCase("ntext")
            || typeName.equalsIgnoreCase("text"))
        {
            // This first branch also catches VARCHAR and NVARCHAR with size -1, which is how
            // getTable reports (max) columns, so NVARCHAR with size 50 becomes VARCHAR while
            // NVARCHAR with size -1 becomes CLOB.
            typeName = "CLOB";
        }
        else if (typeName.equalsIgnoreCase("nchar"))
        {
            typeName = "CHAR";
        }
        else if (typeName.equalsIgnoreCase("nvarchar"))
        {
            typeName = "VARCHAR";
        }
        // Postgres does not have auto increment data type,so int names as serial type
        else if(typeName.toLowerCase().startsWith("int identity"))
        {
            // getTable appends " identity" to identity columns, so "INT identity" lands here; the
            // startsWith test on the lowercased name accepts anything after the prefix.
            typeName = "SERIAL";
        }
        else if(typeName.toLowerCase().startsWith("decimal() identity"))
        {
            typeName = "BIGSERIAL";
        }
        else if(typeName.toLowerCase().startsWith("numeric() identity"))
        {
            typeName = "BIGSERIAL";
        }

        else if(typeName.toLowerCase().startsWith("smallint identity"))
        {
            typeName = "SERIAL";
        }
        else if(typeName.toLowerCase().startsWith("bigint identity"))
        {
            typeName = "BIGSERIAL";
        }
        else if(typeName.toLowerCase().startsWith("tinyint identity"))
        {
            typeName = "SERIAL";
        }
        // money names for 4 byte
        else if(typeName.equalsIgnoreCase("SMALLMONEY"))
        {
            typeName = "MONEY";
        }
        else if(typeName.equalsIgnoreCase("IMAGE"))
        {
            typeName = "BYTEA";
        }

        else if(typeName.equalsIgnoreCase("smalldatetime"))
        {
            typeName = "TIMESTAMP";
        }

        else if(typeName.equalsIgnoreCase("DECIMAL"))
        {
            typeName = "NUMERIC";
        }

        else if(typeName.equalsIgnoreCase("REAL"))
        {
            typeName = "FLOAT(24)";
        }

        else if(typeName.equalsIgnoreCase("DOUBLE PRECISION"))
        {
            typeName = "FLOAT";
        }

        else if(typeName.equalsIgnoreCase("timestamp"))
        {
            // SQL Server timestamp is a binary row-version value, not a date, so it maps to bytea.
            typeName = "bytea";
        }
        
        // right now, EDB does not have 1 byte integer type.so TINYINT  will be translate to SMALLINT.
        else if (typeName.equalsIgnoreCase("TINYINT"))
        {
            typeName = "SMALLINT";
        }

        return typeName;
    }
    
    /**
     * Same mapping as toEDBType except that large text types become text instead of CLOB;
     * unmatched names are returned unchanged.
     */
    private String toPGType(String typeName, int columnSize)
    {
        if (typeName.equalsIgnoreCase("varchar(max)")
            || typeName.equalsIgnoreCase("nvarchar(max)")
            || typeName.equalsIgnoreCase("varchar") && columnSize == -1
            || typeName.equalsIgnoreCase("nvarchar") && columnSize == -1
            || typeName.equalsIgnoreCase("ntext")
            || typeName.equalsIgnoreCase("text"))
        {
            typeName = "text";
        }
        else if (typeName.equalsIgnoreCase("nchar"))
        {
            typeName = "CHAR";
        }
        else if (typeName.equalsIgnoreCase("nvarchar"))
        {
            typeName = "VARCHAR";
        }
        // Postgres does not have auto increment data type,so int names as serial type
        else if(typeName.toLowerCase().startsWith("int identity"))
        {
            typeName = "SERIAL";
        }
        else if(typeName.toLowerCase().startsWith("decimal() identity"))
        {
            typeName = "BIGSERIAL";
        }
        else if(typeName.toLowerCase().startsWith("numeric() identity"))
        {
            typeName = "BIGSERIAL";
        }

        else if(typeName.toLowerCase().startsWith("smallint identity"))
        {
            typeName = "SERIAL";
        }
        else if(typeName.toLowerCase().startsWith("bigint identity"))
        {
            typeName = "BIGSERIAL";
        }
        else if(typeName.toLowerCase().startsWith("tinyint identity"))
        {
            typeName = "SERIAL";
        }
        // money names for 4 byte
        else if(typeName.equalsIgnoreCase("SMALLMONEY"))
        {
            typeName = "MONEY";
        }
        else if(typeName.equalsIgnoreCase("IMAGE"))
        {
            typeName = "BYTEA";
        }

        else if(typeName.equalsIgnoreCase("smalldatetime"))
        {
            typeName = "TIMESTAMP";
        }

        else if(typeName.equalsIgnoreCase("DECIMAL"))
        {
            typeName = "NUMERIC";
        }

        else if(typeName.equalsIgnoreCase("REAL"))
        {
            typeName = "FLOAT(24)";
        }

        else if(typeName.equalsIgnoreCase("DOUBLE PRECISION"))
        {
            typeName = "FLOAT";
        }

        else if(typeName.equalsIgnoreCase("timestamp"))
        {
            typeName = "bytea";
        }
        
        // right now, PG does not have 1 byte integer type.so TINYINT  will be translate to SMALLINT.
        else if (typeName.equalsIgnoreCase("TINYINT"))
        {
            typeName = "SMALLINT";
        }

        return typeName;
    }

    @Override
    public boolean isCaseSensitive(String identifierName)
    {
    	// A name counts as case-sensitive when the Utility identifier check rejects it, and
    	// MigrationToolkit.escapeKeywords picks which of the two checks applies. Callers in this
    	// class wrap names that get true in double quotes.
    	if(MigrationToolkit.escapeKeywords)
    		return !Utility.isValidEDBIdentifier(identifierName);
    	else
    		return !Utility.hasValidEDBIdentifierPattern(identifierName);
    }

    public boolean isVersion2005OrGreater() throws SQLException
    {
        // Asks the driver for the server's major version on each call and compares it with 9;
        // every catalog query here branches on this result.
        return metaData.getDatabaseMajorVersion() >= 9;
    }

    /**
     * Returns its argument unchanged, so the catch blocks that call it rethrow the original
     * SQLException.
     */
    private SQLException processException(SQLException exp)
    {
        return exp;
    }

    /**
     * Doubles each single quote and each backslash: it's becomes it''s, and one backslash becomes
     * two.
     */
    protected static String escape(String s)
    {
        StringBuilder sb = new StringBuilder();
        int length = s.length();

        for (int i = 0; i < length; i++)
        {
            char c = s.charAt(i);
            sb.append(c);
            if (c == '\'')
                sb.append('\'');
            if(c == '\\') // escape '\' for PG
                sb.append('\\');
        }

        return sb.toString();
    }

    /*
     * It will traverse through the original check clause search condition text and
     * make required enhancements to make the check clause search condition text compliant with PG.
     */
    public static String parseCheckConstraintClause(String inputString)
    {
        StringBuilder result = new StringBuilder();
        boolean quotedString = false; //Denotes within a quoted string.

        // The loop stops one character short so that nextChar always exists, and the last
        // character is appended as is after the loop. An empty string makes that final substring
        // throw, so callers must pass at least one character.
        for (int i = 0; i < inputString.length()-1; i++)
        {
            String currChar = inputString.substring(i, i+1);
            String nextChar = inputString.substring(i+1, i+2);

            // Outside quotes, square brackets become double quotes and other characters are
            // lowercased: ([Cag_Id]>(0)) becomes ("cag_id">(0)).
            if (!quotedString && !currChar.equals("'")) /* Not within quoted string */
            {
                if (currChar.equals("[") || currChar.equals("]"))
                    result.append("\"");
                else
                    result.append(currChar.toLowerCase());
            }
            else if (!quotedString && currChar.equals("'")) /* Start of a quoted string */
            {
                result.append(currChar);
                quotedString = true;
            }
            else if (quotedString && currChar.equals("'") && nextChar.equals("'")) /* Escaped quote in a quoted string */
            {
                // Inside a literal, a doubled quote is copied as a pair and skipped as one unit,
                // so 'O''Brien' stays one literal instead of ending at the first quote; text
                // inside quotes keeps its case.
                result.append("''");
                i++;
            }
            else if (quotedString && currChar.equals("'")) /* End of a quoted string */
            {
                result.append(currChar);
                quotedString = false;
            }
            else
                result.append(currChar);
        }

        result.append(inputString.substring(inputString.length()-1));

        return result.toString();
    }

    @Override
    public boolean supportsSynonyms()
    {
        return false;
    }

    /**
     * Always returns an empty string; version-dependent choices in this class go through
     * isVersion2005OrGreater.
     */
    @Override
    public String getVersion()
    {
        return "";
    }

    @Override
    protected void initSynonymStatement(String commaSepSynNames) throws SQLException
    {
        // Prepares the synonym query only on newer catalogs; on older servers getSynonyms stays
        // unset and getPublicSynonyms returns before touching it. The name list is spliced into
        // the SQL text, so it must already be quoted literals.
        if(isVersion2005OrGreater())
        {
            getSynonymStr = "select name, base_object_name from sys.synonyms WHERE schema_name(schema_id)= ? ";

            if(commaSepSynNames != null)
                getSynonymStr += " AND name IN (" + commaSepSynNames + ")";

            getSynonymStr += " ORDER BY name";

            getSynonyms = conn.getConnection().prepareStatement(getSynonymStr);
        }
    }

    /**
     * Throws on every call, as do the private-synonym and invalid-object initializers and
     * getAllPublicSynonyms and getAllPrivateSynonyms; schema synonyms are read only through
     * getPublicSynonyms.
     */
    @Override
    protected void initAllPublicSynonymStatement() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initInvalidObjectsStatement() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initAllPrivateSynonymStatement() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initSequenceStatement(String commaSepSequenceNames) throws SQLException
    {
        // Do Nothing;
    }

    @Override
    protected void initProcStatement(String commaSepProcNames) throws SQLException
    {
        // One statement serves procedures and functions: parameter 1 is the sys.objects type code
        // and parameter 2 the schema name, both bound by getProcedures and getFunctions. Rows are
        // ordered by creation date and syscomments colid so each object's text chunks arrive in
        // sequence, and the name list, like the view list, must be quoted literals.
        if (isVersion2005OrGreater())
        {
            getProcsStr = "select o.name,c.text from sys.objects o " + 
                          "INNER JOIN syscomments c ON c.id=o.object_id " + 
                          "INNER JOIN sys.schemas sch ON sch.schema_id=o.schema_id " + 
                          "where o.type=? and sch.name=?";
            if (commaSepProcNames != null)
            {
                getProcsStr += " AND o.name IN (" + commaSepProcNames + ") ";
            }
            getProcsStr += " ORDER BY  o.create_date, c.colid";
        }
        else
        {
            getProcsStr = "select o. name, o.type, c.text from sysobjects o " + 
                          " INNER JOIN syscomments c ON c.id=o.id " + 
                          " and o.type=? and user_name(o.uid)=?";

            if (commaSepProcNames != null)
            {
                getProcsStr += " AND o.name IN (" + commaSepProcNames + ") ";
            }
            getProcsStr += "ORDER BY o.crdate, c.colid";
        }

        getProcs = conn.getConnection().prepareStatement(getProcsStr);
    }

    @Override
    protected void initPackageStatement(String commaSepPackageNames) throws SQLException
    {
        // Do Nothing;
    }

    @Override
    protected void initTriggerStatement(String commaSepTableNames) throws SQLException
    {
        // Lists triggers of the schema's tables with their body text; the only parameter is the
        // schema name, resolved by SCHEMA_ID on newer catalogs and by USER_ID otherwise. INSTEAD
        // OF triggers are filtered out, so trigger_type is AFTER on every returned row.
        // triggering_event takes the first matching property in the order INSERT, UPDATE, DELETE,
        // so a trigger on insert and update reports INSERT.
        if (isVersion2005OrGreater())
        {
            getTriggersStr = "SELECT sys1.name trigger_name, sys2.name table_name," +
                             "SCHEMA_NAME(tbl.schema_id) schema_name, c.text trigger_body, " +
                             "c.encrypted is_encripted, CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsTriggerDisabled') = 1 " +
                             "  THEN 0 ELSE 1 END trigger_enabled, " +
                             "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsertTrigger') = 1 " + 
                             "   THEN 'INSERT' " +
                             "WHEN OBJECTPROPERTY(sys1.id, 'ExecIsUpdateTrigger') = 1 " +
                             "   THEN 'UPDATE' " +
                             "WHEN OBJECTPROPERTY(sys1.id, 'ExecIsDeleteTrigger') = 1 " + 
                             "   THEN 'DELETE' END triggering_event, CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') = 1  "+
                             " THEN 'INSTEAD OF' ELSE 'AFTER' END trigger_type " + 
                             "FROM sysobjects sys1 JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id " +
                             "JOIN syscomments c ON sys1.id = c.id " + 
                             "JOIN sys.tables tbl ON tbl.object_id=sys1.parent_obj "+
                             "WHERE sys1.xtype = 'TR' AND OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') <> 1 "+
                             "AND SCHEMA_ID(?)=tbl.schema_id";

            if (commaSepTableNames != null)
            {
                getTriggersStr += " AND sys2.name IN (" + commaSepTableNames + ") ";
            }
        }
        else
        {
            getTriggersStr = "SELECT sys1.name trigger_name, "+
                             " sys2.name table_name,user_name(sys2.uid) schema_name, c.text trigger_body, "+
                             " c.encrypted is_encripted, CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsTriggerDisabled') = 1 "+
                             "  THEN 0 ELSE 1 END trigger_enabled, "+
                             "CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsertTrigger') = 1 "+
                             "   THEN 'INSERT' "+
                             "WHEN OBJECTPROPERTY(sys1.id, 'ExecIsUpdateTrigger') = 1 "+
                             "   THEN 'UPDATE' "+
                             "WHEN OBJECTPROPERTY(sys1.id, 'ExecIsDeleteTrigger') = 1 "+
                             "   THEN 'DELETE' END triggering_event, CASE WHEN OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') = 1 "+
                             "  THEN 'INSTEAD OF' ELSE 'AFTER' END trigger_type "+
                             "FROM sysobjects sys1 JOIN sysobjects sys2 ON sys1.parent_obj = sys2.id "+
                             "JOIN syscomments c ON sys1.id = c.id "+
                             "WHERE sys1.xtype = 'TR' AND OBJECTPROPERTY(sys1.id, 'ExecIsInsteadOfTrigger') <> 1 " +
                             "AND USER_ID(?)=sys2.uid ";

            if (commaSepTableNames != null)
            {
                getTriggersStr += " AND sys2.name IN (" + commaSepTableNames + ") ";
            }
        }

        getTriggers = conn.getConnection().prepareStatement(getTriggersStr);
    }

    @Override
    protected void getPublicSynonyms() throws SQLException
    {
        if (!isVersion2005OrGreater())
            return;

        writeLog("Getting Synonym Definitions");
        ResultSet rs = null;

        try
        {
            getSynonyms.setString(1, schema.getName());
            rs = getSynonyms.executeQuery();

            while (rs.next())
            {
                Synonym ps = new Synonym(this.getSchema().getName());
                ps.setSynname(rs.getString("name"));
                String tblName = rs.getString("base_object_name");
                if (tblName != null){
                    // Brackets are removed from the base object name, so [dbo].[orders] becomes
                    // dbo.orders; a null base name is stored as null.
                    tblName = tblName.replace("[", "");
                    tblName = tblName.replace("]", "");
                }
                ps.setSynobjname(tblName);

                if (ps != null)
                    schema.addSynonym(ps);
            }
        }
        finally
        {
            if(rs != null)
                rs.close();
        }
    }

    @Override
    protected void getAllPublicSynonyms() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getAllPrivateSynonyms() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Each row becomes one Trigger: a name flagged by isCaseSensitive is quoted, both owner fields
     * are set to empty strings, and getTable supplies a freshly read Table for the trigger's
     * table.
     */
    @Override
    protected void getTriggers() throws SQLException
    {
        writeLog("Getting Trigger Definitions");
        ResultSet rs = null;

        try
        {
            getTriggers.setString(1, schema.getName());
            rs = getTriggers.executeQuery();

            while (rs.next())
            {
            	String TriggerName = rs.getString("trigger_name");
            	
            	if(isCaseSensitive(TriggerName))
    				TriggerName = "\"" + TriggerName + "\"";
            	
                Trigger trigger = new Trigger(TriggerName);
                String trigger_body = rs.getString("trigger_body");
                trigger.setDetails(getTable(rs.getString("table_name")), rs.getString("trigger_type"),
                    rs.getString("triggering_event"));

                trigger.setOwnerName("");
                trigger.setTableOwnerName("");
                trigger.setBody(trigger_body);
                schema.addTrigger(trigger);
            }
        }
        finally
        {
            if(rs != null)
                rs.close();
        }
    }

    @Override
    protected void getSequences() throws SQLException
    {
    }

    @Override
    protected void getPackages() throws SQLException
    {
    }

    @Override
    protected void getProcedures() throws SQLException
    {
       writeLog("Getting Procedure Definitions");
       ResultSet rs = null;

       try
       {
           getProcs.setString(1, "P");
           getProcs.setString(2, schema.getName());
           rs = getProcs.executeQuery();

           while (rs.next())
           {
               // Case-sensitivity is decided once from the name as the catalog returns it and
               // passed to the Procedure.
               boolean procNameCaseSensitive = isCaseSensitive(rs.getString("name"));
               
               Procedure proc = new Procedure(rs.getString("name"), null, procNameCaseSensitive);
               proc.setSQL(rs.getString("text"));
               ProcedureList pl = schema.getProcedures();

               // A procedure whose text spans several syscomments rows gets each
               // later row appended instead of being added again.
               boolean updated = false;
               
               // Searching from the end finds the most recently added match first, which, with
               // rows ordered by creation date and colid, is the procedure whose text is still
               // being assembled.
               for (int i = pl.size() - 1; i >= 0; i--)
               {
                   if (pl.get(i).getFullName().equals(proc.getFullName()))
                   {
                       pl.get(i).setSQL(pl.get(i).getSQL() + proc.getSQL());
                       updated = true;
                       break;
                   }
               }

               if (!updated)
                   schema.addProcedure(proc);
           }
       }
       finally
       {
           if(rs != null)
               rs.close();
       }
    }

    @Override
    protected void getFunctions() throws SQLException
    {
       writeLog("Getting Function Definitions");
       ResultSet rs = null;

       try
       {
           // Same flow as getProcedures with type code FN, except that Function receives no
           // case-sensitivity flag.
           getProcs.setString(1, "FN");
           getProcs.setString(2, schema.getName());
           rs = getProcs.executeQuery();

           while (rs.next())
           {
               Function func = new Function(rs.getString("name"), null);
               func.setSQL(rs.getString("text"));
               FunctionList fl = schema.getFunctions();

               // A function whose text spans several syscomments rows gets each
               // later row appended instead of being added again.
               boolean updated = false;
               for (int i = fl.size() - 1; i >= 0; i--)
               {
                   if (fl.get(i).getFullName().equals(func.getFullName()))
                   {
                       fl.get(i).setSQL(fl.get(i).getSQL() + func.getSQL());
                       updated = true;
                       break;
                   }
               }
               if (!updated)
                   schema.addFunction(func);
           }
       }
       finally
       {
           if(rs != null)
               rs.close();
       }
    }

    /**
     * Runs each delimiter-separated piece in order on one Statement; an empty script does nothing.
     * The first failing piece stops the run and is rethrown as MTKException, with the earlier
     * pieces already executed, and an error while closing the Statement is ignored.
     */
    @Override
    public void executeScript(String sql) throws MTKException
    {
    	Statement stmt = null;

        try
        {
        	 if(sql.compareTo("") != 0)
             {            
                 stmt = dbConn.createStatement();
                 String arrSQL[] = sql.split(SQL_STATEMENT_DELIMITER);
                 
                 for(int i = 0; i < arrSQL.length; i++)
                	 stmt.execute(arrSQL[i]);
             }
        }
        catch (SQLException se)
        {
            throw new MTKException(se);
        }
        finally
        {
            if (stmt != null)
            {
                try
                {
                    stmt.close();
                }
                catch (SQLException se)
                {

                }
            }
        }
    }
    
    /**
     * Returns true when the current database's collation name contains CS or BIN, as in
     * Latin1_General_CS_AS or Latin1_General_BIN; a name like Latin1_General_CI_AS returns false.
     * The statement is prepared and closed within this call.
     */
    public boolean hasCaseSensitiveDBCollation() throws SQLException
    {
    	boolean caseSensitiveFlag = false;
    	
    	ResultSet rs = null;
    	
    	//Fetch the first record, if non-empty result is found then the database collation is case-sensitive
    	String caseSensitiveQuery = "SELECT 1 FROM sys.databases WHERE name= DB_NAME() " + 
    								" AND (collation_name LIKE '%CS%' " +
    								"OR collation_name LIKE '%BIN%')";
    	
    	PreparedStatement caseSensitiveStmt = dbConn.prepareStatement(caseSensitiveQuery);
    	
    	try
    	{		
    		
    		rs = caseSensitiveStmt.executeQuery();
    		
    		if(rs.next())
    			caseSensitiveFlag = true;
    		
    	}
    	finally
    	{
    		if(rs != null)
    			rs.close();   
    		
    		if(caseSensitiveStmt != null)
    			caseSensitiveStmt.close();
    	}
    	
    	return caseSensitiveFlag;
    }
    
    /**
     * Reads every schema name and compares each with the argument ignoring case, stopping at the
     * first match, so DBO finds dbo; a null argument matches nothing and gives false.
     */
    @Override
    public boolean schemaExists(String schemaName) throws SQLException
    {
    	boolean schemaFlag = false;
    	
    	ResultSet rs = null;
    	
    	String schemaQuery = null;
    	
    	PreparedStatement schemaStmt = null;
    	
    	schemaQuery = "SELECT SCHEMA_NAME(schema_id) FROM sys.schemas ";
    	
    	schemaStmt = dbConn.prepareStatement(schemaQuery);
    	
    	try
    	{		
    		
    		rs = schemaStmt.executeQuery();
    		
    		while(rs.next())
    		{	
    			if(rs.getString(1).equalsIgnoreCase(schemaName))
    			{
    				schemaFlag = true;
    				break;
    			}
    		}
    	}
    	finally
    	{
    		if(rs != null)
    			rs.close();   
    		
    		if(schemaStmt != null)
    			schemaStmt.close();
    	}
    	
    	return schemaFlag;
    }
    
    /**
     * Drops all four constraint kinds before the indexes, because SQL Server refuses DROP INDEX on
     * an index that enforces a primary key or unique constraint and dropping the constraint
     * removes that index. Index type descriptions are kept only when the source type is SQLSERVER.
     */
    @Override
    public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException
    {
    	dropTableConsts(sourceDBType, table, true, true, true, true);
    	dropTableIndexesDefs(table, sourceDBType == MTKConstants.DATABASE_TYPE.SQLSERVER);
    }
    
    @Override
    public void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, MTKConstants.TABLE_CONSTRAINT_TYPE constType) throws MTKException
    {
    	// Turns one constraint kind into the flag set of the six-argument form; any other kind
    	// does nothing.
    	switch(constType)
    	{
    	case PRIMARY_KEY:
        	dropTableConsts(sourceDBType, table, true, false, false, false);
    		break;
    	case CHECK:
        	dropTableConsts(sourceDBType, table, false, true, false, false);
        	break;
    	case FOREIGN_KEY:
        	dropTableConsts(sourceDBType, table, false, false, true, false);
        	break;
    	case UNIQUE:
        	dropTableConsts(sourceDBType, table, false, false, false, true);	
        	break;
    	default:
    		break;
    	}
    }
    
    /**
     * Lists the table's constraints by target schema and name, then drops each one whose kind the
     * flags select, one ALTER TABLE per constraint through executeScript. Any SQLException from
     * the listing is rethrown as MTKException.
     */
    protected void dropTableConsts(MTKConstants.DATABASE_TYPE sourceDBType, Table table, boolean dropPKConst, boolean dropCKConst, boolean dropFKConst, boolean dropUniqueConst) throws MTKException
    {
    	ResultSet rs = null;
        
        try
        {
	        if(psConsts == null)
	        {	        	
	        	psConsts = conn.getConnection().prepareStatement(this.sqlConsts);
	        }
	        else
	        	psConsts.clearParameters();
	        
	        psConsts.setString(1, Utility.removeEnclosingQuotes(table.getTargetSchemaName()));
	        psConsts.setString(2, Utility.removeEnclosingQuotes(table.getEDBCompatibleName()));
	
	        rs = psConsts.executeQuery();
	
	        while (rs.next())
	        {
	        	String constName = rs.getString(1);
	            // The type code column is fixed-width, so F arrives followed by a space and is
	            // trimmed before comparing.
	            String constType = rs.getString(2).trim();
	            
	            if(isCaseSensitive(constName))
	            	constName = "\"" + constName + "\"";
	            
	            // Every check constraint found marks the table, even when checks are not being
	            // dropped.
	            if(constType.equalsIgnoreCase("C"))
	            	table.setHasCheckConst(true);
	            
	            // Only these four codes can be kept; a constraint of any other kind the query
	            // returns, such as a default constraint, is always dropped.
	            if((constType.equalsIgnoreCase("PK") && !dropPKConst)
	            	|| (constType.equalsIgnoreCase("F") && !dropFKConst)
	            	|| (constType.equalsIgnoreCase("C") && !dropCKConst)
	            	|| (constType.equalsIgnoreCase("UQ") && !dropUniqueConst))
	            {
	            	continue;
	            }
	            
	            executeScript("ALTER TABLE " + table.getTargetSchemaFullyQualifiedName(sourceDBType, MTKConstants.DATABASE_TYPE.ENTERPRISEDB, false) + 
				              " DROP CONSTRAINT " + constName);
	        }
        }
        catch(SQLException se)
        {
        	throw new MTKException(se);
        }
        finally
        {
            if(rs != null)
	            try 
	            {
	                rs.close();
	            }
	            catch (SQLException se) 
	            {

	            }
        }
    }
    
    /**
     * Drops every index the shared query lists for the table with one DROP INDEX name ON
     * schema.table each. With createBackup the second query column, the index type description, is
     * collected, stored in mapTableIndexesDefs under the table's qualified name when not empty,
     * and returned; without it the method returns null.
     */
    protected synchronized ArrayList<String> dropTableIndexesDefs(Table table, boolean createBackup) throws MTKException
    {
    	ResultSet rs = null;
    	ArrayList<String> listTableIndexesDefs = null;
    	
    	if(createBackup)
    		listTableIndexesDefs = new ArrayList<String>();
    	
        try
        {
	        if(psIndexesDefs == null)
	        {	        	
	        	psIndexesDefs = conn.getConnection().prepareStatement(this.sqlIndexesDefs);
	        }
	        else
	        	psIndexesDefs.clearParameters();
	        
	        psIndexesDefs.setString(1, Utility.removeEnclosingQuotes(table.getTargetSchemaName()));
	        psIndexesDefs.setString(2, Utility.removeEnclosingQuotes(table.getEDBCompatibleName()));
	        
	        rs = psIndexesDefs.executeQuery();
	        String indexName;
	        
	        String tempTargetSchemaName = table.getTargetSchemaName();
	        
	        // The schema part is quoted when isCaseSensitive flags it, while the table name is
	        // used as getName returns it.
	        if(isCaseSensitive(tempTargetSchemaName))
	        	tempTargetSchemaName = "\"" + tempTargetSchemaName + "\"";
	
	        while (rs.next())
	        {
	        	indexName = rs.getString(1);
	        	
	        	if(createBackup)
	        		listTableIndexesDefs.add(rs.getString(2));
	        	
	            if(isCaseSensitive(indexName))
	            	indexName = "\"" + indexName + "\"";
	            
	            executeScript("DROP INDEX " + indexName + 
	            				" ON " + tempTargetSchemaName + "." + table.getName());
	        }
	        
	        //Store the backup of dropped indexes
			if(createBackup && listTableIndexesDefs.size() > 0)
				mapTableIndexesDefs.put(table.getTargetSchemaQualifiedName(), listTableIndexesDefs);
			
			return listTableIndexesDefs;
        }
        catch(SQLException se)
        {
        	throw new MTKException(se);
        }
        finally
        {
            if(rs != null)
	            try 
	            {
	                rs.close();
	            }
	            catch (SQLException se) 
	            {

	            }
        }
    }

    /**
     * Throws on every call, as do the stubs below for links, roles, users, grants, rules, groups,
     * domains, custom types, privileges, shadow-table triggers and profiles, so callers must not
     * reach them for this source.
     */
    @Override
    public String[] getSchemas() throws SQLException
    {
        throw new UnsupportedOperationException("Schemas are not supported yet.");
    }

    @Override
    protected void initDBLinkStatement() throws SQLException
    {
        throw new UnsupportedOperationException("DB Links are not supported.");
    }

    @Override
    protected void getDBLinks() throws SQLException
    {
        throw new UnsupportedOperationException("DB Links are not supported.");
    }

    @Override
    protected void getRoles() throws SQLException
    {
        throw new UnsupportedOperationException("Roles are not supported yet.");
    }

    @Override
    protected void getUsers() throws SQLException
    {
        throw new UnsupportedOperationException("Users are not supported yet.");
    }

    @Override
    protected void initRoleStatement(String commaSepRoleNames) throws SQLException
    {
        throw new UnsupportedOperationException("Roles are not supported yet.");
    }

    @Override
    protected void initUserStatement(String commaSepUserNames) throws SQLException
    {
        throw new UnsupportedOperationException("Users are not supported yet.");
    }

    @Override
    protected void initGrantStatement(String commaSepUserNames) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getGrants() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Throws on every call; version checks in this class use isVersion2005OrGreater instead.
     */
    @Override
    public int getDBServerMajorVersion()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public int getDBServerMinorVersion()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initRulesStatement(String commaSepRuleNames) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getRules() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initGroupsStatement(String commaSepGroupNames) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getGroups() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public String getDatabaseName()
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initDomainsStatement(String commaSepDomainNames) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getDomains() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getCustomDataTypes() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void loadTablePrivileges(String commSepTableNames) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void setShadowTableTriggersStateImpl(Table table, boolean enable)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void getProfileResources() throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
