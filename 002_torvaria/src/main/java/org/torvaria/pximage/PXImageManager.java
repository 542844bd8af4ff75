package org.torvaria.pximage;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFileUtility;
import org.torvaria.pximage.PXImageRotator.RotateType;

/**
 * Serves the images of one directory, with the thumbnails and rotated copies it makes and keeps
 * in a thumbnail directory: "<image name>_<size>_<rotation>.jpg" and
 * "<image name>_full_<rotation>.<ext>".
 * A kept file is used while it is not older than its image.
 */
public class PXImageManager
{
	private static final Log LOG = LogFactory.getLog(PXImageManager.class);

	private static final String THUMBNAIL_FORMAT = "jpg";
	private static final String FULL_SIZE = "full";
	/** the names of the files this class makes */
	private static final String CACHED_FILE_REGEX = ".+_([0-9]+|" + FULL_SIZE + ")_(0|90|180|270)\\.[A-Za-z]+";

	/** one lock for making files, so a half-written file is never served */
	private static final Object CACHE_LOCK = new Object();

	private File _imageDirectory;
	private File _thumbnailDirectory;

	public PXImageManager(File imageDirectory_, File thumbnailDirectory_) throws PXImageManagerException
	{
		if (imageDirectory_ == null || thumbnailDirectory_ == null)
		{
			throw new PXImageManagerException("PXImageManager needs an image and a thumbnail directory");
		}
		_imageDirectory = imageDirectory_;
		_thumbnailDirectory = thumbnailDirectory_;
	}

	/**
	 * The image itself, or for a rotation other than 0 a rotated copy of the same format.
	 */
	public PXFileImage getImageNamed(String name_, RotateType rotation_) throws PXImageException
	{
		File aSource = new File(_imageDirectory, name_);
		if (rotation_ == null || rotation_ == PXImageRotator.ROTATE_0)
		{
			return new PXFileImage(aSource);
		}
		File aRotated = new File(_thumbnailDirectory,
			cachedName(name_, FULL_SIZE, rotation_, PXFileUtility.getExtension(aSource)));
		synchronized (CACHE_LOCK)
		{
			if (!isFresh(aRotated, aSource)
				&& PXImageRotator.getInstance().rotateImage(aSource, aRotated, rotation_) == null)
			{
				throw new PXImageException("could not rotate " + aSource);
			}
		}
		return new PXFileImage(aRotated);
	}

	/**
	 * The kept thumbnail file, or a thumbnail that makes its file when it is first read.
	 */
	public PXImage getThumbnailForImageNamed(String name_, PXThumbnailParam param_) throws PXImageException
	{
		File aThumbnail = getThumbnailFile(name_, param_);
		if (isFresh(aThumbnail, new File(_imageDirectory, name_)))
		{
			return new PXFileImage(aThumbnail);
		}
		return PXManagedThumbnail.createManagedThumbnail(
			new File(_imageDirectory, name_).getAbsolutePath(), _thumbnailDirectory.getName(), param_);
	}

	/**
	 * Makes the thumbnail file when it is missing or older than its image: the image shrunk to
	 * the size, then rotated.
	 *
	 * @return the thumbnail file, or null when it could not be made
	 */
	public PXFileImage getThumbnailFileForImageNamed(String name_, PXThumbnailParam param_) throws PXImageException
	{
		File aSource = new File(_imageDirectory, name_);
		File aThumbnail = getThumbnailFile(name_, param_);
		RotateType aRotation = (param_.getRotation() == null) ? PXImageRotator.ROTATE_0 : param_.getRotation();
		synchronized (CACHE_LOCK)
		{
			if (!isFresh(aThumbnail, aSource))
			{
				_thumbnailDirectory.mkdirs();
				File anUnrotated = getThumbnailFile(name_, new PXThumbnailParam(param_.getSize(), PXImageRotator.ROTATE_0));
				if (!isFresh(anUnrotated, aSource)
					&& PXImageShrinker.getInstance().shrinkImage(aSource, anUnrotated, param_.getSize()) == null)
				{
					return null;
				}
				if (PXImageRotator.getInstance().rotateImage(anUnrotated, aThumbnail, aRotation) == null)
				{
					return null;
				}
			}
		}
		return new PXFileImage(aThumbnail);
	}

	public PXImageMetadata getMetadataForImageNamed(String name_) throws PXImageException
	{
		return PXImageMetadata.extractMetadata(new PXFileImage(new File(_imageDirectory, name_)));
	}

	public String getFormatForThumbnail(String name_)
	{
		return THUMBNAIL_FORMAT;
	}

	/**
	 * The size a thumbnail of the image has, without making it; null when the image is unreadable.
	 */
	public Dimension getDimensionForThumbnail(String name_, int size_, RotateType rotation_)
	{
		ImageReader aReader = null;
		try
		{
			aReader = PXImageReaderUtility.getImageReader(new File(_imageDirectory, name_));
			if (aReader == null)
			{
				return null;
			}
			Dimension aDimension = PXImageShrinker.getThumbnailDimension(aReader.getHeight(0), aReader.getWidth(0), size_);
			if ((aDimension != null) && (rotation_ == PXImageRotator.ROTATE_90 || rotation_ == PXImageRotator.ROTATE_270))
			{
				aDimension = new Dimension(aDimension.height, aDimension.width);
			}
			return aDimension;
		}
		catch (IOException anException)
		{
			LOG.warn(null, anException);
			return null;
		}
		finally
		{
			if (aReader != null)
			{
				try
				{
					((javax.imageio.stream.ImageInputStream)aReader.getInput()).close();
				}
				catch (IOException anException)
				{
					LOG.debug(null, anException);
				}
				aReader.dispose();
			}
		}
	}

	/**
	 * Deletes the thumbnails and rotated copies kept in the thumbnail directory, and nothing else.
	 *
	 * @return true when every such file was deleted
	 */
	public boolean deleteCachedThumbnails()
	{
		boolean isDeleted = true;
		File[] someFiles = _thumbnailDirectory.listFiles();
		for (int i = 0; (someFiles != null) && (i < someFiles.length); i++)
		{
			if (someFiles[i].isFile() && someFiles[i].getName().matches(CACHED_FILE_REGEX))
			{
				isDeleted &= someFiles[i].delete();
			}
		}
		return isDeleted;
	}

	private File getThumbnailFile(String name_, PXThumbnailParam param_)
	{
		RotateType aRotation = (param_.getRotation() == null) ? PXImageRotator.ROTATE_0 : param_.getRotation();
		return new File(_thumbnailDirectory, cachedName(name_, Integer.toString(param_.getSize()), aRotation, THUMBNAIL_FORMAT));
	}

	private static String cachedName(String name_, String size_, RotateType rotation_, String extension_)
	{
		return name_ + "_" + size_ + "_" + rotation_ + "." + extension_;
	}

	private static boolean isFresh(File cached_, File source_)
	{
		return cached_.isFile() && (cached_.lastModified() >= source_.lastModified());
	}
}
