package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for the album date. The value must be a java.util.Date or null.
 */
class PhotoAlbumDescriptor$3 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$3(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getDate();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         // Replaces whatever date newInstance produced.
         target.setDate( (java.util.Date) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   /**
    * The fresh Date holds the current time until setValue overwrites it.
    */
   public Object newInstance(Object parent) {
      return new java.util.Date();
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$3
