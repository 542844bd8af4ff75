package org.torvaria.pxfoundation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Static DOM look-ups that return the document's own element objects.
 */
public class PXDomUtility
{
	private static final Log LOG = LogFactory.getLog(PXDomUtility.class);

	private PXDomUtility()
	{
	}

	/**
	 * The first descendant element with the tag name, or null.
	 */
	public static Element getElementByTagName(Element parent_, String tagName_)
	{
		if (parent_ == null)
		{
			return null;
		}
		NodeList someNodes = parent_.getElementsByTagName(tagName_);
		return (someNodes.getLength() > 0) ? (Element)someNodes.item(0) : null;
	}

	/**
	 * The direct child elements whose attributes equal every entry of the map, or null when none
	 * does or the parent is null.
	 */
	public static List getChildrenElementsWithAttributes(Element parent_, Map attributes_)
	{
		List someElements = new ArrayList();
		for (Node aChild = (parent_ == null) ? null : parent_.getFirstChild(); aChild != null; aChild = aChild.getNextSibling())
		{
			if (aChild instanceof Element)
			{
				boolean isMatching = true;
				for (Iterator anIterator = attributes_.entrySet().iterator(); isMatching && anIterator.hasNext();)
				{
					Map.Entry anEntry = (Map.Entry)anIterator.next();
					isMatching = String.valueOf(anEntry.getValue()).equals(((Element)aChild).getAttribute((String)anEntry.getKey()));
				}
				if (isMatching)
				{
					someElements.add(aChild);
				}
			}
		}
		return someElements.isEmpty() ? null : someElements;
	}
}
