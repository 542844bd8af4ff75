/*
 * Checks that a bundle looked up from an instance or a class returns strings for its locale, and
 * falls back to the default file for keys the locale file lacks. It also checks that an unknown
 * key gives null, and that a class with no bundle throws MissingResourceException.
 */
package org.torvaria.pxfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.MissingResourceException;

import org.junit.Test;

public class PXStringBundleTest
{
	@Test
	public void readsTheLocalizedStringsOfAClassOrInstance()
	{
		PXStringBundle aFrench = PXStringBundle.getBundle(this, Locale.FRANCE);
		assertEquals("Bonjour", aFrench.getString("greeting"));
		// This key is absent from the French file, so the value comes from the default file.
		assertEquals("only in the default file", aFrench.getString("fallback"));
		// An unknown key yields null rather than an exception.
		assertNull(aFrench.getString("missing"));
		assertEquals("Hello", PXStringBundle.getBundle(PXStringBundleTest.class, Locale.ENGLISH).getString("greeting"));
	}

	@Test(expected = MissingResourceException.class)
	public void aClassWithoutBundleThrows()
	{
		// PXTemplateTest serves as a class with no bundle of its own.
		PXStringBundle.getBundle(PXTemplateTest.class, Locale.ENGLISH);
	}
}
