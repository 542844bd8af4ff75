/*
 * Form page for the basic setup of the application: the administrator account's username,
 * password, display name, email address and image root, plus the SMTP settings held in the shared
 * application configuration. Each getter loads its value on first read from the admin account or
 * the configuration and caches it in a field, and the form's setters overwrite those fields.
 * submitForm validates, writes the fields back, saves the account, refreshes the visit's account
 * and posts a change notification. validate limits access while the application is still
 * unconfigured, and detach clears every cached value between requests.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.PageRedirectException;
import org.apache.tapestry.valid.IValidator;
import org.apache.tapestry.valid.ValidField;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationConfiguration;
import org.torvaria.pxapplication.PXApplicationVisit;
import org.torvaria.pxapplication.pages.Message;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxmodel.PXConfigurationAttribute;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXUserAccount;
import org.torvaria.pxtapestry.PXRequestContextUtility;

public class BasicConfiguration extends ApplicationComposerFormPage
{
  private static final Log LOG = LogFactory.getLog(BasicConfiguration.class);

  /**
   * Notification name posted after a successful save so that listeners can reload the basic
   * configuration.
   */
  public static final String DID_CHANGE_NOTIFICATION_NAME = "configuration.basic.did.change";
  /**
   * Placeholder shown in place of an existing password; submitForm treats this exact value as
   * "unchanged".
   */
  private static final String DUMMY_PASSWORD = "______";
  private static final String SAVE_SUCCESS_MESSAGE_KEY = "save-success-message";
  private static final String SMTP_AUTHENTICATION_REQUIRES_MESSAGE_KEY = "smtp-authentication-requires-message";

  private String _imageRoot;
  private String _userName;
  private String _password;

  private String _personName;
  private String _emailAddress;

  private String _smtpHost;
  private Boolean _smtpAuthenticate;
  private String _smtpUsername;
  private String _smtpPassword;

  private PXUserAccount _adminAccount;
  private PXApplicationConfiguration _applicationConfiguration;

  /**
   * Runs the field's bound validator on its current value, converted to a String, and treats any
   * exception from toObject as invalid. A null field counts as invalid.
   */
  private static boolean fieldIsValid(ValidField field)
  {
    boolean fieldIsValid = false;
    if(field != null) {
      Object aValue =  field.getValue();
      IBinding aValidatorBinding = field.getBinding("validator");
      IValidator aValidator = (IValidator)aValidatorBinding.getObject();
      try {
        if(aValue != null) {
          aValue = aValue.toString();
        }
        aValidator.toObject(field, (String)aValue);
        fieldIsValid = true;
      }
      catch(Exception anException) {
        LOG.debug(anException.getMessage());
      }
    }
    return fieldIsValid;
  }

  /**
   * Stops at the first ValidField whose validator rejects its value. Components that are not
   * ValidFields are ignored, and a null or empty component map counts as valid.
   */
  public boolean formIsValid()
  {
    boolean formIsValid = true;

    Map aComponentMap = getComponents();
    if((aComponentMap != null) && (aComponentMap.size() > 0)) {
      Iterator aComponentIterator = aComponentMap.values().iterator();
      while(aComponentIterator.hasNext()) {
        IComponent aComponent = (IComponent)aComponentIterator.next();
        if((aComponent instanceof ValidField) &&  ! fieldIsValid((ValidField)aComponent)) {
          formIsValid = false;
          break;
        }
      }
    }

    return formIsValid;
  }

  /**
   * Menus stay disabled while any field on the form fails its validator.
   */
  public boolean getMenusDisabled()
  {
    return ! formIsValid();
  }

  /**
   * Returns null when the form is acceptable, otherwise a message to show. The SMTP check runs
   * only after the superclass reports no failure, so the superclass message wins.
   */
  public String validateFormValues(IRequestCycle cycle) {
    String validateFormValues = super.validateFormValues(cycle);

    if(validateFormValues == null) {
      if(_smtpAuthenticate != null && _smtpAuthenticate.booleanValue()) {
        // With authentication on, a username or password that is null or only whitespace is
        // rejected; for example "  " trims to length 0.
        if(_smtpUsername == null || _smtpUsername.trim().length() == 0 ||
           _smtpPassword == null || _smtpPassword.trim().length() == 0) {
          validateFormValues = getMessage(SMTP_AUTHENTICATION_REQUIRES_MESSAGE_KEY);
        }
      }
    }

    return validateFormValues;
  }

  public PXUserAccount getAdminAccount()
  {
    if(_adminAccount == null) {
      _adminAccount = PXUserAccount.getAdminAccount();
    }
    return _adminAccount;
  }

  public PXApplicationConfiguration getApplicationConfiguration()
  {
    if(_applicationConfiguration == null) {
      _applicationConfiguration = PXApplication.getApplication().getConfiguration();
    }
    return _applicationConfiguration;
  }

  public String getImageRoot()
  {
    if(_imageRoot == null) {
      _imageRoot = (String)getAdminAccount().getConfiguration(PXConfigurationAttribute.IMAGE_ROOT);
    }
    return _imageRoot;
  }

  public void setImageRoot(String imageRoot)
  {
    _imageRoot = imageRoot;
  }

  public String getUsername()
  {
    if(_userName == null) {
      _userName = getAdminAccount().getUsername();
    }
    return _userName;
  }

  public void setUsername(String username)
  {
    _userName = username;
  }

  /**
   * The real password is never placed in the form: an account with a password shows the
   * placeholder, and an account without one shows null.
   */
  public String getPassword()
  {
    if(_password == null) {
      String aPassword = getAdminAccount().getPassword();
      if(aPassword != null) {
        _password = DUMMY_PASSWORD;
      }
    }
    return _password;
  }

  public void setPassword(String password)
  {
    _password = password;
  }

  public String getEmailAddress()
  {
    if(_emailAddress == null) {
      PXUserAccount anAdminAccount = getAdminAccount();
      if(anAdminAccount != null) {
        _emailAddress = anAdminAccount.getPerson().getPrimaryAddressString();
      }
    }
    return _emailAddress;
  }

  public void setEmailAddress(String emailAddress)
  {
    _emailAddress = emailAddress;
  }

  public String getPersonName()
  {
    if(_personName == null) {
      PXUserAccount anAdminAccount = getAdminAccount();
      if(anAdminAccount != null) {
        _personName = anAdminAccount.getPerson().getName();
      }
    }
    return _personName;
  }

  public void setPersonName(String personName)
  {
    _personName = personName;
  }

  public String getSmtpHost()
  {
    if(_smtpHost == null) {
      _smtpHost = getApplicationConfiguration().getSmtpHost();
    }
    return _smtpHost;
  }

  public void setSmtpHost(String smtpHost)
  {
    _smtpHost = smtpHost;
  }

  public Boolean getSmtpAuthenticate()
  {
    if(_smtpAuthenticate == null) {
      _smtpAuthenticate = getApplicationConfiguration().getSmtpAuth();
    }
    return _smtpAuthenticate;
  }

  public void setSmtpAuthenticate(Boolean smtpAuthenticate)
  {
    _smtpAuthenticate = smtpAuthenticate;
  }

  public String getSmtpUsername()
  {
    if(_smtpUsername == null) {
      _smtpUsername = getApplicationConfiguration().getSmtpAuthUsername();
    }
    return _smtpUsername;
  }

  public void setSmtpUsername(String smtpUsername)
  {
    _smtpUsername = smtpUsername;
  }

  public String getSmtpPassword()
  {
    if(_smtpPassword == null) {
      _smtpPassword = getApplicationConfiguration().getSmtpAuthPassword();
    }
    return _smtpPassword;
  }

  public void setSmtpPassword(String smtpPassword)
  {
    _smtpPassword = smtpPassword;
  }

  /**
   * Every value is read through the getters, so a field the form never set still holds the stored
   * value and is written back unchanged.
   */
  public void submitForm(IRequestCycle cycle)
  {
    String validationFailure = validateFormValues(cycle);
    if(validationFailure == null) {
      PXUserAccount account = getAdminAccount();
      account.setConfiguration(PXConfigurationAttribute.IMAGE_ROOT, getImageRoot());
      account.setUsername(getUsername());
      String aPassword = getPassword();
      // A new password is set only when the user replaced the placeholder with something else; a
      // typed value equal to the placeholder is ignored.
      if(aPassword != null && ! aPassword.equals(DUMMY_PASSWORD)) {
          account.setPasswordFromClear(aPassword);
      }

      PXPerson aPerson = account.getPerson();
      // Name and email are written only when the account has a person attached.
      if(aPerson != null) {
        aPerson.setName(getPersonName());
        aPerson.setPrimaryAddressString(getEmailAddress());
      }
      PXUserAccount.saveAccount(account);

      // Set up my app configuration
      PXApplicationConfiguration theAppConfig = getApplicationConfiguration();
      theAppConfig.setSmtpHost(_smtpHost);
      theAppConfig.setSmtpAuth(_smtpAuthenticate);
      theAppConfig.setSmtpAuthUsername(_smtpUsername);
      theAppConfig.setSmtpAuthPassword(_smtpPassword);

      // Update the Visit with the saved account
      PXApplicationVisit aVisit = (PXApplicationVisit)getVisit();
      // Gives the session the account just saved, so later pages in this visit see the new values.
      aVisit.setUserAccount(account);

      notifyChangeListeners();

      String aSuccessMessage = getMessage(SAVE_SUCCESS_MESSAGE_KEY);
      addSuccessMessage(aSuccessMessage);
    }
    else{
      addErrorMessage(validationFailure);
    }
  }

  private void notifyChangeListeners()
  {
    SZNotification.Center aCenter = SZNotification.Center.defaultCenter();
    // The notification carries only its name, with null for both other arguments.
    SZNotification aNotification = new SZNotification(DID_CHANGE_NOTIFICATION_NAME, null, null);
    aCenter.postNotification(aNotification);
  }

  /**
   * Once the application is configured, the normal page checks apply. Before that, the page is
   * open only to requests from the LAN or when WAN initialization is enabled.
   */
  public void validate(IRequestCycle cycle)
  {
    PXApplicationConfiguration aConfig = getApplicationConfiguration();
    if(aConfig.isConfigured()) {
      super.validate(cycle);
    }
    else {
      super.superValidate(cycle);
      PXApplication theApplication = (PXApplication)PXApplication.getInstance();
      if(PXRequestContextUtility.isRequestFromLan(cycle.getRequestContext()) ||
	 theApplication.getConfiguration().isWanInitializationEnabled()) {
	  // Go ahead
      }
      else {
	// The Message page is given the selector for the disallowed-initialization text before the
	// redirect, so it renders that message.
	String aRedirectPageName = "Message";
	Message aRedirectPage = (Message)cycle.getPage(aRedirectPageName);
	aRedirectPage.setMessageSelector(Message.WAN_INITIALIZATION_DISALLOWED_MESSAGE);
	// Throwing stops this page's processing and sends the request to the Message page instead.
	throw new PageRedirectException(null, this, null, aRedirectPageName);
      }
    }
  }

  /**
   * Clears every cached value so the next request reloads it from the account and configuration
   * instead of reusing this request's edits.
   */
  public void detach() {
    _adminAccount = null;
    _applicationConfiguration = null;
    _imageRoot = null;
    _userName = null;
    _password = null;
    _emailAddress = null;
    _personName = null;
    _smtpHost = null;
    _smtpAuthenticate = null;
    _smtpUsername = null;
    _smtpPassword = null;
    super.detach();
  }
}
