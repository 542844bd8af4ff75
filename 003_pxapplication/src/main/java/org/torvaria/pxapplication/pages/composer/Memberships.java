/*
 * Lists the groups the current contact belongs to, one row per group with alternating row styles,
 * and lets the user open a group. The row set is read lazily from the contact and cached. Both
 * pageBeginRender and detach drop that cache and the current row, so each render reads the groups
 * again. selectRow passes the row the template last set to the navigator.
 */
package org.torvaria.pxapplication.pages.composer;

import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.bean.EvenOdd;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.torvaria.pxapplication.PXNavigator;
import org.torvaria.pxmodel.PXGroup;
import org.torvaria.pxmodel.PXIdentity;

public class Memberships extends ContactComposerPage
  implements PageRenderListener {

    private static final Log LOG
      = LogFactory.getLog(Memberships.class);
    /**
     * Name of the page bean that alternates row styles; resetEvenOdd looks it up.
     */
    private static final String EVENODD_BEAN_NAME = "rowClass";

    // Attributes
    private String _targetPath;
    private Set _rows;
    private PXGroup _row;


    // ========================================
    // PageRenderListener methods

    public void pageBeginRender (PageEvent event) {
        // Resetting the bean means every render starts its rows on the even style.
        resetEvenOdd();
        _targetPath = null;
        _rows = null;
        _row = null;
    }


    // ========================================
    // Public methods

    public boolean getHasMemberships () {
        boolean hasMemberships = false;
        Set someRows = getRows();
        // A null set (no contact) and an empty set both count as no memberships.
        if (someRows != null && someRows.size() > 0) {
            hasMemberships = true;
        }
        return hasMemberships;
    }

    // Row accessor
    public Set getRows () {
        if (_rows == null) {
            PXIdentity aContact = getContact();
            // With no contact the cache stays null, so the next call tries again.
            if (aContact != null) {
                _rows = aContact.getGroups();
            }
        }
        return _rows;
    }

    // The current row
    public PXGroup getRow () {
        return _row;
    }
    public void setRow (PXGroup row) {
        _row = row;
    }


    // ========================================
    // Public methods for UI actions

    public void selectRow (IRequestCycle cycle) {
        LOG.debug("selecting _row: " + _row);
        // With no current row the action does nothing.
        if (_row != null) {
            PXNavigator navigator = getNavigator();
            navigator.selectSubject(_row, cycle);
        }
    }


    // ========================================
    // Private methods

    // Reset even/odd bean property
    private void resetEvenOdd () {
        EvenOdd aBean = (EvenOdd)getBeans().getBean(EVENODD_BEAN_NAME);
        if (aBean != null) {
            // A missing bean is skipped.
            aBean.setEven(true);
        }
    }


    // ========================================
    // Overrides from base class

    public void detach () {
        // Clears the same fields as pageBeginRender, so no row data is kept after the request.
        _targetPath = null;
        _rows = null;
        _row = null;
        super.detach();
    }


}
