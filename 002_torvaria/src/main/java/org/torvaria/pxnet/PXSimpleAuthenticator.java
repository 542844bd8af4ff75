package org.torvaria.pxnet;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple <code>Authenticator</code> that always returns the same
 * <code>PasswordAuthentication</code> object, built from the username and
 * password supplied to its constructor.
 */
public class PXSimpleAuthenticator extends Authenticator {

    //========================================================================
    //========================================================================
    // class constants

    private static final Log LOG = LogFactory.getLog(PXSimpleAuthenticator.class);

    //========================================================================
    //========================================================================
    // instance variables

    private String _username;

    private String _password;

    /**
     * The password authentication object.
     */
    private PasswordAuthentication _passwordAuthentication;

    //========================================================================
    //========================================================================
    // constructor

    /**
     * Create a PXSimpleAuthenticator that'll return the supplied
     * <code>username</code> and <code>password</code> to the Java mail
     * environment.
     *
     * @param username  The username.
     * @param password  The password.
     * @throws IllegalArgumentException If either argument is null.
     */
    public PXSimpleAuthenticator(String username, String password)
            throws IllegalArgumentException {
        super();
        // Both values are checked here, so getPasswordAuthentication can never build credentials
        // from null. Empty strings are still accepted.
        if ((username != null) && (password != null)) {
            _username = username;
            _password = password;
        } else {
            String aMessage
                = "PXSimpleAuthenticator(String,String) does not accept null arguments";

            throw new IllegalArgumentException(aMessage);
        }
    }

    //========================================================================
    //========================================================================
    // subclass API

    /**
     * Return a simple <code>PasswordAuthentication</code> object.
     *
     * @return The password authentication object.
     */
    protected PasswordAuthentication getPasswordAuthentication() {
        // Built on first request and then reused. JavaMail calls this whenever a connection needs
        // credentials, and it always gets the same username and password.
        if (_passwordAuthentication == null) {
            _passwordAuthentication = new PasswordAuthentication(_username, _password);
        }

        return _passwordAuthentication;
    }
}
