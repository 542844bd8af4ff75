/*
 * Base class for Tapestry viewer pages that show one page of an album. activateAlbumPage records
 * the album id and page number from the service request; validate then decides access from the
 * stored album face and the visit, and redirects to the Message page when access is refused or the
 * album content cannot be loaded. The album content, face, photo and page image are each loaded
 * lazily on first use and kept in fields. detach closes the page image, releases the album content
 * lock and resets every field so the pooled page starts clean.
 */
package org.torvaria.pxapplication.pages.viewer;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.callback.ICallback;
import org.torvaria.pxapplication.PXApplicationVisit;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.components.PXAlbumPage;
import org.torvaria.pxapplication.components.PXAlbumPageCallback;
import org.torvaria.pxapplication.components.PXAlbumPageService;
import org.torvaria.pxapplication.pages.ApplicationPage;
import org.torvaria.pxapplication.pages.Message;
import org.torvaria.pximage.PXImage;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXAlbumManager;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXPhoto;
import org.torvaria.pxmodel.PXUserAccount;

public abstract class ViewerAlbumPage extends ApplicationPage implements PXAlbumPage
{
  private static final Log LOG = LogFactory.getLog( ViewerAlbumPage.class );

  /**
   * Size value that makes getPageImage return the photo's full image instead of a thumbnail.
   */
  public static final int FULL_IMAGE_SIZE = -1;
  private static final PXUserAccount.Type[] ACCESS_TYPES = null;

  private String _albumId;
  private PXAlbumContent _albumContent;
  private PXAlbumFace _albumFace;
  private PXPhoto _photo;
  private PXImage _pageImage;
  private int _pageNumber;
  private boolean _hasCheckedPageImage;

  /**
   * Returns null when the page name or album is null, or when the photo has no non-private display
   * number; with a null photo the URL carries no page number.
   */
  public static String getUrlForPage( String pageName_,
                                      PXAlbumContent album_,
                                      PXPhoto photo_,
                                      IRequestCycle cycle_ )
  {
    String url = null;

    if ( ( pageName_ != null ) && ( album_ != null ) )
    {
      Integer pageNumber = null;
      if ( photo_ != null )
      {
        int displayNumber = album_.getNonPrivateDisplayNumber( photo_ );
        pageNumber = new Integer( displayNumber );
      }

      // -1 means the photo has no public page
      if ( ( pageNumber == null )
           || ( pageNumber.intValue() != -1 ) )
      {
        url = PXAlbumPageService.constructUrl( cycle_,
                                               null,
                                               pageName_,
                                               null,
                                               album_.getId(),
                                               pageNumber,
                                               false );
      }
    }

    return url;
  }

  public ViewerAlbumPage()
  {
    super();
  }

  /**
   * Only records the id and page number; nothing is loaded until a getter is called, and a null
   * page number leaves the current one, which is 0 after detach.
   */
  public void activateAlbumPage( String albumId_,
                                 Integer albumPageNumber_,
                                 IRequestCycle cycle_ )
  {
    LOG.debug( "cycle: " + cycle_ );

    setAlbumId( albumId_ );
    if ( albumPageNumber_ != null )
    {
      setPageNumber( albumPageNumber_.intValue() );
    }
  }

  // checks page access
  public void validate( IRequestCycle cycle_ )
  {
    super.validate( cycle_ );

    // Access is decided first, so no album content is locked for a refused request; the content
    // check runs only after access is granted.
    boolean allowAccess = false;

    PXAlbumFace albumFace = getAlbumFace();
    PXPerson user = null;
    LOG.debug( "anAlbumFace: " + albumFace );
    if ( albumFace != null )
    {
      PXApplicationVisit visit = (PXApplicationVisit)getVisit();
      LOG.debug( "visit: " + visit );
      if ( visit != null )
      {
        user = visit.getUser();
      }
      LOG.debug( "anUserAccount: " + user );
      if ( albumFace.isAccessibleTo( user ) )
      {
        allowAccess = true;
      }
    }
    else
    {
      // With no stored album face, only a composer visit is let in.
      PXApplicationVisit visit = (PXApplicationVisit)getVisit();
      if ( ( visit != null ) && ( visit instanceof PXComposerVisit ) )
      {
        allowAccess = true;
      }
    }

    if ( !allowAccess )
    {
      LOG.debug( "do not allow access" );
      String redirectPageName = "Message";
      Message redirectPage = (Message)cycle_.getPage( redirectPageName );
      LOG.debug( "anAlbumFace: " + albumFace );
      LOG.debug( "shareMethod: " + ( albumFace != null ? albumFace.getShareMethod() : null ) );
      // An anonymous user gets the login-required message, and a callback built from the current
      // service parameters is stored in the visit; a known user gets the access-denied message.
      if ( user == null )
      {
        redirectPage.setMessageSelector( Message.ALBUM_LOGIN_REQUIRED_MESSAGE );
        ICallback callback = new PXAlbumPageCallback( this, cycle_.getServiceParameters() );
        PXApplicationVisit aVisit = (PXApplicationVisit)getVisit();
        LOG.debug( "installing callback: " + callback + " into visit: " + aVisit );
        aVisit.setCallback( callback );
      }
      else
      {
        redirectPage.setMessageSelector( Message.ALBUM_ACCESS_DENIED_MESSAGE );
      }
      throw new PageRedirectException( null, this, null, redirectPageName );
    }
    
    // the album content could not be loaded
    if ( getAlbumContent() == null )
    {
      String redirectPageName = "Message";
      IRequestCycle cycle = getRequestCycle();
      Message redirectPage = (Message)cycle.getPage( redirectPageName );
      redirectPage.setMessageSelector( Message.VIEWER_EXCEPTION_MESSAGE );
      throw new PageRedirectException( null, this, null, redirectPageName );
    }
  }

  public String getAlbumId()
  {
    return _albumId;
  }

  public void setAlbumId( String albumId_ )
  {
    _albumId = albumId_;
  }

  public PXUserAccount.Type[] getAccessTypes()
  {
    return ACCESS_TYPES;
  }

  /**
   * Locks the album content through the album manager on first use; detach releases that lock, so
   * a subclass must not release it itself. A failed or empty lookup is not cached and is tried
   * again on the next call.
   */
  public PXAlbumContent getAlbumContent()
  {
    if ( _albumContent == null )
    {
      String anAlbumId = null;
      try
      {
        anAlbumId = getAlbumId();
        if ( anAlbumId != null )
        {
          PXAlbumManager albumManager = PXAlbumManager.getInstance();
          _albumContent = albumManager.lockAlbumContentForId( anAlbumId );
          if ( _albumContent == null )
          {
            LOG.warn( "could not find AlbumContent for id: " + anAlbumId );
          }
        }
      }
      catch ( Exception anException )
      {
        LOG.warn( null, anException );
      }
    }
    return _albumContent;
  }

  /**
   * Reads the stored album by id and keeps it; nothing is cached while the id is null.
   */
  public PXAlbumFace getAlbumFace()
  {
    if ( _albumFace == null )
    {
      String anAlbumId = getAlbumId();
      LOG.debug( "anAlbumId: " + anAlbumId );
      if ( anAlbumId != null )
      {
        _albumFace = PXAlbumManager.getInstance().getStoredAlbumForId( anAlbumId );
        LOG.debug( "_albumFace: " + _albumFace );
      }
    }
    return _albumFace;
  }

  public int getPageNumber()
  {
    return _pageNumber;
  }

  public void setPageNumber( int value )
  {
    _pageNumber = value;
  }

  /**
   * The photo is taken from the non-private photos at the current page number; a failure leaves
   * the field null, so later calls try again.
   */
  public PXPhoto getPhoto()
  {
    if ( _photo == null )
    {
      try
      {
        PXAlbumContent anAlbumContent = getAlbumContent();
        if ( anAlbumContent != null )
        {
          int aPageNumber = getPageNumber();
          _photo = anAlbumContent.getNonPrivatePhotoAt( aPageNumber );
        }
      }
      catch ( Exception anException )
      {
        LOG.warn( null, anException );
      }
    }
    return _photo;
  }

  /**
   * Subclasses return FULL_IMAGE_SIZE for the full image, a positive size for a thumbnail of that
   * size, or anything else for no image.
   */
  public abstract int getPageImageSize();

  public PXImage getPageImage()
  {
    // The checked flag makes a missing or failed image a final answer for this request, so the
    // photo is not read again on each render.
    if ( ( _pageImage == null ) && !_hasCheckedPageImage )
    {
      try
      {
        PXPhoto aPhoto = getPhoto();
        if ( aPhoto != null )
        {
          int aPageImageSize = getPageImageSize();
          File anImageFile = null;
          if ( aPageImageSize == FULL_IMAGE_SIZE )
          {
            _pageImage = aPhoto.getImage();
          }
          else if ( aPageImageSize > 0 )
          {
            _pageImage = aPhoto.getThumbnail( aPageImageSize );
          }
        }
      }
      catch ( Exception anException )
      {
        LOG.debug( anException );
      }
      _hasCheckedPageImage = true;
    }
    return _pageImage;
  }

  public boolean getHasPageImage()
  {
    boolean hasPageImage = false;
    if ( getPageImage() != null )
    {
      hasPageImage = true;
    }
    return hasPageImage;
  }

  /**
   * Returns -1 when there is no page image or reading its width throws.
   */
  public int getPageImageWidth()
  {
    int width = -1;
    try
    {
      PXImage anImage = getPageImage();
      if ( anImage != null )
      {
        width = anImage.getWidth();
      }
    }
    catch ( Exception anException )
    {
      LOG.warn( null, anException );
    }
    return width;
  }

  /**
   * The image is closed and the album content released before the fields are cleared, since once
   * the references are nulled neither can be reached; super.detach runs last.
   */
  public void detach()
  {
    if ( _pageImage != null )
    {
      _pageImage.close();
    }
    if ( _albumContent != null )
    {
      PXAlbumManager.getInstance().releaseAlbumContent( _albumContent );
    }
    _albumId = null;
    _albumContent = null;
    _albumFace = null;
    _photo = null;
    _pageImage = null;
    _hasCheckedPageImage = false;
    _pageNumber = 0;
    super.detach();
  }
}
