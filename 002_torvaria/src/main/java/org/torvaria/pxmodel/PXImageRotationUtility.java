/*
 * Maps a stored image rotation value onto the rotator's rotate type by stripping the rotate_
 * prefix from its string form and parsing the rest with RotateType.fromString. Null input gives
 * null.
 */
package org.torvaria.pxmodel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXStringUtility;
import org.torvaria.pximage.PXImageRotator;
import org.torvaria.pxmodel.types.ImageRotation;

public final class PXImageRotationUtility
{
    // ********************
    // PXImageRotationUtility class
    // ********************

    private static final Log LOG = LogFactory.getLog(PXImageRotationUtility.class);

    // ********************
    // Private PXImageRotationUtility Constructor
    // ********************

    private PXImageRotationUtility() {}

    // ********************
    // Public PXImageRotationUtility Static Methods
    // ********************

    public static PXImageRotator.RotateType getRotateTypeForImageRotation(ImageRotation imageRotation)
    {
        PXImageRotator.RotateType rotateType = null;

        if (imageRotation != null)
        {
            String rotationString = imageRotation.toString();
            // Example: a value whose string form is rotate_X is passed on as X.
            rotationString = PXStringUtility.removePrefix(rotationString, "rotate_");
            rotateType = PXImageRotator.RotateType.fromString(rotationString);
        }
        return (rotateType);
    }

}
