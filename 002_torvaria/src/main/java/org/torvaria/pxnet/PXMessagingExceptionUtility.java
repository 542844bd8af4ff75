/*
 * Walks a MessagingException and every exception chained to it through getNextException. Known
 * failure kinds are mapped to fixed user texts, and the distinct texts are joined with single
 * spaces.
 */
package org.torvaria.pxnet;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Turns a mail failure, with the exceptions chained to it, into a text for the user.
 */
public class PXMessagingExceptionUtility
{
	private static final Log LOG = LogFactory.getLog(PXMessagingExceptionUtility.class);

	private PXMessagingExceptionUtility()
	{
	}

	public static String getUserMessage(MessagingException exception_)
	{
		StringBuffer aBuffer = new StringBuffer();
		for (Exception anException = exception_; anException != null;
			anException = (anException instanceof MessagingException) ? ((MessagingException)anException).getNextException() : null)
		{
			String aText = anException.getMessage();
			if (anException instanceof AuthenticationFailedException)
			{
				aText = "The mail server refused the user name or password.";
			}
			else if ((anException instanceof SendFailedException) && (((SendFailedException)anException).getInvalidAddresses() != null))
			{
				Address[] someAddresses = ((SendFailedException)anException).getInvalidAddresses();
				aText = "Invalid addresses: " + StringUtils.join(someAddresses, ", ");
			}
			else if (anException instanceof java.net.UnknownHostException || anException instanceof java.net.ConnectException)
			{
				aText = "The mail server could not be reached (" + anException.getMessage() + ").";
			}
			// Null messages are skipped, and a text already contained in the buffer is not added
			// again, so two identical authentication failures yield one sentence.
			if ((aText != null) && (aBuffer.indexOf(aText) < 0))
			{
				aBuffer.append((aBuffer.length() > 0) ? " " : "").append(aText);
			}
		}
		return aBuffer.toString();
	}
}
