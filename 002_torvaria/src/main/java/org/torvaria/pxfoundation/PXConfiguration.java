package org.torvaria.pxfoundation;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Persistent per-user settings, kept outside the JVM in the user preferences node of a domain.
 * The qualifier argument selects a child node below the domain when it is not null. A missing or
 * unparsable value reads as the caller's default.
 */
public class PXConfiguration
{
	private static final Log LOG = LogFactory.getLog(PXConfiguration.class);

	private static final String DOCUMENT_BUILDER_FACTORY_KEY = "javax.xml.parsers.DocumentBuilderFactory";
	private static final String DOCUMENT_BUILDER_FACTORY_VALUE = "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl";

	static
	{
		// The preferences are written as XML through JAXP; the older parsers on the class path
		// lack the DOM level 3 calls that needs, so the JDK's own builder is named when none is.
		if (System.getProperty(DOCUMENT_BUILDER_FACTORY_KEY) == null)
		{
			System.setProperty(DOCUMENT_BUILDER_FACTORY_KEY, DOCUMENT_BUILDER_FACTORY_VALUE);
		}
	}

	private PXConfiguration()
	{
	}

	public static boolean getBoolean(String key_, String qualifier_, String domain_, boolean default_)
	{
		return node(qualifier_, domain_).getBoolean(key_, default_);
	}

	public static void putBoolean(String key_, boolean value_, String qualifier_, String domain_)
	{
		Preferences aNode = node(qualifier_, domain_);
		aNode.putBoolean(key_, value_);
		flush(aNode);
	}

	public static int getInt(String key_, String qualifier_, String domain_, int default_)
	{
		return node(qualifier_, domain_).getInt(key_, default_);
	}

	public static void putInt(String key_, int value_, String qualifier_, String domain_)
	{
		Preferences aNode = node(qualifier_, domain_);
		aNode.putInt(key_, value_);
		flush(aNode);
	}

	public static String getString(String key_, String qualifier_, String domain_, String default_)
	{
		return node(qualifier_, domain_).get(key_, default_);
	}

	public static void putString(String key_, String value_, String qualifier_, String domain_)
	{
		Preferences aNode = node(qualifier_, domain_);
		aNode.put(key_, value_);
		flush(aNode);
	}

	public static void remove(String key_, String qualifier_, String domain_)
	{
		Preferences aNode = node(qualifier_, domain_);
		aNode.remove(key_);
		flush(aNode);
	}

	private static Preferences node(String qualifier_, String domain_)
	{
		Preferences aNode = Preferences.userRoot().node(domain_);
		return (qualifier_ == null) ? aNode : aNode.node(qualifier_);
	}

	private static void flush(Preferences node_)
	{
		try
		{
			node_.flush();
		}
		catch (BackingStoreException anException)
		{
			LOG.warn("could not store settings", anException);
		}
	}
}
