package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for the album narrative. The value must be a String or null.
 */
class PhotoAlbumDescriptor$6 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$6(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getNarrative();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         // A null value passes the cast and reaches the setter.
         PhotoAlbum target = (PhotoAlbum) object;
         target.setNarrative( (String) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   /**
    * Returns null, so this handler supplies no instance.
    */
   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$6
