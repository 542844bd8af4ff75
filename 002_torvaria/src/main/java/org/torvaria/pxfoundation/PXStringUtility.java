package org.torvaria.pxfoundation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static string helpers. Tokens follow StringTokenizer: every character of the separator string
 * separates, and empty tokens are dropped. A null string gives null.
 */
public class PXStringUtility
{
	private static final Log LOG = LogFactory.getLog(PXStringUtility.class);

	private PXStringUtility()
	{
	}

	public static String[] tokens(String string_, String separators_)
	{
		return StringUtils.split(string_, separators_);
	}

	public static List tokenList(String string_, String separators_)
	{
		String[] someTokens = tokens(string_, separators_);
		return (someTokens == null) ? null : new ArrayList(Arrays.asList(someTokens));
	}

	public static String stringByJoiningTokens(Collection tokens_, String separator_)
	{
		return (tokens_ == null) ? null : StringUtils.join(tokens_.iterator(), separator_);
	}

	public static String removePrefix(String string_, String prefix_)
	{
		return StringUtils.removeStart(string_, prefix_);
	}
}
