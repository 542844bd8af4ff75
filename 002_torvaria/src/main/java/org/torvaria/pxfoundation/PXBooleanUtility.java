package org.torvaria.pxfoundation;

/**
 * Provides utility methods to support operations
 * on boolean values.
 */
public class PXBooleanUtility {
    
    /**
    * Private constructor to make class uninstantiatable.
    */
    private PXBooleanUtility() {

    }
    
    /**
     * Returns the specified system property string as
     * a boolean value.  If the property name is null or the
     * property is not set, the specified defaultValue is
     * returned; any value other than "true" (ignoring case)
     * yields false.
     *
     * @param propertyName a String representing a system
     * property name
     * @param defaultValue a boolean value to be returned
     * if the property is not set
     * @return a boolean value reflecting the system property
     */
    public static boolean getBoolean( String propertyName,
      boolean defaultValue ) {
        
        // The default applies only when the name is null or the property is unset. A property that
        // is set to anything but "true" gives false, not the default.
        boolean valueBoolean = defaultValue;
        if ( propertyName != null ) {
            String aValueString = System.getProperty( propertyName );
            if ( aValueString != null ) {
                // Boolean.valueOf ignores case, so "TRUE" and "True" also give true.
                Boolean aBooleanValue = Boolean.valueOf( aValueString );
                if ( aBooleanValue != null ) {
                    valueBoolean = aBooleanValue.booleanValue();
                }
            }
        }
        return valueBoolean;
    }
}
