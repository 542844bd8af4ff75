package org.torvaria.pxapplication.pages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRender;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.valid.RenderString;
import org.apache.tapestry.valid.ValidationDelegate;

/**
 * Mixin class for Torvaria pages that have form entry validation requirements.
 * 
 * <p>
 * A major limitation of this class is that it can't be used to implement
 * multiple "ApplicationFormPage" mixins in a single page, because of the
 * bean name issue.
 * 
 */
public class ApplicationFormPageMixin implements ApplicationFormPage {
    
    private static final Log LOG =
        LogFactory.getLog(ApplicationFormPageMixin.class);
    
    private static final String VALIDATION_DELEGATE_BEAN_NAME =
        "validationDelegate";
    
    // the page associated with this mixin object
    private ApplicationPage _page;
    
    // cached validation object for form entries
    private ValidationDelegate _validationDelegate;
    
    /**
     * Creates a mixin object for the specified page.
     * 
     * @param page_ Page being mixed in
     */
    public ApplicationFormPageMixin(ApplicationPage page_) {
        _page = page_;
    }
    
    /* (non-Javadoc)
     * @see org.torvaria.pxapplication.pages.ApplicationFormPage#getValidationDelegate()
     */
    public ValidationDelegate getValidationDelegate() {
        if (_validationDelegate == null) {
            // get a fresh validation delegate from the page bean
            _validationDelegate = (ValidationDelegate)
                _page.getBeans().getBean(VALIDATION_DELEGATE_BEAN_NAME);
            if (_validationDelegate == null) {
                LOG.warn("couldn't find bean named: " +
                         VALIDATION_DELEGATE_BEAN_NAME);
            }
        }
        
        return _validationDelegate;
    }

    /* (non-Javadoc)
     * @see org.torvaria.pxapplication.pages.ApplicationFormPage#validateFormValues(org.apache.tapestry.IRequestCycle)
     */
    public String validateFormValues(IRequestCycle cycle_) {
        String result = null;
        
        ValidationDelegate aValidationDelegate = getValidationDelegate();
        
        if (aValidationDelegate != null) {
            // see if the validation delegate has recorded any errors
            IRender anError = aValidationDelegate.getFirstError();
            if (anError instanceof RenderString) {
                // get the raw text of the error message
                RenderString renderString = (RenderString) anError;
                result = renderString.getString();
            }
        }
        
        return result;
    }
    
    /* (non-Javadoc)
     * @see org.torvaria.pxapplication.pages.ApplicationFormPage#detach()
     */
    public void detach() {
        _validationDelegate = null;
    }
}
