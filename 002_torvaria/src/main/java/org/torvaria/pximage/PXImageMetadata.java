/*
 * Wraps the ordered map of image metadata produced by PXMetadataExtractor and gives read access to
 * it by key. Keys carry a "basic" or "exif" prefix, and the display-map methods keep only one
 * prefix group while replacing each key with a label from a locale string bundle. Two static
 * helpers convert between Date and the colon-separated "yyyy:MM:dd HH:mm:ss" text form using one
 * shared formatter. Instances are built only through extractMetadata, and the entry map is never
 * replaced after construction, so the lazily computed hasExif flag stays valid.
 */
package org.torvaria.pximage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.torvaria.pxfoundation.PXStringBundle;

/**
 * Holds one image's metadata entries in the order the extractor returned them; values are read
 * back as Strings.
 */
public class PXImageMetadata {
	
	private static final Log LOG = LogFactory.getLog(PXImageMetadata.class);
	
	// keys
	private static final String BASIC_METADATA_KEY_PREFIX =    "basic";
	/**
	 * Matching against this prefix uses startsWith with no trailing dot, so any key that begins
	 * with "exif" counts as extended metadata.
	 */
	private static final String EXTENDED_METADATA_KEY_PREFIX = "exif";
	
	// Standard Metadata (Basic)
	public static final String BASIC_FILE_DATE_KEY =           BASIC_METADATA_KEY_PREFIX + ".FileDate";
	public static final String BASIC_FORMAT_KEY =              BASIC_METADATA_KEY_PREFIX + ".Format";
	public static final String BASIC_WIDTH_KEY =               BASIC_METADATA_KEY_PREFIX + ".Width";
	public static final String BASIC_HEIGHT_KEY =              BASIC_METADATA_KEY_PREFIX + ".Height";
	public static final String BASIC_COLOR_BITS_KEY =          BASIC_METADATA_KEY_PREFIX + ".ColorBits";
	public static final String BASIC_PAGES_KEY =               BASIC_METADATA_KEY_PREFIX + ".Pages";
	public static final String BASIC_FILE_SIZE_KEY =           BASIC_METADATA_KEY_PREFIX + ".FileSize";
	public static final String BASIC_UNCOMPRESSED_SIZE_KEY =   BASIC_METADATA_KEY_PREFIX + ".ExpandedSize";
	
	// Standard Metadata (Extended)
	public static final String EXTENDED_WIDTH_KEY =                   EXTENDED_METADATA_KEY_PREFIX + ".ImageWidth";
	public static final String EXTENDED_HEIGHT_KEY =                  EXTENDED_METADATA_KEY_PREFIX + ".ImageLength";
	public static final String EXTENDED_DEPTH_KEY =                   EXTENDED_METADATA_KEY_PREFIX + ".BitsPerSample";	
	public static final String EXTENDED_COMPRESSION_METHOD_KEY =      EXTENDED_METADATA_KEY_PREFIX + ".Compression";	
	public static final String EXTENDED_PIXEL_COMPOSITION_KEY =       EXTENDED_METADATA_KEY_PREFIX + ".PhotometricInterpretation";	
	public static final String EXTENDED_ORIENTATION_KEY =             EXTENDED_METADATA_KEY_PREFIX + ".Orientation";	
	public static final String EXTENDED_SAMPLES_PER_PIXEL_KEY =       EXTENDED_METADATA_KEY_PREFIX + ".SamplesPerPixel";
	public static final String EXTENDED_PLANAR_CONFIGURATION_KEY =    EXTENDED_METADATA_KEY_PREFIX + ".PlanarConfiguration";	
	public static final String EXTENDED_YCBCRSUBSAMPLING_KEY =        EXTENDED_METADATA_KEY_PREFIX + ".YCbCrSubSampling";
	public static final String EXTENDED_YCBCRPOSITIONING_KEY =        EXTENDED_METADATA_KEY_PREFIX + ".YCbCrPositioning";
	public static final String EXTENDED_X_RESOLUTION_KEY =            EXTENDED_METADATA_KEY_PREFIX + ".XResolution";
	public static final String EXTENDED_Y_RESOLUTION_KEY =            EXTENDED_METADATA_KEY_PREFIX + ".YResolution";
	public static final String EXTENDED_RESOLUTION_UNIT_KEY =         EXTENDED_METADATA_KEY_PREFIX + ".ResolutionUnit";
	public static final String EXTENDED_DATETIME_KEY =                EXTENDED_METADATA_KEY_PREFIX + ".DateTime";
	public static final String EXTENDED_IMAGE_DESCRIPTION_KEY =       EXTENDED_METADATA_KEY_PREFIX + ".ImageDescription";
	public static final String EXTENDED_MAKE_KEY =                    EXTENDED_METADATA_KEY_PREFIX + ".Make";
	public static final String EXTENDED_MODEL_KEY =                   EXTENDED_METADATA_KEY_PREFIX + ".Model";
	public static final String EXTENDED_SOFTWARE_KEY =                EXTENDED_METADATA_KEY_PREFIX + ".Software";
	public static final String EXTENDED_ARTIST_KEY =                  EXTENDED_METADATA_KEY_PREFIX + ".Artist";
	public static final String EXTENDED_COPYRIGHT_KEY =               EXTENDED_METADATA_KEY_PREFIX + ".Copyright";
	public static final String EXTENDED_COLORSPACE_KEY =              EXTENDED_METADATA_KEY_PREFIX + ".ColorSpace";
	public static final String EXTENDED_COMPRESSED_BITS_PER_PIXEL_KEY = EXTENDED_METADATA_KEY_PREFIX + ".CompressedBitsPerPixel";				
	public static final String EXTENDED_PIXEL_X_DIMENSION_KEY =       EXTENDED_METADATA_KEY_PREFIX + ".PixelXDimension";
	public static final String EXTENDED_PIXEL_Y_DIMENSION_KEY =       EXTENDED_METADATA_KEY_PREFIX + ".PixelYDimension";
	public static final String EXTENDED_DATETIME_ORIGINAL_KEY =       EXTENDED_METADATA_KEY_PREFIX + ".DateTimeOriginal";
	public static final String EXTENDED_DATETIME_DIGITIZED_KEY =      EXTENDED_METADATA_KEY_PREFIX + ".DateTimeDigitized";
	public static final String EXTENDED_SUB_SEC_TIME_KEY =            EXTENDED_METADATA_KEY_PREFIX + ".SubSecTime";
	public static final String EXTENDED_SUB_SEC_TIME_ORIGINAL_KEY =   EXTENDED_METADATA_KEY_PREFIX + ".SubSecTimeOriginal";
	public static final String EXTENDED_SUB_SEC_TIME_DIGITIZED_KEY =  EXTENDED_METADATA_KEY_PREFIX + ".SubSecTimeDigitized";
	public static final String EXTENDED_EXPOSURE_TIME_KEY =           EXTENDED_METADATA_KEY_PREFIX + ".ExposureTime";
	public static final String EXTENDED_FNUMBER_KEY =                 EXTENDED_METADATA_KEY_PREFIX + ".FNumber";
	public static final String EXTENDED_EXPOSURE_PROGRAM_KEY =        EXTENDED_METADATA_KEY_PREFIX + ".ExposureProgram";
	public static final String EXTENDED_SPECTRAL_SENSITIVITY_KEY =    EXTENDED_METADATA_KEY_PREFIX + ".SpectralSensitivity";
	public static final String EXTENDED_ISO_SPEED_RATING_KEY =        EXTENDED_METADATA_KEY_PREFIX + ".ISOSpeedRating";
	public static final String EXTENDED_SHUTTER_SPEED_KEY =           EXTENDED_METADATA_KEY_PREFIX + ".ShutterSpeed";
	public static final String EXTENDED_APERTURE_KEY =                EXTENDED_METADATA_KEY_PREFIX + ".Aperture";
	public static final String EXTENDED_BRIGHTNESS_KEY =              EXTENDED_METADATA_KEY_PREFIX + ".Brightness";
	public static final String EXTENDED_EXPOSURE_BIAS_KEY =           EXTENDED_METADATA_KEY_PREFIX + ".ExposureBias";
	public static final String EXTENDED_MAX_APERTURE_KEY =            EXTENDED_METADATA_KEY_PREFIX + ".MaxAperture";
	public static final String EXTENDED_SUBJECT_DISTANCE_KEY =        EXTENDED_METADATA_KEY_PREFIX + ".SubjectDistance";
	public static final String EXTENDED_METERING_MODE_KEY =           EXTENDED_METADATA_KEY_PREFIX + ".MeteringMode";
	public static final String EXTENDED_LIGHT_SOURCE_KEY =            EXTENDED_METADATA_KEY_PREFIX + ".LightSource";
	public static final String EXTENDED_FLASH_KEY =                   EXTENDED_METADATA_KEY_PREFIX + ".Flash";
	public static final String EXTENDED_FOCAL_LENGTH_KEY =            EXTENDED_METADATA_KEY_PREFIX + ".FocalLength";
	public static final String EXTENDED_FLASH_ENERGY_KEY =            EXTENDED_METADATA_KEY_PREFIX + ".FlashEnergy";
	public static final String EXTENDED_FOCAL_PLANE_X_RESOLUTION_KEY= EXTENDED_METADATA_KEY_PREFIX + ".FocalPlaneXResolution";
	public static final String EXTENDED_FOCAL_PLANE_Y_RESOLUTION_KEY= EXTENDED_METADATA_KEY_PREFIX + ".FocalPlaneYResolution";
	public static final String EXTENDED_FOCAL_PLANE_RESOLUTION_UNIT_KEY = EXTENDED_METADATA_KEY_PREFIX + ".FocalPlaneResolutionUnit";
	public static final String EXTENDED_SUBJECT_LOCATION_KEY =        EXTENDED_METADATA_KEY_PREFIX + ".SubjectLocation";
	public static final String EXTENDED_EXPOSURE_INDEX_KEY =          EXTENDED_METADATA_KEY_PREFIX + ".ExposureIndex";
	public static final String EXTENDED_SENSING_METHOD_KEY =          EXTENDED_METADATA_KEY_PREFIX + ".SensingMethod";
	
	// for parsing dates
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	/**
	 * Order sets priority: DateTime is tried first, then DateTimeOriginal, then DateTimeDigitized.
	 */
	private static final String[] EXTENDED_METADATA_DATE_KEYS = { EXTENDED_DATETIME_KEY, EXTENDED_DATETIME_ORIGINAL_KEY, EXTENDED_DATETIME_DIGITIZED_KEY };
	
	// local
	private LinkedHashMap _entries;
	/**
	 * Stays null until the first hasExif call, then holds the cached answer for the life of the
	 * instance.
	 */
	private Boolean _hasExif;
	
	/* ****************************************************************************************************
	 * Constructors
	 * *************************************************************************************************** */
	private PXImageMetadata(LinkedHashMap entries) 
		{		
		// Keeps the extractor's map by reference instead of copying it, so every getter reads this
		// same map.
		_entries = entries;		
		}
	
	/* ****************************************************************************************************
	 * Public Methods
	 * *************************************************************************************************** */
	
	/**
     * Get a PXImageMetadata for the given image.  This method returns
     * a PXImageMetadata instance that provides convenient access to
     * metadata information for the image that it is created for.
     * 
     * @param image image to extract the metadata from
     * @return metadata for the specified image
     * @throws PXImageException thrown if an error is encountered while extracting metadata
     **/
    public static PXImageMetadata extractMetadata(PXFileImage image) throws PXImageException 
    	{
        // A null image gives a null result instead of an exception.
        PXImageMetadata result = null;
        if (image != null) 
        	{
        	// Any PXImageException thrown during extraction propagates to the caller, and no
        	// instance is created in that case.
        	LinkedHashMap metadataEntries = PXMetadataExtractor.extractMetadata(image);
        	result = new PXImageMetadata(metadataEntries);
        	}
        return result;
    	}
    
    /**
     * Transforms the given String to a Date Object
     * @param date
     * @return Date
     */
    public static synchronized Date parseDate(String date) 
    	{
		// Synchronized at class level because the shared SimpleDateFormat keeps internal state and
		// is not thread-safe; null input returns null without touching the formatter.
		Date result = null;
		if (date != null) 
			{
			try 
				{
				// Text that does not match "yyyy:MM:dd HH:mm:ss" makes parseObject throw, which is
				// caught below and leaves the result null.
				result = (Date)DATE_FORMAT.parseObject(date);					
				}
			catch (Exception e) 
				{
				// The failure is logged with no message text, only the exception, and the caller
				// simply receives null.
				LOG.warn(null, e);
				}
			}	
		return result;
    	}
    
    /**
     * Transforms the given Date Object to a String
     * @param date
     * @return String
     */
    public static synchronized String printDate(Date date) 
    	{
    	String result = null;		
		if (date != null) 
			{
			// Uses the same pattern as parseDate, so a printed Date parses back to the same
			// second, using the default time zone and locale.
			result = DATE_FORMAT.format(date);		
			}	  		
    	return result;
    	}    

	/**
     * Returns basic display information for this PXImageMetadata instance, in the locale requested
     * @return basic display information for this PXImageMetadata
     */
	public LinkedHashMap getBasicDisplayMap(Locale locale) 
		{
		// Returns null when no bundle exists for the locale, and Validate throws
		// IllegalArgumentException if the locale is null.
		return createLocalizedMap(_entries, locale, BASIC_METADATA_KEY_PREFIX);
		}

	/**
     * Returns extended display information for this PXImageMetadata instance, in the locale requested
	 * @return extended display information for this PXImageMetadataa
	 */
	public LinkedHashMap getExtendedDisplayMap(Locale locale) 
		{
		// Same as the basic map but keeps only keys starting with "exif"; an image with no such
		// keys yields an empty map, not null.
		return createLocalizedMap(_entries, locale, EXTENDED_METADATA_KEY_PREFIX);
		}

	/**
	 * @param key
	 * @param locale
	 * @return String
	 */
	public String getLocalizedKey(String key, Locale locale) 
		{
		// The key itself is returned when it is null or when no bundle can be loaded for the
		// locale.
		String result = key;
		if (key != null) 
			{
			// A null locale fails inside getStringBundle with IllegalArgumentException before any
			// lookup.
			PXStringBundle localizedStrings = getStringBundle(locale);
			
			if (localizedStrings != null) 
				{
				result = localizedStrings.getString(key);
				}
			}
		return result;
		}

	/**
	 * Returns the String value associated with the given key or null if none found.
	 * @param key
	 * @return String
	 */
	public String getValue(String key) 
		{
		String result = null;	
		// Missing keys give null; the cast below would throw ClassCastException if the extractor
		// stored a non-String value.
		if ((key != null) && (_entries != null)) 
			{
			result = (String)_entries.get(key);
			}
		return result;		
		}
	
	/**
	 * @return the first Date object found for the given Date keys or null
	 */
	public Date getDateFromExtendedMetadata() 
		{
		Date result = null;		
		if (_entries != null) 
			{
			// Stops at the first key that has a value, even if that value then fails to parse, so
			// a later key is never tried after a present but unparseable one.
			for (int i = 0, len = EXTENDED_METADATA_DATE_KEYS.length; i < len; i++) 
				{
				String date = (String)_entries.get(EXTENDED_METADATA_DATE_KEYS[i]);
				if (date != null) 
					{
					result = parseDate(date);
					break;
					}
				}
			}	
		return result;
		}
	
	/**
	 * Returns Boolean.TRUE if extended metadata is present for the given image, false otherwise.
	 * @return whether or not extended metadata is present.
	 */
	public Boolean hasExif() 
		{
        // The scan runs only once; FALSE is set first so an empty or absent map still caches an
        // answer.
        if (_hasExif == null) 
        	{
        	_hasExif = Boolean.FALSE;
        	if (_entries != null) 
        		{
        		Set keys = _entries.keySet();
        		if (keys != null) 
        			{
        	        for (Iterator i = keys.iterator(); i.hasNext(); ) 
        	        	{
        	            String key = (String)i.next();
        	            // Any one key with the extended prefix is enough to make the answer TRUE.
        	            if (key.startsWith(EXTENDED_METADATA_KEY_PREFIX)) 
        	            	{
        	                _hasExif = Boolean.TRUE;
        	                break;
        	            	}
        	        	}
        			}
        		}
        	}
        return _hasExif;
		}	
	
	public String toString() 
		{
		ToStringBuilder builder = new ToStringBuilder(this);
		// Dumps the whole entry map, so the output grows with the number of metadata entries.
		builder.append("_entries", _entries);
		return builder.toString();
		}
	
	/* ****************************************************************************************************
	 * Private & Protected Methods
	 * *************************************************************************************************** */
	
	/**
     * Get the StringBundle for the specified Locale.
     *
     * @param aLocale locale to get torvaria strings for
     * @return the StringBundle for the specified Locale
     */
    private static PXStringBundle getStringBundle(Locale aLocale) 
    	{    	
        // Commons Lang Validate throws IllegalArgumentException for a null locale.
        Validate.notNull(aLocale);        
        PXStringBundle result = null;
        
        try 
        	{                
            // The bundle is resolved relative to this class for the given locale; a missing bundle
            // is logged and null returned, which callers treat as "no localization".
            result = PXStringBundle.getBundle(PXImageMetadata.class, aLocale);
        	} 
        catch (MissingResourceException mre) 
        	{ 
        	LOG.warn(null, mre);
        	}
        
        return result;
    	}

    /**
     * Builds a new map holding only entries whose key starts with prefix, each keyed by its
     * localized label and keeping the source order; it returns null when no bundle is available.
     */
    private static LinkedHashMap createLocalizedMap(LinkedHashMap map, Locale locale, String prefix) 
    	{
    	// Any null argument throws IllegalArgumentException, which is why getBasicDisplayMap and
    	// getExtendedDisplayMap fail if the instance has no entry map.
    	Validate.notNull(map);
        Validate.notNull(locale);
        Validate.notNull(prefix);
        
        LinkedHashMap result = null;        
        PXStringBundle localizedStrings = getStringBundle(locale);
        if (localizedStrings != null) 
        	{
        	Set entries = map.entrySet();
        	if(entries != null) 
	            {
	        	// Capacity is sized to the whole source map even though only the matching prefix
	        	// group is copied.
	        	result = new LinkedHashMap(map.size());
	        	for (Iterator entriesIt = entries.iterator(); entriesIt.hasNext(); ) 
	        		{
	        		Map.Entry entry = (Map.Entry)entriesIt.next();
	        		
	        		String key = (String)entry.getKey();
	        		// Keys are cast to String, so the map must hold only String keys for this loop
	        		// to run.
	        		if (key.startsWith(prefix)) 
	        			{
	        			String value = null;
	        			
	        			value = localizedStrings.getString(key);
	             		if (value == null) 
	             			{
	             			// When the bundle has no label for a key, the raw key is wrapped in
	             			// parentheses, for example "exif.Make" becomes "(exif.Make)", so the
	             			// entry is still shown.
	             			value = new StringBuffer("(").append(key).append(")").toString();
	             			}	             		
	             		// If two source keys get the same label, the later value replaces the
	             		// earlier one, but the entry keeps the position of the first insertion in
	             		// the LinkedHashMap.
	             		result.put(value, entry.getValue());	             		
	        			}
	        		} 
	            }
        	}
        return result;
    	}
    
    }
// end class
