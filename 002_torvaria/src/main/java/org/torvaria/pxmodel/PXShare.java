/*
 * Represents one grant of an album to a sharee by a sharer, stamped with the time it was made,
 * plus a query for the shares that reach contacts. The query reads through PXObjectStore's thread
 * session, so it needs a store that is set up.
 */
package org.torvaria.pxmodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One grant: the sharer lets the sharee see the album.
 */
public class PXShare extends PXPersistentObject
{
    private static final Log LOG = LogFactory.getLog(PXShare.class);

    private PXAlbumFace _album;
    private PXIdentity _sharee;
    private PXPerson _sharer;
    private Date _shareDate;

    public PXShare()
    {
        super(null);
    }

    public PXShare(PXAlbumFace album, PXIdentity sharee, PXPerson sharer)
    {
        super(null);
        setAlbum(album);
        setSharee(sharee);
        setSharer(sharer);
        // The date is the moment of construction; the no-argument constructor leaves it and every
        // other field null.
        setShareDate(new Date());
    }

    /**
     * The shares of "list" albums whose sharee is somebody's contact, or null when there is none.
     */
    public static List getEffectiveSharesWithContacts()
    {
        List shares = new ArrayList();
        try
        {
            Session session = PXObjectStore.getInstance().getThreadSession();
            // Fetches in id order the shares whose album uses the LIST share method, binding its
            // id as a string parameter.
            List someShares = session.find("from PXShare share where share.album.shareMethod.id = ? order by share.id",
                PXShareMethod.LIST.getId(), Hibernate.STRING);
            for (Iterator shareIterator = someShares.iterator(); shareIterator.hasNext();)
            {
                PXShare share = (PXShare)shareIterator.next();
                // Keeps a share only when its sharee sits in at least one identity's contacts.
                if ((share.getSharee().getContactsOf() != null) && !share.getSharee().getContactsOf().isEmpty())
                {
                    shares.add(share);
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including a store not set up, is only logged; shares gathered before it
            // are still returned.
            LOG.warn(null, e);
        }
        // Callers get null, never an empty list, when nothing matches.
        return (shares.isEmpty() ? null : shares);
    }

    public PXAlbumFace getAlbum()
    {
        return (_album);
    }

    public void setAlbum(PXAlbumFace album)
    {
        _album = album;
    }

    public PXIdentity getSharee()
    {
        return (_sharee);
    }

    public void setSharee(PXIdentity sharee)
    {
        _sharee = sharee;
    }

    public PXPerson getSharer()
    {
        return (_sharer);
    }

    public void setSharer(PXPerson sharer)
    {
        _sharer = sharer;
    }

    public Date getShareDate()
    {
        return (_shareDate);
    }

    public void setShareDate(Date shareDate)
    {
        _shareDate = shareDate;
    }
}
