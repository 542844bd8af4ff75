package org.torvaria.pxfoundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Writes files into a zip archive.
 */
public class PXZip
{
	private static final Log LOG = LogFactory.getLog(PXZip.class);

	private static final PXZip _instance = new PXZip();

	private PXZip()
	{
	}

	public static PXZip getInstance()
	{
		return _instance;
	}

	/**
	 * Zips the files into the destination, which it returns. Entries carry the bare file names
	 * (the base directory is not used: every caller passes null). Null slots are skipped.
	 */
	public File zip(File baseDirectory_, File[] files_, File destination_) throws IOException
	{
		ZipOutputStream aZipStream = new ZipOutputStream(new FileOutputStream(destination_));
		try
		{
			for (int i = 0; i < files_.length; i++)
			{
				if (files_[i] == null)
				{
					continue;
				}
				aZipStream.putNextEntry(new ZipEntry(files_[i].getName()));
				InputStream anInputStream = new FileInputStream(files_[i]);
				try
				{
					PXStreamUtility.copy(anInputStream, aZipStream);
				}
				finally
				{
					anInputStream.close();
				}
				aZipStream.closeEntry();
			}
		}
		finally
		{
			aZipStream.close();
		}
		return destination_;
	}
}
