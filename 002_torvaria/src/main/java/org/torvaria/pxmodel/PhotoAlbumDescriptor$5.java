package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for the cover photo name. The value must be a String or null.
 */
class PhotoAlbumDescriptor$5 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$5(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         // A non-PhotoAlbum object throws ClassCastException here, unwrapped.
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getCoverPhotoName();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         // Any failure becomes IllegalStateException carrying only the exception's text.
         PhotoAlbum target = (PhotoAlbum) object;
         target.setCoverPhotoName( (String) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$5
