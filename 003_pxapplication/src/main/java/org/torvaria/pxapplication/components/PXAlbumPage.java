package org.torvaria.pxapplication.components;

import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;

/**
 * A viewer page of one album, opened through PXAlbumPageService with an album id and page number.
 */
public interface PXAlbumPage extends IPage
{
	public void activateAlbumPage(String albumId_, Integer pageNumber_, IRequestCycle cycle_);
}
