package org.torvaria.pxftp;

import java.io.File;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * One FTP session's view of the file system: a root directory, shown as "/", and the current
 * directory under it. Paths never lead outside the root.
 */
public class PXVirtualDirectory
{
  private static final Log LOG = LogFactory.getLog(PXVirtualDirectory.class);

  private File _rootDirectory;
  private File _currentDirectory;
  private boolean _hasWritePermission;

  public void setRootDirectory(File rootDirectory) {
    try {
      _rootDirectory = rootDirectory.getCanonicalFile();
    } catch (IOException anException) {
      _rootDirectory = rootDirectory.getAbsoluteFile();
    }
    _currentDirectory = _rootDirectory;
  }

  public void setWritePermission(boolean hasWritePermission) {
    _hasWritePermission = hasWritePermission;
  }

  public boolean hasWritePermission() {
    return _hasWritePermission;
  }

  public File getCurrentDirectoryFile() {
    return _currentDirectory;
  }

  /**
   * The current directory as the client sees it, e.g. "/trip".
   */
  public String getCurrentDirectory() {
    return getVirtualPath(_currentDirectory);
  }

  public String getVirtualPath(File file) {
    String aPath = file.getPath().substring(_rootDirectory.getPath().length()).replace(File.separatorChar, '/');
    return aPath.startsWith("/") ? aPath : "/" + aPath;
  }

  /**
   * The file of a path, absolute from the root or relative to the current directory; null when it
   * leads outside the root.
   */
  public File getFile(String path) {
    if ((path == null) || (path.length() == 0)) {
      return _currentDirectory;
    }
    File aFile = path.startsWith("/") ? new File(_rootDirectory, path.substring(1)) : new File(_currentDirectory, path);
    try {
      aFile = aFile.getCanonicalFile();
    } catch (IOException anException) {
      return null;
    }
    boolean isInside = aFile.equals(_rootDirectory) || aFile.getPath().startsWith(_rootDirectory.getPath() + File.separator);
    return isInside ? aFile : null;
  }

  public boolean changeDirectory(String path) {
    File aDirectory = getFile(path);
    if ((aDirectory != null) && aDirectory.isDirectory()) {
      _currentDirectory = aDirectory;
      return true;
    }
    return false;
  }

  /**
   * The files a listing shows for its argument, options such as "-la" left out: a directory's
   * entries, or the file itself; null when there is nothing.
   */
  protected File[] getFiles(String argument) {
    String aPath = (argument == null) ? "" : argument.replaceAll("(^|\\s)-\\w+", "").trim();
    File aFile = getFile(aPath);
    if ((aFile == null) || !aFile.exists()) {
      return null;
    }
    return aFile.isDirectory() ? aFile.listFiles() : new File[] {aFile};
  }

  public boolean delete(String name) {
    File aFile = getFile(name);
    return _hasWritePermission && (aFile != null) && !aFile.equals(_rootDirectory) && aFile.delete();
  }

  public boolean makeDirectory(String name) {
    File aFile = getFile(name);
    return _hasWritePermission && (aFile != null) && aFile.mkdir();
  }

  public boolean rename(String fromName, String toName) {
    File aFrom = getFile(fromName);
    File aTo = getFile(toName);
    return _hasWritePermission && (aFrom != null) && (aTo != null) && !aFrom.equals(_rootDirectory)
      && !aTo.exists() && aFrom.renameTo(aTo);
  }
}
