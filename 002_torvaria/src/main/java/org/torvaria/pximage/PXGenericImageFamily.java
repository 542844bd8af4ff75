package org.torvaria.pximage;

import java.awt.image.BufferedImage;

import javax.imageio.ImageTypeSpecifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A family of one image type: one square image of the family's size, made on first use and
 * returned again while the requested layout matches it.
 */
public class PXGenericImageFamily extends PXBufferedImageFamily
{
    private static final Log LOG = LogFactory.getLog(PXGenericImageFamily.class);

    private int[] _imageTypes;
    private BufferedImage _image;

    public PXGenericImageFamily(int imageType, int bufferSize)
    {
        super(bufferSize);
        _imageTypes = new int[] { imageType };
    }

    public boolean containsImageType(int imageType)
    {
        return (imageType == _imageTypes[0]);
    }

    public int[] getImageTypes()
    {
        return _imageTypes;
    }

    /**
     * Custom types differ in their color and sample models, so the image is made again when they
     * do not match the one held.
     */
    public synchronized BufferedImage imageForType(ImageTypeSpecifier imageTypeSpecifier)
    {
        BufferedImage imageForType = null;
        if (containsImageType(imageTypeSpecifier.getBufferedImageType()))
        {
            if (_image == null || !imageTypeSpecifier.equals(new ImageTypeSpecifier(_image)))
            {
                _image = imageTypeSpecifier.createBufferedImage(getImageSize(), getImageSize());
            }
            imageForType = _image;
        }
        return imageForType;
    }
}
