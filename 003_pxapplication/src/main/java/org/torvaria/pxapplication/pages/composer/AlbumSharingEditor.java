package org.torvaria.pxapplication.pages.composer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.bean.EvenOdd;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.classes.ShareMethodSelectionModel;
import org.torvaria.pxfoundation.PXStringUtility;
import org.torvaria.pxmodel.PXAlbumContent;
import org.torvaria.pxmodel.PXAlbumFace;
import org.torvaria.pxmodel.PXGroup;
import org.torvaria.pxmodel.PXIdentity;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxtapestry.PXMultipleSelectionModel;
import org.torvaria.pxtapestry.PXMultipleSelectionSource;

/**
 * Class to handle the UI for sharing albums with other individuals.
 * Shows the album's share method and the list of identities it is shared with.
 * The ContactSelector popup sets the _contactsString field, which is used to
 * call setSharesFromContactNames() when the form is submitted by contact selection.
 * @see ContactSelector
 * @see PXAlbumFace
 **/
public class AlbumSharingEditor extends EditorComposerPage 
                                implements PXMultipleSelectionSource, PageRenderListener {

    private static final Log LOG = LogFactory.getLog(AlbumSharingEditor.class);

    //the unique method name for submission from multiple selection popup window
    private static final String SELECTION_CALLBACK_NAME = "selectContacts";

    //the string used to parse-out contact names
    private static final String CONTACTS_STRING_SEPARATOR = ",";

    //bean name for the even/odd row class
    private static final String EVENODD_BEAN_NAME = "rowClass";

    //values of the _submitMethod property, telling how the form was submitted

    //method for submitting with the save button
    private static final String SAVE_BUTTON_SUBMIT_METHOD = "saveButton";

    //method for submitting with the method selection popup
    private static final String METHOD_SELECTION_SUBMIT_METHOD = "methodSelection";

    //method for submitting with the contact selection popup
    private static final String CONTACT_SELECTION_SUBMIT_METHOD = "contactSelection";

    //asset names of the row type icons
    private static final String PERSON_ICON_ASSET_NAME = "personIcon";
    private static final String GROUP_ICON_ASSET_NAME = "groupIcon";

    //the message to display after the user clicks the album's Save button
    private static final String SUCCESS_MESSAGE_KEY = "save-success-message";

    //page fields
    private PXPerson _user;
    private String _submitMethod;
    private List _rows;
    private PXIdentity _row;
    private PXAlbumFace _album;
    private String _contactsString;
    private IPropertySelectionModel _shareMethodModel;

    /**
     * Resets _rowClass's even-odd state to even, prior to rendering
     **/
    public void pageBeginRender(PageEvent event_) {
        // Each render starts the share table on an even row. Otherwise the row striping would
        // carry over from the previous render.
        this.resetEvenOdd();
    }

    /**
     * Gets the value of the submit method string,
     * to indicate how the form has been submitted.
     **/
    public String getSubmitMethod() {
        return _submitMethod;
    }

    /**
     * Sets the value of the submit method string,
     * to indicate how the form has been submitted.
     **/
    public void setSubmitMethod(String submitMethod) {
        _submitMethod = submitMethod;
    }

    /**
     * Gets the model for the select box of share method choices
     **/        
    public IPropertySelectionModel getShareMethodModel() {
        if (_shareMethodModel == null) {
            _shareMethodModel = ShareMethodSelectionModel.createModel(this.getLocale());
        }
        return _shareMethodModel;
    }

    /**
     * Gets a Boolean value to indicate whether the album's
     * share method is set to "list", to enable the share table UI items if so
     **/        
    public Boolean getShowShares() {
        Boolean showShares = Boolean.FALSE;
        PXAlbumContent anAlbum = this.getAlbumContent();
        if (anAlbum != null) {
            String aShareMethod = anAlbum.getShareMethod();
            // Unlike the private check in AlbumInvitor, this match is case-sensitive and takes
            // only "list" exactly.
            if ((aShareMethod != null) && (aShareMethod.equals("list"))) {
                showShares = Boolean.TRUE;
            }
        }
        return showShares;
    }

    /**
     * Gets the PXAlbumFace for the current album
     **/
    public PXAlbumFace getAlbum() {
        // The face is looked up by the album's absolute path and cached until detach. It stays
        // null when there is no album content.
        if (_album == null) {
            PXAlbumContent anAlbumContent = this.getAlbumContent();
            if (anAlbumContent != null) {
                String anAbsolutePath = anAlbumContent.getAlbumPath().getAbsolutePath();
                _album = PXAlbumFace.getFaceForPath(anAbsolutePath);
                LOG.debug("fetched PXAlbumFace: " + _album);
            }
        }
        return _album;
    }

    /**
     * Gets the list of rows (the album's sharees) for the share table
     **/
    public List getRows() {
        // The list is a copy of the sharee set, so its order follows set iteration and is not
        // sorted. It is empty when the face has no sharees and null when there is no face.
        if (_rows == null) {
            PXAlbumFace anAlbum = this.getAlbum();
            if (anAlbum != null) {
                _rows = new ArrayList();
                HashSet someSharees = anAlbum.getAllSharees();
                if (someSharees != null) {
                    _rows.addAll(someSharees);
                }
            }
        }
        return _rows;
    }

    /**
     * Gets the current row of the screen table object
     **/        
    public PXIdentity getRow() {
        return _row;
    }

    /**
     * Sets the current row of the screen table object
     **/        
    public void setRow(PXIdentity row) {
        _row = row;
    }

    /**
     * Gets the current row's type-icon object, either a person or group icon
     **/        
    public IAsset getRowTypeIcon() {
        // Falls back to the person icon for any row that is not a PXGroup, including a null row.
        IAsset rowTypeIcon = this.getAsset(PERSON_ICON_ASSET_NAME);
        PXIdentity aRow = this.getRow();
        if ((aRow != null) && (aRow instanceof PXGroup)) {
            rowTypeIcon = this.getAsset(GROUP_ICON_ASSET_NAME);
        }
        return rowTypeIcon;
    }

    /**
     * Selects the current row's identity and navigates to its
     * IdentityShares page.
     **/        
    public void selectRow(IRequestCycle cycle_) {
        LOG.debug("selecting _row: " + _row);
        // Does nothing when no row is set.
        if (_row != null) {
            PXNavigator navigator = this.getNavigator();
            navigator.selectSubjectAndPage(_row,"IdentityShares",cycle_);
        }
    }

    /**
     * Gets the URL of the start of the ContactSelector
     * @see ContactSelector
     **/
    public String getContactSelectorUrl() {
        IRequestCycle aCycle = this.getRequestCycle();
        return ContactSelector.getUrlForPage(this.getPageName(),aCycle);
    }

    /**
     * Gets the value of the contactsString property
     * @see ContactSelector
     **/
    public String getContactsString() {
        return _contactsString;
    }

    /**
     * Sets the value of the contactsString property
     * @see ContactSelector
     **/
    public void setContactsString(String contactsString) {
        _contactsString = contactsString;
    }
    
    /**
     * Gets the set of share names from _contactsString, 
     * @see #_contactsString
     * @return Set of String names that corresponds to contacts selected
     **/        
    private Set getShareeNames() {
        // Returns null when there is no contacts string. Names are trimmed, blanks are dropped,
        // and duplicates collapse. For example, " Ann, ,Bob,Ann" gives {"Ann","Bob"}.
        Set shareeNames = null;
        String aContactsString = this.getContactsString();
        if (aContactsString != null) {
            String[] someTokens = 
                PXStringUtility.tokens(aContactsString,CONTACTS_STRING_SEPARATOR);
            if (someTokens != null) {
                shareeNames = new HashSet();
                for (int i = 0; i < someTokens.length; i++) {
                    String aName = StringUtils.trimToNull(someTokens[i]);
                    if (aName != null) {
                        shareeNames.add(aName);
                    }
                }
            }
        }
        return shareeNames;
    }

    /**
     * Gets the current user's contacts as a PXMultipleSelectionModel suitable
     * for binding to the ContactSelector component.
     * Contacts the album is already shared with are selected.
     * @see ContactSelector
     * @see PXMultipleSelectionSource
     * @see PXMultipleSelectionModel
     **/
    public PXMultipleSelectionModel getSelectionModel() {
        PXMultipleSelectionModel selectionModel = null;
        PXPerson aUser = this.getUser();
        if (aUser != null) {
            List someContacts = aUser.getAlphabetizedContacts();            
            if ((someContacts != null) && (someContacts.size() > 0)) {
                selectionModel = new PXMultipleSelectionModel();
                PXAlbumFace anAlbum = this.getAlbum();
                Set someExistingShares = null;
                if (anAlbum != null) {
                    someExistingShares = anAlbum.getAllSharees();
                }
                Iterator aContactIterator = someContacts.iterator();
                while (aContactIterator.hasNext()) {
                    PXIdentity aContact = (PXIdentity)(aContactIterator.next());
                    boolean isSelected = false;
                    // Contacts the album is already shared with start selected. This relies on the
                    // sharee set's contains matching the contact identities.
                    if ((someExistingShares != null) && (someExistingShares.contains(aContact))) {
                        isSelected = true;
                    }
                    selectionModel.addChoice(aContact.getName(),isSelected);
                }
            }
        }
        return selectionModel;
    }

    /**
     * Gets the unique callback function name that will be used with ContactSelector.
     * @see ContactSelector
     * @see PXMultipleSelectionModel
     **/
    public String getCallbackFunctionName() {
         return SELECTION_CALLBACK_NAME;
    }

    /**
     * Submits a form, saving the album content and, when submitted by
     * contact selection, setting the album's shares.
     **/
    public void submitForm(IRequestCycle cycle) {
        String anErrorMessage = null;
        LOG.debug("_contactsString: " + _contactsString);
        LOG.debug("_submitMethod: " + _submitMethod);
        if (anErrorMessage == null) {
            try {
                PXAlbumContent anAlbumContent = this.getAlbumContent();
                // The album content is saved on every kind of submit, including the
                // method-selection popup, and before any shares change.
                if (anAlbumContent != null) {                    
                    //save the album content
                    anAlbumContent.save();
                    //set "sharing" for the face based on the contact names provided
                    if ((_submitMethod != null) && (_submitMethod.equals(CONTACT_SELECTION_SUBMIT_METHOD))) {
                        // Shares are replaced only when the contact popup submitted the form.
                        PXAlbumFace anAlbum = this.getAlbum();
                        PXPerson aSharer = this.getUser();
                        if ((anAlbum != null) && (aSharer != null)) {                            
                            anAlbum.setSharesFromContactNames(this.getShareeNames(),aSharer);
                            // Dropping the cached rows makes the table rebuild from the updated
                            // sharees during this render.
                            _rows = null;
                        }
                    }
                    // Only the Save button shows a success message, so popup-driven submits save
                    // silently.
                    if ((_submitMethod != null) && (_submitMethod.equals(SAVE_BUTTON_SUBMIT_METHOD))) {
                        String successMessage = this.getMessage(SUCCESS_MESSAGE_KEY);
                        this.addSuccessMessage(successMessage);
                    }
                }
            }
            catch (Exception anException) {
                // toString includes the exception class name along with its message.
                anErrorMessage = anException.toString();
            }
        }            
        if (anErrorMessage != null) {
            this.addErrorMessage(anErrorMessage);
        }
    }

    /**
     * Resets the row/even state of the screen object
     **/
    private void resetEvenOdd() {
        EvenOdd aBean = (EvenOdd)(this.getBeans().getBean(EVENODD_BEAN_NAME));
        // Resetting is skipped when the page defines no bean under this name.
        if (aBean != null) {
            aBean.setEven(true);
        }        
    }

    /**
     * Overridden to flush-out the current object fields
     * before calling the super-class's method.
     **/
    public void detach() {
        // The share method model is not cleared here, so it is kept across detach.
        _user = null;
        _submitMethod = null;
        _album = null;
        _contactsString = null;
        _rows = null;
        _row = null;
        super.detach();
    }

}
