package org.torvaria.pxfoundation;

import java.net.URL;
import java.util.Locale;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** <p>This class is used to identify resources specified by resource name, locale, and 
  * classloader or location specified by URL.  This class defines an equals method on 
  * resource name, locale, and classloader components, as well as a hashcode method for 
  * these components.  The URL is not part of equality.
  */
public class PXResourceLocation
{

//---- private class constants --------------------------------------------------------

private static final Log LOG = LogFactory.getLog(PXResourceLocation.class);

//---- instance variables -------------------------------------------------------------

private String _name;

private Locale _locale;

private ClassLoader _classLoader;

/**
 * The URL is excluded from equals, hashCode and toString. Changing name, locale or class loader
 * after insertion into a hashed collection changes the hash, while changing the URL does not.
 */
private URL _url;

//---- constructors -------------------------------------------------------------------

public PXResourceLocation()
{
    super();
}

/**
 * The URL stays null until setUrl is called.
 */
public PXResourceLocation(String name_, Locale locale_, ClassLoader classLoader_)
{    
    this();    
    _name = name_;
    _locale = locale_;
    _classLoader = classLoader_;    
}

//---- property accessor methods ------------------------------------------------------

public ClassLoader getClassLoader()
{
    return _classLoader;
}

public void setClassLoader(ClassLoader classLoader_)
{
    _classLoader = classLoader_;
}

public Locale getLocale()
{
    return _locale;
}

public void setLocale(Locale locale_)
{
    _locale = locale_;
}

public String getName()
{
    return _name;
}

public void setName(String name_)
{
    _name = name_;
}

public URL getUrl()
{
    return _url;
}

public void setUrl(URL url_)
{
    _url = url_;
}

public String getPath()
{
    String getPath = null;
    
    if ( _url != null ) {
        // Only the URL's path part is returned. A null URL gives null.
        getPath = _url.getPath(); 
    }

    return getPath;
}

//---- public service methods ---------------------------------------------------------

public boolean equals(Object target_) 
{
    boolean equals = false;
    
    // A null argument or any other type gives false. Subclass instances can compare equal.
    if ( target_ instanceof PXResourceLocation ) {
        PXResourceLocation targetLocation = (PXResourceLocation) target_;
        
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(_name, targetLocation._name);
        builder.append(_locale, targetLocation._locale);
        // ClassLoader does not override equals, so loaders match only when they are the same
        // instance.
        builder.append(_classLoader, targetLocation._classLoader);
        
        equals = builder.isEquals();
    }

    return equals;
}

public int hashCode() 
{
    // HashCodeBuilder requires both seeds to be odd numbers; an even seed throws
    // IllegalArgumentException.
    HashCodeBuilder builder = new HashCodeBuilder(21, 41);
    builder.append(_name);
    builder.append(_locale);
    builder.append(_classLoader);
    
    return builder.toHashCode();
}

public String toString() 
{
    ToStringBuilder builder = new ToStringBuilder(this);
    builder.append("name", _name);
    builder.append("locale", _locale);
    builder.append("classLoader", _classLoader);
    
    return builder.toString();
}

}
