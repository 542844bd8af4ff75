/*
 * Static helpers for moving bytes and characters between streams, files and memory, and for
 * closing streams without throwing. copy is the loop that readFully and copyStreamToFile build on
 * after wrapping their streams through getBufferedInputStream and getBufferedOutputStream.
 * readFully, readFullyAsString and copyStreamToFile close the stream they are given, while copy
 * leaves both of its streams open.
 */
package org.torvaria.pxfoundation;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXStreamUtility {

	private static final Log LOG =
			LogFactory.getLog (PXStreamUtility.class);
	
	private static final int DEFAULT_BUFFER_SIZE = 1024;

	private PXStreamUtility () {
	}
	
	/**
	 * Copies bytes until read returns -1, neither flushing nor closing either stream. bufferSize
	 * must be positive, because a negative size throws NegativeArraySizeException.
	 */
	public static void copy (
				InputStream input, 
				OutputStream output,
				int bufferSize)
			throws IOException {
		byte[] aBuffer = new byte [bufferSize];
		int aBytesRead = -1;
		while ((aBytesRead = input.read (aBuffer)) != -1) {
			// Only aBytesRead bytes are written, since a read may fill just part of the buffer.
			output.write (aBuffer, 0, aBytesRead);
		}
	}

	public static void copy (
				InputStream input, 
				OutputStream output)
			throws IOException {
		copy (input, output, DEFAULT_BUFFER_SIZE);
	}

	/**
	 * readFully
	 * Read the complete contents of a InputStream to byte array 
	 * and return the byte array.
	 * The InputStream is closed once it has been read.
	 * @param inputStream
	 * @return byte array, or null if inputStream is null
	 * @throws IOException
	 */
	public static byte[] readFully (InputStream inputStream)
			throws IOException {
		
		byte[] aByteArray = null;
		if (inputStream != null) {

			InputStream anInputStream = 
					getBufferedInputStream (inputStream);

			ByteArrayOutputStream anOutputStream = 
					new ByteArrayOutputStream ();
			
			PXStreamUtility.copy (anInputStream, anOutputStream);
			// The caller's stream is closed rather than the wrapper. An empty stream yields a
			// zero-length array, not null.
			inputStream.close ();
			
			aByteArray = anOutputStream.toByteArray ();
			
		}
		
		return aByteArray;
		
	}
	
	public static String readFullyAsString (
			InputStream inputStream_,
			String encoding_) {
		
		String aString = null;
		
		// The result is null when either argument is null or the stream has no characters.
		if (inputStream_ != null && encoding_ != null) {
			
			InputStream anInputStream = 
			        getBufferedInputStream (inputStream_);
			StringBuffer aBuffer = new StringBuffer ();
			
			char[] aCharBuffer = new char [DEFAULT_BUFFER_SIZE];
			try {
				InputStreamReader anInputStreamReader = 
				        new InputStreamReader (anInputStream, encoding_);
				int aCharsRead = -1;
				while ((aCharsRead = anInputStreamReader.read (aCharBuffer)) != -1) {
					aBuffer.append (aCharBuffer, 0, aCharsRead);
				}
			}
			catch (IOException e) {
				LOG.error (null, e);
			}
			finally {
				// The caller's stream is closed whether or not decoding succeeded.
				close (inputStream_);
			}
			
			if (aBuffer.length () > 0) {
				aString = aBuffer.toString ();
			}
			
		}
		
		return aString;
		
	}
	

	public static void copyStreamToFile (
				InputStream inputStream,
				File outputFile) 
			throws IOException {
		if (inputStream != null && outputFile != null) {
			// Opening the FileOutputStream creates or truncates the file before any bytes are
			// copied.
			OutputStream anOutputStream = 
					new FileOutputStream (outputFile);
			InputStream anInputStream = 
					getBufferedInputStream (inputStream);
			anOutputStream = getBufferedOutputStream (anOutputStream);
			try {
				copy (anInputStream, anOutputStream);
			}
			finally {
				anInputStream.close ();
				// Closing the buffered wrapper flushes its pending bytes to the file before the
				// file stream closes.
				anOutputStream.close ();
			}
		}
	}

	public static BufferedInputStream 
			getBufferedInputStream (InputStream inputStream) {
		BufferedInputStream aBufferedInputStream = null;
		// An existing BufferedInputStream is returned as is, so repeated calls do not stack
		// buffers.
		if (inputStream instanceof BufferedInputStream) {
			aBufferedInputStream = (BufferedInputStream)inputStream;
		}
		else {
			aBufferedInputStream = 
					new BufferedInputStream (inputStream);
		}
		return aBufferedInputStream;
	}

	public static BufferedOutputStream 
			getBufferedOutputStream (OutputStream outputStream) {
		BufferedOutputStream aBufferedOutStream = null;
		if (outputStream instanceof BufferedOutputStream) {
			aBufferedOutStream = (BufferedOutputStream)outputStream;
		}
		else {
			aBufferedOutStream = 
					new BufferedOutputStream (outputStream);
		}
		return aBufferedOutStream;
	}


	//
	// cleanup
	//
	
	public static void close (InputStream inputStream) {
		// Any exception from close is logged at warn level and swallowed, so these overloads can
		// run in finally blocks without hiding an earlier exception.
		if (inputStream != null) {
			try {
				inputStream.close ();
			}
			catch (Exception anException) {
				LOG.warn (null, anException);
			}
		}
	}
	
	public static void close (OutputStream outputStream) {
		if (outputStream != null) {
			try {
				outputStream.close ();
			}
			catch (Exception anException) {
				LOG.warn (null, anException);
			}
		}
	}
	
	public static void close (Reader reader) {
		if (reader != null) {
			try {
				reader.close ();
			}
			catch (Exception anException) {
				LOG.warn (null, anException);
			}
		}
	}
	
	public static void close (Writer writer) {
		if (writer != null) {
			try {
				writer.close ();
			}
			catch (Exception anException) {
				LOG.warn (null, anException);
			}
		}
	}

}
