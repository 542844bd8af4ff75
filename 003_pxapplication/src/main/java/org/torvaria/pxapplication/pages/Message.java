/*
 * Shows one of several named message blocks on a page, and offers the signed-in user's email
 * address as a mailto link. The selector set through setMessageSelector picks the nested Block to
 * render. The address is read lazily from the visit and cached until detach clears both fields for
 * the next request.
 */
package org.torvaria.pxapplication.pages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.components.Block;
import org.torvaria.pxapplication.PXApplicationVisit;

/** Display the message <code>Block</code> named by <code>messageSelector</code>. */
public class Message extends ApplicationPage
{
  //  static logger
  private static final Log LOG = LogFactory.getLog(Message.class);

 /**
  * Each constant is the component name of a nested Block; passing one to setMessageSelector makes
  * getMessageBlock return that block.
  */
 public static final String WAN_LOGIN_DISALLOWED_MESSAGE =  "wanLoginBlock";
 public static final String PAGE_ACCESS_DENIED_MESSAGE =  "pageAccessDeniedBlock";
 public static final String ALBUM_ACCESS_DENIED_MESSAGE =  "albumAccessDeniedBlock";
 public static final String ALBUM_LOGIN_REQUIRED_MESSAGE =  "albumLoginRequiredBlock";
 public static final String VIEWER_EXCEPTION_MESSAGE =  "viewerExceptionBlock";
 public static final String COMPOSER_EXCEPTION_MESSAGE =  "composerExceptionBlock";
 public static final String WAN_INITIALIZATION_DISALLOWED_MESSAGE =  "wanInitializationBlock";

  //  state
  private String _messageSelector;
  private String _addressString;

  /**
   * Delegates to the inherited superValidate rather than the inherited validate.
   */
  public void validate(IRequestCycle cycle)
  {
    super.superValidate(cycle);
  }

  public String getMessageSelector()
  { return _messageSelector; }

  public void setMessageSelector(String messageSelector)
  { _messageSelector = messageSelector; }

  /**
   * Looks the selected name up among the page's nested components and casts the result to Block;
   * with no selector set it returns null.
   */
  public Block getMessageBlock()
  {
    Block getMessageBlock = null;

    if(_messageSelector != null) {
      getMessageBlock = (Block)getNestedComponent(_messageSelector);
    }
    return getMessageBlock;
  }

  public String getMailtoUrl()
  {
    // The URL is the address prefixed with "mailto:"; when no address is known the result is null.
    String getMailtoUrl = null;
    String anAddressString = getAddressString();

    if(anAddressString != null) {
      getMailtoUrl = "mailto:" + anAddressString;
    }
    return getMailtoUrl;
  }

  public String getAddressString()
  {
    // The address is fetched from the visit once per attachment; if there is no visit it stays
    // null and the lookup is retried on the next call.
    if(_addressString == null) {
      PXApplicationVisit aVisit = (PXApplicationVisit)getVisit();
      if(aVisit != null) {
        _addressString = aVisit.getUserEmailAddress();
      }
    }
    return _addressString;
  }

  public void detach()
  {
    _messageSelector = null;
    _addressString = null;
    super.detach();
  }
}
