package org.torvaria.pxfoundation;

/**
 * Provides utility methods to support java.lang.Comparable
 * operations not available in the standard Java (J2SE) system 
 * class libraries.
 */
public class PXComparableUtility {
   
    /**
     * Private constructor to disable instantiation.
     */
    private PXComparableUtility() {}

    /**
     * Return true if source is greater than target,
     * false if not.
     */
    public static boolean isGreaterThan( Comparable source,
      Comparable target ) {

        // Only the sign of compareTo matters here, not whether it is exactly 1 or -1. A null
        // source throws NullPointerException. How a null or mismatched target is handled depends
        // on source's compareTo, which may throw.
        boolean result = false;
        if ( source.compareTo( target ) > 0 ) {
            result = true;
        }
        return result;
    }

    /**
     * Return true if source is less than target,
     * false if not.
     */
    public static boolean isLessThan( Comparable source,
      Comparable target ) {

        boolean result = false;
        if ( source.compareTo( target ) < 0 ) {
            result = true;
        }
        return result;
    }

    /**
     * Return true if source is greater than or equal to target,
     * false if not.
     */
    public static boolean isGreaterThanOrEqualTo( 
      Comparable source, Comparable target ) {

        boolean result = false;
        if ( source.compareTo( target ) >= 0 ) {
            result = true;
        }
        return result;
    }

    /**
     * Return true if source is less than or equal to target,
     * false if not.
     */
    public static boolean isLessThanOrEqualTo( Comparable source,
      Comparable target ) {

        boolean result = false;
        if ( source.compareTo( target ) <= 0 ) {
            result = true;
        }
        return result;
    }
}
