package org.torvaria.pxapplication.classes;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxapplication.PXApplicationConstants;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pximage.PXThumbnailParam;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumManager;
import org.torvaria.pxmodel.PXFileFilters;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.types.ImageRotation;

/**
 * Makes the thumbnails of albums ahead of their pages: of one album for the composer, or of every
 * album under the image root, over and over, in the background.
 */
public class PXApplicationThumbnailer
{
  private static final Log LOG = LogFactory.getLog(PXApplicationThumbnailer.class);

  private static final String METHOD_NAME = "makeThumbnails";
  /** a pause between the background passes over the image root */
  private static final long PASS_PAUSE_MILLIS = 10000;
  private static final long CHECK_STEP_MILLIS = 1000;
  /** the sizes the composer's and Home's pages show besides the albums' own */
  private static final PXThumbnailParam[] EXTERNAL_PARAMS = {
    PXAlbumContent.createThumbnailParam(PXApplicationConstants.LIGHTBOX_THUMBNAIL_SIZE, ImageRotation.ROTATE_0),
    PXAlbumContent.createThumbnailParam(PXApplicationConstants.HOME_THUMBNAIL_SIZE, ImageRotation.ROTATE_0),
  };

  private File _path;
  private boolean _isBackground;

  private PXApplicationThumbnailer(File path, boolean isBackground)
  {
    _path = path;
    _isBackground = isBackground;
  }

  public static PXJob createBackgroundThumbnailerJobForPath(File root) throws NoSuchMethodException
  {
    return new PXJob(new PXApplicationThumbnailer(root, true), METHOD_NAME, null, Thread.MIN_PRIORITY);
  }

  public static PXJob createThumbnailerJobForPath(PXComposerVisit visit, File albumDirectory) throws NoSuchMethodException
  {
    return new PXJob(new PXApplicationThumbnailer(albumDirectory, false), METHOD_NAME, null, Thread.NORM_PRIORITY);
  }

  /**
   * The job's method: the album at the path, or in the background every album under it until
   * the job is stopped.
   */
  public void makeThumbnails(PXJob.StatusCheck statusCheck) throws InterruptedException
  {
    do {
      // in the background, the image root of the moment, which the basic configuration may change
      makeThumbnailsUnder(_isBackground ? PXAlbumManager.getInstance().getAlbumRoot() : _path, statusCheck);
      for (long aWaited = 0; _isBackground && (aWaited < PASS_PAUSE_MILLIS); aWaited += CHECK_STEP_MILLIS) {
        statusCheck.check();
        Thread.sleep(CHECK_STEP_MILLIS);
      }
    } while (_isBackground);
  }

  private void makeThumbnailsUnder(File directory, PXJob.StatusCheck statusCheck) throws InterruptedException
  {
    if (directory == null) {
      return;
    }
    if (!_isBackground || PXFileFilters.getPXAlbumFileFilter().accept(directory)) {
      makeAlbumThumbnails(directory, statusCheck);
    }
    File[] someNodes = _isBackground ? directory.listFiles(PXFileFilters.getPXNodeFileFilter()) : null;
    for (int i = 0; (someNodes != null) && (i < someNodes.length); i++) {
      makeThumbnailsUnder(someNodes[i], statusCheck);
    }
  }

  /**
   * One unit of work of the object store, the album locked meanwhile.
   */
  private void makeAlbumThumbnails(File albumDirectory, PXJob.StatusCheck statusCheck) throws InterruptedException
  {
    statusCheck.check();
    PXObjectStore.getInstance().viewWillOpen();
    PXAlbumManager anAlbumManager = PXAlbumManager.getInstance();
    PXAlbumContent anAlbumContent = null;
    try {
      anAlbumContent = anAlbumManager.lockAlbumContentForPath(albumDirectory);
      // The background job is suspended while requests are served: it must not wait holding the
      // album's lock, so it checks its status between albums only.
      anAlbumContent.ensureThumbnails(_isBackground ? null : statusCheck, EXTERNAL_PARAMS);
    }
    catch (InterruptedException anException) {
      throw anException;
    }
    catch (Exception anException) {
      LOG.warn("no thumbnails for " + albumDirectory, anException);
    }
    finally {
      anAlbumManager.releaseAlbumContent(anAlbumContent);
      try {
        PXObjectStore.getInstance().viewHasClosed();
      }
      catch (Exception anException) {
        LOG.warn(null, anException);
      }
    }
  }
}
