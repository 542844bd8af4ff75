/*
 * Checks the background thumbnail job, which is present but suspended after a first page request.
 * Once resumed, it makes the thumbnails of an album nested two folders deep at two sizes. The
 * program is started inside the test, and the wait for the first file polls every 100 ms for at
 * most about 30 seconds.
 */
package org.torvaria.pxapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pximage.PXTestImages;

public class PXBackgroundThumbnailerTest extends PXWebTestSupport
{
	@Test
	public void theJobPausesForRequestsThenMakesEveryAlbumsThumbnails() throws Exception
	{
		startProgram(true);
		File anAlbum = new File(_imageRoot, "family/2004");
		anAlbum.mkdirs();
		PXTestImages.gif(new File(anAlbum, "c.gif"), 400, 300);
		open(null);
		PXJob aJob = PXApplication.getApplication().getJob("backgroundThumbnailer");
		assertEquals(PXJob.SUSPENDED, aJob.getStatus());

		aJob.resume();
		File aThumbnail = new File(anAlbum, ".album/c.gif_150_0.jpg");
		for (int i = 0; (i < 300) && !aThumbnail.exists(); i++)
		{
			Thread.sleep(100);
		}
		assertTrue(aThumbnail.exists());
		assertTrue(new File(anAlbum, ".album/c.gif_75_0.jpg").exists());
	}
}
