package org.torvaria.pxapplication;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.RedirectException;
import org.apache.tapestry.callback.ICallback;
import org.apache.tapestry.engine.BaseEngine;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.request.ResponseOutputStream;
import org.torvaria.pxapplication.pages.Message;
import org.torvaria.pxmodel.PXObjectStore;
import org.torvaria.pxmodel.PXObjectStoreException;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxtapestry.PXRequestContextUtility;

/**
 * The Tapestry engine: each request is one unit of work of the object store; login and logout
 * replace the visit.
 */
public class PXApplicationEngine extends BaseEngine
{
    private static final Log LOG = LogFactory.getLog(PXApplicationEngine.class);

    /** the Login message shown for unknown credentials */
    private static final String LOGIN_FAILED_KEY = "login-failed-message";

    public boolean service(RequestContext context_) throws ServletException, IOException
    {
        PXObjectStore anObjectStore = PXObjectStore.getInstance();
        anObjectStore.viewWillOpen();
        try
        {
            return super.service(context_);
        }
        finally
        {
            try
            {
                anObjectStore.viewHasClosed();
            }
            catch (PXObjectStoreException anException)
            {
                LOG.warn(null, anException);
            }
        }
    }

    /**
     * Logs in with the account of the username and password, or, with neither, as the
     * administrator. A composer gets a composer visit, its web session registered for FTP; a
     * composer from outside the LAN is refused unless the configuration allows it. A callback
     * waiting in the old visit goes to the new one.
     *
     * @return null, or the key of Login's message for the failure
     */
    public String login(String username_, String password_, IRequestCycle cycle_)
    {
        boolean isAdministratorLogin = (username_ == null) && (password_ == null);
        PXUserAccount anAccount = isAdministratorLogin ? PXUserAccount.getAdminAccount() : PXUserAccount.fetchAccount(username_, password_, null);
        if (anAccount == null)
        {
            return LOGIN_FAILED_KEY;
        }
        PXApplicationVisit anOldVisit = (PXApplicationVisit)getVisit();
        // Before the new visit registers, as both may hold the same session and username.
        if (anOldVisit instanceof PXComposerVisit)
        {
            ((PXComposerVisit)anOldVisit).unregisterSession();
        }
        PXApplicationVisit aVisit;
        if (anAccount.getType() == PXUserAccount.Type.COMPOSER)
        {
            if (!isAdministratorLogin && !PXApplicationConfiguration.getInstance().getAllowComposerWanLogin().booleanValue()
                && !PXRequestContextUtility.isRequestFromLan(cycle_.getRequestContext()))
            {
                Message aMessagePage = (Message)cycle_.getPage("Message");
                aMessagePage.setMessageSelector(Message.WAN_LOGIN_DISALLOWED_MESSAGE);
                throw new PageRedirectException(aMessagePage);
            }
            aVisit = new PXComposerVisit(anAccount, cycle_.getRequestContext().createSession().getId());
        }
        else
        {
            aVisit = new PXApplicationVisit(anAccount);
        }
        if (anOldVisit != null)
        {
            ICallback aCallback = anOldVisit.consumeCallback();
            aVisit.setCallback(aCallback);
        }
        setVisit(aVisit);
        // A logged-in engine lives in its own session, never in the pool of shared engines.
        cycle_.getRequestContext().createSession();
        setStateful();
        return null;
    }

    /**
     * Ends the session and shows Home to the now anonymous visitor.
     */
    public void logout(IRequestCycle cycle_)
    {
        if (getVisit() instanceof PXComposerVisit)
        {
            ((PXComposerVisit)getVisit()).unregisterSession();
        }
        setVisit(null);
        HttpSession aSession = cycle_.getRequestContext().getSession();
        if (aSession != null)
        {
            aSession.invalidate();
        }
        throw new RedirectException(cycle_.getRequestContext().getAbsoluteURL(getServletPath()));
    }

    /**
     * A session that ends takes its FTP registration with it.
     */
    public void valueUnbound(HttpSessionBindingEvent event_)
    {
        if (getVisit() instanceof PXComposerVisit)
        {
            ((PXComposerVisit)getVisit()).unregisterSession();
        }
        super.valueUnbound(event_);
    }

    /**
     * Shows the Message page's exception text, unless the exception display is enabled.
     */
    protected void activateExceptionPage(IRequestCycle cycle_, ResponseOutputStream output_, Throwable cause_)
        throws ServletException
    {
        if (PXApplicationConfiguration.getInstance().isExceptionDisplayEnabled())
        {
            super.activateExceptionPage(cycle_, output_, cause_);
            return;
        }
        LOG.error(null, cause_);
        try
        {
            Message aMessagePage = (Message)cycle_.getPage("Message");
            aMessagePage.setMessageSelector((getVisit() instanceof PXComposerVisit) ? Message.COMPOSER_EXCEPTION_MESSAGE : Message.VIEWER_EXCEPTION_MESSAGE);
            cycle_.activate(aMessagePage);
            renderResponse(cycle_, output_);
        }
        catch (Throwable anException)
        {
            super.activateExceptionPage(cycle_, output_, cause_);
        }
    }
}
