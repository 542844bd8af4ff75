/*
 * Rotates an image file by 0, 90, 180 or 270 degrees clockwise and writes the result to a
 * destination file, using the destination's extension as the output format. rotateImage,
 * synchronized on the single shared instance, checks its arguments and takes two buffer sets from
 * the shared pool. It then reads the source into the first set through readImage, subsampling it
 * so it fits, and copies each pixel into a sub-image of the second set through one of the rotateN
 * methods. The pooled buffers are returned in a finally block. Unexpected failures are rethrown as
 * PXImageException, while a missing reader, buffer or writer yields a null result instead.
 */
package org.torvaria.pximage;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFileUtility;

public class PXImageRotator {

    // ------------------------------------------------------------------------
    //
    // PRIVATE CONSTANTS
    //
    // ------------------------------------------------------------------------
    
    private static final Log LOG = LogFactory.getLog(PXImageRotator.class);

    // ------------------------------------------------------------------------
    //
    // PUBLIC CONSTANTS
    //
    // ------------------------------------------------------------------------
    public static final RotateType ROTATE_0 =
        new RotateType("0");
    public static final RotateType ROTATE_90 =
        new RotateType("90");
    public static final RotateType ROTATE_180 =
        new RotateType("180");
    public static final RotateType ROTATE_270 =
        new RotateType("270");
    /**
     * Lookup table for RotateType.fromString. rotateImage compares types with ==, which works only
     * because RotateType's private constructor limits instances to these four constants.
     */
    public static final RotateType[] ROTATE_TYPES = 
        new RotateType[] {ROTATE_0, ROTATE_90, ROTATE_180, ROTATE_270};
    
    // ------------------------------------------------------------------------
    //
    // STATIC FIELDS
    //
    // ------------------------------------------------------------------------
    
    // how long to block while waiting to acquire a requested number of buffers
    private static final long BUFFER_ACQUISITION_TIMEOUT = 60 * 1000;
    
    // the instance of the singleton
    private static PXImageRotator _instance = new PXImageRotator();
    
    // ------------------------------------------------------------------------
    //
    // CONSTRUCTOR
    //
    // ------------------------------------------------------------------------
    
    // since we're using the Singleton pattern, there should be no public
    // constructor
    private PXImageRotator() {
    }
    
    // ------------------------------------------------------------------------
    //
    // PUBLIC ACCESSORS
    //
    // ------------------------------------------------------------------------
    
    public static PXImageRotator getInstance() {
        // The instance is created eagerly when the class loads, so every caller shares it and its
        // synchronized rotateImage lock.
        return _instance;
    }
    
    // ------------------------------------------------------------------------
    //
    // METHODS
    //
    // ------------------------------------------------------------------------

    // reads imageFile into a buffer from readBufferSet, subsampling the
    // source so that it fits within the buffer
    private static BufferedImage readImage(File imageFile,
                                           PXBufferedImageSet readBufferSet) 
    throws PXImageException {
        
        // Stays null when no reader or no matching buffer is found; these cases are logged, not
        // thrown.
        BufferedImage returnValue = null;
        
        ImageReader anImageReader = null;
        
        try {
        
            // The reader's input is closed and the reader disposed in the finally block, whether
            // or not decoding succeeds.
            anImageReader = PXImageReaderUtility.getImageReader(imageFile);
            
            LOG.debug("anImageReader: " + anImageReader);
            
            if (anImageReader != null) {
            
                // Only the first image type reported for image 0 is used to pick a compatible
                // buffer from the set.
                ImageTypeSpecifier aTypeSpecifier =
                    anImageReader.getImageTypes(0).next();
                
                LOG.debug("aTypeSpecifier: " + aTypeSpecifier);
                
                // get a buffer
                BufferedImage aReadBuffer =
                    readBufferSet.imageForTypeSpecifier(aTypeSpecifier);
            
                if (aReadBuffer != null) {

                    int aSourceWidth = anImageReader.getWidth(0);
                    int aSourceHeight = anImageReader.getHeight(0);
                    // The longer side decides the subsampling, so both sides end up no larger than
                    // the buffer's maximum dimension.
                    int aSourceSize = Math.max(aSourceWidth, aSourceHeight);
        
                    int aBufferSize =
                        PXBufferedImageUtility.getMaxDimension(aReadBuffer);
                    
                    // For example, a 5000x3000 source and a 2048 buffer give a subsampling period
                    // of 3.
                    ImageReadParam aReadParam = 
                            getReadParam(aSourceSize, aBufferSize);

                    // Gives the size of the decoded result, so the returned sub-image covers only
                    // pixels the reader actually wrote, not the rest of the larger pooled buffer.
                    Rectangle aReadRegion = 
                        PXImageReaderUtility.getDestinationRegion(aReadParam,
                                                                  aSourceWidth,
                                                                  aSourceHeight,
                                                                  null);

                    // set the output image
                    aReadParam.setDestination(aReadBuffer);
        
                    // Decodes into the supplied pooled buffer instead of letting the reader
                    // allocate a new image.
                    anImageReader.read(0, aReadParam);
                
                    // getSubimage shares its data with the pooled buffer, so the result is valid
                    // only while the caller still holds that buffer set.
                    returnValue =
                        aReadBuffer.getSubimage(0,
                                                0,
                                                aReadRegion.width,
                                                aReadRegion.height);
                    
                } else {
                    String aMessage = 
                        "could not acquire readBuffer for typeSpecifier: " 
                        + aTypeSpecifier + " from bufferSet: " + readBufferSet;
                    LOG.warn(aMessage);
                }

            } else {
                String aMessage = 
                    "could not get ImageReader for file: " + imageFile;
                LOG.warn(aMessage);
            }
        } catch (Exception e) {
            LOG.warn(null, e);
            // Preserves a PXImageException as is and wraps any other exception, so callers only
            // ever see PXImageException from this method.
            if (!(e instanceof PXImageException)) {
                e = new PXImageException(e);
            }
            throw (PXImageException)e;
        } finally {
            if (anImageReader != null) {
                // Assumes the reader's input was set to an ImageInputStream; the stream is closed
                // before dispose releases the reader.
                ImageInputStream anInputStream =
                    (ImageInputStream)anImageReader.getInput();
                if (anInputStream != null) {
                    try {
                        anInputStream.close();
                    } catch (Exception e) {
                        LOG.warn(null, e);
                    }
                } else {
                    String aMessage = "ImageInputStream from reader was null";
                    LOG.warn(aMessage);
                }
                anImageReader.dispose();
            }
        }
        
        return returnValue;
    }
    
    private static ImageReadParam getReadParam(int sourceSize,
                                               int bufferSize) {
        // With no subsampling set, the image is read at full resolution. This is the case when the
        // source already fits.
        ImageReadParam returnValue = new ImageReadParam();
        
        if (sourceSize > bufferSize) {
        
            // Ceiling division. 5000/2048 is 2 with remainder 904, so the period becomes 3, and
            // 5000/3 rounds up to 1667, which fits. 4096/2048 has no remainder and stays at 2.
            int aSubsamplingPeriod = sourceSize / bufferSize;
            if ((sourceSize % bufferSize) != 0) {
                aSubsamplingPeriod += 1;
            }
        
            // The same period on both axes keeps the aspect ratio, and zero offsets start sampling
            // at the first row and column.
            returnValue.setSourceSubsampling(aSubsamplingPeriod,
                                             aSubsamplingPeriod,
                                             0,
                                             0);
        }
        
        return returnValue;
    }
    
    public synchronized 
    File rotateImage(File sourceImageFile, 
                     File destinationImageFile,
                     RotateType rotateType) 
    throws PXImageException {
        
        File returnValue = null;
        
        // This check runs outside the try, so null arguments surface as IllegalArgumentException
        // rather than PXImageException.
        if (sourceImageFile == null ||
            destinationImageFile == null ||
            rotateType == null) {
            String aMessage =
                "PXImageRotator.rotateImage() does not accept null args";
            throw new IllegalArgumentException(aMessage);
        }

        // No buffers are taken and nothing is written; the source file itself is returned as the
        // result.
        if (rotateType == ROTATE_0) {
            return sourceImageFile;
        }
        
        PXImageBufferPool aBufferPool = PXImageBufferPool.getInstance();
            
        PXBufferedImageSet[] someBuffers = null;
        
        try {
            // figure out how many buffers we need
            int aRequiredBufferCount = 2; // initial, final
            // May block for up to BUFFER_ACQUISITION_TIMEOUT milliseconds (60 seconds); a null
            // result is treated as failure to acquire.
            someBuffers =
                aBufferPool.getBuffers(aRequiredBufferCount,
                                       BUFFER_ACQUISITION_TIMEOUT);
                
            if (someBuffers != null) {

                // first, read in sourceImage
                BufferedImage aSourceImage =
                    readImage(sourceImageFile, someBuffers[0]);
                
                // A null decoded image means readImage could not find a reader or buffer; the
                // method then returns null without writing.
                if (aSourceImage != null) {
                    int aSourceImageWidth = aSourceImage.getWidth();
                    int aSourceImageHeight = aSourceImage.getHeight();
                    
                    // get a buffer for the rotated image
                    ImageTypeSpecifier aTypeSpecifier =
                        new ImageTypeSpecifier(aSourceImage);
                    BufferedImage aRotatedImage =
                        someBuffers[1].imageForTypeSpecifier(aTypeSpecifier);

                    if (rotateType == ROTATE_90) {
                        aRotatedImage = rotate90(aSourceImage, aRotatedImage);
                    }

                    else if (rotateType == ROTATE_180) {
                        aRotatedImage =
                            rotate180(aSourceImage, aRotatedImage);
                    }

                    else if (rotateType == ROTATE_270) {
                        aRotatedImage =
                            rotate270(aSourceImage, aRotatedImage);
                    }

                    String anImageFormat =
                        PXFileUtility.getExtension(destinationImageFile);

                    // A false result from the writer leaves returnValue null, so the caller can
                    // tell that nothing was written.
                    if (PXImageWriterUtility.write(aRotatedImage,
                                                   anImageFormat,
                                                   destinationImageFile)) {
                        returnValue = destinationImageFile;
                    }
                }
            } else {
                String aMessage =
                    "Could not acquire required buffer number: "
                    + aRequiredBufferCount
                    + " withint timeout period: "
                    + BUFFER_ACQUISITION_TIMEOUT;
                LOG.warn(aMessage);
            }
        } catch (Exception e) { 
            LOG.warn(null, e);
            if (!(e instanceof PXImageException)) {
                e = new PXImageException(e);
            }
            throw (PXImageException)e;
        } finally {
            // Both images are views into pooled buffers, so they must be returned here, after the
            // write has finished, and on every exit path.
            if (someBuffers != null) {
                aBufferPool.returnBuffers(someBuffers);
            }
        }
        
        return returnValue;
    }

    // rotate the input image 90 degrees clockwise
    private BufferedImage rotate90(BufferedImage sourceImage,
                                   BufferedImage destinationBuffer)
    throws IOException {

        // The output is a sub-image with width and height swapped. The destination buffer must be
        // at least source-height wide and source-width tall, or getSubimage throws.
        BufferedImage returnValue = null;

        int aSourceWidth = sourceImage.getWidth();
        int aSourceHeight = sourceImage.getHeight();

        returnValue =
            destinationBuffer.getSubimage(0, 0, aSourceHeight, aSourceWidth);

        Raster anInputRaster = sourceImage.getRaster();
        WritableRaster anOutputRaster = returnValue.getRaster();

        // A single transfer element is reused for every pixel; getDataElements fills and returns
        // it instead of allocating one per call.
        Object aTransferElement =
            PXBufferedImageUtility.createTransferElement(anInputRaster);

        for (int x = 0; x < aSourceWidth; ++x) {
            for (int y = 0; y < aSourceHeight; ++y) {
                Object aPixel = anInputRaster.getDataElements(x,
                                                              y,
                                                              aTransferElement);
                // Maps (x, y) to (H-1-y, x). For a 4-wide, 3-high source, (0,0) goes to (2,0), so
                // the top-left pixel lands top-right, a clockwise quarter turn.
                anOutputRaster.setDataElements(aSourceHeight - y - 1,
                                               x,
                                               aPixel);
            }
        }

        return returnValue;
    }

    // rotate the input image 180 degrees clockwise
    private BufferedImage rotate180(BufferedImage sourceImage,
                                    BufferedImage destinationBuffer)
    throws IOException {

        BufferedImage returnValue = null;

        int aSourceWidth = sourceImage.getWidth();
        int aSourceHeight = sourceImage.getHeight();

        // A half turn keeps the same dimensions, so the sub-image is source-width by
        // source-height.
        returnValue =
            destinationBuffer.getSubimage(0, 0, aSourceWidth, aSourceHeight);

        Raster anInputRaster = sourceImage.getRaster();
        WritableRaster anOutputRaster = returnValue.getRaster();

        Object aTransferElement =
            PXBufferedImageUtility.createTransferElement(anInputRaster);

        for (int x = 0; x < aSourceWidth; ++x) {
            for (int y = 0; y < aSourceHeight; ++y) {
                Object aPixel = anInputRaster.getDataElements(x,
                                                              y,
                                                              aTransferElement);
                // Maps (x, y) to (W-1-x, H-1-y). For a 4x3 source, (0,0) goes to (3,2), the
                // bottom-right corner.
                anOutputRaster.setDataElements(aSourceWidth - x - 1,
                                               aSourceHeight - y - 1,
                                               aPixel);
            }
        }

        return returnValue;
    }

    // rotate the input image 270 degrees clockwise
    private BufferedImage rotate270(BufferedImage sourceImage,
                                    BufferedImage destinationBuffer)
    throws IOException {

        BufferedImage returnValue = null;

        int aSourceWidth = sourceImage.getWidth();
        int aSourceHeight = sourceImage.getHeight();

        // As with rotate90, the dimensions are swapped for the sub-image.
        returnValue =
            destinationBuffer.getSubimage(0, 0, aSourceHeight, aSourceWidth);

        Raster anInputRaster = sourceImage.getRaster();
        WritableRaster anOutputRaster = returnValue.getRaster();

        Object aTransferElement =
            PXBufferedImageUtility.createTransferElement(anInputRaster);

        for (int x = 0; x < aSourceWidth; ++x) {
            for (int y = 0; y < aSourceHeight; ++y) {
                Object aPixel = anInputRaster.getDataElements(x,
                                                              y,
                                                              aTransferElement);
                // Maps (x, y) to (y, W-1-x). For a 4-wide source, (0,0) goes to (0,3), so the
                // top-left pixel lands bottom-left, a counterclockwise quarter turn.
                anOutputRaster.setDataElements(y, aSourceWidth - x - 1, aPixel);
            }
        }

        return returnValue;
    }

    // ------------------------------------------------------------------------
    //
    // INNER CLASSES
    //
    // ------------------------------------------------------------------------

    public static class RotateType {

        private static final Log LOG = LogFactory.getLog(RotateType.class);

        private String _toString;

        /**
         * Matching is exact and case-sensitive against the labels "0", "90", "180" and "270". A
         * null or unmatched string returns null.
         */
        public static RotateType fromString(String typeString) {
            RotateType returnValue = null;
            if (typeString != null) {
                for (int i = 0; i < ROTATE_TYPES.length; ++i) {
                    if (typeString.equals(ROTATE_TYPES[i].toString())) {
                        returnValue = ROTATE_TYPES[i];
                        break;
                    }
                }
            }
            return returnValue;
        }

        /**
         * Private, so the four public constants are the only instances and identity comparison in
         * rotateImage is enough.
         */
        private RotateType(String toString) {
            _toString = toString;
        }

        /**
         * The label returned here is also the key that fromString matches against.
         */
        public String toString() {
            return _toString;
        }
    }
}
