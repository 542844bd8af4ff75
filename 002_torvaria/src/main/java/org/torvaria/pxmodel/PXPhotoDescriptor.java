/*
 * Subclass of PhotoDescriptor whose only added behavior is logging an info message each time an
 * instance is constructed.
 */
package org.torvaria.pxmodel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of {@link org.torvaria.pxmodel.PhotoDescriptor}.
 */
public class PXPhotoDescriptor extends PhotoDescriptor {

    private static final Log LOG = LogFactory.getLog(PXPhotoDescriptor.class);


    /**
     * Empty constructor.
     */
    public PXPhotoDescriptor() {
	LOG.info("descriptor");
    }

}
