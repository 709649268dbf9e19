/*
 * Collects Grant objects in a typed list created on the first add; size is zero until then.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** List of Grant objects.

*/

public class GrantList
{
	private ArrayList<Grant> list = null;

	public void add(Grant grant)
	{
		if(list == null)
			list = new ArrayList<Grant>();
			
		list.add(grant);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public Grant get(int index)
	{
		return list.get(index);
	}
}
