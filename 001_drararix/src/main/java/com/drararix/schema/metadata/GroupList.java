/*
 * Collects Group objects in an untyped ArrayList created on the first add; size is zero until
 * then.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/** List of Group objects.

*/

public class GroupList
{
	private ArrayList list = null;
	
	public void add(Group group)
	{
		if(list == null)
			list = new ArrayList();
			
		list.add(group);
	}
	
	public int size()
	{
		return list != null ? list.size() : 0;
	}
	
	public Group get(int index)
	{
		return (Group)list.get(index);
	}
}
