/*
 * Type-safe enumeration of the page sort direction, where ASCENDING has code 0 and DESCENDING has
 * code 1, each paired with the string it is written as. The instances are created during static
 * setup before _memberTable, whose init indexes them by string. valueOf maps text back to the
 * shared instance and enumerate lists the instances. The private constructor means no other
 * instances exist.
 */
package org.torvaria.pxmodel.types;

import java.util.Hashtable;

/**
 * Class PageSortOrdering.
 */
public class PageSortOrdering implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	public static final int ASCENDING_TYPE = 0;
	public static final PageSortOrdering ASCENDING = new PageSortOrdering(ASCENDING_TYPE, "ascending");

	public static final int DESCENDING_TYPE = 1;
	public static final PageSortOrdering DESCENDING = new PageSortOrdering(DESCENDING_TYPE, "descending");

	private int type = -1;

	private java.lang.String stringValue = null;

	/**
	 * Field _memberTable
	 */
	private static java.util.Hashtable _memberTable = init();


	// ----------------/
	// - Constructors -/
	// ----------------/

	private PageSortOrdering(int type, java.lang.String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- org.torvaria.pxmodel.types.PageSortOrdering(int, java.lang.String) 

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// The elements come from a Hashtable, whose enumeration order is not promised, so
		// ASCENDING need not come first.
		return _memberTable.elements();
	} //-- java.util.Enumeration enumerate() 

	/**
	 * Method getType
	 */
	public int getType() {
		return this.type;
	} //-- int getType() 

	/**
	 * Method init
	 */
	private static java.util.Hashtable init() {
		Hashtable members = new Hashtable();
		// Both constants are already assigned when this runs, because _memberTable is declared
		// after them. Hashtable would throw on a null value, so that ordering must be kept.
		members.put("ascending", ASCENDING);
		members.put("descending", DESCENDING);
		return members;
	} //-- java.util.Hashtable init() 

	/**
	 * Method toString
	 */
	public java.lang.String toString() {
		return this.stringValue;
	} //-- java.lang.String toString() 

	/**
	 * Method valueOf
	 * 
	 * @param string       
	 */
	public static org.torvaria.pxmodel.types.PageSortOrdering valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// The lookup is exact: "ascending" resolves, but "Ascending" or null reach the exception
		// below.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid PageSortOrdering";
			throw new IllegalArgumentException(err);
		}
		return (PageSortOrdering) obj;
	} //-- org.torvaria.pxmodel.types.PageSortOrdering valueOf(java.lang.String) 

}
