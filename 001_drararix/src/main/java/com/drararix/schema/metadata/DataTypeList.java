/*
 * Collects DataType objects in an ArrayList created on the first add, so get needs at least one
 * prior add.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** List of DataTypes
 * 
 */

public class DataTypeList
{
	private ArrayList list = null;
	
	public void add(DataType type)
	{
		if(list == null)
			list = new ArrayList();
			
		list.add(type);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public DataType get(int index)
	{
		return (DataType)list.get(index);
	}
}
