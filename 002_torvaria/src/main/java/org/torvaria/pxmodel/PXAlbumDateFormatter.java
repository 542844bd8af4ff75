package org.torvaria.pxmodel;

import java.text.ParseException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pximage.PXImageMetadata;

/**
 * Maintains a concept of the format for photo album
 * parsing and printing of dates.
 */
public class PXAlbumDateFormatter {

    /* logger */
    private static final Log LOG = LogFactory.getLog(PXAlbumDateFormatter.class);

    /**
     * The class only holds static helpers.
     */
    private PXAlbumDateFormatter() {
        // never invoked
    }

    /**
     * Utility to parse dates kept by models.
     */
    public static Date parseDate(String dateString_) throws ParseException {
        // Parsing and printing both delegate to PXImageMetadata, so album dates use the same text
        // format as image metadata.
        return PXImageMetadata.parseDate(dateString_);
    }

    /**
     * Utility to print dates kept by models.
     */
    public static String printDate(Date date_) {
        return PXImageMetadata.printDate(date_);
    }

}
