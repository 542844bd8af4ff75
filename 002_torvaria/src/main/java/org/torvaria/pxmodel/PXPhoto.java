package org.torvaria.pxmodel;

import java.io.File;
import java.io.FileWriter;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.collections.comparators.ReverseComparator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pximage.PXFileImage;
import org.torvaria.pximage.PXImage;
import org.torvaria.pximage.PXImageMetadata;
import org.torvaria.pxmodel.types.ImageDateSource;
import org.torvaria.pxmodel.types.ImageRotation;

/**
 * Implementation of {@link org.torvaria.pxmodel.Photo}.
 */
public final class PXPhoto extends Photo {

    /**
     * Shared by all instances; the nested comparators declare their own loggers.
     */
    private static final Log LOG = LogFactory.getLog(PXPhoto.class);

    /**
     * Default image rotation.
     */
    public static final ImageRotation DEFAULT_IMAGE_ROTATION = ImageRotation.ROTATE_0;

    /**
     * Maximum number of characters in a caption.
     */
    public static final int MAX_CAPTION_LENGTH = 90;

    /**
     * Comparator for sorting photos by image date in ascending order.
     */
    public static final Comparator DATE_ASCENDING_COMPARATOR = DateComparator.getInstance();

    /**
     * Comparator for sorting photos by image date in descending order.
     */
    public static final Comparator DATE_DESCENDING_COMPARATOR = new ReverseComparator(DATE_ASCENDING_COMPARATOR);

    /**
     * Comparator for sorting photos by filename in ascending order.
     */
    public static final Comparator FILENAME_ASCENDING_COMPARATOR = FilenameComparator.getInstance();

    /**
     * Comparator for sorting photos by filename in descending order.
     */
    public static final Comparator FILENAME_DESCENDING_COMPARATOR = new ReverseComparator(FILENAME_ASCENDING_COMPARATOR);

    private PXAlbumContent _albumContent;
    /**
     * Cached image rotated by the current rotation; cleared whenever the rotation changes.
     */
    private PXFileImage _image;
    /**
     * Cached unrotated image; a rotation change does not clear it.
     */
    private PXFileImage _sourceImage;


    /**
     * Empty constructor.
     */
    public PXPhoto() {
        init(null);
    }

    /**
     * Copy constructor.
     * @param photo photo to copy
     */
    public PXPhoto(PXPhoto photo) {
        // The album content is not copied, so the copy is not equal to a source that belongs to an
        // album.
        init(photo);
    }


    /**
     * Constructs a photo with the given name belonging to the provided
     * album content.
     * @param name name/filename for the photo
     * @param albumContent album content which the photo belongs to
     */
    public PXPhoto(String name, PXAlbumContent albumContent) {
        init(null);

        setName(name);
        setAlbumContent(albumContent);
    }


    /**
     * Only the last modified date, name, caption, narrative and rotation are set; with no source
     * they get the current time, empty text and ROTATE_0.
     */
    private void init(PXPhoto source) {
        if (source != null) {
            Date aSourceDate = source.getLastModified();
            // A new Date so the copy never shares the source's mutable date; a missing source date
            // becomes the current time.
            Date aDate = (aSourceDate != null ? new Date(aSourceDate.getTime()) : new Date());

            setLastModified(aDate);
            setName(source.getName());
            setCaption(source.getCaption());
            setNarrative(source.getNarrative());
            // This also clears the cached image.
            setImageRotation(source.getImageRotation());
        } else {
            setLastModified(new Date());
            setName("");
            setCaption("");
            setNarrative("");
            setImageRotation(DEFAULT_IMAGE_ROTATION);
        }
    }


    public PXAlbumContent getAlbumContent() {
        return _albumContent;
    }

    /**
     * Sets the album content which this photo belongs to.
     * @param albumContent {@link org.torvaria.pxmodel.PXAlbumContent}
     */
    void setAlbumContent(PXAlbumContent albumContent) {
        _albumContent = albumContent;
    }


    /**
     * Set image rotation of the source image and clear cached image.
     * @param imageRotation ImageRotation value
     */
    public void setImageRotation(ImageRotation imageRotation) {
        super.setImageRotation(imageRotation);
        // The next getImage call rebuilds the image with the new rotation.
        _image = null;
    }


    /**
     * Sets the image date and reorders photos if necessary.
     * @param date image date
     */
    public void setExternalImageDate(Date date) {
        // The date is stored before the re-add so the album places the photo by the new date.
        setImageDate(date);

        PXAlbumContent anAlbumContent = getAlbumContent();

        if (anAlbumContent != null) {
            Boolean anAutoOrdered = anAlbumContent.getAutoOrdered();

            // A null auto-ordered flag counts as off, so the photo keeps its position.
            if (anAutoOrdered != null && anAutoOrdered.booleanValue()) {
                anAlbumContent.readdPhoto(this);
            }
        }
    }

    /**
     * Fills a missing date lazily: from the album's default source if one is set, otherwise from
     * the file.
     */
    public Date getImageDate() {
        if (super.getImageDate() == null) {
            PXAlbumContent anAlbumContent = getAlbumContent();
            ImageDateSource anImageDateSource = null;

            if (anAlbumContent != null) {
                anImageDateSource = anAlbumContent.getDefaultImageDateSource();
            }

            if (anImageDateSource != null) {
                // Passes false so that reading the date never calls readdPhoto and never reorders
                // the album.
                setImageDateFromSource(anImageDateSource, false);
            } else {
                setImageDateFromFile(false);
            }
        }

        return super.getImageDate();
    }

    /**
     * Any other source, or null, leaves the date unchanged; getImageDate may then still return
     * null.
     */
    public void setImageDateFromSource(ImageDateSource dateSource, boolean external) {
        if (dateSource == ImageDateSource.FILE) {
            setImageDateFromFile(external);
        } else if (dateSource == ImageDateSource.METADATA) {
            setImageDateFromMetadata(external);
        }
    }

    /**
     * If external is true, the new date may reorder the album. A failure is only logged and leaves
     * the date unchanged.
     */
    public void setImageDateFromFile(boolean external) {
        try {
            Date anImageDate = getFileDate();

            if (external) {
                setExternalImageDate(anImageDate);
            } else {
                setImageDate(anImageDate);
            }
        } catch (Exception anException) {
            LOG.warn(null, anException);
        }
    }

    public void setImageDateFromMetadata(boolean external) {
        try {
            Date aMetadataDate = getMetadataDate();

            // Falls back to the file date when the metadata holds no date.
            if (aMetadataDate == null) {
                aMetadataDate = getFileDate();
            }

            if (external) {
                setExternalImageDate(aMetadataDate);
            } else {
                setImageDate(aMetadataDate);
            }
        } catch (Exception anException) {
            LOG.warn(null, anException);
        }
    }


    /**
     * Returns the caption attached to an image, trimmed to the 90 most allowed
     * characters.  Note that the database can contain photos with captions
     * longer than the 90 character limit.
     * @return to the 90 most allowed characters
     */
    public String getCaption() {
        String caption = super.getCaption();

        // Stored captions can exceed the limit; a 100-character caption returns its first 90
        // characters.
        if ((caption != null) && (caption.length() > MAX_CAPTION_LENGTH)) {
            caption = caption.substring(0, MAX_CAPTION_LENGTH);
        }

        return caption;
    }

    /**
     * Sets the caption attached to an image.  If the caption is longer
     * than 90 characters, a truncated version is used.
     * @param caption caption text
     */
    public void setCaption(String caption) {
        String aCaption = caption;

        // Truncates rather than rejects; null is stored as null.
        if ((aCaption != null) && (aCaption.length() > MAX_CAPTION_LENGTH)) {
            aCaption = aCaption.substring(0, MAX_CAPTION_LENGTH);
        }

        super.setCaption(aCaption);
    }


    /**
     * Sets a new privacy state and clears the cached photo collections
     * of the album, if any.
     * @param isPrivate Boolean value
     */
    public void setIsPrivate(Boolean isPrivate) {
        super.setIsPrivate(isPrivate);

        PXAlbumContent anAlbum = getAlbumContent();

        if (anAlbum != null) {
            // The album's cached photo collections may depend on privacy, so they are dropped.
            anAlbum.decachePhotoCollections();
        }
    }

    /**
     * Returns privacy state of the photo as a Boolean primitive.
     * Null values are taken as false.
     * @return Boolean value
     */
    public boolean getIsPrivateValue() {
        boolean isPrivateValue = false;

        Boolean aBoolean = super.getIsPrivate();

        if ((aBoolean != null) && aBoolean.booleanValue()) {
            isPrivateValue = true;
        }

        return isPrivateValue;
    }



    /**
     * Returns photo image for the photo, rotated by the photo's image rotation.
     * @return PXFileImage
     * @throws PXAlbumException there is an error while reading or writing album data or a
     * file to disk
     */
    public PXFileImage getImage() throws PXAlbumException {
        // With no album content nothing is cached and null is returned, so later calls try again.
        if (_image == null) {
            PXAlbumContent anAlbumContent = getAlbumContent();

            if (anAlbumContent != null) {
                ImageRotation aRotation = getImageRotation();

                _image = anAlbumContent.getImageForPhoto(this, aRotation);
            }
        }

        return _image;
    }


    /**
     * Returns the PXFileImage generated from the original, unrotated
     * PXFile for this photo.
     * @return PXFileImage
     * @throws PXAlbumException
     */
    public PXFileImage getSourceImage() throws PXAlbumException {
        if (_sourceImage == null) {
            PXAlbumContent anAlbumContent = getAlbumContent();

            if (anAlbumContent != null) {
                // Always ROTATE_0, whatever the photo's rotation.
                _sourceImage = anAlbumContent.getImageForPhoto(this, ImageRotation.ROTATE_0);
            }
        }

        return _sourceImage;
    }


    /**
     * Returns the metadata associated with the photo.
     * @return metadata associated with the photo
     * @throws PXAlbumException
     */
    public PXImageMetadata getImageMetadata() throws PXAlbumException {
        // Not cached; each call asks the album again. Null when the photo has no album content.
        PXImageMetadata imageMetadata = null;

        PXAlbumContent albumeContent = getAlbumContent();

        if (albumeContent != null) {
            imageMetadata = albumeContent.getMetadataForPhoto(this);
        }

        return imageMetadata;
    }


    /**
     * Returns the date obtained from the file for this photo.
     * @return date obtained from the file or null
     * @throws PXAlbumException
     */
    public Date getFileDate() throws PXAlbumException {
        // Null when there is no source image; any failure while reading the date is wrapped in
        // PXAlbumException.
        Date fileDate = null;

        PXFileImage aSourceImage = getSourceImage();

        if (aSourceImage != null) {
            try {
                fileDate = aSourceImage.getFileDate();
            } catch (Exception anException) {
                throw new PXAlbumException(anException);
            }
        }

        return fileDate;
    }


    /**
     * Returns the date obtained from metadata for this photo.
     * @return date obtained from metadata or null
     * @throws PXAlbumException
     */
    public Date getMetadataDate() throws PXAlbumException {
        Date metadataDate = null;

        PXImageMetadata aMetadata = getImageMetadata();

        if (aMetadata != null) {
            metadataDate = aMetadata.getDateFromExtendedMetadata();
        }

        return metadataDate;
    }


    /**
     * Returns the position of a photo within a collection of photos or -1.
     * @return index of photo or -1
     */
    public int getPageNumber() {
        // -1 when the photo has no album content.
        int pageNumber = -1;

        PXAlbumContent anAlbumContent = getAlbumContent();

        if (anAlbumContent != null) {
            pageNumber = anAlbumContent.indexOfPhoto(this);
        }

        return pageNumber;
    }


    /**
     * Returns the position of a photo within a list of non-private photos or -1.
     * @return index of photo
     */
    public int getDisplayNumber() {
        int displayNumber = -1;

        PXAlbumContent anAlbum = getAlbumContent();

        if (anAlbum != null) {
            // Counts only non-private photos, so it can differ from getPageNumber.
            displayNumber = anAlbum.getNonPrivateDisplayNumber(this);
        }

        return displayNumber;
    }


    /**
     * Returns thumbnail image for the photo.
     * @param size biggest allowable number of horizontal or vertical pixels in the thumbnail
     * @return thumbnail image
     * @throws PXAlbumException
     */
    public PXImage getThumbnail(int size) throws PXAlbumException {
        PXImage thumbnail = null;

        PXAlbumContent anAlbumContent = getAlbumContent();

        if (anAlbumContent != null) {
            ImageRotation aRotation = getImageRotation();

            // Uses the current rotation, so the thumbnail follows rotation changes.
            thumbnail = anAlbumContent.getThumbnailForPhoto(this, size, aRotation);
        }

        return thumbnail;
    }


    /**
     * Returns true if there is text associated with this photo.
     * @return true if either the caption or narrative field has a value
     */
    public boolean hasText() {
        boolean hasText = false;

        // The caption is already cut to 90 characters here.
        String aCaption = getCaption();
        String aNarrative = getNarrative();

        int aCaptionLength = 0;
        int aNarrativeLength = 0;

        if (aCaption != null) {
            aCaptionLength = aCaption.trim().length();
        }

        if (aNarrative != null) {
            aNarrativeLength = aNarrative.trim().length();
        }

        // Text made only of whitespace does not count.
        if (aCaptionLength > 0 || aNarrativeLength > 0) {
            hasText = true;
        }

        return hasText;
    }


    /**
     * Writes an XML representation of the object to the given file.  If
     * the file is not null, this method validates the object, marshals
     * the object to the file, and closes the file writer.
     * @throws PXAlbumException when errors happen while processing and validating or writing to the output stream
     */
    public void saveToFile(File file) throws PXAlbumException {
        if (file != null) {
            try {
                // Opening the writer creates or empties the file before validation, so a failed
                // validation leaves an empty file.
                FileWriter aWriter = new FileWriter(file);

                try {
                    validate();
                    marshal(aWriter);
                } finally {
                    // Closed even when validation or marshalling fails.
                    aWriter.close();
                }
            } catch (Exception anException) {
                // Any failure, including a validation error, comes out as PXAlbumException.
                throw new PXAlbumException(anException);
            }
        }
    }


    /**
     * Identity is the owning album content plus the name; caption, dates and rotation do not
     * count.
     */
    public boolean equals(Object object) {
        boolean isEqual = false;

        if (this == object) {
            isEqual = true;
        } else if (object instanceof PXPhoto) {
            PXPhoto aPhoto = (PXPhoto)object;

            PXAlbumContent anAlbumContent = aPhoto.getAlbumContent();
            PXAlbumContent thisAlbumContent = this.getAlbumContent();
            String aPhotoName = aPhoto.getName();
            String thisName = this.getName();

            isEqual = (thisAlbumContent != null ? thisAlbumContent.equals(anAlbumContent) : anAlbumContent == null)
                    && (thisName != null ? thisName.equals(aPhotoName) : aPhotoName == null);
        }

        return isEqual;
    }

    /**
     * Uses the same two fields as equals so that equal photos hash alike.
     */
    public int hashCode() {
        int hash = 17;
        PXAlbumContent thisAlbumContent = this.getAlbumContent();
        String thisName = this.getName();

        hash = 37*hash + (thisAlbumContent != null ? thisAlbumContent.hashCode() : 0);
        hash = 37*hash + (thisName != null ? thisName.hashCode() : 0);

        return hash;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();

        buffer.append(super.toString());
        buffer.append("[");
        buffer.append("album=");
        buffer.append(getAlbumContent());
        buffer.append(", name=");
        buffer.append(getName());
        buffer.append("]");

        return buffer.toString();
    }


    /**
     * Comparator for ordering PXPhoto objects by comparing <code>getName</code> values.
     */
    public static class FilenameComparator implements Comparator {

        private static final Log LOG = LogFactory.getLog(FilenameComparator.class);

        /**
         * Stateless, so one shared instance serves every caller.
         */
        private static final FilenameComparator _instance = new FilenameComparator();


        /**
         * Public accessor for a single instance of the comparator.
         */
        public static FilenameComparator getInstance() {
            return _instance;
        }


        private FilenameComparator() {
            // do nothing
        }


        /**
         * Throws ClassCastException for objects that are not PXPhoto. A null name sorts before any
         * name, and two null names are equal.
         */
        public int compare(Object source, Object target) {
            int result = 0;

            String aSourceFilename = ((PXPhoto)source).getName();
            String aTargetFilename = ((PXPhoto)target).getName();

            if (aSourceFilename != null) {
                if (aTargetFilename != null) {
                    result = aSourceFilename.compareTo(aTargetFilename);
                } else {
                    result = 1;
                }
            } else {
                if (aTargetFilename != null) {
                    result = -1;
                }
            }

            return result;
        }

        /**
         * Equal only to itself; there is only one instance.
         */
        public boolean equals(Object object) {
            return this == object;
        }


    }


    /**
     * Comparator for ordering PXPhoto objects by comparing <code>getImageDate</code> values.
     */
    public static class DateComparator implements Comparator {

        private static final Log LOG = LogFactory.getLog(DateComparator.class);

        private static final DateComparator _instance = new DateComparator();


        /**
         * Public accessor for a single instance of the comparator.
         */
        public static DateComparator getInstance() {
            return _instance;
        }


        private DateComparator() {
            // do nothing
        }


        /**
         * Throws ClassCastException for objects that are not PXPhoto. A null date sorts before any
         * date, and two null dates are equal.
         */
        public int compare(Object source, Object target) {
            int result = 0;

            Date aSourceDate = ((PXPhoto)source).getImageDate();
            Date aTargetDate = ((PXPhoto)target).getImageDate();

            if (aSourceDate != null) {
                if (aTargetDate != null) {
                    result = aSourceDate.compareTo(aTargetDate);
                } else {
                    result = 1;
                }
            } else {
                if (aTargetDate != null) {
                    result = -1;
                }
            }

            return result;
        }

        public boolean equals(Object object) {
            return this == object;
        }


    }
}
