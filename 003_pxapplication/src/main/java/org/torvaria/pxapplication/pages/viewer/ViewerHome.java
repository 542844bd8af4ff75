/*
 * Backs a page that shows the visitor's home albums grouped by start year, with a title, a login
 * or logout choice and a four-column grid per year. The visit supplies login state, username and
 * the album list, and getYearAlbumMap groups that list once per request. getYears, getHasNoAlbums
 * and getCurrentYearAlbums all read from that map. A caller picks a year with setYear before
 * reading that year's albums and row count, and picks an album with setAlbum before reading its id
 * or thumbnail. detach drops every cached value except the date format and closes the last
 * thumbnail handed out.
 */
package org.torvaria.pxapplication.pages.viewer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.comparators.ComparableComparator;
import org.apache.commons.collections.comparators.ReverseComparator;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.IExternalPage;
import org.apache.tapestry.IRequestCycle;
import org.torvaria.pxapplication.PXApplicationConstants;
import org.torvaria.pxapplication.PXApplicationEngine;
import org.torvaria.pxapplication.PXApplicationVisit;
import org.torvaria.pxapplication.pages.ApplicationPage;
import org.torvaria.pxfoundation.PXKeyValueUtility;
import org.torvaria.pximage.PXImage;
import org.torvaria.pxmodel.PXAlbum;
import org.torvaria.pxmodel.PXPerson;
import org.torvaria.pxmodel.PXUserAccount;

public class ViewerHome extends ApplicationPage implements IExternalPage
{
    private static final Log LOG = LogFactory.getLog(ViewerHome.class);

    public static final String PAGE_NAME = "Home";
    private static final String PUBLIC_ALBUMS_MESSAGE_KEY = "public-albums";
    private static final String BY_MESSAGE_KEY = "by";
    private static final String ALBUMS_FOR_MESSAGE_KEY = "albums-for-you";
    private static final String FROM_MESSAGE_KEY = "from";
    private static final String DATE_FORMAT_PATTERN_KEY = "date-format-pattern";
    private static final int NUM_GRID_COLUMNS = 4;

    /**
     * Built on first use from the localized pattern and kept for the page's lifetime, since detach
     * does not clear it.
     */
    private DateFormat _dateFormat;
    /**
     * Null means not yet worked out for this request; getIsAnonymous fills it and detach resets
     * it.
     */
    private Boolean _isAnonymous;
    private Map _yearAlbumMap;
    private List _years;
    private Integer _year;
    private List _currentYearAlbums;
    private PXAlbum _album;
    /**
     * Thumbnail returned by the last getAlbumThumbnail call, kept so it can be closed on the next
     * call or in detach.
     */
    private PXImage _previousThumbnail;

    /** Creates a new instance of ViewerHome */
    public ViewerHome()
    {
    }

    public void activateExternalPage(Object[] parameters, IRequestCycle cycle)
    {
    }

    public DateFormat getAlbumDateFormat()
    {
        if (_dateFormat == null)
        {
            String dateFormatPattern = getMessage(DATE_FORMAT_PATTERN_KEY);
            _dateFormat = new SimpleDateFormat(dateFormatPattern);
        }
        return _dateFormat;
    }

    public Boolean getIsAnonymous()
    {
        // With no visit the visitor counts as anonymous, because TRUE is set before the visit is
        // looked at.
        if (_isAnonymous == null)
        {
            _isAnonymous = Boolean.TRUE;
                PXApplicationVisit aVisit = (PXApplicationVisit)getVisit();
                if (aVisit != null)
                {
                    _isAnonymous = new Boolean(!aVisit.getVisitorIsLoggedIn());
                }
        }
        return _isAnonymous;
    }

    public String getOwnerName()
    {
        String ownerName = null;
        // The name shown in the title comes from the admin account's person; a blank or
        // whitespace-only name becomes null through trimToNull, so the title then has no owner
        // suffix.
        PXUserAccount anAccount = PXUserAccount.getAdminAccount();
        if (anAccount != null)
        {
            PXPerson aPerson = anAccount.getPerson();
            if (aPerson != null)
            {
                ownerName = StringUtils.trimToNull(aPerson.getName());
            }
        }
        return ownerName;
    }

    public String getTitle()
    {
        String title = null;
        Boolean anIsAnonymous = getIsAnonymous();
        // Unboxing here cannot meet null, since getIsAnonymous always sets a value before
        // returning. Anonymous visitors get the public-albums message, logged-in visitors the
        // albums-for-you message.
        if (anIsAnonymous)
        {
            StringBuffer aBuffer = new StringBuffer();
            String publicAlbumsString = getMessage(PUBLIC_ALBUMS_MESSAGE_KEY);
            aBuffer.append(publicAlbumsString);
            String anOwnerName = getOwnerName();
            if (anOwnerName != null)
            {
                String byString = getMessage(BY_MESSAGE_KEY);
                // With an owner name the title becomes the base message, a space, the by message,
                // a space and the name, for example "public albums" + " by " + name.
                aBuffer.append(" " + byString + " " + anOwnerName);
            }
            title = aBuffer.toString();
        }
        else
        {
            StringBuffer aBuffer = new StringBuffer();
            String albumsForString = getMessage(ALBUMS_FOR_MESSAGE_KEY);
            aBuffer.append(albumsForString);
            String anOwnerName = getOwnerName();
            if (anOwnerName != null)
            {
                String fromString = getMessage(FROM_MESSAGE_KEY);
                aBuffer.append(" " + fromString + " " + anOwnerName);
            }
            title = aBuffer.toString();
        }
        return title;
    }

    public boolean getShowLoginLink()
    {
        boolean showLoginLink = false;
        PXApplicationVisit aVisit = (PXApplicationVisit)getVisit();
        // Unlike getIsAnonymous, a missing visit gives false here, so no login link is shown
        // without a visit.
        if ((aVisit != null) && !aVisit.getVisitorIsLoggedIn())
        {
            showLoginLink = true;
        }
        return showLoginLink;
    }

    public String getViewerName()
    {
        String viewerName = null;
        PXApplicationVisit aVisit = (PXApplicationVisit)getVisit();
        if (aVisit != null)
        {
            viewerName = aVisit.getUsername();
        }
        return viewerName;
    }

    public boolean getHasNoAlbums()
    {
        boolean hasNoAlbums = false;
        Map anAlbumMap = getYearAlbumMap();
        // True when there is no visit, no home album list, or an empty one.
        if ( (anAlbumMap == null) || anAlbumMap.isEmpty() )
        {
            hasNoAlbums = true;
        }
        return hasNoAlbums;
    }

    public List getYears()
    {
        if (_years == null)
        {
            Map anAlbumMap = getYearAlbumMap();
            if ( (anAlbumMap != null) && !anAlbumMap.isEmpty() )
            {
                // The list keeps the map's key order; the grouping call gets a reversed
                // natural-order comparator for the years.
                _years = new ArrayList(anAlbumMap.keySet());
            }
        }

        return _years;
    }

    public Integer getYear() { return _year; }

    public void setYear(Integer year)
    {
        // Clearing the cached list makes the next getCurrentYearAlbums call load the albums of the
        // new year.
        _year = year;
        _currentYearAlbums = null;
    }

    public List getCurrentYearAlbums()
    {
        // Stays null when no year is set or the year has no entry, and is then looked up again on
        // the next call.
        if ((_currentYearAlbums == null) && (_year != null) )
        {
            Map anAlbumMap = getYearAlbumMap();
            if (anAlbumMap != null)
            {
                Collection anAlbumSet = (Collection)anAlbumMap.get(_year);
                if (anAlbumSet != null)
                {
                    _currentYearAlbums = new ArrayList(anAlbumSet);
                }
            }
        }
        return _currentYearAlbums;
    }

    public int getCurrentYearNumColumns()
    {
        return NUM_GRID_COLUMNS;
    }

    public int getCurrentYearNumRows()
    {
        int numRows = 0;
        List someAlbums = getCurrentYearAlbums();
        if ((someAlbums != null) && (someAlbums.size() > 0))
        {
            int anAlbumCount = someAlbums.size();
            // Rounds up to whole rows: 9 albums give 9/4 = 2 with remainder 1, so 3 rows; 8 albums
            // give exactly 2.
            numRows = anAlbumCount/NUM_GRID_COLUMNS;
            if ( (anAlbumCount % NUM_GRID_COLUMNS) > 0 ) { ++numRows; }
        }
        return numRows;
    }

    public PXAlbum getAlbum() { return _album; }
    public void setAlbum(PXAlbum album) { _album = album; }

    public String getCurrentAlbumId()
    {
        String albumId = null;
        if (_album != null) { albumId = _album.getId(); }
        return albumId;
    }

    public PXImage getAlbumThumbnail()
    {
        PXImage thumbnail = null;
        if (_album != null)
        {
            // Each call closes the thumbnail from the call before, so a caller must be done with
            // one thumbnail before asking for the next; two calls for the same album close the
            // first result.
            thumbnail = _album.getCoverThumbnail(PXApplicationConstants.HOME_THUMBNAIL_SIZE);
            // release the thumbnail handed out for the previous album
            if (_previousThumbnail != null) { _previousThumbnail.close(); }
            _previousThumbnail = thumbnail;
        }
        return thumbnail;
    }

    public int getPageImageSize()
    {
        return -1;
    }

    public void logout(IRequestCycle cycle)
    {
        // The engine of the cycle must be a PXApplicationEngine, or the cast throws
        // ClassCastException.
        PXApplicationEngine anEngine = (PXApplicationEngine)cycle.getEngine();
        anEngine.logout(cycle);
    }

    private Map getYearAlbumMap()
    {
        if (_yearAlbumMap == null)
        {
            PXApplicationVisit aVisit = (PXApplicationVisit)getVisit();
            if (aVisit != null)
            {
                List someHomeAlbums = aVisit.getHomeAlbums();
                if (someHomeAlbums != null)
                {
                    // Albums are grouped by their "startYear" value and each group is ordered with
                    // the album start-date comparator. When there is no visit or no album list the
                    // map stays null and is looked up again on the next call.
                    _yearAlbumMap = PXKeyValueUtility.objectsGroupedByValueForKey(someHomeAlbums,
                                                                                  "startYear",
                                                                                  new ReverseComparator(ComparableComparator.getInstance()),
                                                                                  PXAlbum.StartDateComparator.getInstance());
                }
            }
        }
        return _yearAlbumMap;
    }

    public void detach()
    {
        _isAnonymous = null;
        _yearAlbumMap = null;
        _years = null;
        _year = null;
        _currentYearAlbums = null;
        _album = null;
        // The thumbnail still open from the last row is closed here, before the superclass
        // detaches the page.
        if (_previousThumbnail != null)
        {
            _previousThumbnail.close();
            _previousThumbnail = null;
        }
        super.detach();
    }
}
