/*
 * Gives the application one shared point for reading and writing its settings, drawn from three
 * sources: values stored through PXConfiguration under the "torvaria" domain, JVM system
 * properties, and the servlet context and admin account reached through the attached
 * PXApplication. Stored settings come as getter and setter pairs, where the getter passes a fixed
 * default and a null passed to the setter removes the key. Flags taken from system properties or
 * the servlet context are worked out on their first call and then kept by the instance. The image
 * root is cached as well, but the constructor subscribes the instance to configuration change
 * notifications, and notify drops that cached value so the next call reads it again from the admin
 * account.
 */
package org.torvaria.pxapplication;

import java.io.File;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXBooleanUtility;
import org.torvaria.pxfoundation.PXConfiguration;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxfoundation.PXPathUtility;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxmodel.PXConfigurationAttribute;
import org.torvaria.pxmodel.PXUserAccount;

/**
 * PXApplicationConfiguration is a Singleton providing access to
 * application configuration information.
 */
public class PXApplicationConfiguration
implements SZNotification.Observer {

  private static final Log LOG;

  /**
   * Every stored setting in this class is read, written and removed under this domain, always with
   * null passed just before the domain argument.
   */
  private static final String CONFIGURATION_DOMAIN =
    "torvaria";

  private static final String CONFIGURED_SERVLET_PORT_KEY =
    "servletPort";

  private static final int DEFAULT_SERVLET_PORT =
    8081;

  /**
   * Names a JVM system property, not a stored key; when it holds a parsable integer it overrides
   * the stored port in getServletPort.
   */
  private static final String PROPERTY_SERVLET_PORT_KEY =
    "servlet.port";

  private static final String FTP_PORT_KEY =
    "ftpPort";

  private static final int DEFAULT_FTP_PORT =
    9091;

  private static final String SMTP_HOST_KEY =
    "smtpHost";

  private static final String SMTP_AUTH_KEY =
    "smtpAuthenticate";

  private static final boolean DEFAULT_SMTP_AUTH =
    false;

  private static final String SMTP_AUTH_USERNAME_KEY =
    "smtpUsername";

  private static final String SMTP_AUTH_PASSWORD_KEY =
    "smtpPassword";

  private static final String WAN_HOSTNAME_KEY =
    "wanHostname";

  private static final String MASK_WAN_PORT_KEY =
    "maskWanPort";

  private static final boolean DEFAULT_MASK_WAN_PORT =
    false;

  private static final String ALLOW_COMPOSER_WAN_LOGIN_KEY =
    "allowComposerWanLogin";

  private static final boolean DEFAULT_ALLOW_COMPOSER_WAN_LOGIN =
    false;

  private static final String ENABLE_BACKGROUND_THUMBNAILING_KEY =
    "enableBackgroundThumbnailing";

  private static final boolean DEFAULT_ENABLE_BACKGROUND_THUMBNAILING =
    true;

  private static final String USER_HOME_KEY =
    "user.home";

  private static final String DEFAULT_DATABASE_PATH_SUFFIX =
    ".torvaria/data/torvaria";

  private static final String DATABASE_PATH_KEY =
    "databasePath";

  /**
   * This key and the login, exception display, browser launch and password reset keys below name
   * JVM system properties read straight from System, not settings stored in the domain.
   */
  private static final String RUN_DEVELOPMENT_FLAG_KEY =
    "run.development";

  private static final String LOGIN_DISABLED_KEY =
    "login.disabled";

  private static final String EXCEPTION_DISPLAY_ENABLED_KEY =
    "exception.display.enabled";

  private static final String BROWSER_LAUNCH_ENABLED_KEY =
    "browser.launch";

  private static final Boolean DEFAULT_BROWSER_LAUNCH_ENABLED =
    Boolean.TRUE;

  private static final String PASSWORD_RESET_KEY =
    "password.reset";

  private static final String WAN_INITIALIZATION_ENABLED_KEY =
    "wan.initialization.enabled";

  private static final Boolean DEFAULT_WAN_INITIALIZATION_ENABLED =
    Boolean.FALSE;

  /**
   * Servlet context attribute read by isStandalone; only the exact, case-sensitive value
   * "standalone" makes isStandalone return true.
   */
  private static final String CONTAINER_RUN_TYPE_KEY =
    "containerRunType";

  private static final String CONTAINER_RUN_TYPE_STANDALONE =
    "standalone";

  /**
   * Created lazily by getInstance and not replaced afterwards.
   */
  private static PXApplicationConfiguration _instance;

  private PXApplication _application;

  /**
   * This and the other Boolean caches stay null until their method first runs; after that the
   * cached value is returned, so a system property changed later has no effect on them.
   */
  private Boolean _isLoginDisabled;

  private Boolean _isExceptionDisplayEnabled;

  private Boolean _isBrowserLaunchEnabled;

  private String _defaultDatabasePath;

  private File _tempUploadDirectory;

  private Boolean _isStandalone;

  /**
   * Null before the first successful lookup, and again after notify clears it on a configuration
   * change.
   */
  private PXFilePath _imageRoot;

  static {
    LOG = LogFactory.getLog(PXApplicationConfiguration.class);
  }

  private PXApplicationConfiguration() {
    // Subscribing here is what lets notify discard the cached image root when the basic
    // configuration changes.
    SZNotification.Center.defaultCenter
      ().addObserver(this, "configuration.basic.did.change",
                     null);

    return;
  }

  public static PXApplicationConfiguration getInstance() {
    // The first call builds the instance, which also registers it as an observer; every later call
    // returns that same object.
    if ( _instance == null ) {
      _instance = new PXApplicationConfiguration();
    }
    return _instance;
  }

  public PXApplication getApplication() {
    return _application;
  }

  /**
   * Must be called before isStandalone, which throws IllegalStateException while no application is
   * attached.
   */
  void setApplication(PXApplication application) {
    _application = application;
    return;
  }

  /**
   * Returns the stored servletPort from the "torvaria" domain, or 8081 when none is stored. This
   * ignores the servlet.port system property; see getServletPort.
   */
  public Integer getConfiguredServletPort() {
    final int aPort =
      PXConfiguration.getInt(CONFIGURED_SERVLET_PORT_KEY,
        null, CONFIGURATION_DOMAIN, DEFAULT_SERVLET_PORT);
    return new Integer(aPort);
  }

  public void setConfiguredServletPort(final Integer port) {
    // A null port deletes the stored key instead of storing null, so getConfiguredServletPort
    // falls back to 8081; every other setter here follows the same rule with its own default.
    if ( port != null ) {
      PXConfiguration.putInt(CONFIGURED_SERVLET_PORT_KEY,
        port, null, CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(CONFIGURED_SERVLET_PORT_KEY,
        null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public Integer getPropertyServletPort() {
    // Integer.getInteger returns null when servlet.port is unset or not a valid integer, which
    // lets getServletPort fall through to the stored value.
    return Integer.getInteger(PROPERTY_SERVLET_PORT_KEY);
  }

  public Integer getServletPort() {
    // Example: started with -Dservlet.port=9000 this yields 9000 whatever is stored; without the
    // property it yields the stored servletPort, or 8081 when none is stored.
    Integer getServletPort = getPropertyServletPort();
    if ( getServletPort == null ) {
      getServletPort = getConfiguredServletPort();
    }
    return getServletPort;
  }

  public Integer getFtpPort() {
    final int aPort =
      PXConfiguration.getInt(FTP_PORT_KEY, null, CONFIGURATION_DOMAIN,
                             DEFAULT_FTP_PORT);
    return new Integer(aPort);
  }

  public void setFtpPort(final Integer port) {
    if ( port != null ) {
      PXConfiguration.putInt(FTP_PORT_KEY, port, null, CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(FTP_PORT_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public String getSmtpHost() {
    // Passes null as the default, so an unset host comes back as null and callers must check for
    // it.
    return PXConfiguration.getString(SMTP_HOST_KEY, null, CONFIGURATION_DOMAIN,
                                     null);
  }

  public void setSmtpHost(final String smtpHost) {
    if ( smtpHost != null ) {
      PXConfiguration.putString(SMTP_HOST_KEY, smtpHost, null,
                                CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(SMTP_HOST_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public Boolean getSmtpAuth() {
    // Defaults to false, so authentication stays off until setSmtpAuth(Boolean.TRUE) stores it.
    final boolean auth =
      PXConfiguration.getBoolean(SMTP_AUTH_KEY, null, CONFIGURATION_DOMAIN,
                                 DEFAULT_SMTP_AUTH);
    return new Boolean(auth);
  }

  public void setSmtpAuth(final Boolean auth) {
    if ( auth != null ) {
      PXConfiguration.putBoolean(SMTP_AUTH_KEY, auth, null,
                                 CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(SMTP_AUTH_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public String getSmtpAuthUsername() {
    return PXConfiguration.getString(SMTP_AUTH_USERNAME_KEY, null,
                                     CONFIGURATION_DOMAIN, null);
  }

  public void setSmtpAuthUsername(final String smtpAuthUsername) {
    if ( smtpAuthUsername != null ) {
      PXConfiguration.putString(SMTP_AUTH_USERNAME_KEY, smtpAuthUsername, null,
                                CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(SMTP_AUTH_USERNAME_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public String getSmtpAuthPassword() {
    // Returned as stored, with a null default when no password has been set.
    return PXConfiguration.getString(SMTP_AUTH_PASSWORD_KEY, null,
                                     CONFIGURATION_DOMAIN, null);
  }

  public void setSmtpAuthPassword(final String smtpAuthPassword) {
    if ( smtpAuthPassword != null ) {
      PXConfiguration.putString(SMTP_AUTH_PASSWORD_KEY, smtpAuthPassword, null,
                                CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(SMTP_AUTH_PASSWORD_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public String getWanHostname() {
    // Also defaults to null when no WAN hostname is stored.
    return PXConfiguration.getString
      (WAN_HOSTNAME_KEY, null, CONFIGURATION_DOMAIN, null);
  }

  public void setWanHostname(final String wanHostname) {
    if ( wanHostname != null ) {
      PXConfiguration.putString
        (WAN_HOSTNAME_KEY, wanHostname, null, CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove
        (WAN_HOSTNAME_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public Boolean getMaskWanPort() {
    final boolean mask =
      PXConfiguration.getBoolean(MASK_WAN_PORT_KEY, null,
                                 CONFIGURATION_DOMAIN, DEFAULT_MASK_WAN_PORT);
    return new Boolean(mask);
  }

  public void setMaskWanPort(final Boolean mask) {
    if ( mask != null ) {
      PXConfiguration.putBoolean(MASK_WAN_PORT_KEY, mask, null,
                                CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(MASK_WAN_PORT_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public Integer getWanPort() {
    // Returns null rather than a port when maskWanPort is true. Example: mask false and
    // servlet.port=9000 gives 9000; mask true gives null whatever the port is.
    Integer getWanPort = null;
    final Boolean aMaskWanPort = getMaskWanPort();
    if ( !aMaskWanPort.booleanValue() ) {
      getWanPort = getServletPort();
    }
    return getWanPort;
  }

  public Boolean getBackgroundThumbnailingEnabled() {
    // Defaults to true, unlike the other stored boolean settings in this class, which all default
    // to false.
    final boolean enable =
      PXConfiguration.getBoolean(ENABLE_BACKGROUND_THUMBNAILING_KEY,
                                 null, CONFIGURATION_DOMAIN,
                                 DEFAULT_ENABLE_BACKGROUND_THUMBNAILING);
    return new Boolean(enable);
  }

  public void setBackgroundThumbnailingEnabled(final Boolean enable) {
    if ( enable != null ) {
      PXConfiguration.putBoolean(ENABLE_BACKGROUND_THUMBNAILING_KEY, enable, null,
                                CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(ENABLE_BACKGROUND_THUMBNAILING_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public Boolean getAllowComposerWanLogin() {
    final boolean allow =
      PXConfiguration.getBoolean(ALLOW_COMPOSER_WAN_LOGIN_KEY, null,
                                 CONFIGURATION_DOMAIN,
                                 DEFAULT_ALLOW_COMPOSER_WAN_LOGIN);
    return new Boolean(allow);
  }

  public void setAllowComposerWanLogin(final Boolean allowComposerWanLogin) {
    if ( allowComposerWanLogin != null ) {
      PXConfiguration.putBoolean(ALLOW_COMPOSER_WAN_LOGIN_KEY,
        allowComposerWanLogin, null, CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(ALLOW_COMPOSER_WAN_LOGIN_KEY,
        null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public String getDatabasePath() {
    // getDefaultDatabasePath is evaluated as the fallback argument on every call, even when a
    // databasePath is stored; its cache keeps that cheap after the first call.
    return PXConfiguration.getString
      (DATABASE_PATH_KEY, null, CONFIGURATION_DOMAIN,
       getDefaultDatabasePath());
  }

  public void setDatabasePath(final String databasePath) {
    if ( databasePath != null ) {
      PXConfiguration.putString(DATABASE_PATH_KEY, databasePath, null,
                                CONFIGURATION_DOMAIN);
    } else {
      PXConfiguration.remove(DATABASE_PATH_KEY, null, CONFIGURATION_DOMAIN);
    }
    return;
  }

  public boolean isRunDevelopment() {
    // Boolean.getBoolean is true only when run.development equals "true" ignoring case; it is read
    // afresh on every call, unlike the cached flags below.
    return Boolean.getBoolean(RUN_DEVELOPMENT_FLAG_KEY);
  }

  public boolean isLoginDisabled() {
    if ( _isLoginDisabled == null ) {
      final String aLoginDisabledString =
        System.getProperty(LOGIN_DISABLED_KEY);
      // Only "true" in any letter case disables login; an absent property or a value such as "yes"
      // leaves login enabled. The choice is logged once, when first made.
      if ( aLoginDisabledString != null &&
           aLoginDisabledString.equalsIgnoreCase("true") ) {
        _isLoginDisabled = Boolean.TRUE;
        LOG.info("login is disabled");
      } else {
        _isLoginDisabled = Boolean.FALSE;
        LOG.info("login is enabled");
      }
    }
    return _isLoginDisabled.booleanValue();
  }

  public boolean isExceptionDisplayEnabled() {
    if ( _isExceptionDisplayEnabled == null ) {
      final String aDisplayEnabledString =
        System.getProperty(EXCEPTION_DISPLAY_ENABLED_KEY);
      // Same rule as login.disabled: only "true", ignoring case, enables exception display, and
      // the result is logged once.
      if ( aDisplayEnabledString != null &&
           aDisplayEnabledString.equalsIgnoreCase("true") ) {
        _isExceptionDisplayEnabled = Boolean.TRUE;
        LOG.info("exception display is enabled");
      } else {
        _isExceptionDisplayEnabled = Boolean.FALSE;
        LOG.info("exception display is disabled");
      }
    }
    return _isExceptionDisplayEnabled.booleanValue();
  }

  public boolean isBrowserLaunchEnabled() {
    if ( _isBrowserLaunchEnabled == null ) {
      // Starts from the default of true, so browser launch stays on when browser.launch is unset.
      _isBrowserLaunchEnabled = DEFAULT_BROWSER_LAUNCH_ENABLED;
      final String aLaunchEnabledString =
        System.getProperty(BROWSER_LAUNCH_ENABLED_KEY);
      if ( aLaunchEnabledString != null ) {
        // Boolean.valueOf yields true only for "true" ignoring case, so a set value such as "yes"
        // or "1" turns launch off.
        _isBrowserLaunchEnabled = Boolean.valueOf(aLaunchEnabledString);
      }
      if ( _isBrowserLaunchEnabled.booleanValue() ) {
        LOG.info("browser launch is enabled");
      } else {
        LOG.info("browser launch is disabled");
      }
    }
    return _isBrowserLaunchEnabled.booleanValue();
  }

  public boolean isWanInitializationEnabled() {
    // Delegates to PXBooleanUtility with the key and a default of FALSE, and is not cached here.
    return PXBooleanUtility.getBoolean
      (WAN_INITIALIZATION_ENABLED_KEY,
       DEFAULT_WAN_INITIALIZATION_ENABLED);
  }

  public boolean isPasswordResetRequested() {
    // Read afresh on every call, with the same "true"-ignoring-case rule as run.development.
    return Boolean.getBoolean(PASSWORD_RESET_KEY);
  }

  public boolean isStandalone() {
    if ( _isStandalone == null ) {
      final PXApplication anApplication = getApplication();
      if ( anApplication == null ) {
        final String aMessage =
          "must setApplication before calling this method";
        throw new IllegalStateException(aMessage);
      }
      // Nothing is cached when the exception is thrown, so a call made after setApplication can
      // still succeed.
      final ServletContext aServletContext =
        getApplication().getServletContext();
      final String aRunTypeValue =
        (String) aServletContext.
        getAttribute(CONTAINER_RUN_TYPE_KEY);
      if ( aRunTypeValue != null &&
           aRunTypeValue.equals
           (CONTAINER_RUN_TYPE_STANDALONE) ) {
        _isStandalone = Boolean.TRUE;
      } else {
        _isStandalone = Boolean.FALSE;
      }
      // Logs only the Boolean itself, once, when the value is first worked out.
      LOG.info(_isStandalone);
    }
    return _isStandalone.booleanValue();
  }

  public boolean isConfigured() {
    // Asks PXUserAccount on every call; the answer is not cached here.
    return PXUserAccount.existsConfiguredAdminAccount();
  }

  /**
   * Built once from user.home plus ".torvaria/data/torvaria", then passed through separator
   * normalization. Example: a home of /home/u gives /home/u/.torvaria/data/torvaria.
   */
  private String getDefaultDatabasePath() {
    if ( _defaultDatabasePath == null ) {
      final String aHomeDir = System.getProperty(USER_HOME_KEY);
      final String aPath = aHomeDir + File.separator + DEFAULT_DATABASE_PATH_SUFFIX;
      _defaultDatabasePath = PXPathUtility.pathByNormalizingSeparators(aPath);
    }
    return _defaultDatabasePath;
  }

  public File getTempUploadDirectory() {
    if ( _tempUploadDirectory == null ) {
      // With no image root yet the field stays null and the lookup is tried again on the next
      // call; once built, the directory is kept even if notify later clears the image root.
      final PXFilePath aRoot = getImageRoot();
      if ( aRoot != null ) {
        final File aRootFile = aRoot.getFile();
        // Example: an image root of /photos gives /photos/.torvaria/tmp.
        _tempUploadDirectory = new File(aRootFile, ".torvaria/tmp");
      }
    }
    return _tempUploadDirectory;
  }

  public PXFilePath getImageRoot() {
    if ( _imageRoot == null ) {
      // Without a configured admin account, or when its IMAGE_ROOT value is null, nothing is
      // cached and null is returned, so each later call repeats the lookup.
      if ( PXUserAccount.existsConfiguredAdminAccount() ) {
        final PXUserAccount anAdminAccount =
          PXUserAccount.getAdminAccount();
        final String anImageRoot =
          (String)anAdminAccount.
          getConfiguration(PXConfigurationAttribute.IMAGE_ROOT);
        if ( anImageRoot != null ) {
          _imageRoot = new PXFilePath(anImageRoot);
        }
      }
    }
    return _imageRoot;
  }

  public void notify(final SZNotification aNotification) {
    // Other notification names are ignored, and only the image root is cleared; the cached flags
    // and temp upload directory keep their values.
    if ( aNotification.name().equals
         ("configuration.basic.did.change") ) {
      LOG.debug("configuration changed");
      _imageRoot = null;
    }
    return;
  }
}
