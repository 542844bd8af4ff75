package org.torvaria.pxapplication.net;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFileUtility;
import org.torvaria.pxftp.PXVirtualDirectory;
import org.torvaria.pxmodel.PXAlbumManager;
import org.torvaria.pxmodel.PXFileFilters;

/**
 * FTP view of the image root. Albums list their images; other directories list their
 * subdirectories and albums.
 */
public class PXApplicationVirtualDirectory extends PXVirtualDirectory
{
	//
	// a class for PXFtp
	//

    protected File [] getFiles(String argument_)
    {
    	//
    	// if we are in an album, we just list the image names;
    	// if we are in a directory or root, we list albums
    	// and directories
    	//
    	File [] result = null;
    	File currentDirectory = getCurrentDirectoryFile();
    	FileFilter albumFilter =
    		PXFileFilters.getPXAlbumFileFilter();
    	// The album test comes first, so a folder matching the album filter lists only images even
    	// if it also matches the directory filter.
    	if (albumFilter.accept(currentDirectory)) {
    		FileFilter imageFilter =
    			PXFileFilters.getPXImageFileFilter();
    		result = currentDirectory.listFiles(imageFilter);
		} else {
			FileFilter directoryFilter =
				PXFileFilters.getPXDirectoryFileFilter();
			// Anything that is neither an album nor a directory yields null.
			if (directoryFilter.accept(currentDirectory)) {
				List fileList = new ArrayList();
				File [] directories =
					currentDirectory.listFiles(directoryFilter);
				File [] albums =
					currentDirectory.listFiles(albumFilter);
				CollectionUtils.addAll(fileList, directories);
				CollectionUtils.addAll(fileList, albums);
				// Directories come first, then albums.
				result = (File[])fileList.toArray(new File[fileList.size()]);
			}
		}
		return result;
    }

    /**
     * Moves the named entry to the album manager's trash instead of deleting it. Returns true only
     * when the move succeeds.
     */
    public boolean delete(String name_)
    {
    	//
    	// destructive album operations are supported here
    	//
    	boolean result = false;
    	LOG.debug("request to delete " + name_);
    	File currentDirectory = getCurrentDirectoryFile();
    	File deleteTarget = new File(currentDirectory, name_);
    	// The target must exist and resolve inside the current directory, so a name such as "../x"
    	// cannot reach outside it.
    	if (deleteTarget.exists() && isInDirectory(currentDirectory, deleteTarget)) {
    		LOG.debug("attempting delete on target: " + deleteTarget.getPath());
    		//
    		// instead of deleting, we move to the trash
    		//
    		File trashDirectory =
    			PXAlbumManager.getInstance().getTrashDirectory();
			LOG.debug("will move to: " + trashDirectory.getPath());
			File trashedFile = new File(trashDirectory, deleteTarget.getName());
			// On a name clash in the trash, ".1", ".2" and so on is appended until the name is
			// free; for example, "beach" becomes "beach.1", then "beach.2".
			for (int aSuffix = 1; trashedFile.exists(); aSuffix++) {
				String name =
					new StringBuffer().
					append(deleteTarget.getName()).
					append(".").append(aSuffix).toString();
				trashedFile = new File(trashDirectory, name);
			}
			try {
				result = PXFileUtility.move(deleteTarget, trashedFile, null);
			} catch (IOException e) {
				// An I/O failure is logged and reported as false.
				LOG.warn(null, e);
			}
		}
    	return result;
    }

    /**
     * Compares canonical paths, so symbolic links and ".." are resolved before the prefix check.
     */
    private static boolean isInDirectory(File directory_, File file_)
    {
    	boolean result = false;
    	try {
    		String directoryPath = directory_.getCanonicalPath();
    		// The trailing separator stops "/a/b" from matching "/a/bc". A file equal to the
    		// directory itself also fails the check.
    		if (!directoryPath.endsWith(File.separator)) {
    			directoryPath = directoryPath + File.separator;
    		}
    		result = file_.getCanonicalPath().startsWith(directoryPath);
    	} catch (IOException e) {
    		// A path that cannot be resolved counts as outside.
    		LOG.warn(null, e);
    	}
    	return result;
    }

	//
	// static variables
	//
	private static final Log LOG =
		LogFactory.getLog(PXApplicationVirtualDirectory.class);
}
