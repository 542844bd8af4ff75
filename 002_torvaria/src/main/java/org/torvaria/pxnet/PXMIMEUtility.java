package org.torvaria.pxnet;

import java.util.HashMap;
import java.util.Map;

import javax.mail.internet.ContentType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Methods to support MIME.
 *
 */
public class PXMIMEUtility {
    private static final Log LOG = LogFactory.getLog(PXMIMEUtility.class);

    /**
     * Canonical MIME type constant for plain text.
     */
    public static final String TEXT_MIME_TYPE = "text/plain";

    /**
     * Canonical MIME type constant for HTML text.
     */
    public static final String HTML_MIME_TYPE = "text/html";

    /**
     * The lookup table for MIME types.
     */
    private static Map _mimeTypeMap;

    //========================================================================
    //========================================================================
    // private constructor

    /**
     * Private constructor.  That should keep people from making instances.
     */
    private PXMIMEUtility() {
        super();
    }

    
    //========================================================================
    //========================================================================
    // class methods

    //------------------------------------------------------------------------
    /**
     * Return the sub-type portion of <i>mimeType</i>.  For example, if
     * requested with "application/octet-stream" it will return
     * "octet-stream".
     *
     * @param mimeType The MIME type.
     * @return The sub-type portion of <i>mimeType</i>.
     */
    public static String getSubType (String mimeType) {
        // A null type, or one that ContentType cannot parse, yields null; the parse error is
        // logged as a warning and not thrown. For example, "text/html; charset=UTF-8" gives
        // "html".
        String subType = null;
        if (mimeType != null) {
            try {
                ContentType aContentType = new ContentType(mimeType);
                subType = aContentType.getSubType();
            } catch (Exception anException) {
                LOG.warn(null, anException);
            }
        }
        return subType;
    }

    //------------------------------------------------------------------------
    /**
     * Return the MIME type for the image format in <i>format</i>.  For example,
     * "jpg" would return "image/jpeg" (what did you expect, eh? ;-).
     * If there is no MIME type for <i>format</i>, then null is returned.
     *
     * @param format The image format extension.
     * @return The MIME type.
     */
    public static String getMIMETypeForFormat (String format) {
        String mimeType = null;
        if (format != null) {
            Map aMimeTypeMap = getMIMETypeMap();
            if (aMimeTypeMap != null) {
                // Keys are stored in lower case, so "JPG" and "Jpg" both find "image/jpeg". An
                // extension outside the table, such as "tiff", returns null.
                String aLowerFormat = format.toLowerCase();
                mimeType = (String) aMimeTypeMap.get(aLowerFormat);
            } // if (aMimeTypeMap != null)
        } // if (format != null)
        return mimeType;
    } // getMIMETypeForFormat (String)

    //------------------------------------------------------------------------
    /**
     * Initialize the "well known" MIME types, and return the static map.
     *
     * @return A map of well-known MIME types.
     */
    private static synchronized Map getMIMETypeMap () {
        // Built once, on first use. After that the same four entries are returned, and lookups
        // never add to them.
        if (_mimeTypeMap == null) {
            _mimeTypeMap = new HashMap();
            _mimeTypeMap.put("jpg", "image/jpeg");
            _mimeTypeMap.put("jpeg", "image/jpeg");
            _mimeTypeMap.put("gif", "image/gif");
            _mimeTypeMap.put("png", "image/png");
        } // if (_mimeTypeMap == null)
        return _mimeTypeMap;
    } // getMIMETypeMap ()

} // class PXMIMEUtility
