/*
 * Type-safe enumeration of image date sources, with two shared instances that each pair an int
 * code with the string they are written as. Static setup builds the instances first, then init
 * indexes them by that string for valueOf and enumerate. The constructor is private, so FILE and
 * METADATA are the only instances and can be compared by identity.
 */
package org.torvaria.pxmodel.types;

import java.util.Hashtable;

/**
 * Class ImageDateSource.
 */
public class ImageDateSource implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	public static final int FILE_TYPE = 0;
	public static final ImageDateSource FILE = new ImageDateSource(FILE_TYPE, "file");

	public static final int METADATA_TYPE = 1;
	public static final ImageDateSource METADATA = new ImageDateSource(METADATA_TYPE, "metadata");

	private int type = -1;

	private java.lang.String stringValue = null;

	/**
	 * Field _memberTable
	 */
	private static java.util.Hashtable _memberTable = init();


	// ----------------/
	// - Constructors -/
	// ----------------/

	private ImageDateSource(int type, java.lang.String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- org.torvaria.pxmodel.types.ImageDateSource(int, java.lang.String) 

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
		// Called from the _memberTable initializer, which is declared after both constants, so
		// they are already built here. Hashtable rejects null values, so moving that field above
		// them would break class initialization.
		Hashtable members = new Hashtable();
		members.put("file", FILE);
		members.put("metadata", METADATA);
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
	public static org.torvaria.pxmodel.types.ImageDateSource valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// The match is exact and case-sensitive, so "File" or a null argument both reach the
		// exception below.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid ImageDateSource";
			throw new IllegalArgumentException(err);
		}
		return (ImageDateSource) obj;
	} //-- org.torvaria.pxmodel.types.ImageDateSource valueOf(java.lang.String) 

}
