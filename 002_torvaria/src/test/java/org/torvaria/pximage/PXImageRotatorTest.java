/*
 * Checks that rotating a 40 by 20 GIF by 90 degrees into a PNG gives an image 20 wide. An output
 * name whose format is unknown makes the rotator return null.
 */
package org.torvaria.pximage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PXImageRotatorTest
{
	@Rule
	public TemporaryFolder _folder = new TemporaryFolder(new File("target"));

	@Test
	public void aRotationReportsOnlyAWrittenFile() throws Exception
	{
		File aSource = PXTestImages.gif(new File(_folder.getRoot(), "a.gif"), 40, 20);
		File aRotated = PXImageRotator.getInstance().rotateImage(aSource, new File(_folder.getRoot(), "b.png"), PXImageRotator.ROTATE_90);
		// A quarter turn swaps the sides, so the 20-pixel height becomes the width.
		assertEquals(20, ImageIO.read(aRotated).getWidth());
		// The unknown extension gives no output format, so null comes back.
		assertNull(PXImageRotator.getInstance().rotateImage(aSource, new File(_folder.getRoot(), "c.unknown"), PXImageRotator.ROTATE_90));
	}
}
