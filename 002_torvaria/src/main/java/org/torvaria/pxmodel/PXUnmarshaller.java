/*
 * Extends Castor's Unmarshaller to turn an XML InputSource into an object of the root class, while
 * controlling which SAX parser runs and how parse problems reach the caller. A static block
 * chooses a default SAX2 driver through a system property before any instance is built. unmarshal
 * wraps that driver in a SAX1 adapter and copies a resolver, read reflectively from the field
 * named entityResolver, onto it. It then feeds parse events to a Castor handler and registers this
 * object as the error handler. Errors and fatal errors become SAXExceptions carrying message, line
 * and column, which unmarshal rewraps as MarshalException; warnings are dropped.
 */
package org.torvaria.pxmodel;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.FileLocation;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.UnmarshalHandler;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.torvaria.pxfoundation.PXObjectUtility;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.XMLReaderAdapter;

//---------------------------------------------------------------------------
// Class:       PXUnmarshaller
//
// Description: Insulate code from implementation of Castor's XML parsing.
//
//---------------------------------------------------------------------------

public class PXUnmarshaller extends Unmarshaller implements ErrorHandler {

    //-----------------------------------------------------------------------
    // Member Variables
    //-----------------------------------------------------------------------

    private static final Log LOG = LogFactory.getLog(PXUnmarshaller.class);
    /**
     * JVM-wide property consulted by SAX's XMLReaderFactory when it picks an XMLReader
     * implementation.
     */
    private static final String SAX_DRIVER_KEY = "org.xml.sax.driver";
    private static final String SAX_DRIVER_VALUE = "org.apache.crimson.parser.XMLReaderImpl";

    static {
        // Only fills the property when it is unset, so a driver already chosen on the command line
        // or by other code takes precedence over this default.
        if ( System.getProperty(SAX_DRIVER_KEY) == null ) {
            System.setProperty( SAX_DRIVER_KEY, SAX_DRIVER_VALUE );
        }
    }

    //-----------------------------------------------------------------------
    // Constructor(s)
    //-----------------------------------------------------------------------

    public PXUnmarshaller( Class rootClass ) {
        super( rootClass );
        // Elements in the input with no matching field in the root class are skipped instead of
        // failing the unmarshal.
        this.setIgnoreExtraElements( true );
    }

    //-----------------------------------------------------------------------
    // Public Methods
    //-----------------------------------------------------------------------
    // unmarshal
    //-----------------------------------------------------------------------

    public Object unmarshal( InputSource source ) throws MarshalException, ValidationException {

        //
        // Get a Parser object
        //

        Parser parser = this.getParser();

        // getParser yields null only when building the adapter threw (already logged), so this
        // surfaces that failure as a MarshalException.
        if ( parser == null ) {
            throw new MarshalException( "unable to create parser" );
        }

        //
        // Setup custom EntityResolver if it's been set
        //

        EntityResolver anEntityResolver = null;

        // Any failure reading the field is only logged; parsing continues with the parser's
        // default entity resolution.
        try {
            anEntityResolver = (EntityResolver) PXObjectUtility.getFieldValue( this, "entityResolver" );
        }
        catch ( Exception e ) {
            LOG.warn( null, e );
        }

        if ( anEntityResolver != null ) {
            parser.setEntityResolver( anEntityResolver );
        }

        //
        // Create the UnmarshalHandler
        //

        UnmarshalHandler handler = this.createHandler();

        //
        // Register our SAX event handlers with the Parser
        //

        parser.setDocumentHandler( handler );
        // Because error() throws, registering this object makes recoverable SAX errors abort the
        // parse just as fatal ones do.
        parser.setErrorHandler( this );

        //
        // Parse the InputSource with the Parser
        //

        try {
            // The handler builds the object graph from the callbacks during this call; its result
            // is read only after parse returns normally.
            parser.parse( source );
        }
        catch ( IOException ioe ) {
            throw new MarshalException( ioe );
        }
        catch ( SAXException sx ) {

            //
            // Get the wrapped exception if there is one
            //

            Exception except = sx.getException();
            // The SAXExceptions thrown by error() and fatalError() are built from a string alone,
            // so they carry no nested exception and are wrapped themselves.
            if ( except == null ) {
                except = sx;
            }

            //
            // Wrap it up in a MarshalException and throw it
            //

            MarshalException marshalEx = new MarshalException( except );

            //
            // Record the file and line number where the exception
            // occurred, if available
            //

            if ( handler.getDocumentLocator() != null ) {
                // The locator reports the position of the last event processed, which is where
                // parsing stopped.
                FileLocation location = new FileLocation();
                location.setFilename( handler.getDocumentLocator().getSystemId() );
                location.setLineNumber( handler.getDocumentLocator().getLineNumber() );
                location.setColumnNumber( handler.getDocumentLocator().getColumnNumber() );
                marshalEx.setLocation( location );
            }

            throw marshalEx;
        }

        //
        // Return the instantiated object
        //

        return handler.getObject();
    }

    //-----------------------------------------------------------------------
    // Private Methods
    //-----------------------------------------------------------------------
    // getParser
    //-----------------------------------------------------------------------

    private Parser getParser() {

        //
        // Local variables
        //

        Parser result = null;

        //
        // Wrap the configured SAX2 XMLReader in a SAX1 Parser adapter
        //

        try {
            // The no-argument adapter obtains its XMLReader from XMLReaderFactory, so the driver
            // property set in the static block decides which parser is used; result is returned
            // only if this constructor throws.
            return new XMLReaderAdapter();
        }
        catch ( SAXException e ) {
            LOG.warn( null, e );
        }

        return result;
    }

    //-----------------------------------------------------------------------
    // error
    //-----------------------------------------------------------------------

    public void error( SAXParseException exception ) throws SAXException {
        String err = new StringBuffer()
            .append("Parsing Error : ")
            .append(exception.getMessage())
            .append('\n')
            .append("Line : ")
            .append(exception.getLineNumber())
            .append('\n')
            .append("Column : ")
            .append(exception.getColumnNumber())
            .append('\n')
            .toString();
        // Throwing here stops the parse at the first recoverable error.
        throw new SAXException(err);
    }

    //-----------------------------------------------------------------------
    // fatalError
    //-----------------------------------------------------------------------

    public void fatalError( SAXParseException exception ) throws SAXException {
        // Same text format as error(), so callers cannot tell fatal and recoverable problems apart
        // from the message.
        String err = new StringBuffer()
            .append("Parsing Error : ")
            .append(exception.getMessage())
            .append('\n')
            .append("Line : ")
            .append(exception.getLineNumber())
            .append('\n')
            .append("Column : ")
            .append(exception.getColumnNumber())
            .append('\n')
            .toString();
        throw new SAXException(err);
    }

    //-----------------------------------------------------------------------
    // warning
    //-----------------------------------------------------------------------

    public void warning( SAXParseException exception ) throws SAXException {
    }

}
