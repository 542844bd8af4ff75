/*
 * A PhotoAlbumDescriptor subclass that adds nothing except a debug log entry each time one is
 * constructed.
 */
package org.torvaria.pxmodel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A description of changing PXAlbumContent.
 */
public class PXAlbumContentDescriptor extends PhotoAlbumDescriptor {

    private static final Log LOG = LogFactory.getLog(PXAlbumContentDescriptor.class);

    public PXAlbumContentDescriptor() {
        super();
        LOG.debug("descriptor");
    }
}
