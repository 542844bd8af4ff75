/*
 * Boots and runs the web application as its servlet. init detects the servlet container, opens the
 * object store, points the album manager at the configured image root, prepares multipart uploads,
 * starts the FTP server and reconciles the background thumbnailer job. After that, every request
 * and every configuration-change notification re-checks the thumbnailer. Shutdown happens in two
 * steps: shutdown only records the current request, and service calls stop once that same request
 * has been answered. Jobs are kept in a shared synchronized map keyed by name.
 */
package org.torvaria.pxapplication;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.multipart.DefaultMultipartDecoder;
import org.torvaria.pxapplication.classes.PXApplicationThumbnailer;
import org.torvaria.pxapplication.net.PXApplicationFtpConnectionDelegate;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pxfoundation.PXLogConfiguration;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxftp.PXFtpServer;
import org.torvaria.pxmodel.PXAlbumManager;
import org.torvaria.pxmodel.PXConfigurationAttribute;
import org.torvaria.pxmodel.PXFileFilters;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.PXObjectStoreException;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxnet.PXServletUtility;
import org.torvaria.pxtapestry.PXApplicationServlet;
import org.torvaria.pxtapestry.PXImageService;

public class PXApplication extends PXApplicationServlet implements SZNotification.Observer {

	private static final Log LOG = LogFactory.getLog(PXApplication.class);

	/**
	 * Key of the thumbnailer job in _jobs; checkBackgroundThumbnailer uses it to find, replace and
	 * remove the job.
	 */
	private final static String BACKGROUND_THUMBNAILER_JOB_KEY = "backgroundThumbnailer";
	private final static String NOTIFICATION_NAME_SHUTDOWN = "shutdown";
	private final static String NOTIFICATION_NAME_STOP_ACCEPTING = "stop-accepting";

	private PXApplicationConfiguration _configuration;
	private PXFtpServer _ftpServer;
	/**
	 * Synchronized because service, and through it checkBackgroundThumbnailer, can run on several
	 * request threads at once.
	 */
	private final Map _jobs = Collections.synchronizedMap(new HashMap());
	/**
	 * Set by shutdown and compared by identity in service, so stop runs only after the request
	 * that asked for shutdown has itself been serviced.
	 */
	private HttpServletRequest _stopAfterRequest;

	public static PXApplication getApplication() {
		return (PXApplication) getInstance();
	}

	/**
	 * Fetched on first use and linked back to this application before it is returned.
	 */
	public PXApplicationConfiguration getConfiguration() {
		if (_configuration == null) {
			_configuration = PXApplicationConfiguration.getInstance();
			_configuration.setApplication(this);
		}
		return _configuration;
	}

	/**
	 * Logging is configured before the container is detected so the Context description can be
	 * logged. The object store view opened here is closed in the finally block whether startup
	 * succeeds or throws.
	 */
	public void init(ServletConfig config_) throws ServletException {
		PXLogConfiguration.configure();
		Context.init(config_);
		LOG.info(Context.getDescription());
		PXObjectStore anObjectStore = null;
		try {
			super.init(config_);
			PXApplicationConfiguration aConfiguration = getConfiguration();
			anObjectStore = PXObjectStore.getInstance();
			anObjectStore.setup(aConfiguration.getDatabasePath());
			anObjectStore.viewWillOpen();
			PXFilePath anImageRoot = aConfiguration.getImageRoot();
			if (anImageRoot != null) {
				PXAlbumManager anAlbumManager = PXAlbumManager.getInstance();
				anAlbumManager.setAlbumRoot(anImageRoot.getFile());
				// Ignored directory names are only loaded when an image root is configured.
				readIgnoredDirectories();
			}
			SZNotification.Center.defaultCenter().addObserver(this, "configuration.basic.did.change", null);
			SZNotification.Center.defaultCenter().addObserver(this, "configuration.advanced.did.change", null);
			File tempUploadDir = aConfiguration.getTempUploadDirectory();
			if (tempUploadDir != null) {
				if (!tempUploadDir.exists()) {
					tempUploadDir.mkdirs();
				}
				// Uploaded multipart data is spooled into this directory, which is created first
				// if it is absent.
				DefaultMultipartDecoder.getSharedInstance().setRepositoryPath(tempUploadDir.getAbsolutePath());
			}
			// Caps each multipart upload at 150000000 bytes.
			DefaultMultipartDecoder.getSharedInstance().setMaxSize(150000000);
			// Relies on the flags Context.init set above; only Tomcat 5 and Jetty 4 get parameter
			// decoding turned on.
			if (Context.TOMCAT_5 || Context.JETTY_4) {
				PXImageService.setDecodeParameters(true);
			} else {
				PXImageService.setDecodeParameters(false);
			}
			// A failure to start FTP or the thumbnailer is only logged, so the application still
			// comes up.
			try {
				getFtpServer().startServer();
				checkBackgroundThumbnailer();
			} catch (Exception anException) {
				LOG.warn(null, anException);
			}
			if (aConfiguration.isPasswordResetRequested()) {
				PXUserAccount.unconfigureAdminAccount();
			}
		} catch (ServletException e) {
			// ServletExceptions pass through unchanged; any other exception is wrapped so init
			// keeps its declared signature.
			throw e;
		} catch (Exception e) {
			throw new ServletException(e);
		} finally {
			if (anObjectStore != null) {
				try {
					anObjectStore.viewHasClosed();
				} catch (PXObjectStoreException anException) {
					LOG.warn(null, anException);
				}
			}
		}
	}

	/**
	 * Built once, with the FTP port read from the configuration at that moment.
	 */
	public PXFtpServer getFtpServer() {
		if (_ftpServer == null) {
			_ftpServer = new PXFtpServer("PXApplicationFtpServer", PXApplicationFtpConnectionDelegate.getInstance(), getConfiguration().getFtpPort());
		}
		return _ftpServer;
	}

	/**
	 * Brings the thumbnailer job in line with the enabled flag. When it is enabled, a missing or
	 * aborted job is replaced with a new one for the album root, a fresh job is started, and a
	 * running or suspended job gets suspend(180000). service calls this on every request, so that
	 * suspend is repeated on each one.
	 */
	private void checkBackgroundThumbnailer() {
		try {
			PXJob aThumbnailerJob = getJob(BACKGROUND_THUMBNAILER_JOB_KEY);
			if (getConfiguration().getBackgroundThumbnailingEnabled()) {
				if ((aThumbnailerJob == null) || (aThumbnailerJob.getStatus() == PXJob.ABORTED)) {
					File theAlbumRoot = PXAlbumManager.getInstance().getAlbumRoot();
					aThumbnailerJob = PXApplicationThumbnailer.createBackgroundThumbnailerJobForPath(theAlbumRoot);
					addJob(BACKGROUND_THUMBNAILER_JOB_KEY, aThumbnailerJob);
				}
				if (aThumbnailerJob != null) {
					if (aThumbnailerJob.getStatus() == PXJob.NOT_STARTED) {
						aThumbnailerJob.start();
						// A short pause gives the just-started job time to leave NOT_STARTED
						// before its status is tested below.
						Thread.sleep(100);
					}
					if ((aThumbnailerJob.getStatus() == PXJob.SUSPENDED) || (aThumbnailerJob.getStatus() == PXJob.RUNNING)) {
						aThumbnailerJob.suspend(180000);
					} else {
						LOG.warn("invalid status: " + aThumbnailerJob.getStatus());
					}
				}
			} else {
				// When thumbnailing is disabled, a running or suspended job is stopped and the job
				// is dropped from the map whatever its status, so enabling it again creates a new
				// job.
				if (aThumbnailerJob != null) {
					PXJob.Status aJobStatus = aThumbnailerJob.getStatus();
					if ((aJobStatus == PXJob.RUNNING) || (aJobStatus == PXJob.SUSPENDED)) {
						aThumbnailerJob.stop();
					}
					removeJob(BACKGROUND_THUMBNAILER_JOB_KEY);
				}
			}
		} catch(Exception e) {
			LOG.warn(null, e);
		}
	}

	public PXJob getJob(Object key) {
		return (PXJob) _jobs.get(key);
	}

	public void addJob(Object key, PXJob job) {
		_jobs.put(key, job);
	}

	public PXJob removeJob(Object key) {
		return (PXJob) _jobs.remove(key);
	}

	/**
	 * The thumbnailer is reconciled before the request is handed on. The stop check comes after
	 * super.service so that the shutdown request still receives its response.
	 */
	public void service(HttpServletRequest request_, HttpServletResponse response_) throws ServletException, IOException {
		String aRequestDescription = PXServletUtility.getRequestDescription(request_);
		LOG.debug("servicing request " + aRequestDescription);
		checkBackgroundThumbnailer();
		super.service(request_, response_);
		LOG.debug("done servicing request " + aRequestDescription);
		if ((_stopAfterRequest != null) && (_stopAfterRequest == request_)) {
			LOG.debug("_stopAfterRequest matches current request");
			stop();
		}
	}

	/**
	 * A null notification, or any name other than the two registered in init, is ignored.
	 */
	public void notify(SZNotification aNotification) {
		if (aNotification != null) {
			String aNotificationName = aNotification.name();
			if (aNotificationName.equals("configuration.basic.did.change")) {
				LOG.debug("basic configuration changed");
				PXFilePath anImageRoot = getConfiguration().getImageRoot();
				if (anImageRoot != null) {
					PXAlbumManager anAlbumManager = PXAlbumManager.getInstance();
					anAlbumManager.setAlbumRoot(anImageRoot.getFile());
				}
			} else if (aNotificationName.equals("configuration.advanced.did.change")) {
				LOG.debug("advanced configuration changed");
				checkBackgroundThumbnailer();
				readIgnoredDirectories();
			}
		}
	}

	/**
	 * Takes the admin account's ignore-directories setting, cast to String, and hands it to the
	 * file filters.
	 */
	private void readIgnoredDirectories() {
		PXFileFilters.setIgnoredDirectoryNames((String) PXUserAccount.getAdminAccount().getConfiguration(PXConfigurationAttribute.IGNORE_DIRECTORIES));
	}

	/**
	 * Only marks the current request; service performs the actual stop after answering it.
	 */
	public void shutdown(IRequestCycle cycle_) {
		_stopAfterRequest = cycle_.getRequestContext().getRequest();
	}

	/**
	 * Tears down the object store, stops FTP, and then posts a "shutdown" notification if a
	 * default center exists.
	 */
	private void stop() {
		LOG.debug("stopping application");
		PXObjectStore.getInstance().teardown();
		getFtpServer().stopServer();
		SZNotification.Center defaultCenter = SZNotification.Center.defaultCenter();
		if (defaultCenter != null) {
			SZNotification notification = new SZNotification(NOTIFICATION_NAME_SHUTDOWN, null, null);
			defaultCenter.postNotification(notification);
		}
	}

	/**
	 * Static container flags, filled in by init from the server info string.
	 */
	public static class Context {

		public static boolean JETTY;
		public static boolean JETTY_4;
		public static boolean JETTY_5;
		public static boolean TOMCAT;
		public static boolean TOMCAT_4;
		public static boolean TOMCAT_5;
		public static boolean UNKNOWN;

		private Context() {
			// static utility
		}

		/**
		 * Expects "name/version". For example, "Apache Tomcat/5.5.9" gives bareName "apache
		 * tomcat" and version "5.5.9", which sets TOMCAT and TOMCAT_5. Info that does not split
		 * into exactly two parts, or that names neither jetty nor tomcat, sets only UNKNOWN. Flags
		 * are set and never cleared.
		 */
		public static void init(ServletConfig servletConfig_) {
			boolean isUnknown = true;
			ServletContext aServletContext = servletConfig_.getServletContext();
			String aServerInfo = aServletContext.getServerInfo();
			if (aServerInfo != null) {
				String[] components = StringUtils.split(aServerInfo, "/");
				if ((components != null) && (components.length == 2)) {
					String bareName = components[0].toLowerCase();
					String versionNumber = StringUtils.trimToNull(components[1]);
					if (StringUtils.contains(bareName, "jetty")) {
						isUnknown = false;
						JETTY = true;
						if (versionNumber != null) {
							if (versionNumber.startsWith("4")) {
								JETTY_4 = true;
							} else if (versionNumber.startsWith("5")) {
								JETTY_5 = true;
							}
						}
					} else if (StringUtils.contains(bareName, "tomcat")) {
						isUnknown = false;
						TOMCAT = true;
						if (versionNumber != null) {
							if (versionNumber.startsWith("4")) {
								TOMCAT_4 = true;
							} else if (versionNumber.startsWith("5")) {
								TOMCAT_5 = true;
							}
						}
					}
				}
			}
			if (isUnknown) {
				UNKNOWN = true;
			}
		}

		/**
		 * Lists every flag in one string, which init logs at startup.
		 */
		public static String getDescription() {
			ToStringBuilder description = new ToStringBuilder(Context.class);
			description.append("JETTY", JETTY);
			description.append("JETTY_4", JETTY_4);
			description.append("JETTY_5", JETTY_5);
			description.append("TOMCAT", TOMCAT);
			description.append("TOMCAT_4", TOMCAT_4);
			description.append("TOMCAT_5", TOMCAT_5);
			description.append("UNKNOWN", UNKNOWN);
			return description.toString();
		}

	}
}
