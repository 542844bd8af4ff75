package org.torvaria.pxfoundation;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Path held as a list of element strings whose first element is always "/" once construction
 * succeeds. The File is transient and rebuilt lazily after deserialization.
 */
public final class PXFilePath implements Serializable {

private static final Log LOG = LogFactory.getLog(PXFilePath.class);

/**
 * Constant.  Character delimiting the elements of a file path.
 */
public static final String PATH_ELEMENT_SEPARATOR = "/";

/**
 * Cache the system defined PATH_ELEMENT_SEPARATOR
 */
private static final String SYSTEM_PATH_ELEMENT_SEPARATOR =
	File.separator;

/**
 * Constant.
 */
private static final String CURRENT_DIRECTORY_PROPERTY_KEY = "user.dir";

/**
 * Never null or empty after init; element 0 is "/".
 */
private ArrayList _pathElements;

/**
 * The file representing this path;  there is at most one lazily-created
 * instance of a file.
 */
private transient File _file;

/**
 * Answer a path representing the current working directory.  The actual
 * value is retrieved at each invocation and so will reflect any changes
 * in the property key <code>user.dir</code>.  This method
 * will return <code>null</code> if the given property is undefined.
 *
 * @return a pathname representing the current working directory
 */
public static PXFilePath getCurrentFilePath() {
	PXFilePath getCurrentFilePath = null;
	String aCurrentPathString = System.getProperty(CURRENT_DIRECTORY_PROPERTY_KEY);
	if (aCurrentPathString != null) {
		getCurrentFilePath = new PXFilePath(aCurrentPathString);
	}
	return getCurrentFilePath;
}

/**
 * Construct a new pathname.
 *
 * @param path  The pathname.  If this is <code>null</code>, an
 *              IllegalArgumentException is thrown.
 */
public PXFilePath(String path) {
	List somePathElements = null;

	if (path != null) {
		// A bare root separator is kept as one element instead of being passed to tokenList.
		if (!SystemUtils.IS_OS_WINDOWS && path.equals(File.separator)) {
			somePathElements = new ArrayList();
			somePathElements.add(File.separator);
		}
		else {
			somePathElements = PXStringUtility.tokenList(path, SYSTEM_PATH_ELEMENT_SEPARATOR);
		}
	}


	// A null path leaves the list null, so init throws IllegalArgumentException.
	init(somePathElements);
	
}

/**
 * Construct a new pathname from an already extant File object
 */
public PXFilePath(File file) {
	// A null file throws NullPointerException. A relative file is made absolute first.
	this(file.getAbsolutePath());
}

/**
 * Construct a new pathname from a list of path elements.  Each element
 * is assumed to be an object of type <code>java.lang.String</code>.  If
 * the first element is not "/", a new element "/" is prepended
 * to the list.
 *
 * @param pathElements_ A list of path elements.  If this is <code>null</code>
 * or an empty list, the path element list is set to "/".
 */
public PXFilePath(List pathElements_) {
	// Null or empty input means the root, ["/"].
	if (pathElements_ == null || pathElements_.isEmpty()) {
		pathElements_ = new ArrayList();
		pathElements_.add("/");
	}
	init(pathElements_);
}

/**
 * Initialize the receiver.  The argument must be non-null and
 * non-empty.
 */
private void init(List pathElements) {
	if (pathElements == null || pathElements.size() <= 0) {
		String aClassName = getClass().getName();
		throw new IllegalArgumentException(
			aClassName + ".init does not accept null or empty arguments");
	}

	// Copied so that later changes to the caller's list do not alter this path.
	_pathElements = new ArrayList(pathElements);	// defensive copy
	// Normalize the leading element. A leading system separator (e.g. "\" on Windows) is replaced
	// by "/"; any other element gets "/" prepended. Example: ["usr","lib"] becomes
	// ["/","usr","lib"].
	if (!_pathElements.get(0).equals("/")) {
		if (_pathElements.get(0).equals(SYSTEM_PATH_ELEMENT_SEPARATOR)) {
			_pathElements.set(0, "/");
		}
		else {
			_pathElements.add(0, "/");
		}
	}
}

/**
 * Answer a list of the path elements.
 *
 * @return a list of the path elements.  This is never <code>null</code>
 * or empty.
 */
public List getPathElements() {
	// The internal list itself. Mutating it changes equals and hashCode and leaves any cached File
	// stale.
	return _pathElements;
}


/**
 * Answer the last element of the path.
 *
 * @return the last element of the path.
 */
public String getLastPathElement() {
	// Never null given the invariant; the root answers "/".
	String getLastPathElement = null;
	List someElements = getPathElements();
	if (someElements != null && someElements.size() > 0) {
		getLastPathElement = (String) someElements.get(someElements.size() - 1);
	}
	return getLastPathElement;
}

/**
 * Answer the difference between the path elements of this path and
 * those of the <code>target</code> path.
 * @return A list of the difference between the two paths.
 * @exception IllegalArgumentException if neither path is an ancestor
 * of the other.
 */
public List getDifference(PXFilePath target) {
	List getDifference = null;
	List aReceiverList = getPathElements();
	List aTargetList = null;
	if (target != null) {
		aTargetList = target.getPathElements();
	}

	try {
		getDifference = PXListUtility.getDifference(aReceiverList, aTargetList);
	} catch (IllegalArgumentException e) {
		String aMessage = "One path must be an ancestor of the other";
		throw new IllegalArgumentException(aMessage);
	}

	return getDifference;
}

/**
 * Answer a string representation of the path.
 *
 * @return  returns the path as a String, using <code>/</code> as the
 *          separator.
 */
public String getPath() {
	String getPath = null;
	if (_pathElements != null) {
		// Example: ["/","usr","lib"] joins to "/usr/lib". Only the single-element root falls to
		// the else branch and answers "/".
		if (_pathElements.size() > 1) {
			List aSublist = _pathElements.subList(1, _pathElements.size());
			String aPath = PXStringUtility.stringByJoiningTokens(aSublist, "/");
			getPath = "/" + aPath;

			// For windows support (leading slash), append another slash if 
			// the path length == 2.  This allows for the return of a valid 
			// path, such as: E:/.  The returned path then gives rise to a
			// properly constructed new instance of PXFilePath.
			if (_pathElements.size() == 2 && SystemUtils.IS_OS_WINDOWS)	{
				// Example: ["/","E:"] becomes "/E:/" on Windows.
				getPath += "/";
			}
		}
		else {
			getPath = (String) _pathElements.get(0);
		}
	}

	return getPath;
}

/**
 * Construct and answer a File object corresponding to this path.
 * @return java.io.File
 */
public File getFile() {
	// Built once and cached. Because elements cannot change through this class's own methods, the
	// cache stays valid.
	if (_file == null) {
		String thePath = getPath();
		if (thePath != null) {
			_file = new File(thePath);
		}
	}
	return _file;
}

/**
 * Answer a boolean indicating whether or not the receiver is the root
 * directory.
 * @return boolean
 */
public boolean isRoot() {
	boolean isRoot = false;
	String thePath = getPath();
	// True only for the one-element path. On Windows a drive such as "/E:/" is not root.
	if (thePath != null && thePath.equals("/")) {
		isRoot = true;
	}
	return isRoot;
}

/**
 * Answer a boolean indicating whether or not the receiver is an absolute
 * subpath of the <code>target_</code>.
 *
 * @param target_   The target to compare against.
 * @return boolean  <code>true</code> if the receiver is an absolute
 *					subpath of the given target;  <code>false</code>
 *					otherwise.
 */
public boolean isSubPath(PXFilePath target_) {
	boolean isSubPath = false;
	if (target_ != null) {
		String receiverPath = getPath();
		String targetPath = target_.getPath();
		if (receiverPath != null && targetPath != null) {
			// Compared element by element: "/a/bc" is not under "/a/b", and a path counts as a
			// subpath of itself.
			if (receiverPath.equals(targetPath)
				|| receiverPath.startsWith(targetPath.endsWith("/") ? targetPath : targetPath + "/")) {
				isSubPath = true;
			}
		}
	}
	return isSubPath;
}

/**
 * Answer the parent of the receiver, as defined by <code>File.getParentFile</code>.
 * If the receiver has no parent, answer <code>null</code>.
 *
 * @return the parent path of the receiver, or <code>null</code>.
 */
public PXFilePath getParent() {
	PXFilePath getParent = null;
	File aFile = getFile();
	if (aFile != null) {
		File aParentFile = aFile.getParentFile();
		if (aParentFile != null) {
			// The parent is rebuilt from File's native absolute path, so it goes back through the
			// string constructor.
			getParent = new PXFilePath(aParentFile);
		}
	}
	return getParent;
}

/**
 * Answer an array of Strings corresponding to the elements of the
 * receiver that (a) correspond to files and (b) are accepted by the
 * given filter.
 *
 * @param filter    A FileFilter;  this can be <code>null</code>.
 * @return The list of filenames.
 */
public String[] listFileNames(FileFilter filter) {
	String[] listFileNames = null;
	File theDirectory = getFile();
	if (theDirectory != null) {
		// The Windows root is virtual: it lists drives, not directory contents.
		if (isRoot() && SystemUtils.IS_OS_WINDOWS) {
			// Under windows, the root lists the available disk drives.
			// Note that these paths will have a trailing "\", which we remove so a
			// new PXFilePath object can be constructed from the return value.
			File[] someRoots = File.listRoots();
			if (someRoots != null) {
				ArrayList someFileNames = new ArrayList(someRoots.length);
				for (int i=0; i < someRoots.length; i++) {
					if (filter == null || filter.accept(someRoots[i])) {
						String aRootName = someRoots[i].getPath();
						if (aRootName != null) {
							// Example: "C:\" becomes "C:".
							aRootName = aRootName.substring(0, aRootName.length()-1); 
						}
						someFileNames.add(aRootName);
					}
				}
				listFileNames = (String[]) someFileNames.toArray(new String[someFileNames.size()]);
			}
		}
		else if (theDirectory.exists() && theDirectory.isDirectory()) {
			// A null filter lists every entry. listFiles answers null on an I/O error, which
			// leaves the result null.
			File[] someFiles = theDirectory.listFiles(filter);
			if (someFiles != null) {
				listFileNames = new String[someFiles.length];
				for (int i=0; i < someFiles.length; i++) {
					listFileNames[i] = someFiles[i].getName();
				}
			}
		}
	}
	// Null when the path is not an existing directory or cannot be listed.
	return listFileNames;
}


/**
 * Answer a boolean indicating whether or not the path corresponds to a file that
 * is accepted by the given FileFilter.
 *
 * @param fileFilter    A FileFilter;  this can be <code>null</code>.
 * @return <code>true</code> if the path corresponds to a file that is accepted by
 *          the given FileFilter;  otherwise, <code>false</code>.
 */
public boolean isAcceptedBy(FileFilter fileFilter) {
	boolean isAccepted = false;
	File aFile = getFile();
	if (aFile != null) {
		// A null filter answers false here, whereas listFileNames treats null as accept-all.
		if (fileFilter != null && fileFilter.accept(aFile)) {
			isAccepted = true;
		}
	}
	return isAccepted;
}

/**
 * Answer the platform-dependent path of the receiver.  For example,
 * if the receiver is running on Windows 'c:\foo\bar' this method
 * will answer 'c:\foo\bar'.
 *
 * @return the native path of the receiver.
 */
public String getNativePath() {
	String getNativePath = null;
	File theFile = getFile();
	if (theFile != null) {
		// Resolved by File, so the platform separator is used.
		getNativePath = theFile.getAbsolutePath();
	}
	return getNativePath;
}

/**
 * Construct a new object by appending the provided list of path elements.
 * All elements are assumed to be object of type <code>java.lang.String</code>.
 *
 * @param pathElements A list of path elements to be appended.  If this is <code>null</code>
 * the receiver is answered.
 */
public PXFilePath pathByAppendingPathElements(List pathElements) {
	// Appended elements are not split on separators; "a/b" stays one element.
	PXFilePath pathByAppending = this;
	if (pathElements != null) {
		List someNewElements = new ArrayList();
		List someReceiverElements = getPathElements();
		if (someReceiverElements != null) {
			someNewElements.addAll(someReceiverElements);
		}
		someNewElements.addAll(pathElements);
		pathByAppending = new PXFilePath(someNewElements);
	}
	return pathByAppending;
}

/**
 * Construct a new object by appending a single path element to the
 * destination of the receiver.  If the path element is <code>null</code>
 * the receiver is answered.
 * @param element_  the final destination folder, not a sub-folder.
 */
public PXFilePath pathByAppendingPathElement(String element_) {
	PXFilePath pathByAppending = this;
	if (element_ != null) {
		List elementsToAppend = new ArrayList();
		elementsToAppend.add(element_);
		pathByAppending = pathByAppendingPathElements(elementsToAppend);
	}
	return pathByAppending;
}

/**
 * Answer a pathname formed by removing the last element of the path.
 * If an attempt is made to remove path elements from "/", an
 * IllegalArgumentException will be raised.
 *
 * @return a pathname formed by removing the last element of the path.
 */
public PXFilePath pathByRemovingLastPathElement() {
	return pathByTruncatingPathElements(1);
}

/**
 * Answer a pathname formed by truncating the receiver the given
 * <code>extent</code> of path elements from its tail.  For example,
 * [a, b, c].pathByTruncatingPathElements(2) answers [a].
 * @param extent_ The number of path elements to remove from the tail of
 * the receiver.
 * @return a pathname formed by removing the given extent of path elements
 * from the tail of the receiver.
 * @exception IllegalArgumentException if an attempt is made to truncate
 * the receiver such that the root is truncated.
 */
public PXFilePath pathByTruncatingPathElements(int extent_) {
	List receiverElements = getPathElements();
	int receiverSize = receiverElements.size();
	int newSize = receiverSize - extent_;
	// Validate throws IllegalArgumentException when the root itself would go. Example: [/,a,b,c]
	// truncated by 2 gives [/,a]; by 4 it throws.
	Validate.isTrue(newSize > 0);
	List newElements = new ArrayList(receiverElements);
	// A view of a fresh copy; init copies it again, so nothing shares storage.
	newElements = newElements.subList(0, newSize);
	return new PXFilePath(newElements);
}

/**
 * Answer a pathname formed by removing the last element of the path
 * and replacing it with the given <code>lastElement_</code>.
 *
 * @return a pathname formed by replacing the last element of the path.
 */
public PXFilePath pathByReplacingLastPathElement(String lastElement_) {
	List currentElements = getPathElements();
	List newElements = null;
	if (currentElements != null) {
		newElements = new ArrayList(currentElements);
	}
	if (newElements != null && newElements.size() > 0) {
		// On the root this removes "/" itself; init then prepends "/", so ["/"] with "x" gives
		// ["/","x"].
		newElements.remove(newElements.size() - 1);
		newElements.add(lastElement_);
	}
	return new PXFilePath(newElements);
}

/**
 * Equality is element-list equality, matching hashCode.
 */
public boolean equals(Object object) {
	boolean equals = false;
	if (this == object) {
		equals = true;
	}
	else if (object instanceof PXFilePath) {
		PXFilePath aPath = (PXFilePath) object;
		List somePathElements = aPath.getPathElements();
		equals = (_pathElements == null) ?
			(somePathElements == null) : _pathElements.equals(somePathElements);
	}
	return equals;
}

/**
 * Answer the receiver's hashCode, computed from the path elements.
 *
 * @return int
 */
public int hashCode() {
	// Ordered 17/37 hash over the same elements equals compares.
	int hashCode = 17;
	if (_pathElements != null) {
		for (int i = 0; i < _pathElements.size(); i++) {
			String anElement = (String) _pathElements.get(i);
			hashCode = 37 * hashCode + ((anElement == null) ? 0 : anElement.hashCode());
		}
	}
	return hashCode;
}

public String toString() {
	StringBuffer aBuffer = new StringBuffer("PXFilePath@");
	aBuffer.append(Integer.toHexString(this.hashCode()) );
	aBuffer.append("[path=");
	aBuffer.append(getPath());
	aBuffer.append(']');
	return aBuffer.toString();
}

}
