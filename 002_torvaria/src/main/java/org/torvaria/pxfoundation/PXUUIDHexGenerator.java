/*
 * Hands out one shared wrapper around a Hibernate UUIDHexGenerator: callers fetch it with
 * getDefaultGenerator and call generate for each new id.
 */
package org.torvaria.pxfoundation;

import net.sf.hibernate.id.UUIDHexGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Generates unique ids of 32 hex digits, through Hibernate's UUID generator.
 */
public class PXUUIDHexGenerator
{
	private static final Log LOG = LogFactory.getLog(PXUUIDHexGenerator.class);

	private static final PXUUIDHexGenerator _defaultGenerator = new PXUUIDHexGenerator();

	private UUIDHexGenerator _generator = new UUIDHexGenerator();

	private PXUUIDHexGenerator()
	{
	}

	public static PXUUIDHexGenerator getDefaultGenerator()
	{
		return _defaultGenerator;
	}

	/**
	 * Synchronized on the shared instance, so concurrent callers take turns on the one Hibernate
	 * generator; the session and object arguments are passed as null.
	 */
	public synchronized String generate()
	{
		return (String)_generator.generate(null, null);
	}
}
