/*
 * Lets FTP logins through only for user names that have an authenticated web session. getUser asks
 * PXComposerVisit for that name's session id and wraps both in a PXApplicationFtpUser, which later
 * checks the password against it. One shared instance is handed out by getInstance.
 */
package org.torvaria.pxapplication.net;

import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxftp.PXFtpConnectionDelegate;
import org.torvaria.pxftp.PXFtpUser;

public class PXApplicationFtpConnectionDelegate
	implements PXFtpConnectionDelegate
{
	// 
	// accessor methods
	//
	public static PXApplicationFtpConnectionDelegate getInstance()
	{
		// Created on the first call; the private constructor makes this the only way to obtain an
		// instance.
		if (_instance == null) {
			_instance = new PXApplicationFtpConnectionDelegate();
		}
		return _instance;
	}

	//
	// PXFtpConnectionDelegate methods
	// 
	public boolean acceptConnection(Socket controlSocket_)
	{
		boolean result = true;
		//
		// every connection is accepted; the controlSocket_ is not checked
		//
		return result;
	}

	public PXFtpUser getUser(String userName_, Socket controlSocket_)
	{
		PXFtpUser result = null;
		// Returns null, so no FTP user exists, when either argument is null or the name has no
		// authenticated web session.
		if (userName_ != null && controlSocket_ != null) {
			String aSessionId =
				PXComposerVisit.getAuthenticatedSessionId(userName_);
			if (aSessionId != null) {
				LOG.debug("creating new PXFtpUser for userName: " + userName_);
				result = new PXApplicationFtpUser(userName_, aSessionId);
			} else {
				LOG.debug("no authenticated sessionId for userName: " + userName_);
			}
		}
		return result;
	}

	//
	// singleton instance
	//
	private static PXApplicationFtpConnectionDelegate _instance;

	//
	// static variables
	//
	private static final Log LOG =
		LogFactory.getLog(PXApplicationFtpConnectionDelegate.class);

	//
	// constructors
	//
	private PXApplicationFtpConnectionDelegate()
	{
	}
}
