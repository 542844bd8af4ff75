package org.torvaria.pxapplication;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxmodel.PXUserAccount;

/**
 * The visit of the composer: the navigator, the lightbox position and the job the composer's pages
 * report on. The web session id of a logged-in composer is also its FTP password.
 */
public class PXComposerVisit extends PXApplicationVisit
{
    private static final Log LOG = LogFactory.getLog(PXComposerVisit.class);

    /** key: composer username; value: its web session id */
    private static final Map _authenticatedSessionIds = new HashMap();

    private String _sessionId;
    private String _username;
    private PXNavigator _navigator;
    private int _lightboxSelectionIndex;
    private String _runningJobKey;

    public PXComposerVisit(PXUserAccount account_, String sessionId_)
    {
        _sessionId = sessionId_;
        setUserAccount(account_);
    }

    /**
     * @return the web session id of the composer logged in with that username, or null
     */
    public static String getAuthenticatedSessionId(String username_)
    {
        synchronized (_authenticatedSessionIds)
        {
            return (String)_authenticatedSessionIds.get(username_);
        }
    }

    /**
     * Registers the session under the account's username, in place of the one it had.
     */
    public void setUserAccount(PXUserAccount account_)
    {
        super.setUserAccount(account_);
        unregisterSession();
        _username = (account_ == null) ? null : account_.getUsername();
        if ((_username != null) && (_sessionId != null))
        {
            synchronized (_authenticatedSessionIds)
            {
                _authenticatedSessionIds.put(_username, _sessionId);
            }
        }
    }

    public void unregisterSession()
    {
        synchronized (_authenticatedSessionIds)
        {
            if ((_username != null) && (_sessionId != null) && _sessionId.equals(_authenticatedSessionIds.get(_username)))
            {
                _authenticatedSessionIds.remove(_username);
            }
        }
    }

    public PXNavigator getNavigator()
    {
        if (_navigator == null)
        {
            _navigator = new PXNavigator(this);
        }
        return _navigator;
    }

    public PXFilePath getCurrentPathUnderAlbums()
    {
        return getNavigator().getPathUnderImageRoot();
    }

    public int getLightboxSelectionIndex()
    {
        return _lightboxSelectionIndex;
    }

    public void setLightboxSelectionIndex(int index_)
    {
        _lightboxSelectionIndex = index_;
    }

    public String getRunningJobKey()
    {
        return _runningJobKey;
    }

    public void setRunningJobKey(String key_)
    {
        _runningJobKey = key_;
    }
}
