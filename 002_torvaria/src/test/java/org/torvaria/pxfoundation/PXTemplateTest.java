/*
 * Checks PXTemplate substitution: ${key} placeholders are filled from a map, and ${if
 * key}...${endif} blocks, which may nest, are kept only when their key is true. Malformed
 * templates must raise PXInvalidTemplateException.
 */
package org.torvaria.pxfoundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class PXTemplateTest
{
	/**
	 * The password block is nested inside the credentials block, so it appears only when both keys
	 * allow it.
	 */
	private static final String TEMPLATE = "${sender.name} shares ${album.name}: ${album.url}"
		+ "${if display.credentials} (user ${recipient.username}${if recipient.password}, ${recipient.password}${endif})${endif}."
		+ "${user.message}";

	@Test
	public void fillsKeysAndConditionalParts() throws Exception
	{
		Map someValues = new HashMap();
		someValues.put("sender.name", "Ann");
		someValues.put("album.name", "Beach");
		someValues.put("album.url", "http://host/a");
		someValues.put("display.credentials", Boolean.TRUE);
		someValues.put("recipient.username", "bob");
		someValues.put("recipient.password", "x1");
		// user.message is not in the map yet, so it adds nothing and the text ends at the period.
		assertEquals("Ann shares Beach: http://host/a (user bob, x1).", PXTemplate.substituteInTemplate(TEMPLATE, someValues));

		// With the outer flag false, the whole parenthesised part disappears, nested block
		// included.
		someValues.put("display.credentials", Boolean.FALSE);
		someValues.put("user.message", " Hi!");
		assertEquals("Ann shares Beach: http://host/a. Hi!", PXTemplate.substituteInTemplate(TEMPLATE, someValues));
	}

	@Test
	public void reportsMalformedTemplates()
	{
		// An unclosed placeholder, an unclosed if, a stray endif and an empty key; each one must
		// throw.
		String[] someTemplates = {"${album.name", "${if a}open", "closed${endif}", "${}"};
		for (int i = 0; i < someTemplates.length; i++)
		{
			try
			{
				PXTemplate.substituteInTemplate(someTemplates[i], new HashMap());
				fail(someTemplates[i]);
			}
			catch (PXInvalidTemplateException anException)
			{
				// expected
			}
		}
	}
}
