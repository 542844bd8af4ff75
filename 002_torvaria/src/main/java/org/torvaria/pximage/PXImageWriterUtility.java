/*
 * Writes a rendered image to a file using the first ImageIO writer registered for a format name,
 * ensuring the parent directory exists first.
 */
package org.torvaria.pximage;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXFileUtility;

public class PXImageWriterUtility {
	private static final Log LOG = LogFactory.getLog(PXImageWriterUtility.class);

	private PXImageWriterUtility() {}
	
	/**
	 * Returns true only after the writer finishes. Null arguments, a parent directory that cannot
	 * be ensured, or no writer for the format give false. An exception while writing is logged and
	 * also gives false, but an IOException from closing the stream reaches the caller.
	 */
	public static boolean write(RenderedImage image, String formatName, File outputFile)
		throws IOException {
		
		boolean write = false;
		if( image != null && formatName != null && outputFile != null ) {
			if( PXFileUtility.ensureParentDirectory(outputFile) ) {
				Iterator aWriterIterator = 
					ImageIO.getImageWritersByFormatName(formatName);
				if( aWriterIterator != null && aWriterIterator.hasNext() ) {
					ImageWriter aWriter = null;
					ImageOutputStream anOutStream = null;
					LOG.debug("outputFile: " + outputFile);
					try {
						aWriter = (ImageWriter)aWriterIterator.next();
						anOutStream = 
							ImageIO.createImageOutputStream(outputFile);
						LOG.debug("anOutStream: " + anOutStream);
						aWriter.setOutput(anOutStream);
						aWriter.write(image);
						write = true;
					}
					catch( Exception anException ) {
						LOG.warn(null, anException);
					}
					finally {
						// The writer is disposed before the stream is closed, so an IOException from
						// close, which still propagates to the caller, cannot skip it.
						if( aWriter != null )
							aWriter.dispose();
						if( anOutStream != null )
							anOutStream.close();
					}
				}
			}
			else {
				String aMessage = "Couldn't ensure parent directory of path: " + outputFile; 
				LOG.warn(aMessage);
			}
		}
		return( write );
	}
}
