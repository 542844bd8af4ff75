package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for autoOrdered. The value must be a Boolean object or null.
 */
class PhotoAlbumDescriptor$9 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$9(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         // A non-PhotoAlbum object throws ClassCastException here, unwrapped.
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getAutoOrdered();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         // A null value passes the cast. Other failures become IllegalStateException.
         PhotoAlbum target = (PhotoAlbum) object;
         target.setAutoOrdered( (java.lang.Boolean) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$9
