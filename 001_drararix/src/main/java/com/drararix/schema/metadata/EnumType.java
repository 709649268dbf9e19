/*
 * Holds an enumerated type's name, schema and definition text, and builds its CREATE TYPE
 * statement.
 */
package com.drararix.schema.metadata;

/** A class to hold an enumerated type.
 * 
 */

public class EnumType extends DBObject
{
	private String typeName;
	private String schemaName;
	private String definition;
	
	public EnumType(String typeName, String schemaName, String definition)
	{
		this.typeName = typeName;
		this.schemaName = schemaName;
		this.definition = definition;
	}
	
	@Override
	public String getName()
	{
		return typeName;
	}
	
	@Override
	public DBObject getParent() {
		return null;
	}

	@Override
	public String getSchema()
	{
		return schemaName;
	}
	
	public String getSQL()
	{
		// The name is not schema-qualified; for example, mood with definition ENUM ('a') gives
		// CREATE TYPE mood AS ENUM ('a').
		return "CREATE TYPE "+typeName + " AS "+definition;
	}
}
