package org.torvaria.pxnet;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXPropertiesUtility;

/**
 *
 * Utility for sending mail through Java mail.
 *
 * Each send creates a new Message.
 *
 */
public class PXMailSender {

    //========================================================================
    //========================================================================
    // class constants

    private static final Log LOG = LogFactory.getLog(PXMailSender.class);

    /*
     * Java mail configuration keys.
     *
     */
    public static final String MAIL_TRANSPORT_KEY = "mail.transport.protocol";
    public static final String MAIL_HOST_KEY = "mail.host";
    public static final String MAIL_USER_KEY = "mail.user";
    public static final String MAIL_FROM_KEY = "mail.from";

    //------------------------------------------------------------------------
    /**
     * This a key for an optional property that should
     * be set to "true" if the mail system should attempt authentication
     * when send mail. If this setting is "true", then MAIL_AUTH_USERNAME_KEY
     * and MAIL_AUTH_PASSWORD_KEY must be set; otherwise, an
     * AuthenticationFailedException will be thrown when {@link #getSession()}
     * is called.
     */
    public static final String MAIL_AUTH_KEY = "mail.smtp.auth";

    //------------------------------------------------------------------------
    /**
     * The SMTP authorization username.
     */
    public static final String MAIL_AUTH_USERNAME_KEY
        = "pxmail.smtp.auth.username";

    //------------------------------------------------------------------------
    /**
     * The SMTP authorization password.
     */
    public static final String MAIL_AUTH_PASSWORD_KEY
        = "pxmail.smtp.auth.password";


    /*
     * The <code>String</code> to be used for the <code>MAIL_TRANSPORT_KEY</code>
     * setting.
     *
     */
    private static final String MAIL_TRANSPORT_VALUE = "smtp";


    //========================================================================
    //========================================================================
    // class variables

    /**
     * These are the configuration settings that we will use for "initializing"
     * our 'Session' object.
     *
     */
    private static Properties _configuration;

    private static Session _session;

    //========================================================================
    //========================================================================
    // private constructor

    /**
     * Private constructor.  That should keep people from making instances.
     */
    private PXMailSender() {
        super();
    }

    //========================================================================
    //========================================================================
    // class methods

    //------------------------------------------------------------------------
    /**
     *
     * @param configuration		The configuration settings for initializing mail.
     *							null clears the configuration.
     * @see #MAIL_TRANSPORT_KEY
     * @see #MAIL_HOST_KEY
     */
    public static void setConfiguration (Properties configuration)
    {
        if (configuration != null) {
            // The clone keeps later changes to the caller's Properties from reaching the session.
            // The transport is forced to "smtp" whatever value the caller passed.
            _configuration = (Properties) configuration.clone();
            _configuration.setProperty(MAIL_TRANSPORT_KEY, MAIL_TRANSPORT_VALUE);
        } else {
            _configuration = null;
        } // if (configuration != null)

        // Dropping the cached session makes getSession build a new one from the new configuration.
        // Without this, the old host and credentials would stay in use.
        _session = null;
    }

    //------------------------------------------------------------------------
    public static void clearConfiguration ()
    {
        setConfiguration(null);
    } // clearConfiguration ()

    //------------------------------------------------------------------------
    public static boolean isConfigured ()
    {
        // Only records that some Properties were supplied. Host and credentials are not checked
        // here.
        boolean configured = false;  // assume the worst
        if (_configuration != null) {
            configured = true;
        } // if (_configuration != null)
        return configured;
    } // isConfigured ()

    //------------------------------------------------------------------------
    /**
     * Prepare and send a multipart mail message.
     *
     * 'multipartType' is expected to be "multipart/*" and 'bodyParts'
     * is expected to contain 'MimeBodyPart' elements.
     *
     * Note that 'to' and 'from' must be of the form: "user@host"
     *
     */
    public static void send (String to, String from, String subject,
        List bodyParts, String multipartType)
        throws MessagingException
    {
        LOG.debug("to: " + to
            + " from: " + from
            + " subject: " + subject
            + " bodyParts: " + bodyParts
            + " multipartType: " + multipartType);

        // createMessage returns null when no Session is available. In that case nothing is sent
        // and no exception is thrown; only a warning is logged.
        MimeMessage aMessage
            = createMessage(to, from, subject, bodyParts, multipartType);

        LOG.debug("aMessage: " + aMessage);

        if (aMessage != null) {
            send(aMessage);
            LOG.debug("sent message");
        } else {
            LOG.warn("could not create MimeMessage for: " + to
                + " " + from
                + " " + subject
                + " " + bodyParts
                + " " + multipartType);
        } // if (aMessge != null)

    } // send


    //------------------------------------------------------------------------
    /**
     * Prepare and send a mail message.
     */
    public static void send (String to, String from, String subject,
        String messageText)
        throws MessagingException
    {
        LOG.debug("to: " + to
            + " from: " + from
            + " subject: " + subject
            + " messageText: " + messageText);

        // A plain String body is always sent as text/plain.
        MimeMessage aMessage
            = createMessage(to, from, subject, messageText, PXMIMEUtility.TEXT_MIME_TYPE);

        LOG.debug("aMessage: " + aMessage);

        if (aMessage != null) {
            send(aMessage);
        } else {
            LOG.warn("could not create MimeMessage for: " + to
                + " " + from
                + " " + subject
                + " " + messageText + " ");
        } // if (aMessge != null)

    } // send


    //------------------------------------------------------------------------
    /**
     * Send the specified message.
     *
     * @param message 		The Message object representing the message to
     *						be sent.  You can use 'createMessage()' to
     *						prepare a properly initialized Message object.
     */
    public static void send (Message message)
                    throws MessagingException
    {
        LOG.debug("message: " + message);

        // Unlike the convenience senders, this overload fails loudly with IllegalStateException
        // when no configuration has been set.
        if (isConfigured()) {
            LOG.debug("isConfigured");

            Transport aTransport = getTransport();

            LOG.debug("aTransport: " + aTransport);

            if (message != null && aTransport != null) {
                try {
                    LOG.debug("connecting on transport");
                    // connect() with no arguments takes host and user from the session properties.
                    // When mail.smtp.auth is on, the session's authenticator supplies the
                    // password.
                    aTransport.connect();

                    // Recipients are read back from the message's own headers, so only addresses
                    // set there, such as the To set in createMessage, receive it.
                    aTransport.sendMessage(message, message.getAllRecipients());
                    LOG.debug("sent");
                } finally {

                    // Runs even when sending fails. Errors from close are logged and swallowed so
                    // they do not replace the send exception.
                    if (aTransport.isConnected()) {
                        try {
                            aTransport.close();
                        } catch (Exception e) {
                            LOG.warn(null, e);
                        } // try
                    } // if (aTransport.isConnected())

                } // try
            } else {
                LOG.warn("no message or transport");
            } // if (message != null && aTransport != null)

        } else {
            throw new IllegalStateException("PXMailSender is not configured");
        } // if

    } // send

    //------------------------------------------------------------------------
    /**
     * Helper method to create a message.
     */
    public static MimeMessage createMessage (String to, String from,
        String subject, Object content, String mimeType)
        throws MessagingException
    {
        MimeMessage message = null;  // assume the worst

        LOG.debug("to: " + to
            + " from: " + from
            + " subject: " + subject
            + " content: " + content
            + " mimeType: " + mimeType);

        Session aSession = getSession();

        LOG.debug("aSession: " + aSession);

        if (aSession != null) {
            /*
             * Make sure 'from' address is in the right form.
             *
             */
            Address aFromAddress = new InternetAddress(from);

            LOG.debug("aFromAddress: " + aFromAddress);

            message = new MimeMessage(aSession);

            // The string is parsed as a comma-separated address list, so "a@x, b@y" gives two To
            // recipients.
            message.setRecipients(Message.RecipientType.TO, to);
            message.setFrom(aFromAddress);
            message.setSubject(subject);

            if (content instanceof List) {
                /*
                 * Create a multipart message.
                 *
                 */
                ContentType aContentType = new ContentType(mimeType);

                LOG.debug("aContentType: " + aContentType);

                LOG.debug("getPrimaryType: " + aContentType.getPrimaryType());

                // A List body is accepted only for a multipart type. Otherwise a warning is logged
                // and the message is returned with no content set.
                if (aContentType.getPrimaryType().equalsIgnoreCase("multipart")) {
                    try {
                        // The subtype becomes the multipart kind; "multipart/mixed" gives "mixed".
                        MimeMultipart aMultipart
                            = new MimeMultipart(aContentType.getSubType());

                        LOG.debug("aMultipart: " + aMultipart);

                        for (Iterator aBodyPartIterator = ((List) content).iterator();
                             aBodyPartIterator.hasNext(); ) {
                            // An element that is not a MimeBodyPart throws ClassCastException. It
                            // is caught below, logged and passed on as a MessagingException.
                            MimeBodyPart aBodyPart
                                = (MimeBodyPart) aBodyPartIterator.next();

                            LOG.debug("aBodyPart: " + aBodyPart);

                            aMultipart.addBodyPart(aBodyPart);
                        } // for (iterate of body parts)

                        message.setContent(aMultipart);
                    } catch (Exception anException) {
                        LOG.warn(null, anException);
                        throw new MessagingException(anException.toString(), anException);
                    } // try
                } else {
                    LOG.warn("mimeType must be 'multipart' for 'List' type content");
                } // if (aContentType.getPrimaryType().equalsIgnoreCase("multipart"))
            } else {
                // Any non-List content is handed over with its type as given, for example a String
                // with "text/plain".
                message.setContent(content, mimeType);
            } // if (content instanceof List)
        } else {
            LOG.warn("could not acquire Session");
        } // if (aSession != null)

        return message;

    } // createMessage (..)

    //------------------------------------------------------------------------
    /**
     *
     * @return			null, if a <code>Transport</code> could not be acquired
     */
    private static Transport getTransport ()
        throws MessagingException
    {
        Transport transport = null;  // assume the worst

        Session aSession = getSession();

        LOG.debug("aSession: " + aSession);

        if (aSession != null) {

            // getTransport() picks the protocol from mail.transport.protocol, which
            // setConfiguration always sets to "smtp".
            transport = aSession.getTransport();
        } // if (aSession != null)

        LOG.debug("getTransport: " + transport);

        return transport;
    } // getTransport ()

    //------------------------------------------------------------------------
    /**
     * Return the <code>Session</code> that will be used as a factory
     * for new <code>Messages</code> or to acquire 'Transports'.
     *
     * In order to create this <code>Session</code> the configuration
     * settings must have previously been provided using a call to 'setConfiguration()'.
     *
     * @return		null, if no configuration has been provided
     * @throws AuthenticationFailedException if authentication is requested
     *				but the username or password is missing
     */
    private static Session getSession ()
        throws AuthenticationFailedException
    {
        // One Session is built per configuration and cached until setConfiguration replaces or
        // clears it.
        if (_session == null) {

            if (_configuration != null) {
                // keep the SMTP password out of the log
                Properties aLoggedConfiguration = (Properties) _configuration.clone();
                // The password is removed only from the logged copy. The configuration used for
                // the Session keeps it.
                aLoggedConfiguration.remove(MAIL_AUTH_PASSWORD_KEY);
                LOG.debug("getting session for configuration: " + aLoggedConfiguration);

                Boolean anSmtpAuthenticate
                    = PXPropertiesUtility.getBoolean(_configuration,
                                                         MAIL_AUTH_KEY);

                if (anSmtpAuthenticate) {
                    String anSmtpUsername
                        = _configuration.getProperty(MAIL_AUTH_USERNAME_KEY);
                    String anSmtpPassword
                        = _configuration.getProperty(MAIL_AUTH_PASSWORD_KEY);

                    // The throw happens before anything is cached, so every later call throws
                    // again until a new configuration is supplied.
                    if ((anSmtpUsername == null) || (anSmtpPassword == null)) {
                        String aMessage
                            = "Missing username or password for smtp authentication";

                        throw new AuthenticationFailedException(aMessage);
                    }

                    PXSimpleAuthenticator anAuthenticator
                        = new PXSimpleAuthenticator(anSmtpUsername,
                                                        anSmtpPassword);

                    LOG.debug("anAuthenticator: " + anAuthenticator);

                    // Session.getInstance creates a new Session each time rather than the shared
                    // default one, so a new configuration is never mixed with an older one.
                    _session = Session.getInstance(_configuration,
                                                       anAuthenticator);
                } else {
                    _session = Session.getInstance(_configuration);
                }

            } else {
                LOG.warn("no properties provided "
                    + " for mail Session");
            } // if (_configuration != null)

        } // if (_session == null)

        // The debug flag is applied on every call, so a change of log level also reaches a session
        // that is already cached.
        if (_session != null) {

            if (LOG.isDebugEnabled()) {
                /*
                 * Set the session to debug
                 * (this just means that you'll get more info)
                 *
                 */
                _session.setDebug(true);
            } else {
                _session.setDebug(false);
            } // if (LOG.isDebugEnabled())

        } // if (_session != null)

        LOG.debug("_session: " + _session);

        return _session;
    } // getSession ()

} // class PXMailSender
