/*
 * Supplies a PXPageSelector's page labels and current label, and receives the chosen label, per
 * request cycle.
 */
package org.torvaria.pxapplication.components;

import org.apache.tapestry.IRequestCycle;

public interface PXPageSelectorDelegate
{
	public String [] getPageLabels(IRequestCycle requestCycle_);
	public String getSelectedPageLabel(IRequestCycle requestCycle_);
	public void selectPageLabel(String label_, IRequestCycle requestCycle_);
}
