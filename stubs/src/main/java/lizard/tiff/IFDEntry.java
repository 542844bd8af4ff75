// Stand-in for the outside TIFF library's lizard.tiff.IFDEntry, which no package registry serves:
// one 12-byte directory entry with its values, read in place or from their offset.
package lizard.tiff;

import lizard.util.MemoryFileInputFilter;

public class IFDEntry
{
	public static final int BYTE = 1;
	public static final int ASCII = 2;
	public static final int SHORT = 3;
	public static final int LONG = 4;
	public static final int RATIONAL = 5;
	public static final int UNDEFINED = 7;
	public static final int SLONG = 9;
	public static final int SRATIONAL = 10;

	/** Bytes per value of each field type, by type number. */
	private static final int[] TYPE_SIZES = {0, 1, 1, 2, 4, 8, 1, 1, 2, 4, 8, 4, 8};

	private int _tag;
	private int _type;
	private int _count;
	private long[] _numbers = new long[0];
	private long[] _denominators;
	private String _text;

	void read(MemoryFileInputFilter input)
	{
		_tag = input.readUnsignedShort();
		_type = input.readUnsignedShort();
		_count = (int)input.readUnsignedInt();
		int aSize = ((_type > 0) && (_type < TYPE_SIZES.length)) ? TYPE_SIZES[_type] * _count : 0;
		int aNextEntry = input.getPosition() + 4;
		if (aSize > 4)
		{
			input.seek((int)input.readUnsignedInt());
		}
		if ((aSize > 0) && (input.getPosition() + aSize <= input.length()))
		{
			readValues(input);
		}
		input.seek(aNextEntry);
	}

	private void readValues(MemoryFileInputFilter input)
	{
		if (_type == ASCII)
		{
			StringBuffer aBuffer = new StringBuffer();
			for (int i = 0; i < _count; i++)
			{
				int aChar = input.readUnsignedByte();
				if (aChar != 0)
				{
					aBuffer.append((char)aChar);
				}
			}
			_text = aBuffer.toString().trim();
			return;
		}
		_numbers = new long[_count];
		_denominators = ((_type == RATIONAL) || (_type == SRATIONAL)) ? new long[_count] : null;
		for (int i = 0; i < _count; i++)
		{
			switch (TYPE_SIZES[_type])
			{
				case 1: _numbers[i] = input.readUnsignedByte(); break;
				case 2: _numbers[i] = input.readUnsignedShort(); break;
				case 4: _numbers[i] = (_type == SLONG) ? (int)input.readUnsignedInt() : input.readUnsignedInt(); break;
				default:
					_numbers[i] = (_type == SRATIONAL) ? (int)input.readUnsignedInt() : input.readUnsignedInt();
					_denominators[i] = (_type == SRATIONAL) ? (int)input.readUnsignedInt() : input.readUnsignedInt();
			}
		}
	}

	public int getTag()
	{
		return _tag;
	}

	public int getType()
	{
		return _type;
	}

	/** The text of an ASCII entry, else null. */
	public String getText()
	{
		return _text;
	}

	/** The integral values, or the numerators of a rational entry. */
	public long[] getNumbers()
	{
		return _numbers;
	}

	/** The denominators of a rational entry, else null. */
	public long[] getDenominators()
	{
		return _denominators;
	}

	public String toString()
	{
		return "IFDEntry[tag=" + _tag + ", type=" + _type + ", count=" + _count + "]";
	}
}
