package org.torvaria.pxmodel;

import org.exolab.castor.xml.XMLFieldHandler;

/**
 * Castor field handler for lastModified. The value must be a java.util.Date or null.
 */
class PhotoAlbumDescriptor$4 extends XMLFieldHandler
{

   private final PhotoAlbumDescriptor descriptor;

   PhotoAlbumDescriptor$4(PhotoAlbumDescriptor descriptor)
   {
      this.descriptor = descriptor;
   }


   public Object getValue(Object object)
      throws IllegalStateException
   {
         PhotoAlbum target = (PhotoAlbum) object;
      return target.getLastModified();
   }

   public void setValue(Object object, Object value)
      throws IllegalStateException, IllegalArgumentException
   {
      try {
         PhotoAlbum target = (PhotoAlbum) object;
         // A wrong value type surfaces as IllegalStateException.
         target.setLastModified( (java.util.Date) value);
      } catch (Exception ex) {
         throw new IllegalStateException(ex.toString());
      }
   }

   /**
    * The new Date holds the current time until setValue replaces it.
    */
   public Object newInstance(Object parent) {
      return new java.util.Date();
   }

} //-- org.torvaria.pxmodel.PhotoAlbumDescriptor$4
