/*
 * Computes the first, previous, next and last indexes from the delegate bound to the component,
 * and hands a chosen index back to that delegate.
 */
package org.torvaria.pxtapestry;

import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IRequestCycle;

/**
 * Links to the first, previous, next and last item of the list its delegate holds; the delegate's
 * batch size is the step.
 */
public class PXListTraversor extends BaseComponent
{
	private IBinding _delegateBinding;

	public IBinding getDelegateBinding()
	{
		return _delegateBinding;
	}

	public void setDelegateBinding(IBinding delegateBinding_)
	{
		_delegateBinding = delegateBinding_;
	}

	public PXListTraversorDelegate getDelegate()
	{
		return (PXListTraversorDelegate)_delegateBinding.getObject();
	}

	public int getPreviousIndex()
	{
		// The step is clamped to the list's bounds: with size 10, batch 3 and selection 1,
		// previous is 0 and next is 4; from selection 8, next is 9.
		return Math.max(0, getDelegate().getSelectionIndex() - getDelegate().getTraversalBatchSize());
	}

	public int getNextIndex()
	{
		return Math.min(getLastIndex(), getDelegate().getSelectionIndex() + getDelegate().getTraversalBatchSize());
	}

	public int getLastIndex()
	{
		// An empty list gives 0, so it counts as both first and last.
		return Math.max(0, getDelegate().getSize() - 1);
	}

	public boolean getIsFirst()
	{
		return getDelegate().getSelectionIndex() <= 0;
	}

	public boolean getIsLast()
	{
		return getDelegate().getSelectionIndex() >= getLastIndex();
	}

	public void select(IRequestCycle cycle_)
	{
		// The first service parameter must be an Integer index, which the delegate receives
		// together with the cycle.
		getDelegate().setSelectionIndex(((Integer)cycle_.getServiceParameters()[0]).intValue(), cycle_);
	}
}
