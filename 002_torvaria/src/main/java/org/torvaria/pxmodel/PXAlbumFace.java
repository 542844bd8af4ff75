package org.torvaria.pxmodel;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The store's side of an album folder: its id (the album file's id), path, name, share method and
 * the shares granted on it.
 */
public class PXAlbumFace extends PXPersistentObject
{
    private static final Log LOG = LogFactory.getLog(PXAlbumFace.class);

    private String _path;
    private String _name;
    private PXShareMethod _shareMethod;
    private Set _shares;

    public PXAlbumFace()
    {
        this(null);
    }

    public PXAlbumFace(String albumId)
    {
        super(albumId);
    }

    /**
     * @return the face of the album folder at the path, made from its album file when the store
     * has none yet; null when the path is no album
     */
    public static PXAlbumFace getFaceForPath(String absolutePath)
    {
        PXAlbumFace face = null;
        try
        {
            Session session = PXObjectStore.getInstance().getThreadSession();
            List someFaces = session.find("from PXAlbumFace face where face.path = ?", absolutePath, Hibernate.STRING);
            if (!someFaces.isEmpty())
            {
                face = (PXAlbumFace)someFaces.get(0);
            }
            else if (PXFileFilters.getPXNodeFileFilter().accept(new File(absolutePath)))
            {
                PXAlbumManager manager = PXAlbumManager.getInstance();
                PXAlbumContent content = manager.lockAlbumContentForPath(new File(absolutePath));
                try
                {
                    face = manager.updateFace(content);
                }
                finally
                {
                    manager.releaseAlbumContent(content);
                }
            }
        }
        catch (Exception e)
        {
            LOG.warn(null, e);
        }
        return (face);
    }

    public String getPath()
    {
        return (_path);
    }

    public void setPath(String path)
    {
        _path = path;
    }

    public File getAlbumPath()
    {
        return ((_path == null) ? null : new File(_path));
    }

    public String getName()
    {
        return (_name);
    }

    public void setName(String name)
    {
        _name = name;
    }

    public PXShareMethod getShareMethod()
    {
        return (_shareMethod);
    }

    public void setShareMethod(PXShareMethod shareMethod)
    {
        _shareMethod = shareMethod;
    }

    public Set getShares()
    {
        return (_shares);
    }

    public void setShares(Set shares)
    {
        _shares = shares;
    }

    /**
     * The sharees in name order.
     */
    public HashSet getAllSharees()
    {
        List sharees = new ArrayList();
        if (_shares != null)
        {
            for (Iterator shareIterator = _shares.iterator(); shareIterator.hasNext();)
            {
                sharees.add(((PXShare)shareIterator.next()).getSharee());
            }
        }
        Collections.sort(sharees, PXIdentity.NAME_COMPARATOR);
        return (new LinkedHashSet(sharees));
    }

    /**
     * Shares the album with each person not yet a sharee, in a transaction of its own.
     */
    public void addShares(Set persons, PXPerson sharer)
    {
        Set sharees = getAllSharees();
        sharees.addAll(persons);
        setSharees(sharees, sharer);
    }

    /**
     * Makes the sharer's contacts with these names the album's sharees, in a transaction of its
     * own; names that are no contact are skipped.
     */
    public void setSharesFromContactNames(Set names, PXPerson sharer)
    {
        Set sharees = new HashSet();
        for (Iterator nameIterator = names.iterator(); nameIterator.hasNext();)
        {
            PXIdentity contact = sharer.getContactForName((String)nameIterator.next());
            if (contact != null)
            {
                sharees.add(contact);
            }
        }
        setSharees(sharees, sharer);
    }

    /**
     * Anyone may see a public or url album; a list album its sharees and the members of its
     * sharee groups; a private album no one. The administrator sees every album.
     */
    public boolean isAccessibleTo(PXIdentity identity)
    {
        if ((identity instanceof PXPerson) && (((PXPerson)identity).getUserAccount() != null)
            && Boolean.TRUE.equals(((PXPerson)identity).getUserAccount().getIsAdmin()))
        {
            return (true);
        }
        if (PXShareMethod.PUBLIC.equals(_shareMethod) || PXShareMethod.URL.equals(_shareMethod))
        {
            return (true);
        }
        if (PXShareMethod.LIST.equals(_shareMethod) && (identity != null))
        {
            Set sharees = getAllSharees();
            Set groups = identity.getAllGroups();
            return (sharees.contains(identity) || ((groups != null) && !Collections.disjoint(sharees, groups)));
        }
        return (false);
    }

    private void setSharees(Set sharees, PXPerson sharer)
    {
        Transaction transaction = null;
        try
        {
            Session session = PXObjectStore.getInstance().getThreadSession();
            transaction = session.beginTransaction();
            if (_shares == null)
            {
                _shares = new HashSet();
            }
            for (Iterator shareIterator = _shares.iterator(); shareIterator.hasNext();)
            {
                PXShare share = (PXShare)shareIterator.next();
                if (!sharees.remove(share.getSharee()))
                {
                    shareIterator.remove();
                }
            }
            for (Iterator shareeIterator = sharees.iterator(); shareeIterator.hasNext();)
            {
                _shares.add(new PXShare(this, (PXIdentity)shareeIterator.next(), sharer));
            }
            transaction.commit();
        }
        catch (Exception e)
        {
            LOG.warn(null, e);
            try
            {
                if (transaction != null)
                {
                    transaction.rollback();
                }
            }
            catch (Exception ignored)
            {
            }
        }
    }
}
