/*
 * Collects DBLink objects in an untyped ArrayList that is created on the first add; size reports
 * zero while it is still null.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** List of DBLink objects.

*/

public class DBLinkList
{
	private ArrayList list = null;
	
	public DBLinkList()
	{
	}
	
	public DBLinkList(ArrayList list)
	{
		this.list = list;
	}
	
	public void add(DBLink dbLink)
	{
		if(list == null)
			list = new ArrayList();
			
		list.add(dbLink);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public DBLink get(int index)
	{
		// Check size first, because the list may still be null here.
		return (DBLink)list.get(index);
	}
	
}
