/*
 * Represents one FTP login tied to a web session: the name and session id are fixed at
 * construction, authenticate accepts only a password equal to that session id and then marks the
 * user logged in, and getDirectory builds a writable PXApplicationVirtualDirectory over the
 * configured image root.
 */
package org.torvaria.pxapplication.net;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxftp.PXFtpUser;
import org.torvaria.pxftp.PXVirtualDirectory;

public class PXApplicationFtpUser implements PXFtpUser
{

	//
	// PXFtpUser methods
	//
	public boolean authenticate(String passwd_)
	{
		boolean result = false;
		LOG.info("authenticating userName: " + _userName);
		// the password is the session id of the authenticated web session
		if (passwd_ != null && passwd_.equals(_sessionId)) {
			result = true;
			// A failed attempt leaves _isLoggedIn as it was.
			_isLoggedIn = true;
		}
		return result;
	}

	public PXVirtualDirectory getDirectory()
	{
		// Built on the first call and reused, so the image root is read from the configuration
		// only once per user.
		if (_directory == null) {
			File imageRoot =
				PXApplication.getApplication().getConfiguration().getImageRoot().getFile();
			LOG.debug("imageRoot: " + imageRoot);
			_directory = new PXApplicationVirtualDirectory();
			_directory.setRootDirectory(imageRoot);
			_directory.setWritePermission(true);
		}
		return _directory;
	}

	public String getUserName()
	{
		return _userName;
	}

	public boolean isLoggedIn()
	{
		return _isLoggedIn;
	}

	//
	// constructors
	//
	PXApplicationFtpUser(String userName_, String sessionId_)
	{
		// Package-private, so instances are made inside this package, as
		// PXApplicationFtpConnectionDelegate does after finding a session id.
		if (userName_ == null || sessionId_ == null) {
			String aMessage = "PXApplicationFtpUser does not accept null args";
			throw new IllegalArgumentException(aMessage);
		} else {
			_userName = userName_;
			_sessionId = sessionId_;
		}
	}

	//
	// instance variables
	//
	private boolean _isLoggedIn;
	private String _userName;
	private String _sessionId;
	private PXVirtualDirectory _directory;

	//
	// static variables
	//
	private static final Log LOG = LogFactory.getLog(PXApplicationFtpUser.class);
}
