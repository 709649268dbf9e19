/*
 * Collects Index objects in an untyped ArrayList created on the first add or passed in by the
 * caller.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** List of Index objects.

*/

public class IndexList
{
	private ArrayList list = null;
	
	public IndexList()
	{
	}
	
	public IndexList(ArrayList list)
	{
		this.list = list;
	}
	
	public void add(Index index)
	{
		if(list == null)
			list = new ArrayList();
			
		list.add(index);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public Index get(int indexNum)
	{
		return (Index)list.get(indexNum);
	}
	
	public void clear()
	{
		if (list != null) {
			// Empties the list but keeps it, and does nothing when no list exists yet.
			list.clear();
		}
	}
}
