/*
 * Holds an ordered list of names, each with a chosen flag: addChoice appends, and size and get
 * read the entries back by position. An Entry cannot change once built.
 */
package org.torvaria.pxtapestry;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered names, each chosen or not.
 */
public class PXMultipleSelectionModel
{
	/**
	 * Holds Entry objects in insertion order; the same name may be added more than once.
	 */
	private List _entries = new ArrayList();

	public void addChoice(String name_, boolean isSelected_)
	{
		_entries.add(new Entry(name_, isSelected_));
	}

	public int size()
	{
		return _entries.size();
	}

	public Entry get(int index_)
	{
		// An index outside 0..size()-1 throws from the list.
		return (Entry)_entries.get(index_);
	}

	public static class Entry
	{
		private String _name;
		private boolean _isSelected;

		public Entry(String name_, boolean isSelected_)
		{
			_name = name_;
			_isSelected = isSelected_;
		}

		public String getName()
		{
			return _name;
		}

		public boolean isSelected()
		{
			return _isSelected;
		}
	}
}
