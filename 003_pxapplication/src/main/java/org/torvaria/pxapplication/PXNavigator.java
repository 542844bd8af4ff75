package org.torvaria.pxapplication;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.PageRedirectException;
import org.torvaria.pxapplication.components.PXPageSelectorDelegate;
import org.torvaria.pxapplication.pages.ApplicationPage;
import org.torvaria.pxfoundation.PXFilePath;
import org.torvaria.pxmodel.PXFileFilters;
import org.torvaria.pxmodel.PXGroup;
import org.torvaria.pxmodel.PXPerson;

/**
 * The composer's place in the application: the current subject and the page showing it, and the
 * folder, album or photo last chosen in the photo area. It offers the subject's pages to the page
 * selector.
 */
public class PXNavigator implements Serializable, PXPageSelectorDelegate
{
    private static final Log LOG = LogFactory.getLog(PXNavigator.class);

    /** key: page name; value: its label in the page selector */
    private static final Map PAGE_LABELS = new HashMap();
    static
    {
        String[] somePagesAndLabels = {
            "Lightbox", "Lightbox", "AlbumAttributesEditor", "Album attributes",
            "AlbumSharingEditor", "Sharing", "AlbumInvitor", "Invitation",
            "PhotoInfoEditor", "Photo info", "AlbumPageEditor", "Album page",
            "IndividualListEditor", "Individuals", "GroupListEditor", "Groups",
            "IndividualInfoEditor", "Contact info", "GroupInfoEditor", "Group info",
            "Memberships", "Memberships", "IdentityShares", "Shared albums",
            "Sharing", "Sharing", "BasicConfiguration", "Basic", "AdvancedConfiguration", "Advanced",
            "Logout", "Logout",
        };
        for (int i = 0; i < somePagesAndLabels.length; i += 2)
        {
            PAGE_LABELS.put(somePagesAndLabels[i], somePagesAndLabels[i + 1]);
        }
    }

    private final PXComposerVisit _visit;
    private PXSubject _currentSubject;
    private String _currentPageName;
    private PXFilePath _pathUnderImageRoot;

    public PXNavigator(PXComposerVisit visit_)
    {
        _visit = visit_;
    }

    /**
     * The current subject; at first the folder, album or photo of the photo area.
     */
    public PXSubject getCurrentSubject()
    {
        if ((_currentSubject == null) && (getPathUnderImageRoot() != null))
        {
            setSubject(getPathUnderImageRoot(), null);
        }
        return _currentSubject;
    }

    public String getCurrentPageName()
    {
        return _currentPageName;
    }

    /**
     * The folder, album or photo of the photo area, absolute; the image root at first.
     */
    public PXFilePath getPathUnderImageRoot()
    {
        if (_pathUnderImageRoot == null)
        {
            _pathUnderImageRoot = PXApplication.getApplication().getConfiguration().getImageRoot();
        }
        return _pathUnderImageRoot;
    }

    /**
     * The current contact's name, or the last element of the current path.
     */
    public String getLastPathElementForCurrentSubject(IRequestCycle cycle_)
    {
        String aName = (getCurrentSubject() == null) ? null : _currentSubject.getName();
        if ((aName != null) && PXSubject.PHOTO_AREA.getArea().equals(_currentSubject.getArea()))
        {
            aName = new PXFilePath(aName).getLastPathElement();
        }
        return aName;
    }

    /**
     * Shows an area: for the photo area its last folder, album or photo.
     */
    public void selectArea(PXSubject area_, IRequestCycle cycle_)
    {
        if (PXSubject.PHOTO_AREA.getArea().equals(area_.getArea()))
        {
            selectSubject(getPathUnderImageRoot(), cycle_);
        }
        else
        {
            selectSubject(area_, cycle_);
        }
    }

    /**
     * Shows a subject (a PXSubject, a PXFilePath of the photo area, a PXPerson or a PXGroup) on the
     * page of the current kind, if it has one, else on its first page.
     */
    public void selectSubject(Object subject_, IRequestCycle cycle_)
    {
        selectSubjectAndPage(subject_, null, cycle_);
    }

    public void selectSubjectAndPage(Object subject_, String pageName_, IRequestCycle cycle_)
    {
        setSubject(subject_, pageName_);
        cycle_.activate(_currentPageName);
    }

    /**
     * From a page's validate: makes the subject current and shows its page with the message, in
     * place of the page being validated.
     */
    public void redirectToSubject(Object subject_, String message_, IRequestCycle cycle_)
    {
        setSubject(subject_, null);
        ApplicationPage aPage = (ApplicationPage)cycle_.getPage(_currentPageName);
        aPage.addWarnMessage(message_);
        throw new PageRedirectException(aPage);
    }

    public String[] getPageLabels(IRequestCycle cycle_)
    {
        String[] somePageNames = (getCurrentSubject() == null) ? new String[0] : _currentSubject.getPageNames();
        String[] someLabels = new String[somePageNames.length];
        for (int i = 0; i < somePageNames.length; i++)
        {
            someLabels[i] = (String)PAGE_LABELS.get(somePageNames[i]);
        }
        return someLabels;
    }

    public String getSelectedPageLabel(IRequestCycle cycle_)
    {
        return (String)PAGE_LABELS.get(_currentPageName);
    }

    public void selectPageLabel(String label_, IRequestCycle cycle_)
    {
        String[] somePageNames = _currentSubject.getPageNames();
        for (int i = 0; i < somePageNames.length; i++)
        {
            if (PAGE_LABELS.get(somePageNames[i]).equals(label_))
            {
                selectSubjectAndPage(_currentSubject, somePageNames[i], cycle_);
            }
        }
    }

    private void setSubject(Object subject_, String pageName_)
    {
        PXSubject aSubject;
        if (subject_ instanceof PXFilePath)
        {
            // The lightbox position belongs to the album it was set in.
            if ((_pathUnderImageRoot == null) || !getFolder(_pathUnderImageRoot).equals(getFolder((PXFilePath)subject_)))
            {
                _visit.setLightboxSelectionIndex(0);
            }
            _pathUnderImageRoot = (PXFilePath)subject_;
            boolean isPhoto = _pathUnderImageRoot.isAcceptedBy(PXFileFilters.getPXImageFileFilter());
            aSubject = PXSubject.forPath(_pathUnderImageRoot.getPath(), isPhoto);
        }
        else if (subject_ instanceof PXPerson)
        {
            aSubject = new PXSubject.IndividualContactSubject(((PXPerson)subject_).getName());
        }
        else if (subject_ instanceof PXGroup)
        {
            aSubject = new PXSubject.GroupContactSubject(((PXGroup)subject_).getName());
        }
        else
        {
            aSubject = (PXSubject)subject_;
        }
        if (pageName_ == null)
        {
            pageName_ = aSubject.hasPage(_currentPageName) ? _currentPageName : aSubject.getPageNames()[0];
        }
        LOG.debug("subject: " + aSubject + " page: " + pageName_);
        _currentSubject = aSubject;
        _currentPageName = pageName_;
    }

    /**
     * A photo's album, else the folder or album itself.
     */
    private static PXFilePath getFolder(PXFilePath path_)
    {
        return path_.isAcceptedBy(PXFileFilters.getPXImageFileFilter()) ? path_.getParent() : path_;
    }
}
