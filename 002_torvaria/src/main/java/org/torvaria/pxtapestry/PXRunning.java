package org.torvaria.pxtapestry;

import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxfoundation.PXJob;

/**
 * A page that runs jobs and reports on them while they run.
 */
public interface PXRunning
{
	public void checkRunning(IRequestCycle cycle_);

	public String getRunningMessageForJob(PXJob job_, String key_, IRequestCycle cycle_);

	public void handleJobDone(PXJob job_, String key_, IRequestCycle cycle_);
}
