/*
 * Shows the albums shared to the selected contact and lets the user jump from one of them to its
 * sharing editor. getRows reads the contact's shared albums once per render, and getHasShares
 * tells the template whether there are any. selectRow turns the chosen album's folder into a
 * file-path subject for the AlbumSharingEditor page. The caches and row striping are reset at the
 * start of each render, and the caches are also cleared on detach.
 */
package org.torvaria.pxapplication.pages.composer;

import java.io.File;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.bean.EvenOdd;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXIdentity;

public class IdentityShares extends ContactComposerPage
    implements PageRenderListener
{
    /* logger */
    private static final Log LOG = LogFactory.getLog(IdentityShares.class);

    /* constants */
    private static final String EVENODD_BEAN_NAME = "rowClass";

    /* private attributes */
    private String _targetPath;
    private Set _rows;
    private PXAlbumFace _row;

    public IdentityShares()
    {
	super();
    }

    public void pageBeginRender(PageEvent event)
    {
	_targetPath = null;
	_rows = null;
	_row = null;
	
	// Restarts row striping so each render's table begins on an even row.
	resetEvenOdd();
    }

    public boolean getHasShares()
    {
	boolean retval = false;

	Set shares = getRows();
	// False both for a missing contact, where the set is null, and for an empty set.
	if (shares != null && shares.size() > 0)
	    retval = true;

	return retval;
    }

    public Set getRows()
    {
	if (_rows == null)
	{
	    PXIdentity pxContact = getContact();
	    if (pxContact != null)
	    {
		// Null when no contact is selected; cached until the next render or detach.
		_rows = pxContact.getToSharedAlbums();
	    }
	}

	return _rows;
    }

    public PXAlbumFace getRow()
    {
	return _row;
    }

    public void setRow(PXAlbumFace row)
    {
	_row = row;
    }

    public void selectRow(IRequestCycle cycle)
    {
	LOG.debug("selecting _row: "+_row);
	if (_row != null)
	{
	    File folderPath = _row.getAlbumPath();
	    // An album without a folder path cannot be opened, so the click then does nothing.
	    if (folderPath != null)
	    {
		PXFilePath pxFilePath = new PXFilePath(folderPath);

		PXNavigator navigator = getNavigator();
		navigator.selectSubjectAndPage(pxFilePath, "AlbumSharingEditor", cycle);
	    }
	}
    }

    private void resetEvenOdd()
    {
	EvenOdd evenodd = (EvenOdd)getBeans().getBean(EVENODD_BEAN_NAME);
	if (evenodd != null)
	    evenodd.setEven(true);
    }

    public void detach()
    {
	_targetPath = null;
	_rows = null;
	_row = null;
	super.detach();
    }
}
