package org.torvaria.pxapplication.pages.composer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumManager;

/**
 * Base of the composer's pages on one album folder: its content is locked for the request.
 */
public abstract class AlbumComposerPage extends ApplicationComposerFormPage
{
  private static final Log LOG = LogFactory.getLog(AlbumComposerPage.class);

  private PXAlbumContent _albumContent;

  public abstract PXFilePath getAlbumFilePath();

  /**
   * The locked content of the album folder, or null when there is none.
   */
  public PXAlbumContent getAlbumContent()
  {
    if (_albumContent == null) {
      PXFilePath anAlbumPath = getAlbumFilePath();
      if (anAlbumPath != null) {
        try {
          _albumContent = PXAlbumManager.getInstance().lockAlbumContentForPath(anAlbumPath.getFile());
        }
        catch (Exception anException) {
          LOG.warn(null, anException);
        }
      }
    }
    return _albumContent;
  }

  public void detach()
  {
    if (_albumContent != null) {
      PXAlbumManager.getInstance().releaseAlbumContent(_albumContent);
      _albumContent = null;
    }
    super.detach();
  }
}
