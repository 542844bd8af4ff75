package org.torvaria.pxapplication.pages.composer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationVisit;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.pages.ApplicationPage;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxtapestry.PXRunning;
import org.torvaria.pxtapestry.PXShowMessage;

/**
 * Base of the composer's pages: open to the composer only, with the navigator, and the jobs they
 * start, reported while they run.
 */
public abstract class ApplicationComposerPage extends ApplicationPage implements PXRunning
{
  private static final Log LOG = LogFactory.getLog(ApplicationComposerPage.class);

  private static final PXUserAccount.Type[] ACCESS_TYPES = { PXUserAccount.Type.COMPOSER };

  public PXUserAccount.Type[] getAccessTypes()
  {
    return ACCESS_TYPES;
  }

  public PXNavigator getNavigator()
  {
    return ((PXComposerVisit)getVisit()).getNavigator();
  }

  public PXPerson getUser()
  {
    return ((PXApplicationVisit)getVisit()).getUser();
  }

  /**
   * The ftp:// URL of the current folder or album, with the composer's username and web session id
   * as credentials.
   */
  public static String getFtpUrlForCurrentAlbum(IRequestCycle cycle)
  {
    PXComposerVisit aVisit = (PXComposerVisit)cycle.getEngine().getVisit();
    PXFilePath anImageRoot = PXApplication.getApplication().getConfiguration().getImageRoot();
    String aPath = aVisit.getCurrentPathUnderAlbums().getPath().substring(anImageRoot.getPath().length());
    return "ftp://" + aVisit.getUsername() + ":" + cycle.getRequestContext().getSession().getId() + "@"
      + cycle.getRequestContext().getRequest().getServerName() + ":"
      + PXApplication.getApplication().getFtpServer().getPort() + (aPath.startsWith("/") ? aPath : "/" + aPath);
  }

  /**
   * Starts the job, registered under the key, and shows its running message.
   */
  public void runJobWithKey(PXJob job, String key, IRequestCycle cycle)
  {
    PXApplication.getApplication().addJob(key, job);
    ((PXComposerVisit)getVisit()).setRunningJobKey(key);
    job.start();
    setDisplayMessage(getRunningMessageForJob(job, key, cycle));
    setDisplayMessageType(PXShowMessage.RUNNING);
  }

  /**
   * Called by the running message's refresh: the running message again while the job runs, else
   * the job's end.
   */
  public void checkRunning(IRequestCycle cycle)
  {
    PXComposerVisit aVisit = (PXComposerVisit)getVisit();
    String aKey = aVisit.getRunningJobKey();
    PXJob aJob = (aKey == null) ? null : PXApplication.getApplication().getJob(aKey);
    if (aJob == null)
    {
      return;
    }
    PXJob.Status aStatus = aJob.getStatus();
    if ((aStatus == PXJob.RUNNING) || (aStatus == PXJob.SUSPENDED) || (aStatus == PXJob.NOT_STARTED))
    {
      setDisplayMessage(getRunningMessageForJob(aJob, aKey, cycle));
      setDisplayMessageType(PXShowMessage.RUNNING);
    }
    else
    {
      PXApplication.getApplication().removeJob(aKey);
      aVisit.setRunningJobKey(null);
      handleJobDone(aJob, aKey, cycle);
    }
  }

  public String getRunningMessageForJob(PXJob job, String key, IRequestCycle cycle)
  {
    return null;
  }

  public void handleJobDone(PXJob job, String key, IRequestCycle cycle)
  {
  }
}
