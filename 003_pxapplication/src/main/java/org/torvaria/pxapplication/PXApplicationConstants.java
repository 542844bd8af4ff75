package org.torvaria.pxapplication;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PXApplicationConstants provides access to application constants.
 */
public class PXApplicationConstants {
  /**
   * Assigned in the static initializer below, before any getter can log.
   */
  private static final Log LOG;  

  /**
   * Date format for dates for presentation to user.
   */
  public static final SimpleDateFormat PRESENTATION_DATE_FORMAT =
    new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");

  /**
   * Size of image in album invitations.
   */
  public static final int ALBUM_INVITATION_IMAGE_SIZE =
    300;

  /**
   * DOWNLOAD_WINDOW_HEIGHT is the screen height in pixels of the pop-out window when
   * downloading a photo.
   */
  public static final int DOWNLOAD_WINDOW_HEIGHT =
    200;

  /**
   * DOWNLOAD_WINDOW_WIDTH is the screen width in pixels of the pop-out window when
   * downloading a photo.
   */
  public static final int DOWNLOAD_WINDOW_WIDTH =
    300;

  /**
   * DOWNLOAD_WINDOW_NAME is the name of the pop-out window when downloading a photo.
   */
  public static final String DOWNLOAD_WINDOW_NAME =
    "_download_window_";

  /**
   * IMAGE_METADATA_WINDOW_HEIGHT is the screen height in pixels of the image
   * metadata pop-out window.
   */
  public static final int IMAGE_METADATA_WINDOW_HEIGHT =
    600;

  /**
   * IMAGE_METADATA_WINDOW_WIDTH is the screen width in pixels of the image
   * metadata pop-out window.
   */
  public static final int IMAGE_METADATA_WINDOW_WIDTH =
    350;

  /**
   * IMAGE_METADATA_WINDOW_NAME is the name of the image metadata pop-out window.
   */
  public static final String IMAGE_METADATA_WINDOW_NAME =
    "_image_metadata_window_";

  /**
   * ABOUT_PANEL_HEIGHT is the screen height in pixels of the "about" panel
   */
  public static final int ABOUT_PANEL_HEIGHT =
    500;

  /**
   * ABOUT_PANEL_WIDTH is the screen width in pixels of the "about" panel
   */
  public static final int ABOUT_PANEL_WIDTH =
    500;

  /**
   * ABOUT_PANEL_NAME is the name of the pop-out panel when viewing About
   */
  public static final String ABOUT_PANEL_NAME =
    "_about_window_";

  /**
   * SEND_CREDENTIALS_PAGE_HEIGHT is the screen height in pixels of the "send credentials"
   * page
   */
  public static final int SEND_CREDENTIALS_PAGE_HEIGHT =
    250;

  /**
   * SEND_CREDENTIALS_PAGE_WIDTH is the screen width in pixels of the "send credentials"
   * page
   */
  public static final int SEND_CREDENTIALS_PAGE_WIDTH =
    500;

  /**
   * SEND_CREDENTIALS_PAGE_NAME is the name of the pop-out window displaying
   * credentials for an account.
   */
  public static final String SEND_CREDENTIALS_PAGE_NAME =
    "_send_credentials_window_";

  /**
   * WEBSITE_WINDOW_HEIGHT is the screen height in pixels of the pop-out browser window
   */
  public static final int WEBSITE_WINDOW_HEIGHT =
    800;

  /**
   * WEBSITE_WINDOW_WIDTH is the screen width in pixels of the pop-out browser window
   */
  public static final int WEBSITE_WINDOW_WIDTH =
    600;

  /**
   * WEBSITE_WINDOW_NAME is the name of torvaria's browser window
   */
  public static final String WEBSITE_WINDOW_NAME =
    "_torvaria_";

  /**
   * MIN_USERNAME_LENGTH is the minimum length of a username.
   */
  public static final int MIN_USERNAME_LENGTH =
    4;

  /**
   * MIN_PASSWORD_LENGTH is the minimum length of a password.
   */
  public static final int MIN_PASSWORD_LENGTH =
    4;

  /**
   * MAX_UPLOAD_SIZE is the maximum size in bytes of a file upload request.
   */
  public static final int MAX_UPLOAD_SIZE =
    150000000;

  /**
   * EMAIL_INVITATION_IMAGE_SIZE is the maximum dimension in pixels of an image
   * suitable for inclusion in an invitation email.
   */
  public static final int EMAIL_INVITATION_IMAGE_SIZE =
    400;

  /**
   * ALBUM_COVER_EDITOR_IMAGE_SIZE is the maximum dimension in pixels of a
   * thumbnail shown in the album cover editor.
   */
  public static final int ALBUM_COVER_EDITOR_IMAGE_SIZE =
    150;

  /**
   * ALBUM_PAGE_EDITOR_IMAGE_SIZE is the maximum dimension in pixels of a
   * thumbnail shown in the album page editor.
   */
  public static final int ALBUM_PAGE_EDITOR_IMAGE_SIZE =
    150;

  /**
   * MIN_ALBUM_POPOUT_WINDOW_HEIGHT is the minimum allowed height for torvaria album
   * windows in pixels.
   */
  public static final int MIN_ALBUM_POPOUT_WINDOW_HEIGHT =
    300;

  /**
   * ALBUM_POPOUT_WINDOW_HEIGHT_MARGIN is the minimum margin (in pixels) desired between the edges of
   * the album window and the edges of the screen.
   */
  public static final int ALBUM_POPOUT_WINDOW_HEIGHT_MARGIN =
    100;

  /**
   * MIN_ALBUM_POPOUT_WINDOW_WIDTH is the minimum allowed width for torvaria album
   * windows in pixels.
   */
  public static final int MIN_ALBUM_POPOUT_WINDOW_WIDTH =
    300;

  /**
   * ALBUM_POPOUT_WINDOW_WIDTH_MARGIN is the minimum margin (in pixels) desired between the edges of
   * the album window and the edges of the screen.
   */
  public static final int ALBUM_POPOUT_WINDOW_WIDTH_MARGIN =
    60;

  /**
   * ALBUM_POPOUT_WINDOW_NAME is the name desired for album popout windows.
   */
  public static final String ALBUM_POPOUT_WINDOW_NAME =
    "_album_window_";

  /**
   * FTP_POPOUT_WINDOW_NAME is the name desired for FTP popout windows.
   */
  public static final String FTP_POPOUT_WINDOW_NAME =
    "_ftp_window_";

  /**
   * FTP_POPOUT_WINDOW_HEIGHT is the height desired for FTP popout windows
   */
  public static final int FTP_POPOUT_WINDOW_HEIGHT =
    400;

  /**
   * FTP_POPOUT_WINDOW_WIDTH is the width desired for FTP popout windows
   */
  public static final int FTP_POPOUT_WINDOW_WIDTH =
    500;

  /**
   * CONTACT_SELECTOR_WINDOW_NAME is the name desired for contact selector popout windows.
   */
  public static final String CONTACT_SELECTOR_WINDOW_NAME =
    "_contact_selector_window_";

  /**
   * CONTACT_SELECTOR_WINDOW_HEIGHT is the height desired for CONTACT_SELECTOR popout windows.
   */
  public static final int CONTACT_SELECTOR_WINDOW_HEIGHT =
    600;

  /**
   * CONTACT_SELECTOR_WINDOW_WIDTH is the width desired for CONTACT_SELECTOR popout windows.
   */
  public static final int CONTACT_SELECTOR_WINDOW_WIDTH =
    450;

  /**
   * CONTACT_SELECTOR_NUM_COLUMNS is the number of columns desired for
   * the contacts chooser.
   */
  public static final int CONTACT_SELECTOR_NUM_COLUMNS =
    2;

  /**
   * LIGHTBOX_THUMBNAIL_SIZE is the maximum dimension in pixels of one of the thumbnails
   * shown on the main LightBox page.
   */
  public static final int LIGHTBOX_THUMBNAIL_SIZE =
    75;

  /**
   * LIGHTBOX_NUM_ROWS is the number of rows desired for thumbnails on
   * the LightBox page.
   */
  public static final int LIGHTBOX_NUM_ROWS =
    4;
  
  /**
   * LIGHTBOX_NUM_COLUMNS is the number of columns desired for thumbnails on
   * the LightBox page.
   */
  public static final int LIGHTBOX_NUM_COLUMNS =
    5;
  
  /**
   * HOME_THUMBNAIL_SIZE is the maximum dimension in pixels of one of the thumbnails
   * shown on the main torvaria home page.
   */
  public static final int HOME_THUMBNAIL_SIZE =
    150;

  /**
   * FULLPHOTO_POPOUT_WINDOW_MARGIN is the margin left around a full-sized photo window
   * in pixels.
   */
  public static final int FULLPHOTO_POPOUT_WINDOW_MARGIN =
    20;

  /**
   * MIN_FULLPHOTO_POPOUT_WINDOW_SIZE is the minimum allowed width or height for
   * full-sized photo popout windows in pixels.
   */
  public static final int MIN_FULLPHOTO_POPOUT_WINDOW_SIZE =
    200;

  /**
   * FULLPHOTO_POPOUT_WINDOW_NAME is the name desired for full-sized photo popout windows.
   */
  public static final String FULLPHOTO_POPOUT_WINDOW_NAME =
    "_full_photo_window_";

  /**
   * 3*60*1000 = 180000 milliseconds, which is three minutes. The L suffix makes the arithmetic
   * long.
   */
  static final long THUMBNAILER_ACTIVITY_PAUSE =
    3*60*1000L;

  private static final String DEFAULT_DISTRIBUTION_VERSION =
    "unknown";
    
  private static final String DEFAULT_DISTRIBUTION_VERSION_DATE =
    "unknown";
  
  private static final String DEFAULT_DISTRIBUTION_CONTACT =
    "unknown";
  
  /**
   * Unlike the other defaults, the URL falls back to the literal string "url" rather than
   * "unknown".
   */
  private static final String DEFAULT_DISTRIBUTION_URL =
    "url";
  
  /**
   * A class-path resource resolved through this class's class loader, not a file-system path.
   */
  private static final String DISTRIBUTION_PROPERTIES_PATH =
    "org/torvaria/pxapplication/dist.properties";
  
  /**
   * Keys read from dist.properties. A missing key yields the matching DEFAULT_ value.
   */
  private static final String DISTRIBUTION_VERSION_MAJOR_KEY =
    "version.major";

  private static final String DISTRIBUTION_VERSION_MINOR_KEY =
    "version.minor";

  private static final String DISTRIBUTION_VERSION_MICRO_KEY =
    "version.micro";

  private static final String DISTRIBUTION_VERSION_DATE_KEY =
    "version.date";
    
  private static final String DISTRIBUTION_CONTACT_KEY =
    "contact.address";
    
  private static final String DISTRIBUTION_URL_KEY =
    "url";
  
  /**
   * Loaded at most once. After a failed load it holds an empty set, so every getter returns its
   * default.
   */
  private static Properties _distributionProperties;

  /**
   * Each of these fields is null until its getter first runs. Once set, a value is never reloaded.
   */
  private static String _distributionVersionMajor;

  private static String _distributionVersionMinor;

  private static String _distributionVersionMicro;

  private static String _distributionVersionString;
  
  private static String _distributionVersionDate;
  
  private static String _distributionContact;
  
  private static String _distributionUrl;
  
  static {
    LOG = LogFactory.getLog(PXApplicationConstants.class);
  }

  /**
   * Private because the class only exposes static members and is never instantiated.
   */
  private PXApplicationConstants() {
  }

  /**
   * Built once as major.minor.micro. Example: major 1, minor 2 and micro 0 give "1.2.0". A file
   * lacking all three keys gives "unknown.unknown.unknown".
   */
  public static String getDistributionVersionString() {
    if ( _distributionVersionString == null ) {
      final StringBuffer aBuffer = new StringBuffer();
      aBuffer.append(getDistributionVersionMajor());
      aBuffer.append(".");
      aBuffer.append(getDistributionVersionMinor());
      aBuffer.append(".");
      aBuffer.append(getDistributionVersionMicro());
      _distributionVersionString = aBuffer.toString();
    }
    return _distributionVersionString;
  }

  /**
   * Falls back to "unknown" when the key is absent. The field stays null, and is retried on the
   * next call, only if no Properties object is available.
   */
  public static String getDistributionVersionMajor() {
    if ( _distributionVersionMajor == null ) {
      final Properties someDistributionProperties =
        getDistributionProperties();
      if ( someDistributionProperties != null ) {
        _distributionVersionMajor =
          someDistributionProperties.getProperty(DISTRIBUTION_VERSION_MAJOR_KEY,
            DEFAULT_DISTRIBUTION_VERSION);
      }
    }
    return _distributionVersionMajor;
  }

  public static String getDistributionVersionMinor() {
    if ( _distributionVersionMinor == null ) {
      final Properties someDistributionProperties =
        getDistributionProperties();
      if ( someDistributionProperties != null ) {
        _distributionVersionMinor =
          someDistributionProperties.getProperty(DISTRIBUTION_VERSION_MINOR_KEY,
            DEFAULT_DISTRIBUTION_VERSION);
      }
    }
    return _distributionVersionMinor;
  }

  public static String getDistributionVersionMicro() {
    if ( _distributionVersionMicro == null ) {
      final Properties someDistributionProperties =
        getDistributionProperties();
      if ( someDistributionProperties != null ) {
        _distributionVersionMicro =
          someDistributionProperties.getProperty(DISTRIBUTION_VERSION_MICRO_KEY,
            DEFAULT_DISTRIBUTION_VERSION);
      }
    }
    return _distributionVersionMicro;
  }
  
  /**
   * Falls back to "unknown" when version.date is absent.
   */
  public static String getDistributionVersionDate() {
    if ( _distributionVersionDate == null ) {
      final Properties someDistributionProperties =
        getDistributionProperties();
      if ( someDistributionProperties != null ) {
        _distributionVersionDate =
          someDistributionProperties.getProperty(DISTRIBUTION_VERSION_DATE_KEY,
            DEFAULT_DISTRIBUTION_VERSION_DATE);
      }
    }
    return _distributionVersionDate;
  }

  /**
   * Reads contact.address. This is also what getBugReportAddress returns.
   */
  public static String getDistributionContact() {
    if ( _distributionContact == null ) {
      final Properties someDistributionProperties =
        getDistributionProperties();
      if ( someDistributionProperties != null ) {
        _distributionContact =
          someDistributionProperties.getProperty(DISTRIBUTION_CONTACT_KEY,
            DEFAULT_DISTRIBUTION_CONTACT);
      }
    }
    return _distributionContact;
  }

  public static String getDistributionUrl() {
    if ( _distributionUrl == null ) {
      final Properties someDistributionProperties =
        getDistributionProperties();
      if ( someDistributionProperties != null ) {
        _distributionUrl =
          someDistributionProperties.getProperty(DISTRIBUTION_URL_KEY,
            DEFAULT_DISTRIBUTION_URL);
      }
    }
    return _distributionUrl;
  }

  /**
   * Returns the same value as getDistributionContact; there is no separate key.
   */
  public static String getBugReportAddress() {
    return getDistributionContact();
  }

  /**
   * An empty Properties object is assigned before load. A missing resource (a null stream makes
   * load throw) or a read error therefore leaves an empty set cached, with no retry. The exception
   * is logged at warn with a null message.
   */
  private static Properties getDistributionProperties() {
    if ( _distributionProperties == null ) {
      try {
        final ClassLoader aClassLoader = PXApplicationConstants.class.getClassLoader();
        final InputStream aDistPropertiesStream =
          aClassLoader.getResourceAsStream(DISTRIBUTION_PROPERTIES_PATH);
        _distributionProperties = new Properties();
        _distributionProperties.load(aDistPropertiesStream);
        aDistPropertiesStream.close();
      } catch (Exception anException) {
        LOG.warn(null, anException);
      }
    }
    return _distributionProperties;
  }
}
