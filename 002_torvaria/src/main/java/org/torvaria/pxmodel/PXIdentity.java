/*
 * Base for people and groups that can receive album shares and invitations, holding a name plus
 * several relationship sets that are transient and so not carried by Java serialization.
 * getVisibleAlbums joins public albums from the album manager with albums shared to this identity,
 * then keeps those whose isAccessibleTo check accepts it. Shared albums come from this identity's
 * direct shares and from the direct shares of every group reached by walking getGroups upward.
 * Their union is cached in _toSharedAlbums after the first non-empty computation.
 */
package org.torvaria.pxmodel;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.SZKeyValue;

public abstract class PXIdentity extends PXPersistentObject implements Serializable
{
    // ********************
    // PXIdentity class
    // ********************

    private static final Log LOG = LogFactory.getLog(PXIdentity.class);

    /**
     * Orders identities by their name key; PXGroup uses it to alphabetize members.
     */
    public static final SZKeyValue.Comparator NAME_COMPARATOR = new SZKeyValue.Comparator("name", false);

    // ********************
    // PXIdentity Instance Variables
    // ********************

    private String _name;
    private transient Set _contactsOf;
    private transient Set _groups;
    private transient Set _invitationReceipts;
    private transient Set _toShares;
    /**
     * Cache for getToSharedAlbums. Nothing shown here clears it, so once it is filled, later
     * changes to shares or groups are not reflected.
     */
    private transient Set _toSharedAlbums;

    // ********************
    // Public PXIdentity Constructor
    // ********************

    public PXIdentity()
    {
        this(null);
    }

    public PXIdentity(String name)
    {
        // Only null reaches the superclass; subclasses set the name through setName, as PXGroup
        // does.
        super(null);
    }

    // ********************
    // PXIdentity Managed Instance Variables Accessors - Public
    // ********************

    //
    // PXIdentity.name methods
    //

    public String getName()
    {
        return (_name);
    }

    public void setName(String name)
    {
        _name = name;
    }

    public Set getContactsOf()
    {
        return (_contactsOf);
    }

    public void setContactsOf(Set contactsOf)
    {
        _contactsOf = contactsOf;
    }

    public Set getGroups()
    {
        return (_groups);
    }

    public void setGroups(Set groupsOf)
    {
        _groups = groupsOf;
    }

    public Set getInvitationReceipts()
    {
        return (_invitationReceipts);
    }

    public void setInvitationReceipts(Set invitationReceipts)
    {
        _invitationReceipts = invitationReceipts;
    }

    public Set getToShares()
    {
        return (_toShares);
    }

    public void setToShares(Set toShares)
    {
        _toShares = toShares;
    }

    public Set getVisibleAlbums()
    {
        Set visibleAlbums = null;

        // Collecting into one set first means an album that is both public and shared is checked
        // only once.
        Set potentialVisibleAlbums = new HashSet();
        List publicAlbums = PXAlbumManager.getInstance().getPublicAlbums();
        if (publicAlbums != null)
        {
            potentialVisibleAlbums.addAll(publicAlbums);
        }
        Set sharedAlbums = getToSharedAlbums();
        if (sharedAlbums != null)
        {
            potentialVisibleAlbums.addAll(sharedAlbums);
        }
        if (potentialVisibleAlbums.size() > 0)
        {
            Iterator albumIterator = potentialVisibleAlbums.iterator();
            while (albumIterator.hasNext())
            {
                PXAlbumFace album = (PXAlbumFace)albumIterator.next();
                // Being public or shared is not enough; the album's own access check decides.
                if (album.isAccessibleTo(this))
                {
                    if (visibleAlbums == null)
                    {
                        visibleAlbums = new HashSet();
                    }
                    visibleAlbums.add(album);
                }
            }
        }
        return (visibleAlbums);
    }

    public Set getToSharedAlbums()
    {
        // Computed only while the cache is null. If neither source yields an album it stays null,
        // and the work repeats on the next call.
        if (_toSharedAlbums == null)
        {
            Set directAlbums = getDirectToSharedAlbums();
            Set groupAlbums = getGroupToSharedAlbums();

            if ((directAlbums != null) && (directAlbums.size() > 0))
            {
                _toSharedAlbums = new HashSet();
                _toSharedAlbums.addAll(directAlbums);
            }
            if ((groupAlbums != null) && (groupAlbums.size() > 0))
            {
                if (_toSharedAlbums == null)
                {
                    _toSharedAlbums = new HashSet();
                }
                _toSharedAlbums.addAll(groupAlbums);
            }
        }
        return (_toSharedAlbums);
    }

    public Set getDirectToSharedAlbums()
    {
        Set directAlbums = null;

        Set toShares = getToShares();
        if ((toShares != null) && (toShares.size() > 0))
        {
            directAlbums = new HashSet(toShares.size());
            Iterator toShareIterator = toShares.iterator();
            while (toShareIterator.hasNext())
            {
                PXShare toShare = (PXShare)toShareIterator.next();
                PXAlbumFace album = toShare.getAlbum();
                // Shares without an album are skipped, so the result can be an empty set even when
                // shares exist.
                if (album != null)
                {
                    directAlbums.add(album);
                }
            }
        }
        return (directAlbums);
    }

    public Set getGroupToSharedAlbums()
    {
        Set groupAlbums = null;

        Set groups = getAllGroups();
        if ((groups != null) && (groups.size() > 0))
        {
            groupAlbums = new HashSet();
            Iterator groupIterator = groups.iterator();
            while (groupIterator.hasNext())
            {
                PXGroup group = (PXGroup)groupIterator.next();
                // getAllGroups is already transitive, so each group's direct shares are enough
                // here.
                Set toSharedAlbums = group.getDirectToSharedAlbums();
                if (toSharedAlbums != null)
                {
                    groupAlbums.addAll(toSharedAlbums);
                }
            }
        }
        return (groupAlbums);
    }

    public Set getAllGroups()
    {
        Set groups = null; // stays null when there are no groups

        HashSet allGroups = new HashSet();

        // A group seeds itself as visited so a cycle back to it is not walked again, and it is
        // removed afterwards. Example: a person in G1, with G1 in G2, yields {G1, G2}.
        if (this instanceof PXGroup)
        {
            allGroups.add(this);
        }
        getAllGroups(this, allGroups);

        if (this instanceof PXGroup)
        {
            allGroups.remove(this);
        }

        // An empty result becomes null.
        if (allGroups.size() > 0)
        {
            groups = allGroups;
        }

        return (groups);
    }

    // ********************
    // PXIdentity Methods - Public
    // ********************

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(super.toString());
        buffer.append(" name=" + getName());
        return (buffer.toString());
    }

    // ********************
    // PXIdentity Methods - Private
    // ********************

    private static void getAllGroups(PXIdentity member, HashSet allGroups)
    {
        if ((member != null) && (allGroups != null))
        {
            Set groups = member.getGroups();
            if (groups != null)
            {
                Iterator groupIterator = groups.iterator();
                while (groupIterator.hasNext())
                {
                    PXGroup group = (PXGroup)groupIterator.next();
                    if (!allGroups.contains(group))
                    {
                        allGroups.add(group);
                        getAllGroups(group, allGroups);
                    }
                }
            }
        }
    }
}
