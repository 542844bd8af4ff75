/*
 * Edits application-wide settings and the admin account's ignored-directories setting, and starts
 * an album-store rebuild job. The settings are the servlet and FTP ports, the WAN hostname and
 * port masking, composer WAN login and background thumbnailing. Each setting getter loads its
 * value from the application configuration on first read and caches it in the page. Form setters
 * overwrite those caches, and submitForm copies them back into the configuration, saves the admin
 * account and posts a change notification. The rebuild runs as a keyed job whose running and
 * completion messages come back through the PXRunning callbacks.
 */
package org.torvaria.pxapplication.pages.composer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationConfiguration;
import org.torvaria.pxapplication.classes.PXRebuildStoreRunner;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxmodel.PXConfigurationAttribute;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxtapestry.PXRunning;

/** <code>AdvancedConfiguration</code> is a composer form page for configuring advanced options.
    Most fields here are stored in the <code>PXApplicationConfiguration</code>
    (e.g. <code>wanHostname</code>, ports, etc.).
    <para>
    The ignored directories are part of the configuration of the administrator <code>PXUserAccount</code>.
    </para> */

public class AdvancedConfiguration extends ApplicationComposerFormPage
  implements PXRunning
{
  //  static logger
  private static final Log LOG = LogFactory.getLog(AdvancedConfiguration.class);

  /**
   * Posted to the default notification center after each successful save.
   */
  public static final String DID_CHANGE_NOTIFICATION_NAME = "configuration.advanced.did.change";

  /**
   * Key under which the rebuild job runs; getRunningMessageForJob and handleJobDone act only on
   * this key.
   */
  private static final String REBUILD_STORE_JOB_KEY = "rebuild";

  //  local-ized message keys
  private static final String REBUILD_STORE_RUNNING_MESSAGE_KEY = "rebuilding-message";
  private static final String REBUILD_STORE_DONE_MESSAGE_KEY = "rebuilding-done-message";
  private static final String REBUILD_STORE_PROBLEM_MESSAGE_KEY = "rebuilding-error-message";
  private static final String SUCCESS_MESSAGE_KEY = "save-success-message";

  //  state
  private String _wanHostname;
  private Boolean _maskWanPort;
  private Integer _port;
  private Integer _ftpPort;
  private Boolean _allowComposerWanLogin;
  private Boolean _enableBackgroundThumbnailing;
  /**
   * Cached admin account; it carries the ignored-directories setting and is saved on submit.
   */
  private PXUserAccount _adminAccount;
  private PXApplicationConfiguration _applicationConfiguration;

  //  access
  public PXUserAccount getAdminAccount()
  {
    // Loaded once per attachment; if the lookup returns null, it is retried on the next call.
    if(_adminAccount == null) {
      _adminAccount = PXUserAccount.getAdminAccount();

    }
    return _adminAccount;
  }

  public PXApplicationConfiguration getApplicationConfiguration()
  {
    if(_applicationConfiguration == null) {
      _applicationConfiguration = PXApplication.getApplication().getConfiguration();
    }
    return _applicationConfiguration;
  }

  public String getWanHostname()
  {
    // Every setting getter follows this pattern: null means not loaded yet, so the configuration
    // value is read and kept until the form sets a new one or detach clears it.
    if(_wanHostname == null) {
      _wanHostname = getApplicationConfiguration().getWanHostname();
    }
    return _wanHostname;
  }

  public void setWanHostname(String wanHostname)
  { _wanHostname = wanHostname; }

  public Boolean getMaskWanPort()
  {
    if(_maskWanPort == null) {
      _maskWanPort = getApplicationConfiguration().getMaskWanPort();
    }
    return _maskWanPort;
  }

  public void setMaskWanPort(Boolean maskWanPort)
  { _maskWanPort = maskWanPort; }

  public Integer getPort()
  {
    if(_port == null) {
      _port = getApplicationConfiguration().getConfiguredServletPort();
    }
    return _port;
  }

  public void setPort(Integer port)
  { _port = port; }

  //  FTP port
  public Integer getFtpPort()
  { 
    if(_ftpPort == null) {
      _ftpPort = getApplicationConfiguration().getFtpPort();
    }
    return _ftpPort;
  }

  public void setFtpPort(Integer port)
  { _ftpPort = port; }

  //  background thumbnailing
  public Boolean getEnableBackgroundThumbnailing()
  {
    if(_enableBackgroundThumbnailing == null) {
      _enableBackgroundThumbnailing = getApplicationConfiguration().getBackgroundThumbnailingEnabled();
    }
    return _enableBackgroundThumbnailing;
  }

  public void setEnableBackgroundThumbnailing(Boolean enable)
  { _enableBackgroundThumbnailing = enable; }

  //  Composer Wan Login
  public Boolean getAllowComposerWanLogin()
  {
    if(_allowComposerWanLogin == null) {
      _allowComposerWanLogin = getApplicationConfiguration().getAllowComposerWanLogin();
    }
    return _allowComposerWanLogin;
  }

  public void setAllowComposerWanLogin(Boolean allowComposerWanLogin)
  { _allowComposerWanLogin = allowComposerWanLogin; }

  //  ignored directories
  public String getIgnoreDirectories()
  {
    // Unlike the other settings, this value is not cached in the page: it is read from and written
    // to the admin account directly, and submitForm then passes that account to saveAccount.
    return (String)getAdminAccount().getConfiguration(PXConfigurationAttribute.IGNORE_DIRECTORIES);
  }

  public void setIgnoreDirectories(String ignoreDirectories)
  {
    getAdminAccount().setConfiguration(PXConfigurationAttribute.IGNORE_DIRECTORIES, ignoreDirectories); }

  // API
  public void submitForm(IRequestCycle cycle)
  {
    String aValidationFailure = validateFormValues(cycle);

    if(aValidationFailure == null) {
      // The configuration is fetched directly rather than through the cached getter, and each
      // setter receives the page field as it stands after the form values were applied.
      PXApplicationConfiguration theApplicationConfiguration = PXApplication.getApplication().getConfiguration();
      theApplicationConfiguration.setConfiguredServletPort(_port);
      theApplicationConfiguration.setFtpPort(_ftpPort);
      theApplicationConfiguration.setWanHostname(_wanHostname);
      theApplicationConfiguration.setMaskWanPort(_maskWanPort);
      theApplicationConfiguration.setAllowComposerWanLogin(_allowComposerWanLogin);
      theApplicationConfiguration.setBackgroundThumbnailingEnabled(_enableBackgroundThumbnailing);
      PXUserAccount.saveAccount(getAdminAccount());

      //  notify
      notifyChangeListeners();
      String successMessage = getMessage(SUCCESS_MESSAGE_KEY);
      addSuccessMessage(successMessage);
    } else {
      // A failed validation leaves the configuration and the admin account untouched and shows the
      // failure text.
      addErrorMessage(aValidationFailure);
    }
  }

  private void notifyChangeListeners()
  {
    SZNotification.Center aCenter = SZNotification.Center.defaultCenter();
    SZNotification aNotification = new SZNotification(DID_CHANGE_NOTIFICATION_NAME, null, null);
    aCenter.postNotification(aNotification);
  }

  public void rebuildAlbumStore(IRequestCycle cycle)
  {
    try {
      PXRebuildStoreRunner aRunner = new PXRebuildStoreRunner();
      // The job wraps the rebuild runner under the name rebuildAlbumStore; runJobWithKey ties it
      // to the rebuild key so that the callbacks below can recognise it.
      PXJob aJob = new PXJob(aRunner, "rebuildAlbumStore", null, 5);
      runJobWithKey(aJob,  REBUILD_STORE_JOB_KEY, cycle);
    } catch (Exception anException) {
      // Failures while creating or starting the job are logged and shown as an error instead of
      // propagating out of the listener.
      LOG.warn((String)null, anException);
      addErrorMessage(anException.toString());
    }
  }

  //  PXRunning interface implementation
  public String getRunningMessageForJob(PXJob job, String key, IRequestCycle cycle)
  {
    String getRunningMessage = null;

    // Jobs with any other key, or a null key, get a null running message.
    if(key != null && key.equals(REBUILD_STORE_JOB_KEY)) {
      getRunningMessage = getMessage(REBUILD_STORE_RUNNING_MESSAGE_KEY);
    }
    return getRunningMessage;
  }

  public void handleJobDone(PXJob job, String key, IRequestCycle cycle)
  {
    LOG.debug("job: " + job + " key: " + key);
    if(job != null && key != null) {
      if(key.equals(REBUILD_STORE_JOB_KEY)) {
        String message;

        // DONE reports success and ABORTED reports an error; any other status is only logged as a
        // warning.
        if(job.getStatus() == PXJob.DONE) {
          message = getMessage(REBUILD_STORE_DONE_MESSAGE_KEY);
          addSuccessMessage(message);
        } else if (job.getStatus() == PXJob.ABORTED) {
          message = getMessage(REBUILD_STORE_PROBLEM_MESSAGE_KEY);
          addErrorMessage(message);
        } else {
          LOG.warn("invalid job status: " + job.getStatus() + " for key: " + key);
        }
      }
    } else {
      LOG.warn("null job or key");
    }
  }

  //  attachment lifecycle
  public void detach()
  {
    // Clearing every cache makes the next request reload values from the configuration and the
    // admin account instead of reusing this request's form input.
    _adminAccount = null;
    _applicationConfiguration = null;
    _wanHostname = null;
    _maskWanPort = null;
    _port = null;
    _ftpPort = null;
    _allowComposerWanLogin = null;
    _enableBackgroundThumbnailing = null;

    super.detach();
  }
}
