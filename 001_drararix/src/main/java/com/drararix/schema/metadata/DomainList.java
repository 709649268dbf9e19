/*
 * Collects Domain objects in an untyped ArrayList, either taken by reference from the caller or
 * created on the first add.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** List of Domains
 * 
 */

public class DomainList
{
	private ArrayList list = null;
	
	public DomainList()
	{
	}
	
	public DomainList(ArrayList list)
	{
		this.list = list;
	}
	
	public void add(Domain domain)
	{
		if(list == null)
			list = new ArrayList();
			
		list.add(domain);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public Domain get(int index)
	{
		// Check size first, because the list may still be null here.
		return (Domain)list.get(index);
	}
}
