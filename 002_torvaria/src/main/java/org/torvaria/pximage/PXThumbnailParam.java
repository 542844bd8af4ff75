package org.torvaria.pximage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXObjectUtility;
import org.torvaria.pximage.PXImageRotator.RotateType;

/**
 * <p>A simple container class for keeping thumbnail related information
 * together; each thumbnail file is uniquely identified by a thumbnail
 * directory, originating image source name, thumbnail maximum dimension,
 * and thumbnail rotation. The size and rotation are wrapped up
 * as one atomic object.
 * PXThumbnailParam objects are immutable.
 */
public class PXThumbnailParam {

  private static final Log LOG = LogFactory.getLog( PXThumbnailParam.class );

  private final int _size;
  private final RotateType _rotation;

  public PXThumbnailParam( int size, RotateType rotation ) {

    _size = size;

    // A null rotation becomes ROTATE_0, so _rotation is never null. A param built with null
    // therefore equals one built with ROTATE_0.
    if ( rotation != null ) {
      _rotation = rotation;
    } else {
      _rotation = PXImageRotator.ROTATE_0;
    }
  }

  public RotateType getRotation() {
    return _rotation;
  }

  public int getSize() {
    return _size;
  }

  public boolean equals( Object object ) {

    boolean equal = false;

    if ( this == object ) {
      equal = true;
    } else if ( object instanceof PXThumbnailParam ) {

      PXThumbnailParam aParam = (PXThumbnailParam)object;
      int aSize = aParam.getSize();

      // Rotation is compared by reference, so two params match only when they hold the same
      // RotateType instance.
      equal = _size == aSize &&
        _rotation == aParam.getRotation(); 
    }

    return equal;
  }

  public int hashCode() {
    // For example, size 160 gives 37*(37*17+160) = 37*789 = 29193, plus the rotation's hash.
    int hash = 17;
    hash = 37 * hash + _size;
    hash = 37 * hash + ( _rotation == null ? 0 : _rotation.hashCode() );
    return hash;
  }

  public String toString() {

    StringBuffer toStringBuffer = new StringBuffer();
    toStringBuffer.append( PXObjectUtility.getUnqualifiedClassName( this ) );
    toStringBuffer.append( "[" );
    // There is no separator between fields, giving e.g. "PXThumbnailParam[size=160rotation=…]".
    toStringBuffer.append( "size=" ); toStringBuffer.append( _size );
    toStringBuffer.append( "rotation=" ); toStringBuffer.append( _rotation );
    toStringBuffer.append( "]" );

    return toStringBuffer.toString();
  }
}
