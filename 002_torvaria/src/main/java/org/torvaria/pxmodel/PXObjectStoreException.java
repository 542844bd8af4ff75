/*
 * Checked exception for object store failures, built from either a message or a causing throwable.
 */
package org.torvaria.pxmodel;

public class PXObjectStoreException extends Exception
{
    public PXObjectStoreException(String message)
    {
        super(message);
    }

    public PXObjectStoreException(Throwable rootCause)
    {
        super(rootCause);
    }
}
