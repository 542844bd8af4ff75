/*
 * Models a named group whose members are identities, including other groups, so membership can
 * nest and even loop back. Direct members live in one lazily created set. The getAll* queries walk
 * that graph depth-first through addAllMembersToSet, then narrow the flattened result to persons
 * and then to their primary address strings. Queries return null rather than an empty collection
 * when there is nothing to report, so callers must null-check. setMembersFromNames rebuilds the
 * set from names resolved through a person's contacts.
 */
package org.torvaria.pxmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXGroup extends PXIdentity
{
    // ********************
    // PXGroup class
    // ********************

    private static final Log LOG = LogFactory.getLog(PXGroup.class);

    // ********************
    // PXGroup Instance Variables
    // ********************

    //
    // Business model objects
    //

    private Set _members;

    // ********************
    // Public PXGroup Constructor
    // ********************

    public PXGroup()
    {
        this(null);
    }

    public PXGroup(String name)
    {
        // The superclass constructor receives null, so the name is stored here through setName.
        super(null);
        setName(name);
    }

    // ********************
    // PXGroup Managed Instance Variables Accessors - Public
    // ********************

    //
    // PXGroup.members methods
    //

    public Set getMembers()
    {
        return (_members);
    }

    /**
     * Stores the given set itself, and getMembers hands out that same live set, so changes made
     * through either reference show up in the group.
     */
    void setMembers(Set members)
    {
        _members = members;
    }

    public Set getAllMembers()
    {
        Set allMembers = new HashSet();
        // This group is seeded as already visited so a member chain leading back to it is not
        // expanded again; it is removed at the end. Example: A holds B, and B holds A and C. The
        // set starts as {A}, gains B, expanding B skips A and adds C, and removing A leaves {B,
        // C}.
        allMembers.add(this);
        addAllMembersToSet(allMembers);
        allMembers.remove(this);
        // An empty result becomes null, matching the other queries.
        if (allMembers.isEmpty())
        {
            allMembers = null;
        }
        return (allMembers);
    }

    private void addAllMembersToSet(Set memberSet)
    {

        if (memberSet != null)
        {
            Set members = getMembers();
            if ((members != null) && (!members.isEmpty()))
            {
                Iterator memberIterator = members.iterator();
                while (memberIterator.hasNext())
                {
                    PXIdentity member = (PXIdentity)memberIterator.next();
                    // Recursion happens only when add reports a new element, so each nested group
                    // is expanded once and cycles end.
                    if (memberSet.add(member))
                    {
                        if (member instanceof PXGroup)
                        {
                            ((PXGroup)member).addAllMembersToSet(memberSet);

                        }
                    }
                }
            }

        }
    }

    /**
     * Checks direct members only, so a person inside a nested group gives false.
     */
    public boolean containsMember(PXIdentity member)
    {
        boolean containsMember = false;
        Set members = getMembers();
        if ((member != null) && (members != null))
        {
            containsMember = members.contains(member);
        }
        return (containsMember);
    }

    public Set getGroupMembers()
    {
        // Stays null unless at least one direct member is a group.
        Set members = null;

        Set allMembers = getMembers();
        if (allMembers != null)
        {
            Iterator memberIterator = allMembers.iterator();
            while (memberIterator.hasNext())
            {
                PXIdentity member = (PXIdentity)memberIterator.next();
                if (member instanceof PXGroup)
                {
                    if (members == null)
                    {
                        members = new HashSet();
                    }
                    members.add(member);
                }
            }
        }
        return (members);
    }

    public Set getAllPersonMembers()
    {
        Set allPersonMembers = null;

        Set allMembers = getAllMembers();
        if ((allMembers != null) && (allMembers.size() > 0))
        {
            // When members exist but none is a PXPerson, an empty set is returned rather than
            // null.
            allPersonMembers = new HashSet(allMembers.size());
            Iterator memberIterator = allMembers.iterator();
            while (memberIterator.hasNext())
            {
                PXIdentity member = (PXIdentity)memberIterator.next();
                if (member instanceof PXPerson)
                {
                    allPersonMembers.add(member);
                }
            }
        }

        return (allPersonMembers);
    }

    public Set getAllPrimaryAddressStrings()
    {
        Set allPrimaryAddressStrings = null;

        Set allPersonMembers = getAllPersonMembers();
        if ((allPersonMembers != null) && (allPersonMembers.size() > 0))
        {
            allPrimaryAddressStrings = new HashSet(allPersonMembers.size());
            Iterator memberIterator = allPersonMembers.iterator();
            while (memberIterator.hasNext())
            {
                PXPerson member = (PXPerson)memberIterator.next();
                String addressString = member.getPrimaryAddressString();
                // Persons without a primary address are skipped, and equal strings from several
                // persons collapse into one entry.
                if (addressString != null)
                {
                    allPrimaryAddressStrings.add(addressString);
                }
            }
        }

        return (allPrimaryAddressStrings);
    }

    public List getAlphabetizedMembers()
    {
        List members = null;
        Set allMembers = getMembers();
        if (allMembers != null)
        {
            // Sorts a copy and leaves the member set untouched. An empty member set yields an
            // empty list; a null one yields null.
            members = new ArrayList(allMembers);
            Collections.sort(members, PXIdentity.NAME_COMPARATOR);
        }
        return (members);
    }

    public int getMemberCount()
    {
        int memberCount = 0;
        Set members = getMembers();
        if (members != null)
        {
            memberCount = members.size();
        }
        return (memberCount);
    }

    public void addMember(PXIdentity member)
    {
        if (member != null)
        {
            // The set is created on the first add. A null member is ignored, and adding a member
            // equal to one already present leaves the set unchanged.
            if (_members == null)
            {
                _members = new HashSet();
            }
            _members.add(member);
        }
    }

    public void setMembersFromNames(List addresses, PXPerson contactSource)
    {
        // Clearing first means a null list or contact source leaves the group empty. Names the
        // contact source cannot resolve are dropped without notice.
        removeAllMembers();
        if ((addresses != null) && (contactSource != null))
        {
            Iterator addressIterator = addresses.iterator();
            while (addressIterator.hasNext())
            {
                String address = (String)addressIterator.next();
                PXIdentity member = contactSource.getContactForName(address);
                if (member != null)
                {
                    addMember(member);
                }
            }
        }
    }

    public void removeMember(PXIdentity member)
    {
        if (member != null)
        {
            if (_members != null)
            {
                _members.remove(member);
            }
        }
    }

    public void removeAllMembers()
    {
        // Clears in place, so once a set exists, getMembers returns an empty set afterwards, not
        // null.
        if (_members != null)
        {
            _members.clear();
        }
    }
}
