/*
 * Represents a thumbnail image through one string that joins the source image path, thumbnail
 * directory name, size and rotation with "|". createManagedThumbnail builds that string, and the
 * constructor only stores it. On first use, the private getters call parsePath, which splits the
 * string and builds a PXImageManager over the source image's directory and the thumbnail
 * directory. It also caches the image name, size and rotation. Stream, length and modification
 * date come from a cached PXFileImage obtained from the manager, while width, height and MIME type
 * are asked of the manager and cached separately.
 */
package org.torvaria.pximage;

import java.awt.Dimension;
import java.io.File;
import java.io.InputStream;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXPathUtility;
import org.torvaria.pxfoundation.PXStringUtility;
import org.torvaria.pximage.PXImageRotator.RotateType;
import org.torvaria.pxnet.PXMIMEUtility;

public final class PXManagedThumbnail implements PXImage {

  private static final Log LOG = LogFactory.getLog( PXManagedThumbnail.class );

  /**
   * Separates the four fields of the path string; parsePath expects exactly four tokens split on
   * it.
   */
  public static final String PATH_DELIMITER = "|";

  private String _path;
  private PXImageManager _imageManager;
  private String _sourceImageName;
  /**
   * -1 means not yet parsed: getThumbnailSize re-parses while it holds -1, and getDimension skips
   * the lookup on it.
   */
  private int _thumbnailSize = -1;
  private RotateType _thumbnailRotation;
  private String _mimeType;
  private Dimension _dimension;
  private PXFileImage _fileThumbnail;

  public PXManagedThumbnail( String path ) throws PXImageException {

    LOG.debug( "path: " + path );

    if ( path != null ) {
      _path = path;
    } else {
      throw new PXImageException( "PXManagedThumbnail(String) does not accept null arguments" );
    }
  }

  public static PXManagedThumbnail createManagedThumbnail( String sourcePath, String thumbnailDirectoryName, PXThumbnailParam thumbnailParam ) throws PXImageException {

    PXManagedThumbnail thumbnail = null;

    if ( sourcePath != null && thumbnailDirectoryName != null && thumbnailParam != null ) {

      String aSizeString = Integer.toString( thumbnailParam.getSize() );
      // Example: sourcePath "/img/a.jpg", directory "thumbs" and size 128 give
      // "/img/a.jpg|thumbs|128|" followed by the rotation's string form, which parsePath reads
      // back with RotateType.fromString.
      String aPath = 
        sourcePath + PATH_DELIMITER + 
        thumbnailDirectoryName + PATH_DELIMITER + 
        aSizeString + PATH_DELIMITER +
        thumbnailParam.getRotation();

      thumbnail = new PXManagedThumbnail( aPath );

    } else {
      throw new PXImageException( "Illegal argument to PXManagedThumbnail.createManagedThumbnail" );
    }

    return thumbnail;
  }

  public String getPath() {
    return _path;
  }

  public InputStream getInputStream() throws PXImageException {

    InputStream stream = null; 

    PXFileImage aFileThumbnail = getFileThumbnail();
    if ( aFileThumbnail != null ) {
      stream = aFileThumbnail.getInputStream(); 
    }

    return stream;
  }

  public long getLength() throws PXImageException {

    // -1 is returned when the manager yields no thumbnail file.
    long length = -1;

    PXFileImage aFileThumbnail = getFileThumbnail();
    if ( aFileThumbnail != null ) {
      length = aFileThumbnail.getLength(); 
    }

    return length;
  }

  public String getMIMEType() throws PXImageException {

    // Computed once and cached; while the result is null, the lookup is repeated on the next call.
    if ( _mimeType == null ) {

      PXImageManager anImageManager = getImageManager();
      String aSourceImageName = getSourceImageName();

      if ( anImageManager != null && aSourceImageName != null ) {
        String aFormat = anImageManager.getFormatForThumbnail( aSourceImageName );
        _mimeType = PXMIMEUtility.getMIMETypeForFormat( aFormat );
      }
    }

    return _mimeType;
  }

  public int getWidth() throws PXImageException {

    // -1 stands for an unknown width when no dimension could be obtained; getHeight follows the
    // same rule.
    int width = -1;

    Dimension aDimension = getDimension();
    if ( aDimension != null ) {
      width = aDimension.width;
    }

    return width;
  }

  public int getHeight() throws PXImageException {

    int height = -1;

    Dimension aDimension = getDimension();
    if ( aDimension != null ) {
      height = aDimension.height;
    }

    return height;
  }

  public Date getLastModified() throws PXImageException {

    Date lastModified = null;

    PXFileImage aFileThumbnail = getFileThumbnail();
    if ( aFileThumbnail != null ) {
      lastModified = aFileThumbnail.getLastModified();
    }

    return lastModified;
  }

  private Dimension getDimension() throws PXImageException {

    // The dimension is asked of the manager by name, size and rotation rather than read from the
    // thumbnail file, so the file need not be opened for it.
    if ( _dimension == null ) {

      PXImageManager anImageManager = getImageManager();
      String aSourceImageName = getSourceImageName();
      int aThumbnailSize = getThumbnailSize();
      RotateType aThumbnailRotation = getThumbnailRotation();

      if ( anImageManager != null && aSourceImageName != null && aThumbnailSize != -1 ) {
        _dimension = anImageManager.getDimensionForThumbnail( aSourceImageName, aThumbnailSize, aThumbnailRotation );
      }
    }

    return _dimension;
  }

  /**
   * Closes only the cached file image, and only if getFileThumbnail has already created it.
   */
  public void close() { 
    if ( _fileThumbnail != null ) {
      _fileThumbnail.close();
    }
  }

  public String toString() {

    StringBuffer toStringBuffer = new StringBuffer( "PXManagedThumbnail@" );

    toStringBuffer.append( "[" );

    toStringBuffer.append( "path=" ); toStringBuffer.append( this.getPath() );

    toStringBuffer.append( "]" );

    return toStringBuffer.toString();
  }

  private PXImageManager getImageManager() throws PXImageException {

    // Each private getter triggers parsePath when its own field is unset, and one successful parse
    // fills all four fields, so later getters return without parsing.
    if ( _imageManager == null ) {
      this.parsePath();
    }

    return _imageManager;
  }

  private void setImageManager( PXImageManager imageManager ) {
    _imageManager = imageManager;
  }

  private String getSourceImageName() throws PXImageException {

    if ( _sourceImageName == null ) {
      this.parsePath();
    }

    return _sourceImageName;
  }

  private void setSourceImageName( String sourceImageName ) {
    _sourceImageName = sourceImageName;
  }

  private int getThumbnailSize() throws PXImageException {

    if ( _thumbnailSize == -1 ) {
      this.parsePath();
    }

    return _thumbnailSize;
  }

  private void setThumbnailSize( int thumbnailSize ) {
    _thumbnailSize = thumbnailSize;
  }

  private RotateType getThumbnailRotation() throws PXImageException {

    if ( _thumbnailRotation == null ) {
      this.parsePath();
    }

    return _thumbnailRotation;
  }

  private void setThumbnailRotation( RotateType thumbnailRotation ) {
    _thumbnailRotation = thumbnailRotation;
  }

  private PXFileImage getFileThumbnail() throws PXImageException {

    if ( _fileThumbnail == null ) {

      PXImageManager anImageManager = getImageManager();
      if ( anImageManager != null ) {

        // Rebuilds the same size and rotation pair that createManagedThumbnail encoded; a null
        // rotation becomes ROTATE_0 inside PXThumbnailParam.
        PXThumbnailParam aParam = new PXThumbnailParam( this.getThumbnailSize(), this.getThumbnailRotation() );
        _fileThumbnail = 
          anImageManager.getThumbnailFileForImageNamed( 
            this.getSourceImageName(),
            aParam
          );
      }
    }

    return _fileThumbnail;
  }

  private void parsePath() throws PXImageException {

    String aPath = this.getPath();
    String[] somePathElements = PXStringUtility.tokens( aPath, PATH_DELIMITER );

    // Anything other than four elements is reported as an invalid path that includes the offending
    // string.
    if ( somePathElements != null && somePathElements.length == 4 ) {

      try {

        String aSourceImagePath = somePathElements[0];
        String aThumbnailDirectoryName = somePathElements[1];
        String aSizeString = somePathElements[2];
        String aRotationString = somePathElements[3];

        // Splits the source path at its last separator into directory and file name; the thumbnail
        // directory is then resolved inside that image directory, so "/img/a.jpg" with "thumbs"
        // gives /img/thumbs.
        String[] somePathComponents = 
          PXPathUtility.pathAndComponentByRemovingLastComponent( aSourceImagePath, PXPathUtility.DEFAULT_SEPARATOR );
        String anImageDirectoryPath = somePathComponents[0];
        String anImageName = somePathComponents[1];

        File anImageDirectory = new File( anImageDirectoryPath );
        File aThumbnailDirectory = new File( anImageDirectory, aThumbnailDirectoryName );
        PXImageManager anImageManager = new PXImageManager( anImageDirectory, aThumbnailDirectory );

        int aThumbnailSize = Integer.parseInt( aSizeString );
        RotateType aThumbnailRotation = RotateType.fromString( aRotationString );

        // The setters run only after every conversion has succeeded, so a failed parse leaves all
        // fields unset and the next getter call parses again.
        this.setImageManager( anImageManager );
        this.setSourceImageName( anImageName );
        this.setThumbnailSize( aThumbnailSize );
        this.setThumbnailRotation( aThumbnailRotation );

      } catch ( Exception anException ) {
        // Any failure, such as a non-numeric size, is wrapped in a PXImageException.
        throw new PXImageException( anException );
      }

    } else {
      throw new PXImageException( "invalid path '" + aPath + "'" );
    }
  }
}
