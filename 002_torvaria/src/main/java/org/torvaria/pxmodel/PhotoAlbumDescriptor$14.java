package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for whether the album index shows page numbers. The value must be a Boolean or null.
 */
class PhotoAlbumDescriptor$14 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$14(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getAlbumIndexDisplayPageNumbers();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         target.setAlbumIndexDisplayPageNumbers( (java.lang.Boolean) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$14
