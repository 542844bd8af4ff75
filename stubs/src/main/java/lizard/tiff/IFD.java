// Stand-in for the outside TIFF library's lizard.tiff.IFD, which no package registry serves: one
// TIFF image file directory, read from the input's position.
package lizard.tiff;

import lizard.util.MemoryFileInputFilter;

public class IFD
{
	private IFDEntry[] _entries;
	private long _nextIFDOffset;

	public void read(MemoryFileInputFilter input)
	{
		int aCount = input.readUnsignedShort();
		_entries = new IFDEntry[aCount];
		for (int i = 0; i < aCount; i++)
		{
			_entries[i] = new IFDEntry();
			_entries[i].read(input);
		}
		_nextIFDOffset = input.readUnsignedInt();
	}

	public IFDEntry[] getEntries()
	{
		return _entries;
	}

	public long getNextIFDOffset()
	{
		return _nextIFDOffset;
	}

	/**
	 * The first value of the tag's entry, or Integer.MAX_VALUE when the directory has no such tag.
	 */
	public int GetFieldValue(int tag)
	{
		for (int i = 0; (_entries != null) && (i < _entries.length); i++)
		{
			if ((_entries[i].getTag() == tag) && (_entries[i].getNumbers().length > 0))
			{
				return (int)_entries[i].getNumbers()[0];
			}
		}
		return Integer.MAX_VALUE;
	}

	public String toString()
	{
		return "IFD[" + ((_entries == null) ? 0 : _entries.length) + " entries]";
	}
}
