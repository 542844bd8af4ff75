import java.io.File;
import java.io.IOException;
import java.net.BindException;

import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mortbay.http.HttpContext;
import org.mortbay.http.HttpException;
import org.mortbay.http.HttpRequest;
import org.mortbay.http.HttpResponse;
import org.mortbay.http.SocketListener;
import org.mortbay.http.handler.AbstractHttpHandler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.WebApplicationContext;
import org.mortbay.util.InetAddrPort;
import org.mortbay.util.MultiException;
import org.torvaria.pxfoundation.PXConfiguration;
import org.torvaria.pxfoundation.PXFileUtility;
import org.torvaria.pxfoundation.PXLogConfiguration;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxnet.BrowserLauncher;

/**
 * Singleton owning one Jetty server. It stops that server when a "shutdown" notification arrives.
 */
public class ServletContainer implements SZNotification.Observer 
{
  //
  // class variables
  //
  private static final Log LOG = LogFactory.getLog(ServletContainer.class);

  // servlet context path for application (not including servlet)
  private static final String APPLICATION_CONTEXT_PATH = "/torvaria";
  // default servlet path
  private static final String DEFAULT_SERVLET_PATH = APPLICATION_CONTEXT_PATH + "/pxapplication";

  private static final String WEB_ARCHIVE_NAME = "pxapplication.war";

  // application context attribute key for indication whether container is
  // running in 'embedded' or 'standalone' mode
  private static final String CONTAINER_RUN_TYPE_KEY = "containerRunType";
  private static final String CONTAINER_RUN_TYPE_STANDALONE = "standalone";

  private static final int CONNECTION_LINGER_TIME = -1;
  private static final int CONNECTION_MAX_IDLE_TIME = 300000;
  private static final int CONNECTION_MAX_THREADS = 15;
  private static final int CONNECTION_MIN_THREADS = 5;
  
  // notification names
  private static final String NOTIFICATION_NAME_SHUTDOWN = "shutdown";
  private static final long SHUTDOWN_DELAY_MILLIS = 1000;

  // default app server instance
  private static ServletContainer _instance;

  //
  // instance variables
  //
  private Server _server;

  //
  // constructors
  //
  private ServletContainer()
  {
  }

  // 
  // getInstance method
  //
  public static ServletContainer getInstance()
  {
    if (_instance == null)
    {
      _instance = new ServletContainer();
    }
    
    return _instance;
  }

  //
  // public class method
  //
  public static void main(String[] args)
  {
    PXLogConfiguration.configure();

    boolean shouldTerminate = false;
    
    ServletContainer container = null;
    
    try
    {
      // ensure app is installed
      PXApplicationInstaller.ensureInstalled();
    
      LOG.info("starting jetty Servlet container");
    
      // get default servlet container
      container = ServletContainer.getInstance();
    
      // Registered before the server starts, so a shutdown notification can stop it through
      // stopServer.
      container.registerObserver();
    
      try
      {
        // start jetty server
        container.startServer();
      }
      catch (Exception e)
      {
        // handle potential bind exception
        Exception anException = e;      
        if (anException instanceof MultiException)
        {
          // Jetty may report start failures wrapped in a MultiException. Only the first wrapped
          // exception is examined, so a BindException at a later index is rethrown rather than
          // treated as a running instance.
          anException = ((MultiException) anException).getException(0);
        }

        // if bind exception and not in development mode, assume existing app
        // process is running, so write notice and exit immediately
        PXApplicationConfiguration anAppConfiguration = PXApplicationConfiguration.getInstance();
        // Outside development mode, a port that cannot be bound is taken to mean another instance
        // already owns it. In development mode the bind failure is rethrown and only logged below.
        if ((anException instanceof BindException) && (! anAppConfiguration.isRunDevelopment()))
        {
          String anAlreadyRunningMessage = "It appears that an instance of Torvaria is already running!\nCannot start new instance!";
          LOG.warn(anAlreadyRunningMessage);
          // The message goes to stderr as well as the log, so it is visible even when logging is
          // not shown.
          System.err.println(anAlreadyRunningMessage);
          // if shutting down, ensure app exits
          shouldTerminate = true;
        }
        else
        {
          // otherwise, rethrow exception
          throw anException;
        }
      }
    
      // ensure launch of browser
      if (container != null)
      {
        // This also runs after a bind failure, so the browser is pointed at the port held by the
        // existing instance before this process exits.
        container.ensureBrowserLaunch();
      }
    }
    catch (Throwable anErr)
    {
      // Any failure, including a rethrown bind failure in development mode, is only logged. main
      // then returns without launching a browser or exiting.
      LOG.error(null, anErr);
    }
    
    // if shutting down, ensure app exits
    if (shouldTerminate)
    {
      // container is non-null here because shouldTerminate is only set after getInstance has
      // returned. terminateServer ends the process with status 0.
      container.terminateServer();
    }
  }

  //
  // private instance methods
  //
  private void ensureBrowserLaunch()
  {
    // if browser launch is enabled
    if (PXApplicationConfiguration.getInstance().isBrowserLaunchEnabled())
    {
      try
      {
        // get launch url
        String aURLString = getLaunchUrl();
        if (aURLString != null)
        {
          // launch browser to launch servlet
          String aMessage = "Launching browser with URL: " + aURLString;
          LOG.debug(aMessage);
          BrowserLauncher.openURL(aURLString);
        }
        else
        {
          String aMessage = "Could not determine launch URL";
          LOG.warn(aMessage);
        }
      }
      catch (Exception anErr)
      {
        LOG.warn(null, anErr);
      }
    }
  }
  
  private String getLaunchUrl()
  {
    PXApplicationConfiguration anAppConfiguration = PXApplicationConfiguration.getInstance();

    // get configured servlet port
    Integer aPort = anAppConfiguration.getServletPort();

    // form default app servlet url
    StringBuffer aBuffer = new StringBuffer("http://");
    aBuffer.append("127.0.0.1").append(":").append(aPort).append(DEFAULT_SERVLET_PATH);
    // direct browser to the album home page
    aBuffer.append("?").append("service=page/Home");

    return aBuffer.toString();
  }
  
  /**
   * The server is built once and the same instance is returned on every later call, including
   * after it has been stopped.
   */
  public Server getServer()
    throws Exception
  {
    // if no existing server
    if (_server == null)
    {
      // get configured port
      PXApplicationConfiguration anAppConfiguration = PXApplicationConfiguration.getInstance();
      // Port precedence is the servlet.port system property, then the stored servletPort setting,
      // then 8081. It is never null, so unboxing does not fail.
      int aPort = anAppConfiguration.getServletPort();
      
      // create listener
      InetAddrPort anInetAddrPort = new InetAddrPort(aPort);
      SocketListener aListener = new SocketListener(anInetAddrPort);
      // default to 'production' default webapp location
      String anApplicationPath = "lib/" + WEB_ARCHIVE_NAME;
      LOG.debug("listener: " + aListener);
      // use different configuration if in 'development' mode
      if (anAppConfiguration.isRunDevelopment())
      {
        // set development location of exploded webapp
        anApplicationPath = ".";
        // In development mode the working directory itself is served as the exploded webapp. The
        // production path "lib/pxapplication.war" is also resolved relative to the working
        // directory.
        LOG.debug("applicationPath: " + new File(".").getAbsolutePath());
      }
      aListener.setLingerTimeSecs(CONNECTION_LINGER_TIME);
      // 300000 ms is an idle limit of 5 minutes per connection.
      aListener.setMaxIdleTimeMs(CONNECTION_MAX_IDLE_TIME);
      // The listener's thread pool stays between 5 and 15 threads, so at most 15 requests are
      // served at once.
      aListener.setMaxThreads(CONNECTION_MAX_THREADS);
      aListener.setMinThreads(CONNECTION_MIN_THREADS);

      // create servlet container
      _server = new Server();
      // add listener to container
      _server.addListener(aListener);

      // add webapp
      WebApplicationContext aContext = _server.addWebApplication(APPLICATION_CONTEXT_PATH, anApplicationPath);

      // set no defaults descriptor
      aContext.setDefaultsDescriptor(null);

      // get base servlet handler
      ServletHandler aServletHandler = aContext.getServletHandler();

      // add Torvaria servlet
      aServletHandler.addServlet("/", "org.torvaria.pxapplication.PXApplication");

      // get servlet context for run type notification
      ServletContext aServletContext = aServletHandler.getServletContext();
      // Without a servlet context the run-type attribute is not stored, and the webapp will not
      // find containerRunType.
      if (aServletContext != null)
      {
        // store server run type as webapp attribute
        aServletContext.setAttribute(CONTAINER_RUN_TYPE_KEY, CONTAINER_RUN_TYPE_STANDALONE);
      }
      else
      {
        LOG.warn("could not acquire ServletContext");
      }

      // add redirect handler for "root" context path; this redirects the request
      // for the root context (for handling cases in which the user enters the URL
      // without the Torvaria logical application name)
      HttpContext aRootContext = _server.addContext("/");
      // The root context receives requests that fall outside /torvaria, for example a bare host and
      // port, and redirects them to the default servlet.
      aRootContext.addHandler(new RedirectHandler(DEFAULT_SERVLET_PATH));
    }

    return _server;
  }

  private void startServer()
    throws Exception
  {
    // start server
    getServer().start();
  }

  private void stopServer()
  {
    LOG.info("stopping app server");

    try
    {
      // stop(true) is the graceful form. An interruption while waiting is logged only at debug
      // level.
      getServer().stop(true);
    }
    catch (InterruptedException anException)
    {
      // LATER: figure out if this is really an error
      LOG.debug(null, anException);
    }
    catch (Exception anException)
    {
      LOG.warn(null, anException);
    }
  }

  /**
   * brute-force shutdown of jetty server followed by process exit
   */
  private void terminateServer()
  {
    try
    {
      Server aServer = getServer();
      // Exceptions from stopping or sleeping are ignored, so the process always exits, after a
      // 7000 ms pause when the stop succeeds.
      aServer.stop();
      // wait before exiting
      Thread.sleep(7000);
    }
    catch (Exception anException)
    {
      // swallow exceptions
    }

    // exit
    System.exit(0);
  }

  //
  // nested classes
  //
  private static class PXApplicationConfiguration
  {
    //
    // class variables
    //
    private static final Log LOG = LogFactory.getLog(PXApplicationConfiguration.class);

    private static final String CONFIGURATION_DOMAIN = "torvaria";
    private static final String INSTALLED_KEY = "installed";

    // torvaria servlet configuration
    private static final String CONFIGURED_SERVLET_PORT_KEY = "servletPort";
    private static final int DEFAULT_SERVLET_PORT = 8081;
    private static final String PROPERTY_SERVLET_PORT_KEY = "servlet.port";
    
    private static final String RUN_DEVELOPMENT_FLAG_KEY = "run.development";

    // browser launching
    private static final String BROWSER_LAUNCH_ENABLED_KEY = "browser.launch";
    private static final Boolean DEFAULT_BROWSER_LAUNCH_ENABLED = Boolean.TRUE;

    /**
     * This singleton is separate from the container's and is likewise created on first use.
     */
    private static PXApplicationConfiguration _instance;

    //
    // instance variables
    //
    private Boolean _isBrowserLaunchEnabled;
    
    public static PXApplicationConfiguration getInstance()
    {
      if (_instance == null)
      {
        _instance = new PXApplicationConfiguration();
      }
      
      return _instance;
    }
    
    public boolean isInstalled()
    {
      // Reads false until setInstalled(true) has been stored.
      return PXConfiguration.getBoolean(INSTALLED_KEY, null, CONFIGURATION_DOMAIN, false);
    }
  
    public void setInstalled(boolean theInstalled)
    {
      PXConfiguration.putBoolean(INSTALLED_KEY, theInstalled, null, CONFIGURATION_DOMAIN);
    }
    
    //
    // port configuration methods
    //
    
    public Integer getConfiguredServletPort()
    {
      // get port value from default configuration
      int aPort = PXConfiguration.getInt(CONFIGURED_SERVLET_PORT_KEY, null, CONFIGURATION_DOMAIN, DEFAULT_SERVLET_PORT);
      return new Integer(aPort);
    }

    /**
     * Integer.getInteger returns null when the property is unset or not a valid int, which makes
     * getServletPort fall back to the stored setting.
     */
    public Integer getPropertyServletPort()
    {
      // get port value from system property
      return Integer.getInteger(PROPERTY_SERVLET_PORT_KEY);
    }
    
    public Integer getServletPort()
    {
      Integer aServletPort = getPropertyServletPort();
      if (aServletPort == null)
      {
        aServletPort = getConfiguredServletPort();
      }

      return aServletPort;
    }
    
    public boolean isRunDevelopment()
    {
      // True only when the run.development system property equals "true", ignoring case.
      return Boolean.getBoolean(RUN_DEVELOPMENT_FLAG_KEY);
    }
    
    //
    // browser launching methods
    //
    public boolean isBrowserLaunchEnabled()
    {
      // if launch setting is not yet known
      if (_isBrowserLaunchEnabled == null)
      {
        // The value is computed once and cached. Later changes to the browser.launch property are
        // ignored. Any value other than "true" (case-insensitive) disables launching, and an
        // absent property leaves it enabled.
        _isBrowserLaunchEnabled = DEFAULT_BROWSER_LAUNCH_ENABLED;
        // get configuration setting as system property
        String aLaunchEnabledString = System.getProperty(BROWSER_LAUNCH_ENABLED_KEY);
        if (aLaunchEnabledString != null)
        {
          _isBrowserLaunchEnabled = Boolean.valueOf(aLaunchEnabledString);
        }
        // log setting value
        if (_isBrowserLaunchEnabled.booleanValue())
        {
          LOG.info("browser launch is enabled");
        }
        else
        {
          LOG.info("browser launch is disabled");
        }
      }
      return _isBrowserLaunchEnabled.booleanValue();
    }
  }

  /**
   * class for "installing" app on client system (has nothing to do with jetty)
   */
  private static class PXApplicationInstaller
  {
    //
    // class variables
    //
    private static final Log LOG = LogFactory.getLog(PXApplicationInstaller.class);
    
    private static final String INSTALL_SOURCE_DIR_NAME = "install";
    private static final String LOG_CONFIG_FILE_NAME = "log.configuration.xml";
    
    private static void ensureInstalled()
    {
      // if not already installed
      PXApplicationConfiguration anAppConfiguration = PXApplicationConfiguration.getInstance();
      // The installed flag is set only after a successful copy on OS X. On other systems, or after
      // a failed copy, this check repeats on every start.
      if (! anAppConfiguration.isInstalled())
      {
        // if running OS X
        if (SystemUtils.IS_OS_MAC_OSX)
        {
          // get current dir
          File aCurrentDir = PXFileUtility.getCurrentDirectory();
          
          // form source location
          File aSourceDir = new File(aCurrentDir, INSTALL_SOURCE_DIR_NAME);

          // if source dir exists
          if (aSourceDir.exists())
          {
            // form source file descriptors
            File aConfigFile = new File(aSourceDir, LOG_CONFIG_FILE_NAME);

            // if source file exists
            if (aConfigFile.exists())
            {
              // form dest location
              File anAppLibraryDir = PXFileUtility.getApplicationLibraryDirectory();
              
              // copy log config file
              File aLogDir = new File(anAppLibraryDir, "log");
              if (! aLogDir.exists())
              {
                // The result of mkdirs is not checked. If the directory is missing, the copy below
                // fails and is caught.
                aLogDir.mkdirs();
              }
              File aDestinationFile = new File(aLogDir, LOG_CONFIG_FILE_NAME);
              try
              {
                PXFileUtility.copyFile(aConfigFile, aDestinationFile);
                // mark install as successful
                PXApplicationConfiguration.getInstance().setInstalled(true);
              }
              catch (Exception anException)
              {
                // LATER: refactor appropriately (log, ignore, warn, notify)
                anException.printStackTrace();
              }
            }
            else
            {
              // TEMPORARY: should be an exception
              System.out.println("warning: couldn't find source file: " + aConfigFile);
            }
          }
          else
          {
            // TEMPORARY: should be an exception
            System.out.println("warning: couldn't find source dir: " + aSourceDir);
          }
        }
      }
    }
  }
  
  /**
   * handler which issues redirect to specified url
   */
  public static class RedirectHandler
    extends AbstractHttpHandler
  {
    //
    // class variables
    //
    private static final Log LOG = LogFactory.getLog(RedirectHandler.class);
    
    //
    // instance variables
    //
    private String _redirectPath;
    
    //
    // constructors
    //
    public RedirectHandler(String theRedirectPath)
    {
      _redirectPath = theRedirectPath;
    }
    
    //
    // public instance methods
    //
    public void handle(String thePathInContext,
                       String thePathParams, 
                       HttpRequest theHttpRequest,
                       HttpResponse theHttpResponse)
      throws HttpException, IOException
    {
      LOG.debug("handling pathInContext: " + thePathInContext + " pathParams: " + thePathParams);

      // if redirecting favicon.ico
      if (StringUtils.contains(thePathInContext, "favicon.ico"))
      {
        // ignore request
        theHttpResponse.setStatus(403);
      }
      // if not favicon.ico
      else
      {
        // construct redirect url (http scheme and host)
        StringBuffer aBuffer = theHttpRequest.getRootURL().append(_redirectPath);

        // set redirect location
        theHttpResponse.setField("Location", aBuffer.toString());
        // set redirect status
        theHttpResponse.setStatus(302);
      }

      // favicon.ico requests get 403 instead of a redirect. Both branches commit the response
      // here.
      theHttpResponse.commit();
      // Marking the request handled keeps later handlers in the root context from processing it.
      theHttpRequest.setHandled(true);
    }
  }

  //
  // notification handler
  //
  public void notify(SZNotification theNotification)
  {
    // This runs before the null check, so a null notification is still logged.
    LOG.info("received notification: " + theNotification);
    
    // if notification exists
    if (theNotification != null)
    {
      // if shutdown notification
      if (theNotification.name().equals(NOTIFICATION_NAME_SHUTDOWN))
      {
        LOG.info("received shutdown notification");
        // shutdown server, from another thread a moment later, so that the request which asked
        // for it can finish its response
        new Thread("ServletContainer-shutdown")
        {
          public void run()
          {
            try
            {
              Thread.sleep(SHUTDOWN_DELAY_MILLIS);
            }
            catch (InterruptedException anException)
            {
              LOG.debug(null, anException);
            }
            stopServer();
          }
        }.start();
      }
    }
  }

  /**
   * If there is no default center, no observer is registered and shutdown notifications never
   * reach stopServer.
   */
  private void registerObserver()
  {
    // get default notification center
    SZNotification.Center aCenter = SZNotification.Center.defaultCenter();
    // if non-null center
    if (aCenter != null)
    {
      // register to receive notifications as observer
      aCenter.addObserver(this, NOTIFICATION_NAME_SHUTDOWN, null);
    }
  }
}
