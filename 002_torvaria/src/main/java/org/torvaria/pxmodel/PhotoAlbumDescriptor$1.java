package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for the album id. The value must be a String or null.
 */
class PhotoAlbumDescriptor$1 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$1(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getId();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         target.setId( (java.lang.String) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$1
