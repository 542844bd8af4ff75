package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for a PhotoAlbum's page ordering. The value must be a PageOrdering or null.
 */
class PhotoAlbumDescriptor$16 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$16(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         // Unlike setValue, a failed cast here is not wrapped in IllegalStateException.
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getPageOrdering();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         target.setPageOrdering( (org.torvaria.pxmodel.types.PageOrdering) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   /**
    * Returns null, so this handler never builds a value itself.
    */
   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$16
