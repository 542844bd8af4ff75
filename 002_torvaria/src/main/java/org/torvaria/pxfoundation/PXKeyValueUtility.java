/*
 * Groups a list's objects into a map from the value each has for a key, looked up through
 * SZKeyValue.valueForKey. With a key comparator the map is a TreeMap sorted by it; without one it
 * keeps first-seen order. Each group list keeps input order unless a value comparator sorts it.
 * For example, colors red, blue, red give {red=[o1, o3], blue=[o2]}.
 */
package org.torvaria.pxfoundation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXKeyValueUtility
{
	private static final Log LOG = LogFactory.getLog(PXKeyValueUtility.class);

	private PXKeyValueUtility()
	{
		// Static utility class, not instantiable
	}
	
	public static Map objectsGroupedByValueForKey(
		List anObjectList_,
		String aKey_,
		Comparator aKeyValueComparator_,
		Comparator aValueComparator_)
	{
		// Stays null when the list or key is null; when no object has a non-null value the result
		// is an empty map.
		Map anObjectsGroupedBy = null;
		
		if (anObjectList_ != null && aKey_ != null)
		{
			if (aKeyValueComparator_ != null)
			{
				// Values the comparator treats as equal share one group.
				anObjectsGroupedBy = new TreeMap(aKeyValueComparator_);
			}
			else
			{
				anObjectsGroupedBy = new LinkedHashMap();
			}
				
			Iterator anObjectIterator = anObjectList_.iterator();
			
			while (anObjectIterator.hasNext())
			{
				Object anObject = anObjectIterator.next();
				Object aValue = SZKeyValue.valueForKey(anObject, aKey_);
				
				// Objects whose value is null are left out of every group.
				if (aValue != null)
				{
					List aValueList = (List)anObjectsGroupedBy.get(aValue);
					
					if (aValueList == null)
					{
						aValueList = new ArrayList();
	
						anObjectsGroupedBy.put(aValue, aValueList);
					}
					
					aValueList.add(anObject);
				}
			}				

			if (!anObjectsGroupedBy.isEmpty())
			{			
				if (aValueComparator_ != null)
				{
					Iterator aValueListIterator = 
						anObjectsGroupedBy.values().iterator();
						
					while (aValueListIterator.hasNext())
					{
						List aValueList = (List)aValueListIterator.next();
						Collections.sort(aValueList, aValueComparator_);
					}				
				}
			}
		}	
		
		return anObjectsGroupedBy;
	}
}
