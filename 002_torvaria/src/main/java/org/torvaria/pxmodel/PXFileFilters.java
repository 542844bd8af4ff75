package org.torvaria.pxmodel;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The file filters of the image root. Names starting with '.' (an album's ".album" folder) are
 * hidden and never match, nor do the ignored folders. An album is a folder holding at least one
 * image; a directory is a folder that is not an album; a node is either.
 */
public class PXFileFilters
{
    private static final Log LOG = LogFactory.getLog(PXFileFilters.class);

    private static final String IMAGE_NAME_REGEX = "(?i).+\\.(jpg|jpeg|gif|png)";

    private static volatile Set _ignoredDirectoryNames = Collections.EMPTY_SET;

    private static final FileFilter IMAGE_FILTER = new FileFilter() {
        public boolean accept(File file) {
            return isVisible(file) && file.isFile() && file.getName().matches(IMAGE_NAME_REGEX);
        }
    };

    private static final FileFilter ALBUM_FILTER = new FileFilter() {
        public boolean accept(File file) {
            return NODE_FILTER.accept(file) && (file.listFiles(IMAGE_FILTER).length > 0);
        }
    };

    private static final FileFilter DIRECTORY_FILTER = new FileFilter() {
        public boolean accept(File file) {
            return NODE_FILTER.accept(file) && !ALBUM_FILTER.accept(file);
        }
    };

    private static final FileFilter NODE_FILTER = new FileFilter() {
        public boolean accept(File file) {
            return isDirectory(file) && isVisible(file) && !_ignoredDirectoryNames.contains(file.getName());
        }
    };

    private PXFileFilters()
    {
    }

    public static FileFilter getPXImageFileFilter()
    {
        return IMAGE_FILTER;
    }

    public static FileFilter getPXAlbumFileFilter()
    {
        return ALBUM_FILTER;
    }

    public static FileFilter getPXDirectoryFileFilter()
    {
        return DIRECTORY_FILTER;
    }

    public static FileFilter getPXNodeFileFilter()
    {
        return NODE_FILTER;
    }

    /**
     * The names of the folders to leave out, separated by commas; null for none.
     */
    public static void setIgnoredDirectoryNames(String names_)
    {
        _ignoredDirectoryNames = (names_ == null) ? Collections.EMPTY_SET : new HashSet(Arrays.asList(names_.trim().split("\\s*,\\s*")));
    }

    public static boolean isDirectory(File file)
    {
        return (file != null) && file.isDirectory();
    }

    private static boolean isVisible(File file)
    {
        return !file.getName().startsWith(".");
    }
}
