package com.drararix.schema.metadata;

/** A class to hold a table index.
 * 
 */

public class Index extends DBObject
{	
	private String indexName = null;
	private String indexTableOwner = null;
	private Table parentTable = null;
	private boolean unique = false;
	private ColumnList columns = null;
	private ColumnList refIntColumns = null;
	private ColumnList includeColumns = new ColumnList();
	private String sql;
	private String expression = null;
	
	
	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public Index()
	{
	}	
	public Index(Table parentTable, String indexName)
	{
		this.parentTable = parentTable;
		this.indexName = indexName;
	}

	public boolean hasExpression() {
		return (expression != null);
	}
	
	/** Set the uniqueness of this index.
	 * @param uniqueness Uniqueness string.
	 */
	public void setUniqueness(String uniqueness)
	{
		if(uniqueness.compareToIgnoreCase("UNIQUE") == 0)
			unique = true;
		else
			unique = false;
	}
	
	/** Use to set the uniqueness of this index.
	 */
	public void setUnique(boolean value)
	{
		unique = value;
	}

	/** Return true if this index is unique.
	 * @return Returns true if this index is unique.
	 */
	public boolean isUnique()
	{
		return unique;
	}

	/** Get index name.
	 * @return Index name.
	 */
	public String getName()
	{
		return indexName;
	}

	/** Set Index name
	 * @param name Index name.
	 */
	public void setName(String name)
	{
		indexName = name; 
	}
	
	/** Get parent table name.
	 * @return Parent table name.
	 */
	public String getTableName()
	{
		return parentTable != null ? parentTable.getName() : null;
	}

	/** Get parent table short name.
	 * @return Parent table short name.
	 */
	public String getTableShortName()
	{
		return parentTable != null ? parentTable.getShortName() : null;
	}

	/** Set table owner.
	 * @param indexTableOwner Table owner.
	 */
	public void setIndexTableOwner(String indexTableOwner)
	{
		this.indexTableOwner = indexTableOwner;
	}

	/** Get table owner.
	 * @return Table owner.
	 */
	public String getIndexTableOwner()
	{
		return this.indexTableOwner;
	}

	/** Returns the target schema name of the parent table.
	 * @return Target schema.
	 */
	public String getIndexTargetSchemaName()
	{
		return parentTable.getTargetSchemaName();
	}

	/** Get the table full name.
	 * @return Table full name.
	 */
	public String getSchemaQualifiedTableName()
	{
		return getIndexTableOwner() + "." + getTableName();
	}
	
	/** Get columns.
	 * @return Columns.
	 */
	public ColumnList getColumns()
	{
		if(columns == null)
			columns = new ColumnList();
			
		return columns;
	}
	
	/** Add new column to index.
	 * @param column New column.
	 */
	public void addColumn(Column column)
	{
		if(columns == null)
			columns = new ColumnList();
			
		columns.add(column);
	}
		
	/** Get the non-key columns the index stores (SQL Server INCLUDE).
	 * @return Included columns.
	 */
	public ColumnList getIncludeColumns()
	{
		return includeColumns;
	}

	public DBObject getParent()
	{
		return parentTable;
	}

	@Override
	public String getSchema()
	{
		return parentTable != null ? parentTable.getSchema() : null;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

}
