/*
 * Gates outgoing mail on an SMTP host being configured: both send methods call isEnabled, which
 * keeps PXMailSender's existing configuration or builds one from PXApplicationConfiguration, and
 * then forward to PXMailSender.send. A configuration change only clears PXMailSender's settings;
 * the next isEnabled call rebuilds them from the current values.
 */
package org.torvaria.pxapplication.net;

import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationConfiguration;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxnet.PXMailSender;

/**
 * Singleton that configures PXMailSender from the application configuration on demand and drops
 * that configuration when a "configuration.basic.did.change" notification arrives.
 */
public class PXApplicationMailer
	implements SZNotification.Observer
{
	//
	// observer method (for SZNotification)
	//
	public void notify(SZNotification aNotification)
	{
		// The name must match the one registered in the constructor; any other notification is
		// ignored.
		if (aNotification.name().equals("configuration.basic.did.change")) {
			PXMailSender.clearConfiguration();
			LOG.info("configuration changed");
		}
	}

	//
	// accessor methods
	//
	public static PXApplicationMailer getInstance()
	{
		if (_instance == null) {
			_instance = new PXApplicationMailer();
		}
		return _instance;
	}

	public boolean isEnabled()
	{
		boolean result = false;
		// For example, after a configuration change clears the settings, the next call rebuilds
		// them; if the SMTP host is now null, the result is false.
		if (PXMailSender.isConfigured()) {
			result = true;
		} else if (configureMailSender()) {
			result = true;
		}
		return result;
	}

	//
	// send() methods
	//
	public boolean send(String to_, String from_, String subject_,
		List bodyParts_, String multipartType_) throws MessagingException
	{
		boolean result = false;
		if (isEnabled()) {
			PXMailSender.send(to_, from_, subject_, bodyParts_, multipartType_);
			result = true;
		} else {
			// Not enabled means no SMTP host is configured; callers get this exception rather than
			// a false result, so the method only ever returns true.
			throw new IllegalStateException("PXApplicationMailer is not enabled");
		}
		return result;
	}

	public boolean send(String to_, String from_, String subject_,
		String messageText_) throws MessagingException
	{
		boolean result = false;
		if (isEnabled()) {
			PXMailSender.send(to_, from_, subject_, messageText_);
			result = true;
		} else {
			throw new IllegalStateException("PXApplicationMailer is not enabled");
		}
		return result;
	}

	private boolean configureMailSender()
	{
		boolean result = false;
		PXApplicationConfiguration aConfiguration =
			PXApplication.getApplication().getConfiguration();
		String aMailHost = aConfiguration.getSmtpHost();
		// Without a host nothing is set and false is returned, leaving PXMailSender unconfigured.
		if (aMailHost != null) {
			Boolean anSmtpAuth = aConfiguration.getSmtpAuth();
			String anSmtpAuthUsername = aConfiguration.getSmtpAuthUsername();
			String anSmtpAuthPassword = aConfiguration.getSmtpAuthPassword();
			Properties someMailProperties = new Properties();
			someMailProperties.put("mail.host", aMailHost);
			// Authentication settings are optional and added only when the configuration holds
			// them; mail.smtp.auth gets the Boolean as "true" or "false".
			if (anSmtpAuth != null) {
				someMailProperties.put("mail.smtp.auth", anSmtpAuth.toString());
			}
			if (anSmtpAuthUsername != null) {
				// These keys use the pxmail prefix rather than a JavaMail mail.* name, so whatever
				// reads them must use exactly these strings.
				someMailProperties.put("pxmail.smtp.auth.username", anSmtpAuthUsername);
			}
			if (anSmtpAuthPassword != null) {
				someMailProperties.put("pxmail.smtp.auth.password", anSmtpAuthPassword);
			}
			PXMailSender.setConfiguration(someMailProperties);
			result = true;
		}
		return result;
	}
	
	//
	// constructors
	//
	private PXApplicationMailer()
	{
		// Registers for "configuration.basic.did.change" from any sender, so configuration edits reach notify().
		SZNotification.Center.defaultCenter().
			addObserver(this, "configuration.basic.did.change", null);
	}

	//
	// singleton instance
	//
	private static PXApplicationMailer _instance;

	//
	// static variables
	//
	private static final Log LOG = LogFactory.getLog(PXApplicationMailer.class);
}
