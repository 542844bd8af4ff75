package org.torvaria.pxmodel;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFileUtility;
import org.torvaria.pxfoundation.PXStringBundle;
import org.torvaria.pxfoundation.PXZip;
import org.torvaria.pximage.PXFileImage;

/**
 * Instances of PXAlbumArchive will manage the temporary storage of an archive of an instance of PXAlbumContent.
 * The archive must be deleted when done.
 */
public class PXAlbumArchive {

    /* ivars */
    private static final Log LOG = LogFactory.getLog(PXAlbumArchive.class);

    /* keys for archive description */
    public static final String DESCRIPTION_ALBUM_NAME_KEY = "album-name-label";
    public static final String DESCRIPTION_NUM_IMAGES_KEY = "num-images-label";
    public static final String DESCRIPTION_SIZE_KEY = "archive-size-label";
    public static final String DESCRIPTION_ARCHIVE_NAME_KEY = "archive-name-label";

    private static final String ARCHIVE_EXTENSION = ".zip";

    private PXAlbumContent _albumContent;

    /* cached image files of the non-private photos */
    private File[] _imageFiles;

    private File _archiveFile;

    /* Map of desc props that is not I18n'd */
    private Map _description;

    /**
     * A null album is rejected here, so later methods can use _albumContent without checking it.
     */
    public PXAlbumArchive(PXAlbumContent albumContent_) {
        if (albumContent_ != null) {
            _albumContent = albumContent_;
        }
        else {
            String aMessage = "PXAlbumArchive() does not accept null args";
            throw new IllegalArgumentException(aMessage);
        }
    }

    /**
     * @return the full name of the archive file
     */
    public String getArchiveName() {
        // For example, display name "Trip" gives "Trip.zip".
        return _albumContent.getDisplayName() + ARCHIVE_EXTENSION;
    }

    /**
     * Create the archive if necessary; delete it when done.
     * @param archiveDirectory_ <b>must</b> exist and will contain the archive
     * @return the archive file
     * @exception IllegalArgumentException if the specified directory doesn't exist or null
     */
    public File getArchiveFile(File archiveDirectory_) {
        // The zip is built only once. After that, the cached file is returned and the directory
        // argument is not checked.
        if (_archiveFile == null) {
            if (archiveDirectory_ != null && archiveDirectory_.isDirectory()) {
                File[] someFiles = getImageFiles();
                // With no image files, nothing is zipped and null is returned without an
                // exception.
                if (someFiles != null && someFiles.length > 0) {
                    String anArchiveName = getArchiveName();
                    File aDestinationFile = new File(archiveDirectory_, anArchiveName);
                    PXZip theZipper = PXZip.getInstance();
                    try {
                        // someFiles may contain null slots for photos whose file could not be
                        // read.
                        _archiveFile = theZipper.zip(null, someFiles, aDestinationFile);
                    }
                    catch (Exception e) {
                        // A zip failure is logged and null is returned. _archiveFile stays null,
                        // so the next call tries again.
                        LOG.warn(null, e);
                    }
                }
            }
            else {
                String aMessage = archiveDirectory_ + " is not a valid directory";
                throw new IllegalArgumentException(aMessage);
            }
        }
        return _archiveFile;
    }

    /**
     * Delete the archive when no longer needed.
     */
    public void delete() {
        // _archiveFile is cleared, so a later getArchiveFile zips again.
        if (_archiveFile != null && _archiveFile.exists())
            _archiveFile.delete();
        _archiveFile = null;
    }

    /**
     * Get the description map with its keys localized for the given locale.
     * @return the localized description map
     */
    public Map getDescriptionMap(Locale locale_) {
        // Stays null when the bundle is missing. A null locale throws in getStringBundle.
        Map getDescription = null;

        Map rawDescription = getDescriptionMap();
        PXStringBundle stringBundle = getStringBundle(locale_);

        if (rawDescription != null && stringBundle != null) {
            getDescription = new HashMap(rawDescription.size());
            Set entrySet = rawDescription.entrySet();

            for (Iterator entryIterator = entrySet.iterator();
                    entryIterator.hasNext();) {
                Map.Entry entry = (Map.Entry)entryIterator.next();
                String localizedKey = stringBundle.getString((String)entry.getKey());
                // If two keys localize to the same text, the later entry replaces the earlier one.
                getDescription.put(localizedKey, entry.getValue());
            }
        }
        return getDescription;
    }

    /**
     * @return the description map, for however many photos are in the
     * album at the time of this execution
     */
    public Map getDescriptionMap() {
        // Built on the first call and cached. Later calls return the same map even if the album
        // has changed.
        if (null == _description) {
            _description = new HashMap();

            File[] archiveFiles = getImageFiles();

            String countDescription = "0";

            if (archiveFiles != null && archiveFiles.length > 0) {
                // The count includes null slots for photos that failed, so it can exceed the
                // number of files actually archived.
                int numImages = archiveFiles.length;

                countDescription = Integer.toString(numImages);
            }

            _description.put(DESCRIPTION_NUM_IMAGES_KEY, countDescription);
            long archiveSize = PXFileUtility.getSize(archiveFiles);

            // Integer division by 1,000,000 truncates. 2,500,000 bytes gives "approx. 2 MB", and
            // anything under 1,000,000 gives "approx. 0 MB".
            String archiveSizeDescription =
                "approx. " + archiveSize / (1000 * 1000) + " MB";

            _description.put(DESCRIPTION_SIZE_KEY, archiveSizeDescription);

            // For example, "'Trip.zip'".
            String archiveName = "'" + getArchiveName() + "'";

            _description.put(DESCRIPTION_ARCHIVE_NAME_KEY, archiveName);
            _description.put(DESCRIPTION_ALBUM_NAME_KEY,
                             _albumContent.getDisplayName());
        }

        return _description;
    }

    /**
     * Get the current value for a given key.
     * @param key_ the description key
     * @return the current value for a given key, or null
     */
    public String getDescriptionValue(String key_) {
        String getDescriptionValue = null;

        if (key_ != null) {
            Map description = getDescriptionMap();

            if (description != null)
                getDescriptionValue = (String)description.get(key_);
        }
        return getDescriptionValue;
    }

    /**
     * Get the localized text for a given description key.
     * @param key_ the description key
     * @return the localized key, or null
     */
    public String getLocalizedDescriptionKey(String key_, Locale locale_) {
        String getLocalizedKey = null;

        if (key_ != null) {
            PXStringBundle strings = getStringBundle(locale_);
            if (strings != null)
                getLocalizedKey = strings.getString(key_);
        }
        return getLocalizedKey;
    }

    /**
     * @return a short description of the archive, for however many photos are in the
     * album at the time of this execution
     */
    public String getShortDescription(Locale locale_) {
        // For example: "'Trip.zip'; <label>: 12; approx. 3 MB". A missing bundle puts the text
        // "null" where the label goes.
        StringBuffer descriptionBuffer = new StringBuffer();

        descriptionBuffer.append(getDescriptionValue(DESCRIPTION_ARCHIVE_NAME_KEY));
        descriptionBuffer.append("; ");
        descriptionBuffer.append(getLocalizedDescriptionKey(DESCRIPTION_NUM_IMAGES_KEY, locale_));
        descriptionBuffer.append(": ");
        descriptionBuffer.append(getDescriptionValue(DESCRIPTION_NUM_IMAGES_KEY));
        descriptionBuffer.append("; ");
        descriptionBuffer.append(getDescriptionValue(DESCRIPTION_SIZE_KEY));

        return descriptionBuffer.toString();
    }

    /**
     * Is this archive empty and should it not be created?
     * @return <tt>true</tt> if this archive is empty and should not be created;
     * <tt>false</tt> if it is not
     */
    public boolean isEmpty() {
        // Not empty as soon as any photo exists, even if none of them yielded a file.
        boolean isEmpty = true;
        File[] someImageFiles = getImageFiles();

        if (someImageFiles != null && someImageFiles.length > 0)
            isEmpty = false;
        return isEmpty;
    }

    private File[] getImageFiles() {
        if (_imageFiles == null) {
            // Only non-private photos go into the archive.
            List somePhotos = _albumContent.getNonPrivatePhotos();
            // A null or empty list leaves _imageFiles null, so this lookup repeats on every call.
            if (somePhotos != null && somePhotos.size() > 0) {
                _imageFiles = new File[somePhotos.size()];
                for (int i = 0; i < somePhotos.size(); i++) {
                    PXPhoto aPhoto = (PXPhoto)somePhotos.get(i);
                    // a failing photo is logged and leaves its slot empty
                    try {
                        PXFileImage anImage = aPhoto.getImage();
                        if (anImage != null)
                            _imageFiles[i] = anImage.getFile();
                    }
                    catch (Exception anException) {
                        LOG.warn(null, anException);
                    }

                }
            }
        }
        return _imageFiles;
    }

    /**
     * Get the string bundle of this class.
     * @param locale_ the locale to search with
     * @return the string bundle for this class, or null if it is missing
     */
    private static PXStringBundle getStringBundle(Locale locale_) {
        // Throws IllegalArgumentException for a null locale.
        Validate.notNull(locale_);

        PXStringBundle getStringBundle = null;

        try {
            getStringBundle =
                    PXStringBundle.getBundle(PXAlbumArchive.class, locale_);
        }

        catch (MissingResourceException e) {
            // A missing bundle is logged and null is returned.
            LOG.warn(null, e);
        }

        return getStringBundle;
    }

}
