/*
 * Prefix-based list helpers. isSubList checks whether one list starts with another, getDifference
 * returns the longer list's extra tail, and getLast and addUnique are null-tolerant accessors.
 */
package org.torvaria.pxfoundation;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXListUtility
{
	private static final Log LOG = LogFactory.getLog(PXListUtility.class);
				
	private PXListUtility()
	{
		// Static utility class, not instantiable
	}

	/**
	 * Despite the name, this is a prefix test: source [a, b, c] with target [a, b] is true, with
	 * [b, c] false; an empty target is always true and a null list always false.
	 */
	public static boolean isSubList(List aSourceList_, List aTargetList_)
	{
		boolean isSublist = false;

		if (aSourceList_ != null && aTargetList_ != null)
		{
			int aTargetSize = aTargetList_.size();
			int aSourceSize = aSourceList_.size();
			
			if (aTargetSize <= aSourceSize)
			{				
				int anIndex = 0;
				
				for (; anIndex < aTargetSize; ++anIndex)
				{
					boolean anEquals = false;
					Object aSourceElement = aSourceList_.get(anIndex);
					Object aTargetElement = aTargetList_.get(anIndex);
					
					// Two nulls count as equal; otherwise equals() decides.
					if (aSourceElement != null)
					{
						if (aTargetElement != null)
						{
							if (aSourceElement.equals(aTargetElement))
							{
								anEquals = true;
							}
						}
					}
					else if(aTargetElement == null)
					{
						anEquals = true;
					}
					
					if (!anEquals)
					{					
						break;
					}
				}
				
				if (anIndex == aTargetSize)
				{			
					isSublist = true;
				}
			}
		}
		
		return isSublist;
	}
	
	/**
	 * Order of the arguments does not matter: [a, b, c] and [a] give [b, c] either way, while
	 * equal lists give null rather than an empty list.
	 */
	public static List getDifference(List aList1_, List aList2_)
	{
		List aDifference = null;
		List aSublist = null;
		List aSuperlist = null;
		
		if (isSubList(aList1_, aList2_))
		{			
			aSublist = aList2_;
			aSuperlist = aList1_;
		}
		else if (isSubList(aList2_, aList1_))
		{
			aSublist = aList1_;
			aSuperlist = aList2_;
		}

		if (aSublist != null)
		{		
			int aSublistSize = aSublist.size();
			int aSuperlistSize = aSuperlist.size();

			if (aSuperlistSize > aSublistSize)
			{
				aDifference = new ArrayList(aSuperlistSize - aSublistSize);
				
				for (int anIndex = aSublistSize; anIndex < aSuperlistSize; ++anIndex)
				{
					aDifference.add(aSuperlist.get(anIndex));
				}
			}
		}
		else
		{
			String aMessage = "One argument must be a subList of the other";
			throw new IllegalArgumentException(aMessage);
		}					
		return aDifference;
	}
	
	/**
	 * Returns null for a null or empty list, and also when the last element itself is null.
	 */
	public static Object getLast(List anObjectList_)
	{
		Object aLastObject = null;
		
		if (anObjectList_ != null)
		{
			int anObjectListSize = anObjectList_.size();
			
			if (anObjectListSize > 0)
			{
				aLastObject = anObjectList_.get(anObjectListSize - 1);
			}
		}
		
		return aLastObject;
	}
		
	/**
	 * Membership uses contains(), so equals() decides duplicates; returns false for a null list or
	 * an object already present.
	 */
	public static boolean addUnique(List aList_, Object anObject_)
	{
		boolean wasAdded = false;
		
		if (aList_ != null)
		{
			if (!aList_.contains(anObject_))
			{				
				wasAdded = aList_.add(anObject_);
			}
		}
		return wasAdded;
	}
}
