/*
 * A table built when the class loads maps TIFF and EXIF tag numbers to metadata keys.
 * getAttributeValue looks up an entry's tag, returns null for tags not in the table, and otherwise
 * uses the entry's text or, when there is none, its numbers joined by spaces. Numbers with
 * denominators are rational and are written by rationalText as whole numbers, "1/d" fractions or
 * four-digit decimals.
 */
package org.torvaria.pximage;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.HashMap;
import java.util.Map;

import lizard.tiff.IFDEntry;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Maps TIFF and EXIF directory entries to the "exif.*" metadata keys of PXImageMetadata, with
 * their values as text.
 */
public class PXExifAttribute
{
	private static final Log LOG = LogFactory.getLog(PXExifAttribute.class);

	/** key: Integer tag number (TIFF 6.0 and EXIF 2.2); value: metadata key */
	private static final Map _keysByTag = new HashMap();
	static
	{
		// Tag numbers and keys alternate in one flat array; the int literals are autoboxed to
		// Integer, which is the key type lookups must use.
		Object[] someTagsAndKeys = {
			256, PXImageMetadata.EXTENDED_WIDTH_KEY, 257, PXImageMetadata.EXTENDED_HEIGHT_KEY,
			258, PXImageMetadata.EXTENDED_DEPTH_KEY, 259, PXImageMetadata.EXTENDED_COMPRESSION_METHOD_KEY,
			262, PXImageMetadata.EXTENDED_PIXEL_COMPOSITION_KEY, 270, PXImageMetadata.EXTENDED_IMAGE_DESCRIPTION_KEY,
			271, PXImageMetadata.EXTENDED_MAKE_KEY, 272, PXImageMetadata.EXTENDED_MODEL_KEY,
			274, PXImageMetadata.EXTENDED_ORIENTATION_KEY, 277, PXImageMetadata.EXTENDED_SAMPLES_PER_PIXEL_KEY,
			282, PXImageMetadata.EXTENDED_X_RESOLUTION_KEY, 283, PXImageMetadata.EXTENDED_Y_RESOLUTION_KEY,
			284, PXImageMetadata.EXTENDED_PLANAR_CONFIGURATION_KEY, 296, PXImageMetadata.EXTENDED_RESOLUTION_UNIT_KEY,
			305, PXImageMetadata.EXTENDED_SOFTWARE_KEY, 306, PXImageMetadata.EXTENDED_DATETIME_KEY,
			315, PXImageMetadata.EXTENDED_ARTIST_KEY, 530, PXImageMetadata.EXTENDED_YCBCRSUBSAMPLING_KEY,
			531, PXImageMetadata.EXTENDED_YCBCRPOSITIONING_KEY, 33432, PXImageMetadata.EXTENDED_COPYRIGHT_KEY,
			33434, PXImageMetadata.EXTENDED_EXPOSURE_TIME_KEY, 33437, PXImageMetadata.EXTENDED_FNUMBER_KEY,
			34850, PXImageMetadata.EXTENDED_EXPOSURE_PROGRAM_KEY, 34852, PXImageMetadata.EXTENDED_SPECTRAL_SENSITIVITY_KEY,
			34855, PXImageMetadata.EXTENDED_ISO_SPEED_RATING_KEY, 36867, PXImageMetadata.EXTENDED_DATETIME_ORIGINAL_KEY,
			36868, PXImageMetadata.EXTENDED_DATETIME_DIGITIZED_KEY, 37122, PXImageMetadata.EXTENDED_COMPRESSED_BITS_PER_PIXEL_KEY,
			37377, PXImageMetadata.EXTENDED_SHUTTER_SPEED_KEY, 37378, PXImageMetadata.EXTENDED_APERTURE_KEY,
			37379, PXImageMetadata.EXTENDED_BRIGHTNESS_KEY, 37380, PXImageMetadata.EXTENDED_EXPOSURE_BIAS_KEY,
			37381, PXImageMetadata.EXTENDED_MAX_APERTURE_KEY, 37382, PXImageMetadata.EXTENDED_SUBJECT_DISTANCE_KEY,
			37383, PXImageMetadata.EXTENDED_METERING_MODE_KEY, 37384, PXImageMetadata.EXTENDED_LIGHT_SOURCE_KEY,
			37385, PXImageMetadata.EXTENDED_FLASH_KEY, 37386, PXImageMetadata.EXTENDED_FOCAL_LENGTH_KEY,
			37520, PXImageMetadata.EXTENDED_SUB_SEC_TIME_KEY, 37521, PXImageMetadata.EXTENDED_SUB_SEC_TIME_ORIGINAL_KEY,
			37522, PXImageMetadata.EXTENDED_SUB_SEC_TIME_DIGITIZED_KEY, 40961, PXImageMetadata.EXTENDED_COLORSPACE_KEY,
			40962, PXImageMetadata.EXTENDED_PIXEL_X_DIMENSION_KEY, 40963, PXImageMetadata.EXTENDED_PIXEL_Y_DIMENSION_KEY,
			41483, PXImageMetadata.EXTENDED_FLASH_ENERGY_KEY, 41486, PXImageMetadata.EXTENDED_FOCAL_PLANE_X_RESOLUTION_KEY,
			41487, PXImageMetadata.EXTENDED_FOCAL_PLANE_Y_RESOLUTION_KEY, 41488, PXImageMetadata.EXTENDED_FOCAL_PLANE_RESOLUTION_UNIT_KEY,
			41492, PXImageMetadata.EXTENDED_SUBJECT_LOCATION_KEY, 41493, PXImageMetadata.EXTENDED_EXPOSURE_INDEX_KEY,
			41495, PXImageMetadata.EXTENDED_SENSING_METHOD_KEY,
		};
		// Even indexes hold tags and odd ones keys, so the array must have an even length.
		for (int i = 0; i < someTagsAndKeys.length; i += 2)
		{
			_keysByTag.put(someTagsAndKeys[i], someTagsAndKeys[i + 1]);
		}
	}

	private PXExifAttribute()
	{
	}

	/**
	 * @return the key and text value of a known tag, or null
	 */
	public static PXExifAttributeValue getAttributeValue(IFDEntry entry_)
	{
		// Unknown tags give null here, so callers drop entries the table does not name.
		String aKey = (String)_keysByTag.get(Integer.valueOf(entry_.getTag()));
		if (aKey == null)
		{
			return null;
		}
		String aValue = entry_.getText();
		if (aValue == null)
		{
			StringBuffer aBuffer = new StringBuffer();
			long[] someNumbers = entry_.getNumbers();
			for (int i = 0; i < someNumbers.length; i++)
			{
				// A space goes only between numbers, so three samples of 8 become "8 8 8".
				aBuffer.append((i > 0) ? " " : "");
				// With denominators present, each number i is paired with denominator i as one
				// rational.
				aBuffer.append((entry_.getDenominators() == null) ? Long.toString(someNumbers[i])
					: rationalText(someNumbers[i], entry_.getDenominators()[i]));
			}
			aValue = aBuffer.toString();
		}
		return new PXExifAttributeValue(aKey, aValue);
	}

	/**
	 * A whole number as such, a fraction of one as "1/d", anything else as a decimal.
	 */
	private static String rationalText(long numerator_, long denominator_)
	{
		// A zero denominator gives "0" instead of dividing; 72/1 gives "72".
		if ((denominator_ == 0) || (numerator_ % denominator_ == 0))
		{
			return Long.toString((denominator_ == 0) ? 0 : numerator_ / denominator_);
		}
		// A numerator of 1, as in an exposure time of 1/250, keeps fraction form.
		if (numerator_ == 1)
		{
			return "1/" + denominator_;
		}
		// Rounded to four significant digits and written without an exponent: 28/10 gives "2.8"
		// and 10/3 gives "3.333".
		return new BigDecimal(numerator_).divide(new BigDecimal(denominator_), new MathContext(4)).stripTrailingZeros().toPlainString();
	}

	/**
	 * One metadata key with its text value.
	 */
	public static class PXExifAttributeValue
	{
		/**
		 * Public fields set once by the constructor: the metadata key and its text.
		 */
		public String attributeName;
		public String attributeValue;

		public PXExifAttributeValue(String attributeName_, String attributeValue_)
		{
			attributeName = attributeName_;
			attributeValue = attributeValue_;
		}
	}
}
