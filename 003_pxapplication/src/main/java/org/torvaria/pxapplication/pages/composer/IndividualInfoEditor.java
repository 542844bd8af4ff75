/*
 * Edits a person contact, keyed by its primary address, and the viewer account that may belong to
 * that address. getContactAddress, getAccount and getAccountClearPassword each cache their value
 * for the request. The account is found by looking up the user's contact for the current address.
 * setupAccount ensures a viewer account for the address. submitForm adds or updates the contact
 * and stores the account password in one transaction, then navigates to the saved contact.
 */
package org.torvaria.pxapplication.pages.composer;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXUserAccount;

public class IndividualInfoEditor extends ContactComposerPage
{
    /* logger */
    private static final Log LOG = LogFactory.getLog(IndividualInfoEditor.class);

    /* constants */
    private static final String SAVE_SUCCESS_MESSAGE_KEY = "save-success-message";
    private static final String MISSING_NAME_MESSAGE_KEY = "missing-name-message";

    /* private attributes */
    private String _contactAddress;
    private PXUserAccount _account;
    private String _accountClearPassword;

    public IndividualInfoEditor()
    {
	super();
    }

    /* address accessor */

    public String getContactAddress()
    {
	// A value posted by the form through setContactAddress takes precedence over the contact's
	// stored primary address.
	if (_contactAddress == null)
	{
	    PXPerson pxSubject = (PXPerson)getContact();
	    if (pxSubject != null)
	    {
		_contactAddress = pxSubject.getPrimaryAddressString();
	    }
	}
	return _contactAddress;
    }

    public void setContactAddress(String contactAddressString)
    {
	_contactAddress = contactAddressString;
    }

    /* account stuff */

    private PXUserAccount getAccount()
    {
	if (_account == null)
	{
	    PXPerson pxUser = getUser();
	    if (pxUser != null)
	    {
		String primaryAddrString = getContactAddress();
		PXPerson pxContact = pxUser.getContactForPrimaryAddress(primaryAddrString);
		if (pxContact != null)
		    _account = pxContact.getUserAccount();
	    }
	}

	return _account;
    }

    public String getAccountUsername()
    {
	String retval = null;

	PXUserAccount pxAccount = getAccount();
	if (pxAccount != null)
	    retval = pxAccount.getUsername();

	return retval;
    }

    public String getAccountClearPassword()
    {
	// A password posted by the form takes precedence; the stored one is read only when none was
	// set.
	if (_accountClearPassword == null)
	{
	    PXUserAccount pxAccount = getAccount();
	    if (pxAccount != null)
	    {
		_accountClearPassword = pxAccount.getClearPassword();
	    }
	}

	return _accountClearPassword;
    }

    public void setAccountClearPassword(String accountPassword)
    {
	_accountClearPassword = accountPassword;
    }
    
    // validation

    public String validateName(IRequestCycle cycle)
    {
	String retval = null;

	String name = StringUtils.trimToNull(getContactName());
	if (name == null) {
	    retval = getMessage(MISSING_NAME_MESSAGE_KEY);
	}

	return retval;
    }

    public String validateFormValues(IRequestCycle cycle)
    {
	String retval = super.validateFormValues(cycle);

	// The name check runs only when the inherited checks pass, so at most one message is returned.
	if (retval == null)
	    retval = validateName(cycle);

	return retval;
    }

    /* page form validation and actions */

    public boolean getHasAccount()
    {
	return getAccount() != null;
    }

    public boolean getCanSetup()
    {
	boolean retval = false;
	// Setup is offered only for a known address that has no account yet.
	if (getContactAddress() != null && !getHasAccount())
	    retval = true;

	return retval;
    }

    public void setupAccount(IRequestCycle cycle)
    {
	LOG.debug("setting...");

	String address = getContactAddress();
	// Does nothing without an address.
	if (address != null)
	    PXUserAccount.ensureViewerAccount(address);
    }

    public void submitForm(IRequestCycle cycle)
    {
	String errorMessage = validateFormValues(cycle);
	if (errorMessage == null)
	{
	    Transaction pxTx = null;
	    try
	    {
		PXPerson pxUser = getUser();

		String address = getContactAddress();
		String name = getContactName();

		// Without a user or an address, nothing is saved and no message appears.
		if (pxUser != null && address != null)
		{
		    LOG.debug("address: '"+address+"' "+"name: '"+name+"'");
		    
		    Session pxSession = PXObjectStore.getInstance().getThreadSession();
		    pxTx = pxSession.beginTransaction();

		    pxUser.addOrUpdateContact(address, name);

		    PXUserAccount pxAccount = getAccount();
		    if (pxAccount != null)
		    {
			pxAccount.storeClearPassword(getAccountClearPassword());
		    }

		    pxTx.commit();
				
		    String successMessage = getMessage(SAVE_SUCCESS_MESSAGE_KEY);
		    addSuccessMessage(successMessage);
		    
		    // The contact is fetched again by address after the commit, so navigation lands on the
		    // saved record, including one that was just added.
		    PXPerson pxSubject = pxUser.getContactForPrimaryAddress(address);

		    PXNavigator navigator = getNavigator();
		    navigator.selectSubject(pxSubject, cycle);
		}
	    }
	    catch (Exception e)
	    {
		if (pxTx != null)
		    try { pxTx.rollback(); } catch (Exception e2) { }
		errorMessage = e.toString();
	    }
	}

	if (errorMessage != null)
	    addErrorMessage(errorMessage);
    }

    public void detach()
    {
	// Cleared so the next request recomputes the address, account and password from scratch.
	_contactAddress = null;
	_account = null;
	_accountClearPassword = null;
	super.detach();
    }
}
