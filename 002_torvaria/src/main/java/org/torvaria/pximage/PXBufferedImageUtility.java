/*
 * Static helpers for BufferedImage and Raster work: copying one image into the top-left corner of
 * another, finding an image's larger side, and allocating a primitive array that holds one pixel's
 * data elements for a raster's transfer type. The private constructor keeps the class from being
 * instantiated.
 */
package org.torvaria.pximage;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXBufferedImageUtility
{
    private static final Log LOG = LogFactory.getLog(PXBufferedImageUtility.class);

    private PXBufferedImageUtility()
    {
        super();
    }

    public static BufferedImage copyToSubimage(BufferedImage sourceImage, BufferedImage destinationImage)
    {
        BufferedImage copyToSubimage = null;

        if (sourceImage != null && destinationImage != null)
        {
            LOG.debug("sourceHeight: " + sourceImage.getHeight() + " sourceWidth: " + sourceImage.getWidth());
            LOG.debug("destinationHeight: " + destinationImage.getHeight() + " destinationWidth: " + destinationImage.getWidth());

            // The subimage shares its data with the destination, so copying into its raster writes
            // straight into the destination's top-left corner. For a 50x40 source and a 100x100
            // destination, only the 50x40 region at the origin changes. A source wider or taller
            // than the destination makes getSubimage throw.
            copyToSubimage = destinationImage.getSubimage(0, 0, sourceImage.getWidth(), sourceImage.getHeight());
            WritableRaster aCopyToRaster = copyToSubimage.getRaster();
            LOG.debug("aCopyToRaster: " + aCopyToRaster);
            // copyData writes the source's pixels over the whole subimage raster, whose bounds
            // match the source size.
            sourceImage.copyData(aCopyToRaster);
        }
        return copyToSubimage;
    }

    public static int getMaxDimension(BufferedImage image)
    {
        // Starts at -1 so a null image yields -1; any real image yields its width or height,
        // whichever is larger.
        int getMaxDimension = -1;
        if (image != null)
        {
            int aWidth = image.getWidth();
            int aHeight = image.getHeight();
            getMaxDimension = Math.max(aWidth, aHeight);
        }
        return getMaxDimension;
    }

    /**
     * Sizes the array to one pixel of the raster. For example, a three-band byte raster has
     * transfer type TYPE_BYTE and three data elements, giving a byte[3] that can be passed to
     * getDataElements or setDataElements. Returns null for a null raster or an unsupported
     * transfer type.
     */
    public static Object createTransferElement(Raster raster)
    {
        Object getTransferElement = null;
        if (raster != null)
        {
            int aTransferType = raster.getTransferType();
            int aTransferLength = raster.getNumDataElements();
            getTransferElement = getArrayOfDataType(aTransferType, aTransferLength);
        }
        return getTransferElement;
    }

    //------------------------------------------------------------------------
    //
    // PRIVATE METHODS
    //
    //------------------------------------------------------------------------

    //
    // Returns an array of primitive types for use with DataBuffer.
    //
    // @param type - The type constant from DataBuffer.
    // @param length - The number of elements in the array (typically the
    //         number of elements in a single "pixel" of a raster.
    //
    // @return Array of the appropriate type, or <code>null</code> if the
    //         type was not valid or length is not positive.
    //
    private static Object getArrayOfDataType(int type, int length)
    {
        Object getArrayOfDataType = null;
        // A zero or negative length skips the switch and returns null.
        if (length > 0)
        {
            switch (type)
            {
                case DataBuffer.TYPE_BYTE:
                {
                    getArrayOfDataType = new byte[length];
                    break;
                }
                // No array type exists for undefined data, so this case returns null after
                // logging.
                case DataBuffer.TYPE_UNDEFINED:
                {
                    LOG.warn("somebody asked for TYPE_UNDEFINED!@#");
                    break;
                }
                case DataBuffer.TYPE_SHORT:
                {
                    getArrayOfDataType = new short[length];
                    break;
                }
                case DataBuffer.TYPE_INT:
                {
                    getArrayOfDataType = new int[length];
                    break;
                }
                // Raster reads and writes TYPE_USHORT data through short arrays, so a signed short
                // array carries the same bits.
                case DataBuffer.TYPE_USHORT:
                {
                    // Java does not allow unsigned primitive types, reverting to signed short.
                    getArrayOfDataType = new short[length];
                    LOG.warn("somebody asked for TYPE_USHORT!@#");
                    break;
                }
                case DataBuffer.TYPE_FLOAT:
                {
                    getArrayOfDataType = new float[length];
                    break;
                }
                case DataBuffer.TYPE_DOUBLE:
                {
                    getArrayOfDataType = new double[length];
                    break;
                }
            }
        }
        // Type constants not matched above, such as unknown values, fall through the switch and
        // also return null.
        return getArrayOfDataType;
    }
}
// end of PXBufferedImageUtility.java
