/*
 * Models a person with a primary e-mail address, an optional user account and a set of contacts
 * holding persons and groups. Every lookup by name, address or class goes through the private
 * getContacts, which filters by class, sorts by name and returns a new ordered set, so callers
 * never touch the raw set. addContact creates that set on first use. eraseContact detaches a
 * contact from groups, invitation receipts and album shares in memory and, for a stored contact,
 * deletes it and its shares through the thread's session, leaving the commit to the caller.
 */
package org.torvaria.pxmodel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * An identity with an e-mail address, its own contacts (persons and groups) and, optionally, a
 * user account.
 */
public class PXPerson extends PXIdentity
{
    private static final Log LOG = LogFactory.getLog(PXPerson.class);

    private PXEmailAddress _primaryAddress;
    private Set _contacts;
    private PXUserAccount _userAccount;

    public PXPerson()
    {
        this(null, null);
    }

    public PXPerson(String name, PXEmailAddress primaryAddress)
    {
        super(null);
        setName(name);
        setPrimaryAddress(primaryAddress);
    }

    public PXEmailAddress getPrimaryAddress()
    {
        return (_primaryAddress);
    }

    public void setPrimaryAddress(PXEmailAddress primaryAddress)
    {
        _primaryAddress = primaryAddress;
    }

    public String getPrimaryAddressString()
    {
        return ((_primaryAddress == null) ? null : _primaryAddress.getAddress());
    }

    public void setPrimaryAddressString(String address)
    {
        // Creates the address object on first call, so a person built without one can still be
        // given an address string.
        if (_primaryAddress == null)
        {
            _primaryAddress = new PXEmailAddress();
        }
        _primaryAddress.setAddress(address);
    }

    public Set getContacts()
    {
        return (_contacts);
    }

    public void setContacts(Set contacts)
    {
        _contacts = contacts;
    }

    public PXUserAccount getUserAccount()
    {
        return (_userAccount);
    }

    public void setUserAccount(PXUserAccount userAccount)
    {
        _userAccount = userAccount;
    }

    /**
     * Gives this person the account and the account this person.
     */
    public void linkUserAccount(PXUserAccount userAccount)
    {
        setUserAccount(userAccount);
        // A null account clears this side only; any previous account keeps its own link to this
        // person.
        if (userAccount != null)
        {
            userAccount.setPerson(this);
        }
    }

    /**
     * @return the contact with that name, or null
     */
    public PXIdentity getContactForName(String name)
    {
        return (getContactForName(name, PXIdentity.class));
    }

    public PXPerson getPersonContactForName(String name)
    {
        return ((PXPerson)getContactForName(name, PXPerson.class));
    }

    public PXGroup getGroupContactForName(String name)
    {
        return ((PXGroup)getContactForName(name, PXGroup.class));
    }

    /**
     * @return the person among the contacts with that address, ignoring case, or null
     */
    public PXPerson getContactForPrimaryAddress(String address)
    {
        Iterator contactIterator = getPersonContacts().iterator();
        // A null address returns null at once; otherwise the first person in name order whose
        // address matches ignoring case wins.
        while ((address != null) && contactIterator.hasNext())
        {
            PXPerson contact = (PXPerson)contactIterator.next();
            if (address.equalsIgnoreCase(contact.getPrimaryAddressString()))
            {
                return (contact);
            }
        }
        return (null);
    }

    public Set getPersonContacts()
    {
        return (getContacts(PXPerson.class));
    }

    public Set getGroupContacts()
    {
        return (getContacts(PXGroup.class));
    }

    public List getAlphabetizedContacts()
    {
        // A new list copied from the name-sorted set; changing it leaves the contacts untouched.
        return (new ArrayList(getContacts(PXIdentity.class)));
    }

    public void addContact(PXIdentity contact)
    {
        if (_contacts == null)
        {
            _contacts = new HashSet();
        }
        _contacts.add(contact);
    }

    /**
     * Renames the contact with that address, or adds a new person with the address and name.
     */
    public void addOrUpdateContact(String address, String name)
    {
        PXPerson contact = getContactForPrimaryAddress(address);
        if (contact == null)
        {
            // Reached when nothing matches, including a null address, so each call with a null
            // address adds another contact.
            contact = new PXPerson();
            contact.setPrimaryAddressString(address);
            addContact(contact);
        }
        contact.setName(name);
    }

    /**
     * Removes the contact from this person's contacts and from its groups, and deletes it with its
     * shares through the thread's session; the caller commits.
     */
    public void eraseContact(PXIdentity contact) throws PXObjectStoreException
    {
        if (_contacts != null)
        {
            _contacts.remove(contact);
        }
        Set groups = contact.getGroups();
        // Null groups, receipts or shares yield an empty iterator instead of failing.
        for (Iterator groupIterator = (groups == null) ? Collections.EMPTY_SET.iterator() : groups.iterator(); groupIterator.hasNext();)
        {
            ((PXGroup)groupIterator.next()).removeMember(contact);
        }
        Set receipts = contact.getInvitationReceipts();
        for (Iterator receiptIterator = (receipts == null) ? Collections.EMPTY_SET.iterator() : receipts.iterator(); receiptIterator.hasNext();)
        {
            ((PXInvitationRecipient)receiptIterator.next()).setIdentity(null);
        }
        Set shares = contact.getToShares();
        for (Iterator shareIterator = (shares == null) ? Collections.EMPTY_SET.iterator() : shares.iterator(); shareIterator.hasNext();)
        {
            PXShare share = (PXShare)shareIterator.next();
            // Takes the share out of its album's collection in memory, so the album stops listing
            // it before the deletes below are flushed.
            share.getAlbum().getShares().remove(share);
        }
        // A contact never stored has no id, so it is only detached in memory and nothing is
        // deleted.
        if (contact.getId() != null)
        {
            try
            {
                Session session = PXObjectStore.getInstance().getThreadSession();
                if (shares != null)
                {
                    for (Iterator shareIterator = shares.iterator(); shareIterator.hasNext();)
                    {
                        // The shares are deleted through the same session before the contact they
                        // point to.
                        session.delete(shareIterator.next());
                    }
                }
                session.delete(contact);
            }
            catch (HibernateException e)
            {
                throw new PXObjectStoreException(e);
            }
        }
    }

    /**
     * True when the administrator's person holds this person among its contacts.
     */
    public boolean isContactOfAdmin()
    {
        PXUserAccount adminAccount = PXUserAccount.getAdminAccount();
        PXPerson admin = (adminAccount == null) ? null : adminAccount.getPerson();
        // contains compares by class and id, so a separately loaded copy of this stored person
        // still counts, while an unsaved person matches only itself.
        return ((admin != null) && (admin.getContacts() != null) && admin.getContacts().contains(this));
    }

    private PXIdentity getContactForName(String name, Class contactClass)
    {
        Iterator contactIterator = getContacts(contactClass).iterator();
        // Matching is exact and case-sensitive; a null name returns null.
        while ((name != null) && contactIterator.hasNext())
        {
            PXIdentity contact = (PXIdentity)contactIterator.next();
            if (name.equals(contact.getName()))
            {
                return (contact);
            }
        }
        return (null);
    }

    /**
     * The contacts of the class, in name order, so pages list them the same way every time.
     */
    private Set getContacts(Class contactClass)
    {
        List contacts = new ArrayList();
        if (_contacts != null)
        {
            for (Iterator contactIterator = _contacts.iterator(); contactIterator.hasNext();)
            {
                Object contact = contactIterator.next();
                if (contactClass.isInstance(contact))
                {
                    contacts.add(contact);
                }
            }
        }
        // Sorting a list and then copying it into a LinkedHashSet keeps name order in a set;
        // contacts equal by class and id collapse into one.
        Collections.sort(contacts, PXIdentity.NAME_COMPARATOR);
        return (new LinkedHashSet(contacts));
    }
}
