package org.torvaria.pxnet;

import java.io.File;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.internet.MimeBodyPart;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility for creating <code>MimeBodyPart</code> objects.
 *
 */
public class PXMimeBodyPartUtility {

    //========================================================================
    //========================================================================
    // class constants

    private static final Log LOG = LogFactory.getLog(PXMimeBodyPartUtility.class);

    //========================================================================
    //========================================================================
    // class methods

    /**
     * Create a file attachment.
     *
     * @param file The file.
     * @return The <code>MimeBodyPart</code> representing <i>file</i>.
     */
    public static MimeBodyPart createFileAttachment (File file) {
        // A null file, or any failure while building the part, returns null; the failure is logged
        // as a warning.
        MimeBodyPart attachment = null;  // assume the worst
        if (file != null) {
            try {
                // The file is only read when the part's content is written, so a missing file does
                // not fail here.
                FileDataSource aDataSource = new FileDataSource(file);
                attachment = new MimeBodyPart();
                attachment.setDataHandler(new DataHandler(aDataSource));
                // Only the last name component is used, so no directory path appears in the
                // attachment name.
                attachment.setFileName(file.getName());
            } catch (Exception anException) {
                LOG.warn(null, anException);
            } // try
        } // if (file != null)
        return attachment;
    } // createFileAttachment (File)

} // class PXMimeBodyPartUtility
