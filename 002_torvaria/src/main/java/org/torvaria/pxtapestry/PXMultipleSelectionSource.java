package org.torvaria.pxtapestry;

/**
 * A page that offers a multiple selection and takes the choice back through a script function.
 */
public interface PXMultipleSelectionSource
{
	public PXMultipleSelectionModel getSelectionModel();

	public String getCallbackFunctionName();
}
