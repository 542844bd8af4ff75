/*
 * Backs the page that edits a photo's image date and shows its metadata. A radio choice picks the
 * date source: the file date, the metadata date or an entered date. getRadioSelectedValue derives
 * the initial choice by comparing the photo's current date with those sources, and submitForm
 * applies the posted choice and saves the album. Metadata, radio value and date are cached per
 * request and cleared at detach. The rotation model is kept across requests.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.torvaria.pxapplication.classes.ImageRotationSelectionModel;
import org.torvaria.pxfoundation.PXDateUtility;
import org.torvaria.pximage.PXFileImage;
import org.torvaria.pximage.PXImageMetadata;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXPhoto;
import org.torvaria.pxtapestry.PXListTraversorDelegate;

public class PhotoInfoEditor
    extends PhotoComposerPage
    implements PXListTraversorDelegate
{
  private static final Log LOG = LogFactory.getLog(PhotoInfoEditor.class);

  /**
   * Radio values that getRadioSelectedValue produces and submitForm matches; any other posted
   * string applies no date change.
   */
  public static final String RADIO_SELECTED_FILE_VALUE = "file";
  public static final String RADIO_SELECTED_META_VALUE = "meta";
  public static final String RADIO_SELECTED_OTHER_VALUE = "other";

  /**
   * Loaded lazily by getImageMetadata and shared by both metadata maps and getHasMetaDate.
   */
  private PXImageMetadata _imageMetadata;
  private String _radioSelectedValue;
  private Date _imageDate;
  /**
   * Built once from the page locale; detach does not clear it.
   */
  private IPropertySelectionModel _imageRotationModel;

  public IPropertySelectionModel getImageRotationModel() {
    if (_imageRotationModel == null) {
        _imageRotationModel = ImageRotationSelectionModel.createModel(getLocale());
    }
    return _imageRotationModel;
  }

  /**
   * Falls back to the photo's stored date only while no date has been set by the form.
   */
  public Date getImageDate() {
    if (_imageDate == null) {
      PXPhoto aPhoto = this.getPhoto();
      if (aPhoto != null) {
        _imageDate = aPhoto.getImageDate();
      }
    }
    return _imageDate;
  }
    
  public void setImageDate(Date imageDate) {
    _imageDate = imageDate;
  }
    
  /**
   * Nothing changes when no radio value was posted. "other" applies the entered date only if
   * validation passes and a date is present. Exceptions are logged at debug and shown as an error
   * message.
   */
  public void submitForm(IRequestCycle cycle)
  {
    PXPhoto aPhoto = getPhoto();
    if (aPhoto != null) {
      try {
        if (_radioSelectedValue != null) {
          if (_radioSelectedValue.equals(RADIO_SELECTED_FILE_VALUE)) {
            aPhoto.setImageDateFromFile(true);
          }
          else if (_radioSelectedValue.equals(RADIO_SELECTED_META_VALUE)) {
            aPhoto.setImageDateFromMetadata(true);
          }
          else if (_radioSelectedValue.equals(RADIO_SELECTED_OTHER_VALUE)) {
            // A non-null result from validateFormValues counts as a failure, and the entered date
            // is then ignored.
            String aValidationFailure = this.validateFormValues(cycle);
            if (aValidationFailure == null && _imageDate != null) {
              aPhoto.setExternalImageDate(_imageDate);
            }
          }
    
          // The save runs for every non-null radio value, including "other" when no date was
          // applied.
          PXAlbumContent anAlbum = aPhoto.getAlbumContent();
          anAlbum.save();
        }
      }
      catch (Exception anException) {
        LOG.debug(anException);
        addErrorMessage(anException.toString());
      }
    }
  }
  
  /**
   * A failed load is logged at warn and leaves the field null, so a later call tries again.
   */
  public PXImageMetadata getImageMetadata() {
    if (_imageMetadata == null) {
      try {
        PXPhoto aPhoto = getPhoto();
        if (aPhoto != null) {
          _imageMetadata = aPhoto.getImageMetadata();
        }
      }
      catch (Exception anException) {
        LOG.warn(null, anException);
      }
    }
    return _imageMetadata;
  }
    
  /**
   * Locale-specific display map; null when metadata could not be loaded.
   */
  public Map getBasicMetadata()
  {
    Map basicMetadata = null;
    PXImageMetadata metadata = getImageMetadata();
    if (metadata != null) {
      basicMetadata = metadata.getBasicDisplayMap(getLocale());
    }
    return basicMetadata;
  }

  /**
   * Same as getBasicMetadata but with the extended entries.
   */
  public Map getExtendedMetadata()
  {
    Map extendedMetadata = null;
    PXImageMetadata metadata = getImageMetadata();
    if (metadata != null) {
      extendedMetadata = metadata.getExtendedDisplayMap(getLocale());
    }
    return extendedMetadata;
  }
  
    /**
     * True only when the extended metadata yields a date; any exception is logged and gives false.
     */
    public boolean getHasMetaDate()
    {
        boolean hasMetaDate = false;
        try {
            PXImageMetadata someMetadata = getImageMetadata();
            if (someMetadata != null) {
                Date aMetaDate = someMetadata.getDateFromExtendedMetadata();
                if (aMetaDate != null) {
                    hasMetaDate = true;
                }
            }
        }
        catch (Exception anException) {
            LOG.warn(null, anException);
        }
        return hasMetaDate;
    }
  
  /**
   * Checks the file date first, so when the file and metadata dates both match, "file" wins.
   * Without a photo, source image or image date the value stays null and is derived again on the
   * next call.
   */
  public String getRadioSelectedValue()
  {
    if (_radioSelectedValue == null) {
      try {
        PXPhoto aPhoto = getPhoto();
        PXFileImage anImage = aPhoto != null ? aPhoto.getSourceImage() : null;
        if (aPhoto != null && anImage != null) {
          Date anImageDate = aPhoto.getImageDate();
          if (anImageDate != null) {
            Date aFileDate = anImage.getFileDate();
            if (PXDateUtility.equalsWithinSecond(anImageDate, aFileDate)) {
              _radioSelectedValue = RADIO_SELECTED_FILE_VALUE;
            }
            else {
              Date aMetadataDate = aPhoto.getMetadataDate();
              if (PXDateUtility.equalsWithinSecond(anImageDate, aMetadataDate)) {
                _radioSelectedValue = RADIO_SELECTED_META_VALUE;
              }
              else {
                _radioSelectedValue = RADIO_SELECTED_OTHER_VALUE;
              }
            }
          }
        }
      }
      catch (Exception anException) {
        LOG.warn(null, anException);
      }
    }
    return _radioSelectedValue;
  }

  public void setRadioSelectedValue(String value)
  {
    _radioSelectedValue = value;
  }
  
  // AbstractComponent methods
  
  public void detach()
  {
    // Clearing these makes the next request derive them again from the current photo.
    _imageMetadata = null;
    _radioSelectedValue = null;
    _imageDate = null;
    super.detach();
  }

}
