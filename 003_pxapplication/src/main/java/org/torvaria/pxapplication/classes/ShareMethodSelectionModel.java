package org.torvaria.pxapplication.classes;

import java.util.Locale;

import org.apache.tapestry.form.IPropertySelectionModel;
import org.torvaria.pxmodel.PXShareMethod;
import org.torvaria.pxtapestry.PXEnumeratedSelectionModel;

/**
 * The choice of an album's share method: the names "public", "url", "list" and "private", labelled
 * with their descriptions.
 */
public class ShareMethodSelectionModel
{
  private ShareMethodSelectionModel()
  {
  }

  public static IPropertySelectionModel createModel(Locale locale)
  {
    String[] someNames = new String[PXShareMethod.SHARE_METHODS.length];
    String[] someLabels = new String[someNames.length];
    for (int i = 0; i < someNames.length; i++) {
      someNames[i] = PXShareMethod.SHARE_METHODS[i].getName();
      someLabels[i] = PXShareMethod.SHARE_METHODS[i].getDescription();
    }
    return new PXEnumeratedSelectionModel(someLabels, someNames);
  }
}
