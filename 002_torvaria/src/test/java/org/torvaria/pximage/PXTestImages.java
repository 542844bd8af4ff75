/*
 * Writes small images for the tests. Each one is a two-colour picture from picture(), saved by
 * ImageIO as a GIF, a PNG or a JPEG. The JPEG is then split after its APP0 segment, and an APP1
 * segment built by exifSegment is inserted there. That segment holds a little-endian TIFF with
 * IFD0 and an Exif IFD, whose values are written at fixed offsets.
 */
package org.torvaria.pximage;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Makes small test images: a JPEG with an EXIF block, a PNG with transparency and a GIF.
 */
public class PXTestImages
{
	/**
	 * The EXIF text values that the metadata tests expect to read back.
	 */
	public static final String MAKE = "TestMake";
	public static final String MODEL = "TestModel 1";
	public static final String DATE_TAKEN = "2004:07:14 10:30:00";

	/** A JPEG of the size whose EXIF block names MAKE, MODEL, DATE_TAKEN and an exposure of 1/125. */
	public static File jpegWithExif(File file, int width, int height) throws Exception
	{
		ByteArrayOutputStream aJpeg = new ByteArrayOutputStream();
		ImageIO.write(picture(width, height, BufferedImage.TYPE_INT_RGB), "jpg", aJpeg);
		byte[] someBytes = aJpeg.toByteArray();
		// Bytes 0-1 are the start marker and 2-3 the APP0 marker; bytes 4-5 give APP0's big-endian
		// length, which counts those two bytes but not the marker. A length of 16 therefore ends
		// APP0 at offset 20. This relies on ImageIO writing APP0 first.
		int anApp0End = 4 + (((someBytes[4] & 0xff) << 8) | (someBytes[5] & 0xff));
		byte[] anExif = exifSegment();
		ByteArrayOutputStream aResult = new ByteArrayOutputStream();
		// The EXIF segment goes right after APP0, and the rest of the JPEG follows unchanged.
		aResult.write(someBytes, 0, anApp0End);
		aResult.write(anExif);
		aResult.write(someBytes, anApp0End, someBytes.length - anApp0End);
		Files.write(file.toPath(), aResult.toByteArray());
		return file;
	}

	public static File pngWithAlpha(File file, int width, int height) throws Exception
	{
		ImageIO.write(picture(width, height, BufferedImage.TYPE_INT_ARGB), "png", file);
		return file;
	}

	public static File gif(File file, int width, int height) throws Exception
	{
		ImageIO.write(picture(width, height, BufferedImage.TYPE_BYTE_INDEXED), "gif", file);
		return file;
	}

	private static BufferedImage picture(int width, int height, int type)
	{
		BufferedImage anImage = new BufferedImage(width, height, type);
		Graphics2D aGraphics = anImage.createGraphics();
		aGraphics.setColor(Color.BLUE);
		// The left half is blue and the top-right quarter orange; the bottom-right quarter keeps
		// its initial pixels, which in the ARGB image are fully transparent.
		aGraphics.fillRect(0, 0, width / 2, height);
		aGraphics.setColor(Color.ORANGE);
		aGraphics.fillRect(width / 2, 0, width - width / 2, height / 2);
		aGraphics.dispose();
		return anImage;
	}

	/** An APP1 segment: "Exif\0\0", then little-endian TIFF with IFD0 and an Exif IFD. */
	private static byte[] exifSegment()
	{
		// 256 bytes is ample; only the first 208 are used.
		ByteBuffer aTiff = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		// "II" marks little-endian order, 42 is the TIFF marker, and the first IFD starts at
		// offset 8.
		aTiff.put((byte)'I').put((byte)'I').putShort((short)42).putInt(8);
		// IFD0 at 8: Make, Model, DateTime, Exif pointer; values from 62 on
		aTiff.putShort((short)4);
		// Each IFD entry is 12 bytes, so 4 entries take 2 + 48 + 4 = 54 bytes from offset 8 and
		// end at 62. Type 2 is ASCII, and the count includes the terminating zero byte.
		entry(aTiff, 271, 2, MAKE.length() + 1, 62);
		entry(aTiff, 272, 2, MODEL.length() + 1, 80);
		entry(aTiff, 306, 2, 20, 100);
		// Type 4 is a 32-bit value, here the offset of the Exif IFD.
		entry(aTiff, 34665, 4, 1, 130);
		aTiff.putInt(0);
		ascii(aTiff, 62, MAKE);
		ascii(aTiff, 80, MODEL);
		// The layout leaves gaps between values: the make ends at 71, the model at 92 and this
		// value at 120, all before the Exif IFD at 130. This value differs from DATE_TAKEN, so a
		// test can tell which of the two fields a reader reports.
		ascii(aTiff, 100, "2005:01:01 00:00:00");
		// Exif IFD at 130: DateTimeOriginal, ExposureTime
		aTiff.position(130);
		aTiff.putShort((short)2);
		// 2 + 24 + 4 = 30 bytes end this IFD at 160, before its values at 170 and 200.
		entry(aTiff, 36867, 2, 20, 170);
		// Type 5 is a rational: two 32-bit numbers at offset 200 that give 1/125.
		entry(aTiff, 33434, 5, 1, 200);
		aTiff.putInt(0);
		ascii(aTiff, 170, DATE_TAKEN);
		aTiff.position(200);
		aTiff.putInt(1).putInt(125);
		// 6 header bytes plus the 208 TIFF bytes; the rational ends at 200 + 8 = 208.
		byte[] aPayload = new byte[6 + 208];
		System.arraycopy("Exif\0\0".getBytes(StandardCharsets.US_ASCII), 0, aPayload, 0, 6);
		System.arraycopy(aTiff.array(), 0, aPayload, 6, 208);
		// This buffer keeps ByteBuffer's default big-endian order, as JPEG segment lengths need.
		ByteBuffer aSegment = ByteBuffer.allocate(4 + aPayload.length);
		// The APP1 length counts the payload plus its own 2 bytes, but not the 2-byte marker.
		aSegment.put((byte)0xff).put((byte)0xe1).putShort((short)(aPayload.length + 2)).put(aPayload);
		return aSegment.array();
	}

	/**
	 * Writes one 12-byte IFD entry at the current position: tag, type, count, and the value or its
	 * offset.
	 */
	private static void entry(ByteBuffer buffer, int tag, int type, int count, int value)
	{
		buffer.putShort((short)tag).putShort((short)type).putInt(count).putInt(value);
	}

	/**
	 * Moves to the offset and writes the text with a terminating zero byte, leaving the position
	 * just past that byte.
	 */
	private static void ascii(ByteBuffer buffer, int offset, String text)
	{
		buffer.position(offset);
		buffer.put(text.getBytes(StandardCharsets.US_ASCII)).put((byte)0);
	}
}
