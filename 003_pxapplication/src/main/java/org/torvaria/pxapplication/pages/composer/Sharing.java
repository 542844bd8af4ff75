/*
 * Backs a page that lists the effective shares with contacts, one PXShare per table row. The row
 * list is loaded once per request and cleared at detach. The table sets the current row before a
 * row action runs, and each action opens either the shared album in the album sharing editor or
 * the sharee in the identity shares page.
 */
package org.torvaria.pxapplication.pages.composer;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXIdentity;
import org.torvaria.pxmodel.PXShare;

public class Sharing
    extends ApplicationComposerPage
{
  private static final Log LOG = LogFactory.getLog(Sharing.class);
  
  private List _tableRows;
  private PXShare _tableRow;

  
  /**
   * True only for a non-null, non-empty row list.
   */
  public boolean getHasShares()
  {
    boolean hasShares = false;
    List someRows = getTableRows();
    if (someRows != null && someRows.size() > 0) {
      hasShares = true;
    }
    return hasShares;
  }
  
  /**
   * Loads the shares on first use in a request and reuses them afterwards.
   */
  public List getTableRows()
  {
    if (_tableRows == null) {
      _tableRows = getShares();
    }
    return _tableRows;
  }

  /**
   * Current row, set by the table while rendering and before a row action runs.
   */
  public PXShare getTableRow()
  {
    return _tableRow;
  }
  
  public void setTableRow(PXShare tableRow)
  {
    _tableRow = tableRow;
  }
  
  /**
   * Opens the row's album in the sharing editor; nothing happens when the album has no path.
   */
  public void selectAlbum(IRequestCycle cycle_)
  {
    LOG.debug("row: " + _tableRow);
    PXAlbumFace albumFace = _tableRow.getAlbum();
    File albumPath = albumFace.getAlbumPath();
    if (albumPath != null) {
      PXFilePath filePath = new PXFilePath(albumPath);
      PXNavigator navigator = getNavigator();
      navigator.selectSubjectAndPage(filePath, "AlbumSharingEditor", cycle_);
    }
  }

  /**
   * Opens the row's sharee on the identity shares page; nothing happens without a sharee.
   */
  public void selectContact(IRequestCycle cycle_)
  {
    LOG.debug("row: " + _tableRow);
    PXIdentity contact = _tableRow.getSharee();
    if (contact != null) {
      PXNavigator navigator = getNavigator();
      navigator.selectSubjectAndPage(contact, "IdentityShares", cycle_);
    }
  }

  private List getShares()
  {
    return PXShare.getEffectiveSharesWithContacts();
  }
  
    public void detach()
    {
        // Dropping the cached rows makes the next request fetch the shares again.
        _tableRows = null;
        _tableRow = null;

        super.detach();
    }

}
