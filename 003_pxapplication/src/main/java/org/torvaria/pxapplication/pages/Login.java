package org.torvaria.pxapplication.pages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.callback.ICallback;
import org.apache.tapestry.valid.ValidationDelegate;
import org.torvaria.pxapplication.PXApplicationEngine;
import org.torvaria.pxapplication.PXApplicationVisit;
import org.torvaria.pxapplication.PXComposerVisit;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.PXSubject;
import org.torvaria.pxtapestry.PXRequestCycleUtility;

/**
 * Login page for users.
 * 
 */
public class Login extends ApplicationPage implements ApplicationFormPage {
    
    private static final Log LOG = LogFactory.getLog(Login.class);

    private static final String SEND_CREDENTIALS_PAGE_NAME =
        "SendCredentials";
    private static final String VIEWER_START_PAGE = "Home";
    
    // implementation of the mixin methods for page form validation
    private ApplicationFormPage _formPageMixin =
        new ApplicationFormPageMixin(this);
    
    // text fields from the form
    private String _username;
    private String _password;

    public ValidationDelegate getValidationDelegate() {
        return _formPageMixin.getValidationDelegate();
    }
    
    /**
     * Validates the form entry values on this page.  One of the validations
     * is that the specified username and password exist and match.
     * 
     * @param cycle_ Request cycle for the validation
     * 
     * @return A validation error message, or null
     */
    public String validateFormValues(IRequestCycle cycle_) {
        String result = _formPageMixin.validateFormValues(cycle_);
        
        // if there was no local validation failure, try to log in
        if (result == null) {
            // send login request to the application engine
            PXApplicationEngine anEngine = 
                (PXApplicationEngine) cycle_.getEngine();
            result = anEngine.login(_username, _password, cycle_);
            if (result != null) {
                result = getMessage(result);
            }
        }
        
        return result;
    }
    
    /**
     * Returns the value of username.
     */
    public String getUsername() {
        return _username;
    }
    
    /**
     * Sets the value of username.
     * 
     * @param username The value to assign to username.
     */
    public void setUsername(String username) {
        _username = username;
    }
    
    /**
     * Returns the value of password.
     */
    public String getPassword() {
        return _password;
    }
    
    /**
     * Sets the value of password.
     * 
     * @param password The value to assign to password.
     */
    public void setPassword(String password) {
        _password = password;
    }

    public void submitForm(IRequestCycle cycle_) {
        // perform page-specific validations
        String validationFailure = validateFormValues(cycle_);
        
        if (validationFailure == null) {
            // successfully logged in, so continue request navigation with
            // the stored callback, if any
            PXApplicationVisit visit =
                (PXApplicationVisit) cycle_.getEngine().getVisit();
            ICallback callback = visit.consumeCallback();
            LOG.debug("visit: " + visit);
            LOG.debug("callback: " + callback);
            if (callback != null) {
                callback.performCallback(cycle_);
            } else if (visit instanceof PXComposerVisit) {
                PXComposerVisit composerVisit =
                    (PXComposerVisit) visit;
                // composer start page
                PXNavigator navigator = composerVisit.getNavigator();
                navigator.selectArea(PXSubject.PHOTO_AREA, cycle_);
            } else {
                // viewer start page
                ApplicationPage page =
                    (ApplicationPage) cycle_.getPage(Login.VIEWER_START_PAGE);
                cycle_.activate(page);
            }
        } else {
            // show error at page level
            addErrorMessage(validationFailure);
        }
    }
    
    /**
     * Returns a URL that can be used to send credentials for this site.
     * 
     * @return URL for the send credentials page
     */
    public String getSendCredentialsUrl() {
        IRequestCycle aRequestCycle = getPage().getRequestCycle();
        return PXRequestCycleUtility.getPageUrl(aRequestCycle,
                                                SEND_CREDENTIALS_PAGE_NAME);
    }
    
    /**
     * Detaches this object from its Visit by clearing out references.
     */
    public void detach() {
        _username = null;
        _password = null;
        
        _formPageMixin.detach();
        
        super.detach();
    }
}
