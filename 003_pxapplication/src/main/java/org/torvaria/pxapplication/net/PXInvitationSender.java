package org.torvaria.pxapplication.net;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.valid.ValidatorException;
import org.torvaria.pxapplication.pages.viewer.InvitationContent;
import org.torvaria.pxfoundation.PXStringBundle;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXInvitation;
import org.torvaria.pxmodel.PXGroup;
import org.torvaria.pxmodel.PXIdentity;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXUserAccount;

/**
 * Sends album invitations and, for "list" style albums, ensures that the
 * recipients have viewer accounts.
 * 
 */
public class PXInvitationSender {
    
    private static final Log LOG = LogFactory.getLog(PXInvitationSender.class);

    private static final String INVITATION_MIME_TYPE = "multipart/alternative";
    
    private static final String ADDRESS_NOT_VALID_MESSAGE_KEY =
        "address-not-valid-message";
    private static final String NOT_SHARED_WITH_MESSAGE_KEY =
        "not-shared-with-message";

    // the album to be shared
    private PXAlbumContent _album;

    // the locale for this invitation sender
    private Locale _locale;

    // the person sending the invitation
    private PXPerson _sender;

    // the text the sender has typed for the user message
    private String _userMessage;
    
    // the from: address to use for email invitations
    private String _fromAddress;
    
    // the subject: header to use for email invitations
    private String _subject;
    
    /**
     * Creates a new invitation sender for the specified album.
     * 
     * @param album_ Album to invite others to view
     * @param locale_ Locale used to generate notification emails
     */
    public PXInvitationSender(PXAlbumContent album_, Locale locale_) {
        Validate.notNull(album_);
        Validate.notNull(locale_);

        _album = album_;
        _locale = locale_;
    }
    
    /**
     * Returns the from: email address that invitations will be sent from.
     * 
     * @return The from address
     */
    public String getFromAddress() {
        return _fromAddress;
    }
    
    /**
     * Sets the from: email address that invitations will be sent from.
     * 
     * @param fromAddress_ The from address
     */
    public void setFromAddress(String fromAddress_) {
        _fromAddress = fromAddress_;
    }
    
    /**
     * Returns the person sending the invitations.
     * 
     * @return Person sending the invitations
     */
    public PXPerson getSender() {
        return _sender;
    }

    /**
     * Sets the person sending the invitations.
     * 
     * @param sender_ Person sending the invitations
     */
    public void setSender(PXPerson sender_) {
        _sender = sender_;
    }
    
    /**
     * Returns the subject sender line for the invitations.
     * 
     * @return Subject sender header
     */
    public String getSubject() {
        return _subject;
    }
    
    /**
     * Sets the subject sender line for the invitations.
     * 
     * @param subject_ Subject sender header
     */
    public void setSubject(String subject_) {
        _subject = subject_;
    }
    
    /**
     * Returns the custom user message for the invitation message.
     *
     * @return The user message
     */
    public String getUserMessage() {
        return _userMessage;
    }
    
    /**
     * Sets the custom user message for the invitation message.
     *
     * @param userMessage_ The user message
     */
    public void setUserMessage(String userMessage_) {
        _userMessage = userMessage_;
    }

    /**
     * Sends album invitations to the specified recipients.  Invitations will
     * be sent by email to addresses contained in the recipient strings.
     * Recipient strings can contain named contacts or groups, and unrecognized
     * strings in the strings list will be assumed to be addresses.
     * 
     * @param recipientStrings_ List of recipient strings
     * @param cycle_ Context for sendInvitations operation
     * 
     * @throws MessagingException if there was a problem with one or more of the
     *  messages.  The exception message will contain details about the
     *  failure(s).
     * @throws ValidatorException with messages describing problems validating
     *  the email addresses or album settings.
     */
    public void sendInvitations(List recipientStrings_, IRequestCycle cycle_)
        throws MessagingException, ValidatorException {
        Validate.notNull(recipientStrings_);
        Validate.notNull(cycle_);

        LOG.debug("recipientStrings_: " + recipientStrings_);
        if ((recipientStrings_ == null) || (recipientStrings_.size() <= 0)) {
            return;
        }

        // get recipients set
        Set recipients = getRecipients(recipientStrings_);
        LOG.debug("recipients: " + recipients);
        if (recipients == null) {
            return;
        }
        
        // first check that all the addresses are valid emails
        validateEmailAddresses(recipients);

        // ensure that all recipients for an album are allowed to view the album
        ensureRecipientsForAlbum(recipients);
        
        // ensure that viewer accounts exist for all recipients
        if (StringUtils.equalsIgnoreCase("list", _album.getShareMethod())) {
            ensureUserAccounts(recipients);
        }

        // generate HTML and plain text versions of the email once for all
        // recipients
        InvitationContent invitationContent =
            new InvitationContent(_album, _locale, cycle_);
        invitationContent.setSender(_sender);
        invitationContent.setUserMessage(_userMessage);

        // go through each recipient
        List failureMessages = new ArrayList();

        Iterator recipientIterator = recipients.iterator();
        while (recipientIterator.hasNext()) {
            // cast the recipient object -- either a String or a PXPerson
            Object recipient = recipientIterator.next();
            PXPerson recipientContact =
                (recipient instanceof PXPerson) ? (PXPerson) recipient : null;

            // generate HTML and plain text versions of the invitation email
            String htmlContent =
                invitationContent.generateHtmlContent(recipientContact);
            String textContent =
                invitationContent.generateTextContent(recipientContact);

            // get the address for the recipient
            String recipientAddress = 
                (recipientContact != null) ? 
                    recipientContact.getPrimaryAddressString() :
                    (String) recipient;
            LOG.debug("recipient: " + recipient);
            LOG.debug("recipientContact: " + recipientContact);
            LOG.debug("recipientAddress: " + recipientAddress);

            // actually send the invitation to this recipient
            try {
                sendInvitation(recipientAddress, htmlContent, textContent);
            } catch (MessagingException e) {
                LOG.warn(null, e);
                failureMessages.add(e.getMessage());
            }
        }

        // record the invitation with the recipients as they were given
        PXInvitation.recordInvitation(_sender, getAlbumFace(), _userMessage, recipientStrings_);

        // throw an exception after processing all the addresses if there was
        // at least one failed address
        if (failureMessages.size() > 0) {
            throw new MessagingException(failureMessages.toString());
        }
    }

    /**
     * Returns a Set of recipients for the specified recipient strings.  Valid
     * values for the recipientsStrings_ list items are:
     * <ul>
     * <li>named contacts;
     * <li>named groups (all person members will be included);
     * <li>arbitrary email addresses (note that no validity check
     *     will be performed on this text).</li>
     * </ul>
     * 
     *
     * @param recipientsStrings_ List of recipients
     * 
     * @return Set of PXPerson objects and address strings corresponding to
     *  the recipients List, or null if recipientsStrings_ is null or empty
     */
    private Set getRecipients(List recipientsStrings_)
        throws ValidatorException {
        Set result = null;

        if ((recipientsStrings_ != null) && (recipientsStrings_.size() > 0)) {
            result = new HashSet();

            Iterator stringIterator = recipientsStrings_.iterator();
            while (stringIterator.hasNext()) {
                String recipientString = (String) stringIterator.next();
                recipientString = StringUtils.trimToNull(recipientString);
                LOG.debug("recipientString: " + recipientString);
                if (recipientString == null) {
                    // if the string is empty ("") or whitespace, skip it
                    continue;
                }

                // try to get a contact for the specified name
                PXIdentity contact =
                    _sender.getContactForName(recipientString);
                LOG.debug("contact: " + contact);

                if (contact != null) {
                    if (contact instanceof PXPerson) {
                        // an individual recipient; add to the Set directly
                        result.add(contact);
                    } else if (contact instanceof PXGroup) {
                        // get all the person members of the group; the email
                        // addresses are validated later
                        PXGroup recipientGroup = (PXGroup) contact;
                        Set allMembers = recipientGroup.getAllPersonMembers();
                        if (allMembers != null) {
                            result.addAll(allMembers);
                        }
                    }
                } else {
                    // this string doesn't represent a known contact or group,
                    // so just assume it's an email address
                    result.add(recipientString);
                }
            }
        }

        return result;
    }

    /**
     * Throws an exception if any of the email addresses in the Set are not
     * valid.
     * 
     */
    private void validateEmailAddresses(Set recipients_)
        throws ValidatorException {
        Iterator recipientIterator = recipients_.iterator();
        while (recipientIterator.hasNext()) {
            Object recipient = recipientIterator.next();
            String emailAddress = null;
            if (recipient instanceof PXPerson) {
                emailAddress = ((PXPerson)recipient).getPrimaryAddressString();
            } else {
                emailAddress = (String)recipient;
            }
            validateEmailAddress(emailAddress);
        }
    }

    /**
     * For "list" style albums, ensures that all of the recipients are known
     * persons and adds those not yet shared with to the album's sharees.
     * Throws an exception if a recipient is not a known person.
     * 
     * @param recipients_ Set of recipients
     * 
     * @throws ValidatorException Describing problems encountered during
     *  validation
     */
    private void ensureRecipientsForAlbum(Set recipients_)
        throws ValidatorException {
        if (recipients_ == null) {
            return;
        }
        
        // only "list" style albums keep a list of sharees
        if (StringUtils.equalsIgnoreCase("list",
                                         _album.getShareMethod())) {
            PXAlbumFace album = getAlbumFace();

            // see if all recipients are in the list of sharees
            Set sharees = album.getAllSharees();
            Set toAddRecipients = new HashSet();

            Iterator recipientIterator = recipients_.iterator();
            while (recipientIterator.hasNext()) {
                Object recipient = recipientIterator.next();

                if (!(recipient instanceof PXPerson)) {
                    // this recipient is not a known person, so throw an
                    // exception (we can't tell if this email address is
                    // related to anything that album can be shared with!)
                    String message =
                        format(NOT_SHARED_WITH_MESSAGE_KEY,
                               (String) recipient);
                    throw new ValidatorException(message);
                } else if (sharees == null || !sharees.contains(recipient)) {
                    // this isn't among the known sharees for the album, so
                    // add it to the list
                    toAddRecipients.add(recipient);
                }
            }
            
            // add all the new recipients to the album sharee list, so they
            // can view the album in the future
            if (!toAddRecipients.isEmpty()) {
                album.addShares(toAddRecipients, _sender);
            }
        }
    }

    /**
     * Returns the PXAlbumFace for the currently selected album.
     * 
     * @return The album face
     */
    private PXAlbumFace getAlbumFace() {
        PXAlbumFace album = null;

        if (_album != null) {
            String absolutePath =
                _album.getAlbumPath().getAbsolutePath();
            album = PXAlbumFace.getFaceForPath(absolutePath);
            LOG.debug("fetched PXAlbumFace: " + album);
        }

        return album;
    }

    /**
     * Ensures that a viewer account exists for all of the person recipients
     * in the set.
     * 
     * @param recipients_ Recipients to ensure
     */
    private static void ensureUserAccounts(Set recipients_) {
        Iterator recipientIterator = recipients_.iterator();
        while (recipientIterator.hasNext()) {
            Object recipient = recipientIterator.next();
            String emailAddress = null;
            if (recipient instanceof PXPerson) {
                PXPerson contact = (PXPerson) recipient;
                PXUserAccount.ensureViewerAccount(
                    contact.getPrimaryAddressString());
            }
        }
    }

    /**
     * Validates the specified email address, throwing a ValidatorException
     * if the address is malformed.
     * <p>
     * Note: this method might benefit from a better algorithm.
     * 
     * @param emailAddress_ Address to be validated
     */
    private void validateEmailAddress(String emailAddress_) 
        throws ValidatorException {
        int atIndex = emailAddress_.indexOf('@');
        if ((atIndex == -1) ||
            (atIndex == 0) ||
            (atIndex == (emailAddress_.length() - 1))) {
            // address is bogus, so throw an exception
            String message =
                format(ADDRESS_NOT_VALID_MESSAGE_KEY, emailAddress_);
            throw new ValidatorException(message);
        }
    }

    /**
     * Sends an invitation to the specified recipient address.
     * 
     * @param recipientAddress_ Recipient email address
     * @param htmlContent_ HTML text of the invitation email
     * @param textContent_ Plain text of the invitation email
     * 
     * @throws MessagingException in case of failure
     */
    private void sendInvitation(String recipientAddress_,
                                String htmlContent_,
                                String textContent_)
        throws MessagingException {
        LOG.debug("recipientAddress_: " + recipientAddress_);

        // generate MIME messages
        MimeBodyPart htmlBodyPart = new MimeBodyPart();
        MimeBodyPart textBodyPart = new MimeBodyPart();

        // the plain text part comes first, followed by the HTML part
        textBodyPart.setContent(textContent_, "text/plain");
        htmlBodyPart.setContent(htmlContent_, "text/html");
        
        List bodyParts = new ArrayList();
        bodyParts.add(textBodyPart);
        bodyParts.add(htmlBodyPart);
        
        PXApplicationMailer mailer = PXApplicationMailer.getInstance();
        boolean sent = mailer.send(recipientAddress_,
                                   getFromAddress(),
                                   getSubject(),
                                   bodyParts,
                                   INVITATION_MIME_TYPE);
        if (!sent) {
            String message =
                "could not send invitation to: " + recipientAddress_;
            LOG.warn(message);
            throw new MessagingException(message);
        }
    }

    /**
     * Returns the localized String for the specified key.  The file loaded
     * will be the file appropriate to the PXInvitationSender class and
     * locale.
     * 
     * @param key_ Key name
     * 
     * @return The string for the key, or null if not found
     */
    private String getString(String key_) {
        String result = null;

        if (key_ != null) {
            // get the localized strings for this UI component in this locale
            PXStringBundle strings =
                PXStringBundle.getBundle(this, _locale);

            if (strings != null) {
                result = strings.getString(key_);
            }
        }

        return result;
    }

    /**
     * Returns the formatted localized String for the specified key and
     * substitution value.
     * 
     * @param key_ Key name
     * @param value_ Substitution value
     * 
     * @return Resulting text
     */
    private String format(String key_, String value_) {
        String result = null;

        if ((key_ != null) && (value_ != null)) {
            // get the localized strings for this UI component in this locale
            String template = getString(key_);

            // substitute the string in the template text
            if (template != null) {
                result = StringUtils.replace(template, "{0}", value_);
            }
        }

        return result;
    }
}
