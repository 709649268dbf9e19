package com.drararix.schema.metadata;

/**
 * Class for invalid objects in the database
 * SQL of invalid object is not exported
 */
public class InvalidObject extends DBObject {
	public InvalidObject(String schemaName) {
		this.schemaName = schemaName;
	}

	private String objectname;
	private String objecttype;
	private final String schemaName;
	
	public String getName()
	{
		return objectname;
	}
	
	public String getType()
	{
		return objecttype;
	}

	@Override
	public DBObject getParent() {
		return null;
	}
	
	@Override
	public String getSchema() {
		return schemaName;
	}

	public void setName(String name) {
		this.objectname = name;
	}

	public void setType(String type) {
		this.objecttype = type;
	}


}
