// Stand-in for the outside TIFF library's lizard.util.MemoryFileInputFilter, which no package
// registry serves: a byte array read at a position, in the byte order its TIFF header sets.
package lizard.util;

public class MemoryFileInputFilter
{
	private byte[] _data;
	private int _position;
	private boolean _isBigEndian;

	public MemoryFileInputFilter(byte[] data)
	{
		_data = data;
	}

	public void seek(int position)
	{
		_position = position;
	}

	public int getPosition()
	{
		return _position;
	}

	public int length()
	{
		return _data.length;
	}

	public void setBigEndian(boolean isBigEndian)
	{
		_isBigEndian = isBigEndian;
	}

	public int readUnsignedByte()
	{
		if (_position >= _data.length)
		{
			throw new IndexOutOfBoundsException("read past the end at " + _position);
		}
		return _data[_position++] & 0xff;
	}

	public int readUnsignedShort()
	{
		int aFirst = readUnsignedByte();
		int aSecond = readUnsignedByte();
		return _isBigEndian ? ((aFirst << 8) | aSecond) : ((aSecond << 8) | aFirst);
	}

	public long readUnsignedInt()
	{
		long aFirst = readUnsignedShort();
		long aSecond = readUnsignedShort();
		return _isBigEndian ? ((aFirst << 16) | aSecond) : ((aSecond << 16) | aFirst);
	}

	public void close()
	{
		_data = null;
	}
}
