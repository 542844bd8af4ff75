package org.torvaria.pxapplication.pages;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.IResourceResolver;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.asset.PrivateAsset;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.resource.ClasspathResourceLocation;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationConfiguration;
import org.torvaria.pxapplication.PXApplicationEngine;
import org.torvaria.pxapplication.PXApplicationVisit;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.PXSubject;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxtapestry.PXBasePage;
import org.torvaria.pxtapestry.PXRequestContextUtility;
import org.torvaria.pxtapestry.PXShowMessage;

/**
 * Abstract base class for Torvaria Tapestry pages.
 * 
 */
public abstract class ApplicationPage extends PXBasePage {
    
    private static final Log LOG = LogFactory.getLog(ApplicationPage.class);

    // location of the Torvaria stylesheet
    private static final String STYLE_SHEET_PATH =
        "/org/torvaria/pxapplication/PXApplication.css";
    private static IAsset _stylesheet;
    
    // custom message for report level and text
    private StringBuffer _displayMessage;
    private PXShowMessage.MessageType _displayMessageType;
    
    static {
        try {
            IResourceResolver aResolver =
                PXApplication.getInstance().getResourceResolver();
            ClasspathResourceLocation aResourceLocation =
                new ClasspathResourceLocation(aResolver, STYLE_SHEET_PATH);
            _stylesheet = new PrivateAsset(aResourceLocation, null);
        } catch (Exception e) {
            LOG.warn(null, e);
        }
    }
    
    /**
     * Returns a Tapestry "stylesheet" asset with the Torvaria stylesheet.
     */
    public IAsset getStylesheet() {
        return _stylesheet;
    }
    
    /**
     * Tapestry method called after initialization and before subcomponent
     * rendering.  This gets overriden for cases where a forward would
     * be appropriate in a particular page.
     * 
     * @param cycle_ The request cycle for rendering the page
     */
    public void validate(IRequestCycle cycle_) {
        super.validate(cycle_);
        
        // if the application is not configured, go to the basic configuration
        // page
        if (!PXApplicationConfiguration.getInstance().isConfigured()) {
            // first, log in as administrator to make immediate configuration
            // easier
            PXApplicationEngine engine =
                (PXApplicationEngine) cycle_.getEngine();
            engine.login(null, null, cycle_);
            
            // send the user to the basic configuration page
            PXComposerVisit visit = (PXComposerVisit) getVisit();
            PXNavigator navigator = visit.getNavigator();
            navigator.redirectToSubject(PXSubject.BASIC_CONFIGURATION_SUBJECT,
                                        "The application is not configured",
                                        cycle_);
        }

        // if the page requires certain access types and the visitor does
        // not have one, redirect the visitor to the access denied message or
        // the login page; when login is disabled, requests from the LAN are
        // logged in directly
        PXUserAccount.Type[] requiredTypes = getAccessTypes();
        if ((requiredTypes != null) &&
            (requiredTypes.length > 0)) {
            PXApplicationVisit visit =
                (PXApplicationVisit) getVisit();

            // get the user account type for the visitor (null if anonymous)
            PXUserAccount.Type visitorType = null;
            if (visit != null) {
                visitorType = visit.getUserAccountType();
            }
            
            if (visitorType != null) {
                // the user has a defined user account type, so verify that it
                // is among the required types
                if (!ArrayUtils.contains(requiredTypes, visitorType)) {
                    // redirect request to the message page, showing that the
                    // page access was denied
                    String redirectPageName = "Message";
                    Message redirectPage =
                        (Message) cycle_.getPage(redirectPageName);
                    redirectPage.setMessageSelector(Message.PAGE_ACCESS_DENIED_MESSAGE);
    
                    // redirect with throw
                    throw new PageRedirectException(null,
                                                    this,
                                                    null,
                                                    redirectPageName);
                }
            } else {
                // the user is an anonymous visitor
                
                // get the request context to check whether the request is
                // coming from the LAN
                RequestContext requestContext = cycle_.getRequestContext();

                boolean granted = false;
                boolean isLoginDisabled =
                    PXApplicationConfiguration.getInstance().isLoginDisabled();
                if (isLoginDisabled &&
                    PXRequestContextUtility.isRequestFromLan(requestContext)) {
                    // user may access the page since login is disabled

                    // first, log in as administrator as a prerequisite
                    PXApplicationEngine engine =
                        (PXApplicationEngine) cycle_.getEngine();
                    engine.login(null, null, cycle_);
                    
                    // clear the unusable visitor
                    clearVisit();

                    // access granted
                    granted = true;
                }
                
                if (!granted) {
                    // if none of the conditions for granting access are met,
                    // redirect to the login page
                    Login loginPage = (Login) cycle_.getPage("Login");
                    throw new PageRedirectException(loginPage);
                }
            }
        }
    }
    
    /**
     * Returns the required access types for a page.  This method will be
     * overridden by subclasses that restrict access.  A null value or an
     * empty array means that no access check is performed.
     * 
     * @return Array of access user account types, or null
     */
    public PXUserAccount.Type[] getAccessTypes() {
        return null;
    }

    /**
     * Comes in handy in subclass validate methods when you don't like
     * calling super.validate(...).
     * 
     * @param cycle_ The request cycle for rendering the page
     */
    protected void superValidate(IRequestCycle cycle_) {
        super.validate(cycle_);
    }
    
    /**
     * Returns the value of displayMessage.
     */
    public String getDisplayMessage() {
        String result = null;
        if (_displayMessage != null) {
            result = _displayMessage.toString();
        }
        return result;
    }
    
    /**
     * Sets the value of displayMessage.
     * 
     * @param displayMessage The value to assign to displayMessage.
     */
    public void setDisplayMessage(String displayMessage) {
        _displayMessage = new StringBuffer(displayMessage);
    }
    
    /**
     * Merges the contents of the specified string with the message buffer.
     * Lines are separated by newlines.
     * 
     * @param displayMessage New string to merge into the message buffer
     */
    public void mergeDisplayMessage(String displayMessage) {
        if (displayMessage != null) {
            if (_displayMessage == null) {
                _displayMessage = new StringBuffer();
            }
            _displayMessage.append(displayMessage + "\n");
        }
    }
    
    /**
     * Returns the value of displayMessageType.
     */
    public PXShowMessage.MessageType getDisplayMessageType() {
        return _displayMessageType;
    }
    
    /**
     * Merges a message type with any old message types.  The greatest magnitude
     * type is the final type.
     * 
     * @param displayMessageType Message type to merge
     */
    public void mergeDisplayMessageType(
        PXShowMessage.MessageType displayMessageType) {
        if ((displayMessageType != null) &&
            (displayMessageType.compareTo(_displayMessageType) > 0)) {
            // this message type is stronger than the current message type,
            // so use it as the current type
            _displayMessageType = displayMessageType;
        }
    }
    
    /**
     * Sets the value of displayMessageType.
     * 
     * @param displayMessageType The value to assign to displayMessageType.
     */
    public void setDisplayMessageType(
        PXShowMessage.MessageType displayMessageType) {
        _displayMessageType = displayMessageType;
    }
    
    /**
     * Adds a line to the display message and sets the display message type
     * to the worst previous type and error.
     * 
     * @param message Display message
     */
    public void addErrorMessage(String message) {
        // update the message level, which might have been set before
        mergeDisplayMessage(message);
        mergeDisplayMessageType(PXShowMessage.ERROR);
    }
    
    /**
     * Adds a line to the display message and sets the display message type
     * to the worst previous type and warning.
     * 
     * @param message Display message
     */
    public void addWarnMessage(String message) {
        // update the message level, which might have been set before
        mergeDisplayMessage(message);
        mergeDisplayMessageType(PXShowMessage.WARN);
    }
    
    /**
     * Adds a line to the display message and sets the display message type
     * to the worst previous type and success.
     * 
     * @param message Display message
     */
    public void addSuccessMessage(String message) {
        // update the message level, which might have been set before
        mergeDisplayMessage(message);
        mergeDisplayMessageType(PXShowMessage.SUCCESS);
    }
    
    /**
     * Detaches this object from its Visit by clearing out references.
     */
    public void detach() {
        _displayMessage = null;
        _displayMessageType = null;
        
        super.detach();
    }
}
