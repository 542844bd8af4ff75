/*
 * Eagerly created singleton describing object store version 0, whose list of added persistent
 * classes holds only PXAlbumFace.
 */
package org.torvaria.pxmodel;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PXObjectStoreVersion0 extends PXObjectStoreVersion
{
    // ********************
    // class PXObjectStoreVersion0
    // ********************

    private static final Log LOG = LogFactory.getLog(PXObjectStoreVersion0.class);

    // ********************
    // PXObjectStoreVersion0 instance variables
    // ********************

    private static PXObjectStoreVersion0 _instance = new PXObjectStoreVersion0();

    /**
     * Arrays.asList gives a fixed-size list, so callers of getAddedPersistentClasses cannot add or
     * remove entries, though they could replace one.
     */
    private List _addedPersistentClasses = Arrays.asList(new Object[]
    {
        PXAlbumFace.class,
    });

    // ********************
    // Private constructors
    // ********************

    private PXObjectStoreVersion0() {}

    // ********************
    // accessors
    // ********************

    public static PXObjectStoreVersion0 getInstance()
    {
        return (_instance);
    }

    List getAddedPersistentClasses()
    {
        return (_addedPersistentClasses);
    }

}
