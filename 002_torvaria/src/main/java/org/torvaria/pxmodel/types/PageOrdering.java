/*
 * Type-safe enumeration of the two ways album pages can be ordered, each pairing an int code with
 * the string it is written as. The static instances are built before _memberTable, so init can
 * index them by string; valueOf searches that table and enumerate walks it. The private
 * constructor keeps FILENAME and IMAGEDATE the only instances.
 */
package org.torvaria.pxmodel.types;

import java.util.Hashtable;

/**
 * Class PageOrdering.
 */
public class PageOrdering implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	public static final int FILENAME_TYPE = 0;
	public static final PageOrdering FILENAME = new PageOrdering(FILENAME_TYPE, "filename");

	public static final int IMAGEDATE_TYPE = 1;
	public static final PageOrdering IMAGEDATE = new PageOrdering(IMAGEDATE_TYPE, "imageDate");

	private int type = -1;

	private java.lang.String stringValue = null;

	/**
	 * Field _memberTable
	 */
	private static java.util.Hashtable _memberTable = init();


	// ----------------/
	// - Constructors -/
	// ----------------/

	private PageOrdering(int type, java.lang.String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- org.torvaria.pxmodel.types.PageOrdering(int, java.lang.String) 

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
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
		members.put("filename", FILENAME);
		// The key keeps its capital D, so valueOf("imagedate") throws. toString returns the same
		// text, so valueOf(IMAGEDATE.toString()) gives back IMAGEDATE.
		members.put("imageDate", IMAGEDATE);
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
	public static org.torvaria.pxmodel.types.PageOrdering valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// A null argument skips the lookup and leaves obj null, so the method throws with the
		// message "'null' is not a valid PageOrdering".
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid PageOrdering";
			throw new IllegalArgumentException(err);
		}
		return (PageOrdering) obj;
	} //-- org.torvaria.pxmodel.types.PageOrdering valueOf(java.lang.String) 

}
