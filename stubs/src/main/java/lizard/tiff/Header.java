// Stand-in for the outside TIFF library's lizard.tiff.Header, which no package registry serves:
// reads the 8-byte TIFF header and sets the input's byte order from it.
package lizard.tiff;

import java.io.IOException;

import lizard.util.MemoryFileInputFilter;

public class Header
{
	private static final int TIFF_MAGIC = 42;

	private boolean _isBigEndian;
	private long _firstIFDOffset;

	public void read(MemoryFileInputFilter input) throws IOException
	{
		int aFirst = input.readUnsignedByte();
		int aSecond = input.readUnsignedByte();
		if ((aFirst == 'M') && (aSecond == 'M'))
		{
			_isBigEndian = true;
		}
		else if ((aFirst != 'I') || (aSecond != 'I'))
		{
			throw new IOException("no TIFF byte order mark");
		}
		input.setBigEndian(_isBigEndian);
		if (input.readUnsignedShort() != TIFF_MAGIC)
		{
			throw new IOException("no TIFF header");
		}
		_firstIFDOffset = input.readUnsignedInt();
	}

	public long getFirstIFDOffset()
	{
		return _firstIFDOffset;
	}

	public String toString()
	{
		return "Header[" + (_isBigEndian ? "MM" : "II") + ", IFD0 at " + _firstIFDOffset + "]";
	}
}
