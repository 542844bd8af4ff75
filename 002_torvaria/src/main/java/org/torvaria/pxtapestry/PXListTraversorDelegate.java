package org.torvaria.pxtapestry;

import org.apache.tapestry.IRequestCycle;

/**
 * A list that a traversor steps through: its size, the selected index and the step.
 */
public interface PXListTraversorDelegate
{
	public int getSize();

	public int getSelectionIndex();

	public void setSelectionIndex(int index_, IRequestCycle cycle_);

	public int getTraversalBatchSize();
}
