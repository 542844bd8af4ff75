/*
 * Produces a random string of the requested length from letters and digits, delegating to
 * commons-lang's RandomStringUtils.
 */
package org.torvaria.pxfoundation;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Random letter-and-digit passwords for accounts that the application creates.
 */
public class PXPasswordGenerator
{
	private static final Log LOG = LogFactory.getLog(PXPasswordGenerator.class);

	private PXPasswordGenerator()
	{
	}

	public static String generate(int length_)
	{
		// A negative length makes RandomStringUtils throw IllegalArgumentException, and zero gives
		// an empty string.
		return RandomStringUtils.randomAlphanumeric(length_);
	}
}
