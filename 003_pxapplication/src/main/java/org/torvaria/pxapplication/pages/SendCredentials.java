/*
 * Mails login credentials to an email address entered on a form. submitForm validates the form
 * through the mixin, then looks up the viewer account for the address and the admin account. It
 * fills the localized template with the admin's address, the username and the clear password,
 * sends the result with the application mailer, and reports the outcome as page messages. Before
 * rendering, the page shows a disabled notice when the mailer is off. The entered address lives
 * only until detach.
 */
package org.torvaria.pxapplication.pages;

import javax.mail.MessagingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.valid.ValidationDelegate;
import org.torvaria.pxapplication.net.PXApplicationMailer;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxnet.PXMessagingExceptionUtility;

/** Mails the username and password of the viewer <code>PXUserAccount</code> for the entered
* email address to that address. */
public class SendCredentials extends ApplicationPage implements ApplicationFormPage,
  PageRenderListener
{
  //  static logger
  private static final Log LOG = LogFactory.getLog(SendCredentials.class);

  private static final String MAIL_MESSAGE_MIME_TYPE = "text/plain";

  //  local-ized message keys
  private static final String MAIL_MESSAGE_SUBJECT_KEY = "mail-message-subject";
  private static final String MAIL_MESSAGE_TEMPLATE_KEY = "mail-message-template";
  private static final String DISABLED_MESSAGE_KEY = "disabled-message";
  private static final String CREDENTIALS_SENT_MESSAGE_KEY = "credentials-sent-message";
  private static final String CREDENTIALS_NOT_SENT_MESSAGE_KEY = "credentials-not-sent-message";
  private static final String NOT_ENTITLED_MESSAGE_KEY = "not-entitled-message";

  /**
   * Form validation is delegated to this mixin, which is detached together with the page.
   */
  private ApplicationFormPage _formPageMixin = new ApplicationFormPageMixin(this);
  private String _emailAddress;

  // Life cycle methods
  public void pageBeginRender(PageEvent renderEvent)
  {
    // When the mailer reports itself not enabled, the disabled text becomes the page's display
    // message before rendering starts.
    if(getIsDisabled()) {
      String message = getMessage(DISABLED_MESSAGE_KEY);
      setDisplayMessage(message);
    }
  }

  public boolean getIsDisabled()
  { return !PXApplicationMailer.getInstance().isEnabled(); }

  // ApplicationFormPage implementation (delegates to member class)
  public ValidationDelegate getValidationDelegate()
  {
    return _formPageMixin.getValidationDelegate();
  }

  public String validateFormValues(IRequestCycle cycle)
  {
    return _formPageMixin.validateFormValues(cycle);
  }

  public String getEmailAddress()
  { return _emailAddress; }

  public void setEmailAddress(String emailAddress)
  { _emailAddress = emailAddress; }

  // API
  public void submitForm(IRequestCycle cycle)
  {
    String errorMessage = validateFormValues(cycle);

    if(errorMessage == null) {
      try {
        String emailAddress = getEmailAddress();
        PXUserAccount viewerAccount = PXUserAccount.ensureViewerAccount(emailAddress);
        PXUserAccount adminAccount = PXUserAccount.getAdminAccount();

        if(viewerAccount != null && adminAccount != null) {
          // Template placeholders by index: 0 is the admin's primary address, 1 the viewer
          // username, 2 the viewer's clear password.
          String[] substitutions = new String[3];
          substitutions[0] = adminAccount.getPerson().getPrimaryAddressString();
          substitutions[1] = viewerAccount.getUsername();
          substitutions[2] = viewerAccount.getClearPassword();

          String messageText = format(MAIL_MESSAGE_TEMPLATE_KEY, substitutions);
          // If formatting yields null, nothing is sent and neither the sent nor the not-sent
          // message is added.
          if(messageText != null) {
            PXApplicationMailer mailer = PXApplicationMailer.getInstance();
            String toAddressString = emailAddress;
            String senderAddress = adminAccount.getPerson().getPrimaryAddressString();
            String subject = getMessage(MAIL_MESSAGE_SUBJECT_KEY);
            boolean aSent = mailer.send(toAddressString, senderAddress, subject, messageText);

            // A false result is reported as a not-sent error naming the recipient; exceptions
            // raised while sending fall through to the catch below.
            if(aSent) {
              String message = format(CREDENTIALS_SENT_MESSAGE_KEY, toAddressString);
              addSuccessMessage(message);
            } else {
              String message = format(CREDENTIALS_NOT_SENT_MESSAGE_KEY, toAddressString);
              addErrorMessage(message);
            }
          }
        } else {
          // Without either account, no mail is attempted and the not-entitled error naming the
          // entered address is reported.
          errorMessage = format(NOT_ENTITLED_MESSAGE_KEY, emailAddress);
        }
      } catch (Exception e) {
        // Mail failures are turned into user-readable text; any other exception is shown as its
        // toString.
        if(e instanceof MessagingException) {
          errorMessage = PXMessagingExceptionUtility.getUserMessage((MessagingException)e);
        } else {
          errorMessage = e.toString();
        }
      }
    }
    // Validation failures, missing accounts and exceptions are all added here as one error; the
    // not-sent case above adds its own.
    if(errorMessage != null) {
      addErrorMessage(errorMessage);
    }
  }

  public void detach()
  {
    _emailAddress =  null;
    _formPageMixin.detach();
    super.detach();
  }
}
