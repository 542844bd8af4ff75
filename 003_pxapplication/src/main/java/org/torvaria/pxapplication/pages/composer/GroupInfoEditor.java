/*
 * Edits a group contact: its name and its member list, which the form carries as one
 * comma-separated string of member names. getContactsString builds that string from the group's
 * current members, getMemberNames splits it back into names, and submitForm saves the name and
 * members inside one Hibernate transaction before navigating to the group. getRows and getRow feed
 * a member table whose rows lead to each member's Memberships page. getSelectionModel lists the
 * user's contacts with the current members preselected. Cached fields are cleared at the start of
 * each render and on detach.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.bean.EvenOdd;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxfoundation.PXStringUtility;
import org.torvaria.pxmodel.PXGroup;
import org.torvaria.pxmodel.PXIdentity;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxtapestry.PXMultipleSelectionModel;
import org.torvaria.pxtapestry.PXMultipleSelectionSource;

public class GroupInfoEditor extends ContactComposerPage
    implements PXMultipleSelectionSource, PageRenderListener
{
    /* logger */
    private static final Log LOG = LogFactory.getLog(GroupInfoEditor.class);

    /* constants */
    private static final String SELECTION_CALLBACK_NAME = "selectContacts";
    /**
     * getContactsString joins names with this separator and getMemberNames splits on it, so both
     * must use the same value.
     */
    private static final String CONTACTS_STRING_SEPARATOR = ",";

    private static final String EVENODD_BEAN_NAME = "rowClass";

    private static final String PERSON_ICON_ASSET_NAME = "personIcon";
    private static final String GROUP_ICON_ASSET_NAME = "groupIcon";

    private static final String MISSING_NAME_MESSAGE_KEY = "missing-name-message";
    private static final String SAVE_SUCCESS_MESSAGE_KEY = "save-success-message";

    /* private attributes */
    private String _contactsString;
    private List _rows;
    private PXIdentity _row;

    public GroupInfoEditor()
    {
	super();
    }

    public void pageBeginRender(PageEvent event)
    {
	// Restarts row striping so each render's table begins on an even row.
	resetEvenOdd();

	// Clears the caches so the getters below recompute from the contact shown in this render.
	_contactsString = null;
	_rows = null;
	_row = null;
    }
    
    /* contacts string accessor */

    public String getContactsString()
    {
	// A value posted by the form through setContactsString takes precedence, so the group's
	// members are read only when nothing was set. The result stays null for a missing group or a
	// group without members.
	if (_contactsString == null)
	{
	    PXGroup pxGroup = (PXGroup)getContact();
	    if (pxGroup != null)
	    {
		Set pxMembers = pxGroup.getMembers();
		if (pxMembers != null && pxMembers.size() > 0)
		{
		    StringBuffer sb = new StringBuffer();
		    for (Iterator iter = pxMembers.iterator(); iter.hasNext(); )
		    {
			PXIdentity pxMember = (PXIdentity)iter.next();
			String pxMemberName = pxMember.getName();
			if (pxMemberName != null)
			    sb.append(pxMemberName);
			// The separator depends only on position, so a member with a null name leaves an empty
			// slot. For example, "Ann", null and "Bob" give "Ann,,Bob", and getMemberNames later
			// drops the blank token.
			if (iter.hasNext())
			    sb.append(CONTACTS_STRING_SEPARATOR);
		    }
		    _contactsString = sb.toString();
		}
	    }
	}
	return _contactsString;
    }

    public void setContactsString(String contactsString)
    {
	_contactsString = contactsString;
    }

    /* identity accessors */

    public List getRows()
    {
	// Null when no group is selected; otherwise cached until pageBeginRender, detach or a
	// successful save.
	if (_rows == null)
	{
	    PXGroup pxGroup = (PXGroup)getContact();
	    if (pxGroup != null)
		_rows = pxGroup.getAlphabetizedMembers();
	}	
	return _rows;
    }

    public PXIdentity getRow()
    {
	return _row;
    }

    public void setRow(PXIdentity row)
    {
	_row = row;
    }

    public IAsset getRowTypeIcon()
    {
	IAsset retval = getAsset(PERSON_ICON_ASSET_NAME); // default icon
	
	PXIdentity row = getRow();
	// Rows that are groups get the group icon; any other identity keeps the person icon.
	if (row != null && row instanceof PXGroup)
	    retval = getAsset(GROUP_ICON_ASSET_NAME);

	return retval;
    }

    // friend/group selector page

    public String getContactSelectorUrl()
    {
        IRequestCycle cycle = getRequestCycle();
        return ContactSelector.getUrlForPage(getPageName(), cycle);
    }

    /* splits the contacts string into trimmed, non-empty member names */

    private List getMemberNames()
    {
	List retval = null;
	
	String contactsString = getContactsString();
	// Returns null when there is no contacts string. Otherwise each token is trimmed and blank
	// tokens are dropped, so the list holds no empty names.
	if (contactsString !=  null)
	{
	    String[] tokens = 
		PXStringUtility.tokens(contactsString, CONTACTS_STRING_SEPARATOR);
	    if (tokens != null)
	    {
		retval = new ArrayList();
		for (int i = 0; i < tokens.length; i++)
		{
		    String token = StringUtils.trimToNull(tokens[i]);
		    if (token != null)
			retval.add(token);
		}
	    }
	}

	return retval;
    }

    /* multiple selection model */ 

    public PXMultipleSelectionModel getSelectionModel()
    {
	// Null when there is no user or the user has no contacts.
	PXMultipleSelectionModel retval = null;
	
	PXPerson pxUser = getUser();
	if (pxUser != null)
	{
	    List pxFriends = pxUser.getAlphabetizedContacts();
	    if (pxFriends != null && pxFriends.size() > 0)
	    {
		retval = new PXMultipleSelectionModel();
		
		PXGroup pxGroup = (PXGroup)getContact();
		
		for (Iterator iter = pxFriends.iterator(); iter.hasNext(); )
		{
		    PXIdentity pxIdentity = (PXIdentity)iter.next();
		    
		    // The group being edited can appear among the user's contacts, but it is not offered
		    // as its own member.
		    if (pxGroup != null && pxIdentity.equals(pxGroup))
			continue;
		    
		    // With no group yet, every choice starts unselected.
		    boolean isSelected = false;
		    if (pxGroup != null)
		    {
			if (pxGroup.containsMember(pxIdentity))
			    isSelected = true;
		    }
		    retval.addChoice(pxIdentity.getName(), isSelected);
		}
	    }
	}

	return retval;
    }

    public String getCallbackFunctionName()
    {
	return SELECTION_CALLBACK_NAME;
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

    /* page form validation and actions */

    public String validateFormValues(IRequestCycle cycle)
    {
	// The name check runs only when the inherited checks pass, so at most one message is returned.
	String retval = super.validateFormValues(cycle);

	if (retval == null)
	    retval = validateName(cycle);

	return retval;
    }

    public void selectRow(IRequestCycle cycle)
    {
	LOG.debug("selecting _row: "+_row);
	if (_row != null)
	{
	    PXNavigator navigator = getNavigator();
	    navigator.selectSubjectAndPage(_row, "Memberships", cycle);
	}
    }

    public void submitForm(IRequestCycle cycle)
    {
	String errorMessage = validateFormValues(cycle);
	if (errorMessage == null)
	{
	    Transaction tx = null;
	    try
	    {
		PXPerson pxUser = getUser();
		PXGroup pxSubject = (PXGroup)getContact();
		
		LOG.debug("contactsString: "+getContactsString());

    		Session session = PXObjectStore.getInstance().getThreadSession();
    		tx = session.beginTransaction();

		// No contact means a new group. It is created and added to the user's contacts inside the
		// transaction, before its name and members are set.
		if (pxSubject == null)
		{
		    pxSubject = new PXGroup(null);
		    pxUser.addContact(pxSubject);
		}
		String name = getContactName();
		pxSubject.setName(name);
		// Members come from the posted contacts string, as split by getMemberNames, not from the
		// group's stored members.
		pxSubject.setMembersFromNames(getMemberNames(), pxUser);
		
		tx.commit();
				
		String successMessage = getMessage(SAVE_SUCCESS_MESSAGE_KEY);
		addSuccessMessage(successMessage);
		
		// clear cache to regenerate list
		_rows = null;

		PXNavigator navigator = getNavigator();
		navigator.selectSubject(pxSubject, cycle);
	    }
	    catch (Exception e)
	    {
		if (tx != null)
		    try { tx.rollback(); } catch (Exception e2) { }
		errorMessage = e.toString();
	    }
	}

	// Covers both validation messages and save failures.
	if (errorMessage != null)
	    addErrorMessage(errorMessage);
    }

    private void resetEvenOdd()
    {
	// A missing bean is tolerated and leaves striping as it is.
	EvenOdd evenodd = (EvenOdd)getBeans().getBean(EVENODD_BEAN_NAME);
	if (evenodd != null)
	    evenodd.setEven(true);
    }

    public void detach()
    {
	_contactsString = null;
	_rows = null;
	_row = null;
	// The caches are cleared before the superclass detaches, so a pooled page carries no group
	// data into the next request.
	super.detach();
    }
}
