package org.torvaria.pxfoundation;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple cache object to associate a key with a value.  When 
 * the size of the cache exceeds a given size, the least recently
 * used entries are removed to reduce the cache to its given size.
 */
public class PXCacheMap extends LinkedHashMap {
    
   /**
     * Log Object for this class.
     */
    private static final Log LOG =
      LogFactory.getLog( PXCacheMap.class );

    private static final int INITIAL_CAPACITY = 16;
    private static final float LOAD_FACTOR = 0.75f;

    private int _cacheSize;

    /**
     * Constructor which allows specification of maximum size
     * of the cache.
     *
     * @param cacheSize an int value representing the maximum
     * number of key/value entries given cache should hold
     */
    public PXCacheMap( int cacheSize ) {
        // The third argument selects access order, so a get also counts as a use. The eldest entry
        // is then the least recently accessed one, not the least recently inserted one.
        super( INITIAL_CAPACITY, LOAD_FACTOR, true );
        _cacheSize = cacheSize;
    }

    /**
     * Overridden to return true if the maximum cache size has
     * been exceeded.
     *
     * @param eldest a Map.Entry representing the least recently
     * used entry in the collection
     * @return true if the maximum cache size has been exceeded,
     * false if not
     */
    protected boolean removeEldestEntry( Map.Entry eldest ) {
        // LinkedHashMap calls this after each insertion and removes at most one entry per put.
        // With a cacheSize of 0, each new entry is removed at once and the map stays empty.
        return ( size() > _cacheSize );
    }

    /**
     * Returns a reasonable string representation
     * of this class.  Output format is subject to change.
     */
    public String toString() {
        StringBuffer aBuffer = new StringBuffer(
          "PXCacheMap@" );
        // A map's hashCode is built from its entries, so this hex value changes as the contents
        // change.
        aBuffer.append( Integer.toHexString( hashCode() )
          );
        aBuffer.append( "[" );
        aBuffer.append( "cacheSize=" );
        aBuffer.append( _cacheSize );
        aBuffer.append( ']' );
        return aBuffer.toString();
    }
}
