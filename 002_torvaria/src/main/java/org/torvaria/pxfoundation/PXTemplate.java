package org.torvaria.pxfoundation;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fills a text template from a map of flat dotted keys. "${key}" is replaced by the key's value
 * (nothing for null); "${if key}...${endif}" keeps its part only when the value is Boolean.TRUE,
 * or is present and not a Boolean. Sections nest.
 */
public class PXTemplate
{
	private static final Log LOG = LogFactory.getLog(PXTemplate.class);

	private static final String START = "${";
	private static final String END = "}";
	private static final String IF = "if ";
	private static final String ENDIF = "endif";

	private PXTemplate()
	{
	}

	public static String substituteInTemplate(String template_, Map values_) throws PXInvalidTemplateException
	{
		StringBuffer aBuffer = new StringBuffer();
		int anEnd = substitute(template_, 0, values_, true, aBuffer);
		if (anEnd != template_.length())
		{
			throw new PXInvalidTemplateException("unexpected " + START + ENDIF + END + " at " + anEnd);
		}
		return aBuffer.toString();
	}

	/**
	 * Copies from the index until the template ends or an endif closes the current section,
	 * appending only when the section is shown; returns the index of that endif, or the length.
	 */
	private static int substitute(String template_, int index_, Map values_, boolean isShown_, StringBuffer buffer_)
		throws PXInvalidTemplateException
	{
		int anIndex = index_;
		while (anIndex < template_.length())
		{
			int aStart = template_.indexOf(START, anIndex);
			if (aStart < 0)
			{
				aStart = template_.length();
			}
			if (isShown_)
			{
				buffer_.append(template_.substring(anIndex, aStart));
			}
			if (aStart == template_.length())
			{
				return aStart;
			}
			int anEnd = template_.indexOf(END, aStart);
			if (anEnd < 0)
			{
				throw new PXInvalidTemplateException("unterminated " + START + " at " + aStart);
			}
			String aTag = template_.substring(aStart + START.length(), anEnd).trim();
			if (aTag.equals(ENDIF))
			{
				return aStart;
			}
			anIndex = anEnd + END.length();
			if (aTag.startsWith(IF))
			{
				Object aValue = values_.get(aTag.substring(IF.length()).trim());
				boolean isTrue = (aValue instanceof Boolean) ? ((Boolean)aValue).booleanValue() : (aValue != null);
				anIndex = substitute(template_, anIndex, values_, isShown_ && isTrue, buffer_);
				if (anIndex == template_.length())
				{
					throw new PXInvalidTemplateException("missing " + START + ENDIF + END + " for " + aTag);
				}
				anIndex = template_.indexOf(END, anIndex) + END.length();
			}
			else if (aTag.length() == 0)
			{
				throw new PXInvalidTemplateException("empty key at " + aStart);
			}
			else if (isShown_)
			{
				Object aValue = values_.get(aTag);
				if (aValue != null)
				{
					buffer_.append(aValue);
				}
			}
		}
		return anIndex;
	}
}
