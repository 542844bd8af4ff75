/*
 * Models one photo album that lives in a directory. The album's settings and photo list are kept
 * as XML in a hidden ".album" subdirectory and are checked against the image files actually
 * present. albumAtPath is the entry point: it loads the meta file, or builds a fresh album if
 * there is none, records the directory, then calls ensureSynchronized. That method adds photos for
 * new image files, moves photos whose files are gone to trash, and saves if anything changed.
 * Every photo insertion runs through addPhoto, which places photos by the page-ordering comparator
 * when auto-ordering is on, and every change to the photo array clears the cached non-private
 * list. Image, thumbnail and metadata requests go to a PXImageManager that is built on first use
 * from the album directory and its ".album" subdirectory.
 */
package org.torvaria.pxmodel;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.torvaria.pxfoundation.PXArrayUtility;
import org.torvaria.pxfoundation.PXDateUtility;
import org.torvaria.pxfoundation.PXFileUtility;
import org.torvaria.pxfoundation.PXJob;
import org.torvaria.pxfoundation.PXPathUtility;
import org.torvaria.pxfoundation.PXUUIDHexGenerator;
import org.torvaria.pxfoundation.SZNotification;
import org.torvaria.pxfoundation.SZQualifier;
import org.torvaria.pximage.PXFileImage;
import org.torvaria.pximage.PXImage;
import org.torvaria.pximage.PXImageException;
import org.torvaria.pximage.PXImageManager;
import org.torvaria.pximage.PXImageManagerException;
import org.torvaria.pximage.PXImageMetadata;
import org.torvaria.pximage.PXImageRotator;
import org.torvaria.pximage.PXThumbnailParam;
import org.torvaria.pxmodel.types.ImageDateSource;
import org.torvaria.pxmodel.types.ImageRotation;
import org.torvaria.pxmodel.types.PageOrdering;
import org.torvaria.pxmodel.types.PageSortOrdering;

/**
 * Adds file-system location, caching and ordering behaviour on top of the inherited album
 * properties. The setExternal* methods are the setters that also re-date or reorder photos. The
 * inherited plain setters, which init uses, only store the value.
 */
public final class PXAlbumContent extends PhotoAlbum implements PXAlbum {

    private static final Log LOG = LogFactory.getLog(PXAlbumContent.class);

    // Notifications

    public static final String NOTIFICATION_NAME_DID_SAVE = "did.save";

    // Various constants

    public static final String ALBUM_META_FILE_EXTENSION = ".alb";
    /**
     * Name of the subdirectory inside the ".album" meta directory where trashPhoto writes removed
     * photos that carry text, each as its own XML file.
     */
    public static final String ALBUM_TRASH_DIRECTORY_NAME = "trash";

    /**
     * Embedded in every meta file name by getMetafileName, so album id "abc" gives "abc_1_1.alb".
     * The lookup regex carries the same suffix, so meta files named with another version string
     * are not picked up.
     */
    public static final String SCHEMA_VERSION = "1_1";

    public static final String DEFAULT_NARRATIVE = "";

    public static final Boolean DEFAULT_IS_PUBLIC = Boolean.FALSE;

    /**
     * The four share-method values. PUBLIC_SHARE_METHOD is also what getShareMethod reports when
     * no method is stored but the album is marked public.
     */
    public static final String PUBLIC_SHARE_METHOD  = "public";
    public static final String URL_SHARE_METHOD     = "url";
    public static final String LIST_SHARE_METHOD    = "list";
    public static final String PRIVATE_SHARE_METHOD = "private";

    /**
     * Fallback returned by getShareMethod when no share method is stored and isPublic is null or
     * false.
     */
    public static final String DEFAULT_SHARE_METHOD = URL_SHARE_METHOD;

    /**
     * With auto-ordering on, addPhoto inserts each photo at its comparator position instead of
     * appending it.
     */
    public static final Boolean DEFAULT_AUTO_ORDERED = Boolean.TRUE;

    public static final ImageDateSource DEFAULT_IMAGE_DATE_SOURCE = ImageDateSource.FILE;

    /**
     * Together with DEFAULT_PAGE_SORT_ORDERING this makes getPageOrderingComparator choose
     * date-ascending order for a new album.
     */
    public static final PageOrdering DEFAULT_PAGE_ORDERING = PageOrdering.IMAGEDATE;

    public static final PageSortOrdering DEFAULT_PAGE_SORT_ORDERING = PageSortOrdering.ASCENDING;

    public static final Boolean DEFAULT_INCLUDE_IMAGE_PROPERTIES = Boolean.FALSE;

    public static final Boolean DEFAULT_INCLUDE_IMAGE_METADATA = Boolean.FALSE;

    public static final Boolean DEFAULT_DISPLAY_FILENAMES = Boolean.FALSE;

    /**
     * Pixel size used for the page thumbnail in getThumbnailParams. DEFAULT_ALBUM_INDEX_IMAGE_SIZE
     * supplies the second, index-sized thumbnail.
     */
    public static final Integer DEFAULT_ALBUM_PAGE_IMAGE_SIZE = new Integer(480);

    public static final Integer DEFAULT_ALBUM_INDEX_IMAGE_SIZE = new Integer(200);

    public static final Integer DEFAULT_ALBUM_INDEX_NUM_ROWS = new Integer(3);

    public static final Integer DEFAULT_ALBUM_INDEX_NUM_COLUMNS = new Integer(3);

    public static final Boolean DEFAULT_ALBUM_INDEX_DISPLAY_PAGENUMBERS = Boolean.FALSE;

    /**
     * The trash date format.
     */

    private static final String TRASH_DATE_FORMAT_STRING = "yy.MM.dd.HH.mm.ss";

    /**
     * The instance of SimpleDateFormat.
     */

    private static final DateFormat TRASH_DATE_FORMAT = new SimpleDateFormat(TRASH_DATE_FORMAT_STRING);

    // Character encoding of save file.

    private static final String CHARACTER_ENCODING = "UTF-8";

    /**
     * The SZQualifier used to filter non-private photos.
     */

    private static final SZQualifier NONPRIVATE_PHOTO_QUALIFIER =
        new SZQualifier.Not(new SZQualifier.KeyValue("isPrivate", "equal", Boolean.TRUE));

    // Class stuff.

    private static String _schemaVersion = null;

    /**
     * Cached version of metafile regex.
     */

    private static String _metafileRegex = null;

    /**
     * Cached instance of unmarshaller.
     */

    private static Unmarshaller _unmarshaller = null;

    // Instance stuff

    /**
     * The directory containing meta information for the album.
     * Cached value.
     */

    private File _albumMetaDirectory;

    /**
     * The album meta file for this album.
     * Cached value.
     */

    private File _albumMetaFile;

    /**
     * The path to album directory.
     * Corresponds to file directory.
     */

    private File _albumPath;

    /**
     * The display name.
     */

    private String _displayName;

    /**
     * The image manager.
     */

    private PXImageManager _imageManager;

    /**
     * The album trash directory file.
     */

    private File _albumTrashDirectory;

    /**
     * The cached non-private photos.
     */

    private List _nonPrivatePhotos;

    /**
     * The last time we synchronized.
     */

    private long _lastSynchronized;

    /**
     * Creates a new instance of PXAlbumContent.
     */

    public PXAlbumContent() {
    
        super();

        // Gives a new album a freshly generated id and the default settings. Code that needs
        // different values sets them after construction.
        init();
    }

    /**
     * Creates a new instance of PXAlbumContent from an existing instance.
     */

    public PXAlbumContent(PXAlbumContent source)
    {
        super();

        // Copies the scalar settings, including id and album path, so the copy compares equal to
        // its source under equals and hashCode.
        init(source);

        // Create and add new photos from source photos.

        Photo[] somePhotos = source.getPhoto(); // super has no concept of private..
        // Each photo is copied through the PXPhoto copy constructor and re-pointed at the new
        // album. super.addPhoto appends in the source's order and skips reordering, because the
        // source array is already in its order.
        for (int i = 0; i < somePhotos.length; i++) {

            PXPhoto aPhoto = new PXPhoto((PXPhoto)somePhotos[i]);

            aPhoto.setAlbumContent(this);

            super.addPhoto(aPhoto);
        }
    }

    /**
     * Returns version of schema.
     */

    private static String getSchemaVersion() {

        return SCHEMA_VERSION;
    }

    /**
     * Returns album from path.
     *
     * @throws   PXAlbumException     if an error occurs.
     */

    static PXAlbumContent albumAtPath(File albumPath_)
      throws PXAlbumException {

        PXAlbumContent result = null;

        // A null path is reported as a PXAlbumException wrapping an IllegalArgumentException
        // rather than as a null result. An invalid path is reported the same way.
        if (albumPath_ != null) {

            // Whether a directory counts as an album is decided entirely by the node file filter
            // from PXFileFilters.
            if (isValidAlbumPath(albumPath_)) {

                // The meta file is found by pattern rather than by id, because the id of a stored
                // album is only known after loading. With no meta file, a new album with a new id
                // and default settings is created.
                File aMetaFile = albumMetaFileForAlbumPath(albumPath_);

                if (aMetaFile != null)
                    result = albumFromMetaFile(aMetaFile);
                else
                    result = new PXAlbumContent();

                // The path has to be set before synchronizing, because the meta directory, the
                // meta file, the trash directory and the image manager are all derived from it.
                result.setAlbumPath(albumPath_);

                // May add and trash photos and save the meta file before the album is handed back.
                // A newly created album gets its first meta file here whenever synchronization
                // finds it dirty.
                result.ensureSynchronized();

            } else {

                IllegalArgumentException aBaseException =
                    new IllegalArgumentException(albumPath_ + " is not a valid album path");

                throw new PXAlbumException(aBaseException);
            }
        } else {

            IllegalArgumentException aBaseException =
                new IllegalArgumentException("PXAlbumContent.getAlbumAtPath does not "
                                             + "accept null arguments");

            throw new PXAlbumException(aBaseException);
        }

        return result;
    }

    /**
     * Returns album path file for album meta file.
     * Returns null if the meta file is not inside a *.album directory.
     */

    static File albumPathForMetafile(File metafile) {

        File albumPath = null;

        if (metafile != null) {

            // Strips the meta file name and then the ".album" directory. For example,
            // "/pics/trip/.album/x_1_1.alb" becomes "/pics/trip/.album", which passes the check,
            // and then "/pics/trip".
            String aPathString = metafile.getAbsolutePath();

            aPathString = PXPathUtility.pathByRemovingLastPathComponent(aPathString);

            // Any parent whose name ends in ".album" passes this test. Any other parent leaves the
            // result null.
            if (aPathString.endsWith(".album")) {

                aPathString = PXPathUtility.pathByRemovingLastPathComponent(aPathString);

                if (aPathString != null)
                    albumPath = new File(aPathString);
            }
        }

        return albumPath;
    }

    /**
     * Checks value of path.
     *
     * @return @c true if a valid path, otherwise @c false.
     */

    private static boolean isValidAlbumPath(File path_) {

        boolean isValidAlbumPath = false;

        if (path_ != null) {

            // Validity means only that the node filter accepts the directory. A null path is
            // simply invalid here and is not an error.
            FileFilter nodeFileFilter = PXFileFilters.getPXNodeFileFilter();

            if (nodeFileFilter.accept(path_))
                isValidAlbumPath = true;
        }

        return isValidAlbumPath;
    }

    /**
     * Returns regex matching album meta data filenames.
     */

    private static String getMetafileRegex() {

        // Built on first use from getMetafileName with ".*" in place of the id, giving
        // ".*_1_1.alb". It depends only on constants, so every call yields the same value.
        if (_metafileRegex == null)
            _metafileRegex = getMetafileName(".*");

        return _metafileRegex;
    }

    /**
     * Returns meta data filename based upon album id.
     */

    static String getMetafileName(String albumId) {

        // Joins id, schema version and extension, so id "abc" becomes "abc_1_1.alb". A null id
        // gives null rather than a name containing "null".
        String result = null;

        if (albumId != null) {

            String aSchemaVersion = PXAlbumContent.getSchemaVersion();

            result = albumId + "_" + aSchemaVersion + ALBUM_META_FILE_EXTENSION;
        }

        return result;
    }

    /**
     * Returns album meta file for album at album path.
     *
     * @see albumMetaFileForAlbumId().
     *
     * @return null if no meta file.
     */

    static File albumMetaFileForAlbumPath(File albumPath) {

        File albumMetaFile = null;

        if (albumPath != null) {

            // The meta directory is always "<album>/.album". The first file there that matches the
            // pattern is taken as the album's meta file, and null means none was found.
            File anAlbumMetaDirectory = albumMetaDirectoryForAlbumPath(albumPath);

            if (anAlbumMetaDirectory != null) {

                String aMetafileRegex = getMetafileRegex();

                albumMetaFile =
                    PXFileUtility.fileMatching(anAlbumMetaDirectory, aMetafileRegex);
            }
        }

        return albumMetaFile;
    }

    /**
     * Returns album meta file for album id at album path.
     *
     * @see albumMetaFileForAlbumPath().
     *
     * @return null if either argument is null.
     */

    static File albumMetaFileForAlbumId(File albumPath, String albumId) {

        File albumMetaFile = null;

        // Builds the expected path without checking that the file exists. save uses it, through
        // getAlbumMetaFile, to write a new album's meta file under the album's own id.
        if (albumPath != null && albumId != null) {

            File anAlbumMetaDirectory = albumMetaDirectoryForAlbumPath(albumPath);

            String aMetafileName = getMetafileName(albumId);

            if (anAlbumMetaDirectory != null && aMetafileName != null) {

                albumMetaFile = new File(anAlbumMetaDirectory, aMetafileName);
            }
        }

        return albumMetaFile;
    }

    /**
     * Returns album meta directory for album at album path.
     * May return null.
     */

    private static File albumMetaDirectoryForAlbumPath(File albumPath) {

        File albumMetaDirectory = null;

        if (albumPath != null) {

            // Pure path arithmetic; nothing is created on disk here. ensureAlbumMetaDirectory does
            // the creating.
            albumMetaDirectory = new File(albumPath, ".album");
        }

        return albumMetaDirectory;
    }

    /**
     * Returns cached unmarshaller for use by class.
     */

    private static synchronized Unmarshaller getUnmarshaller() {

        if (_unmarshaller == null) {

            // A single unmarshaller is created once under the class lock and shared.
            _unmarshaller = new PXUnmarshaller(PXAlbumContent.class);
        }

        return _unmarshaller;
    }

    /**
     * Returns album from file.
     *
     * @throws PXAlbumException if an error occurs.
     */

    private static PXAlbumContent albumFromMetaFile(File metaFile_)
      throws PXAlbumException {

        PXAlbumContent result = null;

        // A null file gives a null album, with no exception.
        if (metaFile_ != null) {

            FileInputStream fileStream = null;
            Reader fileReader = null;

            try {

                fileStream = new FileInputStream(metaFile_);
                // Reads as UTF-8 to match the encoding that save and marshal write with.
                fileReader = new InputStreamReader(fileStream, CHARACTER_ENCODING);

                Unmarshaller anUnmarshaller = getUnmarshaller();

                // Any failure, whether I/O, Castor parsing or a root element that does not cast to
                // PXAlbumContent, is wrapped in one PXAlbumException.
                result = (PXAlbumContent) anUnmarshaller.unmarshal(fileReader);
            }
            catch (Exception anException) {

                throw new PXAlbumException(anException);
            }
            finally {

                // Closing the reader also closes the file stream under it. The stream is closed on
                // its own only when the reader was never constructed.
                if (fileReader != null) {

                    try {

                        fileReader.close();
                    }
                    catch (IOException e) {

                        LOG.warn(null, e);
                    }
                }
                else if (fileStream != null) {

                    try {

                        fileStream.close();
                    }
                    catch (IOException e) {

                        LOG.warn(null, e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns name of file to be used for trash file.
     */

    private static String fileNameForTrash(PXPhoto photo) {

        String result = null;

        if (photo != null) {

            // A photo with no name is trashed as "noname".
            String aName = photo.getName();

            if (aName == null)
                aName = "noname";

            Date now = new Date();

            // The name becomes "<photo name>_<timestamp>.xml", with the timestamp in the
            // yy.MM.dd.HH.mm.ss pattern. Trashed versions of the same photo therefore differ only
            // by their second-resolution timestamp.
            result = aName + "_" + TRASH_DATE_FORMAT.format(now) + ".xml";
        }

        return result;
    }

    // Protected methods..

    protected void init() {

        // A single Date is used for both creation and last-modified, so a new album starts with
        // the two equal.
        Date aDefaultDate = new Date();

        // Each call generates a new id, which is what distinguishes albums under equals.
        // init(source) overwrites it with the source's id.
        setId(PXUUIDHexGenerator.getDefaultGenerator().generate());

        setDate(aDefaultDate);

        setLastModified(aDefaultDate);

        setNarrative(DEFAULT_NARRATIVE);

        setIsPublic(DEFAULT_IS_PUBLIC);

        setAutoOrdered(DEFAULT_AUTO_ORDERED);

        setAlbumPageImageSize(DEFAULT_ALBUM_PAGE_IMAGE_SIZE);

        setAlbumIndexImageSize(DEFAULT_ALBUM_INDEX_IMAGE_SIZE);

        setAlbumIndexNumRows(DEFAULT_ALBUM_INDEX_NUM_ROWS);

        setAlbumIndexNumColumns(DEFAULT_ALBUM_INDEX_NUM_COLUMNS);

        setAlbumIndexDisplayPageNumbers(DEFAULT_ALBUM_INDEX_DISPLAY_PAGENUMBERS);

        setDefaultImageDateSource(DEFAULT_IMAGE_DATE_SOURCE);

        setPageOrdering(DEFAULT_PAGE_ORDERING);

        setPageSortOrdering(DEFAULT_PAGE_SORT_ORDERING);

        setIncludeImageProperties(DEFAULT_INCLUDE_IMAGE_PROPERTIES);

        setIncludeImageMetadata(DEFAULT_INCLUDE_IMAGE_METADATA);

        setDisplayFilenames(DEFAULT_DISPLAY_FILENAMES);
    }

    /**
     * Initializes from an existing instance.
     * Does NOT copy photos array.
     */

    protected void init(PXAlbumContent source)
    {
        // A null source only logs. The album then keeps whatever values the inherited fields start
        // with.
        if (source != null)
        {
            // Values are read through this class's getters. The cover-photo and share-method
            // fallbacks (first photo's name, or a method derived from isPublic) are therefore
            // stored explicitly in the copy, and so is the derived display name.
            setAlbumPath(source.getAlbumPath());
            // setDisplayName also writes the inherited name. A source that only had a derived
            // display name, such as its directory name, gives the copy a stored name.
            setDisplayName(source.getDisplayName());

            setId(source.getId());
            setDate(source.getDate());
            setLastModified(source.getLastModified());
            setNarrative(source.getNarrative());
            setIsPublic(source.getIsPublic());
            setShareMethod(source.getShareMethod());
            setAutoOrdered(source.getAutoOrdered());

            setAlbumPageImageSize(source.getAlbumPageImageSize());

            setAlbumIndexImageSize(source.getAlbumIndexImageSize());

            setAlbumIndexNumRows(source.getAlbumIndexNumRows());

            setAlbumIndexNumColumns(source.getAlbumIndexNumColumns());

            setAlbumIndexDisplayPageNumbers(source.getAlbumIndexDisplayPageNumbers());

            setCoverPhotoName(source.getCoverPhotoName());

            setDefaultImageDateSource(source.getDefaultImageDateSource());

            setPageOrdering(source.getPageOrdering());

            setPageSortOrdering(source.getPageSortOrdering());

            setIncludeImageProperties(source.getIncludeImageProperties());

            setIncludeImageMetadata(source.getIncludeImageMetadata());

            setDisplayFilenames(source.getDisplayFilenames());
        }
        else
        {
            LOG.warn("null source");
        }
    }

    // Properties

    /**
     * Gets display name.
     */

    public String getDisplayName() {

        // The value is cached on first use and kept until setDisplayName replaces it. The fallback
        // order is the cached value, then the inherited name, then the directory name; for
        // "/pics/trip" with no name the result is "trip".
        if (_displayName == null) {

            _displayName = getName();

            if (_displayName == null) {

                File anAlbumPath = getAlbumPath();

                if (anAlbumPath != null) {

                    _displayName = anAlbumPath.getName();
                }
            }
        }

        return _displayName;
    }

    /**
     * Sets display name.
     */

    public void setDisplayName(String displayName) {

        // Setting the display name also sets the inherited name, so the two stay the same for
        // saving and for getDisplayName.
        _displayName = displayName;

        setName(displayName);
    }

    /**
     * Returns directory containing album.
     */

    public File getAlbumPath() {

        return _albumPath;
    }

    /**
     * Sets the album path.
     */

    private void setAlbumPath(File albumPath) {

        _albumPath = albumPath;
    }

    /**
     * Returns all photos in album.
     */

    public List getPhotos() {

        // Returns null, not an empty list, when the album has no photos. Each call builds a new
        // list, so changing it does not change the album.
        List result = null;

        Photo[] somePhotos = super.getPhoto();

        if (somePhotos != null && somePhotos.length > 0) {

            result = new ArrayList();

            for (int i = 0; i < somePhotos.length; i++) {

                ((PXPhoto)somePhotos[i]).setAlbumContent(this);

                result.add(somePhotos[i]);
            }
        }

        return result;
    }

    /**
     * Returns non-private photos in album.
     */

    public List getNonPrivatePhotos() {

        // The filtered list is cached until decachePhotoCollections. Every method that changes the
        // photo array calls that, so the cache follows the array.
        if (_nonPrivatePhotos == null) {

            // Get photo list.

            List somePhotos = getPhotos();

            if (somePhotos != null && somePhotos.size() > 0) {

                // Keeps photos whose isPrivate value is not Boolean.TRUE. A photo with isPrivate
                // left unset therefore counts as non-private, and the list keeps album order.
                _nonPrivatePhotos =
                    (List)SZQualifier.filteredCollectionWithQualifier(somePhotos,
                                                                      NONPRIVATE_PHOTO_QUALIFIER);
            }
        }

        return _nonPrivatePhotos;
    }

    /**
     * Returns number of non-private photos in album.
     *
     * @return -1 if the album has no photos.
     */

    public int getNonPrivatePhotoCount() {

        // -1 means the filtered list was null, which happens when the album has no photos. 0 means
        // photos exist but the filtered list came back empty.
        int result = -1;

        List somePhotos = getNonPrivatePhotos();

        if (somePhotos != null)
            result = somePhotos.size();

        return result;
    }

    /**
     * Returns display number of photo in set of non-private photos.
     * Returns -1 if no match.
     */

    public int getNonPrivateDisplayNumber(PXPhoto photo) {

        int result = -1;

        if (photo != null) {

            List somePhotos = getNonPrivatePhotos();

            if (somePhotos != null) {

                // indexOf compares with equals, and 1 is added to turn the position into a display
                // number. Position 0 becomes 1, and a photo absent from the list stays -1.
                result = somePhotos.indexOf(photo);

                if (result > -1)
                    result++;
            }
        }

        return result;
    }

    /**
     * Returns photo at display number of non-private photos.
     * We use 1-based numbering.
     *
     * @return null if any error occurs.
     */

    public PXPhoto getNonPrivatePhotoAt(int displayNumber) {

        PXPhoto result = null;

        List somePhotos = getNonPrivatePhotos();

        if (somePhotos != null) {

            int aPhotoCount = somePhotos.size();

            // Display numbers are 1-based. With 3 non-private photos, 1 maps to index 0 and 3 to
            // index 2, while 0 or 4 give null.
            if (aPhotoCount > 0 && displayNumber > 0 && displayNumber <= aPhotoCount) {

                result = (PXPhoto)somePhotos.get(displayNumber - 1);
            }
        }

        return result;
    }

    /**
     * Sets default image date source.
     */

    public void setExternalDefaultImageDateSource(ImageDateSource defaultImageDateSource_) {

        // Changes happen only when a different source instance is passed. The new source is stored
        // first, then every photo, private ones included, recomputes its image date from it.
        ImageDateSource currentDateSource = getDefaultImageDateSource();

        if (defaultImageDateSource_ != currentDateSource) {

            super.setDefaultImageDateSource(defaultImageDateSource_);

            Photo[] photos = super.getPhoto();

            if (photos != null && photos.length > 0) {

                // The loop runs over a list copy of the photo array.
                ArrayList photoList = PXArrayUtility.arrayListFromArray(photos, 0, photos.length);

                if (photoList != null && photoList.size() > 0) {

                    Iterator iterator = photoList.iterator();

                    while (iterator.hasNext()) {

                        PXPhoto photo = (PXPhoto)iterator.next();

                        photo.setImageDateFromSource(defaultImageDateSource_, true);
                    }
                }

                // The cached list is cleared only when there were photos to update. Photo order is
                // not changed by this method.
                decachePhotoCollections();
            }
        }
    }

    /**
     * Ensures photos are properly ordered.
     */

    private void ensurePhotosAutoOrdered() throws PXAlbumException
    {
        // Ensure photos are properly ordered.

        Boolean anAutoOrdered = getAutoOrdered();

        // With auto-ordering off, nothing is touched, so a manual order set by movePhoto survives.
        if (BooleanUtils.toBoolean(anAutoOrdered)) {

            Photo[] somePhotos = super.getPhoto(); // super has no concept of private

            if (somePhotos != null && somePhotos.length > 0) {

                // The copy is taken before clearPhoto, because clearing empties the inherited
                // array that would otherwise be iterated.
                ArrayList aPhotoList = PXArrayUtility.arrayListFromArray(somePhotos, 0, somePhotos.length);

                if (aPhotoList != null && aPhotoList.size() > 0) {

                    // The photos are re-inserted one at a time through addPhoto, which sorts each
                    // into place by the current comparator. In effect this is an insertion sort.
                    super.clearPhoto();

                    Iterator anIterator = aPhotoList.iterator();

                    while (anIterator.hasNext()) {

                        PXPhoto aPhoto = (PXPhoto)anIterator.next();

                        addPhoto(aPhoto);
                    }
                }
            }

            decachePhotoCollections();
        }
    }

    /**
     * Sets auto-ordering flag.
     */

    public void setExternalAutoOrdered(Boolean autoOrdered)
        throws PXAlbumException
    {
        // Only a different Boolean instance triggers a change. Switching auto-ordering on re-sorts
        // the photos at once, while switching it off leaves the current order as it is.
        Boolean aCurrentAutoOrdered = getAutoOrdered();

        if (autoOrdered != aCurrentAutoOrdered) {

            super.setAutoOrdered(autoOrdered);

            ensurePhotosAutoOrdered();
        }
    }

    /**
     * Returns auto-ordering flag.
     */

    public Boolean getExternalAutoOrdered() {

        // The external getters read the inherited values directly, with no fallback or derivation.
        return super.getAutoOrdered();
    }

    /**
     * Returns default image date source.
     */

    public ImageDateSource getExternalDefaultImageDateSource() {

        return super.getDefaultImageDateSource();
    }

    /**
     * Sets page ordering.
     */

    public void setExternalPageOrdering(PageOrdering pageOrdering)
        throws PXAlbumException
    {
        // A new page ordering re-sorts the photos only while auto-ordering is on. Otherwise it is
        // just stored and affects the next re-sort.
        PageOrdering aCurrentPageOrdering = getPageOrdering();

        if (pageOrdering != aCurrentPageOrdering) {

            super.setPageOrdering(pageOrdering);

            ensurePhotosAutoOrdered();
        }
    }

    /**
     * Returns the external page ordering.
     */

    public PageOrdering getExternalPageOrdering() {

        return super.getPageOrdering();
    }

    /**
     * Sets page sort ordering.
     */

    public void setExternalPageSortOrdering(PageSortOrdering pageSortOrdering)
        throws PXAlbumException
    {
        PageSortOrdering aCurrentSortOrdering = getPageSortOrdering();

        // As with page ordering, a changed sort direction re-sorts only an auto-ordered album.
        if (pageSortOrdering != aCurrentSortOrdering) {

            super.setPageSortOrdering(pageSortOrdering);

            ensurePhotosAutoOrdered();
        }
    }

    /**
     * Gets page sort ordering.
     */

    public PageSortOrdering getExternalPageSortOrdering() {

        return super.getPageSortOrdering();
    }

    /**
     * Gets start date for album.
     *
     * @return null if the album has no photos.
     */

    public Date getStartDate() {

        // The earliest image date over all photos, private ones included, using
        // PXPhoto.DateComparator whatever the page ordering is.
        Date result = null;

        List somePhotos = getPhotos();

        if (somePhotos != null && somePhotos.size() > 0) {

            // The size check above keeps Collections.min from being called on an empty list, which
            // would throw.
            PXPhoto aPhoto = (PXPhoto)Collections.min(somePhotos, PXPhoto.DateComparator.getInstance());

            if (aPhoto != null)
                result = aPhoto.getImageDate();
        }

        return result;
    }

    /**
     * Gets start year for album.
     */

    public Integer getStartYear() {

        Integer result = null;

        Date aStartDate = getStartDate();

        // Null when the album has no photos, because the start date is then null.
        if (aStartDate != null)
            result = PXDateUtility.getYear(aStartDate);

        return result;
    }

    /**
     * Gets end date for album.
     */

    public Date getEndDate() {

        Date result = null;

        List somePhotos = getPhotos();

        if (somePhotos != null && somePhotos.size() > 0) {

            // Mirrors getStartDate with Collections.max, so a single-photo album has equal start
            // and end dates.
            PXPhoto aPhoto = (PXPhoto)Collections.max(somePhotos, PXPhoto.DateComparator.getInstance());

            if (aPhoto != null)
                result = aPhoto.getImageDate();
        }

        return result;
    }

    /**
     * Returns photo at index.
     */

    public PXPhoto getPhotoAt(int index) {

        // Indexes straight into the inherited array. Unlike getPhotoNamed it sets no album
        // back-reference on the photo.
        return (PXPhoto)super.getPhoto(index);
    }

    /**
     * Returns photo by name.
     */

    public PXPhoto getPhotoNamed(String name) {

        // Linear scan for the first photo whose name equals the argument exactly (case-sensitive).
        // Only the photo found gets its album back-reference set.
        PXPhoto result = null;

        if (name != null) {

            Photo[] somePhotos = super.getPhoto();

            if (somePhotos != null && somePhotos.length > 0) {

                for (int i = 0; i < somePhotos.length; i++) {

                    PXPhoto aPhoto = (PXPhoto)somePhotos[i];

                    String aPhotoName = aPhoto.getName();

                    if (aPhotoName != null && aPhotoName.equals(name)) {

                        result = aPhoto;

                        aPhoto.setAlbumContent(this);

                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns index of photo.
     * Returns -1 if matching photo not found.
     */

    public int indexOfPhoto(PXPhoto photo) {

        // Matches by object identity, not equals. A copy of a photo, as made by the copy
        // constructor, is therefore not found in the source album.
        int result = -1;

        if (photo != null) {

            Photo[] somePhotos = super.getPhoto();

            if (somePhotos != null && somePhotos.length > 0) {

                for (int i = 0; i < somePhotos.length; i++) {

                    if (photo == somePhotos[i]) {

                        result = i;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Moves photo to a new index.
     * If the newIndex exceeds the maximum index, then it is ignored.
     */

    public void movePhoto(PXPhoto photo, int newIndex) {

        int aPhotoCount = getPhotoCount();

        // A new index outside 0 to count-1 is ignored silently; with 5 photos, index 5 does
        // nothing.
        if (photo != null && newIndex >= 0 && newIndex < aPhotoCount) {

            int aCurrentIndex = indexOfPhoto(photo);

            if (aCurrentIndex != -1 && newIndex != aCurrentIndex) {

                // The photo is removed first, so newIndex counts positions in the shortened array.
                // Moving B to 3 in [A,B,C,D,E] gives [A,C,D,B,E], with B at index 3.
                super.removePhoto(photo);

                super.addPhoto(newIndex, photo);

                // A manual move turns auto-ordering off through the plain inherited setter. The
                // album is not re-sorted, and later additions are appended instead of being placed
                // by the comparator.
                setAutoOrdered(Boolean.FALSE);
            }

            // The cache is cleared even when the photo was already at newIndex or was not in the
            // album.
            decachePhotoCollections();
        }
    }

    /**
     * Returns cover photo number or null if none.
     */

    public String getCoverPhotoNumber() {

        return null;
    }

    /**
     * Returns cover photo image thumbnail.
     *
     * @return null if no cover or any error.
     */

    public PXImage getCoverThumbnail(int size) {

        PXImage result = null;

        // The cover is either the stored cover name or the first photo. A thumbnail failure is
        // logged and returns null instead of throwing.
        PXPhoto aCoverPhoto = getCoverPhoto();

        if (aCoverPhoto != null) {

            try {

                result = aCoverPhoto.getThumbnail(size);
            }
            catch (PXAlbumException e) {

                LOG.warn(null, e);
            }
        }

        return result;
    }

    /**
     * Returns share method.
     *
     * If share method is not set, will return value based upon IsPublic.
     */

    public String getShareMethod() {

        // A stored method always wins. When none is stored, a public album reports "public" and
        // any other album reports "url".
        String result = super.getShareMethod();

        if (result == null) {

            Boolean anIsPublic = getIsPublic();

            if (anIsPublic != null && anIsPublic.booleanValue())

                result = PUBLIC_SHARE_METHOD;

            else {

                result = DEFAULT_SHARE_METHOD;
            }
        }

        return result;
    }

    /**
     * Returns name of cover photo or null if none.
     */

    public String getCoverPhotoName() {

        // With no stored cover name, the first photo in the current array order is used, private
        // photos included. Such a cover changes whenever the order changes.
        String result = super.getCoverPhotoName();

        if (result == null) {

            Photo[] somePhotos = super.getPhoto();

            if (somePhotos != null && somePhotos.length > 0) {

                result = somePhotos[0].getName();
            }
        }

        return result;
    }

    /**
     * Gets cover photo.
     *
     * @return null if no cover (may happen if album is empty).
     */

    public PXPhoto getCoverPhoto() {

        PXPhoto result = null;

        // A stored cover name that matches no photo gives null. ensureSynchronized relies on this
        // to clear stale cover names.
        String aCoverName = getCoverPhotoName();

        if (aCoverName != null)

            result = getPhotoNamed(aCoverName);

        return result;
    }

    /**
     * Checks if there is a cover photo.
     */

    public boolean hasCoverPhoto() {

        boolean result = false;

        if (getCoverPhoto() != null)
            result = true;

        return result;
    }

    /**
     * Gets cover text.
     */

    public String getCoverText() {

        return getNarrative();
    }

    /**
     * Returns image for photo.
     *
     * @param       photo       The PXPhoto.
     * @param       rotation    The image rotation to apply.
     */

    PXFileImage getImageForPhoto(PXPhoto photo, ImageRotation rotation)
      throws PXAlbumException {

        PXFileImage result = null;

        LOG.debug("photo: " + photo.getName() + " rotation: " + rotation);

        // Null is returned when there is no photo or no image manager. There is no image manager
        // when the album has no path or the manager could not be built.
        if (photo != null) {

            PXImageManager anImageManager = getImageManager();

            if (anImageManager != null) {

                try {

                    // The album-level rotation value is turned into the image library's rotate
                    // type before lookup. Images are looked up by the photo's name, which is its
                    // file name in the album directory.
                    PXImageRotator.RotateType aRotateType =
                                    PXImageRotationUtility.getRotateTypeForImageRotation(rotation);

                    result = anImageManager.getImageNamed(photo.getName(), aRotateType);
                }
                catch (PXImageException anException) {

                    throw new PXAlbumException(anException);
                }
            }
        }

        return result;
    }

    /**
     * Returns thumbnail image for photo.
     */

    PXImage getThumbnailForPhoto(PXPhoto photo, int size, ImageRotation rotation)
      throws PXAlbumException {

        PXImage result = null;

        // A null photo or a size of 0 or less is rejected with an unchecked
        // IllegalArgumentException, not a PXAlbumException.
        if (photo != null && size > 0) {

            PXThumbnailParam aThumbnailParam = createThumbnailParam(size, rotation);

            result = getThumbnailForPhoto(photo, aThumbnailParam);

        } else {

            String aMessage = "getThumbnailForPhoto does not accept null args";

            throw new IllegalArgumentException(aMessage);
        }

        return result;
    }

    /**
     * Returns thumbnail image for photo.
     */

    private PXImage getThumbnailForPhoto(PXPhoto photo, PXThumbnailParam thumbnailParam)
      throws PXAlbumException {

        PXImage result = null;

        PXImageManager anImageManager = getImageManager();

        try {

            // With no image manager the result is null rather than an error. Image-layer failures
            // are wrapped in PXAlbumException.
            if (anImageManager != null)
                result = anImageManager.getThumbnailForImageNamed(photo.getName(),
                                                                  thumbnailParam);

        } catch(PXImageException e) {

            throw new PXAlbumException(e);
        }

        return result;
    }

    /**
     * Returns image metadata for photo.
     */

    public PXImageMetadata getMetadataForPhoto(PXPhoto photo_)
      throws PXAlbumException {

        PXImageMetadata result = null;

        PXImageManager imageManager = getImageManager();

        try {

            // Like the thumbnail lookup, a missing image manager gives null metadata, and image
            // errors are wrapped.
            if (imageManager != null) {

                result = imageManager.getMetadataForImageNamed(photo_.getName());

            }
        }
        catch (PXImageException e) {

            throw new PXAlbumException(e);
        }

        return result;
    }

    /**
     * Generates thumbnails for all photos in album.
     *
     * @param   statusCheck     For providing interruption and status.
     * @param   externalParams  For thumbnails desired from external sources.
     */

    public void ensureThumbnails(PXJob.StatusCheck statusCheck, PXThumbnailParam[] externalParams)
        throws InterruptedException
    {
        List somePhotos = getPhotos();

        if (somePhotos != null && somePhotos.size() > 0) {

            // The album's own page and index sizes come first, followed by any externally
            // requested sizes.
            ArrayList someParams = new ArrayList();

            CollectionUtils.addAll(someParams, getThumbnailParams());

            CollectionUtils.addAll(someParams, externalParams);

            Iterator aParamIterator = someParams.iterator();

            // The outer loop runs over sizes and the inner over photos. With 10 photos, 2 standard
            // sizes and 1 external size, 30 thumbnail requests are made.
            while (aParamIterator.hasNext()) {

                PXThumbnailParam aParam = (PXThumbnailParam)aParamIterator.next();
                // Only each parameter's size is passed on to the photo.
                int aSize = aParam.getSize();

                Iterator aPhotoIterator = somePhotos.iterator();

                while (aPhotoIterator.hasNext()) {

                    // The check runs outside the try below, so an InterruptedException it throws
                    // is not logged and swallowed but leaves ensureThumbnails.
                    if (statusCheck != null)
                        statusCheck.check();
            
                    PXImage anImage = null;

                    try {

                        PXPhoto aPhoto = (PXPhoto)aPhotoIterator.next();

                        // A failure for one photo is logged and the loop moves on to the next
                        // photo and size.
                        anImage = aPhoto.getThumbnail(aSize);

                        if (anImage != null) {

                            // Opening and closing the stream of a non-file thumbnail forces it to
                            // be read.
                            if (!(anImage instanceof PXFileImage)) { // force read of non-file thumbnail

                                InputStream aStream = anImage.getInputStream();

                                if (aStream != null)
                                    aStream.close();
                            }
                        }
                    }
                    catch (Exception e) {

                        LOG.warn(null, e);
                    }
                    finally {

                        // Every image obtained is closed, whether or not reading it succeeded.
                        if (anImage != null)
                            anImage.close();
                    }
                }
            }
        }
    }

    /**
     * Returns thumbnail params that are standard for this album.
     */

    private PXThumbnailParam[] getThumbnailParams() {

        // Exactly two parameters, for the current page and index sizes, both without rotation.
        // With default settings these are 480 and 200.
        PXThumbnailParam[] result = new PXThumbnailParam[2];

        result[0] = createThumbnailParam(getAlbumPageImageSize(), null);
        result[1] = createThumbnailParam(getAlbumIndexImageSize(), null);

        return result;
    }

    /**
     * Saves album to file.
     *
     * @throws PXAlbumException if any error occurs.
     */

    public void save()
      throws PXAlbumException {

        try {

            // Cached after the first call, from the album path and the id at that time. It is null
            // when the album has no path, and then nothing is written.
            File albumMetaFile = getAlbumMetaFile();

            LOG.debug("anAlbumMetaFile: " + albumMetaFile);

            if (albumMetaFile != null) {

                // Validation runs before the file is opened, so a failing album leaves the old
                // file whole.
                validate();

                FileOutputStream fileStream = new FileOutputStream(albumMetaFile);
                OutputStreamWriter streamWriter = new OutputStreamWriter(fileStream, CHARACTER_ENCODING);

                // The writer is closed even when marshalling fails. The notification is posted
                // only after it closes without error.
                try {
                    // marshal writes the XML through this writer.
                    marshal(streamWriter);
                }
                finally {
                    streamWriter.close();
                }

                // Observers of NOTIFICATION_NAME_DID_SAVE hear about the save only after the file
                // was written and closed.
                notifyUpdate(null);
            }

            LOG.debug("saved");

        } catch (Exception anException) {

            // Every failure, including validation, is logged and then rethrown wrapped in
            // PXAlbumException.
            LOG.warn(null, anException);

            throw new PXAlbumException(anException);
        }
    }

    /**
     * Marshal to a stream.
     *
     * @param out    The Writer to used in creating the Marshaller.
     *
     * @throws MarshalException if marshalling fails.
     * @throws ValidationException if the object is an invalid instance according
     *                             to the schema.
     */

    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        try {

            // Castor's Marshaller writes this object to the given writer.
            Marshaller marshaller = new Marshaller(out);

            // The encoding declared in the XML matches the UTF-8 writer that save opens.
            marshaller.setEncoding(CHARACTER_ENCODING);

            marshaller.marshal(this);

        } catch (IOException except) {

            // An IOException from building the Marshaller is rethrown as MarshalException, keeping
            // the declared exceptions to Castor's two.
            throw new MarshalException(except);
        }
    }

    /**
     * Clears cached thumbnails for album.
     */

    public boolean clearCachedThumbnails() {

        boolean result = true;

        PXImageManager anImageManager = getImageManager();

        if (anImageManager != null) {

            // With no image manager there is nothing to clear, and the result stays true.
            result = anImageManager.deleteCachedThumbnails();
        }

        return result;
    }

    // object methods

    /**
     * Equality.
     *
     * @return @c true if a match, otherwise @c false.
     */

    public boolean equals(Object object) {

        boolean result = false;

        if (this == object)
            result = true;

        else if (object instanceof PXAlbumContent) {

            PXAlbumContent anAlbum = (PXAlbumContent)object;

            // Two albums are equal exactly when their ids are equal, so the copy constructor
            // yields an album equal to its source. Any other object type is unequal.
            result = (getId().equals(anAlbum.getId()));
        }

        return result;
    }

    /**
     * Hashcode.
     */

    public int hashCode() {

        int hash = 17;

        // Depends only on the id, matching equals. The id must be non-null, which init arranges by
        // generating one.
        hash = 37 * hash + getId().hashCode();

        return hash;
    }

    /**
     * Description.
     */

    public String toString() {

        StringBuffer toStringBuffer = new StringBuffer();

        toStringBuffer.append(super.toString());
        toStringBuffer.append("[");
        // The album path is appended in brackets after the inherited description, or "null" when
        // no path is set.
        toStringBuffer.append(getAlbumPath() + "]");

        return toStringBuffer.toString();
    }

    // Package scope.

    /**
     * Notifies of changes to album.
     *
     * Posts the appropriate notifications.
     *
     * statusCheck may be null.
     */

    void notifyUpdate(PXJob.StatusCheck statusCheck) {

        // The notification carries this album as its object and no extra data. The statusCheck
        // argument is not used here.
        SZNotification aNotification = new SZNotification(NOTIFICATION_NAME_DID_SAVE, this, null);

        SZNotification.Center.defaultCenter().postNotification(aNotification);
    }

    /**
     * Decache cached properties based upon photos.
     */

    void decachePhotoCollections() {

        LOG.debug("decaching...");

        // The non-private list is the only photo-derived value cached here, so dropping it is
        // enough to keep later reads current.
        _nonPrivatePhotos = null;
    }

    // Private methods.

    /**
     * Gets album directory for metadata.
     */

    private File getAlbumMetaDirectory() {

        // Stays null, and is recomputed on the next call, while the album has no path.
        if (_albumMetaDirectory == null)

            _albumMetaDirectory = albumMetaDirectoryForAlbumPath(_albumPath);

        return _albumMetaDirectory;
    }

    /**
     * Gets album meta file.
     */

    private File getAlbumMetaFile() {

        // The file name is fixed by the id when it is first computed. Changing the id later does
        // not move where save writes.
        if (_albumMetaFile == null)

            _albumMetaFile = albumMetaFileForAlbumId(_albumPath, getId());

        return _albumMetaFile;
    }

    /**
     * Sets album meta file.
     */

    private void setAlbumMetaFile(File value) {

        _albumMetaFile = value;
    }

    /**
     * Gets trash directory.
     */

    private File getAlbumTrashDirectory() {

        // Resolves to "<album>/.album/trash". The directory itself is created only when a photo is
        // actually trashed.
        if (_albumTrashDirectory == null) {

            File anAlbumMetaDirectory = getAlbumMetaDirectory();

            if (anAlbumMetaDirectory != null)

                _albumTrashDirectory = new File(anAlbumMetaDirectory, ALBUM_TRASH_DIRECTORY_NAME);
        }

        return _albumTrashDirectory;
    }

    /**
     * Gets image manager.
     */

    private PXImageManager getImageManager() {

        // Built on first use from the album directory and its ".album" subdirectory. If building
        // fails, the error is logged, the manager stays null, and the next call tries again.
        if (_imageManager == null) {

            File anAlbumDirectory = getAlbumPath();

            if (anAlbumDirectory != null) {

                File anAlbumMetaDirectory = new File(anAlbumDirectory, ".album");

                try {

                    _imageManager = new PXImageManager(anAlbumDirectory, anAlbumMetaDirectory);
                }
                catch(PXImageManagerException e) {

                    LOG.warn(null, e);
                }
            }
        }

        return _imageManager;
    }

    /**
     * Adds photo if not already present.
     *
     * @throws PXAlbumException if any error occurs.
     */

    private boolean addPhotoNamed(String name)
      throws PXAlbumException {

        boolean addPhotoNamed = false;

        if (name != null) {

            // Duplicates are detected by exact photo name, so an image file already known to the
            // album is skipped.
            PXPhoto aPhotoNamed = getPhotoNamed(name);

            if (aPhotoNamed == null) {

                PXPhoto aPhoto = new PXPhoto(name, this);

                addPhoto(aPhoto);

                // True only when a photo was created, which is how ensureSynchronized knows a new
                // file made the album dirty.
                addPhotoNamed = true;
            }

            decachePhotoCollections();
        }

        return addPhotoNamed;
    }

    /**
     * Readds photo.
     */

    void readdPhoto(PXPhoto photo) {

        // Removing and adding again moves the photo to the place its current sort key dictates
        // when auto-ordered, and to the end otherwise. Errors are logged, not thrown.
        if (photo != null) {

            try {

                removePhoto(photo);

                addPhoto(photo);

            } catch (Exception anException) {

                LOG.warn(null, anException);
            }

            decachePhotoCollections();
        }
    }

    /**
     * Adds photo, in order if the album is auto-ordered.
     */

    private void addPhoto(PXPhoto photo)
      throws PXAlbumException {

        if (photo != null) {

            Boolean anAutoOrdered = getAutoOrdered();

            // A null auto-ordered flag counts as off, and the photo is appended.
            if (anAutoOrdered != null && anAutoOrdered.booleanValue()) {

                addPhotoOrdered(photo);

            } else {

                // add to end

                super.addPhoto(photo);
            }

            decachePhotoCollections();
        }
    }

    /**
     * Gets page ordering comparator.
     */

    private Comparator getPageOrderingComparator() {

        // Date-ascending is also the result for a null or unrecognised ordering or direction. For
        // example, FILENAME with DESCENDING selects FILENAME_DESCENDING_COMPARATOR.
        Comparator result = PXPhoto.DATE_ASCENDING_COMPARATOR; // default

        PageOrdering aPageOrdering = getExternalPageOrdering();

        PageSortOrdering aPageSortOrdering = getExternalPageSortOrdering();

        if (aPageOrdering == PageOrdering.IMAGEDATE) {

            if (aPageSortOrdering == PageSortOrdering.ASCENDING)

                result = PXPhoto.DATE_ASCENDING_COMPARATOR;

            else if (aPageSortOrdering == PageSortOrdering.DESCENDING)

                result = PXPhoto.DATE_DESCENDING_COMPARATOR;

        } else if (aPageOrdering == PageOrdering.FILENAME) {

            if (aPageSortOrdering == PageSortOrdering.ASCENDING)

                result = PXPhoto.FILENAME_ASCENDING_COMPARATOR;

            else if (aPageSortOrdering == PageSortOrdering.DESCENDING)

                result = PXPhoto.FILENAME_DESCENDING_COMPARATOR;
        }

        return result;
    }

    /**
     * Adds photo in auto-ordered manner.
     */

    private void addPhotoOrdered(PXPhoto photo) {

        if (photo != null) {

            LOG.debug("photo name: " + photo.getName());

            Comparator aComparator = getPageOrderingComparator();

            Photo[] somePhotos = super.getPhoto();

            if (somePhotos != null) {

                boolean added = false;

                int i;
                // The photo goes in before the first photo it sorts strictly before. Photos that
                // compare equal stay ahead of it, so ties keep their insertion order. Inserting
                // date 4 into [1,3,5] stops at 5 and gives [1,3,4,5].
                for (i = 0; i < somePhotos.length; i++) {

                    if (aComparator.compare(photo, somePhotos[i]) < 0) {

                        super.addPhoto(i, photo);

                        added = true;

                        break;
                    }
                }

                // A photo that sorts after all existing ones, or into an empty album, is appended.
                if (!added) {

                    super.addPhoto(photo); // add to end
                }
            }

            decachePhotoCollections();
        }
    }

    /**
     * Trashes photo.
     */

    private void trashPhoto(PXPhoto photo)
      throws PXAlbumException {

        if (photo != null) {

            // Photos without text are dropped with no copy kept. Only photos with text are written
            // into the trash directory first.
            if (photo.hasText()) { // only photos with text are kept in trash

                String aTrashFilename = fileNameForTrash(photo);

                File aTrashDirectory = getAlbumTrashDirectory();

                if (aTrashFilename != null && aTrashDirectory != null) {

                    ensureAlbumTrashDirectory();

                    File aTrashFile = new File(aTrashDirectory, aTrashFilename);

                    // If writing the trash file throws, the exception leaves before the removal
                    // below and the photo stays in the album.
                    photo.saveToFile(aTrashFile);
                }
            }

            // decache this photo.

            super.removePhoto(photo);

            decachePhotoCollections();
        }
    }

    /**
     * Synchronize with underlying file structure.
     *
     * @throws PXAlbumException if any error occurs.
     */

    void ensureSynchronized()
      throws PXAlbumException {

        File anAlbumPath = getAlbumPath();

        if (anAlbumPath != null) {

            // A directory's modification time changes when entries are added, removed or renamed.
            // New or deleted image files are therefore caught, but edits to existing files are
            // not. A time of 0 or less skips synchronizing.
            long aLastModified = anAlbumPath.lastModified();

            // _lastSynchronized starts at 0, so the first call on an existing directory always
            // synchronizes.
            if (aLastModified > _lastSynchronized) {

                // Perform synchronization.

                LOG.debug("synchronizing...");

                boolean isDirty = false;

                //
                // Ensure there are meta directories
                //

                if (ensureAlbumMetaDirectory()) {

                    // A newly created meta directory counts as a change, so a new album gets its
                    // meta file saved.
                    isDirty = true;
                }

                //
                // Ensure all current image files have associated photos.
                //

                File[] theCurrentImageFiles = currentImageFiles();

                // Stays null when the directory has no image files, and the loop below then treats
                // every named photo as missing.
                List theCurrentFileNames = null;

                if (theCurrentImageFiles != null && theCurrentImageFiles.length > 0) {

                    theCurrentFileNames = new ArrayList(theCurrentImageFiles.length);

                    for (int i = 0; i < theCurrentImageFiles.length; i++) {

                        String aFileName = theCurrentImageFiles[i].getName();

                        // Each image file gets a photo if none has its name yet. The names are
                        // collected to find photos whose files are gone.
                        if (addPhotoNamed(aFileName))

                            isDirty = true;

                        theCurrentFileNames.add(aFileName);
                    }
                }

                // Trash all photos with no files.

                Photo[] somePhotos = super.getPhoto(); // includes private pics

                if (somePhotos != null && somePhotos.length > 0) {

                    // Walks from the end, so removing a photo does not shift the positions still
                    // to be visited.
                    for (int i = somePhotos.length - 1; i >= 0; i--) {

                        PXPhoto aPhoto = (PXPhoto)somePhotos[i];

                        String aPhotoName = aPhoto.getName();

                        if (aPhotoName != null) {

                            if (theCurrentFileNames == null ||
                                theCurrentFileNames.indexOf(aPhotoName) == -1) {

                                trashPhoto(aPhoto);

                                isDirty = true;
                            }
                        }
                    }
                }

                // If we have no cover photo, blank out.

                if (getCoverPhoto() == null) {

                    // Drops a stored cover name whose photo no longer exists. getCoverPhotoName
                    // then falls back to the first photo.
                    setCoverPhotoName(null);

                    isDirty = true;
                }

                LOG.debug("isDirty: " + isDirty);

                if (isDirty) { // if any changes, save

                    decachePhotoCollections();

                    // If save throws, the timestamp below is not recorded and the next call
                    // synchronizes again.
                    save();
                }

                // Recorded even when nothing changed, so calls are skipped until the directory is
                // modified again.
                _lastSynchronized = aLastModified;

                LOG.debug("done synchronizing");
            }
        }
    }

    /**
     * Creates album meta directory if necessary.
     *
     * @return true if created.
     */

    private boolean ensureAlbumMetaDirectory() {

        boolean result = false;

        File anAlbumMetaDirectory = getAlbumMetaDirectory();

        // Expects an album path to be set. True is returned only when mkdir actually created the
        // directory.
        if (!anAlbumMetaDirectory.exists()) {

            result = anAlbumMetaDirectory.mkdir();

            // The hidden attribute is applied after the creation attempt, whatever mkdir returned.
            PXFileUtility.ensureHidden(anAlbumMetaDirectory);
        }

        return result;
    }

    /**
     * Ensures availability of trash directory.
     *
     * @return true if created.
     */

    private boolean ensureAlbumTrashDirectory() {

        boolean result = false;

        File anAlbumTrashDirectory = getAlbumTrashDirectory();

        // Creates only the last directory level. The meta directory is already made by
        // synchronization.
        if (!anAlbumTrashDirectory.exists()) {

            result = anAlbumTrashDirectory.mkdir();
        }

        return result;
    }

    /**
     * Lists files in album directory.
     */

    private File[] currentImageFiles() {

        File[] result = null;

        File anAlbumFile = getAlbumPath();

        FileFilter anImageFileFilter = PXFileFilters.getPXImageFileFilter();

        if (anAlbumFile != null && anImageFileFilter != null) {

            // listFiles returns null, not an empty array, when the path is not a directory or
            // cannot be read. The callers treat null like an empty directory.
            result = anAlbumFile.listFiles(anImageFileFilter);
        }

        return result;
    }

    /**
     * Convenience method for creating thumbnail param.
     */

    public static PXThumbnailParam createThumbnailParam(int size, ImageRotation rotation) {

        PXImageRotator.RotateType aThumbnailRotation = null;

        // A null rotation is passed on as a null rotate type.
        if (rotation != null)

            aThumbnailRotation = PXImageRotationUtility.getRotateTypeForImageRotation(rotation);

        return new PXThumbnailParam(size, aThumbnailRotation);
    }

}
