// Stand-in for the outside TIFF library's lizard.tiff.Tiff, which no package registry serves:
// reads a TIFF byte block, its header and its chain of image file directories.
package lizard.tiff;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lizard.util.MemoryFileInputFilter;

public class Tiff
{
	private List _ifds = new ArrayList();

	public void read(byte[] data) throws IOException
	{
		MemoryFileInputFilter anInput = new MemoryFileInputFilter(data);
		Header aHeader = new Header();
		aHeader.read(anInput);
		long anOffset = aHeader.getFirstIFDOffset();
		while ((anOffset > 0) && (anOffset < data.length) && (_ifds.size() < 16))
		{
			anInput.seek((int)anOffset);
			IFD anIFD = new IFD();
			anIFD.read(anInput);
			_ifds.add(anIFD);
			anOffset = anIFD.getNextIFDOffset();
		}
	}

	/** The directory at the index (0 for IFD0), or null. */
	public IFD getIFD(int index)
	{
		return (index < _ifds.size()) ? (IFD)_ifds.get(index) : null;
	}
}
