/*
 * Builds the text and HTML bodies of an album invitation for one recipient by filling a
 * locale-specific template with values drawn from the album, the sender, the user's message and,
 * in some cases, the recipient's login. generateTextContent and generateHtmlContent both go
 * through generateContent, which fetches the template through a static, synchronized cache and
 * fills it from a fresh substitution map. The album URL and the cover image URL are built from the
 * Tapestry request cycle and kept on the instance, so later recipients reuse them. Templates are
 * loaded once per locale and suffix and shared by every instance.
 */
package org.torvaria.pxapplication.pages.viewer;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IEngine;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationConfiguration;
import org.torvaria.pxapplication.components.PXAlbumPageService;
import org.torvaria.pxfoundation.PXInvalidTemplateException;
import org.torvaria.pxfoundation.PXResourceLocation;
import org.torvaria.pxfoundation.PXResourceLocator;
import org.torvaria.pxfoundation.PXStreamUtility;
import org.torvaria.pxfoundation.PXTemplate;
import org.torvaria.pximage.PXImage;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxtapestry.PXImageService;
import org.torvaria.pxtapestry.PXRequestCycleUtility;

public class InvitationContent
{
  /**
   * Each key names one entry in the map handed to PXTemplate.substituteInTemplate, so these
   * strings are the names the substitution sees.
   */
  private static final String SENDER_NAME_TEMPLATE_KEY = "sender.name";                         // NON-NLS-1$
  private static final String ALBUM_NAME_TEMPLATE_KEY = "album.name";                           // NON-NLS-1$
  private static final String ALBUM_URL_TEMPLATE_KEY = "album.url";                             // NON-NLS-1$
  private static final String COVER_IMAGE_URL_TEMPLATE_KEY = "cover.image.url";                 // NON-NLS-1$
  private static final String USER_MESSAGE_TEMPLATE_KEY = "user.message";                       // NON-NLS-1$
  private static final String DISPLAY_CREDENTIALS_TEMPLATE_KEY = "display.credentials";         // NON-NLS-1$
  private static final String RECIPIENT_USERNAME_TEMPLATE_KEY = "recipient.username";           // NON-NLS-1$
  private static final String RECIPIENT_PASSWORD_TEMPLATE_KEY = "recipient.password";           // NON-NLS-1$
  /**
   * A suffix selects the template kind and is appended both to the class resource path and to the
   * cache key.
   */
  private static final String TEXT_TEMPLATE_SUFFIX = ".txt";                                    // NON-NLS-1$
  private static final String HTML_TEMPLATE_SUFFIX = ".html";                                   // NON-NLS-1$
  private static final String TEMPLATE_ENCODING = "UTF-8";                                      // NON-NLS-1$

  /**
   * Shared by all instances and only read or written inside the synchronized getTemplate; a key is
   * the locale string plus a suffix, and a value is either the template text or ObjectUtils.NULL
   * for a load that failed.
   */
  private static Map _templateCache = new HashMap();

  private static final Log LOG = LogFactory.getLog( InvitationContent.class );

  private PXAlbumContent _album = null;
  private Locale _locale = null;
  private PXPerson _sender = null;
  private String _userMessage = null;
  private IRequestCycle _cycle = null;
  private String _albumUrl = null;
  private String _coverImageUrl = null;
  /**
   * Album and locale must be non-null or Validate throws; the cycle may be null, in which case the
   * album URL, cover URL and WAN base URI all stay null.
   */
  public InvitationContent( PXAlbumContent album_, Locale locale_, IRequestCycle cycle_ )
  {
    Validate.notNull( album_ );
    Validate.notNull( locale_ );
    Validate.notNull( locale_ );
    _album = album_;
    _locale = locale_;
    _cycle = cycle_;
  }

  public PXPerson getSender()
  {
    return _sender;
  }

  public void setSender( PXPerson sender_ )
  {
    _sender = sender_;
  }

  public String getUserMessage()
  {
    return _userMessage;
  }

  public void setUserMessage( String userMessage_ )
  {
    _userMessage = userMessage_;
  }

  public String generateTextContent( PXPerson recipient_ )
  {
    return generateContent( recipient_, TEXT_TEMPLATE_SUFFIX );
  }

  public String generateHtmlContent( PXPerson recipient_ )
  {
    return generateContent( recipient_, HTML_TEMPLATE_SUFFIX );
  }

  /**
   * Returns null when the suffix is null, when no template could be loaded, or when PXTemplate
   * rejects the template; a rejected template is logged as a warning rather than thrown.
   */
  private String generateContent( PXPerson recipient_, String templateSuffix_ )
  {
    String content = null;

    if ( templateSuffix_ != null )
    {
      String template = getTemplate( _locale, templateSuffix_ );
      Map substitutionMap = createTemplateSubstitutionMap( recipient_ );
      LOG.debug( "template: " + template );
      // only the keys are logged, the values may hold the recipient's password
      LOG.debug( "substitutionMap: " + substitutionMap.keySet() );
      if ( ( template != null ) && ( substitutionMap != null ) )
      {
        try
        {
          content = PXTemplate.substituteInTemplate( template, substitutionMap );
        }
        catch ( PXInvalidTemplateException e )
        {
          LOG.warn( null, e );
        }
      }
      LOG.debug( "generateContent: " + ( content != null ? content.length() + " chars" : null ) );
    }

    return content;
  }

  /**
   * A new map is built on each call because the credential entries depend on the recipient; the
   * sender name is left out when no sender was set.
   */
  private Map createTemplateSubstitutionMap( PXPerson recipient_ )
  {
    Map map = new HashMap();
    if ( _sender != null )
    {
      map.put( SENDER_NAME_TEMPLATE_KEY, _sender.getName() );
    }
    map.put( ALBUM_NAME_TEMPLATE_KEY, _album.getDisplayName() );
    map.put( ALBUM_URL_TEMPLATE_KEY, getAlbumUrl() );
    map.put( COVER_IMAGE_URL_TEMPLATE_KEY, getCoverImageUrl() );
    map.put( USER_MESSAGE_TEMPLATE_KEY, getUserMessage() );

    // The Boolean is stored in the map and then unboxed for the test; it is TRUE only for a
    // non-null recipient with a user account on a list-shared album, so recipient_ is never
    // dereferenced when null.
    Boolean displayCredentials = getDisplayCredentials( recipient_ );
    map.put( DISPLAY_CREDENTIALS_TEMPLATE_KEY, displayCredentials );
    if ( displayCredentials )
    {
      PXUserAccount recipientAccount = recipient_.getUserAccount();
      LOG.debug( "recipientAccount: " + recipientAccount );
      if ( recipientAccount != null )
      {
        map.put( RECIPIENT_USERNAME_TEMPLATE_KEY, recipientAccount.getUsername() );
        // The password is read through getClearPassword and placed beside the username so the
        // template can show both.
        map.put( RECIPIENT_PASSWORD_TEMPLATE_KEY, recipientAccount.getClearPassword() );
      }
    }

    return map;
  }

  /**
   * The URL is built on the first call with a cycle and kept, so every recipient of this instance
   * gets the same album index link.
   */
  private String getAlbumUrl()
  {
    if ( ( _albumUrl == null ) && ( _album != null ) && ( _cycle != null ) )
    {
      _albumUrl = PXAlbumPageService.constructUrl( _cycle,
                                                   null,
                                                   AlbumIndex.PAGE_NAME,
                                                   null,
                                                   _album.getId(),
                                                   null,
                                                   true );
    }
    return _albumUrl;
  }

  /**
   * A successful URL is kept; if no cover image exists or building fails, the field stays null and
   * the next call tries again.
   */
  private String getCoverImageUrl()
  {
    if ( ( _coverImageUrl == null ) && ( _cycle != null ) )
    {
      PXImage coverImage = getCoverImage();
      if ( coverImage != null )
      {
        try
        {
          IEngine engine = _cycle.getEngine();
          // The image service is looked up by name from the engine and cast, so a missing or
          // differently typed service lands in the catch and leaves the URL null.
          PXImageService imageService =
            (PXImageService)engine.getService( "pximage" );
          URI wanBaseUri = getWanBaseUri();
          _coverImageUrl = imageService.buildURL( _cycle, coverImage, wanBaseUri );
        }
        catch ( Exception e )
        {
          LOG.warn( null, e );
        }
      }
    }
    return _coverImageUrl;
  }

  /**
   * Credentials are shown only when the album's share method equals "list" and the recipient has a
   * user account; every other case, including a null recipient, yields FALSE.
   */
  private Boolean getDisplayCredentials( PXPerson recipient_ )
  {
    Boolean displayCredentials = Boolean.FALSE;
    if ( ( recipient_ != null ) && ( _album != null ) )
    {
      if ( _album.getShareMethod().equals( "list" ) )
      {
        if ( recipient_.getUserAccount() != null )
        {
          displayCredentials = Boolean.TRUE;
        }
      }
    }
    return displayCredentials;
  }

  /**
   * Synchronized on the class so the check, the load and the put on the shared cache happen as one
   * step; a load that fails is cached as ObjectUtils.NULL, so it is not retried and the caller
   * gets null.
   */
  private synchronized static String getTemplate( Locale locale_, String templateSuffix_ )
  {
    Object result = null;
    LOG.debug( "locale_: " + locale_ + " templateSuffix_: " + templateSuffix_ );

    if ( ( locale_ != null ) && ( templateSuffix_ != null ) )
    {
      // For example, a locale printed as "en_US" with ".html" gives the key "en_US.html", so the
      // text and HTML templates of one locale are cached apart.
      String cacheKey = locale_.toString() + templateSuffix_;
      result = _templateCache.get( cacheKey );
      LOG.debug( "from cache: " + result );
      if ( result == null )
      {
        result = loadTemplate( locale_, templateSuffix_ );
        // ObjectUtils.NULL marks templates that could not be loaded
        if ( result == null )
        {
          result = ObjectUtils.NULL;
        }
        _templateCache.put( cacheKey, result );
      }
      // The marker is turned back into null so callers never see ObjectUtils.NULL.
      if ( result == ObjectUtils.NULL )
      {
        result = null;
      }
    }

    LOG.debug( "getTemplate: " + result );
    return (String)result;
  }

  /**
   * Resolves the template beside this class on its class loader and reads it as UTF-8; null comes
   * back when no location is found or reading throws.
   */
  private static String loadTemplate( Locale locale_, String templateSuffix_ )
  {
    String content = null;
    String baseName = InvitationContent.class.getName();
    // The fully qualified class name becomes a resource path, so ".txt" gives this package's
    // directory plus "InvitationContent.txt".
    baseName = baseName.replace( '.', '/' );
    String templateName = baseName + templateSuffix_;
    LOG.debug( "templateName: " + templateName );
    ClassLoader classLoader = InvitationContent.class.getClassLoader();
    PXResourceLocation templateLocation =
      PXResourceLocator.locateFirst( templateName, locale_, classLoader );
    LOG.debug( "templateLocation: " + templateLocation );
    if ( templateLocation != null )
    {
      URL templateUrl = templateLocation.getUrl();
      try
      {
        InputStream templateStream = templateUrl.openStream();
        content = PXStreamUtility.readFullyAsString( templateStream, TEMPLATE_ENCODING );
      }
      catch ( Exception e )
      {
        LOG.warn( null, e );
      }
    }

    return content;
  }

  /**
   * Builds a scheme, host and port URI for links that leave the server; the host and port come
   * from the application configuration when set, otherwise from the current request, and the
   * scheme always comes from the request.
   */
  public URI getWanBaseUri()
  {
    URI wanBaseUri = null;
    if ( _cycle != null )
    {
      PXApplicationConfiguration applicationConfiguration =
        PXApplication.getApplication().getConfiguration();
      String host = applicationConfiguration.getWanHostname();
      if ( host == null )
      {
        host = PXRequestCycleUtility.getServerHost( _cycle );
      }
      Integer portValue = applicationConfiguration.getWanPort();
      int port = -1;
      if ( portValue != null )
      {
        port = portValue.intValue();
      }
      // A port that is not configured, or configured as -1, falls back to the port the request
      // came in on.
      if ( port == -1 )
      {
        port = PXRequestCycleUtility.getServerPort( _cycle );
      }
      String scheme = PXRequestCycleUtility.getScheme( _cycle );
      try
      {
        // Path, query and fragment are null, so the URI holds only scheme, host and port; a
        // construction failure is logged and null is returned.
        wanBaseUri = new URI( scheme, null, host, port, null, null, null );
      }
      catch ( Exception e )
      {
        LOG.warn( null, e );
      }
    }
    return wanBaseUri;
  }

  /**
   * Fixed size passed to getCoverThumbnail for the cover image.
   */
  public int getPageImageSize()
  {
    return 300;
  }

  /**
   * Returns null when the album is null or the thumbnail call throws; the exception is logged as a
   * warning.
   */
  public PXImage getCoverImage()
  {
    PXImage coverImage = null;

    if ( _album != null )
    {
      try
      {
        coverImage = _album.getCoverThumbnail( getPageImageSize() );
      }
      catch ( Exception e )
      {
        LOG.warn( null, e );
      }
    }

    return coverImage;
  }
}
