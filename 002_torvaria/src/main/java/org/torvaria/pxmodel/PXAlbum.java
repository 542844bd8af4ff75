/*
 * Declares what any photo album exposes: identity, display name, folder, photo count, visibility,
 * date range and cover. It also names the album metadata folder and shares one start-date
 * comparator.
 */
package org.torvaria.pxmodel;

import java.io.File;
import java.util.Comparator;
import java.util.Date;

import org.torvaria.pxfoundation.SZKeyValue;
import org.torvaria.pximage.PXImage;

/**
 * Interface to generic photo album
 * 
 */

public interface PXAlbum {
    public String  getId();
    public String  getDisplayName();
    public File    getAlbumPath();
    public int     getPhotoCount();
    public Boolean getIsPublic();
    public Date    getStartDate();
    public Integer getStartYear();
    public Date    getEndDate();
    public PXImage getCoverThumbnail(int size);
    public String  getCoverText();
    
    static public final String ALBUM_META_DIRECTORY = ".album";
    
    static class StartDateComparator {
        /**
         * Built once at class load from SZKeyValue.Comparator keyed on "startDate"; getInstance
         * always returns this same object.
         */
        private static Comparator _instance = new SZKeyValue.Comparator("startDate", true);

        /** Constructor made private to prevent instantiation */
        private StartDateComparator() { }

        /** @return singleton instance of the appropriate Comparator */
        static public Comparator getInstance() { return _instance; }

    }
    
    
}
