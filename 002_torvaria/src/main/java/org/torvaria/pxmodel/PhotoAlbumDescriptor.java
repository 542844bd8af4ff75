/*
 * Describes to Castor how a PhotoAlbum is read from and written to XML. The constructor registers
 * one field descriptor per album property through addField, each paired with a small handler that
 * reads the value with the album's getter and writes it with its setter. Dates are wrapped in
 * DateFieldHandler and the three enumerated types in EnumFieldHandler, which turn attribute text
 * into values before the inner handler sees them. Photos form the one multivalued, mutable field:
 * each photo element becomes a fresh PXPhoto that the handler adds to the album.
 */
package org.torvaria.pxmodel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.DateFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.torvaria.pxmodel.types.ImageDateSource;
import org.torvaria.pxmodel.types.PageOrdering;
import org.torvaria.pxmodel.types.PageSortOrdering;

/**
 * Castor class descriptor of a PhotoAlbum: the album's settings as attributes of the
 * "photo-album" element, its narrative and its photos as child elements.
 */
public class PhotoAlbumDescriptor extends XMLClassDescriptorImpl
{
    private static final Log LOG = LogFactory.getLog(PhotoAlbumDescriptor.class);

    /**
     * Descriptors are registered in the order of these calls. Each call names the Java field, the
     * XML name and whether the value is an attribute or a child element, so changing one of those
     * strings changes the XML that is read and written.
     */
    public PhotoAlbumDescriptor()
    {
        super();
        setXMLName("photo-album");
        // The id is the one field marked required, through the descriptor that addField returns;
        // the other calls leave the flag unset.
        addField(String.class, "_id", "id", NodeType.Attribute, new IdHandler()).setRequired(true);
        addField(String.class, "_name", "name", NodeType.Attribute, new NameHandler());
        // DateFieldHandler sits between Castor and DateHandler and converts between the attribute
        // text and a java.util.Date. Without it the inner handler would get a String, and its cast
        // to Date would fail.
        addField(java.util.Date.class, "_date", "date", NodeType.Attribute, new DateFieldHandler(new DateHandler()));
        addField(java.util.Date.class, "_lastModified", "last-modified", NodeType.Attribute, new DateFieldHandler(new LastModifiedHandler()));
        addField(String.class, "_coverPhotoName", "cover-photo-name", NodeType.Attribute, new CoverPhotoNameHandler());
        // The narrative is the only String property mapped as a child element; the other scalar
        // properties are attributes of the photo-album element.
        addField(String.class, "_narrative", "narrative", NodeType.Element, new NarrativeHandler());
        addField(Boolean.class, "_isPublic", "is-public", NodeType.Attribute, new IsPublicHandler());
        // The share method is kept as plain text here. PXAlbumManager.updateFace turns it into a
        // PXShareMethod with fromString, and it stores a null share method when that returns null.
        addField(String.class, "_shareMethod", "share-method", NodeType.Attribute, new ShareMethodHandler());
        addField(Boolean.class, "_autoOrdered", "auto-ordered", NodeType.Attribute, new AutoOrderedHandler());
        addField(Integer.class, "_albumPageImageSize", "album-page-image-size", NodeType.Attribute, new AlbumPageImageSizeHandler());
        addField(Integer.class, "_albumIndexImageSize", "album-index-image-size", NodeType.Attribute, new AlbumIndexImageSizeHandler());
        addField(Integer.class, "_albumIndexNumRows", "album-index-num-rows", NodeType.Attribute, new AlbumIndexNumRowsHandler());
        addField(Integer.class, "_albumIndexNumColumns", "album-index-num-columns", NodeType.Attribute, new AlbumIndexNumColumnsHandler());
        addField(Boolean.class, "_albumIndexDisplayPageNumbers", "album-index-display-page-numbers", NodeType.Attribute, new AlbumIndexDisplayPageNumbersHandler());
        // EnumFieldHandler is given the enumerated class so it can turn the attribute text into an
        // instance of it and back. The inner handler then only casts and stores the converted
        // value.
        addField(ImageDateSource.class, "_defaultImageDateSource", "default-image-date-source", NodeType.Attribute,
            new EnumFieldHandler(ImageDateSource.class, new DefaultImageDateSourceHandler()));
        addField(PageOrdering.class, "_pageOrdering", "page-ordering", NodeType.Attribute,
            new EnumFieldHandler(PageOrdering.class, new PageOrderingHandler()));
        addField(PageSortOrdering.class, "_pageSortOrdering", "page-sort-ordering", NodeType.Attribute,
            new EnumFieldHandler(PageSortOrdering.class, new PageSortOrderingHandler()));
        addField(Boolean.class, "_includeImageProperties", "include-image-properties", NodeType.Attribute, new IncludeImagePropertiesHandler());
        addField(Boolean.class, "_includeImageMetadata", "include-image-metadata", NodeType.Attribute, new IncludeImageMetadataHandler());
        addField(Boolean.class, "_displayFilenames", "display-filenames", NodeType.Attribute, new DisplayFilenamesHandler());
        // PXPhoto, not Photo: the album's photos are PXPhotos, written without a type attribute
        addField(PXPhoto.class, "_photoList", "photo", NodeType.Element, new PhotoHandler()).setMultivalued(true);
    }

    /**
     * Names PhotoAlbum as the class these field descriptors read and write; every handler below
     * casts its target object to it.
     */
    public Class getJavaClass()
    {
        return PhotoAlbum.class;
    }

    /**
     * Builds, configures and registers one descriptor, then returns it so the caller can set
     * further flags, as the id and photo calls do.
     */
    private XMLFieldDescriptorImpl addField(Class type, String fieldName, String xmlName, NodeType nodeType, FieldHandler handler)
    {
        XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(type, fieldName, xmlName, nodeType);
        // Class identity is compared, so only a field declared with exactly PXPhoto.class stays
        // mutable. Every attribute, the narrative and the enumerated fields are marked immutable.
        descriptor.setImmutable(type != PXPhoto.class);
        descriptor.setHandler(handler);
        // The descriptor is added before it is returned, so flags set by the caller afterwards
        // apply to the registered descriptor.
        addFieldDescriptor(descriptor);
        return descriptor;
    }

    /**
     * Castor field handler for the album id. The value must be a String or null.
     */
    private static class IdHandler extends XMLFieldHandler
    {
        /**
         * The cast is outside any try, so getValue on an object that is not a PhotoAlbum throws
         * ClassCastException directly, unlike setValue, which wraps its failures.
         */
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getId();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            // Any failure here, including a ClassCastException from a value of the wrong type, is
            // rethrown as an IllegalStateException whose message is the exception's toString; the
            // original exception is not attached as its cause.
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setId( (java.lang.String) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        /**
         * Returning null gives Castor no object to fill in; the value is built from the attribute
         * text instead.
         */
        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * The album name is read and written unchanged as the name attribute; null is allowed because
     * a null cast succeeds.
     */
    private static class NameHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getName();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setName( (String) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Works on the album date. It receives a Date that the wrapping DateFieldHandler has already
     * converted from text.
     */
    private static class DateHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getDate();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setDate( (java.util.Date) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        /**
         * Unlike the String handlers, this one hands Castor a new Date holding the current time
         * when a new value is requested.
         */
        public Object newInstance(Object parent) {
            return new java.util.Date();
        }
    }

    /**
     * Same shape as DateHandler, for the album's last-modified time, also wrapped in a
     * DateFieldHandler in the constructor.
     */
    private static class LastModifiedHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getLastModified();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setLastModified( (java.util.Date) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        /**
         * A new Date holding the current time, as in DateHandler.
         */
        public Object newInstance(Object parent) {
            return new java.util.Date();
        }
    }

    /**
     * Reads and writes the name of the album's cover photo as the cover-photo-name attribute.
     */
    private static class CoverPhotoNameHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getCoverPhotoName();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setCoverPhotoName( (String) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Works on the narrative child element; its text reaches setValue as a String.
     */
    private static class NarrativeHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getNarrative();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setNarrative( (String) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    private static class IsPublicHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getIsPublic();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setIsPublic( (java.lang.Boolean) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Carries the share method text both ways without checking it against the known share methods.
     */
    private static class ShareMethodHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getShareMethod();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setShareMethod( (String) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Reads and writes the auto-ordered flag; a Boolean or null is expected in setValue.
     */
    private static class AutoOrderedHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getAutoOrdered();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setAutoOrdered( (java.lang.Boolean) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Castor field handler for the album page image size. The value must be a Integer or null.
     */
    private static class AlbumPageImageSizeHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getAlbumPageImageSize();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                // Any value that is not an Integer or null fails this cast and is reported as an
                // IllegalStateException.
                target.setAlbumPageImageSize( (java.lang.Integer) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Castor field handler for the album index image size. The value must be a Integer or null.
     */
    private static class AlbumIndexImageSizeHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getAlbumIndexImageSize();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setAlbumIndexImageSize( (java.lang.Integer) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Castor field handler for the number of album index rows. The value must be a Integer or null.
     */
    private static class AlbumIndexNumRowsHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getAlbumIndexNumRows();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setAlbumIndexNumRows( (java.lang.Integer) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Castor field handler for the number of album index columns. The value must be a Integer or null.
     */
    private static class AlbumIndexNumColumnsHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getAlbumIndexNumColumns();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setAlbumIndexNumColumns( (java.lang.Integer) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Castor field handler for whether the album index shows page numbers. The value must be a Boolean or null.
     */
    private static class AlbumIndexDisplayPageNumbersHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getAlbumIndexDisplayPageNumbers();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setAlbumIndexDisplayPageNumbers( (java.lang.Boolean) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Inner handler of the EnumFieldHandler built in the constructor, so setValue receives an
     * ImageDateSource rather than text.
     */
    private static class DefaultImageDateSourceHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getDefaultImageDateSource();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                // Only an ImageDateSource or null passes this cast.
                target.setDefaultImageDateSource( (org.torvaria.pxmodel.types.ImageDateSource) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Inner handler for the page ordering; its EnumFieldHandler does the conversion from text.
     */
    private static class PageOrderingHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getPageOrdering();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setPageOrdering( (org.torvaria.pxmodel.types.PageOrdering) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Inner handler for the page sort ordering, converted the same way.
     */
    private static class PageSortOrderingHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getPageSortOrdering();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setPageSortOrdering( (org.torvaria.pxmodel.types.PageSortOrdering) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Reads and writes whether image properties are included; a Boolean or null is expected.
     */
    private static class IncludeImagePropertiesHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getIncludeImageProperties();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setIncludeImageProperties( (java.lang.Boolean) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Reads and writes whether image metadata is included; a Boolean or null is expected.
     */
    private static class IncludeImageMetadataHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getIncludeImageMetadata();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setIncludeImageMetadata( (java.lang.Boolean) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Reads and writes whether file names are displayed; a Boolean or null is expected.
     */
    private static class DisplayFilenamesHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            return target.getDisplayFilenames();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                target.setDisplayFilenames( (java.lang.Boolean) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent) {
            return null;
        }
    }

    /**
     * Handles the one multivalued field. Reading and writing are not symmetric: getValue hands
     * back the whole photo collection, while setValue takes a single photo.
     */
    private static class PhotoHandler extends XMLFieldHandler
    {
        public Object getValue(Object object)
            throws IllegalStateException
        {
            PhotoAlbum target = (PhotoAlbum) object;
            // Returns whatever getPhoto gives, the album's photos as a whole, for Castor to write
            // as a sequence of photo elements.
            return target.getPhoto();
        }

        public void setValue(Object object, Object value)
            throws IllegalStateException, IllegalArgumentException
        {
            try {
                PhotoAlbum target = (PhotoAlbum) object;
                // Adds the one photo passed in rather than replacing a list, so each photo element
                // read adds one photo to the album, in document order. The value must be a Photo,
                // or the cast fails.
                target.addPhoto( (Photo) value);
            } catch (Exception ex) {
                throw new IllegalStateException(ex.toString());
            }
        }

        /**
         * Each photo element is read into a new PXPhoto, matching the PXPhoto type declared for
         * this field in the constructor; that object is then given to setValue.
         */
        public Object newInstance(Object parent) {
            return new PXPhoto();
        }
    }
}
