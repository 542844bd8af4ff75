package org.torvaria.pximage;

import java.awt.image.BufferedImage;

import javax.imageio.ImageTypeSpecifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFixedDepthList;

/**
 * PXBufferedImageSet is a repository of PXBufferedImageFamilies.  Using this
 * high-level interface hides the notion of image families from all but very
 * high level software.
 *
 */
public final class PXBufferedImageSet
{
    private static final Log LOG = LogFactory.getLog(PXBufferedImageSet.class);

    /**
     * Kept most recently used first by moveFirst and addFirst; capacity is maxFamilies.
     */
    private PXFixedDepthList _families;
    private int _imageSize;

    /**
     * Creates a set with a stable number of families.
     *
     * @param maxFamilies the maximum number of families this instance is allowed to create
     * @param imageSize the width and height of buffered images associated with this set
     *
     * @throws IllegalArgumentException if maxFamilies or imageSize is less than one
     */
    public PXBufferedImageSet(int maxFamilies, int imageSize)
    {
        super();
        if (maxFamilies > 0 && imageSize > 0)
        {
            _families = new PXFixedDepthList(maxFamilies);
            _imageSize = imageSize;
        }
        else
        {
            String aMessage = "maxFamilies, imageSize must be > 0";
            throw new IllegalArgumentException(aMessage);
        }
    }

    /**
     * Returns null for a null specifier, or when no family can be made for its type. The first
     * family in the list that claims the type wins.
     */
    public BufferedImage imageForTypeSpecifier(ImageTypeSpecifier imageTypeSpecifier)
    {
        BufferedImage imageForType = null;
        if (imageTypeSpecifier != null)
        {
            PXBufferedImageFamily aMatchingFamily = null;
            int aBufferedImageType = imageTypeSpecifier.getBufferedImageType();
            for (int i = 0; i < _families.size(); i++)
            {
                PXBufferedImageFamily aFamily = (PXBufferedImageFamily)_families.get(i);
                if (aFamily.containsImageType(aBufferedImageType))
                {
                    aMatchingFamily = aFamily;
                    _families.moveFirst(i); // adjust the order of the most recently used families to the top
                    break;
                }
            }
            if (aMatchingFamily == null)
            {
                // A failed creation is not stored, so later requests for the same type try to
                // create it again.
                aMatchingFamily = PXBufferedImageFamily.createFamilyForType(aBufferedImageType, _imageSize);
                if (aMatchingFamily != null)
                {
                    _families.addFirst(aMatchingFamily);
                }
            }
            if (aMatchingFamily != null)
            {
                // Every caller asking for the same type through the same family shares the
                // returned image and its pixels.
                imageForType = aMatchingFamily.imageForType(imageTypeSpecifier);
            }
            else
            {
                LOG.warn("can't handle imageTypeSpecifier: " + imageTypeSpecifier);
            }
        }
        return imageForType;
    }
    
    // get the 'width' of the images associated with this set
    public int getWidth()
    {
        return _imageSize;
    }

    // get the 'height' of the images associated with this set
    public int getHeight()
    {
        return _imageSize;
    }

    // return a string representation of this PXBufferedImageSet instance
    public String toString()
    {
        StringBuffer toStringBuffer = new StringBuffer("PXBufferedImageSet@");
        toStringBuffer.append("[");
        toStringBuffer.append("families=");
        toStringBuffer.append(_families);
        toStringBuffer.append(", imageSize=");
        toStringBuffer.append(_imageSize);
        toStringBuffer.append("]");

        return toStringBuffer.toString();
    }
}
// end of PXBufferedImageSet.java
