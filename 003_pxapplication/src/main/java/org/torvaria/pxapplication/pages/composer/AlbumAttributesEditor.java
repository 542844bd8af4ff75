/*
 * Edits an album's attributes and manages its thumbnail cache. A static selection model offers the
 * numbers 1 to 10 as row and column choices. generateThumbnailCache starts a thumbnailer job for
 * the album directory under a fixed key, and the job callbacks turn the job's final status into a
 * success or error message. clearThumbnailCache empties the album's cached thumbnails directly and
 * adds a success message only when the clearing call returns true.
 */
package org.torvaria.pxapplication.pages.composer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.classes.PXApplicationThumbnailer;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pxmodel.PXAlbumContent;

/** <code>AlbumAttributesEditor</code> is an editor page for the attributes of a <code>PXAlbumContent</code>.
    It offers the row/column number choices and lets the thumbnail cache of the album be
    generated or cleared. */

public class AlbumAttributesEditor extends EditorComposerPage
{
  //  static logger
  private static final Log LOG = LogFactory.getLog(AlbumAttributesEditor.class);

  //  localized message keys
  private static final String CLEAR_SUCCESS_MESSAGE_KEY = "clear-success-message";

  /**
   * Key that links the thumbnailer job to the running-message and job-done callbacks below.
   */
  private static final String GENERATE_CACHE_JOB_KEY = "generate";

  //  localized message keys
  private static final String GENERATE_CACHE_RUNNING_MESSAGE_KEY = "generate-cache-running-message";
  private static final String GENERATE_CACHE_DONE_MESSAGE_KEY = "generate-cache-done-message";
  private static final String GENERATE_CACHE_PROBLEM_MESSAGE_KEY = "generate-cache-problem-message";

  // state
  private static final int[] ROW_COLUMN_OPTIONS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
  /**
   * Shared by every instance of the page and built lazily on first use, since the options are
   * fixed.
   */
  private static IPropertySelectionModel _rowColumnNumberModel;

  // actions
  public IPropertySelectionModel getRowColumnNumberModel()
  {
    if(_rowColumnNumberModel == null) {
      _rowColumnNumberModel = new RowColumnNumberModel(ROW_COLUMN_OPTIONS);
    }
    return _rowColumnNumberModel;
  }

  public void generateThumbnailCache(IRequestCycle cycle)
  {
    try {
      PXFilePath anAlbumPath = getAlbumFilePath();
      // With no album path, no job is started and no message is shown.
      if(anAlbumPath != null) {
        File anAlbumDir = anAlbumPath.getFile();
        PXComposerVisit aVisit = (PXComposerVisit)getVisit();
        // The visit is passed along with the album directory to create the job, which
        // runJobWithKey then runs under the generate key.
        PXJob aThumbnailerJob = PXApplicationThumbnailer.createThumbnailerJobForPath(aVisit, anAlbumDir);
        runJobWithKey(aThumbnailerJob, GENERATE_CACHE_JOB_KEY, cycle);
      }
    } catch (Exception anException) {
      // Failures while creating or starting the job are logged and shown as an error message.
      LOG.warn((String)null, anException);
      addErrorMessage(anException.toString());
    }
  }

  public void clearThumbnailCache(IRequestCycle cycle)
  {
    PXAlbumContent anAlbumContent = getAlbumContent();
    // No message is added when there is no album content or when clearing returns false.
    if(anAlbumContent != null && anAlbumContent.clearCachedThumbnails()) { 
      String message = getMessage(CLEAR_SUCCESS_MESSAGE_KEY);
      addSuccessMessage(message);
    }
  }

  //  PXRunning interface implementation
  public String getRunningMessageForJob(PXJob job, String key, IRequestCycle cycle)
  {
    String getRunningMessage = null;

    // Only the generate key gets a running message; any other key, or null, yields null.
    if(key != null && key.equals(GENERATE_CACHE_JOB_KEY)) {
      String message = getMessage(GENERATE_CACHE_RUNNING_MESSAGE_KEY);
      getRunningMessage = message;
    }
    return getRunningMessage;
  }

  public void handleJobDone(PXJob job, String key, IRequestCycle cycle)
  {
    LOG.debug("job: " + job + " key: " + key);
    if(job != null && key != null) {
      if(key.equals(GENERATE_CACHE_JOB_KEY)) {
        String message;
        if(job.getStatus() == PXJob.DONE) {
          message = getMessage(GENERATE_CACHE_DONE_MESSAGE_KEY);
          addSuccessMessage(message);
        } else if (job.getStatus() == PXJob.ABORTED) {
          message = getMessage(GENERATE_CACHE_PROBLEM_MESSAGE_KEY);
          addErrorMessage(message);
          // On abort, the job's stored exception is logged in addition to the user-facing error.
          LOG.warn(job.getException());
        } else {
          LOG.warn("invalid job status: " + job.getStatus() + " for key: " + key);
        }
      }
    } else {
      LOG.warn("null job or key");
    }
  }

  /**
   * Adapts a fixed int array to Tapestry's option model: each entry keeps the number as an Integer
   * option and its decimal text as both the submitted value and the label.
   */
  private static class RowColumnNumberModel implements IPropertySelectionModel
  {
    //  static logger
    private static final Log LOG = LogFactory.getLog(RowColumnNumberModel.class);

    private static final String OPTION_KEY = "optionKey";
    private static final String VALUE_KEY = "valueKey";
    private static final String LABEL_KEY = "labelKey";

    // model map is composed of optionKey (Integer), valueKey (String), and labelKey(String)
    private Map[] _model;

    /**
     * A null array is rejected with IllegalArgumentException; an empty one gives a model with no
     * options.
     */
    private RowColumnNumberModel(int[] rowColumnOptions)
    {
      // initialize select model from integer array
      if(rowColumnOptions != null) {
        _model = new Map[rowColumnOptions.length];
        for(int i = 0; i < rowColumnOptions.length; i++){
          Map anEntry = new HashMap(4);
          anEntry.put(OPTION_KEY, new Integer(rowColumnOptions[i]));
          anEntry.put(VALUE_KEY, Integer.toString(rowColumnOptions[i]));
          anEntry.put(LABEL_KEY, Integer.toString(rowColumnOptions[i]));
          _model[i] = anEntry;
        }
      } else {
        String aMessage = "RowColumnNumberModel(int[] ) does not accept null arguments";
        throw new IllegalArgumentException(aMessage);
      }
    }

    public int getOptionCount()
    { return _model.length; }

    /**
     * The index must lie between 0 and getOptionCount() minus 1; otherwise the array access
     * throws.
     */
    public Object getOption(int index)
    { return (_model[index].get(OPTION_KEY)); }

    public String getLabel(int index)
    { return (String)_model[index].get(LABEL_KEY); }

    public String getValue(int index)
    { return (String)(_model[index].get(VALUE_KEY)); }

    /**
     * Maps a submitted value back to its option by linear search: "3" yields Integer 3, while null
     * or text not in the model yields null.
     */
    public Object translateValue(String value)
    {
      Object translateValue = null;

      if(value != null) {
        for(int i = 0; i < _model.length; i++) {
          String aValue = (String)_model[i].get(VALUE_KEY);
          if(aValue.equals(value)) {
            translateValue = _model[i].get(OPTION_KEY);
            break;
          }
        }
      }
      return translateValue;
    }
  }
}
