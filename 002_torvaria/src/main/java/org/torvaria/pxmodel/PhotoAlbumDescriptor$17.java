package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for a PhotoAlbum's page sort ordering. The value must be a PageSortOrdering
 * or null.
 */
class PhotoAlbumDescriptor$17 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$17(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getPageSortOrdering();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      // A wrong value type or a setter failure surfaces as IllegalStateException.
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         target.setPageSortOrdering( (org.torvaria.pxmodel.types.PageSortOrdering) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   public Object newInstance(Object parent) {
      return null;
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$17
