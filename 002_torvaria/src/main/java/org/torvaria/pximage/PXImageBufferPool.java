package org.torvaria.pximage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.concurrent.PXPool;

/**
 * The shared pool of image buffer sets for reading and drawing images up to 2000 pixels square.
 * Four sets let a shrink and a rotation run at once.
 */
public class PXImageBufferPool extends PXPool
{
    private static final Log LOG = LogFactory.getLog(PXImageBufferPool.class);

    private static final int BUFFER_SET_COUNT = 4;
    private static final int FAMILIES_PER_SET = 4;
    private static final int BUFFER_SIZE = 2000;

    private static final PXImageBufferPool _instance = new PXImageBufferPool();

    private PXImageBufferPool()
    {
        super(BUFFER_SET_COUNT);
    }

    public static PXImageBufferPool getInstance()
    {
        return _instance;
    }

    /**
     * @return count distinct sets, or null when they were not free within the time
     */
    public PXBufferedImageSet[] getBuffers(int count, long timeoutMillis) throws InterruptedException
    {
        Object[] someItems = getItems(count, timeoutMillis);
        if (someItems == null)
        {
            return null;
        }
        PXBufferedImageSet[] someSets = new PXBufferedImageSet[someItems.length];
        System.arraycopy(someItems, 0, someSets, 0, someItems.length);
        return someSets;
    }

    public void returnBuffers(PXBufferedImageSet[] buffers)
    {
        returnItems(buffers);
    }

    protected Object createObject()
    {
        return new PXBufferedImageSet(FAMILIES_PER_SET, BUFFER_SIZE);
    }
}
