/*
 * One recipient entry of an invitation, identified either by a plain address or by a PXIdentity,
 * depending on which constructor built it; the other field stays null. It keeps its own copy of
 * the invitation date and reaches the album through its parent invitation.
 */
package org.torvaria.pxmodel;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXInvitationRecipient extends PXPersistentObject
{
    // ********************
    // PXInvitationRecipient class
    // ********************

    private static final Log LOG = LogFactory.getLog(PXInvitationRecipient.class);

    // ********************
    // PXInvitationRecipient Instance Variables
    // ********************

    private Date _invitationDate;
    private String _address;
    private PXIdentity _identity;
    private PXInvitation _invitation;

    // ********************
    // Public PXInvitationRecipient Constructor
    // ********************

    public PXInvitationRecipient()
    {
        super(null);
    }

    public PXInvitationRecipient(PXInvitation invitation, String address, Date invitationDate)
    {
        super(null);
        _invitation = invitation;
        _address = address;
        // The date is copied so later changes to the caller's Date do not affect this entry.
        // setInvitationDate, by contrast, stores the reference it is given.
        _invitationDate = (invitationDate == null) ? null : new Date(invitationDate.getTime());
    }

    public PXInvitationRecipient(PXInvitation invitation, PXIdentity identity, Date invitationDate)
    {
        super(null);
        _invitation = invitation;
        _identity = identity;
        _invitationDate = (invitationDate == null) ? null : new Date(invitationDate.getTime());
    }

    // ********************
    // PXInvitationRecipient Managed Instance Variables Accessors - Public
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
    // PXIdentity methods
    //

    public PXIdentity getIdentity()
    {
        return (_identity);
    }

    public void setIdentity(PXIdentity identity)
    {
        _identity = identity;
    }

    //
    // String methods
    //

    public String getAddress()
    {
        return (_address);
    }

    public void setAddress(String address)
    {
        _address = address;
    }

    //
    // PXInvitation methods
    //

    public PXInvitation getInvitation()
    {
        return (_invitation);
    }

    public void setInvitation(PXInvitation invitation)
    {
        _invitation = invitation;
    }

    // ********************
    // PXInvitationRecipient Methods - Public
    // ********************

    public PXAlbumFace getAlbum()
    {
        PXAlbumFace album = null;

        PXInvitation invitation = getInvitation();
        // Null when no invitation is attached; otherwise whatever album the invitation holds,
        // which may itself be null.
        if (invitation != null)
        {
            album = invitation.getAlbum();
        }

        return (album);
    }
}
