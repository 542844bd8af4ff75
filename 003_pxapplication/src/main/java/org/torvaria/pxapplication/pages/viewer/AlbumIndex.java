package org.torvaria.pxapplication.pages.viewer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pximage.PXImage;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXPhoto;

/**
 * Thumbnail grid for one album, showing rows times columns photos per batch, with links to the
 * first, previous, next and last batch.
 */
public class AlbumIndex	
	extends ViewerAlbumPage {

	private static final Log LOG =
		LogFactory.getLog(AlbumIndex.class);	

	/** Message keys. */
	private static final String OF_MESSAGE_KEY = "of";
	
	/** Default configuration parameters. */
	private static final int DEFAULT_THUMBNAIL_SIZE = 100;
	private static final int DEFAULT_NUM_ROWS = 4;
	private static final int DEFAULT_NUM_COLUMNS = 4;
	
	/** Page name for resolution. */
	public static final String PAGE_NAME = "AlbumIndex";
	
	/** Current computed number of thumbnails on a page. */
	private int _batchSize = -1;

	/** Current photo displayed as thumbnail. */
	private PXPhoto _currentPhoto;

	/** Current thumbnail image. */
	private PXImage _currentThumbnail;

	/** Flag indicating whether we've checked for a thumbnail. */
	private boolean _currentCheckedThumbnail = false;
	
	//
	// Page abstract implementation.
	//

	/**
	 * Return image size for this page.
	 * @return Positive integer indicating constrained screen pixel size, or
	 * 		-1 for unconstrained, or 0 for no image.
	 */
	public int getPageImageSize() {
		// -1 asks for an unconstrained image size.
		return -1;
		}
	
	//
	// Download link.
	//
	
	/** 
	 * Return URL to download page.
	 */
	public String getDownloadWindowUrl() {
		return getUrlForPage(
			AlbumDownload.PAGE_NAME, getAlbumContent(), null, getRequestCycle());
		}
	
	//
	// Navigation.
	//

	/** 
	 * Return URL to first batch.
	 */
	public String getFirstBatchUrl() {
		String aUrl = null;
		
		int aStartIndex = getStartIndex();
		int aBatchSize = getBatchSize();
		// The start index is always a multiple of the batch size, so anything above batchSize - 1
		// means this is not the first batch. Photo positions passed to getNonPrivatePhotoAt start
		// at 1.
		if (aStartIndex > (aBatchSize - 1)) {
			PXAlbumContent anAlbum = getAlbumContent();
			PXPhoto aPhoto = anAlbum.getNonPrivatePhotoAt(1);
			aUrl = getUrlForPage(PAGE_NAME, anAlbum, aPhoto, getRequestCycle());
			}

		return aUrl;
		}


	/** 
	 * Return URL to previous batch.
	 */
	public String getPreviousBatchUrl()
		throws Exception {
		String aUrl = null;
		
		int aStartIndex = getStartIndex();
		int aBatchSize = getBatchSize();
		if (aStartIndex > (aBatchSize - 1)) {
			PXAlbumContent anAlbum = getAlbumContent();
			// With a batch of 16 and a start index of 32, this links to photo 17, the first photo
			// of the previous batch.
			PXPhoto aPhoto = anAlbum.getNonPrivatePhotoAt(
				aStartIndex - aBatchSize + 1);
			aUrl = getUrlForPage(PAGE_NAME, anAlbum, aPhoto, getRequestCycle());
			}

		return aUrl;
		}


	/** 
	 * Return URL to next batch.
	 */
	public String getNextBatchUrl()
		throws Exception {
		String aUrl = null;
		
		PXAlbumContent anAlbum = getAlbumContent();
		int aStartIndex = getStartIndex();
		int aBatchSize = getBatchSize();
		// Integer division counts the batches before the last one. 33 photos in batches of 16 give
		// 32 / 16 = 2, so the last batch starts at index 32. With 0 photos, -1 / 16 truncates to 0
		// and no link is made.
		int aNumBatches = (anAlbum.getNonPrivatePhotoCount() - 1) /
			aBatchSize;
		int aLastIndex = aBatchSize * aNumBatches;
		if (aStartIndex < aLastIndex) {
			// The start index is 0-based and positions are 1-based, hence the +1. Start 16 with
			// batch 16 links to photo 33.
			PXPhoto aPhoto = anAlbum.getNonPrivatePhotoAt(
				aStartIndex + aBatchSize + 1);
			aUrl = getUrlForPage(PAGE_NAME, anAlbum, aPhoto, getRequestCycle());
			}

		return aUrl;
		}


	/** 
	 * Return URL to last batch.
	 */
	public String getLastBatchUrl() {
		String aUrl = null;
		
		PXAlbumContent anAlbum = getAlbumContent();
		int aStartIndex = getStartIndex();
		int aBatchSize = getBatchSize();
		int aNumBatches = (anAlbum.getNonPrivatePhotoCount() - 1) /
			aBatchSize;
		int aLastIndex = aBatchSize * aNumBatches;
		if (aStartIndex < aLastIndex) {
			PXPhoto aPhoto = anAlbum.getNonPrivatePhotoAt(aLastIndex + 1);
			aUrl = getUrlForPage(PAGE_NAME, anAlbum, aPhoto, getRequestCycle());
			}

		return aUrl;
		}


	/** 
	 * Return starting index for current batch.  Indices are 0 indexed.
	 */
	public int getStartIndex() {
		int aStartIndex = 0;
		
		// The page number is the 1-based photo position. It is rounded down to the start of its
		// batch: page 20 with batch 16 gives (19 / 16) * 16 = 16. Rows and columns must be
		// positive, since the batch size is a divisor here.
		int aPageIndex = getPageNumber() - 1;
		int aBatchSize = getBatchSize();
		int anIndex = aPageIndex / aBatchSize;
		aStartIndex = anIndex * aBatchSize;
		
		return aStartIndex;
		}
		
		
	/** 
	 * Return label for current batch.
	 */
	public String getBatchLabel() {
		String aLabel = null;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		if (anAlbumContent != null) {
			int aBatchSize = getBatchSize();
			int aStartNumber = getStartIndex() + 1;
			int anAlbumSize = anAlbumContent.getNonPrivatePhotoCount();
			
			StringBuffer aBuffer = new StringBuffer();
			aBuffer.append(aStartNumber);				
			// Start 17, batch 16 and 20 photos give "17 - 20 of 20". The end is clamped to the
			// album size. A batch of 1 gives just "17 of 20".
			if (aBatchSize > 1) {
				int anEndNumber = aStartNumber + aBatchSize - 1;
				if (anEndNumber > anAlbumSize) {
					anEndNumber = anAlbumSize;
					}
				aBuffer.append(" - ");
				aBuffer.append(anEndNumber);				
				}
				
			aBuffer.append(" " + getMessage(OF_MESSAGE_KEY) + " ");
			aBuffer.append(anAlbumSize);
			
			aLabel = aBuffer.toString();
			}
		
		return aLabel;
		}

	
	//
	// Thumbnails.
	//
	
	/**
	 * Return the number of rows for the page.
	 */
	public int getNumRows() {
		int aNumRows = DEFAULT_NUM_ROWS;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		Integer aNumRowsObj = anAlbumContent.getAlbumIndexNumRows();
		if (aNumRowsObj != null) {
			aNumRows = aNumRowsObj.intValue();
			}
			
		return aNumRows;
		}

		
	/**
	 * Return the number of columns for the page.
	 */
	public int getNumColumns() {
		int aNumColumns = DEFAULT_NUM_COLUMNS;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		Integer aNumColumnsObj = anAlbumContent.getAlbumIndexNumColumns();
		if (aNumColumnsObj != null) {
			aNumColumns = aNumColumnsObj.intValue();
			}
			
		return aNumColumns;
		}

		
	/**
	 * Return the size of thumbnail images.
	 */
	public int getThumbnailSize() {
		int aSize = DEFAULT_THUMBNAIL_SIZE;
		
		PXAlbumContent anAlbumContent = getAlbumContent();
		Integer aSizeObj = anAlbumContent.getAlbumIndexImageSize();
		if (aSizeObj != null) {
			aSize = aSizeObj.intValue();
			}
			
		return aSize;
		}

		
	/**
	 * Return the appropriate images-per-page based on rows and columns.
	 */
	public int getBatchSize() {
		// -1 marks the size as not yet computed; detach() resets it so the album settings are read
		// again on the next request.
		if (_batchSize == -1) {
			_batchSize = getNumRows() * getNumColumns();
			}
		return _batchSize;
		}
	
	
	//
	// Thumbnail images.
	//
	
	/**
	 * Return current photo.
	 */
	public PXPhoto getCurrentPhoto() {
		return _currentPhoto;
		}

	/**
	 * Set current photo.
	 */
	public void setCurrentPhoto(PXPhoto inCurrentPhoto) {
		
		// Closes the previous photo's thumbnail and clears the checked flag, so the next
		// getCurrentThumbnail() loads the new photo's thumbnail.
		_currentPhoto = inCurrentPhoto;
		
		if (_currentThumbnail != null) {
			_currentThumbnail.close();
			_currentThumbnail = null;
			}
		_currentCheckedThumbnail = false;
		}

	/**
	 * Return flag indicating whether the photo has a thumbnail.
	 */
	public boolean getCurrentHasThumbnail() {
		boolean aHasThumbnail = false;
		
		if (getCurrentThumbnail() != null) {
			aHasThumbnail = true;
			}
		
		return aHasThumbnail;
		}

	
	/**
	 * Render external page number.
	 */
	public Integer getCurrentExternalPageNumber() {
		Integer aNumberObj = null;
		
		PXAlbumContent anAlbum = getAlbumContent();
		PXPhoto aPhoto = getCurrentPhoto();
		if ((anAlbum != null) && (aPhoto != null)) {
			int aNumber = anAlbum.getNonPrivateDisplayNumber(aPhoto);
			// -1 means the photo has no display number, and null is returned then.
			if (aNumber != -1) {
				aNumberObj = new Integer(aNumber);
				}
			}
		
		return aNumberObj;
		}
	
	/** 
	 * Return image for current photo.
	 */
	public PXImage getCurrentThumbnail() {

		// The checked flag limits the lookup to once per photo, even when it yields no thumbnail
		// or fails, so repeated template calls do not retry it.
		if ((! _currentCheckedThumbnail) && (_currentThumbnail == null)) {
			try {
				PXPhoto aPhoto = getCurrentPhoto();
				if (aPhoto != null) {
					_currentThumbnail = aPhoto.getThumbnail(getThumbnailSize());
					}
				}
			catch (Exception anException) {
				LOG.warn(null, anException);
				}
			
			_currentCheckedThumbnail = true;
			}

		return _currentThumbnail;
		}


	//
	// Page overrides.
	//

	public void detach() {

		// Tapestry reuses page instances across requests, so all per-request state is cleared here
		// before the base class detaches.
		_currentPhoto = null;
		
		if (_currentThumbnail != null) {
			_currentThumbnail.close();
			_currentThumbnail = null;
			}
		_currentCheckedThumbnail = false;
		
		_batchSize = -1;
				
		super.detach();
		}
	}
