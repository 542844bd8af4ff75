/*
 * Describes to Castor how a Photo maps to and from a "photo" XML element, so values pass through
 * the Photo's getters and setters rather than its fields. The constructor registers one field
 * descriptor per property through addField, each with an anonymous Handler that casts the object
 * to Photo and calls the matching accessor. The date and rotation handlers are wrapped in Castor's
 * date and enum handlers, which convert between the Java value and the attribute text around the
 * inner handler.
 */
package org.torvaria.pxmodel;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.NodeType;
import org.exolab.castor.xml.XMLFieldHandler;
import org.exolab.castor.xml.handlers.DateFieldHandler;
import org.exolab.castor.xml.handlers.EnumFieldHandler;
import org.exolab.castor.xml.util.XMLClassDescriptorImpl;
import org.exolab.castor.xml.util.XMLFieldDescriptorImpl;
import org.torvaria.pxmodel.types.ImageRotation;

/**
 * Castor class descriptor of a Photo: its file name, dates, rotation and private flag as
 * attributes of the "photo" element, its caption and narrative as child elements.
 */
public class PhotoDescriptor extends XMLClassDescriptorImpl
{
    private static final Log LOG = LogFactory.getLog(PhotoDescriptor.class);

    public PhotoDescriptor()
    {
        super();
        // The element name written when marshalling and matched when unmarshalling.
        setXMLName("photo");
        addField(String.class, "_name", "name", NodeType.Attribute, new Handler() {
            public Object getValue(Object object) { return ((Photo)object).getName(); }
            void set(Photo target, Object value) { target.setName((String)value); }
        });
        addField(String.class, "_caption", "caption", NodeType.Element, new Handler() {
            public Object getValue(Object object) { return ((Photo)object).getCaption(); }
            void set(Photo target, Object value) { target.setCaption((String)value); }
        });
        addField(String.class, "_narrative", "narrative", NodeType.Element, new Handler() {
            public Object getValue(Object object) { return ((Photo)object).getNarrative(); }
            void set(Photo target, Object value) { target.setNarrative((String)value); }
        });
        // DateFieldHandler wraps the inner handler, so set receives a Date already parsed from the
        // attribute text and getValue's Date is formatted on the way out.
        addField(Date.class, "_imageDate", "image-date", NodeType.Attribute, new DateFieldHandler(new Handler() {
            public Object getValue(Object object) { return ((Photo)object).getImageDate(); }
            void set(Photo target, Object value) { target.setImageDate((Date)value); }
        }));
        addField(Date.class, "_lastModified", "last-modified", NodeType.Attribute, new DateFieldHandler(new Handler() {
            public Object getValue(Object object) { return ((Photo)object).getLastModified(); }
            void set(Photo target, Object value) { target.setLastModified((Date)value); }
        }));
        // EnumFieldHandler is given the ImageRotation class so it can turn the attribute text into
        // a constant before the inner set is called.
        addField(ImageRotation.class, "_imageRotation", "image-rotation", NodeType.Attribute, new EnumFieldHandler(ImageRotation.class, new Handler() {
            public Object getValue(Object object) { return ((Photo)object).getImageRotation(); }
            void set(Photo target, Object value) { target.setImageRotation((ImageRotation)value); }
        }));
        addField(Boolean.class, "_isPrivate", "is-private", NodeType.Attribute, new Handler() {
            public Object getValue(Object object) { return ((Photo)object).getIsPrivate(); }
            void set(Photo target, Object value) { target.setIsPrivate((Boolean)value); }
        });
    }

    /**
     * Castor matches this descriptor to Photo objects through the class returned here.
     */
    public Class getJavaClass()
    {
        return Photo.class;
    }

    private void addField(Class type, String fieldName, String xmlName, NodeType nodeType, FieldHandler handler)
    {
        // Shared by every property registered in the constructor: each descriptor is marked
        // immutable and gets its own handler before being added.
        XMLFieldDescriptorImpl descriptor = new XMLFieldDescriptorImpl(type, fieldName, xmlName, nodeType);
        descriptor.setImmutable(true);
        descriptor.setHandler(handler);
        addFieldDescriptor(descriptor);
    }

    /**
     * Reads and writes one property of a Photo; a failing write becomes IllegalStateException.
     */
    private abstract static class Handler extends XMLFieldHandler
    {
        /**
         * Each anonymous handler casts the value and calls the Photo setter, so a value of the
         * wrong type fails here with ClassCastException.
         */
        abstract void set(Photo target, Object value);

        public void setValue(Object object, Object value) throws IllegalStateException
        {
            try
            {
                set((Photo)object, value);
            }
            catch (Exception ex)
            {
                // Any exception from set becomes an IllegalStateException carrying only the
                // original's toString text, not the exception itself as cause.
                throw new IllegalStateException(ex.toString());
            }
        }

        public Object newInstance(Object parent)
        {
            // Returns null, so Castor gets no new instance from this handler for any of these
            // properties.
            return null;
        }
    }
}
