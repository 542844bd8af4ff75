package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for a PhotoAlbum's default image date source. The value must be an
 * ImageDateSource or null.
 */
class PhotoAlbumDescriptor$15 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$15(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         // A non-PhotoAlbum object throws ClassCastException here, unwrapped.
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getDefaultImageDateSource();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         target.setDefaultImageDateSource( (org.torvaria.pxmodel.types.ImageDateSource) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$15
