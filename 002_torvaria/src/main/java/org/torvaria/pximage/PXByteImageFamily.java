/*
 * Serves the four byte-based BufferedImage types as square images that all read and write one
 * shared DataBuffer. The buffer comes from a lazily created TYPE_3BYTE_BGR image of the family's
 * size. Each other type gets a sample model rebuilt at that size and laid over the same buffer, so
 * a change made through one image shows up in the others. Images are cached per type, and a cached
 * image is handed out again with the requesting specifier's color model put into it. The parent
 * class finds this family through the static getFamilyImageTypes method.
 */
package org.torvaria.pximage;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import javax.imageio.ImageTypeSpecifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXObjectUtility;

public class PXByteImageFamily extends PXBufferedImageFamily
{
    private static final Log LOG = LogFactory.getLog(PXByteImageFamily.class);

    /**
     * The types this family serves, whose BufferedImage constants are 5, 10, 12 and 13. The
     * parent's static initializer reads this array through getFamilyImageTypes to build its type
     * map.
     */
    public static final int[] FAMILY_IMAGE_TYPES = {
        BufferedImage.TYPE_3BYTE_BGR,
        BufferedImage.TYPE_BYTE_GRAY,
        BufferedImage.TYPE_BYTE_BINARY,
        BufferedImage.TYPE_BYTE_INDEXED,
    };

    // the image whose DataBuffer is shared by all images of this family
    private static final int BASAL_IMAGE_TYPE = BufferedImage.TYPE_3BYTE_BGR;

    /**
     * Per-instance cache of images indexed by type constant; 15 slots cover the largest member
     * constant, 13.
     */
    private BufferedImage[] _imageTypeMap = new BufferedImage[15];
    /**
     * Set on first use from the basal image and kept, so every image made later shares this same
     * buffer object.
     */
    private DataBuffer _dataBuffer;

    //------------------------------------------------------------------------
    //
    // CONSTRUCTION
    //
    //------------------------------------------------------------------------

    public PXByteImageFamily(int imageSize)
    {
        super(imageSize);
    }

    //------------------------------------------------------------------------
    //
    // METHODS
    //
    //------------------------------------------------------------------------

    public static int[] getFamilyImageTypes()
    {
        return FAMILY_IMAGE_TYPES;
    }

    /**
     * Linear scan of the four member types; no instance state is read.
     */
    public boolean containsImageType(int imageType)
    {
        boolean containsImageType = false;
        for (int i = 0; i < FAMILY_IMAGE_TYPES.length; i++)
        {
            if (FAMILY_IMAGE_TYPES[i] == imageType)
            {
                containsImageType = true;
                break;
            }
        }

        return containsImageType;
    }

    public int[] getImageTypes()
    {
        return FAMILY_IMAGE_TYPES;
    }

    public BufferedImage imageForType(ImageTypeSpecifier imageTypeSpecifier)
    {
        BufferedImage imageForType = null;

        // A null specifier fails here with a NullPointerException, before any membership check.
        int anImageType = imageTypeSpecifier.getBufferedImageType();
        if (containsImageType(anImageType))
        {
            imageForType = _imageTypeMap[anImageType];
            if (imageForType == null)
            {
                imageForType = createImageForType(imageTypeSpecifier);
                // For TYPE_3BYTE_BGR this replaces the basal image that getDataBuffer created in
                // the same slot. The buffer itself is already held in _dataBuffer, so later images
                // still share it.
                _imageTypeMap[anImageType] = imageForType;
            }
            else
            {
                try
                {
                    // Lets two specifiers of the same type reuse one raster, such as two indexed
                    // types with different palettes, each getting its own color model.
                    ColorModel aColorModel = imageTypeSpecifier.getColorModel(); // what we would create
                    PXObjectUtility.setFieldValue(imageForType, "colorModel", aColorModel); // BufferedImage has no setter for its color model
                }
                catch (Exception anException)
                {
                    LOG.warn(null, anException);
                }
            }
        }
        else
        {
            // Types outside the family are rejected rather than returned as null.
            throw new IllegalArgumentException("family does not contain imageType: " + anImageType);
        }

        return imageForType;
    }

    public BufferedImage createImageForType(ImageTypeSpecifier imageTypeSpecifier)
    {
        BufferedImage createImageForType = null;
        if (imageTypeSpecifier != null)
        {
            SampleModel aSampleModel = imageTypeSpecifier.getSampleModel(); // ideal sampleModel for this type
            ColorModel aColorModel = imageTypeSpecifier.getColorModel(); // ideal colorModel for this type - what we want

            // create a sample model for our target
            DataBuffer aDataBuffer = getDataBuffer();
            if (aDataBuffer != null)
            {
                int aSize = getImageSize();
                // The specifier's layout is resized to the family size so it fits the shared
                // buffer. At size 100 the BGR buffer holds 30000 bytes, a gray view uses 10000 of
                // them, and a one-bit binary view uses 13 bytes per row, so 1300 bytes.
                aSampleModel = aSampleModel.createCompatibleSampleModel(aSize, aSize);

                Point anOrigin = new Point(0, 0);
                // The raster wraps the shared buffer without copying it, so pixels written through
                // this image overwrite the same bytes seen by the other types.
                WritableRaster aRaster = Raster.createWritableRaster(aSampleModel, aDataBuffer, anOrigin);

                LOG.debug("sampleSize: " + aSampleModel.getSampleSize(0));
                LOG.debug("sm.transferType: " + aSampleModel.getTransferType());
                LOG.debug("cm.transferType: " + aColorModel.getTransferType());
                LOG.debug("numBands: " + aRaster.getNumBands());
                // Only the palette size is logged here; the color model goes into the image
                // unchanged.
                if (aColorModel instanceof IndexColorModel)
                {
                    IndexColorModel anIndexColorModel = (IndexColorModel)aColorModel;
                    int aMapSize = anIndexColorModel.getMapSize();
                    LOG.debug("mapSize: " + aMapSize);
                }
                if (aRaster != null)
                {
                    LOG.debug("aColorModel: " + aColorModel);
                    // The image is built as not premultiplied and without properties.
                    createImageForType = new BufferedImage(aColorModel, aRaster, false, null);
                }
            }
        }
        return createImageForType;
    }

    //------------------------------------------------------------------------
    //
    // MISC. public
    //
    //------------------------------------------------------------------------

    public synchronized String toString()
    {
        StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append(PXObjectUtility.getUnqualifiedClassName(this));
        toStringBuffer.append("[");
        toStringBuffer.append("imageTypes=");
        toStringBuffer.append(java.util.Arrays.toString(getImageTypes()));
        toStringBuffer.append(", imageSize=");
        toStringBuffer.append(getImageSize());
        toStringBuffer.append(", dataBuffer=");
        toStringBuffer.append(_dataBuffer);
        toStringBuffer.append("]");

        return toStringBuffer.toString();
    }

    /**
     * Returns null only if no basal image exists, in which case createImageForType returns null
     * too.
     */
    private DataBuffer getDataBuffer()
    {
        if (_dataBuffer == null)
        {
            BufferedImage aBasalImage = getBasalImage();
            if (aBasalImage != null)
            {
                Raster aRaster = aBasalImage.getRaster();
                _dataBuffer = aRaster.getDataBuffer(); // shares the basal image's buffer, no copy is made
            }
            else
            {
                LOG.warn("could not find basalImage");
            }
        }
        return _dataBuffer;
    }

    private BufferedImage getBasalImage()
    {
        // The basal image is made at most once per instance and sits in the same cache slot that
        // imageForType uses for TYPE_3BYTE_BGR.
        if (_imageTypeMap[BASAL_IMAGE_TYPE] == null)
        {
            int aSize = getImageSize();
            _imageTypeMap[BASAL_IMAGE_TYPE] = new BufferedImage(aSize, aSize, BASAL_IMAGE_TYPE);
        }
        return _imageTypeMap[BASAL_IMAGE_TYPE];
    }
}
// end of PXByteImageFamily.java
