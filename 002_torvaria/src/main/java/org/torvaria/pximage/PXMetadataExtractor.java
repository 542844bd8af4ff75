package org.torvaria.pximage;

import java.awt.image.ColorModel;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import lizard.tiff.Header;
import lizard.tiff.IFD;
import lizard.tiff.IFDEntry;
import lizard.tiff.Tiff;
import lizard.util.MemoryFileInputFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXArrayUtility;
import org.torvaria.pxfoundation.PXDomUtility;
import org.torvaria.pxnet.PXMIMEUtility;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This is a package private convenience class for 
 * extracting metadata from image files; the various
 * metadata extractors utilize the classes javax.imageio.metadata.*
 * as well as the services included in
 * the TIFF parser from Lizard.
 *
 * <p>The following metadata are presently extracted:
 * <p>basic metadata extractor:
 * <dl>
 * <dt>basic.FileDate: file's last modified date
 * <dt>basic.Format: format string
 * <dt>basic.Width: width of the image (in pixels)
 * <dt>basic.Height: height of the image (in pixels)
 * <dt>basic.ColorBits: bits per pixel (all bands)
 * <dt>basic.ExpandedSize: number of bytes required to store the entire image
 * <dt>basic.Pages: number of pages
 * <dt>basic.FileSize: the number of bytes in the file underlying the image reader
 * </dl>
 * <p>EXIF metadata extractor for jpeg images:
 * the attribute values that PXExifAttribute provides for the
 * entries of the baseline TIFF IFD and the Exif IFD.
 */
class PXMetadataExtractor {

  private static final Log LOG = LogFactory.getLog( PXMetadataExtractor.class );

  // PXBasicMetadataExtractor extracts "basic" metadata
  // (the file date and everything gleaned from the file's ImageReader)
  private static ExtractorImplementation _basicExtractor = new PXBasicMetadataExtractor();

  // key: String representing the MIME subtype of the image
  // value: ExtractorImplementation extract metadata when the subtype is recognized
  private static HashMap _extendedExtractorMap = new HashMap( 4 );
  static {
    // Keys are MIME subtypes as returned by PXMIMEUtility.getSubType; only "jpeg" has an extended
    // extractor.
    _extendedExtractorMap.put( "jpeg", new PXJpegExtendedMetadataExtractor() );
  }

  private PXMetadataExtractor() { }

  /**
   * Calls each extractor registered for the file's type in succession,
   * extracting any metadata that can be processed, and returns
   * a LinkedHashMap of key-value pairs representing that metadata.
   */
  static LinkedHashMap extractMetadata( PXFileImage image_ ) throws PXImageException {

    // Returns null for a null image. Otherwise the basic extractor runs first, then any extended
    // one, all into one map. Insertion order is kept, and a later extractor overwrites a key
    // already present.
    LinkedHashMap metadata = null;

    if ( image_ != null ) {

      // get the list of extractors to call; always the basic extractor; extractors specific
      // to the image file type will also be there if there
      List extractors = getExtractorsForImage( image_ );

      if ( extractors != null && !extractors.isEmpty() ) {

        metadata = new LinkedHashMap();

        Iterator extractorIterator = extractors.iterator();

        while ( extractorIterator.hasNext() ) {

          ExtractorImplementation extractor = (ExtractorImplementation)extractorIterator.next();
          extractor.extractMetadata( image_, metadata );
        }
      }
    }

    return metadata;
  }

  private static List getExtractorsForImage( PXFileImage image_ ) {

    List extractors = null;

    if ( image_ != null ) {

      extractors = new ArrayList();

      // add basic extractor
      extractors.add( getBasicExtractor() );

      // add other extractor (only if found)
      ExtractorImplementation anExtendedExtractor = getExtendedExtractor( image_ );
      if ( anExtendedExtractor != null ) {
        extractors.add( anExtendedExtractor );
      }
    }

    return extractors;
  }

  private static ExtractorImplementation getBasicExtractor() {
    return _basicExtractor;
  }

  private static ExtractorImplementation getExtendedExtractor( PXFileImage image_ ) {

    ExtractorImplementation extractor = null;

    if ( image_ != null ) {

      try {

        // A failure to determine the MIME type is logged and treated as having no extended
        // extractor, so it never stops the basic metadata.
        String mimeType = image_.getMIMEType();
        String mimeSubtype = PXMIMEUtility.getSubType( mimeType );

        if ( mimeSubtype != null ) {

          extractor = (ExtractorImplementation)_extendedExtractorMap.get( mimeSubtype );
        }

      } catch ( Exception e ) {
        LOG.warn( null, e );
      }
    }

    return extractor;
  }

  /**
   * Extractors serve metadata from a
   * file in the form of a LinkedHashMap
   * whose keys are as pointed out in 
   * the header for this class
   */
  private static interface ExtractorImplementation {

    /**
     * Implementations add to the map they are given instead of replacing it; several extractors
     * share the same map.
     */
    public void extractMetadata( 
      PXFileImage image_, 
      LinkedHashMap storage_ ) throws PXImageException;
  }

  /*
      Basic Metadata Extractor |
      ------------------------
  */

  private static class PXBasicMetadataExtractor implements ExtractorImplementation {

    private static final Log LOG = LogFactory.getLog( PXBasicMetadataExtractor.class );

    /**
     * Uses the image's getFile() method to get
     * the underlying file's last modified date,
     * and uses the image's ImageReader, ColorType,
     * etc to glean information about
     * the image and sticks it all into the supplied LinkedHashMap storage,
     * in the form of key-value pairs.
     */
    public void extractMetadata( 
      PXFileImage image_, 
      LinkedHashMap storage_ ) throws PXImageException {

    // With a null image or storage nothing is stored, and the image is not closed.
    if ( image_ != null && storage_ != null ) {

      try {

        // extract file last modified date
        File imageFile = image_.getFile();
        if ( imageFile != null ) {

          long aLastModified = imageFile.lastModified();
          Date aLastDate = new Date( aLastModified );
          String aDateString = PXImageMetadata.printDate( aLastDate );
          storage_.put( "basic.FileDate", aDateString );
        } else {
          LOG.warn( "no file for image: " + image_ );
        }

      } catch ( Exception e ) {

        // A PXImageException is rethrown unchanged; anything else is wrapped.
        if ( e instanceof PXImageException ) {

          throw (PXImageException)e;
        } else {

          throw new PXImageException( e );
        }
      }

      try {

        // now extract data from the image reader itself
        ImageReader aReader = image_.getImageReader();

        if ( aReader != null ) {

          // width and height
          int aWidth = aReader.getWidth( 0 );
          int aHeight = aReader.getHeight( 0 );

          // format name
          storage_.put( "basic.Format", aReader.getFormatName() );

          // add width and height
          storage_.put( "basic.Width", Integer.toString( aWidth ) );
          storage_.put( "basic.Height", Integer.toString( aHeight ) );

          // use the bawdy information contained in the ColorModel
          // so as to compute the color bits
          ImageTypeSpecifier anImageTypeSpecifier = aReader.getImageTypes( 0 ).next();
          if ( anImageTypeSpecifier != null ) {

            ColorModel aColorModel = anImageTypeSpecifier.getColorModel();
            int[] aComponentSizeArray = aColorModel.getComponentSize();
            // This sums the bits of every colour component, e.g. RGB at 8+8+8 = 24, and ARGB at
            // 32.
            int aTotalBits = 0;
            for ( int i = 0; i < aComponentSizeArray.length; i++ ) {
              aTotalBits += aComponentSizeArray[i];
            }

            // add color bits
            storage_.put( "basic.ColorBits", Integer.toString( aTotalBits ) );

            // add expanded size
            long anUncompressedSize = (long)aWidth * aHeight * aTotalBits / 8;
            storage_.put( "basic.ExpandedSize", Long.toString( anUncompressedSize ) );

          } else {

            LOG.warn( "no raw ImageType from reader: " + aReader );
          }

          // add number of pages 
          // TODO: read the number of pages
          storage_.put( "basic.Pages", Integer.toString( 1 ) );

          // add file size
          ImageInputStream anImageInputStream = (ImageInputStream)aReader.getInput();
          // This assumes the reader's input is an ImageInputStream; length() returns -1 when the
          // stream cannot tell its length.
          storage_.put( "basic.FileSize", Long.toString( anImageInputStream.length() ) );

        } else {
          LOG.warn( "no ImageReader for image: " + image_ );
        }

      } catch ( Exception e ) {

        if ( e instanceof PXImageException ) {

          throw (PXImageException)e;
        } else {

          throw new PXImageException( e );
        }

      } finally {

        // close the image!
        image_.close();
      }
    }
    }
  }

  /*
      Jpeg Extended Metadata Extractor |
      --------------------------------
  */

  private static class PXJpegExtendedMetadataExtractor implements ExtractorImplementation {

    private static final Log LOG = LogFactory.getLog( PXJpegExtendedMetadataExtractor.class );

    /**
     * This is the markerTag value under which the native JPEG metadata tree lists APP1 segments.
     * It is held as a string because DOM attribute values are compared as strings.
     */
    public static final String APP1_MARKER_ATTRIBUTE_VALUE = Integer.toString( 225 );
    public static final String MARKER_ATTRIBUTE_NAME = "MarkerTag";
    public static final Map APP1_ATTRIBUTE_MAP = new HashMap();
    static {
      APP1_ATTRIBUTE_MAP.put( MARKER_ATTRIBUTE_NAME, APP1_MARKER_ATTRIBUTE_VALUE );
    }

    /**
     * This is the prefix of an Exif APP1 payload. The TIFF data begins right after it, and Exif
     * offsets are measured from there.
     */
    public static final byte[] EXIF_HEADER_BYTES = "Exif\0\0".getBytes();

    /**
     * In the baseline IFD this tag's value is the offset of the Exif IFD, counted from the start
     * of the TIFF data.
     */
    public static final int EXIF_IFD_POINTER_TAG = 34665;

    /**
     * Extracts the Exif data from the given PXImage, if it can,
     * placing mappings from format tag strings to the values
     * into the given LinkedHashMap storage.
     */
    public void extractMetadata( 
      PXFileImage image_, 
      LinkedHashMap storage_ ) throws PXImageException {

   if ( image_ != null ) {

     try {

       ImageReader anImageReader = image_.getImageReader();

       byte[] someExifBytes = extractExifTiffData( anImageReader );
       if ( someExifBytes != null ) {

         IFD aBaselineIFD = getBaselineTiffIFD( someExifBytes );
         if ( aBaselineIFD != null ) {

           LOG.debug( "aBaseline IFD: " + aBaselineIFD );

           // the baseline IFD holds the offset of the Exif IFD
           int anExifIFDPointer = aBaselineIFD.GetFieldValue( EXIF_IFD_POINTER_TAG );
           LOG.debug( "Exif IFD should be at offset: " + anExifIFDPointer );
           // If the offset is at or past the end of the data, this yields null.
           // extractAttributeValues ignores a null IFD, so the baseline values are still stored.
           IFD anExifIFD = getExifIFD( someExifBytes, anExifIFDPointer );
           LOG.debug( "Exif IFD: " + anExifIFD );

           // iterate over these two IFD's and grab attribute tags/values
           extractAttributeValues( aBaselineIFD, storage_ );
           extractAttributeValues( anExifIFD, storage_ );

         } else {
          LOG.debug( "no baseline TIFF IFD found" );
         }

       } else {
        LOG.debug( "no exif bytes found in: " + image_ );
       }

      } catch ( Exception e ) {

        // Non-image exceptions are wrapped so callers see only PXImageException; the image is
        // closed in finally either way.
        if ( !(e instanceof PXImageException) ) {

          e = new PXImageException( e );
        }

       throw (PXImageException)e;

      } finally {

        // close the image!
        image_.close();
      }
    }
    }

    private static byte[] extractExifTiffData( ImageReader imageReader ) throws PXImageException {

      byte[] exifBytes = null;

      if ( imageReader != null ) {

        try {

          IIOMetadata aMetaData = imageReader.getImageMetadata( 0 );
          Node aRootNode = aMetaData.getAsTree( aMetaData.getNativeMetadataFormatName() );

          Element aMarkerSequenceElement = PXDomUtility.getElementByTagName( (Element)aRootNode, "markerSequence" );
          List someApp1Elements = PXDomUtility.getChildrenElementsWithAttributes( aMarkerSequenceElement, APP1_ATTRIBUTE_MAP );

          if ( someApp1Elements != null ) {

            LOG.debug( "found " + someApp1Elements.size() + " APP1 marker segments" );

            // Only the first APP1 segment is examined. If the list is empty, get(0) throws and the
            // failure surfaces as PXImageException.
            IIOMetadataNode anApp1Element = (IIOMetadataNode)someApp1Elements.get( 0 ); 
            byte[] someData = (byte[])anApp1Element.getUserObject();

            if ( someData != null ) {

              // check for header
              byte[] aDataHead = PXArrayUtility.subarray( someData, 0, 6 );

              if ( Arrays.equals( aDataHead, EXIF_HEADER_BYTES ) ) {

                LOG.debug( "found Exif header" );

                // skip first six bytes
                exifBytes = PXArrayUtility.subarray( someData, EXIF_HEADER_BYTES.length, someData.length );

              } else {
                LOG.debug( "no Exif header" );
              }
            } else {
              LOG.debug( "no UserObject" );
            }

          } else {

            LOG.debug( "found no APP1 marker segments" );
          }

       } catch ( Exception e ) {

         throw new PXImageException( e );
       }
     }

     return exifBytes;
   }

    // creates and returns the Exif TIFF IFD baseline; returns null if not found
    private static IFD getBaselineTiffIFD( byte[] tiffData ) throws PXImageException {

      IFD baselineIfd = null;

      if ( tiffData != null ) {

        try {

          Tiff aTiff = new Tiff();
          aTiff.read( tiffData );
          baselineIfd = aTiff.getIFD( 0 );

        } catch( Exception e ) {

          throw new PXImageException( e );
        }
      }

      return baselineIfd;
    }

    // creates and returns the Exif IFD; returns null if the offset lies outside the data
    private static IFD getExifIFD( byte[] tiffData, int exifOffset ) throws PXImageException {

      IFD exifIfd = null;

      // exifOffset is absolute within tiffData; an offset at or beyond its length returns null
      // without reading anything.
      if ( tiffData != null && exifOffset < tiffData.length ) {

        try {

          MemoryFileInputFilter anInput = new MemoryFileInputFilter( tiffData );

          Header aTiffHeader;
          aTiffHeader = new Header();
          aTiffHeader.read( anInput );
          LOG.debug( "aTiffHeader: " + aTiffHeader );

          // seek to beginning of Exif IFD 
          anInput.seek( exifOffset );

          // create the IFD
          exifIfd = new IFD();
          exifIfd.read( anInput );

          anInput.close();

        } catch ( Exception e ) {

          throw new PXImageException( e );
        }
      }

      return exifIfd;
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //  method for storing the different flavors of attribute values in the storage_ map  //
    ///////////////////////////////////////////////////////////////////////////////////////

    private static void extractAttributeValues( 
      IFD ifd, 
      LinkedHashMap targetMap ) {

      if ( ifd != null && targetMap != null ) {

        IFDEntry[] someEntries = ifd.getEntries();
        if ( someEntries != null ) {

          for ( int i = 0; i < someEntries.length; i++ ) {

            PXExifAttribute.PXExifAttributeValue anAttributeValue = PXExifAttribute.getAttributeValue( someEntries[i] );
            if ( anAttributeValue != null ) {
              // A name seen again overwrites the earlier value. The Exif IFD is processed after
              // the baseline IFD, so its values win on clashes.
              targetMap.put( anAttributeValue.attributeName, anAttributeValue.attributeValue );
            } else {
              LOG.debug( "no AttributeValue found for IFDEntry: " + someEntries[i] );
            }
          }
        }
      }
    }
  }
}
