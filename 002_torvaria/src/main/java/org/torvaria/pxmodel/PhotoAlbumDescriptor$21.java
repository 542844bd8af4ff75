package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor handler for the album's photos. setValue appends one Photo per call and does not replace
 * the collection.
 */
class PhotoAlbumDescriptor$21 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$21(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getPhoto();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         // Each call adds one Photo.
         target.addPhoto( (Photo) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      // PXPhoto must be a Photo, or the cast in setValue fails.
      return new PXPhoto();
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$21
