package org.torvaria.pxapplication.pages.viewer;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pximage.PXFileImage;
import org.torvaria.pximage.PXImage;
import org.torvaria.pximage.PXImageMetadata;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXPhoto;

/**
 * Single-photo view of an album, with navigation by photo position, image properties and pop-out
 * window sizing.
 */
public class AlbumPage	
	extends ViewerAlbumPage {

	private static final Log LOG =
		LogFactory.getLog(AlbumPage.class);	

	/** Page name for resolution. */
	public static final String PAGE_NAME = "AlbumPage";

	/** Message keys. */
	private static final String OF_MESSAGE_KEY = "of";
	private static final String FILESIZE_LABEL_KEY = "filesize-label";

	/** Default configuration parameters. */
	private static final int DEFAULT_PAGE_IMAGE_SIZE = 480;
	
	/** Full image. */
	private PXFileImage _fullImage;
	
	/** Number format for filesize. */
	private NumberFormat _filesizeFormat;
	
	/** Date format for displaying image properties. */
	private DateFormat _imagePropertiesDateFormat;
	
	//
	// Page abstract implementation.
	//


	/**
	 * Return album image size for this page.
	 * @return Positive integer indicating constrained screen pixel size, or
	 * 		-1 for unconstrained, or 0 for no image.
	 */
	public int getPageImageSize() {
		// 480 is used when the album has no setting of its own; that case is logged as a warning.
		int aSize = DEFAULT_PAGE_IMAGE_SIZE;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		
		Integer aSizeObj = anAlbumContent.getAlbumPageImageSize();
		if (aSizeObj != null) {
			aSize = aSizeObj.intValue();
			}
		else {
			LOG.warn("couldn't find property 'albumPageImageSize' for album: " +
				anAlbumContent);
			}
		
		return aSize;
		}

	
	/**
	 * Return full image for the current photo.
	 */
	public PXFileImage getFullImage() {
		// Loaded lazily. After a failure or with no photo the field stays null, so the next call
		// tries again.
		if (_fullImage == null) {
			try {
				PXPhoto aPhoto = getPhoto();
				if (aPhoto != null) {
					_fullImage = aPhoto.getImage();
					}
				}
			catch (Exception anException) {
				LOG.warn(null, anException);
				}
			}
			
		return _fullImage;
		}


	/**
	 * Return the width of the full image.
	 */
	public int getFullImageWidth() {
		// -1 reports an unknown width, when there is no image or reading it failed. The pop-out
		// sizing relies on this value.
		int aWidth = -1;

		try {
			PXImage aFullImage = getFullImage();
			if (aFullImage != null) {
				aWidth = aFullImage.getWidth();
				}
			}
		catch (Exception anException) {
			LOG.warn(null, anException);
			}

		return aWidth;
		}
	
	/**
	 * Return the height of the full image.
	 */
	public int getFullImageHeight() {
		int aHeight = -1;

		try {
			PXImage aFullImage = getFullImage();
			if (aFullImage != null) {
				aHeight = aFullImage.getHeight();
				}
			}
		catch (Exception anException) {
			LOG.warn(null, anException);
			}

		return aHeight;
		}

		
	//
	// Navigation.
	//
	
	/** 
	 * Return URL of first page or null if this is the first page.
	 */
	public String getFirstPageUrl() {
		String aFirstPageURL = null;
		
		int aPageNumber = getPageNumber();
		// The page number equals the photo's 1-based position among the non-private photos, so
		// page 1 has no first-page link.
		if (aPageNumber > 1) {
			PXAlbumContent anAlbum = getAlbumContent();
			PXPhoto aFirstPhoto = anAlbum.getNonPrivatePhotoAt(1);
			
			if ((anAlbum != null) && (aFirstPhoto != null)) {
				aFirstPageURL = getUrlForPage(
					PAGE_NAME, anAlbum, aFirstPhoto, getRequestCycle());
				}
			}

		return aFirstPageURL;
		}

	/** 
	 * Return URL of previous page or null if this is the first page.
	 */
	public String getPreviousPageUrl()
		throws Exception {
		String aPrevPageURL = null;
		
		int aPageNumber = getPageNumber();
		int aPrevPageNumber = aPageNumber - 1;
		// Page 1 has no previous page because position 0 is never asked for.
		if (aPrevPageNumber > 0) {
			PXAlbumContent anAlbum = getAlbumContent();
			PXPhoto aPrevPhoto = anAlbum.getNonPrivatePhotoAt(aPrevPageNumber);
			aPrevPageURL = getUrlForPage(
				PAGE_NAME, anAlbum, aPrevPhoto, getRequestCycle());
			}

		return aPrevPageURL;
		}


	/** 
	 * Return URL of next page or null if this is the last page.
	 */
	public String getNextPageUrl()
		throws Exception {
			
		String aNextPageURL = null;
		
		int aPageNumber = getPageNumber();
		int aNextPageNumber = aPageNumber + 1;
		PXAlbumContent anAlbum = getAlbumContent();
		// With 10 photos, page 10 gets no next link and page 9 links to photo 10.
		if (aNextPageNumber <= anAlbum.getNonPrivatePhotoCount()) {
			PXPhoto aNextPhoto = anAlbum.getNonPrivatePhotoAt(aNextPageNumber);
			aNextPageURL = getUrlForPage(
				PAGE_NAME, anAlbum, aNextPhoto, getRequestCycle());
			}

		return aNextPageURL;
		}


	/** 
	 * Return URL of last page or null if this is the last page.
	 */
	public String getLastPageUrl() {
		String aLastPageURL = null;
		
		PXAlbumContent anAlbum = getAlbumContent();
		int aLastPageNumber = anAlbum.getNonPrivatePhotoCount();
		int aPageNumber = getPageNumber();
		// The last page's number equals the photo count, so no link is made when already there.
		if (aPageNumber < aLastPageNumber) {
			PXPhoto aLastPhoto = anAlbum.getNonPrivatePhotoAt(aLastPageNumber);
			aLastPageURL = getUrlForPage(
				PAGE_NAME, anAlbum, aLastPhoto, getRequestCycle());
			}

		return aLastPageURL;
		}


	/**
	 * Render page label.
	 */
	public String getPageLabel()
		throws Exception {
			
		String aLabel = null;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		if (anAlbumContent != null) {
			int aPhotoCount = anAlbumContent.getNonPrivatePhotoCount();
			int aDisplayNumber = getPageNumber();
			
			aLabel = 
				aDisplayNumber + " " + getMessage(OF_MESSAGE_KEY) + " " +
				aPhotoCount;
			}
		
		return aLabel;
		}
	

	//
	// Photo utilities.
	//
	
	/** 
	 * Return URL of image metadata page for the current image.
	 */
	public String getImageMetadataUrl() {
		return getUrlForPage(
			ImageMetadata.PAGE_NAME, getAlbumContent(), getPhoto(),
			getRequestCycle());
		}
		
	
	/** 
	 * Return URL of full photo page for the current image.
	 */
	public String getFullPhotoUrl() {
		return getUrlForPage(
			FullPhoto.PAGE_NAME, getAlbumContent(), getPhoto(),
			getRequestCycle());
		}
		
	/**
	 * Return whether this photo includes image properties.
	 */
	public Boolean getShowImageProperties() {
		// Returns null when the page has no album content.
		Boolean anIncludePropertiesBool = null;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		if (anAlbumContent != null) {
			anIncludePropertiesBool = anAlbumContent.getIncludeImageProperties();
			}

		return anIncludePropertiesBool;
		}
	
	/**
	 * Return the simple image metadata for this photo.
	 */
	public PXImageMetadata getImageMetadata() {
		PXImageMetadata aMetadata = null;

		try {
			PXPhoto aPhoto = getPhoto();
			// Any failure here, including having no current photo, is logged and yields null
			// metadata.
			aMetadata = aPhoto.getImageMetadata();
			}
		catch (Exception inE) {
			LOG.warn(null, inE);
			}
		
		return aMetadata;
		}

	/**
	 * Return summary string of image properties.
	 */
	public String getImagePropertiesString() {
		
		String aString = null;
		
		PXImageMetadata aMetadata = getImageMetadata();
		if (aMetadata != null) {		
			// Produces "<date>; <format>: <width>x<height>x<colorbits>; <filesize label>: <n>KB".
			// The date uses the locale's medium date and time style.
			Date anImageDate = getPhoto().getImageDate();
			DateFormat aDateFormat = getImagePropertiesDateFormat();
			StringBuffer aBuffer = new StringBuffer();

			aBuffer.append( aDateFormat.format(anImageDate));
			aBuffer.append("; ");
			
			aBuffer.append(aMetadata.getValue("basic.Format"));
			aBuffer.append(": ");
			aBuffer.append(aMetadata.getValue("basic.Width"));
			aBuffer.append("x");
			aBuffer.append(aMetadata.getValue("basic.Height"));
			aBuffer.append("x");
			aBuffer.append(aMetadata.getValue("basic.ColorBits"));
			
			aBuffer.append("; " + getMessage(FILESIZE_LABEL_KEY) + ": ");
			String aFilesize =
				aMetadata.getValue("basic.FileSize");
			aBuffer.append(formatFilesize(aFilesize));
			
			aString = aBuffer.toString();
			}
		
		return aString;
		}
		
		
	/**
	 * Return whether to show extended image metadata for this photo.
	 */
	public Boolean getShowImageMetadata() {
		Boolean aIncludeMetadataBool = null;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		if (anAlbumContent != null) {
			Boolean anIncludeMetadata = 
				anAlbumContent.getIncludeImageMetadata();
				
			boolean aHasExtendedMetadata = getHasExtendedMetadata();
			
			// Only TRUE when the album opts in and the image has EXIF data; in every other case
			// this returns null, never FALSE.
			if ((anIncludeMetadata != null) && anIncludeMetadata.booleanValue() &&
				aHasExtendedMetadata) {
				aIncludeMetadataBool = Boolean.TRUE;
				}
			}

		return aIncludeMetadataBool;
		}
		
	/**
	 * Return whether extended metadata is available for this image.
	 */
	public boolean getHasExtendedMetadata() {
		boolean aHasExtendedMetadata = false;
		
		PXImageMetadata aMetadata = getImageMetadata();
		if (aMetadata != null) {
			aHasExtendedMetadata = aMetadata.hasExif();
			}
		
		return aHasExtendedMetadata;
		}
		
		
	//
	// Popout window sizing.
	//
	
	/**
	 * Return width for pop-up window.
	 */
	public int getPopoutWindowWidth()
		throws Exception {
		// Adds a 40 pixel margin to the image size: a 640 wide image gives a 680 wide window.
		// Falls back to 200 when the width is unknown.
		int aWidth = getFullImageWidth();
		if (aWidth == -1) {
			aWidth = 200;
			}
		else {
			aWidth = aWidth + 40;
			}
		return aWidth;
		}


	/**
	 * Return height for pop-up window.
	 */
	public int getPopoutWindowHeight()
		throws Exception {
		// Same rule as the width: a 480 high image gives 520, and an unknown height gives 200.
		int aHeight = getFullImageHeight();
		if (aHeight == -1) {
			aHeight = 200;
			}
		else {
			aHeight = aHeight + 40;
			}
		return aHeight;
		}
	//
	// Page overrides.
	//

	public void detach() {

		// The full image is closed before the base class detaches, and the field is cleared so the
		// next request loads its own.
		if (_fullImage != null) {
			_fullImage.close();
			}
		_fullImage = null;
		
		super.detach();
		}
		
		
	//
	// Formatting utilities.
	//
	
	/**
	 * Return filesize formatted as kilobytes (xxKB).
	 */
	private String formatFilesize(String inFilesize) {
		String aFormattedFilesize = null;
		try {
			if (inFilesize != null) {
				// Bytes are divided by 1000 with truncation: "1234567" gives 1234, shown as
				// "1,234KB" in an English locale. A non-numeric value is logged and yields null.
				int aFilesize = Integer.parseInt(inFilesize);
				int aKiloFilesize = aFilesize / 1000;
		
				NumberFormat aFormat = getFilesizeFormat();
				if (aFormat != null) {
					aFormattedFilesize =
						aFormat.format(aKiloFilesize) + "KB";
					}
				}
			}
		catch (Exception inE) {
			LOG.warn(null, inE);
			}
			
		return aFormattedFilesize;
		}


	/**
	 * Return number format used for number of bytes.
	 */
	private NumberFormat getFilesizeFormat() {
		if (_filesizeFormat == null) {
			// Created once from the page locale and kept, since detach() does not clear it.
			_filesizeFormat = NumberFormat.getIntegerInstance(getLocale());
			}
		return _filesizeFormat;
		}

	/**
	 * Return DateFormat used for image properties.
	 */
	private DateFormat getImagePropertiesDateFormat() {
		if (_imagePropertiesDateFormat == null) {
			_imagePropertiesDateFormat = 
				SimpleDateFormat.getDateTimeInstance(
					DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
			}
		return _imagePropertiesDateFormat;
		}
	}
