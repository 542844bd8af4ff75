package org.torvaria.pxapplication.classes;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pxmodel.PXAlbumManager;
import org.torvaria.pxmodel.PXObjectStore;

/**
 * The job that rebuilds the album faces of the store from the album files under the image root.
 */
public class PXRebuildStoreRunner
{
  private static final Log LOG = LogFactory.getLog(PXRebuildStoreRunner.class);

  /**
   * The job's method, in a unit of work of its own.
   */
  public void rebuildAlbumStore(PXJob.StatusCheck statusCheck) throws Exception
  {
    PXObjectStore.getInstance().viewWillOpen();
    try {
      PXAlbumManager.getInstance().rebuildStore(statusCheck);
    }
    finally {
      PXObjectStore.getInstance().viewHasClosed();
    }
  }
}
