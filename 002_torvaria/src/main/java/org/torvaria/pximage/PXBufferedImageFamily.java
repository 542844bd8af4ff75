/*
 * Maps BufferedImage type constants to image family classes and builds a family for a requested
 * type, where each family produces square images of one size. A static initializer loads each
 * registered family class by name, reflectively calls its static getFamilyImageTypes method and
 * records the class under each type it returns. createFamilyForType then constructs the mapped
 * class through its one-int constructor, or falls back to a generic family when no class is
 * mapped. Subclasses supply the images themselves and the list of types they serve.
 */
package org.torvaria.pximage;

import java.awt.image.BufferedImage;
import java.lang.reflect.Constructor;

import javax.imageio.ImageTypeSpecifier;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXObjectUtility;

/**
 * PXBufferedImageFamily is the abstract root class for a family of BufferedImages sharing
 * a single DataBuffer.
 *
 */
public abstract class PXBufferedImageFamily
{
    private static final Log LOG = LogFactory.getLog(PXBufferedImageFamily.class);
    /**
     * Size of the type map, so only type constants 0 through 15 can be registered or looked up.
     */
    private static final int MAX_IMAGE_TYPES = 16;

    /**
     * Every registered family must declare a constructor taking a single int, the image size,
     * because createFamilyForType finds it with getDeclaredConstructor and this exact signature.
     */
    private static final Class[] SUBCLASS_CONSTRUCTOR_PARAMETERS = { Integer.TYPE }; // (imageSize)
    private static final String[] REGISTERED_FAMILY_NAMES = { "org.torvaria.pximage.PXByteImageFamily" };
    private static final String FAMILY_TYPES_METHOD_NAME = "getFamilyImageTypes";

    /**
     * Shared by all instances and filled once by the static initializer; a null slot means no
     * registered family claims that type.
     */
    private static Class[] _imageTypeMap = new Class[MAX_IMAGE_TYPES]; // caches the family for each image type
    private int _imageSize;

    static
    {
        for (int i = 0; i < REGISTERED_FAMILY_NAMES.length; i++)
        {
            Class aFamilyClass = null;
            try
            {
                // If the class can't be loaded, the failure is logged and the family is skipped,
                // so its types stay unmapped and later fall to the generic family.
                aFamilyClass = Class.forName(REGISTERED_FAMILY_NAMES[i]);
            }
            catch (Exception anException)
            {
                LOG.warn(null, anException);
            }

            if (aFamilyClass != null)
            {
                try
                {
                    // build the type map
                    int[] someFamilyImageTypes = (int[])PXObjectUtility.invokeTargetMethod(FAMILY_TYPES_METHOD_NAME, null, aFamilyClass); // static method
                    LOG.debug("someFamilyImageTypes: " + someFamilyImageTypes);
                    if (someFamilyImageTypes != null && someFamilyImageTypes.length > 0)
                    {
                        for (int j = 0; j < someFamilyImageTypes.length; j++)
                        {
                            // A type constant outside 0 to 15 throws here; the catch below logs
                            // it, and types stored before it stay mapped. If two families list the
                            // same type, the later one in the registered list wins.
                            _imageTypeMap[someFamilyImageTypes[j]] = aFamilyClass;
                        }
                    }
                }
                catch (Exception anException)
                {
                    LOG.warn(null, anException);
                }
            }
            else
            {
                LOG.warn("Could not find family named: " + REGISTERED_FAMILY_NAMES[i]);
            }
        }
    }

    /**
     * Returns a new family for the type, or null when the type is outside the map or reflective
     * construction fails. For example, type 10 (TYPE_BYTE_GRAY) maps to PXByteImageFamily and
     * yields new PXByteImageFamily(bufferSize), while type 1 (TYPE_INT_RGB) has no mapped class
     * and gets the generic family.
     */
    public static PXBufferedImageFamily createFamilyForType(int imageType, int bufferSize)
    {
        PXBufferedImageFamily createFamilyForType = null;

        // An out-of-range type skips both creation and the info log and returns null.
        if (imageType >= 0 && imageType < _imageTypeMap.length)
        {
            Class aFamilyClass = _imageTypeMap[imageType];
            if (aFamilyClass != null)
            {
                LOG.debug("aFamilyClass: " + aFamilyClass);
                try
                {
                    Constructor aConstructor = aFamilyClass.getDeclaredConstructor(SUBCLASS_CONSTRUCTOR_PARAMETERS);
                    Object[] someParameters = new Object[] {
                        new Integer(bufferSize)
                    };
                    createFamilyForType = (PXBufferedImageFamily)aConstructor.newInstance(someParameters);
                }
                catch (Exception anException)
                {
                    LOG.warn(null, anException);
                }
            }
            else
            {
                // Unregistered types in range are served by the generic family, which is given
                // both the type and the size.
                createFamilyForType = new PXGenericImageFamily(imageType, bufferSize);
            }
            LOG.info("created family: " + createFamilyForType);
        }

        return createFamilyForType;
    }

    //------------------------------------------------------------------------
    //
    // ABSTRACT METHODS
    //
    //------------------------------------------------------------------------

    public abstract BufferedImage imageForType(ImageTypeSpecifier imageTypeSpecifier);
    public abstract boolean containsImageType(int imageType);
    public abstract int[] getImageTypes();

    //------------------------------------------------------------------------
    //
    // CONSTRUCTION, etc.
    //
    //------------------------------------------------------------------------

    protected PXBufferedImageFamily(int imageSize)
    {
        super();
        // Sizes of zero or less are rejected, so every family has a positive image size.
        if (imageSize > 0)
        {
            _imageSize = imageSize;
        }
        else
        {
            throw new IllegalArgumentException("");
        }
    }

    //------------------------------------------------------------------------
    //
    // ACCESSORS
    //
    //------------------------------------------------------------------------

    public int getImageSize()
    {
        return _imageSize;
    }

    /**
     * Width and height both return the single image size, so every image of a family is square.
     */
    public int getWidth()
    {
        return _imageSize;
    }

    public int getHeight()
    {
        return _imageSize;
    }

    //------------------------------------------------------------------------
    //
    // MISC. public
    //
    //------------------------------------------------------------------------

    public String toString()
    {
        StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append(PXObjectUtility.getUnqualifiedClassName(this));
        toStringBuffer.append("[");
        toStringBuffer.append("imageTypes=");
        // Uses the subclass's getImageTypes, so the text lists the types the concrete family
        // serves.
        toStringBuffer.append(java.util.Arrays.toString(getImageTypes()));
        toStringBuffer.append(", imageSize=");
        toStringBuffer.append(getImageSize());
        toStringBuffer.append("]");

        return toStringBuffer.toString();
    }
}
// end of PXBufferedImageFamily.java
