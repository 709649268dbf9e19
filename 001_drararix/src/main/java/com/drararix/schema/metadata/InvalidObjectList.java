/*
 * Collects InvalidObject entries in an untyped ArrayList created on the first add or passed in by
 * reference.
 */
package com.drararix.schema.metadata;

import java.util.ArrayList;

/**
 * List of Invalid Object objects.
 *
 */

public class InvalidObjectList {

	private ArrayList list = null;

	public InvalidObjectList()
	{
	}

	public InvalidObjectList(ArrayList list)
	{
		this.list = list;
	}

	public void add(InvalidObject io)
	{
		if(list == null)
			list = new ArrayList();

		list.add(io);
	}

	public int size()
	{
		return list != null ? list.size() : 0;
	}

	public InvalidObject get(int index)
	{
		return (InvalidObject)list.get(index);
	}

	public void clear()
	{
		// Empties the existing list and keeps it for later adds; it does nothing when the list is
		// still null.
		if (list != null) {
			list.clear();
		}
	}
}
