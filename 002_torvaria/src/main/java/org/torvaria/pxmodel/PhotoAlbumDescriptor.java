package org.torvaria.pxmodel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.NodeType;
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

    public PhotoAlbumDescriptor()
    {
        super();
        setXMLName("photo-album");
        addField(String.class, "_id", "id", NodeType.Attribute, new PhotoAlbumDescriptor$1(this)).setRequired(true);
        addField(String.class, "_name", "name", NodeType.Attribute, new PhotoAlbumDescriptor$2(this));
        addField(java.util.Date.class, "_date", "date", NodeType.Attribute, new DateFieldHandler(new PhotoAlbumDescriptor$3(this)));
        addField(java.util.Date.class, "_lastModified", "last-modified", NodeType.Attribute, new DateFieldHandler(new PhotoAlbumDescriptor$4(this)));
        addField(String.class, "_coverPhotoName", "cover-photo-name", NodeType.Attribute, new PhotoAlbumDescriptor$5(this));
        addField(String.class, "_narrative", "narrative", NodeType.Element, new PhotoAlbumDescriptor$6(this));
        addField(Boolean.class, "_isPublic", "is-public", NodeType.Attribute, new PhotoAlbumDescriptor$7(this));
        addField(String.class, "_shareMethod", "share-method", NodeType.Attribute, new PhotoAlbumDescriptor$8(this));
        addField(Boolean.class, "_autoOrdered", "auto-ordered", NodeType.Attribute, new PhotoAlbumDescriptor$9(this));
        addField(Integer.class, "_albumPageImageSize", "album-page-image-size", NodeType.Attribute, new PhotoAlbumDescriptor$10(this));
        addField(Integer.class, "_albumIndexImageSize", "album-index-image-size", NodeType.Attribute, new PhotoAlbumDescriptor$11(this));
        addField(Integer.class, "_albumIndexNumRows", "album-index-num-rows", NodeType.Attribute, new PhotoAlbumDescriptor$12(this));
        addField(Integer.class, "_albumIndexNumColumns", "album-index-num-columns", NodeType.Attribute, new PhotoAlbumDescriptor$13(this));
        addField(Boolean.class, "_albumIndexDisplayPageNumbers", "album-index-display-page-numbers", NodeType.Attribute, new PhotoAlbumDescriptor$14(this));
        addField(ImageDateSource.class, "_defaultImageDateSource", "default-image-date-source", NodeType.Attribute,
            new EnumFieldHandler(ImageDateSource.class, new PhotoAlbumDescriptor$15(this)));
        addField(PageOrdering.class, "_pageOrdering", "page-ordering", NodeType.Attribute,
            new EnumFieldHandler(PageOrdering.class, new PhotoAlbumDescriptor$16(this)));
        addField(PageSortOrdering.class, "_pageSortOrdering", "page-sort-ordering", NodeType.Attribute,
            new EnumFieldHandler(PageSortOrdering.class, new PhotoAlbumDescriptor$17(this)));
        addField(Boolean.class, "_includeImageProperties", "include-image-properties", NodeType.Attribute, new PhotoAlbumDescriptor$18(this));
        addField(Boolean.class, "_includeImageMetadata", "include-image-metadata", NodeType.Attribute, new PhotoAlbumDescriptor$19(this));
        addField(Boolean.class, "_displayFilenames", "display-filenames", NodeType.Attribute, new PhotoAlbumDescriptor$20(this));
        // PXPhoto, not Photo: the album's photos are PXPhotos, written without a type attribute
        addField(PXPhoto.class, "_photoList", "photo", NodeType.Element, new PhotoAlbumDescriptor$21(this)).setMultivalued(true);
    }

    public Class getJavaClass()
    {
        return PhotoAlbum.class;
    }

    private XMLFieldDescriptorImpl addField(Class type, String fieldName, String xmlName, NodeType nodeType, FieldHandler handler)
    {
        XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(type, fieldName, xmlName, nodeType);
        descriptor.setImmutable(type != PXPhoto.class);
        descriptor.setHandler(handler);
        addFieldDescriptor(descriptor);
        return descriptor;
    }
}
