/*
 * Abstract base for form pages that edit one contact. The contact is resolved from the navigator's
 * last path element and looked up in the user's contacts: as a person contact when the current
 * subject is an individual-contact subject, or as a group contact when it is a group-contact
 * subject. The contact and its name are cached until pageBeginRender or detach clears them.
 */
package org.torvaria.pxapplication.pages.composer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.PXSubject;
import org.torvaria.pxmodel.PXIdentity;
import org.torvaria.pxmodel.PXPerson;

public abstract class ContactComposerPage extends ApplicationComposerFormPage
  implements PageRenderListener
{
  private static final Log LOG = LogFactory.getLog(ContactComposerPage.class);

  private PXIdentity _contact;
  private String _contactName;

  public void pageBeginRender(PageEvent event) {
    // Make sure any values cached from previous contacts are flushed.
    _contactName = null;
    _contact = null;
  }

  public void setContactName(String contactName)
  {
    _contactName = contactName;
  }

  public String getContactName()
  {
    if(_contactName == null) {
      PXIdentity aContact = getContact();
      if(aContact != null) {
        _contactName = aContact.getName();
      }
    }
    return _contactName;
  }

  /**
   * Returns null when there is no user, no path element, or a current subject of neither contact
   * type; the null is not cached, so the lookup is tried again on the next call.
   */
  protected PXIdentity getContact()
  {
    if(_contact == null) {
      PXPerson aUser = getUser();
      PXNavigator aNavigator = getNavigator();
      IRequestCycle aCycle = getRequestCycle();
      String contactName = aNavigator.getLastPathElementForCurrentSubject(aCycle);
      if((aUser != null) && (contactName != null)) {
        PXSubject currentSubject = aNavigator.getCurrentSubject();
        if(currentSubject instanceof PXSubject.IndividualContactSubject) {
          _contact = aUser.getPersonContactForName(contactName);
        }
        else if(currentSubject instanceof PXSubject.GroupContactSubject) {
          _contact = aUser.getGroupContactForName(contactName);
        }
      }
    }
    return _contact;
  }

  public void detach()
  {
    _contactName = null;
    _contact = null;
    super.detach();
  }
}
