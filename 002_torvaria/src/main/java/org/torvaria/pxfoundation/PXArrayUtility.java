package org.torvaria.pxfoundation;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides utility methods to support arrays operations not
 * available in the standard Java (J2SE) system class libraries.
 */
public class PXArrayUtility {

   /**
     * Log Object for this class.
     */
    private static final Log LOG =
      LogFactory.getLog( PXArrayUtility.class );

    /**
     * Private constructor to make class uninstantiatable.
     */
    private PXArrayUtility() {

    }

    /**
    * Returns a new byte array containing the values from the
    * specified source array between the specified start and
    * end index (exclusive).
    *
    * @param source a byte array to take values from
    * @param startIndex the array index whence values will be taken
    * @param endIndex the array index whence values will no longer be
    * taken - this index itself is not taken
    * @return a byte array containing the values from the
    * specified source array between the specified start and
    * end index
    * @throws ArrayIndexOutOfBoundsException if an invalid index combination
    * has been supplied
    */
    public static byte[] subarray( byte[] source, 
      int startIndex, int endIndex ) {

        // A null source returns null instead of throwing, so bounds are checked only when there is
        // an array to check them against.
        byte[] newArray = null;
        if ( source != null ) {
            // Equal start and end indexes are rejected, so an empty array is never returned;
            // subarray(b, 2, 2) throws.
            if ( startIndex < 0 || 
              endIndex > source.length ||
                startIndex >= endIndex ) {

                StringBuffer aBuffer = new StringBuffer();
                aBuffer.append( "fromIndex: " );
                aBuffer.append( startIndex );
                aBuffer.append( " toIndex: " );
                aBuffer.append( endIndex );
                throw new ArrayIndexOutOfBoundsException( 
                  aBuffer.toString() );
            }
            // The end index is exclusive: start 2 and end 5 give length 3 and copy source[2],
            // source[3] and source[4].
            int resultLength = endIndex - startIndex;
            newArray = new byte[ resultLength ];
            System.arraycopy( source, startIndex,
              newArray, 0, resultLength );
        }
        return newArray;
    }

    /**
    * Returns an ArrayList object containing values from the
    * specified source array between the specified start and
    * end index (exclusive).
    *
    * @param source an Object array to take values from
    * @param startIndex the array index whence values will be taken
    * @param endIndex the array index whence values will no longer
    * be taken - this index itself is not taken
    * @return an ArrayList object containing values from the
    * specified source array between the specified start and
    * end index
    * @throws ArrayIndexOutOfBoundsException if startIndex is less than zero,
    * startIndex is greater than or equal to endIndex, or if endIndex
    * is greater than the source array length
    */
    public static ArrayList arrayListFromArray( Object[] source, 
      int startIndex, int endIndex ) {

        ArrayList newArrayList = null;
        // A null source yields null rather than an empty list, as in subarray.
        if ( source == null ) {
            return newArrayList;
        }

        // An empty range throws. Because startIndex must also be below endIndex, a zero-length
        // source always fails here.
        if ( startIndex < 0 || 
          startIndex >= endIndex ||
            endIndex > source.length ) {

            throw new ArrayIndexOutOfBoundsException();
        }

        newArrayList = new ArrayList();

        if ( source.length > 0 ) {
            for (int i = startIndex; i < endIndex; i++ ) {
                newArrayList.add( source[i] );
            }
        }
        return newArrayList;
    }
}
