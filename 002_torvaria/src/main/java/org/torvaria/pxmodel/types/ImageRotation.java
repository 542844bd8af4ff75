/*
 * Type-safe enumeration of four image rotations, each pairing an int code with the string it is
 * written as. The codes 0 to 3 follow the order rotate_0, rotate_90, rotate_180, rotate_270, so a
 * code is not a degree count: ROTATE_180 has code 2. Static setup creates the instances first,
 * then init indexes them by string for valueOf and enumerate. Because the constructor is private,
 * only these four instances exist.
 */
package org.torvaria.pxmodel.types;

import java.util.Hashtable;

/**
 * Class ImageRotation.
 */
public class ImageRotation implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	public static final int ROTATE_0_TYPE = 0;
	public static final ImageRotation ROTATE_0 = new ImageRotation(ROTATE_0_TYPE, "rotate_0");

	public static final int ROTATE_90_TYPE = 1;
	public static final ImageRotation ROTATE_90 = new ImageRotation(ROTATE_90_TYPE, "rotate_90");

	public static final int ROTATE_180_TYPE = 2;
	public static final ImageRotation ROTATE_180 = new ImageRotation(ROTATE_180_TYPE, "rotate_180");

	public static final int ROTATE_270_TYPE = 3;
	public static final ImageRotation ROTATE_270 = new ImageRotation(ROTATE_270_TYPE, "rotate_270");

	private int type = -1;

	private java.lang.String stringValue = null;

	/**
	 * Field _memberTable
	 */
	private static java.util.Hashtable _memberTable = init();


	// ----------------/
	// - Constructors -/
	// ----------------/

	private ImageRotation(int type, java.lang.String value) {
		super();
		this.type = type;
		this.stringValue = value;
	} //-- org.torvaria.pxmodel.types.ImageRotation(int, java.lang.String) 

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method enumerate
	 */
	public static java.util.Enumeration enumerate() {
		// Hashtable does not enumerate in insertion order, so callers cannot rely on receiving the
		// rotations in code order.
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
		// This runs after all four constants are assigned, because _memberTable is declared below
		// them. Hashtable rejects null values, so placing that field earlier would fail class
		// initialization.
		Hashtable members = new Hashtable();
		members.put("rotate_0", ROTATE_0);
		members.put("rotate_90", ROTATE_90);
		members.put("rotate_180", ROTATE_180);
		members.put("rotate_270", ROTATE_270);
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
	public static org.torvaria.pxmodel.types.ImageRotation valueOf(java.lang.String string) {
		java.lang.Object obj = null;
		// Keys must match exactly: "rotate_90" resolves, while "ROTATE_90", "90" or null fall
		// through to the exception.
		if (string != null) obj = _memberTable.get(string);
		if (obj == null) {
			String err = "'" + string + "' is not a valid ImageRotation";
			throw new IllegalArgumentException(err);
		}
		return (ImageRotation) obj;
	} //-- org.torvaria.pxmodel.types.ImageRotation valueOf(java.lang.String) 

}
