/*
 * Renders a status message whose icon and cell CSS class depend on a MessageType read from the
 * type binding. When the type is RUNNING, prepareForRender also sets an HTTP Refresh header that
 * points at the absolute URL of the embedded "runningLink" DirectLink. The browser then reloads
 * after a delay taken from the runningRefresh binding, or 7 seconds by default. The sign icon and
 * that delay are cached while a page is in use and cleared in pageDetached, so one request's
 * values are not reused in the next. MessageType values are fixed constants compared by identity.
 */
package org.torvaria.pxtapestry;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.link.DirectLink;
import org.apache.tapestry.request.RequestContext;

public class PXShowMessage
    extends BaseComponent
    implements PageDetachListener
{
    private final static Log LOG = LogFactory.getLog(PXShowMessage.class);
    
    private final static String ERROR_MESSAGE_CELL_CLASS = "error_message_cell";
    private final static String WARN_MESSAGE_CELL_CLASS = "warn_message_cell";
    private final static String SUCCESS_MESSAGE_CELL_CLASS = "success_message_cell";
    private final static String RUNNING_MESSAGE_CELL_CLASS = "running_message_cell";
    
    public final static MessageType ERROR = new MessageType("error", "errorSignIcon");
    public final static MessageType WARN = new MessageType("warn", "warnSignIcon");
    public final static MessageType SUCCESS
        = new MessageType("success", "successSignIcon");
    public final static MessageType RUNNING
        = new MessageType("running", "runningSignIcon");
    
    /**
     * Fallback delay, used when there is no refresh binding or its value cannot be parsed.
     */
    private final static Integer DEFAULT_REFRESH = new Integer(7); // seconds
    
    private IBinding _typeBinding;
    private IAsset _signIcon;
    private IBinding _runningRefreshBinding;
    /**
     * Cached result of getRunningRefresh, reset to null in pageDetached.
     */
    private Integer _runningRefresh;
    
    public IBinding getTypeBinding()
    {
        return _typeBinding;
    }
    
    public void setTypeBinding(IBinding value)
    {
        _typeBinding = value;
    }
    
    public IBinding getRunningRefreshBinding()
    {
        return _runningRefreshBinding;
    }
    
    public void setRunningRefreshBinding(IBinding value)
    {
        _runningRefreshBinding = value;
    }
    
    /**
     * Looks up the asset named by the current type and caches it, so WARN yields the asset
     * "warnSignIcon". If there is no type or no icon name, this returns null and the lookup is
     * retried on the next call.
     */
    public IAsset getSignIcon()
    {
        if (_signIcon == null)
        {
            MessageType aMessageType = getMessageType();
            if (aMessageType != null)
            {
                String anIconName = aMessageType.getIconAssetName();
                if (anIconName != null)
                {
                    _signIcon = getAsset(anIconName);
                }
            }
        }
        return _signIcon;
    }
    
    public MessageType getMessageType()
    {
        MessageType getMessageType = null;
        if (_typeBinding != null)
        {
            getMessageType = (MessageType)_typeBinding.getObject();
        }
        return getMessageType;
    }
    
    /**
     * Identity checks work because MessageType's constructor is private, so only these constants
     * exist. A missing type, or a type not listed here, yields null.
     */
    public String getMessageCellCssClass()
    {
        String getMessageCellCssClass = null;
        
        MessageType aMessageType = getMessageType();
        if (aMessageType != null)
        {
            if (aMessageType == SUCCESS)
            {
                getMessageCellCssClass = SUCCESS_MESSAGE_CELL_CLASS;
            }
            else if (aMessageType == RUNNING)
            {
                getMessageCellCssClass = RUNNING_MESSAGE_CELL_CLASS;
            }
            else if (aMessageType == WARN)
            {
                getMessageCellCssClass = WARN_MESSAGE_CELL_CLASS;
            }
            else if (aMessageType == ERROR)
            {
                getMessageCellCssClass = ERROR_MESSAGE_CELL_CLASS;
            }
        }
        return getMessageCellCssClass;
    }
    
    public Integer getRunningRefresh()
    {
        if (_runningRefresh == null)
        {
            if (_runningRefreshBinding != null)
            {
                Object aRawValue = _runningRefreshBinding.getObject();
                try
                {
                    // The bound value must be a String. For example, "15" gives 15. Any other type
                    // throws ClassCastException, and null or non-numeric text throws
                    // NumberFormatException. Both are caught below, and the default of 7 is used.
                    _runningRefresh = Integer.valueOf((String)aRawValue);
                }
                catch (Exception anException)
                {
                    // Logs only the exception, with a null message, then falls through to the
                    // default.
                    LOG.warn((Object)null, anException);
                    // go ahead and tolerate this
                }
            }
            
            if (_runningRefresh == null)
            {
                _runningRefresh = DEFAULT_REFRESH;
            }
        }
        return _runningRefresh;
    }
    
    public boolean isRunning()
    {
        boolean isRunning = false;
        if (getMessageType() == RUNNING)
        {
            isRunning = true;
        }
        return isRunning;
    }
    
    public boolean getIncludeRunningLink()
    {
        return isRunning();
    }
    
    /**
     * Delegates to the page. If the page is not a PXRunning, the cast throws ClassCastException.
     */
    public void checkRunning(IRequestCycle cycle)
    {
        PXRunning aPage = (PXRunning)getPage();
        aPage.checkRunning(cycle);
    }
    
    /**
     * Runs before the component renders its content, so the Refresh header is set while the
     * response is still being prepared.
     */
    protected void prepareForRender(IRequestCycle cycle)
    {
        super.prepareForRender(cycle);
        
        if (isRunning())
        {
            RequestContext aRequestContext = cycle.getRequestContext();
            HttpServletResponse aResponse = aRequestContext.getResponse();
            
            DirectLink aLinkComponent = (DirectLink)getComponent("runningLink");
            ILink aLink = aLinkComponent.getLink(cycle);
            String anUrl = aLink.getAbsoluteURL();
            
            if (anUrl != null)
            {
                Integer aRefresh = getRunningRefresh();
                // With a delay of 7, the header becomes "7; URL=" followed by the link's absolute
                // URL.
                String aHeaderValue =
                    aRefresh.toString() + "; URL=" + anUrl;                
                // No header is sent when the link has no absolute URL, so the page simply stops
                // auto-refreshing.
                aResponse.setHeader("Refresh", aHeaderValue);
            }
        }
    }
    
    /**
     * Clears the per-request caches so the next request recomputes the icon and delay from its own
     * bindings.
     */
    public void pageDetached(PageEvent event)
    {
        _signIcon = null;
        _runningRefresh = null;
    }
    
    public static class MessageType
        implements Comparable
    {
        private final static Log LOG
            = LogFactory.getLog(MessageType.class);
        
        /**
         * Built on first use by getOrdering. It holds SUCCESS, WARN and ERROR, in that order.
         */
        private static List _ordering = null;
        
        private String _iconAssetName;
        private String _toString;
        
        private MessageType(String toString, String iconAssetName)
        {
            _iconAssetName = iconAssetName;
            _toString = toString;
        }
        
        /**
         * RUNNING is not in this list, so indexOf gives -1 for it.
         */
        private static List getOrdering()
        {
            if (_ordering == null)
            {
                _ordering = new ArrayList();
                _ordering.add(SUCCESS);
                _ordering.add(WARN);
                _ordering.add(ERROR);
            }
            return _ordering;
        }
        
        public String getIconAssetName()
        {
            return _iconAssetName;
        }
        
        /**
         * Returns the short label given at construction, for example "warn".
         */
        public String toString()
        {
            return _toString;
        }
        
        /**
         * Orders types by their position in the ordering list. Because RUNNING's index is -1, the
         * full order is RUNNING, SUCCESS, WARN, ERROR. For example, WARN (index 1) against ERROR
         * (index 2) gives -1, and a null target always gives 1.
         */
        public int compareTo(Object target)
        {
            int compareTo = 1;
            
            if (target != null)
            {
                MessageType aTypedTarget = (MessageType)target;
                List anOrdering = getOrdering();
                int aSourceIndex = anOrdering.indexOf(this);
                int aTargetIndex = anOrdering.indexOf(aTypedTarget);
                if (aSourceIndex < aTargetIndex)
                {
                    compareTo = -1;
                }
                else if (aSourceIndex == aTargetIndex)
                {
                    compareTo = 0;
                }
                else
                {
                    compareTo = 1;
                }
            }
            
            return compareTo;
        }
    }
}
