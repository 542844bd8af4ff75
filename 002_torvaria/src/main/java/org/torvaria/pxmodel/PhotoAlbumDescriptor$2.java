package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for the album name. The value must be a String or null.
 */
class PhotoAlbumDescriptor$2 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$2(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         // A non-PhotoAlbum object throws ClassCastException here, unwrapped.
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getName();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      // A cast or setter failure becomes IllegalStateException.
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         target.setName( (String) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$2
