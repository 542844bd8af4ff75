/*
 * Abstract base for album editor pages. Before each request, validate checks that the visit's
 * current album path still lies under the configured image root and is a node. If it does not, the
 * page redirects to the parent directory, or to the image root when that parent is unusable.
 * submitForm validates the form values, saves the album content and reports success or the failure
 * text.
 */
package org.torvaria.pxapplication.pages.composer;

import java.io.FileFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXFileFilters;

public abstract class EditorComposerPage extends AlbumComposerPage
{
  private static final Log LOG = LogFactory.getLog(EditorComposerPage.class);

  protected static final String SAVE_SUCCESS_MESSAGE_KEY = "save-success-message";

  /**
   * Returns null when there is no visit.
   */
  public PXFilePath getAlbumFilePath()
  {
    PXFilePath albumFilePath = null;
    PXComposerVisit aVisit = (PXComposerVisit)getVisit();
    if(aVisit != null) {
      albumFilePath = aVisit.getCurrentPathUnderAlbums();
    }
    return albumFilePath;
  }

  public void validate(IRequestCycle cycle)
  {
    super.validate(cycle);

    PXComposerVisit visit = (PXComposerVisit)getVisit();
    if (visit != null) {
      // Check to see if visit subject is still current
      PXFilePath currentFilePath = visit.getCurrentPathUnderAlbums();
      LOG.debug("currentFilePath: " + currentFilePath);

      if (currentFilePath != null) {
        PXFilePath newFilePath = null;

        // It's a problem if the current visit subject is no longer under our visit image root
        // or is no longer of type PXNode.  If it's a problem, I redirect to a valid subject.
        PXFilePath imageRootPath = PXApplication.getApplication().getConfiguration()
            .getImageRoot();
        
        LOG.debug("imageRootPath: " + imageRootPath);
        
        // A path that is not under the image root goes straight to the root. A path under the root
        // that is not a node falls back to its parent, provided the parent is still under the root
        // and is a directory.
        if (currentFilePath.isSubPath(imageRootPath)) {
          FileFilter nodeFilter = PXFileFilters.getPXNodeFileFilter();
          final boolean currentPathIsNode = currentFilePath.isAcceptedBy(nodeFilter);

          if (!currentPathIsNode) {
            LOG.info("current path is not node");
            PXFilePath parentPath = currentFilePath.getParent();
            FileFilter directoryFilter = PXFileFilters.getPXDirectoryFileFilter();
            if (parentPath.isSubPath(imageRootPath) &&
                parentPath.isAcceptedBy(directoryFilter)) {
              newFilePath = parentPath;
            }
            else {
              newFilePath = imageRootPath;
            }
          }
        }
        else {
          LOG.info("current path is not under image root");
          newFilePath = imageRootPath;
        }

        // The target stays null when the current path is a node under the root, so no redirect
        // happens.
        if (newFilePath != null) {
          final String message = "Album path is no longer valid. Redirecting to path: " +
                                  newFilePath.getNativePath();
          final PXNavigator navigator = getNavigator();
          navigator.redirectToSubject(newFilePath, message, cycle);
        }
      }
      else {
        LOG.warn("currentPath is *null*");
      }
    }
  }

  public void submitForm(IRequestCycle cycle)
  {
    String anErrorMessage = validateFormValues(cycle);
    // Saving happens only after the values validate; a missing album content leaves the page
    // without any message.
    if(anErrorMessage == null) {
      try {
        PXAlbumContent anAlbumContent = getAlbumContent();
        if(anAlbumContent != null) {
          anAlbumContent.save();
          String message = getMessage(SAVE_SUCCESS_MESSAGE_KEY);
          addSuccessMessage(message);
        }
      }
      catch(Exception anException) {
        // A failure during save is reported through the same error path as a validation failure,
        // using the exception's string form.
        anErrorMessage = anException.toString();
      }
    }
    if(anErrorMessage != null) {
      addErrorMessage(anErrorMessage);
    }
  }
}
