package org.torvaria.pxmodel;

import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton that finds albums: their faces in the store and their contents under the album root.
 */
public class PXAlbumManager
{
    private static final Log LOG = LogFactory.getLog(PXAlbumManager.class);

    private static final PXAlbumManager _instance = new PXAlbumManager();

    private PXAlbumManager()
    {
    }

    public static PXAlbumManager getInstance()
    {
        return (_instance);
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
}
