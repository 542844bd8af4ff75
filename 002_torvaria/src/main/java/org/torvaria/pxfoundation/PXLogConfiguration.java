/*
 * Locates and applies a log4j XML configuration file. The candidate directories are the current
 * directory, the application library directory and the home directory, each with "log" appended
 * and each only if its path is known. configure() takes the first of these that holds
 * log.configuration.xml, caching the search list and the found path in static fields until
 * unconfigure() clears them. Progress is printed to standard output.
 */
package org.torvaria.pxfoundation;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ClassUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.log4j.xml.DOMConfigurator;

public class PXLogConfiguration 
{	
	public static final String CONFIGURATION_DIR_PROPERTY_KEY = "log4j.config.dir";
	public static final String CONFIGURATION_DIR_NAME = "log";
	public static final String CONFIGURATION_FILE_NAME = "log.configuration.xml";
	private static final String SHORT_CLASS_NAME = ClassUtils.getShortClassName(PXLogConfiguration.class);
	private static final String INTERNAL_LEVEL_INFO = "INFO";
	private static final String INTERNAL_LEVEL_ERROR = "ERROR";
	
	private static List _configurationSearchPath;
	private static String _configurationPath;
	private static boolean _isConfigured;
	
	private PXLogConfiguration()
	{
		// Static utility class, not instantiable
	}

	/**
	 * Resets only this class's cached state, not log4j itself, so the next configure() searches
	 * again.
	 */
	public static synchronized void unconfigure()
	{
		_isConfigured = false;
		_configurationPath = null;
		_configurationSearchPath = null;
	}
	
	public static synchronized List configurationSearchPaths()
	{
		if (_configurationSearchPath == null) 
		{
			_configurationSearchPath = new ArrayList(3);
			
			String currentDir = PXFileUtility.getCurrentDirectoryPath();
			
			if (currentDir != null)
			{
				String aLocalConfigurationDir = 
					PXPathUtility.pathByAppendingPathComponent(
						currentDir, CONFIGURATION_DIR_NAME);
				_configurationSearchPath.add(aLocalConfigurationDir);
			}
			
			String libraryAppDir = PXFileUtility.getApplicationLibraryDirectoryPath();
			
			if (libraryAppDir != null)
			{
				String aLibraryConfigurationDir = 
					PXPathUtility.pathByAppendingPathComponent(
						libraryAppDir, CONFIGURATION_DIR_NAME);
				_configurationSearchPath.add(aLibraryConfigurationDir);
			}
			
			String homeDir = PXFileUtility.getHomeDirectoryPath();
			
			if (homeDir != null)
			{
				String aGlobalConfigurationDir = 
					PXPathUtility.pathByAppendingPathComponent(
						homeDir, CONFIGURATION_DIR_NAME);
				_configurationSearchPath.add(aGlobalConfigurationDir);
			}
		}

		return _configurationSearchPath;
	}
	
	public static synchronized String configurationFilePath()
	{
		// A null result is not cached, so each call made while no file is found checks the disk
		// again.
		if (_configurationPath == null) 
		{
			List searchPaths = configurationSearchPaths();
			
			if (searchPaths != null)
			{
				Iterator pathIterator = searchPaths.iterator();
				String path;
				
				while (pathIterator.hasNext())
				{
					path = (String)pathIterator.next();
					path = PXPathUtility.pathByAppendingPathComponent(path, CONFIGURATION_FILE_NAME);
					
					File configFile = new File(path);
					
					if (configFile.exists())
					{
						_configurationPath = path;
						break;
					}
				}
			}
			else
			{
				logInternal("No configuration search paths found", INTERNAL_LEVEL_ERROR);
			}
		}
			
		return _configurationPath;
	}
	
	/**
	 * _isConfigured is set even when no file exists or configuration fails, so later calls do
	 * nothing until unconfigure().
	 */
	public static void configure()
	{
		if (!_isConfigured)
		{			
			try
			{
				String configurationPath = configurationFilePath();
				
				if (configurationPath != null)
				{
					logInternal("Configured from file " + configurationPath, INTERNAL_LEVEL_INFO);
					
					String configDir = PXPathUtility.pathByRemovingLastPathComponent(configurationPath);
					// Set before parsing so the XML can refer to its own directory through this
					// system property.
					System.setProperty(CONFIGURATION_DIR_PROPERTY_KEY, configDir);
					DOMConfigurator.configure(configurationPath);					
				}
				else
				{
					logInternal("No logging configuration file found, using default configuration", INTERNAL_LEVEL_INFO);
				}
			}
			catch (Exception anException)
			{
				logInternal(anException, INTERNAL_LEVEL_ERROR);
			}
			
			_isConfigured = true;
		}
	}
	
	/**
	 * Prints lines such as "PXLogConfiguration.INFO - message", with a Throwable replaced by its
	 * full stack trace; a null message or level prints nothing.
	 */
	private static void logInternal(Object message_, String level_)
	{
		if (message_ != null && level_ != null)
		{
			String messageString = message_.toString();
			
			if (message_ instanceof Throwable)
			{
				messageString = ExceptionUtils.getStackTrace((Throwable)message_);
			}
			
			System.out.println(SHORT_CLASS_NAME + "." + level_ + " - " + messageString);
		}
	}
}
