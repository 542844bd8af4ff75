/*
 * Lists the current user's person contacts with select, create and delete actions. getRows caches
 * the contacts until pageEndRender, so each render reads them afresh, including after deleteRow.
 * newContact hands a fresh PXPerson, named with the localized new label, to the navigator without
 * storing it. selectRow navigates to the chosen contact, and deleteRow erases it inside its own
 * transaction. The form's own submit does nothing.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.Set;

import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxmodel.PXIdentity;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.PXPerson;

public class IndividualListEditor extends ApplicationComposerFormPage
    implements PageRenderListener
{
    /* logger */
    private static final Log LOG = LogFactory.getLog(IndividualListEditor.class);

    /* constants */
    private static final String NEW_KEY = "new-label";

    /* private attributes */
    private Set _rows;
    private PXIdentity _row;

    public IndividualListEditor()
    {
	super();
    }

    public void pageBeginRender(PageEvent event)
    {
    }

    public void pageEndRender(PageEvent event)
    {
	LOG.debug("pageEndRender");
	// Forces the next render to read the user's contacts again.
	_rows = null;
	super.pageEndRender(event);
    }

    public Set getRows()
    {
	if (_rows == null)
	{
	    LOG.info("generating rows");

	    PXPerson pxUser = getUser();
	    // The rows stay null when there is no user.
	    if (pxUser != null)
	    {
		_rows = pxUser.getPersonContacts();
	    }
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

    public void newContact(IRequestCycle cycle)
    {
	LOG.debug("newContact...");

	String newString = getMessage(NEW_KEY);

	PXNavigator navigator = getNavigator();

	PXPerson pxSubject = new PXPerson();
	pxSubject.setName(newString);

	navigator.selectSubject(pxSubject, cycle);
    }

    public void selectRow(IRequestCycle cycle)
    {
	LOG.debug("selecting _row: "+_row);
	if (_row != null)
	{
	    PXNavigator navigator = getNavigator();
	    navigator.selectSubject(_row, cycle);
	}
    }

    public void deleteRow(IRequestCycle cycle)
    {
	LOG.debug("deleting");
	Transaction pxTx = null;
	try
	{
	    // current user
	    PXPerson pxUser = getUser();
	    // With no user or no selected row, the method does nothing and reports nothing.
	    if (pxUser != null && _row != null)
	    {
		Session pxSession = PXObjectStore.getInstance().getThreadSession();
		pxTx = pxSession.beginTransaction();

		pxUser.eraseContact(_row);

		pxTx.commit();
	    }
	}
	catch (Exception e)
	{
	    LOG.warn(null, e);
	    if (pxTx != null)
		try { pxTx.rollback(); } catch (Exception e2) { }
	    addErrorMessage(e.toString());
	}
    }

    public void submitForm(IRequestCycle cycle)
    {
	// do nothing
    }

    public void detach()
    {
	_rows = null;
	_row = null;
	// Row state is cleared before the superclass detaches, so the pooled page starts the next
	// request empty.
	super.detach();
    }
}
