/*
 * Holds one photo's caption, name, narrative, capture date, last-modified date, rotation and
 * privacy flag as a serializable bean, and converts it to and from XML with Castor. Getters and
 * setters read and assign the fields directly, with no checks or defaults, so any field is null
 * until set. The marshal, unmarshal and validate methods hand the whole object to Castor's static
 * entry points. Which fields appear in the XML, and what makes an instance valid, are therefore
 * decided by Castor's handling of this class, not by code here.
 */
package org.torvaria.pxmodel;

import java.io.Serializable;
import java.util.Date;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.torvaria.pxmodel.types.ImageRotation;

//---------------------------------------------------------------------------
// Class:       Photo
//---------------------------------------------------------------------------

public class Photo implements Serializable {
    
    //-----------------------------------------------------------------------
    // Member Variable(s)
    //-----------------------------------------------------------------------

    private String _caption;
    /**
     * Kept as the caller's Date object, not a copy, so later changes to that Date show through
     * here; the same holds for _lastModified.
     */
    private Date _imageDate;
    private Date _lastModified;
    private String _name;
    private String _narrative;
    /**
     * Null until set; nothing here supplies a default rotation.
     */
    private ImageRotation _imageRotation;
    /**
     * Boxed so that null (never set) stays distinct from an explicit false.
     */
    private Boolean _isPrivate;
    
    //-----------------------------------------------------------------------
    // Constructor(s)
    //-----------------------------------------------------------------------

    public Photo() {
        super();
    }

    //-----------------------------------------------------------------------
    // Public Methods
    //-----------------------------------------------------------------------
    // getCaption
    //-----------------------------------------------------------------------

    public String getCaption() {
        return _caption;
    }

    //-----------------------------------------------------------------------
    // getImageDate
    //-----------------------------------------------------------------------

    public Date getImageDate() {
        return _imageDate;
    }

    //-----------------------------------------------------------------------
    // getImageRotation
    //-----------------------------------------------------------------------

    public ImageRotation getImageRotation() {
        return _imageRotation;
    }

    //-----------------------------------------------------------------------
    // getIsPrivate
    //-----------------------------------------------------------------------

    public Boolean getIsPrivate() {
        return _isPrivate;
    }

    //-----------------------------------------------------------------------
    // getLastModified
    //-----------------------------------------------------------------------

    public Date getLastModified() {
        return _lastModified;
    }

    //-----------------------------------------------------------------------
    // getName
    //-----------------------------------------------------------------------

    public String getName() {
        return _name;
    }

    //-----------------------------------------------------------------------
    // getNarrative
    //-----------------------------------------------------------------------

    public String getNarrative() {
        return _narrative;
    }

    //-----------------------------------------------------------------------
    // isValid
    //-----------------------------------------------------------------------

    public boolean isValid() {
        // Turns validate's exception into a boolean; the reason for failure is lost, so call
        // validate directly when the cause is needed.
        try {
            this.validate();
            return true;
        }
        catch (ValidationException vex) {
            return false;
        }
    }

    //-----------------------------------------------------------------------
    // marshal
    //-----------------------------------------------------------------------

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's static marshal serializes this object as XML text into the given writer; a
        // ValidationException can arise when Castor validates the object during marshalling.
        Marshaller.marshal(this, out);
    }

    //-----------------------------------------------------------------------
    // marshal
    //-----------------------------------------------------------------------

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Emits the same XML as SAX events to a ContentHandler instead of text, so the output can
        // feed another SAX consumer directly.
        Marshaller.marshal(this, handler);
    }

    //-----------------------------------------------------------------------
    // setCaption
    //-----------------------------------------------------------------------

    public void setCaption( String caption ) {
        _caption = caption;
    }

    //-----------------------------------------------------------------------
    // setImageDate
    //-----------------------------------------------------------------------

    public void setImageDate( Date imageDate ) {
        _imageDate = imageDate;
    }

    //-----------------------------------------------------------------------
    // setImageRotation
    //-----------------------------------------------------------------------

    public void setImageRotation( ImageRotation imageRotation ) {
        _imageRotation = imageRotation;
    }

    //-----------------------------------------------------------------------
    // setIsPrivate
    //-----------------------------------------------------------------------

    public void setIsPrivate( Boolean isPrivate ) {
        _isPrivate = isPrivate;
    }

    //-----------------------------------------------------------------------
    // setLastModified
    //-----------------------------------------------------------------------

    public void setLastModified( Date lastModified ) {
        _lastModified = lastModified;
    }

    //-----------------------------------------------------------------------
    // setName
    //-----------------------------------------------------------------------

    public void setName( String name ) {
        _name = name;
    }

    //-----------------------------------------------------------------------
    // setNarrative
    //-----------------------------------------------------------------------

    public void setNarrative( String narrative ) {
        _narrative = narrative;
    }

    //-----------------------------------------------------------------------
    // unmarshal
    //-----------------------------------------------------------------------

    public static Photo unmarshal(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Uses Castor's plain static Unmarshaller rather than PXUnmarshaller, so the
        // ignore-extra-elements setting and formatted error messages of that class do not apply
        // here.
        return (Photo) Unmarshaller.unmarshal(Photo.class, reader);
    }

    //-----------------------------------------------------------------------
    // validate
    //-----------------------------------------------------------------------

    public void validate()
        throws ValidationException
    {
        // A fresh Validator is made on each call; it throws ValidationException when the object
        // breaks a constraint Castor knows for this class, which isValid relies on.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
