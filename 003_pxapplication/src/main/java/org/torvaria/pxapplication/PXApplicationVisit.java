/*
 * Keeps a visitor's state between requests as the account id and a callback. Every account-derived
 * getter goes through getUserAccount, which fetches by id, so a null id makes each of them return
 * null. getHomeAlbums turns album faces into album contents, skipping any album that fails to
 * load.
 */
package org.torvaria.pxapplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.callback.ICallback;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXAlbumManager;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXUserAccount;

/**
 * The visit of an anonymous visitor or of a logged-in viewer. It keeps the account's id and loads
 * the account again in each request's unit of work.
 */
public class PXApplicationVisit implements Serializable
{
    private static final Log LOG = LogFactory.getLog(PXApplicationVisit.class);

    private String _accountId;
    private ICallback _callback;

    public PXApplicationVisit()
    {
    }

    public PXApplicationVisit(PXUserAccount account_)
    {
        setUserAccount(account_);
    }

    public void setUserAccount(PXUserAccount account_)
    {
        // Only the id is kept, so passing null makes the visit anonymous.
        _accountId = (account_ == null) ? null : account_.getId();
    }

    /**
     * @return the account of the visitor, or null when anonymous
     */
    public PXUserAccount getUserAccount()
    {
        // Each call fetches again by id, so each getter below does one fetch of its own.
        return (_accountId == null) ? null : PXUserAccount.fetchAccount(_accountId);
    }

    public PXUserAccount.Type getUserAccountType()
    {
        PXUserAccount anAccount = getUserAccount();
        return (anAccount == null) ? null : anAccount.getType();
    }

    public PXPerson getUser()
    {
        PXUserAccount anAccount = getUserAccount();
        return (anAccount == null) ? null : anAccount.getPerson();
    }

    public String getUserEmailAddress()
    {
        PXPerson aUser = getUser();
        return (aUser == null) ? null : aUser.getPrimaryAddressString();
    }

    public String getUsername()
    {
        PXUserAccount anAccount = getUserAccount();
        return (anAccount == null) ? null : anAccount.getUsername();
    }

    public boolean getVisitorIsLoggedIn()
    {
        // Tests the id alone and fetches nothing.
        return (_accountId != null);
    }

    /**
     * The albums the visitor may see: the public ones when anonymous.
     */
    public List getHomeAlbums()
    {
        PXPerson aUser = getUser();
        Collection someFaces = (aUser == null) ? PXAlbumManager.getInstance().getPublicAlbums() : aUser.getVisibleAlbums();
        List someAlbums = new ArrayList();
        // A null collection of faces gives an empty list.
        for (Iterator anIterator = (someFaces == null) ? new ArrayList().iterator() : someFaces.iterator(); anIterator.hasNext();)
        {
            PXAlbumFace aFace = (PXAlbumFace)anIterator.next();
            try
            {
                // The content is locked and released at once, then kept in the list. An album that
                // throws is logged and left out, so the list can be shorter than the faces.
                PXAlbumContent aContent = PXAlbumManager.getInstance().lockAlbumContentForPath(aFace.getAlbumPath());
                PXAlbumManager.getInstance().releaseAlbumContent(aContent);
                someAlbums.add(aContent);
            }
            catch (Exception anException)
            {
                LOG.warn("album unavailable: " + aFace.getPath(), anException);
            }
        }
        return someAlbums;
    }

    public void setCallback(ICallback callback_)
    {
        _callback = callback_;
    }

    /**
     * @return the callback set before a login, which it clears
     */
    public ICallback consumeCallback()
    {
        // Clearing it means a second call returns null. The engine's login moves it into the new
        // visit this way.
        ICallback aCallback = _callback;
        _callback = null;
        return aCallback;
    }
}
