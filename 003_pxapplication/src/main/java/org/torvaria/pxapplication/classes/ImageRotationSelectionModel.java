/*
 * Builds the selection model for a photo's rotation, pairing degree labels with rotation values.
 */
package org.torvaria.pxapplication.classes;

import java.util.Locale;

import org.apache.tapestry.form.IPropertySelectionModel;
import org.torvaria.pxmodel.types.ImageRotation;
import org.torvaria.pxtapestry.PXEnumeratedSelectionModel;

/**
 * The choice of a photo's rotation, labelled in degrees.
 */
public class ImageRotationSelectionModel
{
  /**
   * Only the static createModel is used, so no instance is made.
   */
  private ImageRotationSelectionModel()
  {
  }

  public static IPropertySelectionModel createModel(Locale locale)
  {
    // Labels and values pair by position, for example "90°" with ROTATE_90.
    return new PXEnumeratedSelectionModel(new String[] {"0\u00b0", "90\u00b0", "180\u00b0", "270\u00b0"},
      new Object[] {ImageRotation.ROTATE_0, ImageRotation.ROTATE_90, ImageRotation.ROTATE_180, ImageRotation.ROTATE_270});
  }
}
