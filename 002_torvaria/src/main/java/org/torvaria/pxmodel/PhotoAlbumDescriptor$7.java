package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for isPublic. The value must be a Boolean object or null.
 */
class PhotoAlbumDescriptor$7 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$7(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         // Unlike setValue, a failed cast here is not wrapped.
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getIsPublic();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         // A wrong value type or a setter failure surfaces as IllegalStateException.
         PhotoAlbum target = (PhotoAlbum) object;
         target.setIsPublic( (java.lang.Boolean) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$7
