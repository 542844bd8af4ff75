package org.torvaria.pxfoundation;

/**
 * The name of the application if there is just one application.
 */
public class PXApplicationName {
	/**
     * The application name.
	 */
	public static final String NAME = "Torvaria";
	/**
	 * Private constructor to disable instantiation.
	 */
	private PXApplicationName() {}
}
