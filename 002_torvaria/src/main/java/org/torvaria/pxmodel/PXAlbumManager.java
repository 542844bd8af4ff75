package org.torvaria.pxmodel;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXCacheMap;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxfoundation.concurrent.PXLockManager;

/**
 * Singleton that finds albums: their faces in the store and their contents under the album root.
 * A content is used by one thread at a time, between lock and release. Every saved content
 * updates its face.
 */
public class PXAlbumManager implements SZNotification.Observer
{
    private static final Log LOG = LogFactory.getLog(PXAlbumManager.class);

    private static final int CACHED_ALBUM_COUNT = 20;
    private static final String TRASH_PATH = ".torvaria/trash";

    private static final PXAlbumManager _instance = new PXAlbumManager();

    private File _albumRoot;
    private PXLockManager _lockManager = new PXLockManager();
    /** key: absolute album path; value: PXAlbumContent */
    private Map _contents = new PXCacheMap(CACHED_ALBUM_COUNT);

    private PXAlbumManager()
    {
        SZNotification.Center.defaultCenter().addObserver(this, PXAlbumContent.NOTIFICATION_NAME_DID_SAVE, null);
    }

    public static PXAlbumManager getInstance()
    {
        return (_instance);
    }

    public synchronized File getAlbumRoot()
    {
        return (_albumRoot);
    }

    public synchronized void setAlbumRoot(File albumRoot)
    {
        _albumRoot = albumRoot;
        _contents.clear();
    }

    /**
     * The trash under the album root, where deleted photos and folders go; made when missing.
     */
    public File getTrashDirectory()
    {
        File trash = new File(getAlbumRoot(), TRASH_PATH);
        trash.mkdirs();
        return (trash);
    }

    /**
     * @return the faces of the albums shared with the public, or null when the store fails
     */
    public List getPublicAlbums()
    {
        List albums = null;
        try
        {
            Session session = PXObjectStore.getInstance().getThreadSession();
            albums = session.find("from PXAlbumFace face where face.shareMethod.id = ?",
                PXShareMethod.PUBLIC.getId(), Hibernate.STRING);
        }
        catch (Exception e)
        {
            LOG.warn(null, e);
        }
        return (albums);
    }

    /**
     * @return the face of the album with this id, or null
     */
    public PXAlbumFace getStoredAlbumForId(String albumId)
    {
        try
        {
            return ((PXAlbumFace)PXObjectStore.getInstance().getThreadSession().get(PXAlbumFace.class, albumId));
        }
        catch (Exception e)
        {
            LOG.warn(null, e);
            return (null);
        }
    }

    /**
     * Locks and returns the content of the album with this id, or null when no such album is known.
     */
    public PXAlbumContent lockAlbumContentForId(String albumId) throws PXAlbumException, InterruptedException
    {
        PXAlbumFace face = getStoredAlbumForId(albumId);
        return ((face == null) ? null : lockAlbumContentForPath(face.getAlbumPath()));
    }

    /**
     * Locks the album folder for this thread and returns its content, brought in line with the
     * folder's photos; release it with releaseAlbumContent.
     */
    public PXAlbumContent lockAlbumContentForPath(File albumPath) throws PXAlbumException, InterruptedException
    {
        String key = albumPath.getAbsolutePath();
        _lockManager.lock(key, PXLockManager.TIMEOUT_NONE);
        try
        {
            PXAlbumContent content;
            synchronized (this)
            {
                content = (PXAlbumContent)_contents.get(key);
            }
            if (content == null)
            {
                content = PXAlbumContent.albumAtPath(albumPath.getAbsoluteFile());
                synchronized (this)
                {
                    _contents.put(key, content);
                }
            }
            else
            {
                content.ensureSynchronized();
            }
            return (content);
        }
        catch (PXAlbumException e)
        {
            _lockManager.unlock(key);
            throw e;
        }
        catch (RuntimeException e)
        {
            _lockManager.unlock(key);
            throw e;
        }
    }

    public void releaseAlbumContent(PXAlbumContent content)
    {
        if (content != null)
        {
            _lockManager.unlock(content.getAlbumPath().getAbsolutePath());
        }
    }

    /**
     * Makes the store agree with the album folders under the album root: every album's face is
     * created or updated, and a face whose folder is gone is dropped. The status check runs between
     * albums.
     */
    public void rebuildStore(PXJob.StatusCheck statusCheck) throws Exception
    {
        Set albumIds = new HashSet();
        rebuildFacesUnder(getAlbumRoot(), albumIds, statusCheck);
        Session session = PXObjectStore.getInstance().getThreadSession();
        Transaction transaction = session.beginTransaction();
        List faces = session.find("from PXAlbumFace");
        for (Iterator faceIterator = faces.iterator(); faceIterator.hasNext();)
        {
            PXAlbumFace face = (PXAlbumFace)faceIterator.next();
            if (!albumIds.contains(face.getId()))
            {
                List invitations = session.find("from PXInvitation invitation where invitation.album.id = ?", face.getId(), Hibernate.STRING);
                for (Iterator invitationIterator = invitations.iterator(); invitationIterator.hasNext();)
                {
                    ((PXInvitation)invitationIterator.next()).setAlbum(null);
                }
                session.delete(face);
            }
        }
        transaction.commit();
    }

    private void rebuildFacesUnder(File directory, Set albumIds, PXJob.StatusCheck statusCheck) throws Exception
    {
        File[] nodes = (directory == null) ? null : directory.listFiles(PXFileFilters.getPXNodeFileFilter());
        for (int i = 0; (nodes != null) && (i < nodes.length); i++)
        {
            statusCheck.check();
            if (PXFileFilters.getPXAlbumFileFilter().accept(nodes[i]))
            {
                PXAlbumContent content = lockAlbumContentForPath(nodes[i]);
                try
                {
                    updateFace(content);
                    albumIds.add(content.getId());
                }
                finally
                {
                    releaseAlbumContent(content);
                }
            }
            rebuildFacesUnder(nodes[i], albumIds, statusCheck);
        }
    }

    /**
     * Makes the face of a saved album agree with its content.
     */
    public void notify(SZNotification notification)
    {
        if (notification.sender() instanceof PXAlbumContent)
        {
            updateFace((PXAlbumContent)notification.sender());
        }
    }

    /**
     * Creates or updates the face of the content: path, name and share method, in a transaction of
     * its own.
     */
    PXAlbumFace updateFace(PXAlbumContent content)
    {
        PXAlbumFace face = null;
        Transaction transaction = null;
        try
        {
            Session session = PXObjectStore.getInstance().getThreadSession();
            transaction = session.beginTransaction();
            face = (PXAlbumFace)session.get(PXAlbumFace.class, content.getId());
            if (face == null)
            {
                face = new PXAlbumFace(content.getId());
                session.save(face);
            }
            face.setPath(content.getAlbumPath().getAbsolutePath());
            face.setName(content.getDisplayName());
            PXShareMethod method = PXShareMethod.fromString(content.getShareMethod());
            face.setShareMethod((method == null) ? null : (PXShareMethod)session.load(PXShareMethod.class, method.getId()));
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
        return (face);
    }
}
