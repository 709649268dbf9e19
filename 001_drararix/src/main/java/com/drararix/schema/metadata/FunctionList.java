/*
 * Collects Function objects in an untyped ArrayList created on the first add or taken by reference
 * from the caller.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;
import java.util.List;

/** List of Function objects.

*/

public class FunctionList
{
	private ArrayList list = null;
	
	public FunctionList()
	{
	}
	
	public FunctionList(ArrayList list)
	{
		this.list = list;
	}
	
	public void add(Function func)
	{
		if(list == null)
			list = new ArrayList();
			
		list.add(func);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public Function get(int index)
	{
		return (Function)list.get(index);
	}
	
	/**
	 * Returns a new list of names in insertion order, which is empty when the list is still null.
	 * Changing the returned list does not change this one.
	 */
	public List<String> getFunctionNames() {
		List<String> functions = new ArrayList<String>();
		if(list != null) {
			for(Object o : list) {
				Function f = (Function)o;
				functions.add(f.getName());
			}
		}
		return functions;
	}
}
