package org.torvaria.pxapplication.pages.viewer;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pximage.PXImageMetadata;
import org.torvaria.pxmodel.PXPhoto;

/**
 * Display image metadata for the current image.
 */
public class ImageMetadata	
	extends ViewerAlbumPage	{

	private static final Log LOG =
		LogFactory.getLog(ImageMetadata.class);	

	/** Page name for resolution. */
	public static final String PAGE_NAME = "ImageMetadata";
	
	//
	// Page abstract implementation.
	//
	
	/** 
	 * Return locale-specific metadata for the current image.
	 */
	public Map getImageMetadata() {
		// Stays null when there is no photo or metadata, or when reading fails; failures are
		// logged.
		Map aMetadataMap = null;

		PXPhoto aPhoto = getPhoto();
		if (aPhoto != null) {
			try {
				PXImageMetadata aMetadata = aPhoto.getImageMetadata();
				if (aMetadata != null) {
					aMetadataMap = aMetadata.getExtendedDisplayMap(getLocale());
					}
				}
			catch (Exception anException) {
				LOG.warn(null, anException);
				}
			}
		
		return aMetadataMap;
		}
		
	/**
	 * Return image size for this page.
	 * @return Positive integer indicating constrained screen pixel size, or
	 * 		-1 for unconstrained, or 0 for no image.
	 */
	public int getPageImageSize() {
		// 0 means no image; this page shows only the metadata table.
		return 0;
		}
	}
