/*
 * Shrinks an image file so it fits a square bound, then writes it as a JPEG, working inside two
 * pooled buffer sets instead of allocating full-size images. shrinkImage checks finalSize and
 * takes both sets from PXImageBufferPool. It has readImage decode a subsampled copy into the first
 * set and, if that copy is still too large, has shrinkIntoSubimage blur and scale it using a
 * buffer from the second set. Each intermediate result is a subimage view onto pooled memory, so
 * it must be written out before the finally block returns the sets to the pool. The synchronized
 * shrinkImage serializes calls on the single instance.
 */
package org.torvaria.pximage;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.IndexColorModel;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*
 * Shrinks images using read and draw buffers taken from PXImageBufferPool.
 */
public class PXImageShrinker
{
	private static final Log LOG = LogFactory.getLog(PXImageShrinker.class);
	/**
	 * Largest finalSize that shrinkImage accepts; a larger value gets an IllegalArgumentException.
	 */
	public static final int MAX_SHRUNK_IMAGE_SIZE = 1000;
	/**
	 * Cap on the larger side of the subsampled read, which getSubsamplingReadParam keeps the
	 * decoded image under.
	 */
	private static final int MAX_READ_SIZE = 2000;
	/**
	 * Passed by shrinkIntoSubimage; scaleIntoSubimage replaces it with nearest neighbour for
	 * indexed images.
	 */
	private static final int DEFAULT_INTERPOLATION_TYPE = AffineTransformOp.TYPE_BILINEAR;
	/**
	 * Milliseconds that shrinkImage waits in getBuffers for both buffer sets before ending with a
	 * null result.
	 */
	private static final long BUFFER_ACQUISITION_TIMEOUT = 60000;	// one minute
	/**
	 * The weights sum to 1.0 (4 × 0.055 + 4 × 0.12 + 0.30), so the blur keeps overall brightness.
	 */
	private static final float[] GAUSSIAN3_MATRIX = 
		{
			0.055f, 0.12f, 0.055f, 
			0.12f, 0.30f, 0.12f, 
			0.055f, 0.12f, 0.055f
		};
	private static final Kernel GAUSSIAN3_KERNEL = new Kernel(3, 3, GAUSSIAN3_MATRIX);
	/**
	 * EDGE_NO_OP copies the one-pixel border unblurred, where the 3x3 kernel has no full
	 * neighbourhood; every blur shares this one op.
	 */
	private static final BufferedImageOp GAUSSIAN3_BLUR_OP = 
		new ConvolveOp(GAUSSIAN3_KERNEL, ConvolveOp.EDGE_NO_OP, null);

	/**
	 * Created eagerly; the private constructor means this is the only instance.
	 */
	private static PXImageShrinker _instance = new PXImageShrinker();

	private PXImageShrinker() {}
	
	public static PXImageShrinker getInstance() {
		return( _instance );
	}
	
	/**
	 * Scales both sides by thumbnailSize over the larger side, capped at 1.0, and truncates each
	 * product. For a 3000 wide, 2000 high source with size 500 the factor is 1/6, giving 500 x
	 * 333, while a 300 x 200 source stays 300 x 200. Returns null when any argument is zero or
	 * negative. Height comes before width in the parameters, but the Dimension is built width
	 * first.
	 */
	public static Dimension getThumbnailDimension(
		int sourceHeight, int sourceWidth, int thumbnailSize) {

		Dimension getThumbnailDimension = null;
		if( sourceHeight > 0 && sourceWidth > 0 && thumbnailSize > 0)
		{
			int aMaxDimension = Math.max(sourceWidth, sourceHeight);
			double aScaleFactor = (double)thumbnailSize / (double)aMaxDimension;
			aScaleFactor = Math.min(aScaleFactor, 1.0);	// do not scale up
			int aScaledHeight = (int)((double)sourceHeight * aScaleFactor);
			int aScaledWidth = (int)((double)sourceWidth * aScaleFactor);
			getThumbnailDimension = new Dimension(aScaledWidth, aScaledHeight);
		}	
		return( getThumbnailDimension );
	}
	
	private static BufferedImage readImage(
		File imageFile, int finalSize, PXBufferedImageSet readBufferSet) 
		throws PXImageException 
	{
		/*
		 * Reads the image subsampled into a buffer from readBufferSet. The first
		 * ImageTypeSpecifier of the reader picks the buffer, and the result is the
		 * subimage of that buffer covering the read region.
		 */
		
		BufferedImage readImage = null;
		ImageReader anImageReader = null;
		try {
			anImageReader = PXImageReaderUtility.getImageReader(imageFile);
			LOG.debug("anImageReader: " + anImageReader);
			if( anImageReader != null ) {
				// Only image index 0 is read, and its full size drives the subsampling.
				int aSourceWidth = anImageReader.getWidth(0);
				int aSourceHeight = anImageReader.getHeight(0);
				ImageReadParam aReadParam = 
					PXImageShrinker.getSubsamplingReadParam(
						aSourceWidth, aSourceHeight, finalSize);
				LOG.debug("aReadParam: " + aReadParam);
				Rectangle aReadRegion = 
					PXImageReaderUtility.getDestinationRegion(
						aReadParam, aSourceWidth, aSourceHeight, null);
				int aReadSize = Math.max(aReadRegion.width, aReadRegion.height);
				LOG.debug("aReadRegion: " + aReadRegion);
				LOG.debug("aReadSize: " + aReadSize);
				ImageTypeSpecifier aTypeSpecifier =
					anImageReader.getImageTypes(0).next();
				LOG.debug("aTypeSpecifier: " + aTypeSpecifier);
				// A missing buffer ends the read with a warning and a null result rather than an
				// exception.
				BufferedImage aReadBuffer =
					readBufferSet.imageForTypeSpecifier(aTypeSpecifier);
				if( aReadBuffer != null ) {
					// The reader decodes into the pooled buffer instead of allocating a new image,
					// and with the default offset the pixels land at its top-left, which is why
					// the crop below starts at 0, 0.
					aReadParam.setDestination(aReadBuffer);
					anImageReader.read(0, aReadParam);
					// the buffer is larger than the image, so crop to the read region
					readImage = aReadBuffer.getSubimage(0, 0, aReadRegion.width, aReadRegion.height);
				}
				else {
					String aMessage = 
						"could not acquire readBuffer for typeSpecifier: " + aTypeSpecifier + 
						" from bufferSet: " + readBufferSet;
					LOG.warn(aMessage);
				}
			}
			else {
				String aMessage = "could not get ImageReader for file: " + imageFile;
				LOG.warn(aMessage);
			}
		}
		catch( Exception e ) {
			// Any failure, including I/O from the reader, is logged and rethrown as
			// PXImageException after the finally block releases the reader.
			LOG.warn(null, e);
			if( !(e instanceof PXImageException) )
				e = new PXImageException(e);
			throw (PXImageException)e;
		}
		finally {
			// The stream is closed and the reader disposed whether the read succeeded, returned
			// null or threw.
			if( anImageReader != null ) {
				ImageInputStream anInputStream = (ImageInputStream)anImageReader.getInput();
				if( anInputStream != null ) {
					try {
						anInputStream.close();
					}
					catch( Exception anException ) {
						LOG.warn(null, anException);
					}
				}
				else {
					LOG.warn("ImageInputStream from reader was null");
				}
				anImageReader.dispose();
			}
		}
		return( readImage );
	}
	
	private static ImageReadParam getSubsamplingReadParam(
		int sourceWidth, int sourceHeight, int finalSize) throws IOException {
		/*
		 * Builds a read param whose source subsampling keeps the read size near 
		 * 2.5 times the final size, but never above MAX_READ_SIZE.
		 */
		
		ImageReadParam getSubsamplingReadParam = null;
		if( sourceWidth > 0 && sourceHeight > 0 && finalSize > 0) {
			int aSourceSubsamplingPeriod = 1;
			int aSourceSize = Math.max(sourceWidth, sourceHeight);
			LOG.debug("aSourceSize: " + aSourceSize);
			getSubsamplingReadParam = new ImageReadParam();
			// A source no larger than finalSize keeps period 1 and reads every pixel.
			if( aSourceSize > finalSize ) {
				// start with a guess at optimal source subsampling (period)
				int aTargetSampledSize = (int)(2.5 * finalSize);
				// but not unreasonably large in buffer terms 
				aTargetSampledSize = Math.min(aTargetSampledSize, PXImageShrinker.MAX_READ_SIZE);
				// now make sure there is some subsampling to be done
				if( aTargetSampledSize < aSourceSize ) {
					// Integer division rounds the period down, so the read can come out larger
					// than the target. For a 6000-pixel source and finalSize 500, the target is
					// 1250 and the period is 6000 / 1250 = 4, reading about 1500 pixels.
					aSourceSubsamplingPeriod = aSourceSize / aTargetSampledSize;
					// This setting exists only so the probe can measure the resulting region; the
					// final period is set again below.
					getSubsamplingReadParam.setSourceSubsampling(
						aSourceSubsamplingPeriod, aSourceSubsamplingPeriod, 0, 0);
					Rectangle aProbeRegion = 
						PXImageReaderUtility.getDestinationRegion(
							getSubsamplingReadParam, sourceWidth, sourceHeight, null);
					int aProbeSize = Math.max(aProbeRegion.width, aProbeRegion.height);
					// One increment is made when rounding down pushed the probe above
					// MAX_READ_SIZE, and the new period is not probed again.
					if( aProbeSize > PXImageShrinker.MAX_READ_SIZE )
						aSourceSubsamplingPeriod++;
				}
			}
			LOG.debug("aSourceSubsamplingPeriod: " + aSourceSubsamplingPeriod);
			// Runs for every valid input, so period 1 is set explicitly when no subsampling was
			// chosen.
			getSubsamplingReadParam.setSourceSubsampling(
				aSourceSubsamplingPeriod, aSourceSubsamplingPeriod, 0, 0);
		}
		return( getSubsamplingReadParam );
	}
	
	/**
	 * Reduces sourceImage so its larger side is finalSize, using destinationBuffer as scratch.
	 * Returns null for a null image or buffer, or when finalSize is zero or negative. After a
	 * blur, both buffers have been overwritten.
	 */
	private static BufferedImage shrinkIntoSubimage(
		BufferedImage sourceImage, int finalSize, BufferedImage destinationBuffer) 
		throws PXImageException 
	{
		BufferedImage shrinkIntoSubimage = null;
		LOG.debug(
			"sourceImage: " + sourceImage + 
			" finalSize: " + finalSize + 
			" destinationBuffer: " + destinationBuffer);
		if( sourceImage != null && destinationBuffer != null && finalSize > 0 ) {
			ImageTypeSpecifier aTypeSpecifier = new ImageTypeSpecifier(sourceImage);
			int aSourceSize = PXBufferedImageUtility.getMaxDimension(sourceImage);
			// if there is more than 2X subsampling to be done then subsampling blur
			if( aSourceSize > finalSize * 2 ) {
				ColorModel aColorModel = aTypeSpecifier.getColorModel();
				// only worth blurring if there are actually threshold values in the colormodel
				if( aColorModel instanceof ComponentColorModel ) {
					// blur into destination buffer, scale back into source buffer
					BufferedImage aDestinationHolder = sourceImage;
					// blurIntoSubImage throws IllegalArgumentException unless destinationBuffer is
					// at least the source size.
					sourceImage = blurIntoSubImage(sourceImage, destinationBuffer);
					destinationBuffer = aDestinationHolder;
					// at this point sourceImage holds the blurred image
				}
			}
			if( shrinkIntoSubimage == null ) {
				// after a blur the original source is no longer needed, 
				// so its buffer receives the scaled result
				shrinkIntoSubimage = 
					scaleIntoSubimage(
						sourceImage, finalSize, destinationBuffer, DEFAULT_INTERPOLATION_TYPE);
			}
		}
		return( shrinkIntoSubimage );
	}
	
	/**
	 * The factor is finalSize + 1 over the larger side, and the last row and column of the
	 * transformed bounds are dropped. For a 1250 x 833 source and finalSize 500, the factor is 501
	 * / 1250 = 0.4008, the bounds round up to 501 x 334, and the returned view is 500 x 333.
	 */
	private static BufferedImage scaleIntoSubimage(
		BufferedImage sourceImage, int finalSize, BufferedImage destinationBuffer, 
		int interpolationType) throws PXImageException {
		BufferedImage scaleIntoSubimage = null;
		if( sourceImage != null && destinationBuffer != null && finalSize > 0 ) {
			try {
				int aSourceSize = PXBufferedImageUtility.getMaxDimension(sourceImage);
				double aScaleFactor = (double)(finalSize + 1) / (double)aSourceSize;
				AffineTransform aScaleTransform = 
					AffineTransform.getScaleInstance(aScaleFactor, aScaleFactor);
				ColorModel aSourceColorModel = sourceImage.getColorModel();
				int anInterpolationType = interpolationType;
				// With nearest neighbour, each output pixel is a copy of an existing palette entry
				// rather than a blend of neighbours.
				if( aSourceColorModel instanceof IndexColorModel )
					anInterpolationType = AffineTransformOp.TYPE_NEAREST_NEIGHBOR;
				AffineTransformOp aScaleOp = new AffineTransformOp(aScaleTransform, anInterpolationType);
				LOG.debug(
					"aScaleFactor: " + aScaleFactor + 
					" anInterpolationType: " + anInterpolationType);
				aScaleOp.filter(sourceImage, destinationBuffer);
				Rectangle aDestinationRegion = aScaleOp.getBounds2D(sourceImage).getBounds();
				LOG.debug("aDestinationRegion: " + aDestinationRegion);
				scaleIntoSubimage = destinationBuffer.getSubimage(
					aDestinationRegion.x, aDestinationRegion.y, 
					aDestinationRegion.width - 1, aDestinationRegion.height - 1);
			}
			catch( Exception e ) {
				LOG.warn(null, e);
				// Any failure from the op or the subimage is logged and rethrown as
				// PXImageException.
				if( !(e instanceof PXImageException) )
					e = new PXImageException(e);
				throw (PXImageException)e;
			}
		}
		return( scaleIntoSubimage );						
	}
	
	/**
	 * Blurs sourceImage into a same-sized view at the top-left of destinationImage and returns
	 * that view, so the writes go into destinationImage's pixels. Null arguments, or a destination
	 * smaller on either side, throw IllegalArgumentException.
	 */
	private static BufferedImage blurIntoSubImage(
		BufferedImage sourceImage, BufferedImage destinationImage) {
		BufferedImage blurIntoSubImage = null;
		if( sourceImage != null && destinationImage != null ) {
			int aSourceWidth = sourceImage.getWidth();
			int aSourceHeight = sourceImage.getHeight();
			if( 
				destinationImage.getWidth() < aSourceWidth || 
				destinationImage.getHeight() < aSourceHeight ) 
			{
				String aMessage = "destinationImage must be at least as large as the source";
				throw new IllegalArgumentException(aMessage);
			}
			blurIntoSubImage = destinationImage.getSubimage(0, 0, aSourceWidth, aSourceHeight);
			LOG.debug("GAUSSIAN3_BLUR_OP");
			GAUSSIAN3_BLUR_OP.filter(sourceImage, blurIntoSubImage);
		}
		else {
			String aMessage = "blurIntoSubImage does not accept null args";
			throw new IllegalArgumentException(aMessage);
		}
		return( blurIntoSubImage );
	}
	
	/**
	 * Writes a JPEG of targetImageFile, with its larger side at most finalSize, to
	 * destinationImageFile and returns that file. Returns null when the buffers, a reader or the
	 * writer are unavailable. finalSize must be from 1 to MAX_SHRUNK_IMAGE_SIZE. Null files or an
	 * out-of-range size throw IllegalArgumentException before any buffer is taken, and later
	 * failures surface as PXImageException.
	 */
	public synchronized File shrinkImage(
		File targetImageFile, File destinationImageFile, int finalSize) 
		throws PXImageException {
		
		File shrinkImage = null;
		LOG.debug(
			"targetImageFile: " + targetImageFile + 
			"destinationFile: " + destinationImageFile +
			" finalSize: " + finalSize);
		if( targetImageFile == null || destinationImageFile == null ) {
			String aMessage = "PXImageShrinker.shrinkImage() does not accept null args";
			throw new IllegalArgumentException(aMessage);
		}
		else if( finalSize <= 0 ) {
			String aMessage = "PXImageShrinker.shrinkImage() requested finalSize must be > 0";
			throw new IllegalArgumentException(aMessage);
		}
		else if( finalSize > PXImageShrinker.MAX_SHRUNK_IMAGE_SIZE) {
			String aMessage = 
				"PXImageShrinker.shrinkImage() requested finalSize exceeds MAX_SHRUNK_IMAGE_SIZE";
			throw new IllegalArgumentException(aMessage);
		}
		else if( finalSize > PXImageShrinker.MAX_READ_SIZE) {
			String aMessage = 
				"PXImageShrinker.shrinkImage() requested image size is larger than available buffers";
			throw new IllegalArgumentException(aMessage);
		}
		PXImageBufferPool aBufferPool = PXImageBufferPool.getInstance();
		PXBufferedImageSet[] someBuffers = null;
		try {
			int aRequiredBufferCount = 2;	// read buffer, draw buffer
			// someBuffers[0] receives the decoded read and someBuffers[1] the blur or scale
			// output; a null array means the timeout passed.
			someBuffers = aBufferPool.getBuffers( 
				aRequiredBufferCount, PXImageShrinker.BUFFER_ACQUISITION_TIMEOUT);
			if( someBuffers != null ){
				BufferedImage aShrunkImage = 
					readImage(targetImageFile, finalSize, someBuffers[0]);
				if( aShrunkImage != null ) {
					// A subsampled read can already fit, such as a 400 x 300 source with finalSize
					// 500, and then no blur or scale is done.
					if(aShrunkImage.getWidth() > finalSize || aShrunkImage.getHeight() > finalSize) {
						ImageTypeSpecifier aTypeSpecifier = new ImageTypeSpecifier(aShrunkImage);
						BufferedImage aDestinationBuffer = 
							someBuffers[1].imageForTypeSpecifier(aTypeSpecifier);
						aShrunkImage = shrinkIntoSubimage(aShrunkImage, finalSize, aDestinationBuffer);
					}
					// else shrunkImage is already small enough,
					// so just write it to the file
				}
				else {
					LOG.warn("could not read image");
				}
				if( aShrunkImage != null && aShrunkImage.getColorModel().hasAlpha() ) {
					// The JPEG writer takes no alpha: draw onto an opaque image first.
					BufferedImage anOpaqueImage = new BufferedImage(
						aShrunkImage.getWidth(), aShrunkImage.getHeight(), BufferedImage.TYPE_INT_RGB);
					Graphics2D aGraphics = anOpaqueImage.createGraphics();
					// The white background fills transparent pixels, so they come out white in the
					// JPEG.
					aGraphics.drawImage(aShrunkImage, 0, 0, Color.WHITE, null);
					aGraphics.dispose();
					aShrunkImage = anOpaqueImage;
				}
				if( aShrunkImage != null ) {
					// A false return from the writer leaves the result null without an exception.
					if( 
						PXImageWriterUtility.write(
							aShrunkImage, "jpg", destinationImageFile)) 
					{
						shrinkImage = destinationImageFile;
					}
				}
			}
			else {
				String aMessage = 
					"Could not acquire required buffer number: " + aRequiredBufferCount +
					" withint timeout period: " + PXImageShrinker.BUFFER_ACQUISITION_TIMEOUT;
				LOG.warn(aMessage);
			}
		}
		catch( Exception e ) {
			LOG.warn(null, e);
			if( !(e instanceof PXImageException) )
				e = new PXImageException(e);
			throw (PXImageException)e;
		}
		finally {
			// The sets go back to the pool even when reading or writing failed, and nothing here
			// uses the subimage views afterwards.
			if( someBuffers != null )
				aBufferPool.returnBuffers(someBuffers);
		}
		return( shrinkImage );
	}
}
