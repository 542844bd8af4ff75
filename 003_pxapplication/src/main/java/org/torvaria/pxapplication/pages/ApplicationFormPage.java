package org.torvaria.pxapplication.pages;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.valid.ValidationDelegate;

/**
 * Interface for Torvaria pages that have form entry validation requirements.
 * 
 */
public interface ApplicationFormPage {
    
    /**
     * Returns the validation delegate for this page, causing it to be created
     * if it does not already exist.
     * 
     * @return This page's validation delegate
     */
    public ValidationDelegate getValidationDelegate();
    
    /**
     * Validates the form entry values on this page.  If the page has a
     * validation delegate and the delegate has recorded any errors, the
     * returned value will be the first error message.  If there are no
     * validation errors, but there are additional validations performed on
     * subclasses, an error message should be returned here.
     *
     * @param cycle_ Request cycle for the validation
     *
     * @return A recorded validation error message, or null
     */
    public String validateFormValues(IRequestCycle cycle_);
    
    /**
     * Detaches this object from its Visit by clearing out references.
     */
    public void detach();
}
