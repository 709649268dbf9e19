/*
 * Holds Constraint objects in an untyped ArrayList that is created on the first add, so size
 * reports zero until something is added or a list is passed in.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** List of Constraint objects.

*/

public class ConstraintList
{
	private ArrayList list = null;
	
	public ConstraintList()
	{
	}
	
	public ConstraintList(ArrayList list)
	{
		// The caller's list is kept by reference, so later adds also appear in that list.
		this.list = list;
	}
	
	public void add(Constraint constraint)
	{
		if(list == null)
			list = new ArrayList();
			
		list.add(constraint);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public Constraint get(int index)
	{
		// Check size first, because the list is still null before the first add unless one was
		// passed to the constructor.
		return (Constraint)list.get(index);
	}
	
	public void clear()
	{
		if (list != null) {
			list.clear();
		}
	}
}
