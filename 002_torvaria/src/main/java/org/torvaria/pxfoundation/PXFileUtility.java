package org.torvaria.pxfoundation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static file helpers: the well-known directories, extensions, copies and moves.
 */
public class PXFileUtility
{
	private static final Log LOG = LogFactory.getLog(PXFileUtility.class);

	private PXFileUtility()
	{
	}

	public static File getCurrentDirectory()
	{
		return new File(System.getProperty("user.dir"));
	}

	public static String getCurrentDirectoryPath()
	{
		return getCurrentDirectory().getAbsolutePath();
	}

	public static String getHomeDirectoryPath()
	{
		return System.getProperty("user.home");
	}

	/**
	 * The per-user support directory of the application, "~/.torvaria"; null without a home.
	 */
	public static File getApplicationLibraryDirectory()
	{
		String aHomePath = getHomeDirectoryPath();
		return (aHomePath == null) ? null : new File(aHomePath, "." + PXApplicationName.NAME.toLowerCase());
	}

	public static String getApplicationLibraryDirectoryPath()
	{
		File aDirectory = getApplicationLibraryDirectory();
		return (aDirectory == null) ? null : aDirectory.getAbsolutePath();
	}

	/**
	 * The text after the last '.' of the file name, or null.
	 */
	public static String getExtension(File file_)
	{
		return PXPathUtility.filePathExtension(file_.getName());
	}

	public static boolean ensureParentDirectory(File file_)
	{
		File aParent = file_.getAbsoluteFile().getParentFile();
		return (aParent != null) && (aParent.isDirectory() || aParent.mkdirs());
	}

	/**
	 * Files whose name starts with '.' are hidden on the systems the application runs on.
	 */
	public static boolean ensureHidden(File file_)
	{
		return file_.isHidden();
	}

	/**
	 * The first file in the directory, in name order, whose name matches the regular expression.
	 */
	public static File fileMatching(File directory_, String regex_)
	{
		String[] someNames = directory_.list();
		if (someNames != null)
		{
			Arrays.sort(someNames);
			for (int i = 0; i < someNames.length; i++)
			{
				if (someNames[i].matches(regex_))
				{
					return new File(directory_, someNames[i]);
				}
			}
		}
		return null;
	}

	/**
	 * The summed length of the files; null slots count nothing.
	 */
	public static long getSize(File[] files_)
	{
		long aSize = 0;
		for (int i = 0; (files_ != null) && (i < files_.length); i++)
		{
			if (files_[i] != null)
			{
				aSize += files_[i].length();
			}
		}
		return aSize;
	}

	public static void copyFile(File source_, File destination_) throws IOException
	{
		PXStreamUtility.copyStreamToFile(new FileInputStream(source_), destination_);
	}

	/**
	 * Moves a file or directory, never over an existing destination: a rename, else a recursive
	 * copy and delete. The status check is not used: no caller runs a move as a job.
	 */
	public static boolean move(File source_, File destination_, PXJob.StatusCheck statusCheck_)
		throws IOException
	{
		if (destination_.exists())
		{
			return false;
		}
		if (source_.renameTo(destination_))
		{
			return true;
		}
		copyRecursively(source_, destination_);
		return delete(source_);
	}

	private static void copyRecursively(File source_, File destination_)
		throws IOException
	{
		if (source_.isDirectory())
		{
			if (!destination_.mkdirs())
			{
				throw new IOException("cannot create " + destination_);
			}
			File[] someFiles = source_.listFiles();
			for (int i = 0; i < someFiles.length; i++)
			{
				copyRecursively(someFiles[i], new File(destination_, someFiles[i].getName()));
			}
		}
		else
		{
			copyFile(source_, destination_);
		}
	}

	private static boolean delete(File file_)
	{
		File[] someFiles = file_.listFiles();
		for (int i = 0; (someFiles != null) && (i < someFiles.length); i++)
		{
			delete(someFiles[i]);
		}
		return file_.delete();
	}
}
