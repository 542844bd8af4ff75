package org.torvaria.pxapplication.pages.viewer;

/** 
 * Display full-size photo.
 */
public class FullPhoto	
	extends ViewerAlbumPage {

	/** Page name for resolution. */
	public static final String PAGE_NAME = "FullPhoto";

	//
	// Page abstract implementation.
	//
	
	/**
	 * Return image size for this page.
	 * @return Positive integer indicating constrained screen pixel size, or
	 * 		-1 for unconstrained, or 0 for no image.
	 */
	public int getPageImageSize() {
		// -1 asks for the image unconstrained, at its stored size.
		return -1;
		}
	}
