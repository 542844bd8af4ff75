package org.torvaria.pxapplication.pages.composer;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.mail.MessagingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXApplicationVisit;
import org.torvaria.pxapplication.net.PXApplicationMailer;
import org.torvaria.pxapplication.net.PXInvitationSender;
import org.torvaria.pxfoundation.PXStringUtility;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXIdentity;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxnet.PXMessagingExceptionUtility;
import org.torvaria.pxtapestry.PXMultipleSelectionModel;
import org.torvaria.pxtapestry.PXMultipleSelectionSource;

/**
 * Class to handle the UI for sending invitations to photo albums.  
 **/
public class AlbumInvitor extends EditorComposerPage
                          implements PXMultipleSelectionSource, PageRenderListener {

    private static final Log LOG = LogFactory.getLog(AlbumInvitor.class);

    //unique callback method name for multiple-selection popup form
    private static final String SELECTION_CALLBACK_NAME = "selectContacts";

    //the separator used to tokenize the recipient list
    private static final String RECIPIENTS_SEPARATOR = ",";

    //the message to use when the underlying mail-sending object is not configured
    private static final String NOT_CONFIGURED_MESSAGE_KEY = "not-configured-message";

    //the message to use when the current album is private
    private static final String PRIVATE_MESSAGE_KEY = "private-message";

    //the message to use when the invitation(s) have been sent (list of recipients substituted)
    private static final String SENT_MESSAGE_KEY = "sent-message";

    //the default subject string for outgoing e-mail
    private static final String DEFAULT_SUBJECT_KEY = "default-subject";

    //form fields
    private String _recipientsString;
    private String _senderMessage;

    private String _fromAddressString;
    private String _subjectString;

    /**
     * Adds an error if mail is not configured or the album is private
     **/
    public void pageBeginRender(PageEvent event_) {
        // At most one error is added per render, and a missing mail setup takes precedence over a
        // private album. A form submit begins a render twice, rewinding first: only the real
        // render adds it.
        if (event_.getRequestCycle().isRewinding()) {
            return;
        }
        if (getMailerIsNotConfigured()) {
            String message = getMessage(NOT_CONFIGURED_MESSAGE_KEY);
            this.addErrorMessage(message);
        }
        else if (getIsPrivate()) {
            String message = getMessage(PRIVATE_MESSAGE_KEY);
            this.addErrorMessage(message);
        }
    }

    /**
     * Gets the value of the recipientsString property
     * (the contents of the recipients input textarea)
     **/
    public String getRecipientsString() {
        return _recipientsString;
    }

    /**
     * Sets the value of the recipientsString property
     * (the contents of the recipients input textarea)
     **/
    public void setRecipientsString(String recipientsString) {
        _recipientsString = recipientsString;
    }

    /**
     * Gets the URL of the start of the ContactSelector
     * @see ContactSelector
     **/
    public String getContactSelectorUrl() {
        IRequestCycle aCycle = this.getRequestCycle();
        return ContactSelector.getUrlForPage(this.getPageName(),aCycle);
    }

    /**
     * Gets the current user's contacts as a PXMultipleSelectionModel suitable
     * for binding to the ContactSelector component
     * @see ContactSelector
     * @see PXMultipleSelectionSource
     * @see PXMultipleSelectionModel
     **/
    public PXMultipleSelectionModel getSelectionModel() {
        // Stays null when there is no user or the user has no contacts, so an empty contact list
        // gives no model rather than an empty one.
        PXMultipleSelectionModel selectionModel = null;
        PXPerson aUser = this.getUser();
        if (aUser != null) {
            List someContacts = aUser.getAlphabetizedContacts();            
            if ((someContacts != null) && (someContacts.size() > 0)) {
                selectionModel = new PXMultipleSelectionModel();
                Iterator aContactIterator = someContacts.iterator();
                while (aContactIterator.hasNext()) {
                    PXIdentity aContact = (PXIdentity)(aContactIterator.next());
                    // Every contact starts unselected, because an invitation has no existing
                    // recipients to preselect.
                    selectionModel.addChoice(aContact.getName(),false);
                }
            }
        }
        return selectionModel;
    }

    /**
     * Gets the unique callback function name that will be used with ContactSelector.
     * @see ContactSelector
     * @see PXMultipleSelectionModel
     **/
    public String getCallbackFunctionName() {
         return SELECTION_CALLBACK_NAME;
    }

    /**
     * Gets the from: address for the e-mail being composed 
     **/
    public String getFromAddressString() {
        // Filled lazily from the visit's user address only while the field is null, so an address
        // bound from the form is kept. If there is no visit, the field stays null and the lookup
        // is retried on the next call.
        if (_fromAddressString == null) {
            PXApplicationVisit aVisit = (PXApplicationVisit)(this.getVisit());
            if (aVisit != null) {
                _fromAddressString = aVisit.getUserEmailAddress();
            }
        }
        return _fromAddressString;
    }

    /**
     * Sets the value of the from: address for the e-mail being composed 
     **/
    public void setFromAddressString(String fromAddressString) {
        _fromAddressString = fromAddressString;
    }

    /**
     * Gets the sender message for the e-mail being composed 
     **/
    public String getSenderMessage() {
        return _senderMessage;
    }

    /**
     * Sets the value of the sender message for the e-mail being composed 
     **/
    public void setSenderMessage(String senderMessage) {
        _senderMessage = senderMessage;
    }

    /**
     * Returns true if the form should be disabled (grayed out)
     * (when mail is not configured or the album is private)
     **/
    public boolean getIsDisabled() {
        // Uses the same two conditions that make pageBeginRender add its error, so the form is
        // grayed out whenever that error is shown.
        return ((this.getMailerIsNotConfigured()) || (this.getIsPrivate()));
    }

    /**
     * Returns true if the underlying PXApplicationMailer object is not enabled
     **/
    public boolean getMailerIsNotConfigured() {
        return (!PXApplicationMailer.getInstance().isEnabled());
    }

    /**
     * Returns true if the current album is private
     **/
    public boolean getIsPrivate() {
        boolean isPrivate = false;
        PXAlbumContent album = this.getAlbumContent();
        // The comparison ignores case, and a null share method counts as not private.
        if ((album != null) && (StringUtils.equalsIgnoreCase(album.getShareMethod(),"private"))) {
            isPrivate = true;
        }
        return isPrivate;
    }

    /**
     * Gets the subject String for the e-mail being composed
     **/
    public String getSubjectString() {
        // A null subject falls back to the localized default, so the default reappears after
        // clearForm.
        if (_subjectString == null) {
            _subjectString = this.getMessage(DEFAULT_SUBJECT_KEY);
        }
        return _subjectString;
    }

    /**
     * Sets the subject String for the e-mail being composed
     **/
    public void setSubjectString(String subjectString) {
        _subjectString = subjectString;
    }
        
    /**
     * Submits a form to send an invitation
     * The envelope recipient list and personal note are obtained as object 
     * properties, and then the PXInvitationSender is used to send the
     * invitations.
     * @see PXInvitationSender
     **/
    public void submitForm(IRequestCycle cycle_) {
        // A non-null validation result skips sending entirely and is reported as the error below.
        String errorMessage = this.validateFormValues(cycle_);
        try {
            if (errorMessage == null) {
                PXAlbumContent album = this.getAlbumContent();
                Locale locale = this.getLocale();
                PXInvitationSender invitationSender = 
                    new PXInvitationSender(album,locale);

                invitationSender.setSender(this.getUser());
                invitationSender.setSubject(this.getSubjectString());
                invitationSender.setFromAddress(this.getFromAddressString());
                String userMessage = this.getSenderMessage();
                invitationSender.setUserMessage(userMessage);

                List recipientsList = PXStringUtility.tokenList(this.getRecipientsString(),
                                                                RECIPIENTS_SEPARATOR);
                invitationSender.sendInvitations(recipientsList,cycle_);
                
                // The message shows the recipients string as typed, not the split list. It must be
                // built before clearForm, which nulls that string.
                String successMessage = this.format(SENT_MESSAGE_KEY,this.getRecipientsString());
                this.addSuccessMessage(successMessage);
                // Reached only after every send call returns. On any exception the fields are kept
                // so the user can correct them and resubmit.
                this.clearForm();
            }
        }
        catch (Exception e) {
            // Mail failures are turned into a user-facing text, and any other exception shows its
            // own message, or the exception itself when it has none.
            if (e instanceof MessagingException) {                
                errorMessage = 
                    PXMessagingExceptionUtility.getUserMessage((MessagingException)e);
            }
            else {
                errorMessage = StringUtils.defaultString(e.getMessage(), e.toString());
            }
        }
        if (errorMessage != null) {
            this.addErrorMessage(errorMessage);
        }
    }

    /**
     * Clears the form fields
     **/
    public void clearForm() {
        // The from address is left alone here, so it survives a successful send.
        _recipientsString = null;
        _senderMessage = null;
        _subjectString = null;
    }

    /**
     * Overridden to clear-out the form fields before calling the super-class's method, so the
     * pooled page starts the next request empty.
     **/
    public void detach() {
        //clear out the cached ("From:") email address
        _fromAddressString = null;
        // Clearing the cached address makes the next request read it again from that request's
        // visit.
        clearForm();
        super.detach();
    }

}
