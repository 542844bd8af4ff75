package org.torvaria.pxfoundation;

import java.io.File;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Provides support for working with file paths.  
  */
public class PXPathUtility
{

//---- private class constants --------------------------------------------------------

private static final Log LOG = LogFactory.getLog(PXPathUtility.class);

//---- constants ----------------------------------------------------------------------

public static final char FILE_NAME_EXTENSION_SEPARATOR_CHAR = '.';
public static final String FILE_NAME_EXTENSION_SEPARATOR = ".";
/**
 * "/" on Unix-like systems and "\" on Windows.
 */
public static final String DEFAULT_SEPARATOR = File.separator;

//---- constructors -------------------------------------------------------------------

private PXPathUtility()
{
    super();
}

//---- static methods -----------------------------------------------------------------

/** Appends the component argument to the path argument using the pathSeparator argument 
  * to delimit components. Throws an IllegalArgumentException if 'pathSeparator' is null.
  * This is a safe operation.  If the path and component are also null, then it returns null.
  */
public static String pathByAppendingPathComponent(
    String path, 
    String component, 
    String pathSeparator
)
{
    String pathByAppending = path;

    // Checked before anything else, so a null separator throws even when nothing would be
    // appended.
    if ( pathSeparator != null ) {
        if ( component != null ) {
            if ( pathByAppending != null ) {
                // An empty path gets no separator: ("", "a", "/") gives "a", while ("x", "a", "/")
                // gives "x/a".
                if ( pathByAppending.length() > 0 ) {
                    pathByAppending = 
                        new StringBuffer()
                            .append(pathByAppending)
                            .append(pathSeparator)
                            .toString();
                }

                pathByAppending = 
                    new StringBuffer()
                        .append(pathByAppending)
                        .append(component)
                        .toString();
            }
            else {
                // A null path with a component yields just the component. A null component returns
                // the path unchanged.
                pathByAppending = component;
            }
        }
    }
    else {
        throw new IllegalArgumentException(
            "PXPathUtility.pathByAppending does not accept null 'pathSeparator'"
        );
    }

    return pathByAppending;
}

/** Replaces the separator character of the other platform family ('\\' or '/') with 
  * the platform file separator.
  */
public static String pathByNormalizingSeparators(String path) {
    String pathByNormalizing = null;

    if ( path != null ) {
        // Rewrites whichever separator is foreign to this platform. On Unix "a\b" becomes "a/b";
        // on Windows "a/b" becomes "a\b".
        char aTargetSeparator = '\\';

        if ( File.separatorChar == '\\' ) {
            aTargetSeparator = '/';
        }

        pathByNormalizing = path.replace(aTargetSeparator, File.separatorChar);
    }

    return pathByNormalizing;
}

/** Appends the component argument to the path argument using the platform file 
  * separator to delimit components.
  */
public static String pathByAppendingPathComponent(String path, String component)
{
    return pathByAppendingPathComponent(path, component, File.separator);
}

/** Returns a two element array which contains the path which results from removing the 
  * final path component along with the component removed.  Delimiters are defined by 
  * the string  specified by the pathSeparator argument.  Throws an IllegalArgumentException 
  * if pathSeparator is null. 
  */
public static String[] pathAndComponentByRemovingLastComponent(
    String path, 
    String pathSeparator
)
{
    String pathByRemoving = null;
    String lastComponent = null;

    if ( pathSeparator != null ) {
        if ( path != null ) {
            // Splits at the last separator: "a/b/c" gives ["a/b", "c"], "/a" gives ["", "a"], and
            // "abc" gives [null, null].
            int aSeparatorIndex = path.lastIndexOf(pathSeparator);

            if ( aSeparatorIndex > -1 ) {
                pathByRemoving = path.substring( 0, aSeparatorIndex );

                // A trailing separator leaves the component null: "a/b/" gives ["a/b", null].
                if ( aSeparatorIndex < (path.length() - 1) ) {
                    lastComponent = path.substring( aSeparatorIndex+1, path.length() );
                }
            }
        }
    }
    else {
        throw new IllegalArgumentException(
            "PXPathUtility.pathAndComponentByRemovingLastComponent does not accept null"
            + " 'pathSeparator'"
        );
    }

    return 
        new String[] {
            pathByRemoving,
            lastComponent
        };
}

/** Returns a new path created by removing the final path component of the path.  
  * Delimiters are defined by the string specified by the pathSeparator argument.  The 
  * remaining string is also returned by PXPathUtility.pathAndComponentByRemovingLastComponent, 
  * so this method behavior is redundant.  Throws an IllegalArgumentException 
  * if pathSeparator is null. 
  */
public static String pathByRemovingLastPathComponent(String path, String pathSeparator)
{
    String pathByRemoving = null;
    String[] pathAndComponent = 
        PXPathUtility.pathAndComponentByRemovingLastComponent(path, pathSeparator);

    if ( pathAndComponent != null ) {
        pathByRemoving = pathAndComponent[0];
    }

    return pathByRemoving;
}

/** Calls pathByRemovingLastPathComponent(path,
  * PXPathUtility.DEFAULT_SEPARATOR).
  */
public static String pathByRemovingLastPathComponent(String path)
{
    return pathByRemovingLastPathComponent(path, PXPathUtility.DEFAULT_SEPARATOR);
}

/** Returns a new path created by replacing the final component of the path, with the new 
  * component using the component separator defined by the pathSeparator argument.  
  * Returns null if the path argument is null.  If the path argument is non-null and does 
  * not contain a path separator, then the replacement component is returned.  
  * Throws an IllegalArgumentException if the pathSeparator argument is null.
  */
public static String pathByReplacingLastPathComponent(
    String path, 
    String replacementComponent,
    String pathSeparator
)
{
    String pathByReplacing = null;

    if ( pathSeparator != null ) {
        if ( path != null ) {
            // No separator in the path makes this null, so the replacement alone is returned.
            // "a/b.jpg" with "c.jpg" gives "a/c.jpg", and "/x" with "y" gives "/y".
            pathByReplacing = PXPathUtility.pathByRemovingLastPathComponent(path, pathSeparator);

            if ( pathByReplacing != null && pathByReplacing.length() == 0 && replacementComponent != null ) {
                pathByReplacing = pathSeparator + replacementComponent;
            }
            else if ( pathByReplacing != null ) {
                pathByReplacing = 
                    PXPathUtility.pathByAppendingPathComponent(
                        pathByReplacing,
                        replacementComponent,
                        pathSeparator
                    );
            }
            else {
                pathByReplacing = replacementComponent;
            }
        }
    }
    else {
        throw new IllegalArgumentException(
            "PXPathUtility.pathByReplacingLastPathComponent does not accept null"
            + " 'pathSeparator'"
        );
    }

    return pathByReplacing;
}

/** Returns <em>pathByReplacingLastPathComponent(path, replacementComponent,
  * PXPathUtility.DEFAULT_SEPARATOR)</em>.
  */
public static String pathByReplacingLastPathComponent(String path, String replacementComponent)
{
    return 
        PXPathUtility.pathByReplacingLastPathComponent(
            path, 
            replacementComponent, 
            PXPathUtility.DEFAULT_SEPARATOR
        );
}

/** Provides the final path component of the argument using the pathSeparator argument to 
  * determine delimitation.  Like other methods, throws an IllegalArgumentException if the 
  * pathSeparator argument is null.
  */
public static String lastPathComponent(String path, String pathSeparator)
{
    String lastPathComponent = null;

    if ( pathSeparator != null ) {
        if ( path != null ) {
            // Both the splitting and any handling of empty components are left to
            // PXStringUtility.tokens.
            String[] someComponents = PXStringUtility.tokens(path, pathSeparator);

            // If tokens yields no components, the result stays null.
            if ( someComponents != null && someComponents.length > 0 ) {
                lastPathComponent = someComponents[someComponents.length - 1];
            }
        }
    }
    else {
        throw new IllegalArgumentException(
            "PXPathUtility.lastPathComponent does not accept null"
            + " 'pathSeparator'"
        );
    }

    return lastPathComponent;
}

/** Returns <em>lastPathComponent(path, PXPathUtility.DEFAULT_SEPARATOR)</em>.
  */
public static String lastPathComponent(String path)
{
    return PXPathUtility.lastPathComponent(path, PXPathUtility.DEFAULT_SEPARATOR);
}

/** If path is a file path, then this method will return the name of the file after the 
  * final path separator character and before the final instance of the file 
  * extension separator. 
  * Returns null if the path argument is null. 
  */
public static String filePathBaseName(String path)
{
    String pathBaseName = null;

    if ( path != null ) {
        // Splits on DEFAULT_SEPARATOR, so on Unix a backslash-separated path stays in one piece.
        pathBaseName = PXPathUtility.lastPathComponent(path);

        if ( pathBaseName != null ) {
            int aSeparatorIndex = 
                pathBaseName.lastIndexOf(PXPathUtility.FILE_NAME_EXTENSION_SEPARATOR_CHAR);

            // Requiring an index above 0 keeps a leading-dot name whole: ".profile" stays
            // ".profile", and "b.tar.gz" gives "b.tar".
            if ( aSeparatorIndex > 0 ) {
                pathBaseName = pathBaseName.substring(0, aSeparatorIndex);
            }
        }
    }

    return pathBaseName;
}

/** If path is a file path, then this method will return the string after the final 
  * instance of the file extension separator.  Returns null if the path does not contain 
  * the file extension separator or if it is the last character.  Returns null if the path 
  * argument is null.
  */
public static String filePathExtension(String path_)
{
    String pathExtension = null;

    if ( path_ != null ) {
        int separatorIndex = 
            path_.lastIndexOf(PXPathUtility.FILE_NAME_EXTENSION_SEPARATOR_CHAR);

        // Only a dot in the last component counts, so "a.b/c" gives null. A dot at its start is
        // allowed: ".profile" gives "profile", "a.tar.gz" gives "gz", and "name." gives null.
        if ( separatorIndex > path_.lastIndexOf(PXPathUtility.DEFAULT_SEPARATOR)
             && separatorIndex < (path_.length() - 1) ) {
            pathExtension = path_.substring(separatorIndex + 1, path_.length());
        }
    }

    return pathExtension;
}

}
