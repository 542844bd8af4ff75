package org.torvaria.pxfoundation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An output stream for writing data to a File.  Contains
 * the same methods as its parent, FileOutputStream,
 * in addition to an extra method for retrieving
 * the File.  See java.io.FileOutputStream for additional
 * methods and restrictions.
 *
 * @see java.io.FileOutputStream
 */
public final class PXFileOutputStream extends FileOutputStream {

    /**
     * Log Object for this class.
     */
    private static final Log LOG =
      LogFactory.getLog(
        PXFileOutputStream.class );

    /**
     * Kept only for getFile, equals and hashCode. The stream itself does not read it.
     */
    private File _file;

    /**
     * Constructs a FileOutputStream object to write to
     * the file at the specified File location.
     *
     * @param file a File object representing the file to write to
     * @throws java.io.FileNotFoundException
     */
    public PXFileOutputStream( File file )
      throws FileNotFoundException {

        // FileOutputStream opens the file here and truncates it. If the file cannot be opened,
        // FileNotFoundException propagates and no instance exists.
        super( file );
        _file = file;
    }

    /**
     * Constructs a FileOutputStream object to write to
     * the specified File location with the given append
     * property.
     *
     * @param file a File object representing the file to write to
     * @param append a boolean value where true indicates
     * to append to the end of the file, false indicates to
     * write to the beginning
     * @throws java.io.FileNotFoundException
     */
    public PXFileOutputStream( File file, boolean append )
      throws FileNotFoundException {

        // When append is true, existing content is kept and writes go to the end of the file.
        super( file, append );
        _file = file;
    }

    /**
     * Returns the File held by this object.
     *
     * @return a File object representing the file
     * to write to
     */
    public File getFile() {
        return _file;
    }

    /**
     * Overridden to return true if the file objects are equal.
     *
     * @param object the target object for comparison
     * @return true if the file objects are equal, false if not
     */
    public boolean equals( Object object ) {
        // Equality depends only on the File. Two separate streams on the same File compare equal
        // even if one appends, the other truncates, or either is closed. File.equals compares
        // pathnames, so different paths to the same file are not equal.
        boolean result = false;
        if ( this == object ) {
            result = true;
        } else if ( object instanceof PXFileOutputStream ) {
            PXFileOutputStream aStream =
              (PXFileOutputStream) object;
            File aFile = aStream.getFile();
            if ( _file == null ) {
                result = ( aFile == null );
            } else {
                result = _file.equals( aFile );
            }
        }
        return result;
    }

    /**
     * Overridden to return a value based on the
     * file hashcode.
     *
     * @return the object hashcode
     */
    public int hashCode() {
        // Built from the same field as equals, so equal streams share a hash code.
        int result = 17;
        result = 37 * result +
          ( _file == null
          ? 0 : _file.hashCode() );

        return result;
    }

    /**
     * Returns a reasonable string representation
     * of this class.  Output format is subject to change.
     */
    public String toString() {
        StringBuffer aBuffer = new StringBuffer(
          "PXFileOutputStream@" );
        // Because hashCode comes from the file, this hex value is the same for every stream on an
        // equal File. It does not identify the instance.
        aBuffer.append( Integer.toHexString( hashCode() )
          );
        aBuffer.append( "[" );
        aBuffer.append( "file=" );
        aBuffer.append( _file );
        aBuffer.append( ']' );
        return aBuffer.toString();
    }
}
