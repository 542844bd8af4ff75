/*
 * Backs a Tapestry page that edits one photo of an album, which it finds from the composer visit's
 * current path under the albums. The path's last element is the photo name and the rest is the
 * album path, and getPhoto looks that name up in the album content from the superclass. The page
 * is its own list traversor delegate: the selection index is the photo's page number, batches hold
 * one photo, and choosing an index re-selects that photo in the navigator. A thumbnail is cached
 * in two fields that are cleared at each render start and at detach. validate redirects when the
 * visit path is not an image under the configured image root.
 */
package org.torvaria.pxapplication.pages.composer;

import java.io.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationConstants;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.pages.viewer.AlbumPage;
import org.torvaria.pxapplication.pages.viewer.ViewerAlbumPage;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pximage.PXImage;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXFileFilters;
import org.torvaria.pxmodel.PXPhoto;
import org.torvaria.pxtapestry.PXListTraversorDelegate;

public abstract class PhotoComposerPage
  extends AlbumComposerPage
  implements PXListTraversorDelegate, PageRenderListener
{
  private static final Log LOG = LogFactory.getLog(PhotoComposerPage.class);
  
  /**
   * CSS class for the image table; getImageTableCssClass uses it for photos that are not private.
   */
  private static final String NORMAL_IMAGE_TABLE_CLASS = "image_table";
  /**
   * CSS class used instead when the current photo is flagged private.
   */
  private static final String PRIVATE_IMAGE_TABLE_CLASS = "private_image_table";
  
  /**
   * Thumbnail held between calls within one render; it is closed before the reference is dropped.
   */
  private PXImage _pageImage;
  
  /**
   * Set once a thumbnail lookup has been tried, so a null result is cached as well as a found
   * image.
   */
  private boolean _hasCheckedPageImage;

  // PageRenderListener methods
  
  public void pageBeginRender(PageEvent event_)
  {
    // Closes and clears the per-render thumbnail cache so each render looks the image up again.
    if (_pageImage != null) {
      _pageImage.close();
    }
    _pageImage = null;
    _hasCheckedPageImage = false;
  }
  
  
  /**
   * Drops the last path element from the visit path, e.g. "trips/rome/img1.jpg" gives
   * "trips/rome". Returns null without a visit or without a current path.
   */
  public PXFilePath getAlbumFilePath()
  {
    PXFilePath albumFilePath = null;
    PXComposerVisit aVisit = (PXComposerVisit)getVisit();
    if (aVisit != null) {
      PXFilePath aPhotoPath = aVisit.getCurrentPathUnderAlbums();
      LOG.debug("aPhotoPath: " + aPhotoPath);
      if (aPhotoPath != null) {
        albumFilePath = aPhotoPath.pathByRemovingLastPathElement();
      }
      LOG.debug("getAlbumFilePath: " + albumFilePath);
    }
    return albumFilePath;
  }

  
  /**
   * Takes the last element of the visit path, e.g. "trips/rome/img1.jpg" gives "img1.jpg"; null
   * when there is no visit or path.
   */
  public String getPhotoName()
  {
    String photoName = null;
    PXComposerVisit aVisit = (PXComposerVisit)getVisit();
    if (aVisit != null) {
      PXFilePath aPhotoPath = aVisit.getCurrentPathUnderAlbums();
      if (aPhotoPath != null) {
        photoName = aPhotoPath.getLastPathElement(); 
      }
    }
    return photoName;
  }

  
  /**
   * Builds a viewer link to AlbumPage for this album, positioned on the current photo.
   */
  public String getAlbumPageUrl()
  {
    PXAlbumContent anAlbumContent = this.getAlbumContent();
    PXPhoto aPhoto = this.getPhoto();
    return ViewerAlbumPage.getUrlForPage(AlbumPage.PAGE_NAME,  anAlbumContent,  aPhoto,  this.getRequestCycle());
  }

  /**
   * Needs both the album content and the photo name; null if either is missing or the album has no
   * photo of that name.
   */
  public PXPhoto getPhoto()
  {
    PXPhoto photo = null;
    PXAlbumContent anAlbumContent = getAlbumContent();
    String aPhotoName = getPhotoName();
    if (anAlbumContent != null && aPhotoName != null) {
      photo = anAlbumContent.getPhotoNamed(aPhotoName);
    }
    return photo;
  }
  
  
  /**
   * Returns -1 when no photo resolves; getSelectionIndex passes this value on to the traversor.
   */
  protected int getPageNumber()
  {
    int pageNumber = -1;
    PXPhoto aPhoto = getPhoto();
    if (aPhoto != null) {
      pageNumber = aPhoto.getPageNumber();
    }
    return pageNumber;
  }
  
  
  /**
   * Returns false when no photo resolves, so such pages use the normal table class.
   */
  public boolean getPhotoIsPrivate()
  {
    boolean photoIsPrivate = false;
    PXPhoto aPhoto = getPhoto();
    if (aPhoto != null) {
      photoIsPrivate = aPhoto.getIsPrivateValue();
    }
    return photoIsPrivate;
  }
  
  
  public String getImageTableCssClass()
  {
    String imageTableCssClass = NORMAL_IMAGE_TABLE_CLASS;
    if (getPhotoIsPrivate()) {
      imageTableCssClass = PRIVATE_IMAGE_TABLE_CLASS;
    }
    return imageTableCssClass;
  }
  
  
  /**
   * Fetches a thumbnail at ALBUM_PAGE_EDITOR_IMAGE_SIZE once per render. An exception is logged
   * at debug and leaves null. The flag is set even then, so the lookup is not repeated.
   */
  public PXImage getPageImage()
  {
    if (_pageImage == null && !_hasCheckedPageImage) {
      try {
        PXPhoto aPhoto = getPhoto();
        if (aPhoto != null) {
          _pageImage = aPhoto.getThumbnail(PXApplicationConstants.ALBUM_PAGE_EDITOR_IMAGE_SIZE);
        }
      }
      catch (Exception anException) {
        LOG.debug(anException);
      }
      // Set after the try block, so a missing photo or a thrown exception still marks the lookup
      // as done.
      _hasCheckedPageImage = true;
    }
    return _pageImage;
  }
  
  public String getImageFileName()
  {
    String imageFileName = null;
    PXPhoto aPhoto = getPhoto();
    if (aPhoto != null) {
      imageFileName = aPhoto.getName();
    }
    return imageFileName;
  }
  
  /**
   * Calls getPageImage, so it may load and cache the thumbnail as a side effect.
   */
  public boolean getHasPageImage()
  {
    boolean hasPageImage = false;
    if (getPageImage() != null) {
      hasPageImage = true; 
    }
    return hasPageImage;
  }
  
  // PXListTraversorDelegate methods
  
  public PXListTraversorDelegate getTraversorDelegate()
  {
    return this;
  }
  
  /**
   * Counts photos in the album; 0 when there is no album content.
   */
  public int getSize()
  {
    int count = 0;
    PXAlbumContent anAlbumContent = getAlbumContent();
    if (anAlbumContent != null) {
      count = anAlbumContent.getPhotoCount();
    }
    return count;
  }
  
  public int getSelectionIndex()
  {
    return getPageNumber();
  }
  
  /**
   * Navigates to the photo at the index, then stores the index on the visit as the lightbox
   * selection. The index is stored even when no photo exists at it.
   */
  public void setSelectionIndex(int index, IRequestCycle cycle)
  {
    PXAlbumContent anAlbum = getAlbumContent();
    if (anAlbum != null) {
      PXPhoto aNewPhoto = anAlbum.getPhotoAt(index);
      if (aNewPhoto != null) {
        String aNewPhotoName = aNewPhoto.getName();
        selectPhotoInNavigator(aNewPhotoName, cycle);
      }
      PXComposerVisit aVisit = (PXComposerVisit)getVisit();
      aVisit.setLightboxSelectionIndex(index);
    }
  }

  public int getTraversalBatchSize()
  {
    return 1;   // force our currentBatch to be length 1
  }
  
  /**
   * Keeps the folder of the navigator's current path and swaps only the file name, e.g.
   * "trips/rome/img1.jpg" with "img2.jpg" gives "trips/rome/img2.jpg".
   */
  protected void selectPhotoInNavigator(String photoName_, IRequestCycle cycle_)
  {
    PXNavigator navigator = getNavigator();
    PXFilePath oldPhotoPath = navigator.getPathUnderImageRoot();
    PXFilePath newPhotoPath = oldPhotoPath.pathByReplacingLastPathElement(photoName_);
    navigator.selectSubject(newPhotoPath, cycle_);
  }
  
    /**
     * Runs the superclass checks first, then checks the visit's current path. A valid image under
     * the root leaves newFilePath null and causes no redirect.
     */
    public void validate(IRequestCycle cycle_)
    {
        super.validate(cycle_);
        PXComposerVisit visit = (PXComposerVisit)getVisit();
      
        if (visit != null) {
            PXFilePath currentFilePath = visit.getCurrentPathUnderAlbums();
            LOG.debug("validating aCurrentFilePath: " + currentFilePath); 
      
            if (currentFilePath != null) {
                PXFilePath newFilePath = null;
                PXFilePath imageRootPath = PXApplication.getApplication().getConfiguration().getImageRoot();
                LOG.debug("imageRootPath: " + imageRootPath); 
                // A path outside the image root always redirects to the root itself.
                if (currentFilePath.isSubPath(imageRootPath)) {
                    // make sure it's an image file
                    FileFilter imageFileFilter = PXFileFilters.getPXImageFileFilter();
                    // A non-image path falls back to its parent, but only when the parent is an
                    // album under the root; otherwise the root is used.
                    if (!currentFilePath.isAcceptedBy(imageFileFilter)) {
                        LOG.info("current path is not an image");
                        PXFilePath parentPath = currentFilePath.getParent();
                        FileFilter anAlbumFileFilter = PXFileFilters.getPXAlbumFileFilter();
                        if (parentPath.isSubPath(imageRootPath) && parentPath.isAcceptedBy(anAlbumFileFilter)) {
                            newFilePath = parentPath;
                        }
                        else {
                            newFilePath = imageRootPath;
                        }
                    }
                }
                else {
                    LOG.info("current path is not under image root");
                    // not under our image root
                    newFilePath = imageRootPath;
                }
        
                // The redirect carries a message showing the new path in native form.
                if (newFilePath != null) {
                    String message = "Album path is no longer valid. Redirecting to path: " + newFilePath.getNativePath();
                    PXNavigator navigator = getNavigator();
                    navigator.redirectToSubject(newFilePath, message, cycle_);
                }
        
            }
            else {
                LOG.warn("currentPath is *null*");
            }
        }
    }

  
  
  /**
   * Save failures are logged at debug and shown as an error message.
   */
  public void submitForm(IRequestCycle cycle)
  {
    // Persists the album content; does nothing when there is none.
    PXAlbumContent anAlbumContent = getAlbumContent();
    if (anAlbumContent != null) {
      try {
        anAlbumContent.save();
      }
      catch (Exception anException) {
        LOG.debug(anException);
        addErrorMessage(anException.toString());
      }
    }
  }
  
  // AbstractComponent methods

  public void detach()
  {
    // The thumbnail is closed and the flag reset so the next request starts without a cached
    // image.
    if (_pageImage != null) {
      _pageImage.close();
      _pageImage = null;
    }
    _hasCheckedPageImage = false;
    
    // The superclass detach runs after this page's own state is cleared.
    super.detach();
  }
  
}
