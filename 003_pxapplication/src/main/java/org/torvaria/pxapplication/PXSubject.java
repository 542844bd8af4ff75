package org.torvaria.pxapplication;

import java.io.Serializable;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * What the composer works on: an area of the application, a folder, album or photo of the photo
 * area, or a contact; with the pages that show it, the first one by default.
 */
public class PXSubject implements Serializable
{
    private static final Log LOG = LogFactory.getLog(PXSubject.class);

    private static final String[] ALBUM_PAGES = {"Lightbox", "AlbumAttributesEditor", "AlbumSharingEditor", "AlbumInvitor"};
    private static final String[] PHOTO_PAGES = {"PhotoInfoEditor", "AlbumPageEditor"};

    public static final PXSubject PHOTO_AREA = new PXSubject("Photos", ALBUM_PAGES, null);
    public static final PXSubject CONTACTS_AREA = new PXSubject("Contacts", new String[] {"IndividualListEditor", "GroupListEditor"}, null);
    public static final PXSubject SHARING_AREA = new PXSubject("Sharing", new String[] {"Sharing"}, null);
    public static final PXSubject BASIC_CONFIGURATION_SUBJECT = new PXSubject("Configuration", new String[] {"BasicConfiguration", "AdvancedConfiguration"}, null);
    public static final PXSubject LOGOUT_AREA = new PXSubject("Logout", new String[] {"Logout"}, null);

    /** the areas in the order the navigation shows them */
    public static final PXSubject[] AREAS = {PHOTO_AREA, CONTACTS_AREA, SHARING_AREA, BASIC_CONFIGURATION_SUBJECT, LOGOUT_AREA};

    private String _area;
    private String[] _pageNames;
    private String _name;

    protected PXSubject(String area_, String[] pageNames_, String name_)
    {
        _area = area_;
        _pageNames = pageNames_;
        _name = name_;
    }

    /**
     * A folder or album of the photo area, or with isPhoto a photo.
     */
    static PXSubject forPath(String path_, boolean isPhoto_)
    {
        return new PXSubject(PHOTO_AREA.getArea(), isPhoto_ ? PHOTO_PAGES : ALBUM_PAGES, path_);
    }

    public String getArea()
    {
        return _area;
    }

    public String[] getPageNames()
    {
        return _pageNames;
    }

    public boolean hasPage(String pageName_)
    {
        return ArrayUtils.contains(_pageNames, pageName_);
    }

    /**
     * The path of a photo-area subject or the name of a contact; null for an area.
     */
    public String getName()
    {
        return _name;
    }

    public String toString()
    {
        return _area + ((_name == null) ? "" : ":" + _name);
    }

    /**
     * A person among the composer's contacts, found again by name.
     */
    public static class IndividualContactSubject extends PXSubject
    {
        public IndividualContactSubject(String name_)
        {
            super(CONTACTS_AREA.getArea(), new String[] {"IndividualInfoEditor", "Memberships", "IdentityShares"}, name_);
        }
    }

    /**
     * A group among the composer's contacts, found again by name.
     */
    public static class GroupContactSubject extends PXSubject
    {
        public GroupContactSubject(String name_)
        {
            super(CONTACTS_AREA.getArea(), new String[] {"GroupInfoEditor", "Memberships", "IdentityShares"}, name_);
        }
    }
}
