package com.drararix.schema.metadata;

/** Should be implemented by objects in schema tree.
*/

public abstract class DBObject
{
	/** Get the object name.
	 * @return The object name.
	 */
	public abstract String getName();
	
	/** Get the parent of this object.
	 * @return Parent database object.
	 */
	public abstract DBObject getParent();
	
	/** Get the object schema name.
	 * @return The schema name.
	 */
	public abstract String getSchema();
	
	/** Get the full name of this object.
	 * @return Full name of object.
	 */
	public String getFullName()
	{
		if(getName() == null)
			return "";
			
		String name = "";
	
		// Object has schema name?
		if(getSchema() != null)
			name = getSchema() + ".";
		
		// Object has parent object?
		if(getParent() != null)
			name = name + getParent().getName() + ".";
			
		name = name + getName();
		
		return name;
	}

}
