/*
 * Records an invitation to view an album: who sent it, when, optional text, and a set of recipient
 * entries. recordInvitation builds one inside a Hibernate transaction on the thread session, then
 * saves and commits. Each recipient name becomes a PXInvitationRecipient that links either a
 * matching contact identity of the sender or just the raw name. The invitation date must be set
 * before recipients are added, because each recipient copies the date when it is created.
 */
package org.torvaria.pxmodel;

import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXInvitation extends PXPersistentObject
{
    // ********************
    // PXInvitation class
    // ********************

    private static final Log LOG = LogFactory.getLog(PXInvitation.class);

    // ********************
    // PXInvitation Instance Variables
    // ********************

    //
    // Composite object model
    //

    private Date _invitationDate;
    private String _text;

    //
    // Business model objects
    //

    private PXAlbumFace _album;
    private PXPerson _sender;
    private Set _invitationRecipients;

    // ********************
    // Public PXInvitation Constructor
    // ********************

    public PXInvitation()
    {
        super(null);
    }

    public PXInvitation(PXAlbumFace album, PXPerson sender, Set invitationRecipients)
    {
        super(null);
        setAlbum(album);
        setSender(sender);
        // The recipient set is stored as given, and the date is stamped afterwards, so entries
        // already in that set keep their own dates.
        setInvitationRecipients(invitationRecipients);
        setInvitationDate(new Date());
    }

    public static PXInvitation recordInvitation(PXPerson sender, PXAlbumFace album, String text, List recipients)
    {
        PXInvitation invitation = null;

        // Without an album or at least one recipient nothing is recorded and null is returned.
        if ((album != null) && (recipients != null) && (recipients.size() > 0))
        {
            Transaction tx = null;
            try
            {
                Session session = PXObjectStore.getInstance().getThreadSession();

                tx = session.beginTransaction();

                PXInvitation newInvitation = new PXInvitation(album, sender, null);
                // Set before the loop so every recipient copies this same date.
                newInvitation.setInvitationDate(new Date());
                newInvitation.setText(text);
                Iterator recipientIterator = recipients.iterator();
                while (recipientIterator.hasNext())
                {
                    String recipientName = (String)recipientIterator.next();
                    // Names are resolved through the sender's contacts, so a null sender makes the
                    // call fail into the catch block and return null.
                    PXIdentity recipient = sender.getContactForName(recipientName);
                    if (recipient != null)
                    {
                        newInvitation.addRecipient(recipient);
                    }
                    else
                    {
                        // Names that match no contact are kept as plain address recipients.
                        newInvitation.addRecipient(recipientName);
                    }
                }

                // Only the invitation itself is saved explicitly here.
                session.save(newInvitation);

                tx.commit();
                invitation = newInvitation;
            }
            catch (Exception e)
            {
                // On any failure this rolls back if a transaction began, ignores a failing
                // rollback, logs a warning and leaves the result null.
                if (tx != null)
                {
                    try
                    {
                        tx.rollback();
                    }
                    catch (Exception e2)
                    {
                    }
                }

                LOG.warn(null, e);
            }
        }

        return (invitation);
    }

    // ********************
    // PXInvitation Managed Instance Variables Accessors - Public
    // ********************

    //
    // Invitation date methods
    //

    public Date getInvitationDate()
    {
        return (_invitationDate);
    }

    public void setInvitationDate(Date invitationDate)
    {
        _invitationDate = invitationDate;
    }

    //
    // PXAlbumFace methods
    //

    public PXAlbumFace getAlbum()
    {
        return (_album);
    }

    public void setAlbum(PXAlbumFace album)
    {
        _album = album;
    }

    //
    // PXPerson methods
    //

    public PXPerson getSender()
    {
        return (_sender);
    }

    public void setSender(PXPerson sender)
    {
        _sender = sender;
    }

    //
    // PXInvitationRecipient Collection access methods
    //

    public Set getInvitationRecipients()
    {
        return (_invitationRecipients);
    }

    void setInvitationRecipients(Set invitationRecipients)
    {
        _invitationRecipients = invitationRecipients;
    }

    //
    // Text methods
    //

    public String getText()
    {
        return (_text);
    }

    public void setText(String value)
    {
        _text = value;
    }

    // ********************
    // PXInvitation Methods - Public
    // ********************

    public void addInvitationRecipient(PXInvitationRecipient invitationRecipient)
    {
        if (invitationRecipient != null)
        {
            if (_invitationRecipients == null)
            {
                _invitationRecipients = new HashSet();
            }
            _invitationRecipients.add(invitationRecipient);
        }
    }

    public void addRecipient(String recipient)
    {
        if (recipient != null)
        {
            // The recipient points back to this invitation and takes its current date; a null
            // invitation date gives the recipient a null date.
            PXInvitationRecipient invitationRecipient = new PXInvitationRecipient(this, recipient, getInvitationDate());
            addInvitationRecipient(invitationRecipient);
        }
    }

    public void addRecipient(PXIdentity recipient)
    {
        if (recipient != null)
        {
            PXInvitationRecipient invitationRecipient = new PXInvitationRecipient(this, recipient, getInvitationDate());
            addInvitationRecipient(invitationRecipient);
        }

    }
}
