/*
 * Offers a choice between logging out and, only when the application runs standalone, shutting
 * down, and carries out the choice when the form is submitted. The option list is built once into
 * a selection model that is kept across requests. The chosen action and the pressed button are set
 * by the form for each request, and the action falls back to logout when none is set. submitForm
 * checks the button first and then the action: cancel returns to the photo area, OK with logout
 * logs out through the engine, and OK with shutdown makes the goodbye page active and then shuts
 * the application down.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IPropertySelectionModel;
import org.torvaria.pxapplication.PXApplication;
import org.torvaria.pxapplication.PXApplicationEngine;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxapplication.PXSubject;
import org.torvaria.pxtapestry.PXEnumeratedSelectionModel;

public class Logout extends ApplicationComposerPage {

    // Constants
    private static final Log LOG
      = LogFactory.getLog(Logout.class);
    /**
     * Button values compared in submitForm; they are public, so the template can use the same
     * strings.
     */
    public static final String OK_BUTTON_VALUE = "ok";
    public static final String CANCEL_BUTTON_VALUE = "cancel";
    /**
     * Option values in the action model, compared against the selected action in submitForm.
     */
    private static final String LOGOUT_OPTION_VALUE = "logout";
    private static final String LOGOUT_LABEL_KEY = "logout-label";
    private static final String SHUTDOWN_OPTION_VALUE = "shutdown";
    private static final String SHUTDOWN_LABEL_KEY = "shutdown-label";
    private static final String GOODBYE_PAGE_NAME = "Goodbye";
    private static final String OK_BUTTON_LABEL_KEY = "ok-label";
    private static final String CANCEL_BUTTON_LABEL_KEY = "cancel-label";

    // Attributes
    private IPropertySelectionModel _actionModel; // Persistent
    /**
     * A null value is read as logout by the getter.
     */
    private String _selectedActionValue; // Transient
    private String _selectedButtonValue; // Transient


    // ========================================
    // Public methods

    // Actions

    public IPropertySelectionModel getActionModel () {
        // Built on the first call and not cleared in detach, so the standalone check runs only
        // once for this page instance.
        if (_actionModel == null) {
            ArrayList actionOptionValues = new ArrayList(2);
            ArrayList actionOptionLabels = new ArrayList(2);
            String logoutLabel = getMessage(LOGOUT_LABEL_KEY);
            actionOptionValues.add(LOGOUT_OPTION_VALUE);
            actionOptionLabels.add(logoutLabel);
            // Shutdown is only offered when running standalone
            if (PXApplication.getApplication().getConfiguration().isStandalone()) {
                String shutdownLabel = getMessage(SHUTDOWN_LABEL_KEY);
                actionOptionValues.add(SHUTDOWN_OPTION_VALUE);
                actionOptionLabels.add(shutdownLabel);
            }
            // Values and labels are added in the same order, so index i of each array describes
            // the same option.
            Object[] optionValues = actionOptionValues.toArray();
            String[] optionLabels = new String[actionOptionLabels.size()];
            optionLabels = (String[])actionOptionLabels.toArray(optionLabels);
            _actionModel =
              new PXEnumeratedSelectionModel(optionLabels, optionValues);
        }
        return _actionModel;
    }
    public String getSelectedActionValue () {
        if (_selectedActionValue == null) {
            // Defaults to logout when the form has not set a value.
            _selectedActionValue = LOGOUT_OPTION_VALUE;
        }
        return _selectedActionValue;
    }
    public void setSelectedActionValue (String value) {
        _selectedActionValue = value;
    }
    public String getSelectedButtonValue () {
        return _selectedButtonValue;
    }
    public void setSelectedButtonValue (String value) {
        _selectedButtonValue = value;
    }
    // ========================================
    // Public methods for UI actions

    // Handle the logout form
    public void submitForm (IRequestCycle cycle) {
        // Grab selections
        String actionValue = getSelectedActionValue();
        String buttonValue = getSelectedButtonValue();
        // Do something
        if (actionValue != null && buttonValue != null) {
            if (buttonValue.equals(CANCEL_BUTTON_VALUE)) {
                cancel(cycle);
            } else if (buttonValue.equals(OK_BUTTON_VALUE) &&
                       actionValue.equals(LOGOUT_OPTION_VALUE)) {
                // Do logout
                logout(cycle);
            } else if (buttonValue.equals(OK_BUTTON_VALUE) &&
                       actionValue.equals(SHUTDOWN_OPTION_VALUE)) {
                // Activate Goodbye page
                cycle.activate(GOODBYE_PAGE_NAME);
                // Do shutdown
                PXApplication.getApplication().shutdown(cycle);
            }
        }
    }


    // ========================================
    // Overrides from base class

    public void detach () {
        // Clear attributes
        _selectedActionValue = null;
        // Only the per-request selections are cleared, and the action model is kept.
        _selectedButtonValue = null;
        super.detach();
    }


    // ========================================
    // Private methods

    private void cancel (IRequestCycle cycle) {
        PXNavigator navigator = getNavigator();
        // Cancelling returns the user to the photo area instead of logging out.
        navigator.selectArea(PXSubject.PHOTO_AREA, cycle);
    }

    // Do logout
    private void logout (IRequestCycle cycle) {
        // The engine is cast to the application's engine type to reach its logout method.
        PXApplicationEngine anEngine = (PXApplicationEngine)cycle.getEngine();
        anEngine.logout(cycle);
    }

}
