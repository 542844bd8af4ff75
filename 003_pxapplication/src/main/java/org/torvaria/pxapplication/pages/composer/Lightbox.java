/*
 * Shows the album's photos as a grid in batches of rows by columns and keeps the batch start index
 * in the composer visit, so it survives from one request to the next. pageBeginRender moves that
 * index back to the start of the batch that holds it. The per-photo getters then work on whichever
 * photo the template sets as current, and they cache its page number and thumbnail until the next
 * setCurrentPhoto. The two action listeners join the current photo's name onto the album path and
 * pass the result to the navigator to open an editor page. detach clears every field and closes
 * any open thumbnail.
 */
package org.torvaria.pxapplication.pages.composer;

import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXApplicationConstants;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.pages.viewer.AlbumPage;
import org.torvaria.pxapplication.pages.viewer.ViewerAlbumPage;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pximage.PXImage;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXPhoto;
import org.torvaria.pxmodel.types.ImageDateSource;
import org.torvaria.pxmodel.types.PageOrdering;

public class Lightbox extends EditorComposerPage implements PageRenderListener {

    // Constants
    private static final Log LOG
      = LogFactory.getLog(Lightbox.class);
    /**
     * getImageTableCssClass gives private photos the second class and every other photo, or no
     * photo at all, the first.
     */
    private static final String NORMAL_IMAGE_TABLE_CLASS = "image_table";
    private static final String PRIVATE_IMAGE_TABLE_CLASS = "private_image_table";
    /**
     * Message keys looked up to build the date-source and page-ordering labels.
     */
    private static final String DATE_FROM_FILE_KEY = "date-from-file";
    private static final String DATE_FROM_METADATA_KEY = "date-from-metadata";
    private static final String PAGE_ORDERING_FILENAME_KEY = "page-ordering-filename";
    private static final String PAGE_ORDERING_IMAGE_DATE_KEY = "page-ordering-image-date";
    private static final String PAGE_ORDERING_MANUAL_KEY = "page-ordering-manual";

    // Attributes
    private int _startIndex = -1;
    /**
     * Photo the template is rendering now; setCurrentPhoto also resets the page-number and
     * thumbnail caches that depend on it.
     */
    private PXPhoto _currentPhoto;
    /**
     * A value of -1 means the number has not yet been read from the current photo.
     */
    private int _currentPageNumber;
    private PXImage _currentThumbnail;
    /**
     * Set once a thumbnail load has been tried, so a null result or a failed load is not retried
     * for the same photo.
     */
    private boolean _currentCheckedThumbnail = false;
    /**
     * A value of -1 means the size has not been computed since the last detach.
     */
    private int _batchSize = -1;


    // ========================================
    // PageRenderListener methods

    public void pageBeginRender (PageEvent event) {
        // This may be the first read this request, in which case it loads the index from the
        // visit.
        int aStartIndex = getStartIndex();
        if (aStartIndex > 0) {
            int aBatchSize = getBatchSize();
            // With a batch size of 1 every index already starts a batch, and the guard also keeps
            // a zero size out of the division.
            if (aBatchSize > 1) {
                // Jump to page that contains start index if batching is
                // enabled and start index is greater than zero
                int aBatchIndex = (aStartIndex / aBatchSize);
                aStartIndex = aBatchIndex * aBatchSize;
                // Stored through the setter so the visit also holds the rounded value.
                setStartIndex(aStartIndex);
            }
        }
    }


    // ========================================
    // Public methods

    // Start index of the shown batch, kept in the visit
    public int getStartIndex () {
        // The field is cleared to -1 in detach, so the visit is the lasting store and the field
        // only caches it for one request.
        if (_startIndex == -1) {
            PXComposerVisit aVisit = (PXComposerVisit)getVisit();
            _startIndex = aVisit.getLightboxSelectionIndex();
        }
        return _startIndex;
    }
    public void setStartIndex (int startIndex) {
        _startIndex = startIndex;
        PXComposerVisit aVisit = (PXComposerVisit)getVisit();
        // Writing to the visit keeps the index after detach resets the field.
        aVisit.setLightboxSelectionIndex(_startIndex);
    }

    // Rows per batch
    public int getNumRows () {
        return 4;
    }

    // Photos per row
    public int getNumColumns () {
        return 5;
    }

    // Set the batch (page) size
    public int getBatchSize () {
        if (_batchSize == -1) {
            // 4 rows times 5 columns gives 20 photos per batch.
            _batchSize = (getNumRows() * getNumColumns());
        }
        return _batchSize;
    }

    // Current photo (image) row
    public PXPhoto getCurrentPhoto () {
        return _currentPhoto;
    }
    public void setCurrentPhoto (PXPhoto currentPhoto) {
        _currentPhoto = currentPhoto;
        // Reset currentPageNumber
        _currentPageNumber = -1;
        // Reset _currentThumbnail
        if (_currentThumbnail != null) {
            // The previous photo's thumbnail is closed before the reference is dropped.
            _currentThumbnail.close();
            _currentThumbnail = null;
        }
        _currentCheckedThumbnail = false;
    }
    public int getCurrentPageNumber () {
        // Read lazily, and it stays -1 while no photo is current.
        if (_currentPageNumber == -1 && _currentPhoto != null) {
            _currentPageNumber = _currentPhoto.getPageNumber();
        }
        return _currentPageNumber;
    }
    public String getAlbumPageName () {
        // The zero-based page number is shown one-based: page 0 gives "1", and no current photo
        // (-1) gives "0".
        return Integer.toString(getCurrentPageNumber() + 1);
    }

    public String getImageTableCssClass () {
        String cssClass = NORMAL_IMAGE_TABLE_CLASS;
        if (getCurrentIsPrivate()) {
            cssClass = PRIVATE_IMAGE_TABLE_CLASS;
        }
        return cssClass;
    }

    public String getAlbumPageUrl () {
        String url = null;
        // A private photo, or no photo, yields a null URL.
        if (!getCurrentIsPrivate() && _currentPhoto != null) {

            // Get all required objects
            IRequestCycle cycle = getRequestCycle();
            PXPhoto photo = getCurrentPhoto();
            PXAlbumContent albumContent = getAlbumContent();

            // Get album page url
            url = ViewerAlbumPage.getUrlForPage(AlbumPage.PAGE_NAME, albumContent,
                                                photo, cycle);
        }
        return url;
    }

    // Photo thumbnail accessor
    public boolean getCurrentHasThumbnail () {
        boolean hasThumbnail = false;
        if (getCurrentThumbnail() != null) {
            hasThumbnail = true;
        }
        return hasThumbnail;
    }
    public PXImage getCurrentThumbnail () {
        // Loads the thumbnail at most once for each current photo, whether or not the load
        // succeeds.
        if (!_currentCheckedThumbnail && _currentThumbnail == null) {
            try {
                PXPhoto aPhoto = getCurrentPhoto();
                if (aPhoto != null) {
                    _currentThumbnail = aPhoto.getThumbnail(PXApplicationConstants.LIGHTBOX_THUMBNAIL_SIZE);
                }
            } catch (Exception anException) {
                // A failed load is logged and leaves the thumbnail null, so getCurrentHasThumbnail
                // reports false.
                LOG.warn(null, anException);
            }
            _currentCheckedThumbnail = true;
        }
        return _currentThumbnail;
    }

    // Private photo accessor
    public boolean getCurrentIsPrivate () {
        boolean isPrivate = false;
        PXPhoto aPhoto = getCurrentPhoto();
        if (aPhoto != null) {
            // With no current photo the result is false.
            isPrivate = aPhoto.getIsPrivateValue();
        }
        return isPrivate;
    }

    // Image date source label
    public String getImageDateSourceLabel () {
        String label = null;
        PXAlbumContent albumContent = getAlbumContent();
        if (albumContent != null) {
            // Get label appropriate to value
            ImageDateSource imageDateSource = albumContent.getExternalDefaultImageDateSource();
            // Any other source, including null, leaves the label null.
            if (imageDateSource == ImageDateSource.FILE) {
                label = getMessage(DATE_FROM_FILE_KEY);
            } else if (imageDateSource == ImageDateSource.METADATA) {
                label = getMessage(DATE_FROM_METADATA_KEY);
            }
        }
        return label;
    }

    // Page ordering label
    public String getPageOrderingLabel () {
        String label = null;
        PXAlbumContent anAlbumContent = getAlbumContent();
        if (anAlbumContent != null) {
            // Get auto ordering flag
            Boolean anAutoOrdered = anAlbumContent.getAutoOrdered();
            // BooleanUtils.toBoolean treats a null flag as false, so an unset flag falls through
            // to the manual-ordering label.
            if (BooleanUtils.toBoolean(anAutoOrdered)) {
                PageOrdering anOrdering = anAlbumContent.getExternalPageOrdering();
                if (anOrdering == PageOrdering.FILENAME) {
                    label = getMessage(PAGE_ORDERING_FILENAME_KEY);
                } else if (anOrdering == PageOrdering.IMAGEDATE) {
                    label = getMessage(PAGE_ORDERING_IMAGE_DATE_KEY);
                }
            } else {
                label = getMessage(PAGE_ORDERING_MANUAL_KEY);
            }
        }
        return label;
    }

    // ========================================
    // Public methods for UI actions

    // No-op that just re-renders page
    public void submitForm (IRequestCycle cycle) {
    }

    // Select photo for editing page text
    public void selectPageText (IRequestCycle cycle) {
        // Null when no photo is current, and it is passed to the navigator as it is.
        PXFilePath newPath = getSelectedPath();
        PXNavigator navigator = getNavigator();
        navigator.selectSubjectAndPage(newPath, "AlbumPageEditor", cycle);
    }

    // Select photo for editing photo info
    public void selectPhotoInfo (IRequestCycle cycle) {
        PXFilePath newPath = getSelectedPath();
        PXNavigator navigator = getNavigator();
        navigator.selectSubjectAndPage(newPath, "PhotoInfoEditor", cycle);
    }

    // FTP Url
    public String getFtpUrl () {
        // Delegates to the application composer page, which builds the URL from the request cycle.
        String ftpUrl = ApplicationComposerPage.getFtpUrlForCurrentAlbum(getRequestCycle());
        LOG.debug("url: " + ftpUrl);
        return ftpUrl;
    }


    // ========================================
    // Private methods

    private PXFilePath getSelectedPath () {
        PXFilePath selectedPath = null;
        PXPhoto selectedPhoto = getCurrentPhoto();
        LOG.debug("seletedPhoto: " + selectedPhoto);
        if (selectedPhoto != null) {
            String selectedPhotoName = selectedPhoto.getName();
            PXFilePath currentPath = getAlbumFilePath();
            // The selected path is the album's path with the photo's name appended as one more
            // element.
            selectedPath = currentPath.pathByAppendingPathElement(selectedPhotoName);
        }
        LOG.debug("getSelectedPath: " + selectedPath);
        return selectedPath;
    }


    // ========================================
    // Overrides from base class

    public void detach () {
        // Clear attributes
        _startIndex = -1;
        // Clearing the per-request state keeps values from this render out of the next request
        // that uses the page.
        _currentPhoto = null;
        _currentPageNumber = -1;
        // The cached thumbnail is closed here too, because no later setCurrentPhoto call will
        // close it.
        if (_currentThumbnail != null) {
            _currentThumbnail.close();
            _currentThumbnail = null;
        }
        _currentCheckedThumbnail = false;
        // The size is recomputed on the next call to getBatchSize.
        _batchSize = -1;
        // Call super
        super.detach();
    }

}
