package org.torvaria.pxapplication.pages;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXApplicationConstants;

/**
 * "About" panel for various version data.
 */
public class AboutPanel extends ApplicationPage {
    private static final Log LOG = LogFactory.getLog(AboutPanel.class);
    
    /**
     * Tapestry method called after initialization and before subcomponent
     * rendering.  Skips the configuration and access checks of
     * ApplicationPage, so the panel is always viewable.
     * 
     * @param cycle_ The request cycle for rendering the page
     */
    public void validate(IRequestCycle cycle_) {
        super.superValidate(cycle_);
    }
    
    /**
     * Returns a string with the website URL location for the site.
     * 
     * @return Website URL string
     */
    public String getWebsiteUrl() {
        return PXApplicationConstants.getDistributionUrl();
    }
    
    /**
     * Returns a string with the version of the distribution.
     * 
     * @return Version string
     */
    public String getVersionString() {
        return PXApplicationConstants.getDistributionVersionString();
    }
    
    /**
     * Returns a string with the version date for the distribution.
     * 
     * @return Date string
     */
    public String getDateString() {
        return PXApplicationConstants.getDistributionVersionDate();
    }
    
    /**
     * Returns a string with the contact information for Torvaria.
     * 
     * @return Contact string
     */
    public String getContactString() {
        return PXApplicationConstants.getDistributionContact();
    }
    
    /**
     * Returns a "mailto" URL string for contacting Torvaria.
     * 
     * @return "mailto" URL string, or null if there is no contact string
     */
    public String getMailtoUrl() {
        String mailtoUrl = null;
        String aContactString = getContactString();
        if (aContactString != null) {
            mailtoUrl = "mailto:" + aContactString;
        }
        return mailtoUrl;
    }
}
