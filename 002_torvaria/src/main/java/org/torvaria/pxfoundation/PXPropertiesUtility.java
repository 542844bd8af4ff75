package org.torvaria.pxfoundation;

import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** This class provides support for {@link java.util.Properties} 
  */
public final class PXPropertiesUtility
{

//---- private class constants --------------------------------------------------------

private static final Log LOG = LogFactory.getLog(PXPropertiesUtility.class);

//---- constructors -------------------------------------------------------------------

private PXPropertiesUtility()
{
    super();
}

//---- static methods -----------------------------------------------------------------

/** Returns the specified property converted into a boolean. Returns null 
  * if properties or key is null or properties does not contain a value for key.
  */
public static Boolean getBoolean(Properties properties, String key)
{
    Boolean getBoolean = null;
  
    if ( properties != null && key != null ) {
        String aStringValue = properties.getProperty(key);
    
        if ( aStringValue != null ) {
            // Only "true", in any letter case, gives TRUE. Any other present value, such as "yes"
            // or "1", gives FALSE rather than null.
            getBoolean = new Boolean(aStringValue);
        }
    }
    
    return getBoolean; 
}

}
