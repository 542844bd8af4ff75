package org.torvaria.pxfoundation;

import java.io.File;
import java.io.FileFilter;

/**
 * A FileFilter implementation which accepts files whose
 * suffix matches the String passed to the constructor.
 */
public final class PXExtensionFileFilter implements FileFilter {

    /**
     * May be null, in which case accept always returns false.
     */
    private String _extension;

    /**
     * Constructor for the class.
     *
     * @param extension the String value to match against
     * the suffix of a to-be-filtered file
     */
    public PXExtensionFileFilter( String extension ) {
        _extension = extension;
    }

    /**
     * Returns the String representing the extension
     * used by this filter.
     *
     * @return the String extension in use
     * by the filter.
     */
    public String getExtension() {
        return _extension;
    }

    /**
     * Overridden to return true if the File is a
     * file and if the File extension matches the
     * filter extension.  Comparison is case-insensitive.
     *
     * @param file a File object that is being filtered
     * @return true if the File is a
     * file and if the File extension matches the
     * filter extension, false if not
     */
    public boolean accept( File file ) {
        boolean result = false;
        // Directories are rejected. So are paths that do not exist, since isFile is false for
        // them.
        if ( file != null && file.isFile() &&
          _extension != null ) {

            String anExtension = 
              PXFileUtility.getExtension( file );
            // Matching ignores case, but equals does not. Filters built with "jpg" and "JPG"
            // accept the same files yet are not equal.
            if ( anExtension != null &&
              anExtension.equalsIgnoreCase( _extension ) ) {

                result = true;
            }
        }
        return result;
    }

    /**
     * Overridden to return true if both extensions match.
     * Comparison is case-sensitive.
     *
     * @param object the target object for comparison
     * @return true if both extensions match, false if not
     */
    public boolean equals( Object object ) {
        boolean result = false;
        if ( this == object ) {
            result = true;
        } else if ( object instanceof PXExtensionFileFilter ) {
            PXExtensionFileFilter aFilter = 
              (PXExtensionFileFilter) 
                object;
            String anExtension = aFilter.getExtension();
            if ( _extension == null ) {
                result = ( anExtension == null );
            } else {
                // Case-sensitive to stay consistent with hashCode, which uses String.hashCode. A
                // case-insensitive equals would need hashCode to change as well.
                result = _extension.equals( anExtension );
            }
        }
        return result;
    }

    /**
     * Overridden to return a value based on the
     * extension String value.
     *
     * @return the object hashcode
     */
    public int hashCode() {
        int result = 17;
        // A null extension contributes 0, so two null-extension filters hash alike, matching
        // equals.
        result = 37 * result +
          ( _extension == null
          ? 0 : _extension.hashCode() );

        return result;
    }

    /**
     * Returns a reasonable string representation
     * of this class.  Output format is subject to change.
     */
    public String toString() {
        StringBuffer aBuffer = new StringBuffer(
          "PXExtensionFileFilter@" );
        // hashCode here is derived from the extension, so equal filters print the same hex value.
        // It is not an identity hash.
        aBuffer.append( Integer.toHexString( hashCode() )
          );
        aBuffer.append( "[" );
        aBuffer.append( "extension=" );
        aBuffer.append( _extension );
        aBuffer.append( ']' );
        return aBuffer.toString();
    }
}
