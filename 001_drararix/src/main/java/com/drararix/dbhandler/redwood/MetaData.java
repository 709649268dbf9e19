/*
 * Reads an Oracle schema's definitions from the data dictionary into the inherited schema model,
 * and issues DDL that disables, enables or drops one table's constraints and indexes. Each object
 * kind is handled in two steps: an init method builds the query text, pasting any caller-supplied
 * comma-separated list of quoted names into an IN clause, and prepares it; the matching get method
 * binds the schema name, walks the rows and adds model objects to the shared schema. getTable is
 * reused for tables, views, triggers and indexes, and also loads partition details.
 * isCaseSensitive decides throughout whether a dictionary name gets double quotes.
 */
package com.drararix.dbhandler.redwood;

import com.drararix.MTKException;
import com.drararix.MigrationToolkit;
import com.drararix.Utility;
import com.drararix.common.ErrorCodes;
import com.drararix.common.IMTKConnection;
import com.drararix.common.MTKConstants;
import com.drararix.common.MTKMetaData;
import com.drararix.core.Parser;
import com.drararix.schema.metadata.Column;
import com.drararix.schema.metadata.ColumnList;
import com.drararix.schema.metadata.Constraint;
import com.drararix.schema.metadata.DBLink;
import com.drararix.schema.metadata.DataTypeList;
import com.drararix.schema.metadata.Function;
import com.drararix.schema.metadata.FunctionList;
import com.drararix.schema.metadata.Grant;
import com.drararix.schema.metadata.Index;
import com.drararix.schema.metadata.InvalidObject;
import com.drararix.schema.metadata.MaterializedView;
import com.drararix.schema.metadata.ObjectType;
import com.drararix.schema.metadata.Procedure;
import com.drararix.schema.metadata.Profile;
import com.drararix.schema.metadata.ProfileList;
import com.drararix.schema.metadata.ProfileResource;
import com.drararix.schema.metadata.Role;
import com.drararix.schema.metadata.Sequence;
import com.drararix.schema.metadata.Synonym;
import com.drararix.schema.metadata.Table;
import com.drararix.schema.metadata.Trigger;
import com.drararix.schema.metadata.User;
import com.drararix.schema.metadata.View;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds schema metadata for an Oracle database connection
 */
public class MetaData extends MTKMetaData
{	
	/**
	 * Used as a regular expression by executeScript. A script is split wherever a newline is
	 * directly followed by a semicolon, and the separators are dropped. A semicolon at the end of
	 * a text line does not split. For example, the text A, newline, semicolon, B runs A and then
	 * B.
	 */
	public static String SQL_STATEMENT_DELIMITER = "\n;";
	
	// Reference to dbHandler connection object (conn inherits dbConn)
	private IMTKConnection conn = null;

	// String to be used for populating Oracle indexes 
	private String getFuncBasedIndexColumnsStr = 	"SELECT column_expression column_name, column_position,"
													+ " table_name "
													+ "FROM all_ind_expressions "
													+ "WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";
	// Prepared statement for populating Oracle indexes
	private PreparedStatement getFuncBasedIndexColumns = null;
	
	// PreparedStatements for Partition Details
	// Query to fetch partition type, partition count, sub-partition key count
	private String partitionTypeQuery = "SELECT partitioning_type, partition_count, partitioning_key_count"
									   + ", subpartitioning_type, subpartitioning_key_count"
									   + " FROM all_part_tables WHERE owner = ? AND table_name = ?";
	// Query to fetch names of the column(s) used as the partition key
	private String partitionKeyColsQuery = "SELECT column_name FROM all_part_key_columns"
										   + " WHERE object_type LIKE 'TABLE%' AND owner = ?"
										   + " AND name = ? ORDER BY column_position";
	// Query to fetch the sub partition key column names 
	private String subPartitionKeyColsQuery = "SELECT column_name FROM all_subpart_key_columns"
			   + " WHERE object_type LIKE 'TABLE%' AND owner = ?"
			   + " AND name = ? ORDER BY column_position";
	// Query to fetch details for partitions 
	private String tablePartitionsQuery =
			"SELECT partition_name, high_value, tablespace_name, composite"
			+ " FROM all_tab_partitions WHERE table_owner = ?"
			+ " AND table_name = ? ORDER BY partition_position";
	// Query to fetch details for subpartitions 
	private String tableSubPartitionsQuery =
			"SELECT PARTITION_NAME, SUBPARTITION_NAME, HIGH_VALUE"
			+ " FROM ALL_TAB_SUBPARTITIONS WHERE table_owner = ?"
			+ " AND table_name = ? ORDER BY subpartition_position";
	/**
	 * Read for every partitioned table in loadTablePartitions. Unlike the other partition queries,
	 * it filters on user_name, which is bound to the schema name. It yields template rows in
	 * subpartition_position order.
	 */
	private String tableSubPartitionTemplateQuery =
			"select  subpartition_name, high_bound from all_subpartition_templates where user_name = ?"
			+" and table_name = ?"
			+" order by subpartition_position";
	// Prepared statements for the queries defined
	private PreparedStatement tablePartitionsPS = null;
	private PreparedStatement tableSubPartitionsPS = null;
	private PreparedStatement tableSubPartitionTemplatePS = null;
	private PreparedStatement partitionTypePS = null;
	/**
	 * Prepared from the same partitionTypeQuery text as partitionTypePS; loadTableSubPartitions
	 * reads only its subpartitioning_type column. Each of these partition statements is prepared
	 * on first use and then reused for every later table.
	 */
	private PreparedStatement subPartitionTypePS = null;
	private PreparedStatement partitionKeyColsPS = null;
	private PreparedStatement subPartitionKeyColsPS = null;
	
	/**
	 * To avoid being migrated, this includes all the Oracle system roles and privs.
	 */
	private final String SYS_ROLES_PRIVS =
			"'SYS','SYSTEM','OUTLN','MDSYS','CTXSYS','XDB','DBA','CONNECT','RESOURCE','CTXAPP'," +
			 "  'OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN'," +
			 "  'AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER'," +
			 "  'DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE'," +
			 "  'EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','IMP_FULL_DATABASE'," +
			 "  'LOGSTDBY_ADMINISTRATOR','RECOVERY_CATALOG_OWNER','XDBADMIN'," +
			 "  'SELECT_CATALOG_ROLE','XDBWEBSERVICES','REPADMIN','JAVASYSPRIV','MGMT_VIEW', 'OLAPSYS', 'ORDSYS', 'SYSMAN', 'WMSYS', 'PUBLIC'";

	/**
	 * Query to get user privileges for an user/role. Used when populating schema
	 */
	private String userPrivQuery =
			"select  granted_role from dba_role_privs where"+
				"  granted_role not in ('CONNECT','RESOURCE','CTXAPP',"+
				 "  'OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN',"+
				 "  'AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER',"+
				 "  'DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE',"+
				 "  'EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','IMP_FULL_DATABASE',"+
				 "  'LOGSTDBY_ADMINISTRATOR','RECOVERY_CATALOG_OWNER','XDBADMIN',"+
				 "  'SELECT_CATALOG_ROLE','XDBWEBSERVICES','ORDSYS','ORDPLUGINS',"+
				 "  'JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY',"+
				 "  'TIMESERIES_DEVELOPER','TIMESERIES_DBA','SNMPAGENT','OSE$HTTP$ADMIN','AURORA$ORB$UNAUTHENTICATED',"+
				 "  'MTSSYS','AURORA$JIS$UTILITY$','TSMSYS') and "+
				" grantee = ?";	

	/**
	 * Set by initProfileStatement from the migrated schema name. addUserReferencedProfileNames
	 * adds this user to the users whose profiles are looked up, so its profile is included even
	 * when it was not named.
	 */
	String defaultUser = null;

	/**
	 * Keeps the connection wrapper, which the init methods use to prepare statements. Also copies
	 * its JDBC connection into the inherited dbConn, which executeScript and initDBLinkStatement
	 * use. A null conn leaves dbConn untouched, and the init methods then have no wrapper to
	 * prepare statements on.
	 */
	public MetaData(IMTKConnection conn) 
	{
		this.conn = conn;
		if (conn != null)
		{
			this.dbConn = conn.getConnection();
		}

	}

	/**
	 * @param conn
	 * @param targetSchemaName
	 */
	public MetaData(IMTKConnection conn, String targetSchemaName)
	{
		// Same as the one-argument constructor, plus the target schema name. getTable hands that
		// name to every Table it builds, and getMaterializedViews uses it to rewrite
		// schema-qualified names in view queries.
		this.conn = conn;
		if (conn != null)
		{
			this.dbConn = conn.getConnection();
		}

		this.targetSchemaName = targetSchemaName;
	}
	
	/**
	 * Both placeholders take the schema owner and are bound by getInvalidObjects. The first half
	 * lists every object whose status is not VALID. The second adds function-based indexes whose
	 * funcidx_status is DISABLED, labelled INDEX. UNION drops rows found in both halves, and the
	 * result is grouped by object_type.
	 */
	protected void initInvalidObjectsStatement() throws SQLException
	{	
		getInvalidObjectStr = "SELECT object_name, object_type from all_objects WHERE status != 'VALID' AND OWNER = ?";
		getInvalidObjectStr += " UNION";
		getInvalidObjectStr +=" SELECT index_name AS object_name, 'INDEX' AS object_type FROM all_indexes WHERE funcidx_status = 'DISABLED' AND OWNER = ?";
		getInvalidObjectStr += " ORDER BY object_type";
		
		getInvalidObjects = conn.getConnection().prepareStatement(getInvalidObjectStr);
	}

	/**
	 * Placeholder 1 is the synonym owner and placeholder 2 the target owner; getPublicSynonyms
	 * binds both to the schema. A row qualifies if it is public or owned by the schema, and either
	 * points at the schema's objects or goes through a database link with no table owner. The
	 * optional name list is pasted verbatim, so it must already be a SQL list such as 'S1','S2'.
	 */
	protected void initSynonymStatement(String commaSepSynNames) throws SQLException
	{
		
		getSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE (owner = 'PUBLIC' OR owner= ?) AND (table_owner = ? OR (DB_LINK is not NULL and table_owner is null))";
		
		if (commaSepSynNames != null)
		{
			getSynonymStr += " AND synonym_name IN (" + commaSepSynNames + ")";			
		}
		getSynonymStr += " ORDER BY synonym_name";
		
		getSynonyms = conn.getConnection().prepareStatement(getSynonymStr);
	}
	
	/**
	 * Like initSynonymStatement, but reads only PUBLIC synonyms and has no name filter. Its single
	 * placeholder is the target owner, bound in getAllPublicSynonyms.
	 */
	protected void initAllPublicSynonymStatement() throws SQLException
	{
		getAllPublicSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE owner = 'PUBLIC' AND (table_owner = ? OR (DB_LINK is not NULL and table_owner is null))";
		getAllPublicSynonymStr += " ORDER BY synonym_name";
		
		getAllPublicSynonyms =  conn.getConnection().prepareStatement(getAllPublicSynonymStr);
	}

	/**
	 * Like initAllPublicSynonymStatement, but for synonyms owned by the schema itself. Both
	 * placeholders take the schema name in getAllPrivateSynonyms.
	 */
	protected void initAllPrivateSynonymStatement() throws SQLException
	{
		getAllPrivateSynonymStr = "SELECT synonym_name,table_name,DB_LINK,table_owner, owner from all_synonyms WHERE owner= ? AND (table_owner = ? OR (DB_LINK is not NULL and table_owner is null))";
		getAllPrivateSynonymStr += " ORDER BY synonym_name";
		
		getAllPrivateSynonyms = conn.getConnection().prepareStatement(getAllPrivateSynonymStr);
	}
	
	/**
	 * If comma separated table names are specified, filter the object list here
	 * to save overhead of creating many objects that aren't needed.
	 * 
	 * If commaSepTableNames is set to null, import all tables
	 */
	protected void initTableStatement(String commaSepTableNames) throws SQLException
	{
		// Both placeholders take the schema name and are bound in getTables. The join to
		// all_tab_comments supplies each table's comment. System-generated tables, temporary
		// tables and tables listed in all_snapshots for the same owner are left out.
		getTablesStr = "SELECT object_name table_name, b.comments FROM all_objects a, all_tab_comments b WHERE a.owner = ? AND object_type = 'TABLE' AND generated = 'N' AND object_name NOT IN " 
						+ " (SELECT table_name FROM all_snapshots WHERE owner = ?) AND a.owner = b.owner AND a.object_name = b.table_name AND a.temporary = 'N' ";
		
		if (commaSepTableNames != null)
		{
			getTablesStr += " AND object_name IN (" + commaSepTableNames + ") ";
		}
		
		getTablesStr += " ORDER BY table_name ";
		
		getTables = conn.getConnection().prepareStatement(getTablesStr);
	}
	
	/**
	 * Prepared lazily by getTable on its first call. Ordering by column_id returns columns in
	 * table definition order. That is the order Table.addColumn receives them and the order
	 * getNormalViews uses for a view's column alias list.
	 */
	protected void initColumnStatement() throws SQLException 
	{
		getColumnsStr =
			"SELECT a.data_default, a.column_name, a.data_type, a.data_length,"
			+ "        a.data_precision, a.data_scale, a.nullable, b.comments, a.char_used, a.char_length "
			+ "FROM all_tab_columns a, all_col_comments b "
			+ "WHERE a.owner = ? and a.table_name = ? "
			+ "AND a.owner = b.owner "
			+ "AND a.table_name = b.table_name "
			+ "AND a.column_name = b.column_name " ;

		getColumnsStr += " ORDER BY column_id ";
		
		getColumns = conn.getConnection().prepareStatement(getColumnsStr);
	}
	
	/**
	 * Reads only triggers whose matching all_objects row is VALID and owned by the table owner;
	 * INSTEAD OF triggers are left out. The single placeholder is the table owner, bound to the
	 * schema in getTriggers. No ORDER BY is applied.
	 */
	protected void initTriggerStatement(String commaSepTableNames) throws SQLException 
	{
		getTriggersStr =
			"SELECT t.trigger_name, t.OWNER, TABLE_OWNER, t.trigger_type, t.triggering_event, t.table_name, t.trigger_body, t.when_clause, t.description "
			+ "FROM all_triggers t, all_objects o "
			+ "WHERE o.object_name = t.trigger_name "
			+ "and o.owner = t.table_owner "
			+ "and o.object_type = 'TRIGGER' "
			+ "and o.status = 'VALID' "
			+ "and t.TABLE_OWNER = ? "
			+ "and t.trigger_type != 'INSTEAD OF' ";
		if (commaSepTableNames != null)
		{
			getTriggersStr += " AND t.table_name IN (" + commaSepTableNames + ") "; 
		}
		
		getTriggers = conn.getConnection().prepareStatement(getTriggersStr);
	}
	/**
	 * Both statements receive the same name list, so one list filters normal and materialized
	 * views alike.
	 */
	protected void initViewStatement(String commaSepViewNames) throws SQLException 
	{
		// normal views and materialized views are read by separate statements
		initNormalViewStatement(commaSepViewNames);
		initMaterializedViewStatement(commaSepViewNames);
	}
	
	/**
	 * The name filter goes between the owner test and the join conditions, which works because
	 * each piece starts with AND. Rows come in object creation order. Unlike the materialized view
	 * query, view status is not tested here.
	 */
	private void initNormalViewStatement(String commaSepViewNames) throws SQLException 
	{
		getViewsStr =
			"SELECT a.view_name, a.text FROM all_views a, all_objects o " +
			"WHERE a.owner = ? ";
		if (commaSepViewNames != null)
		{
			getViewsStr += " AND a.view_name IN (" + commaSepViewNames + ") ";
		}
		getViewsStr += " AND a.view_name = o.object_name AND o.owner = a.owner AND o.object_type = 'VIEW' order by o.created";
		
		getViews = conn.getConnection().prepareStatement(getViewsStr);
		
	}
	/**
	 * Generate the getMaterializedViews query
	 * 
	 * @param commaSepViewNames
	 * @throws SQLException 
	 */
	private void initMaterializedViewStatement(String commaSepViewNames) throws SQLException
	{
		// Joins all_mviews to all_objects so that only VALID materialized views are read, in
		// creation order. The one placeholder is the owner, bound in getMaterializedViews.
		getMaterializedViewsStr = "SELECT a.mview_name, a.build_mode, a.refresh_method, a.refresh_mode, a.rewrite_enabled, a.query "
				+ " FROM all_mviews a, all_objects o "
				+ " WHERE a.owner = ? ";
		if (commaSepViewNames != null)
		{
			getMaterializedViewsStr += " AND a.mview_name IN (" + commaSepViewNames + ") ";
		}

		getMaterializedViewsStr += " AND a.mview_name = o.object_name AND o.owner = a.owner " + "AND o.status = 'VALID' AND o.object_type='MATERIALIZED VIEW'"
				+ " order by o.created";

		getMaterializedViews = conn.getConnection().prepareStatement(getMaterializedViewsStr);
	}

	
	/**
	 * The single placeholder is the sequence owner, bound in getSequences; rows come unordered.
	 */
	protected void initSequenceStatement(String commaSepSequenceNames) throws SQLException 
	{
		getSequencesStr =
			"SELECT sequence_name, min_value, max_value, increment_by, " +
			"       cycle_flag, cache_size, last_number FROM" +
			" all_sequences WHERE sequence_owner = ? ";
		
		if (commaSepSequenceNames != null)
		{
			getSequencesStr += " AND sequence_name IN (" + commaSepSequenceNames + ") ";
		}
		
		getSequences = conn.getConnection().prepareStatement(getSequencesStr);
	}
	
	/**
	 * Placeholder 2 is the object type, so this one statement serves getProcedures (PROCEDURE) and
	 * getFunctions (FUNCTION). Ordering by name then line keeps each object's source lines
	 * together and in order. The grouping loops in those methods depend on that order. Only VALID
	 * objects are read.
	 */
	protected void initProcStatement(String commaSepProcNames) throws SQLException 
	{
		getProcsStr =
			"SELECT s.name, s.line, s.text FROM all_source s, all_objects o WHERE" +
			" s.owner = ? and s.type = ?"  +
			" AND s.owner = o.owner" +
			" AND s.type = o.object_type" +
			" AND s.name = o.object_name" +
			" AND o.status = 'VALID' ";
		if (commaSepProcNames != null)
		{
			getProcsStr += " AND s.name IN (" + commaSepProcNames + ") ";
		}
		getProcsStr += " ORDER BY s.name, s.line ";

		getProcs = conn.getConnection().prepareStatement(getProcsStr);
	}
	
	/**
	 * Ordering by name, type, line keeps all lines of a package together. Since 'PACKAGE' sorts
	 * before 'PACKAGE BODY', specification lines come before body lines. getPackages groups on the
	 * name and routes each line by its type.
	 */
	protected void initPackageStatement(String commaSepPackageNames) throws SQLException 
	{
		getPackagesStr =
			"SELECT s.name, s.type, s.line, s.text FROM all_source s, all_objects o " +
			"WHERE s.owner = ? " +
			"AND s.owner = o.owner " +
			"AND s.type = o.object_type " +
			"AND s.name = o.object_name " +
			"AND (s.type = 'PACKAGE' or s.type = 'PACKAGE BODY') " +
			"AND o.status = 'VALID' ";
		
		if (commaSepPackageNames != null)
		{
			getPackagesStr += " AND s.name IN (" + commaSepPackageNames + ") "; 
		}

		getPackagesStr += " ORDER BY s.name, s.type, s.line ";

		getPackages = conn.getConnection().prepareStatement(getPackagesStr);
	}
	
	/**
	 * getConstraintsStr has three placeholders, all the schema owner, bound in getConstraints.
	 * getConstraintColumnsStr takes owner and constraint name, bound in
	 * setConstraintColumnsPSParams, and returns key columns in position order. Only constraints on
	 * the owner's tables that are not listed in all_snapshots are read.
	 */
	protected void initConstraintStatement(String commaSepTableNames) throws SQLException 
	{
		getConstraintsStr = "SELECT constraint_name, constraint_type, table_name,"
							+ "        search_condition, r_constraint_name,delete_rule,r_owner FROM all_constraints"
							+" WHERE owner = ?";
			// Disabled constraints are read only when the target database type is ORACLE. For
			// every other target they are filtered out here.
			if(MigrationToolkit.getInstance().getTargetDBType() != MTKConstants.DATABASE_TYPE.ORACLE){
				getConstraintsStr +=	" AND status <> 'DISABLED'";
			}
			getConstraintsStr += " AND table_name in (SELECT object_name table_name FROM all_objects WHERE owner = ? AND object_type = 'TABLE'"
							+" AND table_name not in  (SELECT table_name from all_snapshots where owner = ?)) ";
		
		getConstraintColumnsStr =	"SELECT column_name, position, table_name FROM all_cons_columns " +
									"WHERE owner = ? AND constraint_name = ? ORDER BY position ";
		if (commaSepTableNames != null)
		{
			getConstraintsStr += " AND table_name IN (" + commaSepTableNames + ") ";
		}
		
		getConstraints = conn.getConnection().prepareStatement(getConstraintsStr);
		getConstraintColumns = conn.getConnection().prepareStatement(getConstraintColumnsStr);
	}
	
	/**
	 * All four placeholders take the schema owner and are bound in getIndexes. Left out are
	 * function-based indexes whose funcidx_status is DISABLED, and indexes on tables listed in
	 * all_snapshots. Also left out is any index whose name matches a primary or unique constraint
	 * on the same table. getIndexColumnsStr returns an index's columns in position order.
	 */
	protected void initIndexeStatement(String commaSepTableNames) throws SQLException 
	{
		getIndexesStr =	"SELECT s.index_name, s.table_name, s.uniqueness, s.index_type, s.table_owner FROM all_indexes s "
						+ "WHERE owner = ? "
						+ "AND (funcidx_status IS NULL OR funcidx_status != 'DISABLED') "
						+ "AND table_name not in (SELECT object_name table_name FROM all_objects WHERE owner = ? "
						+ "AND object_type = 'TABLE' AND table_name in  (SELECT table_name from all_snapshots where owner = ?)) "
						+ "AND index_name not in (select constraint_name from all_constraints where table_name=s.table_name "
						+ "AND owner= ? AND constraint_type iN ('P','U')) ";

		getIndexColumnsStr="SELECT column_name, column_position, table_name FROM all_ind_columns WHERE index_owner = ? AND index_name = ? ORDER BY column_position ";
		
		if (commaSepTableNames != null)
		{
			getIndexesStr += " AND table_name IN (" + commaSepTableNames + ") ";
		}
		
		getIndexes = conn.getConnection().prepareStatement(getIndexesStr);
		getIndexColumns = conn.getConnection().prepareStatement(getIndexColumnsStr);
	}
	
	/**
	 * The query is a UNION ALL of TYPE and TYPE BODY source lines for VALID objects. The optional
	 * name list goes into both halves, so a filtered type keeps its body. ORDER BY 5,1,2 sorts by
	 * object timestamp, then type name, then line number, so lines are grouped by timestamp and
	 * name and kept in line order. Both owner placeholders are bound in getObjectTypes.
	 */
	protected void initObjectTypeStatement(String typeNames) throws SQLException 
	{
		boolean filterTypes = (typeNames != null);
		
		getObjectTypesStr = "SELECT s.name, s.line, s.text,t.typecode, o.timestamp FROM all_source s, all_types t, all_objects o" 
							+" WHERE  s.type = 'TYPE' " 
							+" AND o.object_type = 'TYPE'  " 
							+" AND s.owner = ? AND s.owner = t.owner " 
							+" AND s.name  = t.type_name " 
							+" AND s.owner = o.owner " 
							+" AND s.name  = o.object_name " 
							+" AND o.status = 'VALID' ";
		if (filterTypes)
		{
			getObjectTypesStr += "AND s.name in (" + typeNames + ") ";
		}

		getObjectTypesStr +=
							"UNION ALL SELECT s.name, s.line, s.text, t.typecode, o.timestamp FROM all_source s, all_types t, all_objects o " 
							+" WHERE  s.type  = 'TYPE BODY'  " 
							+" AND o.object_type = 'TYPE BODY'     " 
							+" AND s.owner = ? AND s.owner = t.owner " 
							+" AND s.name  = t.type_name " 
							+" AND s.owner = o.owner " 
							+" AND s.name  = o.object_name " 
							+" AND o.status = 'VALID' ";
		if (filterTypes)
		{
			getObjectTypesStr +=  "AND s.name in (" + typeNames + ") ";
		}

		getObjectTypesStr += "ORDER BY 5,1,2";
		
		getObjectTypes = conn.getConnection().prepareStatement(getObjectTypesStr);
	}
	
	/**
	 * Lists the data types of the schema's columns whose type owner is the schema itself. A null
	 * or blank tableNames leaves the table filter off. There is no DISTINCT, so a type used by
	 * several columns comes back once per column.
	 */
	protected void initTablesObjectTypeNamesStatement(String tableNames) throws SQLException 
	{
		getTablesObjectTypeNamesStr = 
			"SELECT DATA_TYPE FROM ALL_TAB_COLUMNS where owner = ? and DATA_TYPE_OWNER = ? ";

		if (tableNames != null && !"".equals(tableNames.trim()))
		{
			getTablesObjectTypeNamesStr += " and table_name IN (" + tableNames + ")";
		}
		
		getTablesObjectTypeNames = conn.getConnection().prepareStatement(getTablesObjectTypeNamesStr);
	}
	
	public void getTables( String commaSepTableNames, boolean importViewAsTable) throws SQLException
	{
		super.getTables(commaSepTableNames, importViewAsTable);

		// Runs only after the inherited table load. The view statements are rebuilt with the same
		// name list, and every matching view is added to the schema as a Table.
		if (importViewAsTable)
		{
			// populate views as tables
			initViewStatement(commaSepTableNames);
			
			getViewsAsTables();
		}
		
	}
	
	/**
	 * Populate table objects for the main query that is set already.
	 */
	protected void getTables() throws SQLException 
	{
		// Needs getTables prepared by initTableStatement; both placeholders take the schema name.
		// Names starting with BIN$ are recycle-bin entries and are skipped. The comment from each
		// row is stored on the Table that getTable builds.
		writeLog("Getting Table Definitions");
		Table table = null;
		ResultSet rs = null;
		try {
			getTables.setString(1, schema.getName());
			getTables.setString(2, schema.getName());
			rs = getTables.executeQuery();
			while(rs.next())
			{
				if (rs.getString("table_name").startsWith("BIN$"))
				{
					continue;	
				}
				
				table = getTable(rs.getString("table_name") );
				if (table == null)
				{
					continue;
				}
				table.setComments(rs.getString("comments"));
				schema.addTable(table);
			}
		} 
		finally 
		{
			if(rs != null){rs.close();}
		}
	}
	

	
	private void getViewsAsTables() throws SQLException 
	{
		// Relies on getViews having been prepared by initViewStatement. Each view is read through
		// getTable, which loads its columns from all_tab_columns just as for a table, so the view
		// enters the schema as an ordinary Table.
		writeLog("Getting View Definitions");
		ResultSet rs = null;
		try 
		{
			getViews.setString(1, schema.getName());
			rs = getViews.executeQuery();

			while (rs.next())
			{
				if (rs.getString("view_name").startsWith("BIN$"))
				{
					continue;
				}
				
				Table table = getTable( rs.getString("view_name") );
				if (table == null)
				{
					continue;
				}
				schema.addTable(table);
			}
		}
		finally
		{
			if(rs != null){rs.close();}
		}
	}
	
	/**
	 * Builds a Table from the dictionary: first its columns through the lazily prepared
	 * getColumns, then its partition details through loadTablePartitions. A Table is returned even
	 * when no column rows are found, because it is created before the row loop. Callers pass the
	 * bare dictionary name, and quoting is added here.
	 */
	protected Table getTable(String tableName) throws SQLException 
	{
		ResultSet rs = null;
		Table table = null;
		try
		{
			if (getColumns == null)
			{
				initColumnStatement();
			}
			
			// The bare name is bound before the quoting below. The dictionary stores names without
			// quotes, so a quoted value would match no row.
			getColumns.setString(1, schema.getName());
			getColumns.setString(2, tableName);
			rs = getColumns.executeQuery();

		    String data_default;
			boolean colCaseSensitive = false;
			
			boolean isTableCaseSensitive = isCaseSensitive(tableName);
			/*Determine simple / complex pattern of Oracle identifier for quoting*/
			boolean isSimpleTableName = Utility.isValidOracleIdentifier(tableName);
			// The name is quoted when isCaseSensitive says so or when it is not a simple
			// identifier. For example, Emp becomes "Emp", while EMP stays bare if both checks
			// pass. Later dictionary queries strip the quotes again with
			// Utility.removeEnclosingQuotes.
			if (isTableCaseSensitive || !isSimpleTableName)
			{
				tableName = "\"" + tableName + "\"";
			}

			Column column = null;

			String columnCustomTypeName;
			
			if (table == null)
			{
				table = new Table(schema, tableName, this.targetSchemaName);				
			}
			MigrationToolkit mtkInstance = MigrationToolkit.getInstance();
			while (rs.next() )
			{
				data_default = rs.getString("data_default");
				
				String colName = rs.getString("column_name");
				/*Determine simple / complex pattern of Oracle identifier for quoting*/
				boolean isSimpleColumnName = Utility.isValidOracleIdentifier(colName);
				//Assume normal scenario i.e. no case-sensitivity except if not simple identifier is found.
				colCaseSensitive = false;

				// colCaseSensitive is reset on each row and set only when the name is quoted here.
				// The flag passed to addDetail therefore matches the quoting of colName.
				if (isCaseSensitive(colName) || !isSimpleColumnName)
				{
					colName = "\"" + colName + "\"";
					colCaseSensitive = true;
				} 				

				column = new Column(table, colName);
				
				// The lookup uses the table's name and the column name, as possibly quoted above.
				// If a custom type name is configured but Column.getDataType rejects it, the
				// message goes to standard error and no custom type is set.
				columnCustomTypeName = mtkInstance.getColumnCustomTypeName(table.getName(), colName);
				if(columnCustomTypeName != null)
				{
					try
					{
						column.setTargetDBCustomDataType(Column.getDataType(columnCustomTypeName));
					}
					catch(MTKException mtke)
					{
						System.err.println(MessageFormat.format("Custom type enum not found. Reason: {0}", mtke.getMessage()));
					}
				}
				
				// The length comes from char_length when char_used is non-null, and from the
				// byte-based data_length otherwise. For VARCHAR2(10 CHAR) that gives 10 rather
				// than a byte count. rs.getInt returns 0 for SQL NULL, so a NUMBER without
				// precision or scale arrives with 0 for both.
				column.addDetail(rs.getString("data_type"), 
								(rs.getString("char_used") == null)?rs.getInt("data_length"):rs.getInt("char_length"), 
								rs.getInt("data_precision"), 
								rs.getInt("data_scale"), 
								rs.getString("nullable"), 
								colCaseSensitive, 
								data_default, 
								rs.getString("comments"),
								null);
				table.addColumn(column);
			}

			// For partitioned table
			loadTablePartitions(table);
		}
		finally
		{
			if(rs != null){rs.close();}
		}
				
		return table;
	}

	/**
	 * Called from loadTablePartitions only when the table has subpartition keys and a subpartition
	 * type other than NONE. It runs the partition type query again to record the subpartition
	 * type. Then it reads the subpartition key columns, and finally every subpartition with its
	 * high value and parent partition name, in subpartition_position order.
	 */
	private void loadTableSubPartitions(Table table)
	throws SQLException
	{
		String subPartitionType;
		
		// Get partition type, partition count and subpartition key count
		if(subPartitionTypePS == null)
			subPartitionTypePS = conn.getConnection().prepareStatement(partitionTypeQuery);
		subPartitionTypePS.setString(1, schema.getName());
		// getTable may have quoted the table name, so the quotes are removed before binding it
		// against the dictionary.
		subPartitionTypePS.setString(2, Utility.removeEnclosingQuotes(table.getName()));
		ResultSet rs = subPartitionTypePS.executeQuery();
		try
		{
			if(rs.next())
			{
				table.setPartitioned(true);
				subPartitionType = rs.getString("subpartitioning_type");
				
				// Only LIST, RANGE and HASH are mapped; any other value leaves the subpartition
				// type unset.
				if(subPartitionType.equalsIgnoreCase("LIST")) table.setSubPartitionType(MTKConstants.TablePartitionType.LIST);
				else if(subPartitionType.equalsIgnoreCase("RANGE")) table.setSubPartitionType(MTKConstants.TablePartitionType.RANGE);
				else if(subPartitionType.equalsIgnoreCase("HASH")) table.setSubPartitionType(MTKConstants.TablePartitionType.HASH);
				
				// Close this ResultSet
				rs.close();
				
				// Fetch the details of the subpartition key column and save it a different list
				if(subPartitionKeyColsPS == null)
					subPartitionKeyColsPS =
						conn.getConnection().prepareStatement(subPartitionKeyColsQuery);
					subPartitionKeyColsPS.setString(1, schema.getName());
					subPartitionKeyColsPS.setString(2, Utility.removeEnclosingQuotes(table.getName()));
					rs = subPartitionKeyColsPS.executeQuery();
					ColumnList tableColList = table.getColumns();
					ColumnList tableSubPartitionKeyColList = new ColumnList();
					// Key columns are looked up in the table's ColumnList by the bare dictionary
					// name. The partition keys in loadTablePartitions are quoted first when
					// case-sensitive.
					while(rs.next())
					{
						//Add the column to the table's subpartition key column list
						tableSubPartitionKeyColList.add(tableColList.get(rs.getString(1)));
					}
					
					table.setSubPartitionKeyCols(tableSubPartitionKeyColList);
					
					// Close this ResultSet now
					rs.close();
				
				// Fetch the sub partitions and populate the partition details
				if(tableSubPartitionsPS == null)
					tableSubPartitionsPS =
						conn.getConnection().prepareStatement(tableSubPartitionsQuery);
				tableSubPartitionsPS.setString(1, schema.getName());
				tableSubPartitionsPS.setString(2, Utility.removeEnclosingQuotes(table.getName()));
				rs = tableSubPartitionsPS.executeQuery();
    			// Runs after the caller has added all partitions, so each subpartition's parent
    			// partition is already on the Table when the subpartition is added.
    			while(rs.next())
    			{
    				table.addSubPartition(
    								   rs.getString("SUBPARTITION_NAME") // subpartition name
								   ,rs.getString("HIGH_VALUE") // sub partition key value
								   ,rs.getString("PARTITION_NAME") // parent partition name
								   );
    			}
			}
		}
		finally
		{
			if(rs != null)
				rs.close();
		}
	}

	/**
	 * Loads partition metadata for a Table built by getTable. all_part_tables has a row only for
	 * partitioned tables, so for an ordinary table the first query finds nothing and the Table is
	 * left unchanged. Otherwise the steps run in this order: partition type and key count,
	 * partition key columns, partitions in position order, subpartitions when present, and finally
	 * the subpartition template.
	 */
	private void loadTablePartitions(Table table)
	throws SQLException
	{
		String partitionType, subPartitionType;
		int subPartitionKeyCount;
		
		// Get partition type, partition count and subpartition key count
		if(partitionTypePS == null)
			partitionTypePS = conn.getConnection().prepareStatement(partitionTypeQuery);
		partitionTypePS.setString(1, schema.getName());
		partitionTypePS.setString(2, Utility.removeEnclosingQuotes(table.getName()));
		ResultSet rs = partitionTypePS.executeQuery();
		try
		{
			if(rs.next())
			{
				table.setPartitioned(true);

				partitionType = rs.getString("PARTITIONING_TYPE");
				// Obtain composite partition type
				subPartitionType = rs.getString("SUBPARTITIONING_TYPE");
				// Set subpartition key count
				subPartitionKeyCount = Integer.valueOf(rs.getString("subpartitioning_key_count"));
				
				if(partitionType.equalsIgnoreCase("LIST")) table.setPartitionType(MTKConstants.TablePartitionType.LIST);
				else if(partitionType.equalsIgnoreCase("RANGE")) table.setPartitionType(MTKConstants.TablePartitionType.RANGE);
				else if(partitionType.equalsIgnoreCase("HASH")) table.setPartitionType(MTKConstants.TablePartitionType.HASH);
				
				// Close this ResultSet
				rs.close();
				
				// Fetch the details of the partition key column and save it a different list
				if(partitionKeyColsPS == null)
					partitionKeyColsPS =
						conn.getConnection().prepareStatement(partitionKeyColsQuery);
					partitionKeyColsPS.setString(1, schema.getName());
					partitionKeyColsPS.setString(2, Utility.removeEnclosingQuotes(table.getName()));
					// rs is closed before it is reassigned to the next query's result, and the
					// finally block closes whichever ResultSet it holds last.
					rs = partitionKeyColsPS.executeQuery();
					ColumnList tableColList = table.getColumns();
					ColumnList tablePartitionKeyColList = new ColumnList();
					while(rs.next())
					{
						//Add the column to the table's partition key column list,
						//quoting case-sensitive names as the table's columns are
						String colName=rs.getString(1);
						// A partition key name is quoted when isCaseSensitive is true, matching
						// how getTable stored such columns, so the ColumnList lookup finds it. A
						// key column Region is looked up as "Region".
						if (isCaseSensitive(colName))
						{
							colName = "\"" + colName + "\"";
						}
						tablePartitionKeyColList.add(tableColList.get(colName));
					}
					
					table.setPartitionKeyCols(tablePartitionKeyColList);
					
					// Close this ResultSet now
					rs.close();
				
				// Fetch the partitions and populate the partition details
    			if(tablePartitionsPS == null)
					tablePartitionsPS =
						conn.getConnection().prepareStatement(tablePartitionsQuery);
    			tablePartitionsPS.setString(1, schema.getName());
    			tablePartitionsPS.setString(2, Utility.removeEnclosingQuotes(table.getName()));
    			rs = tablePartitionsPS.executeQuery();
    			// Each partition keeps its high_value text as its bound, along with the composite
    			// flag from all_tab_partitions.
    			while(rs.next())
    			{
    				table.addPartition(rs.getString("partition_name"),
    				                   rs.getString("high_value"), // high value->partition key value
    				                   rs.getString("composite")
    								   );
    			}
    			
    			// Check if the subpartition needs to be loaded
    			// only if the subpartitioning type is not NONE
    			if((subPartitionKeyCount > 0) && 
    			   !subPartitionType.equalsIgnoreCase("NONE"))
    			{
    				// Runs while the partitions ResultSet is still open. It uses its own
    				// statements, and the partitions ResultSet is closed right after it returns.
    				loadTableSubPartitions(table);
    			}
    			// fetch subpartition template
    			rs.close();
    			
				// The template query runs for every partitioned table; when there are no template
				// rows, nothing is added.
				if(tableSubPartitionTemplatePS == null)
					tableSubPartitionTemplatePS =
						conn.getConnection().prepareStatement(tableSubPartitionTemplateQuery);
				tableSubPartitionTemplatePS.setString(1, schema.getName());
				tableSubPartitionTemplatePS.setString(2, Utility.removeEnclosingQuotes(table.getName()));
				rs = tableSubPartitionTemplatePS.executeQuery();
				// populate subpartition template
				while(rs.next())
				{
					table.addSubPartitionTemplate(rs.getString("subpartition_name")
									   ,rs.getString("high_bound")
					                   );
				}
			}
		}
		finally
		{
			if(rs != null)
				rs.close();
		}
	}

	/**
	 * Builds one Procedure per name from source lines ordered by name and line. A new Procedure
	 * starts whenever the name differs from the previous row's, and the finished one is added at
	 * that point; the last one is added after the loop. For rows P1/1, P1/2, P2/1, P1 gets two
	 * lines and is added when P2 starts, and P2 is added at the end. Recycle-bin rows are skipped
	 * before the name check, so they never become lastProcName.
	 */
	protected void getProcedures() throws SQLException
	{
		writeLog("Getting Procedure Definitions");

		Procedure proc = null;
		ResultSet rs = null;
		String procName = null;
		String lastProcName = "";
		try 
		{
			getProcs.setString(1, schema.getName());
			// The shared getProcs statement is bound to PROCEDURE here and to FUNCTION in
			// getFunctions, so the two methods must not iterate it at the same time.
			getProcs.setString(2, "PROCEDURE");
			rs = getProcs.executeQuery();
			
			while (rs.next())
			{
				procName = rs.getString("name");
				if (procName.startsWith("BIN$"))
				{
					continue;
				}
				
				// lastProcName starts empty, so the first row with a non-empty name opens a
				// Procedure. compareTo is case-sensitive, so names that differ only in case count
				// as different objects.
				if (lastProcName.compareTo(procName) != 0)
				{
					if (proc != null)
					{
						schema.addProcedure(proc);
					}	

					//detmine case-sensitivity 
					boolean procNameCaseSensitive = isCaseSensitive(procName);
					proc = new Procedure(procName, getSchema().getName(), procNameCaseSensitive); 

					lastProcName = procName;
				}
				
				String procText = rs.getString("text");
				
				// Each line goes through filterCaseSensitive before setSQL, so case handling is
				// applied line by line rather than to an assembled body.
				procText = filterCaseSensitive(procText);
			    proc.setSQL(procText);
			}
			
			if (proc != null)
			{
				schema.addProcedure(proc);
			}
		} 
		finally 
		{
			if(rs != null){rs.close();}
		}
	}
	
	/**
	 * Same grouping as getProcedures, reusing getProcs with FUNCTION as the type. Function objects
	 * are built without a case-sensitivity flag.
	 */
	protected void getFunctions() throws SQLException
	{
		writeLog("Getting Function Definitions");

		Function func = null;
		ResultSet rs = null;
		try 
		{
			getProcs.setString(1, schema.getName());
			getProcs.setString(2, "FUNCTION");
			rs = getProcs.executeQuery();
			String funcName = null;
			String lastFuncName = "";

			while (rs.next())
			{
				funcName = rs.getString("name");
				if (funcName.startsWith("BIN$"))
				{
					continue;
				}
				
				if (lastFuncName.compareTo(funcName) != 0)
				{
					if (func != null)
						schema.addFunction(func);
					
					func = new Function(funcName, getSchema().getName());
					lastFuncName = funcName;
				}
				
				String funcText = rs.getString("text");
				
				funcText = filterCaseSensitive(funcText);
			    func.setSQL(funcText);
			}
			
			if (func != null)
			{
				schema.addFunction(func);
			}
		} 
		finally 
		{
			if(rs != null){rs.close();}
		}
	}
	
	/**
	 * Both parts need initViewStatement to have prepared getViews and getMaterializedViews. Normal
	 * views are added to the schema before materialized ones.
	 */
	protected void getViews() throws SQLException {
		getNormalViews();
		getMaterializedViews();
	}
	
	/**
	 * Get the normal views (excluding Materialized Views).
	 * 
	 * @throws SQLException
	 */
	private void getNormalViews() throws SQLException 
	{
		// For each view, getTable is called with the bare name before quoting. This loads the
		// view's columns and runs the partition queries, but that Table is not added to the
		// schema. Its columns give the view a comma-separated alias list, and quotes around each
		// non-case-sensitive column name are removed from the source text. The text is then either
		// converted by convertIdentifiersToOraCase, when that mode is set, or passed through
		// filterCaseSensitive.
		writeLog("Getting View Definitions..."); 

		ResultSet rs = null;
		String viewSource = null;
		try 
		{
			getViews.setString(1, schema.getName());
			rs = getViews.executeQuery();
			
			while (rs.next())
			{
				String viewName = rs.getString("view_name");
				if (viewName.startsWith("BIN$"))
				{
					continue;  // Recycle Bin in 10g
				}
				
				viewSource = rs.getString("text");

				//Check case of table names and quote them if they are case-sensitive
				boolean isTableCaseSensitive = isCaseSensitive(viewName);
				/*Determine simple / complex pattern of Oracle identifier for quoting viewName
				 * If simple identifier name, do not quote else by default quote the object name (can be case-sensitive or other pattern)*/
				boolean isSimpleTableName = Utility.isValidOracleIdentifier(viewName);

				//Make sure you populate the table details for deriving view's columns names in case 
				//"create view as select *" is specified. This has to be done before table name is quoted
			    Table viewTable = getTable(viewName);

				if (isTableCaseSensitive || !isSimpleTableName)
				{	
					viewName = "\"" + viewName + "\"";
				}

			    View view = new View(viewName, getSchema().getName());

			    if (viewTable != null)
			    {
			    	// define the column list
			    	StringBuffer viewColumnList = new StringBuffer();
			    	// Names are joined in column_id order, as stored by getTable, for example
			    	// EMPNO,ENAME,"Sal".
			    	for (int i =0 ; i < viewTable.getColumns().size(); i++)
			    	{
			    		Column viewTableCol = viewTable .getColumns().get(i);

			    		if (i > 0)
			    		{
			    			viewColumnList.append(",");
			    		}

			    		viewColumnList.append(viewTableCol.getName());

			    		if (! viewTableCol.isCaseSensitive())
			    		{
			    			// unquote the column name in the source
			    			viewSource = viewSource.replaceAll("\"" + viewTableCol.getName() + "\"", viewTableCol.getName());
			    		}
			    	}

			    	view.setColumnAliasList(viewColumnList.toString());
			    }

				// When the toolkit's isUseOraCase mode is on, identifiers in the view text are
				// upper-cased and quoted by convertIdentifiersToOraCase instead of being filtered.
				if (MigrationToolkit.isUseOraCase()) {
					viewSource = this.convertIdentifiersToOraCase(viewSource);
				} else {
					viewSource = filterCaseSensitive(viewSource);
				}
				view.setSQL(viewSource);
			    
			    if (view != null)
			    {
			    	schema.addView(view);	    	
			    }
			}
		} 
		finally 
		{
			if(rs != null){rs.close();}
		}
	}

	/**
	 * Add materialized views
	 * 
	 * @throws SQLException 
	 */
	private void getMaterializedViews() throws SQLException {

		// Builds a MaterializedView for each row, quoting its name under the same rules as tables.
		// Build mode, refresh method, refresh mode and rewrite flag are copied as stored. The
		// defining query passes through filterCaseSensitive and the schema rewrite below.
		writeLog("Getting Materialized View Definitions...");
		
		ResultSet rs = null;
				
		try {

			getMaterializedViews.setString(1, schema.getName());
			rs = getMaterializedViews.executeQuery();
			
			while (rs.next())
			{
				// Get materialized view name
				String mviewName = rs.getString("mview_name");
				boolean isViewCaseSensitive = isCaseSensitive(mviewName);
				/*Determine simple / complex pattern of Oracle identifier for quoting viewName
				 * If simple identifier name, do not quote else by default quote the object name (can be case-sensitive or other pattern)*/
				boolean isSimpleViewName = Utility.isValidOracleIdentifier(mviewName);
				
				if(isViewCaseSensitive || !isSimpleViewName)
				{
					mviewName = "\"" + mviewName + "\"";
				}
				
				MaterializedView materializedView = new MaterializedView(mviewName, getSchema().getName());
				// build_mode 
				materializedView.setBuildMode(rs.getString("build_mode"));
				// refresh_method
				materializedView.setRefreshMethod(rs.getString("refresh_method"));
				// refresh_mode
				materializedView.setRefreshMode(rs.getString("refresh_mode"));
				// rewrite_enable
				materializedView.setRewriteEnable(rs.getString("rewrite_enabled"));
				// query
				String sql = rs.getString("query");

				sql = filterCaseSensitive(sql);

				/* 
				 * Replace the occurrence of source DB schema name with the target migrated schema name which 
				 * may be different.
				 */ 
				if (!schema.getName().equalsIgnoreCase(this.targetSchemaName))
				{
					// Runs only when the source and target schema names differ, ignoring case.
					// Each upper-case source prefix is then replaced: with source HR and target
					// hr_app, HR.EMP becomes hr_app.EMP. A lower-case hr.emp in the query is not
					// touched.
					sql = sql.replace(schema.getName().toUpperCase() + ".", this.targetSchemaName + ".");
				}
				
				materializedView.setSQL(sql);
				
				// Add the materialized view to the schema for further 
				// migration
				schema.addMaterializedView(materializedView);
			}			
		}
		finally
		{
			if(rs != null){rs.close();}
		}
	}

	
	protected void getInvalidObjects() throws SQLException
	{
		// Binds the schema owner to both halves of the invalid-object UNION and records each row
		// as an InvalidObject with its name and type.
		writeLog("Getting all Invalid Objects");
		InvalidObject io = null;
		ResultSet rs = null;
		try 
		{
			getInvalidObjects.setString(1, schema.getName());
			getInvalidObjects.setString(2, schema.getName());
			rs =  getInvalidObjects.executeQuery();
			while(rs.next())
			{	
				io = new InvalidObject(getSchema().getName());
				io.setName( rs.getString("object_name") );
				io.setType(rs.getString("object_type"));
				schema.addInvalidObjects(io);
			}			
		}
		finally 
		{
			if(rs != null){rs.close();}
		}
	}

	protected void getPublicSynonyms() throws SQLException 
	{

		// Reads through getSynonyms, which covers both public synonyms and those owned by the
		// schema. Synonym and table names are quoted when isCaseSensitive says so.
		writeLog("Getting Public Synonym Definitions");
		
		Synonym ps = null;
		ResultSet rs = null;
		
		try 
		{
			getSynonyms.setString(1, schema.getName());//1. synonym owner
			getSynonyms.setString(2, schema.getName());//2. table_owner
			rs =  getSynonyms.executeQuery();
			while(rs.next())
			{
				ps = new Synonym(getSchema().getName());
				
				String synName = rs.getString("synonym_name");
				/* Check case of name and quote it if it is case-sensitive*/
				if(isCaseSensitive(synName))
					synName = "\"" + synName + "\"";
				ps.setSynname( synName );
				ps.setDblink(rs.getString("db_link"));
				ps.setTable_owner(rs.getString("table_owner"));
				ps.setSynowner(rs.getString("owner"));
				String tableName = rs.getString("table_name");
				/*Check case of table names and quote them if they are case-sensitive*/
				if(isCaseSensitive(tableName))
					tableName = "\"" + tableName + "\"";
				
				// For a synonym through a database link, the target becomes table@link, cut at the
				// link's first dot. Link SALES.DOMAIN and table EMP give EMP@SALES. Without a
				// link, the possibly quoted table name is used alone.
				if(ps.getDblink() != null)
					ps.setSynobjname(tableName + "@" +
							 (ps.getDblink().indexOf(".") != -1 ? ps.getDblink().substring(0,ps.getDblink().indexOf(".")) : ps.getDblink()) 
									
					);
					else ps.setSynobjname(tableName);
				schema.addSynonym(ps) ;
			}
		}
		finally 
		{
			if(rs != null){rs.close();}
		}
	}
	
	/**
	 * Reads only PUBLIC synonyms that point at the schema's objects or go through a link, using
	 * the same table@link rule as getPublicSynonyms. Synonym and table names are stored exactly as
	 * in the dictionary, without case quoting.
	 */
	protected void getAllPublicSynonyms() throws SQLException 
	{

		writeLog("Getting all public synonym definitions...");
		
		Synonym ps = null;
		ResultSet rs = null;
		try 
		{
			getAllPublicSynonyms.setString(1, schema.getName());
			rs =  getAllPublicSynonyms.executeQuery();
			while(rs.next())
			{
				ps = new Synonym(getSchema().getName());
				ps.setSynname( rs.getString("synonym_name") );
				ps.setDblink(rs.getString("db_link"));
				ps.setTable_owner(rs.getString("table_owner"));
				ps.setSynowner(rs.getString("owner"));
				
				if(ps.getDblink() != null)
					ps.setSynobjname(rs.getString("table_name")+ "@" +
							 (ps.getDblink().indexOf(".") != -1 ? ps.getDblink().substring(0,ps.getDblink().indexOf(".")) : ps.getDblink()) 
									
					);
					else ps.setSynobjname(rs.getString("table_name"));
				schema.addSynonym(ps) ;
			}			
		}
		finally 
		{
			if(rs != null){rs.close();}
		}
	}	
	
	/**
	 * Reads synonyms owned by the schema itself. The synonym name is quoted when isCaseSensitive
	 * says so, while the table name is kept unquoted.
	 */
	protected void getAllPrivateSynonyms() throws SQLException 
	{

		writeLog("Getting all private synonym definitions...");
		
		Synonym ps = null;
		ResultSet rs = null;
		
		try 
		{
			getAllPrivateSynonyms.setString(1, schema.getName());
			getAllPrivateSynonyms.setString(2, schema.getName());
			rs =  getAllPrivateSynonyms.executeQuery();
			while(rs.next())
			{
				ps = new Synonym(getSchema().getName());
				ps.setSynname(isCaseSensitive(rs.getString("synonym_name")) 
				                 ? "\"" + rs.getString("synonym_name") + "\""
				                 :  rs.getString("synonym_name")
				              );

				ps.setDblink(rs.getString("db_link"));
				ps.setTable_owner(rs.getString("table_owner"));
				ps.setSynowner(rs.getString("owner"));
				
				if(ps.getDblink() != null)
					ps.setSynobjname(rs.getString("table_name")+ "@" +
					 		 (ps.getDblink().indexOf(".") != -1 ? ps.getDblink().substring(0,ps.getDblink().indexOf(".")) : ps.getDblink()) 
					);
					else ps.setSynobjname(rs.getString("table_name"));
				schema.addSynonym(ps) ;
			}			
		}
		finally 
		{
			if(rs != null){rs.close();}
		}

	}


	
	/**
	 * Builds one Trigger per row of the VALID, non-INSTEAD OF trigger query. A name is quoted when
	 * case-sensitive or not a simple identifier. The trigger's table is loaded through getTable
	 * when table_name is set; a row without one gets a null Table. Owner, table owner,
	 * description, body and an optional WHEN clause are stored on the Trigger.
	 */
	protected void getTriggers() throws SQLException {
		
		writeLog("Getting Trigger Definitions");

		Trigger trigger = null;
		ResultSet rs = null;
		try 
		{
			getTriggers.setString(1, schema.getName());
			rs =  getTriggers.executeQuery();
			while(rs.next())
			{
				if (rs.getString("trigger_name").startsWith("BIN$"))
				{
					continue;
				}
				
				String TriggerName = rs.getString("trigger_name");
				/*Check case of trigger names and quote them if they are case-sensitive
				 * Also, check simple / complex pattern of Oracle identifier for quoting TriggerName
				 * If simple identifier name, do not quote else by default quote the object name (can be case-sensitive or other pattern)*/
				boolean isTrigCaseSensitive = isCaseSensitive(TriggerName);
				boolean isSimpleTrigName = Utility.isValidOracleIdentifier(TriggerName);
				if(isTrigCaseSensitive || !isSimpleTrigName) 
					TriggerName = "\"" + TriggerName + "\"" ;
				trigger = new Trigger(TriggerName);
				String trigger_body  = rs.getString("trigger_body");
				Table t = null;
				String tableName = rs.getString("table_name");
				
				if(tableName != null)
				{
					// getTable receives the bare table name and loads that table's columns and
					// partitions for this trigger.
					t = getTable(tableName);
				}
				trigger.setDetails(t,rs.getString("trigger_type") ,rs.getString("triggering_event"));
				
				final String triggerOwner = rs.getString("OWNER");
				trigger.setOwnerName(triggerOwner);				
				trigger.setTableOwnerName(rs.getString("TABLE_OWNER"));				
				// getting the trigger description with proper formatting
				String triggerDescription = rs.getString("description");
				// The description starts with the owner-qualified trigger name, and only a leading
				// owner prefix is removed, in upper-case, lower-case or double-quoted form. For
				// HR.TRG_A BEFORE INSERT ON HR.EMP the result is TRG_A BEFORE INSERT ON HR.EMP,
				// which keeps the table's owner.
				if (triggerDescription != null && !triggerDescription.isEmpty()
					&& (triggerOwner != null))
				{
					/*
					    Drop the trigger owner prefix from the description.
					    Complex case:
					    SYS."PREPROCESS_trigger" ON SYS.TERE
					    where 'SYS.TERE' must stay but trigger's owner (SYS) must
					    be removed
					   */
					if (triggerDescription.trim().startsWith(triggerOwner + "."))
						triggerDescription = triggerDescription.replaceFirst(triggerOwner + ".",
							"");
					else if (triggerDescription.trim().startsWith(triggerOwner.toLowerCase() +
						"."))
						triggerDescription = triggerDescription.replaceFirst(triggerOwner.toLowerCase() +
							".", "");
					else if (triggerDescription.trim().startsWith("\"" + triggerOwner +
						"\"."))
						triggerDescription = triggerDescription.replaceFirst("\"" + triggerOwner +
							"\".",
							"");
				}
				trigger.setDescription(triggerDescription);
				trigger.setBody(trigger_body);
				
				String whenClause = rs.getString("when_clause");
				// A null or blank WHEN clause leaves the trigger marked as having none.
				if( whenClause != null && !whenClause.trim().equals("") )
				{
					trigger.setWhenClause(true);
					trigger.setWhenClauseDef(whenClause);
				}
				
				schema.addTrigger(trigger);
			}			
		}
		finally 
		{
			if(rs != null){rs.close();}
		}
	}
	
	/**
	 * Builds one Sequence per row, skipping recycle-bin names. Limits, increment and last number
	 * are read as BigDecimal and kept as text, because dictionary values can exceed the range of
	 * long.
	 */
	protected void getSequences() throws SQLException 
	{
		writeLog("Getting Sequence Definitions");
	
		Sequence sequence = null;
		ResultSet rs = null;
		try 
		{
			getSequences.setString(1, schema.getName());
			rs =  getSequences.executeQuery();
			while(rs.next())
			{
				if (rs.getString("sequence_name").startsWith("BIN$"))
				{
					continue;
				}
	
				boolean seqNameCaseSensitive = isCaseSensitive(rs.getString("sequence_name"));
				sequence = new Sequence(rs.getString("sequence_name") , getSchema().getName(), seqNameCaseSensitive);
				sequence.setRange( rs.getBigDecimal("min_value").toString(), rs.getBigDecimal("max_value").toString());
				sequence.setIncrement( rs.getBigDecimal("increment_by").toString());
				
				sequence.setLastNumber( rs.getBigDecimal("last_number").toString());
				// getLong returns 0 when cache_size is SQL NULL.
				sequence.setCacheSize (rs.getLong("cache_size"));
				sequence.setCycleFlag(rs.getString("cycle_flag"));
				
				schema.addSequence(sequence);
			}			
		}
		finally 
		{
			if(rs != null){rs.close();}
		}
	}

	/**
	 * Groups source lines into one Package per name, as getProcedures does, using the
	 * name/type/line order from initPackageStatement. Each filtered line goes to setBodySQL when
	 * its type is PACKAGE BODY (ignoring case) and to setHeaderSQL otherwise. A package without a
	 * body gets only header text.
	 */
	protected void getPackages() throws SQLException 
	{
		writeLog("Getting Package Definitions");

		com.drararix.schema.metadata.Package pack = null;
		ResultSet rs = null;
		String pkgName = null;
		String lastPackageName = "";
		try 
		{
			getPackages.setString(1, schema.getName());
			rs = getPackages.executeQuery();
			
			while (rs.next())
			{
				pkgName = rs.getString("name");
				if (pkgName.startsWith("BIN$"))
				{
					continue;
				}
				
				if (lastPackageName.compareTo(pkgName) != 0)
				{
					if (pack != null)
					{
						schema.addPackage(pack);
					}
					pack = new com.drararix.schema.metadata.Package(pkgName, getSchema().getName());
					lastPackageName = pkgName;
				}
				
				String pkgText = rs.getString("text");
				pkgText = filterCaseSensitive(pkgText);
				
				if (rs.getString("type").compareToIgnoreCase("PACKAGE BODY") == 0)
					pack.setBodySQL(pkgText);
				else
				    pack.setHeaderSQL(pkgText);
			}
			
			if (pack != null)
				schema.addPackage(pack);
		} 
		finally 
		{
			if(rs != null){rs.close();}
		}
	}
	
	/**
	 * Binds the three owner placeholders that initConstraintStatement put in the query, then hands
	 * off to the inherited getConstraints.
	 */
	protected void getConstraints() throws SQLException 
	{				
		getConstraints.setString(1, schema.getName());
		getConstraints.setString(2, schema.getName());
		getConstraints.setString(3, schema.getName());
		
		super.getConstraints();

	}
	
	/**
	 * Binds the owner and the constraint's name for getConstraintColumns. The name must be in bare
	 * dictionary form for the lookup to match.
	 */
	protected void setConstraintColumnsPSParams(Constraint constraint) throws SQLException 
	{		
		getConstraintColumns.setString(1, schema.getName());
		getConstraintColumns.setString(2,constraint.getName());
	}
	
	protected void getIndexes() throws SQLException 
	{			
		// For each index row, builds an Index on the table that getTable loads, then gathers
		// column names from all_ind_columns into a map keyed by position text. For FUNCTION-BASED
		// NORMAL indexes, the expressions from all_ind_expressions are put under the same position
		// keys. They replace the names stored there while keeping those entries' place. The map's
		// values become the Index columns, in that order.
		writeLog("Getting Index Definitions");

		ResultSet rs = null, irs= null;

		try 
		{
			getIndexes.setString(1, schema.getName());
			getIndexes.setString(2, schema.getName());
			getIndexes.setString(3, schema.getName());
			getIndexes.setString(4, schema.getName());
			rs = getIndexes.executeQuery();
			
			while (rs.next())
			{
				if (rs.getString("table_name").startsWith("BIN$"))
				{
					continue;  // Recycle Bin in 10g
				}

				String IndexName = rs.getString("index_name");
				// The unquoted name is kept for binding the column queries below, because a quoted
				// name would not match the dictionary.
				String IndexNameOriginal = IndexName;
				boolean isIndexCaseSensitive = isCaseSensitive(IndexName);
				/*Determine simple / complex pattern of Oracle identifier for quoting the index name
				 * If simple identifier name, do not quote else by default quote the object name (can be case-sensitive or other pattern)*/
				boolean isSimpleIndexName = Utility.isValidOracleIdentifier(IndexName);
				if (isIndexCaseSensitive || !isSimpleIndexName)
				{
					IndexName = "\"" + IndexName + "\"";
				}
				
				Index index = new Index(getTable(rs.getString("table_name")), IndexName);
				index.setIndexTableOwner(rs.getString("table_owner"));
				index.setUniqueness(rs.getString("uniqueness"));			
				String indexType = rs.getString("index_type"); // e.g "FUNCTION-BASED NORMAL"
				
				String indexColName;
				String indexColPosition;
				// LinkedHashMap keeps first-insertion order, so columns stay in column_position
				// order. A later put for an existing position replaces the value without moving
				// it. The keys are strings, but the order never depends on comparing them.
				Map<String, String> indexColumnsMap = new LinkedHashMap<String, String>();
				getIndexColumns.setString(1, schema.getName());
				getIndexColumns.setString(2, IndexNameOriginal);
				irs = getIndexColumns.executeQuery();
				while (irs.next()) 
				{
					indexColName = irs.getString("column_name");
					indexColPosition = irs.getString("column_position");
					boolean isIndexColCaseSensitive = isCaseSensitive(indexColName);
					/*Determine simple / complex pattern of Oracle identifier for quoting the column name
					 * If simple identifier name, do not quote else by default quote the object name (can be case-sensitive or other pattern)*/
					boolean isSimpleIndexColName = Utility.isValidOracleIdentifier(indexColName);
					if(isIndexColCaseSensitive || !isSimpleIndexColName)
					{
						indexColName = "\"" + indexColName + "\"";
					}
					
					indexColumnsMap.put(indexColPosition, indexColName);
				}

				// index_type is compared ignoring case. Other types, such as NORMAL, use only the
				// all_ind_columns names.
				if(indexType.equalsIgnoreCase("FUNCTION-BASED NORMAL"))
				{
					String indCol, indColPosition;
					if(getFuncBasedIndexColumns == null)
						getFuncBasedIndexColumns = 
							conn.getConnection().prepareStatement(getFuncBasedIndexColumnsStr);
					getFuncBasedIndexColumns.setString(1, schema.getName());
					getFuncBasedIndexColumns.setString(2, IndexNameOriginal);
					irs = getFuncBasedIndexColumns.executeQuery();
					while(irs.next())
					{
						indCol = irs.getString("column_name");
						indColPosition = irs.getString("column_position");
						//do filter case
						indCol = filterCaseSensitive(indCol);
						// Each expression is wrapped in parentheses. An expression UPPER(ENAME) at
						// position 1 replaces the entry for position 1 with (UPPER(ENAME)).
						indCol = "(" + indCol + ")";
						indexColumnsMap.put(indColPosition, indCol);
					}
				}
				
				for (String indexColumn : indexColumnsMap.values()) 
				{
					index.addColumn(new Column(indexColumn));
				}
				// Closes the last column ResultSet before the next index row reuses irs.
				irs.close();
				schema.addIndex(index);
			}	
		}
		finally 
		{
			if(irs  != null) {irs.close();}
			if(rs  != null) {rs.close();}
			// The function-based column statement is closed and cleared on exit, so each call to
			// getIndexes prepares it again when first needed.
			if(getFuncBasedIndexColumns != null)
			{
				getFuncBasedIndexColumns.close();
				getFuncBasedIndexColumns = null;
			}
		}
	}

	protected void getObjectTypes() throws SQLException
	{
		// Works in two passes. The first splits the ordered TYPE and TYPE BODY source lines into
		// text chunks, each stored in insertion order under a new ObjectType. The second rewrites
		// each chunk into an executable statement and adds a chunk to the schema only when its
		// name differs from the previous chunk's. A later MODIFY ATTRIBUTE chunk of the same name
		// patches the stored body of the last added type.
		writeLog("Getting Object Type Definitions...");
		ResultSet rs = null;
		String objTypeName = null;
		LinkedHashMap<ObjectType, String> typesMap = new LinkedHashMap<ObjectType, String>();
		String lastObjTypeName = null;
		String typeBody;
		StringBuilder lastTypeBody = new StringBuilder();
		String lastTypeCode = null;
		String typeCode;

		try 
		{
			getObjectTypes.setString(1, schema.getName());
			getObjectTypes.setString(2, schema.getName());
			rs = getObjectTypes.executeQuery();
			ObjectType objType = null;
			boolean isAlter = false;
			boolean isType = false;
			
			// populate the typesMap and handle splited ALTER TYPE commands
			while (rs.next())
			{
				objTypeName = rs.getString("name");
				typeBody = rs.getString("text");
				typeCode = rs.getString("typecode");
				
				// The first row only opens the first chunk, since there is nothing to close yet.
				if (lastObjTypeName == null)
				{
					lastTypeBody.append(typeBody);
					lastObjTypeName = objTypeName;
					lastTypeCode = typeCode;
					continue;
				}
				
				// Within the same name, a line normally extends the current chunk. It starts a new
				// chunk when it is an ALTER line, or when it is a TYPE or ALTER TYPE heading and
				// the previous check for this name found no ALTER. A change of name always starts
				// a new chunk and resets isAlter.
				if (objTypeName.equals(lastObjTypeName)) // current object type source is still being processed
				{
					// check that it is not new object type source in case of 2 different type with completely
					// different names, thus current object type are with another name, but equal to found one before
					isType = typeBody.toUpperCase().matches("\\s*(ALTER\\s+)?TYPE\\s+.*\\s*") && !isAlter;
					if (!isType)
					{
						isAlter = typeBody.toUpperCase().matches("\\s*ALTER\\s+.*\\s*");
					}
					// if everything is OK - it is not new object type source in case when it not alter of same type			
					if ((!isAlter) && (!isType))
					{
						lastTypeBody.append(typeBody);
						continue;
					}
				}
				else // no
				{
					isAlter = false;
				}
	
				// otherwise it is alter of same object type or new object type source, closing old one
				objType = new ObjectType(lastObjTypeName);
				objType.setDetails(schema, lastTypeCode);
				// save in to map
				typesMap.put(objType, lastTypeBody.toString());
				
				// save start of new object type source
				lastObjTypeName = objTypeName;
				lastTypeBody = new StringBuilder();
				lastTypeBody.append(typeBody);
				lastTypeCode = typeCode;
			} // while
			// Saves the last open chunk. With no rows, lastObjTypeName is still null and the map
			// stays empty.
			if (lastObjTypeName != null) 
			{
				// save in to map
				objType = new ObjectType(lastObjTypeName);
				objType.setDetails(schema, lastTypeCode);
				typesMap.put(objType, lastTypeBody.toString());
			}
			
			// prefix type sources starting with "TYPE" with "CREATE OR REPLACE"
			ObjectType lastObjType = null;
			objTypeName = null;
			for (Map.Entry<ObjectType, String> pair : typesMap.entrySet())
			{
				objType = pair.getKey();
				typeBody = pair.getValue();
				objTypeName = objType.getName();
				// verify that omitted type body starts with "CREATE OR REPLACE", if not add it
				if (typeBody.trim().toUpperCase().startsWith("TYPE "))
				{
					// traverse the upper-cased body, skipping strings in quotes and comments,
					// and drop a FORCE keyword found before the first '('
					final String typeBodyUpper = typeBody.toUpperCase();
					// Scans the upper-cased text up to the first opening parenthesis, using Parser
					// to skip double-quoted names, string literals and comments, and looks for a
					// standalone FORCE. The first such FORCE is cut from the original text at the
					// same index, and the scan stops. TYPE T_ADDR FORCE AS OBJECT ( becomes TYPE
					// T_ADDR  AS OBJECT (, with two spaces.
					final char tokens[] = typeBodyUpper.toCharArray();
					for (int i = 0; i < tokens.length; ++i)
					{
						switch (tokens[i])
						{
							case '\"':
								i = Parser.parseDoubleQuotes(tokens, i);
								break;
							case '\'':
								i = Parser.parseSingleQuotes(tokens, i, true);
								break;
							case '(':
								i = tokens.length; // stop scanning at the first '('
								break;
							case '-':
								i = Parser.parseLineComment(tokens, i);
								break;
							case '/':
								i = Parser.parseBlockComment(tokens, i);
								break;
							case 'F':
								// FORCE counts only when it is at the start or after whitespace,
								// and is followed by whitespace. Words such as FORCED or MYFORCE
								// are left alone.
								if (((i == 0) || Character.isWhitespace(tokens[i - 1]))
									&& (tokens.length > (i + 5))
									&& "FORCE".equals(typeBodyUpper.substring(i, i + 5))
									&& Character.isWhitespace(tokens[i + 5]))
								{
									// remove FORCE from typeBody
									typeBody = typeBody.substring(0, i) + typeBody.substring(i + 5);
									i = tokens.length; // stop scanning
								}
								break;
						}
					}
					// Every chunk that began with TYPE, including a TYPE BODY chunk, becomes a
					// CREATE OR REPLACE statement.
					typeBody = "CREATE OR REPLACE " + typeBody;
				}
				// For an all-upper-case type name, the quotes around it are dropped, so "T_ADDR"
				// becomes T_ADDR; mixed-case names keep their quotes. The replaceAll below is
				// case-sensitive, so int(10) becomes int while INT(10) stays.
				if (typeBody.contains("\"") && objTypeName.toUpperCase().equals(objTypeName))
				{
					typeBody = typeBody.replace("\"" + objTypeName + "\"", objTypeName);
				}
				
				// Remove the length from int attributes, e.g. int(10) becomes int.
				typeBody = typeBody.replaceAll("int\\([0-9]+\\)","int");
				
				// A chunk becomes a schema ObjectType only when its name differs from the previous
				// chunk's. A following chunk with the same name, such as an ALTER, is not added on
				// its own.
				if (lastObjType == null || lastObjType.getName().compareTo(objTypeName) != 0)
				{
					lastObjType =  objType;
					lastObjType.setBody(typeBody);
					schema.addObjectType(lastObjType);
				}

				// For "MODIFY ATTRIBUTE" case attribute length must be used
				if (typeBody.toUpperCase().contains("MODIFY ATTRIBUTE"))
				{
					// For ALTER TYPE T MODIFY ATTRIBUTE street VARCHAR2(60) CASCADE, attribute is
					// the text between ATTRIBUTE and CASCADE (or the end), here ' street
					// VARCHAR2(60) '. The part before its first parenthesis, followed by a digit
					// length, is replaced in the stored body. So street VARCHAR2(30) there becomes
					// street VARCHAR2(60).
					int index = typeBody.toUpperCase().indexOf("CASCADE");
					if (index == -1)
					{
						index = typeBody.length();
					}
					String attribute = typeBody.substring(typeBody.toUpperCase().indexOf("ATTRIBUTE") + "ATTRIBUTE".length(), index);
					
					String attributeWithOutLength = attribute.substring(0, attribute.indexOf("("));
					
					lastObjType.replaceBody(lastObjType.getBody().replaceFirst(attributeWithOutLength + "\\([0-9]+\\)", attribute));
				}
			}
		}
		finally 
		{
			if(rs != null){rs.close();}
		}
	}

	
	protected String getTablesObjectTypeNames() throws SQLException 
	{
		// Returns the column data types found by the type-name query as a SQL list of quoted
		// literals, ready for an IN clause: types T_ADDR and T_PHONE give 'T_ADDR','T_PHONE'. No
		// rows give an empty string, and a repeated type is repeated in the list.
		writeLog("Getting Tables Object Type Names...");
		ResultSet rs = null;
		StringBuilder sb = new StringBuilder();
		try 
		{
			getTablesObjectTypeNames.setString(1, schema.getName());
			getTablesObjectTypeNames.setString(2, schema.getName());
			rs =  getTablesObjectTypeNames.executeQuery();
			if(rs.next())
			{
				String objTypeName =  "'" + rs.getString("data_type") + "'";
				sb.append(objTypeName);
				while(rs.next())
				{
					objTypeName =  rs.getString("data_type") ;
					sb.append(",'").append(objTypeName).append("'");
				}
			}		
		}
		finally 
		{
			if(rs != null){rs.close();}
		}

        return  sb.toString();
	}
	/**
	 * Return true if database supports synonyms
	 */
	public boolean supportsSynonyms() 
	{
		return false;
	}
	
	public String getVersion() throws SQLException
	{
		return "";
	}

	/**
	 * This check is intended to see the case of the database object. If 
	 * the object is not uppercase or contains non-alpha characters, it 
	 * must be case-sensitive in Postgres. An upper-case only name with all 
	 * alpha characters can be compared without quotes, so this is ok.
	 * 
	 * @return
	 */
	public boolean isCaseSensitive(String identifierName)
	{
		// When the toolkit's isUseOraCase mode is on, every name counts as case-sensitive and is
		// quoted everywhere. A null name counts as not case-sensitive. A name with any lower-case
		// letter, such as Emp, or one that is not a valid Oracle identifier returns true. An
		// all-upper-case valid Oracle identifier returns true only if it fails
		// isValidEDBIdentifier, when escapeKeywords is set, or hasValidEDBIdentifierPattern
		// otherwise.
		if (MigrationToolkit.isUseOraCase())
		{
			return true;
		}
		
		if (identifierName == null)
		{
			return false;
		}
		
		
		if (identifierName.equals(identifierName.toUpperCase()))
		{
			if (Utility.isValidOracleIdentifier(identifierName))
			{
				return !(MigrationToolkit.escapeKeywords ? Utility.isValidEDBIdentifier(identifierName)
																: Utility.hasValidEDBIdentifierPattern(identifierName));
			}
		}
		
		// contains lower case or special chars eg '@'
		return true;
	}

	/**
	 * Runs a script on dbConn as separate statements, split at SQL_STATEMENT_DELIMITER and
	 * executed in order through one Statement. An empty string does nothing, and sql must not be
	 * null. The first SQLException stops the remaining pieces and is rethrown wrapped in
	 * MTKException. An error while closing the Statement is ignored.
	 */
	public void executeScript(String sql) throws MTKException
	{
		Statement stmt = null;
		String[] arrSQL = null;
		
		try
		{
			if (sql.compareTo("") != 0)
			{
				stmt = this.dbConn.createStatement();
				arrSQL = sql.split(SQL_STATEMENT_DELIMITER);
	    		for(String strSQL : arrSQL)
	    		{
	    			// execute each statement separately
					stmt.execute(strSQL);
				}
			}
		}
		catch (SQLException se )
		{
			throw new MTKException(se);
		}
		finally
		{
			if (stmt != null)
			{
				try { stmt.close(); } catch ( SQLException se ) { }
			}
		}
	}
	
	/**
	 * Uses the shared schema's constraint list as scratch space. The list is cleared, filled for
	 * this one table through the inherited getConstraints with a single quoted literal such as
	 * 'EMP', used to build the DDL, and cleared again in finally. Constraints gathered earlier
	 * therefore do not survive the call. Each constraint is disabled with CASCADE, which also
	 * disables constraints that depend on it.
	 */
	public void disableTableConsts( Table table) throws MTKException
	{
		try
		{	
			this.schema.clearConstraintsList();

			// The table's Oracle-compatible name is unquoted for the dictionary lookup, and quotes
			// are re-added below only for the DDL when isCaseSensitive says so. For table Emp the
			// statement reads ALTER TABLE "Emp" DISABLE CONSTRAINT ... CASCADE.
			String tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
			this.getConstraints("'" + tableName + "'");
			
			Constraint constraint = null;
			String constName, strSQL;
			
			if (isCaseSensitive(tableName))
			{
				tableName = "\"" + tableName + "\"";
			}

			for (int i = 0; i < this.schema.getConstraints().size(); i ++)
			{
				constraint = this.schema.getConstraints().get(i);
				constName = constraint.getName();
				if(isCaseSensitive(constName))
					constName = "\"" + constName + "\"";
				strSQL = "ALTER TABLE " + tableName + " DISABLE CONSTRAINT " + constName + " CASCADE";
				
				this.executeScript(strSQL);
			}
		}
		catch(SQLException se)
		{
			throw new MTKException(se);
		}
		finally
		{
			this.schema.clearConstraintsList();
		}
	}
	
	/**
	 * Follows the same scratch-list pattern as disableTableConsts, using the schema's index list,
	 * and marks each index found for the table UNUSABLE. Names already quoted by getIndexes are
	 * recognised by their leading quote and not quoted twice. So "MyIdx" stays as it is, while a
	 * case-sensitive bare name gains quotes.
	 */
	public void disableTableIndexesDefs(Table table) throws MTKException
	{
		try
		{
			this.schema.clearIndexesList();

			String tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
			this.getIndexes("'" + tableName + "'");
			
			Index index = null;
			String indexName, strSQL;
			
			if (isCaseSensitive(tableName))
			{
				tableName = "\"" + tableName + "\"";
			}

			for (int i = 0; i < this.schema.getIndexes().size(); i ++)
			{
				index = this.schema.getIndexes().get(i);
				indexName = index.getName(); // getIndexes already quoted a case-sensitive or non-simple name
				if(isCaseSensitive(indexName) && !indexName.startsWith("\""))
					indexName = "\"" + indexName + "\"";
				strSQL = "ALTER INDEX " + indexName + " UNUSABLE";
				
				this.executeScript(strSQL);
			}
		}
		catch(SQLException se)
		{
			throw new MTKException(se);
		}
		finally
		{
			this.schema.clearIndexesList();
		}		
	}
	
	/**
	 * Disable the constraints and  indexes for the given table
	 * 
	 * @param table
	 * @throws MTKException
	 */
	public void disableTableConstsAndIndexes( Table table) throws MTKException
	{
		// Disable the constraint first
		this.disableTableConsts(table);
		
		// Disable the indexes definitions 
		this.disableTableIndexesDefs(table);
	}	
	
	/**
	 * Mirror of disableTableConsts. Each constraint of the table is re-enabled with ENABLE
	 * CONSTRAINT, without CASCADE, and the shared constraint list is cleared before and after.
	 */
	public void enableTableConsts( Table table) throws MTKException
	{
		try
		{	
			this.schema.clearConstraintsList();

			String tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
			this.getConstraints("'" + tableName + "'");
			
			Constraint constraint = null;
			String constName, strSQL;
			
			if (isCaseSensitive(tableName))
			{
				tableName = "\"" + tableName + "\"";
			}

			for (int i = 0; i < this.schema.getConstraints().size(); i ++)
			{
				constraint = this.schema.getConstraints().get(i);
				constName = constraint.getName();
				if(isCaseSensitive(constName))
					constName = "\"" + constName + "\"";
				
				strSQL = "ALTER TABLE " + tableName + " ENABLE CONSTRAINT " + constName;
				
				this.executeScript(strSQL);
			}
		}
		catch(SQLException se)
		{
			throw new MTKException(se);
		}
		finally
		{
			this.schema.clearConstraintsList();
		}
	}
	
	/**
	 * Mirror of disableTableIndexesDefs. Each index of the table is rebuilt with ALTER INDEX ...
	 * REBUILD, which makes an UNUSABLE index usable again.
	 */
	public void enableTableIndexesDefs(Table table) throws MTKException
	{
		try
		{
			this.schema.clearIndexesList();

			String tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
			this.getIndexes("'" + tableName + "'");
			
			Index index = null;
			String indexName, strSQL;
			
			if (isCaseSensitive(tableName))
			{
				tableName = "\"" + tableName + "\"";
			}

			for (int i = 0; i < this.schema.getIndexes().size(); i ++)
			{
				index = this.schema.getIndexes().get(i);
				indexName = index.getName(); // getIndexes already quoted a case-sensitive or non-simple name
				if(isCaseSensitive(indexName) && !indexName.startsWith("\""))
					indexName = "\"" + indexName + "\"";
				strSQL = "ALTER INDEX " + indexName + " REBUILD";
				
				this.executeScript(strSQL);
			}
		}
		catch(SQLException se)
		{
			throw new MTKException(se);
		}
		finally
		{
			this.schema.clearIndexesList();
		}		
	}
	
	/**
	 * Enable the constraints and  indexes for the given table
	 * 
	 * @param table
	 * @throws MTKException
	 */
	public void enableTableConstsAndIndexes( Table table) throws MTKException
	{
		// Enable the constraint first
		this.enableTableConsts(table);
		
		// Enable the indexes definitions 
		this.enableTableIndexesDefs(table);
	}	

	/**
	 * Drops the table's constraints, except foreign keys (type R, in either case) and any whose
	 * search condition contains IS NOT NULL. A check such as SAL > 0 is dropped and sets the
	 * table's hasCheckConst flag. "EMPNO" IS NOT NULL is kept, and because the test is a substring
	 * match, so is COMM IS NOT NULL OR SAL > 0.
	 */
	protected void dropTableConsts(Table table) throws MTKException
	{
		try
		{	
			this.schema.clearConstraintsList();

			String tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
			this.getConstraints("'" + tableName + "'");
			
			Constraint constraint = null;
			String constName, strSQL;
			
			if (isCaseSensitive(tableName))
			{
				tableName = "\"" + tableName + "\"";
			}

			for (int i = 0; i < this.schema.getConstraints().size(); i ++)
			{
				constraint = this.schema.getConstraints().get(i);
				// foreign keys and NOT NULL checks are kept
				if (constraint.getType() != 'R' && constraint.getType() != 'r'
					&& (constraint.getSearchCondition() == null
						|| !constraint.getSearchCondition().contains("IS NOT NULL")))
				{
					constName = constraint.getName();
					if(isCaseSensitive(constName))
						constName = "\"" + constName + "\"";
					if (constraint.getType() == 'C')
						table.setHasCheckConst(true);
					strSQL = "ALTER TABLE " + tableName + " DROP CONSTRAINT " + constName;
					
					this.executeScript(strSQL);
				}
			}
		}
		catch(SQLException se)
		{
			throw new MTKException(se);
		}
		finally
		{
			this.schema.clearConstraintsList();
		}
	}
	
	/**
	 * Drops each index found for the table with DROP INDEX, quoting names by the same rule as
	 * disableTableIndexesDefs. The schema's index list is cleared before and after.
	 */
	protected void dropTableIndexesDefs(Table table) throws MTKException
	{
		try
		{
			this.schema.clearIndexesList();

			String tableName = Utility.removeEnclosingQuotes(table.getORACompatibleName());
			this.getIndexes("'" + tableName + "'");
			
			Index index = null;
			String indexName, strSQL;
			
			if (isCaseSensitive(tableName))
			{
				tableName = "\"" + tableName + "\"";
			}

			for (int i = 0; i < this.schema.getIndexes().size(); i ++)
			{
				index = this.schema.getIndexes().get(i);
				indexName = index.getName(); // getIndexes already quoted a case-sensitive or non-simple name
				if(isCaseSensitive(indexName) && !indexName.startsWith("\""))
					indexName = "\"" + indexName + "\"";
				strSQL = "DROP INDEX " + indexName;
				
				this.executeScript(strSQL);
			}
		}
		catch(SQLException se)
		{
			throw new MTKException(se);
		}
		finally
		{
			this.schema.clearIndexesList();
		}		
	}
	
	/**
	 * Drop the constraints and  indexes for the given table
	 * 
	 * @param sourceDBType
	 * @param table
	 * @throws MTKException
	 */
	public void dropTableConstsAndIndexes(MTKConstants.DATABASE_TYPE sourceDBType, Table table) throws MTKException
	{
		// Constraints are dropped before indexes; if this first step throws, the indexes are left
		// in place.
		this.dropTableConsts(table);
		
		this.dropTableIndexesDefs(table);
	}

	public String[] getSchemas() throws SQLException 
	{
		// Built-in and sample accounts are left out of the schema list. The literal is pasted into
		// the NOT IN clause, so each entry must stay a quoted, comma-separated value.
		String excludes =
			    "'ANONYMOUS','APEX_PUBLIC_USER','APEX_030200','APEX_040000','APPQOSSYS'," +
			    "'BI','CTXSYS','DMSYS','DBSNMP','DIP','DMSYS','DVSYS','EXFSYS','FLOWS_FILES','FLOWS_020100'," +
			    "'HR','IX','LBACSYS','MDDATA','MDSYS','MGMT_VIEW','OE','OLAPSYS','ORDPLUGINS','ORDSYS','ORDDATA'," +
			    "'OUTLN','ORACLE_OCM','OWBSYS','OWBYSS_AUDIT','PM','RMAN'," +
			    "'SCOTT','SH','SI_INFORMTN_SCHEMA','SPATIAL_CSW_ADMIN_USR','SPATIAL_WFS_ADMIN_USR'," +
			    "'SYS','SYSTEM','SYSMAN'," +
			    "'TSMSYS'," +
			    "'WKPROXY','WKSYS','WK_TEST','WMSYS'," +
			    "'XDB','XS$NULL'";		
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			// A plain Statement is enough because the query has no parameters. Results are sorted
			// by user name, and close errors in finally are ignored.
			stmt = this.conn.getConnection().createStatement();
			rs = stmt.executeQuery("select username from all_users where username not in (" + excludes + ") order by username");
			ArrayList<String> list = new ArrayList<String>();
			while (rs.next())
			{
				list.add(rs.getString(1));
			}
			return list.toArray(new String[0]);
		}
		finally {
			try {
				if(rs != null){rs.close();}
				if(stmt != null){stmt.close();}
				} catch(SQLException e){}
		}
	}	
	
	protected void initDBLinkStatement() throws SQLException 
	{		
		// No placeholders and no owner filter, so every link visible to the connection is read.
		// The statement is prepared on the inherited dbConn rather than through conn.
		getDBLinksStr =
			"select owner, db_link, username,host from all_db_links";

		getDBLinks = dbConn.prepareStatement(getDBLinksStr);
	}
	
	protected void getDBLinks() throws SQLException
	{
		// Copies the owner, link name, user name and host of every row into a DBLink; nothing here
		// limits links to the migrated schema.
		writeLog("Getting DBLinks Definitions");
		
		ResultSet rs = null;
		DBLink dbLink = null;
		
		try 
		{
			rs = getDBLinks.executeQuery();
			while (rs.next())
			{
				dbLink = new DBLink();
				dbLink.setOwner(rs.getString("owner"));
				dbLink.setName(rs.getString("db_link"));
				dbLink.setUserName(rs.getString("username"));
				dbLink.setHost(rs.getString("host"));
				schema.addDBLink(dbLink);
			}
		} 
		finally 
		{
			if(rs != null){rs.close();}
		}
	}
	
	/**
	 * For each role from the role query, records whether a password is required and whether the
	 * role holds DBA. password_required YES, in any case, gives true, any other non-null value
	 * gives false, and null leaves the Role's default. userPrivQuery excludes many built-in roles
	 * but not DBA, so a role granted DBA shows up in its result.
	 */
	protected void getRoles() throws SQLException 
	{
		writeLog("Getting Roles Definitions...");
		ResultSet rs = null;
		PreparedStatement psUserPrivs  = null;
		ResultSet rsUserPrivs  = null;
		try {
			psUserPrivs = conn.getConnection().prepareStatement(this.userPrivQuery);
			rs = getRoles.executeQuery();
			Role role = null;			
			while (rs.next())
			{
				role = new Role();
				String roleName = rs.getString("role"); 
				role.setRoleName(roleName);
				String passwordRequired = rs.getString("password_required");
				if(passwordRequired != null)
				{
					if(passwordRequired.equalsIgnoreCase("yes")) 
					{
						role.setPasswordRequired(true);
					}
					else
					{
						role.setPasswordRequired(false);
					}	
				}
				
				psUserPrivs.setString(1, roleName);
				// Under JDBC, executing the same PreparedStatement again closes the previous
				// role's ResultSet, and the finally block closes the last one.
				rsUserPrivs = psUserPrivs.executeQuery();
				
				while(rsUserPrivs.next())
				{
					String grantedRole = rsUserPrivs.getString("granted_role");
					if(grantedRole.trim().equalsIgnoreCase("dba"))
					{
						role.setDba(true);
					} 
				}
				//Add the role to portable scheme for further migration
				schema.addRole(role);
			}
		} 
		finally 
		{
			if(rs != null){rs.close();};
			if(rsUserPrivs != null){rsUserPrivs.close();};
			if(psUserPrivs != null){psUserPrivs.close();};
		}		
	}	
	
	/**
	 * Excludes built-in roles from dba_roles. An optional list is appended as a further AND
	 * condition. The statement takes no parameters, so getRoles runs it as prepared.
	 */
	protected void initRoleStatement(String commaSepRoleNames) throws SQLException 
	{
		
		getRolesStr =
					"select role, password_required from dba_roles where role not in ('DBA','CONNECT','RESOURCE','CTXAPP', "
					+"'OEM_ADVISOR','OEM_MONITOR','PLUSTRACE','SCHEDULER_ADMIN', "
					+"'AQ_ADMINISTRATOR_ROLE','AQ_USER_ROLE','AUTHENTICATEDUSER', "
					+"'DELETE_CATALOG_ROLE','EXECUTE_CATALOG_ROLE','HS_ADMIN_ROLE', 'EJBCLIENT',"
					+"'EXP_FULL_DATABASE','GATHER_SYSTEM_STATISTICS','GLOBAL_AQ_USER_ROLE','IMP_FULL_DATABASE', "
					+"'JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY', "
					+"'LOGSTDBY_ADMINISTRATOR','MGMT_USER','OLAP_DBA','OLAP_USER','RECOVERY_CATALOG_OWNER','XDBADMIN', "
					+"'SELECT_CATALOG_ROLE','WM_ADMIN_ROLE','XDBWEBSERVICES')";
	
		if (commaSepRoleNames != null)
		{
			getRolesStr += " AND role in (" + commaSepRoleNames +")";
		}
		
		getRoles = conn.getConnection().prepareStatement(getRolesStr);
	}
	
	/**
	 * Builds a User per row with name and profile. It then runs userPrivQuery for that user and
	 * sets the DBA flag when DBA is among the granted roles (trimmed, ignoring case). Each
	 * privilege ResultSet is closed before the next user, and the extra statement is closed in
	 * finally.
	 */
	protected void getUsers() throws SQLException 
	{
		writeLog("Getting Users Definitions...");
		
		ResultSet rs = null;
		
		PreparedStatement user_privilages  = null;
		ResultSet rs_priv = null ;
		
		try 
		{
			user_privilages = conn.getConnection().prepareStatement(this.userPrivQuery);
			
			rs = getUsers.executeQuery();
			User user = null;	
			while (rs.next())
			{				
				user = new User();
				String username = rs.getString("username"); 
				user.setName(username);
				
				String profile = rs.getString("profile");
				user.setProfile(profile);
								
				user_privilages.setString(1, username); // username
				rs_priv = user_privilages.executeQuery();
				
				while(rs_priv.next())
				{
					String grantedRole = rs_priv.getString("granted_role");
					if(grantedRole.trim().equalsIgnoreCase("dba"))
					{
						user.setDba(true);
					} 
				}
				rs_priv.close();
				//Add the user to portable scheme for further migration
				schema.addUser(user);
			}
		} 
		finally 
		{
			if(rs != null)
			{
				rs.close();
			}
			if(rs_priv != null)
			{
				rs_priv.close();
			}
			if(user_privilages != null)
			{
				 user_privilages.close();
			}
		}
	}
	
	/**
	 * Joins dba_users to dba_profiles on the profile and restricts the resource to
	 * PASSWORD_LIFE_TIME. This gives one row per user, with the profile name in column 3, which
	 * addUserReferencedProfileNames reads. Built-in accounts and names starting with FLOWS are
	 * excluded, and a user list is upper-cased before it is pasted in.
	 */
	protected void initUserStatement(String commaSepUserNames) throws SQLException
	{
		getUsersStr =	
					"select u.username,u.account_status,p.profile, p.resource_name,p.limit" 
					+" from dba_users u, dba_profiles p" 
					+" where" 
					+" UPPER(username) not in" 
					+" ('BI','DIP','IX','OE','PM','EXFSYS','SYS','SYSTEM','OUTLN'," 
					+" 'MDSYS','CTXSYS','XDB','ANONYMOUS','REPADMIN', 'DBSNMP',"
					+"'LBACSYS','MDDATA','MGMT_VIEW','OLAPSYS','ORDSYS','ORDPLUGINS', 'OWBSYS'," 
					+"'JAVAUSERPRIV','JAVAIDPRIV','JAVASYSPRIV','JAVADEBUGPRIV','JAVA_ADMIN','JAVA_DEPLOY'," 
					+" 'TIMESERIES_DEVELOPER','TIMESERIES_DBA','SNMPAGENT','OSE$HTTP$ADMIN'," 
					+" 'AURORA$ORB$UNAUTHENTICATED','MTSSYS','AURORA$JIS$UTILITY$','SH',"
					+"'TSMSYS','PUBLIC'," 
					+"  'DMSYS','SI_INFORMTN_SCHEMA','SYSMAN',"
					+"'WK_TEST','WKSYS','WKPROXY','WMSYS')" 
							
					+" and username not like 'FLOWS%'" 
					+" and p.profile = u.profile" 
					+" and resource_name ='PASSWORD_LIFE_TIME'";
				
			if (commaSepUserNames != null)
			{
				getUsersStr += " AND u.username in (" + commaSepUserNames.toUpperCase() +")";
			}
			getUsers = conn.getConnection().prepareStatement(getUsersStr);
	}

	/**
	 * Reads every password resource row of the selected profiles and groups consecutive rows into
	 * Profile objects. It then reports requested profiles that were not found, and password verify
	 * functions that are not among the schema's functions. If a previous call has already closed
	 * getProfiles, it is prepared again from getProfilesStr.
	 */
	protected void getProfileResources() throws SQLException
	{
		writeLog("Getting Profile Resource Definitions...");

		ResultSet rs = null;

		// To store all functions used as profile password verify functions
		List<String> functionList = new ArrayList<String>();

		try
		{
			if (getProfiles == null) 
			{
				getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
			}
			
			// List containing information about the profile resources
			List<ProfileResource> resources = 
				new ArrayList<ProfileResource>();

			// Populate all the ProfileResource entries and possible password verify functions
			rs = getProfiles.executeQuery();
			// Rows arrive ordered by profile and resource name, and the grouping loop below relies
			// on that: a new Profile starts only when the name changes.
			while (rs.next()) 
			{
				ProfileResource resource = new ProfileResource();
				resource.setProfile(rs.getString("profile"));
				// resource_type is always "PASSWORD" (the query asks for no other)
				resource.setResourceType(rs.getString("resource_type"));
				String resourceName = rs.getString("resource_name");
				resource.setResourceName(resourceName);
				String limit = rs.getString("limit");
				resource.setLimit(limit);
				
				// Each resource is kept for grouping below. A PASSWORD_VERIFY_FUNCTION limit other
				// than DEFAULT or NULL names a function, and each distinct name is remembered
				// once, so two profiles both using VERIFY_FN add it a single time.
				resources.add(resource);
				
	    		/*
	    		 *  Any function used as profile password verify function needs to be 
				 *  explicitly migrated by the users
	    		 */
				if (("PASSWORD_VERIFY_FUNCTION".equalsIgnoreCase(resourceName)) &&
					(!"DEFAULT".equalsIgnoreCase(limit)) &&
					(!"NULL".equalsIgnoreCase(limit)) &&
					(!functionList.contains(limit)))
				{
					// remember this function for future
					functionList.add(limit);
				}
			}
			
			// close the ResultSet and free the PreparedStatement
			rs.close();
			rs = null;
			
			// The statement is closed and nulled right after reading, so a later call prepares it
			// again from getProfilesStr. The finally block does the same on the failure path.
			getProfiles.close();
			getProfiles = null;
					
			// Process the list to populate the profiles
			Profile profile = null;
			// List containing actual profiles names populated
			List<String> actualProfiles = new ArrayList<String>(); 
			for (ProfileResource resource : resources)
			{
				String profileName = resource.getProfile();
				actualProfiles.add(profileName);

				// Profile names are compared ignoring case. Rows for APP_P, APP_P, DEV_P yield two
				// profiles, the first holding two resources.
				if ((profile == null)
					|| (!profileName.equalsIgnoreCase(profile.getProfileName())))
				{

					profile = new Profile();
					profile.setProfileName(profileName);

					// add new profile
					schema.addProfile(profile);
				}

				// process the resource as it is from the same profile
				profile.addResource(resource);
			}
			
			// Tell user about profiles specified by the user which are not actually migrated.
			// This means that some or all of the profiles specified are not populated
			if(this.savedProfileList != null)
			{
				// Replace any quotes for the list since it is used further as key
				String candidates = this.savedProfileList.replace("'", "").toUpperCase();
				// Extract the profiles names into array after splitting on comma as separator
				String[] requestedProfiles = candidates.split(",");

				// savedProfileList, for example 'APP_P','dev', is stripped of quotes, upper-cased
				// to APP_P,DEV and split on commas. Each name not found among the read profiles
				// and not in excludedProfiles is reported as not migratable.
				for(String profileName : requestedProfiles)
				{
					// Skip any excluded profiles and tell about other profiles to be ignored
					if(!actualProfiles.contains(profileName) && !isExcludedProfile(profileName))
					{
						String[] rbParameters = { profileName };
						System.out.println(ErrorCodes.getMessage(
								ErrorCodes.Code.ERR_UNKNOWN_PROFILE_CANNNOT_BE_MIGRATED,
								  rbParameters, true));
					}
				}
			}

			/*
			 * Any function used as profile password verify function needs to be 
			 * explicitly migrated by the users
			 */
			if (functionList.size() > 0)
			{
				// Functions already in the schema's function list are not reported. Each remaining
				// name is reported once through addVerifyFunctions, which receives the schema's
				// first profile.
				List<String> migratedFunctions = null;
				FunctionList fl = this.schema.getFunctions();
								
				if (fl != null) 
				{
					migratedFunctions = fl.getFunctionNames();
				}
				else
				{
					migratedFunctions = new ArrayList<String>();
				}
								
				// Prepare the list of required functions, if any
				List<String> requiredFunctions = new ArrayList<String>(functionList.size());
				
				for (String name : functionList)
				{
					// the function is not migrated/planned for migration
					if (!migratedFunctions.contains(name))
					{
						requiredFunctions.add(name);
						migratedFunctions.add(name);
					}
				}
				
				// Add to first profile from schema
				if (requiredFunctions.size() > 0)
				{
					ProfileList profiles = this.schema.getProfiles();
					Profile firstProfile = profiles.get(0);
					this.addVerifyFunctions(firstProfile, requiredFunctions);
				}
			}
		} 
		finally
		{
			if (rs != null)
			{
				rs.close();
			}

			if ( getProfiles != null)
			{
				getProfiles.close();
				getProfiles = null;
			}
		}
	}

	/**
	 * Show a warning to users about the profile password verify functions being
	 * required to be explicitly migrated.
	 * @param profile
	 * @param functionNames
	 */
	@SuppressWarnings("unused")
	private void addVerifyFunctions(Profile profile, List<String> functionNames)
			throws SQLException 
	{
		// Prints one warning per function name to standard output and writes the same text to the
		// log.
		for (String functionName : functionNames)
		{
			String[] rbParameters = { functionName };
			String warning = ErrorCodes.getMessage(
						ErrorCodes.Code.WRN_PROFILE_PASSWORD_VERIFY_FUNCTION_MUST_BE_EXPLICITLY_MIGRATED,
						rbParameters, true);
			System.out.println(warning);
			// write the warning to the log file, if any
			writeLog(warning);
		}
	}

	/**
	 * Holds the profile filter last applied by initProfileStatement, or null when none was
	 * applied. getProfileResources uses it to report requested profiles that were not read.
	 */
	private String savedProfileList = null;

	/**
	 * List of profiles excluded from migration.
	 * 
	 * NB - an entry has to be added to this list to be excluded.
	 */
	final String excludedProfiles = "'DEFAULT','MONITORING_PROFILE'";
	
	protected void initProfileStatement(String commaSepProfileNames, String migratedSchemaName) throws SQLException 
	{
		// defaultUser must be set before addUserReferencedProfileNames runs, because that method
		// adds this user's profile. Unless all profiles are imported, the caller's list is
		// replaced by the configured profile names plus the profiles of the users being migrated.
		this.defaultUser = migratedSchemaName;
		this.getProfilesStr =
			"select profile, resource_type, resource_name," +
			" limit from dba_profiles where resource_type = 'PASSWORD'";
		/*
		 * If profile import is true, import all profiles, 
		 * else import user's profile only
		 */
		if (!MigrationToolkit.getInstance().isImportAllProfiles())
		{
			commaSepProfileNames = addUserReferencedProfileNames(); 
		}		
		
		if (commaSepProfileNames != null)
		{
			this.getProfilesStr += " AND profile in (" + commaSepProfileNames.toUpperCase() + ")";
			this.savedProfileList = commaSepProfileNames;
		}
		else
		{
			this.savedProfileList = null;
		}
		// DEFAULT and MONITORING_PROFILE are always excluded, whether or not a list was given. The
		// ordering by profile and resource_name is what the grouping in getProfileResources needs.
		this.getProfilesStr += " AND profile not in (" + this.excludedProfiles.toUpperCase() + ")";
		this.getProfilesStr += " order by profile, resource_name";
		
		this.getProfiles = conn.getConnection().prepareStatement(getProfilesStr);
	}
	
	private String addUserReferencedProfileNames()
	{
		// Collects the profile names to migrate: the configured names, upper-cased, plus the
		// profile of each configured user and of defaultUser. Returns them as a quoted
		// comma-separated list. Returns null when none were found, which leaves the profile query
		// unfiltered apart from the excluded profiles.
		MigrationToolkit mtk = MigrationToolkit.getInstance();
		List<String> profileNames = new ArrayList<String>();
		
		String[] profileNamesArray = mtk.getProfileNames();
		
		if (profileNamesArray != null)
		{
			Collections.addAll(profileNames, profileNamesArray);
		}
		
		for (int idx = 0; idx < profileNames.size(); idx++)
		{
			profileNames.set(idx,profileNames.get(idx).toUpperCase());
		}
		
		ResultSet rs = null;
		try
		{
			String[] userNamesArray = mtk.getUserNames();
			// defaultUser is appended to the user list unless the upper-cased list already
			// contains it; with no configured users, the list is just defaultUser.
			if (this.defaultUser != null)
			{
				if (userNamesArray != null)
				{
					// upper-case the names so the default user can be looked up
					for(int i =0; i < userNamesArray.length; i++)
					{
						userNamesArray[i] = userNamesArray[i].toUpperCase();
					}
					
					List<String> userNames = new ArrayList<String>(userNamesArray.length + 1);
					Collections.addAll(userNames, userNamesArray);
					if ((userNames.contains(this.defaultUser.toUpperCase())) == false)
					{
						userNames.add(this.defaultUser);
						userNamesArray = userNames.toArray(new String[0]);
					}
				}
				else
				{
					userNamesArray = new String[]{ this.defaultUser };
				}
				
			}
			// Running the user query here replaces the getUsers statement field as a side effect.
			// getUsers later runs with this list unless initUserStatement is called again.
			this.initUserStatement(mtk.getCommaSepObjectNames(userNamesArray));
			rs = this.getUsers.executeQuery();
			while (rs.next())
			{
				// profile name -- rs.getString(3)
				String profileName = rs.getString(3);
				if ((profileName != null) 
				    && (profileNames.contains(profileName) == false))
				{
					profileNames.add(profileName);
				}
			}
		}
		catch (SQLException e)
		{
			// A query failure is printed and not rethrown, and the profile names collected up to
			// that point are still returned.
			e.printStackTrace();
		}
		finally
		{
			if(rs != null)
			{
				try { rs.close(); } catch (SQLException e) { }
			}
		}
		
		if(profileNames.size() < 1)
		{
			return null;
		}
		return mtk.getCommaSepObjectNames(profileNames.toArray(new String[0]));
	}
	
	/**
	 * Check if the profile is excluded from migration
	 * 
	 * @param profileName
	 */
	private boolean isExcludedProfile(String profileName) 
	{
		// Matches with the quotes included, so default finds 'DEFAULT' and is excluded, while
		// FAULT does not match inside it.
		return (this.excludedProfiles.toUpperCase().contains("'" + profileName.toUpperCase()+ "'"));
	}

	protected void initGrantStatement(String commaSepUserNames) throws SQLException 
	{
		// The first half reads object privileges of the listed kinds, labelled OBJECT, leaving out
		// system grantees and system or FLOWS owners. The second half reads role grants from
		// sys.dba_role_privs, labelled ROLE, with null object columns, leaving out system grantees
		// and roles. The optional grantee list is appended to each half, and UNION removes
		// duplicate rows before sorting by grantee.
		getGrantsStr =
			"select GRANTEE ,OWNER,TABLE_NAME OBJECT_NAME,GRANTOR,PRIVILEGE,GRANTABLE,HIERARCHY, 'OBJECT' ROLE_TYPE from dba_tab_privs " +
			" where grantee NOT IN (" + this.SYS_ROLES_PRIVS + ")" +
			" and privilege in ('SELECT','INSERT','UPDATE','DELETE','REFERENCES','ALL','EXECUTE') "+
			" and owner not in ('SYSMAN','OLAPSYS','WMSYS','EXFSYS','DMSYS','ORDSYS','SYS','SYSTEM','FLOWS_FILES','MDSYS','OMWB','OMWB_EMULATION','CTXSYS','XDB') "+
			" and owner not like 'FLOWS%' ";
			
			if (commaSepUserNames != null)
			{
				getGrantsStr += " AND grantee in (" + commaSepUserNames +")";
			}
			
			getGrantsStr += " UNION SELECT GRANTEE, null OWNER, GRANTED_ROLE OBJECT_NAME,null GRANTOR , null PRIVILEGE, null GRANTABLE, null HIERARCHY, 'ROLE' ROLE_TYPE "+
			" from sys.dba_role_privs WHERE grantee NOT IN (" + SYS_ROLES_PRIVS + ") AND granted_role NOT IN (" + this.SYS_ROLES_PRIVS + ")" ;
	
			if (commaSepUserNames != null)
			{
				getGrantsStr += " AND grantee in (" + commaSepUserNames +")";
			}
			getGrantsStr += " order by grantee ";
			
			
		getGrants = conn.getConnection().prepareStatement(getGrantsStr);
	}
	
	/**
	 * Creates a Grant per row. ROLE rows get the ROLE privilege type plus grantee and role name
	 * only. OBJECT rows also get owner, grantor, privilege and a grantable flag. The statement has
	 * no placeholders and must be prepared by initGrantStatement first.
	 */
	protected void getGrants() throws SQLException 
	{		
		writeLog("Getting Grants Definitions...");
		ResultSet rs = null;
		try 
		{
			
			rs = getGrants.executeQuery();
			Grant grant = null;	
			while (rs.next())
			{	
				grant = new Grant();
				grant.setGrantee(rs.getString("GRANTEE"));
				grant.setObjectName(rs.getString("OBJECT_NAME"));
				
				if(rs.getString("ROLE_TYPE").equalsIgnoreCase("ROLE"))
				{
					grant.setPrivilegeType(Grant.PRIV_TYPE.ROLE);
				}
				
				if(rs.getString("ROLE_TYPE").equalsIgnoreCase("OBJECT"))
				{
					// Only OBJECT rows read GRANTABLE; ROLE rows carry null there. YES in any case
					// gives true.
					grant.setGrantable(rs.getString("GRANTABLE").equalsIgnoreCase("yes"));
					grant.setOwner(rs.getString("OWNER"));
					grant.setGrantor(rs.getString("GRANTOR"));
					grant.setPrivilege(rs.getString("PRIVILEGE"));
				}
				
				schema.addGrant(grant);
			}
		} 
		finally 
		{
			if(rs != null){rs.close();}
		}
	}	

	/**
	 * This method and each of the following overrides throw UnsupportedOperationException. A
	 * caller that reaches any of them fails at once instead of getting a default value.
	 */
	public int getDBServerMajorVersion()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public int getDBServerMinorVersion()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void initRulesStatement(String commaSepRuleNames) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void getRules() throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void initGroupsStatement(String commaSepGroupNames) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void getGroups() throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public String getDatabaseName()
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void initDomainsStatement(String commaSepDomainNames) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void getDomains() throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void initCustomDataTypesStatement(String commaSepTypes) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void getCustomDataTypes() throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected void loadTablePrivileges(String commSepTableNames) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	protected void setShadowTableTriggersStateImpl(Table table, boolean enable)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	protected DataTypeList getCustomDataTypesBySchemaName(String schemaName) throws SQLException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	/**
	 * This method converts case-sensitive, no-simple identifiers to uppercase.
	 * case-sensitive, simple identifiers are basically case-sensitive keywords and these are converted
	 * to the double-quoted only.
	 * @param query
	 * @return
	 */
	protected String convertIdentifiersToOraCase(String query)
	{
		// return early if the string is null or empty
		if ((query == null) || (query.length() == 0))
		{
			return query;
		}
		
		// check and store condition where standard conforming strings should be used
		boolean standardConformingStrings = true;
		
		// Rebuilds the text token by token, with j marking the start of the pending word and i the
		// current character. Quoted names, string literals and comments are copied unchanged up to
		// the end index returned by Parser. Whitespace and punctuation end the pending word, and
		// processWord upper-cases each word and quotes it unless it is a reserved word. If SELECT
		// and FROM are reserved, select ename from emp becomes SELECT "ENAME" FROM "EMP".
		final char tokens[] = query.toCharArray();
		final StringBuilder sb = new StringBuilder();
		
		// Parse expression
		int i = 0;
		int j = 0;
		for (; i < tokens.length; i++)
		{
			final char token = tokens[i];
			switch (token)
			{
				case '\"':
					processWord(query, sb, i, j);
					j = i;
					i = Parser.parseDoubleQuotes(tokens, i);
					// If Parser returns the same index, nothing is copied and j stays on this
					// character, so it is taken into the next word. Otherwise the whole span up to
					// i is appended, and the next word starts after it.
					if (i > j)
					{
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					break;
				case '\'':
					processWord(query, sb, i, j);
					j = i;
					i = Parser.parseSingleQuotes(tokens, i, standardConformingStrings);
					if (i > j)
					{
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					break;
				case '-':
					processWord(query, sb, i, j);
					j = i;
					i = Parser.parseLineComment(tokens, i);
					if (i > j)
					{
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					break;
				case '/':
					processWord(query, sb, i, j);
					j = i;
					i = Parser.parseBlockComment(tokens, i);
					if (i > j)
					{
						sb.append(query.substring(j, i + 1));
						j = i + 1;
					}
					break;
				default:
					if (Character.isWhitespace(token))
					{
						processWord(query, sb, i, j);
						sb.append(token);
						j = i + 1;
					}
					else if (!Character.isLetterOrDigit(token))
					{
						/*
						 * There are special characters like '$' which must be ignored in
						 * case-ness determination
						 */
						String word = query.substring(j, i + 1).toUpperCase();
						// A punctuation character ends the word only when the word including it is
						// no longer a valid Oracle identifier. In emp.ename the dot ends EMP,
						// while a character such as $ that still leaves a valid identifier keeps
						// the word going.
						if (!Utility.isValidOracleIdentifier(word))
						{
							processWord(query, sb, i, j);
							sb.append(token);
							j = i + 1;
						}						
					}
					break;
			}
		}

		// Process the word at the end
		processWord(query, sb, i, j);
		
		return sb.toString();
	}

	/**
	 * Helper method to append the word between j and i upper-cased,
	 * quoted unless it is a reserved word
	 * @param query
	 * @param sb
	 * @param i
	 * @param j
	 */
	private void processWord(String query, StringBuilder sb, int i, int j)
	{
		// i is exclusive and j inclusive, and an empty range appends nothing. The word is
		// upper-cased first, so mixed-case input such as Emp comes out as "EMP".
		if (i > j)
		{
			String word = query.substring(j, i).toUpperCase(); // upper case
			if (Utility.isOraSQLReservedWords(word))
			{
				// append the keyword unquoted
				sb.append(word);
			}
			else
			{
				sb.append("\"").append(word).append("\"");
			}
		}
	}
}
