package org.torvaria.pxfoundation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The localized strings of a class: "<package path>/<SimpleName>[_ll[_CC]].properties" on the
 * class's loader, the more specific files overriding the general one.
 */
public class PXStringBundle
{
	private static final Log LOG = LogFactory.getLog(PXStringBundle.class);

	private Properties _strings = new Properties();

	private PXStringBundle()
	{
	}

	/**
	 * @param classOrInstance_ the class whose strings are wanted, or an instance of it
	 * @throws MissingResourceException when no file exists for the class
	 */
	public static PXStringBundle getBundle(Object classOrInstance_, Locale locale_)
	{
		Class aClass = (classOrInstance_ instanceof Class) ? (Class)classOrInstance_ : classOrInstance_.getClass();
		String aName = aClass.getName().replace('.', '/') + ".properties";
		PXResourceLocation[] someLocations = PXResourceLocator.locateAll(aName, locale_, aClass.getClassLoader());
		if ((someLocations == null) || (someLocations.length == 0))
		{
			throw new MissingResourceException("no string bundle " + aName, aClass.getName(), "");
		}
		PXStringBundle aBundle = new PXStringBundle();
		for (int i = someLocations.length - 1; i >= 0; i--)
		{
			try
			{
				InputStream anInputStream = someLocations[i].getUrl().openStream();
				try
				{
					aBundle._strings.load(anInputStream);
				}
				finally
				{
					anInputStream.close();
				}
			}
			catch (IOException anException)
			{
				throw new MissingResourceException(anException.toString(), aClass.getName(), "");
			}
		}
		return aBundle;
	}

	/**
	 * @return the string for the key, or null
	 */
	public String getString(String key_)
	{
		return _strings.getProperty(key_);
	}
}
