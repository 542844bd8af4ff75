package org.torvaria.pxmodel;

/**
 * Exceptions thrown by PX photo album code
 */
public class PXAlbumException extends Exception {
    public PXAlbumException(String s) {
        super(s);
    }

    /**
     * The wrapped throwable becomes the cause. The message is then its toString().
     */
    public PXAlbumException(Throwable throwable)
    {
        super(throwable);
    }
}
