package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for the number of album index rows. The value must be a Integer or null.
 */
class PhotoAlbumDescriptor$12 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$12(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getAlbumIndexNumRows();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         target.setAlbumIndexNumRows( (java.lang.Integer) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$12
