/*
 * Passes form validation and detaching to a mixin bound to this page, so composer pages get the
 * ApplicationFormPage behaviour while still extending ApplicationComposerPage.
 */
package org.torvaria.pxapplication.pages.composer;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.valid.ValidationDelegate;
import org.torvaria.pxapplication.pages.ApplicationFormPage;
import org.torvaria.pxapplication.pages.ApplicationFormPageMixin;

/**
 * Base of the composer's form pages, validated through the page's "validationDelegate" bean.
 */
public abstract class ApplicationComposerFormPage extends ApplicationComposerPage implements ApplicationFormPage
{
  /**
   * One mixin per page instance, given this page when the page is created.
   */
  private ApplicationFormPage _formPageMixin = new ApplicationFormPageMixin(this);

  public ValidationDelegate getValidationDelegate()
  {
    return _formPageMixin.getValidationDelegate();
  }

  public String validateFormValues(IRequestCycle cycle)
  {
    return _formPageMixin.validateFormValues(cycle);
  }

  public void detach()
  {
    // The mixin detaches before the superclass detaches the page itself.
    _formPageMixin.detach();
    super.detach();
  }
}
