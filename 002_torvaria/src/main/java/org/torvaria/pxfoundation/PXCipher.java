package org.torvaria.pxfoundation;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One-way, deterministic cipher for stored passwords: the same clear text always gives the same
 * cipher text, so a login compares cipher texts.
 */
public class PXCipher
{
	private static final Log LOG = LogFactory.getLog(PXCipher.class);

	private PXCipher()
	{
	}

	public static String getCipherText(String clearText_)
	{
		return (clearText_ == null) ? null : DigestUtils.shaHex(clearText_);
	}
}
