package org.torvaria.pximage;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A utility class for reading image files from the file system.
 **/
public class PXImageReaderUtility 
	{
    private static final Log LOG = LogFactory.getLog(PXImageReaderUtility.class);

	/**
	 * Stays null if the lookup fails, and the lookup is tried again on the next call.
	 */
	private static Method _computeRegionsMethod;
	
	/* ****************************************************************************************************
	 * Constructors
	 * Constructor is made private to Disallow instantiation
	 * *************************************************************************************************** */
	private PXImageReaderUtility() 
		{
		super();
		}

	/* ****************************************************************************************************
	 * Public Methods
	 * *************************************************************************************************** */
	/**
	 * Gets a compatible ImageReader for the image file specified by the File and sets
	 * a stream to consume the file.
	 * <p>
	 * IO errors caught and eaten on this one.
	 * <p>
	 * @param anImageFile
	 * @return ImageReader
	 * @throws IOException
	 */
	public static ImageReader getImageReader(File anImageFile) throws IOException 
		{
		// On success the returned reader owns the open input stream, and the caller must close it
		// through getInput(), as read does. On failure the stream is closed here and null is
		// returned.
		ImageReader result = null;
		
		if (anImageFile != null) 
			{
			ImageInputStream anInputStream = null;
			
			try 
				{
				anInputStream = ImageIO.createImageInputStream(anImageFile);
				if (anInputStream != null) 
					{
					Iterator aReaderIterator = ImageIO.getImageReaders(anInputStream);
					if (aReaderIterator != null) 
						{
						// Takes the first reader ImageIO offers. When none exists, next() throws
						// NoSuchElementException, which the catch below handles.
						result = (ImageReader)aReaderIterator.next();
						if (result != null) 
							{
							result.setInput(anInputStream);
							}
						}
					}
				} 
			catch (Exception e) 
				{
				if (anInputStream != null) 
					{
					// A failing close propagates as IOException, and the warning below is then not
					// logged.
					anInputStream.close();
					}
				LOG.warn(null, e);
				}
			}	
		return result;
		}
	
	/**
	 * Reads an BufferedImage from the specified input file using the correct ImageReader.
	 * @param anImageFile
	 * @return BufferedImage
	 * @throws IllegalArgumentException
	 */
	public static BufferedImage read(File anImageFile) 
		{
		BufferedImage result = null;
		
		if (anImageFile != null) 
			{
			ImageReader aReader = null;
			
			try 
				{
				aReader = getImageReader(anImageFile);
		
				if (aReader != null) 
					{
					// Only image index 0 is decoded. Further pages or frames are ignored.
					result = aReader.read(0);
					} 
				else 
					{
					LOG.warn(new StringBuffer("no reader found for file: ").append(anImageFile).toString());
					}		
				} 
			catch (Exception e) 
				{
				LOG.warn(null, e);
				} 
			finally 
				{ 
				if (aReader != null) 
					{
					// Closes the stream that getImageReader attached. Close errors are swallowed
					// so dispose still runs.
					ImageInputStream anInputStream = (ImageInputStream)aReader.getInput();
					if (anInputStream != null) 
						{
						try 
							{
							anInputStream.close();
							} 
						catch (Exception e) 
							{	        
							}	    
						}
					aReader.dispose();
					}
				}
			} 
		else 
			{
			// A null file throws instead of returning null, unlike getImageReader.
			String aMessage = "BufferedImage.read() does not accept null args";
			throw new IllegalArgumentException(aMessage);
			}	
		return result;
		}

	/**
	 * Wraps a call to ImageReader's non-public method computeRegions.
	 * @param aParam
	 * @param aWidth
	 * @param aHeight
	 * @param aDestination
	 * @return Region
	 */
	public static Rectangle getDestinationRegion(ImageReadParam aParam, int aWidth, int aHeight, BufferedImage aDestination) 
		{
		// Calls ImageReader's protected static computeRegions by reflection and returns the
		// destination region it fills in. Returns null if the method is unavailable or the call
		// fails.
		Rectangle result = null;
		
		Method aComputeRegionsMethod = getComputeRegionsMethod();
		if (aComputeRegionsMethod != null) 
			{
			result = new Rectangle();
			
			// The order must match computeRegions(param, width, height, image, srcRegion,
			// destRegion). The fresh Rectangle receives the source region and is discarded.
			Object[] someArguments = {aParam, new Integer(aWidth), new Integer(aHeight), aDestination, new Rectangle(), result};
			
			try 
				{
				// computeRegions is static, so invoke ignores this receiver.
				aComputeRegionsMethod.invoke(ImageReader.class,  someArguments);
				} 
			catch (Exception e) 
				{
				LOG.warn(null, e);
				// Drop the partly filled rectangle so callers see a failure as null.
				result = null;
				}
			}
		return result;
		}

	/* ****************************************************************************************************
	 * Private & Protected Methods
	 * *************************************************************************************************** */
	private static Method getComputeRegionsMethod() 
		{
		if (_computeRegionsMethod == null) 
			{
			// getDeclaredMethod needs the exact parameter types. Rectangle appears twice, for the
			// source and destination regions.
			Class[] theMethodParameterTypes = { 
				ImageReadParam.class, int.class, int.class, BufferedImage.class, Rectangle.class, Rectangle.class};
			try 
				{			
				// getDeclaredMethod reaches the protected method. setAccessible is then needed to
				// call it from outside ImageReader's package. If access is refused, the exception
				// is logged and the field stays null.
				_computeRegionsMethod = ImageReader.class.getDeclaredMethod("computeRegions", theMethodParameterTypes);
				
				_computeRegionsMethod.setAccessible(true);
				} 
			catch (Exception e) 
				{
				LOG.warn(null, e);
				}
			}	
		return _computeRegionsMethod;
		}

    }
// end class
